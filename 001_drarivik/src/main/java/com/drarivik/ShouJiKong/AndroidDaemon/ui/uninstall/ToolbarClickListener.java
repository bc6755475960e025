/*
 * Handles the two toolbar taps. The select-all row toggles the box, which fires
 * SelectAllCheckListener. The uninstall button gathers the checked apps in checked order, clears
 * their auto-uninstalling flag and opens a confirmation showing the count, whose answer the
 * fragment handles as type 3. No dialog appears when there is no live top activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

import android.app.Activity;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogParams;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.util.ArrayList;

final class ToolbarClickListener implements View.OnClickListener {

	final AppUninstallFragment fragment;

	ToolbarClickListener(AppUninstallFragment frag) {
		fragment = frag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all_row: {
			fragment.selectAllBox.setChecked(!fragment.selectAllBox.isChecked());
			break;
		}
		case R.id.btn_uninstall: {
			// The adapter exists here because the button is enabled only after refreshSelection
			// counted at least one checked row.
			ArrayList<Integer> checked = fragment.adapter.getCheckedPositions();
			int cnt = checked.size();
			ArrayList<BaseQueue> result = new ArrayList<BaseQueue>(cnt);
			for (int n = 0; n < cnt; n++) {
				ListAppBean bean = fragment.appList.get(checked.get(n));
				bean.setIsAtuoUninstalling(false);
				result.add(bean);
			}
			Activity activity = UiManager.getInstance().getTopActivity();
			if (activity != null && !activity.isFinishing()) {
				DialogParams cp = new DialogParams();
				cp.title = activity.getString(R.string.confirm_header);
				cp.message = activity.getString(R.string.confirm_uninstall_tips, String.valueOf(result.size()));

				cp.rightText = activity.getString(R.string.ok);
				cp.leftText = activity.getString(R.string.cancel);
				// The batch travels with the dialog and comes back as item in onButtonClick, type
				// 3.
				cp.extra = result;
				// 确认卸载对话框
				cp.requestCode = 3;

				DialogUtil.showConfirmDialog(activity, cp, fragment);
			}
			break;
		}
		}
	}
}
