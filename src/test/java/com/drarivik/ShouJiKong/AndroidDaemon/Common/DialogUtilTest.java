/*
 * Builds a plain Activity under Robolectric and shows a confirm dialog from DialogParams. It finds
 * the shown dialog through ShadowDialog, drives it by a click or a cancel, and checks what reaches
 * the callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** What a caller puts in DialogParams is what the dialog shows, and the press comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	/**
	 * Each call of the callback appends three entries, button, extra and request code, so one
	 * press fills indexes 0 to 2.
	 */
	private final ArrayList<Object> pressed = new ArrayList<Object>();

	private final DialogCallback callback = new DialogCallback() {
		@Override
		public void onButtonClick(DialogUtil.ClickButton which, Object extra, int requestCode) {
			pressed.add(which);
			pressed.add(extra);
			pressed.add(requestCode);
		}
	};

	@Test
	public void confirmDialogShowsTheParamsAndReturnsThePress() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Object tag = new Object();
		DialogParams params = new DialogParams();
		params.title = "卸载";
		params.message = "确定卸载吗？";
		params.leftText = "取消";
		params.rightText = "确定";
		params.extra = tag;
		params.requestCode = 3;

		DialogUtil.showConfirmDialog(activity, params, callback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("卸载", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("确定卸载吗？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.btn_left)).getText().toString());
		// The assertions below run without idling the looper, so they rely on the click reaching
		// the callback during performClick.
		dialog.findViewById(R.id.btn_right).performClick();

		assertEquals(DialogUtil.ClickButton.right, pressed.get(0));
		assertSame(tag, pressed.get(1));
		// requestCode was boxed as Integer when it was added, so it equals the boxed literal 3.
		assertEquals(3, pressed.get(2));
	}

	@Test
	public void backOutOfTheDialogIsACancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogParams params = new DialogParams();
		params.requestCode = 2;

		DialogUtil.showConfirmDialog(activity, params, callback);
		ShadowDialog.getLatestDialog().cancel();
		// Dialog.cancel sends its cancel notice as a message on the main looper, so this idle lets
		// it reach the callback before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DialogUtil.ClickButton.cancel, pressed.get(0));
		assertEquals(2, pressed.get(2));
	}
}
