/*
 * Plain mutable holder for a two-button dialog: the title, the body text, each button's label and
 * colors, an arbitrary message object and a result code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.params;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class DialogParam {
	/**
	 * This is an inner (non-static) class, so creating one needs an enclosing DialogParam
	 * instance.
	 */
	public class ButtonColor {
		public ColorStateList textColor;
		public Drawable bg;

		public ButtonColor() {
		}

		public ButtonColor(Drawable bg, ColorStateList cs) {
			this.bg = bg;
			this.textColor = cs;
		}
	}

	public String title = null;
	public String content = null;
	public String lButtonText = null;
	public String rButtonText = null;
	public ButtonColor lButton = null;
	public ButtonColor rButton = null;

	public Object message = null; 
	public int requestCode = -1;// 弹窗结果返回码
}
