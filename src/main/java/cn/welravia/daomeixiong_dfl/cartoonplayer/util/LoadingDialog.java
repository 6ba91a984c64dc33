/*
 * Shows the dialog_loading layout with a message from the caller, and back presses cannot dismiss
 * it.
 */
package cn.welravia.daomeixiong_dfl.cartoonplayer.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.welravia.daomeixiong_dfl.cartoonplayer.R;

/**
 * 带提示文字的加载对话框
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, String message) {
		super(context);
		// Set first so that the text view exists for the lookup below.
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.loading_text)).setText(message);
		setCancelable(false);
	}
}
