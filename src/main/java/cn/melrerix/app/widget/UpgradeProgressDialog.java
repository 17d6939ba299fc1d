/*
 * Modal dialog that shows progress as a bar plus a percentage label. The constructor runs init,
 * which builds an untitled window, looks up the views and blocks every way for the user to close
 * it: touches outside, cancel, and the back and search keys. Closing it is left to code.
 */
package cn.melrerix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melrerix.app.R;

public class UpgradeProgressDialog extends Dialog {
	private ProgressBar progressBar;
	private TextView progressText;
	private Button confirmButton = null;
	public UpgradeProgressDialog(Context context) {
		super(context);
		init();
	}

	public void init() {
		// Must come before setContentView, since Android requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable());
		setContentView(R.layout.upgrade_loading_dialog);
		progressBar = (ProgressBar) findViewById(R.id.pro_bar);
		confirmButton = (Button) findViewById(R.id.confirm);
		progressText = (TextView) findViewById(R.id.progress);
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key, so back and search do nothing; other keys pass
				// through.
				switch (keyCode) {
					//屏蔽按钮 搜索键 返回键
					case KeyEvent.KEYCODE_SEARCH :
						return true;
					case KeyEvent.KEYCODE_BACK :
						return true;
					default :
						return false;
				}
			}
		});
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// The label is the integer with .0 % appended, e.g. 42 gives 42.0 %.
		progressText.setText(progress+".0 %");
	}
}
