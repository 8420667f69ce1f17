package com.jalbevex.dm.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbevex.dm.R;

/**
 * Small tip shown over the page: an icon and a message. With auto dismiss on, the tip closes
 * itself after TIP_TIME ms; otherwise it stays until dismissTip or hideTip.
 */
public class TipDialog extends Dialog {
	public static final long TIP_TIME = 1000;

	private Activity activity;
	private ImageView iconView;
	private TextView messageView;
	private boolean autoDismiss = true;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismissTip();
		}
	};

	public TipDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setContentView(R.layout.view_tipdialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iconView = (ImageView) findViewById(R.id.tipdialog_icon);
		messageView = (TextView) findViewById(R.id.tipdialog_txt);
	}

	public TextView getMessageView() {
		return messageView;
	}

	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}

	public void setTipIcon(int drawableId) {
		iconView.setImageResource(drawableId);
	}

	public void setTipIconVisible(boolean visible) {
		iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTipText(int stringId) {
		messageView.setText(stringId);
	}

	/**
	 * Shows the tip as set up; a finishing activity shows nothing.
	 */
	public void showTip() {
		handler.removeCallbacks(dismissTask);
		if (activity.isFinishing())
			return;
		show();
		if (autoDismiss)
			handler.postDelayed(dismissTask, TIP_TIME);
	}

	public void showTip(int drawableId, int stringId, boolean autoDismiss) {
		setAutoDismiss(autoDismiss);
		setTipIconVisible(true);
		setTipIcon(drawableId);
		setTipText(stringId);
		showTip();
	}

	/**
	 * Hides the tip at once and drops any pending auto dismiss.
	 */
	public void hideTip() {
		handler.removeCallbacks(dismissTask);
		if (isShowing())
			hide();
	}

	public void dismissTip() {
		handler.removeCallbacks(dismissTask);
		if (isShowing())
			dismiss();
	}
}
