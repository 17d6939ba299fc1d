/*
 * Shows contact details with a back button and a tappable email line that opens a mail app.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;

/**
 * 联系我们页面
 * 
 */

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnBack = null;
	private TextView tvEmail = null;

	/**
	 * View组件初始化
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
	}

	/**
	 * 点击电子邮件
	 */

	private void sendEmail() {
		Uri uri = Uri.parse("mailto:contact@mail.example");
		// ACTION_SENDTO with a mailto URI is handled only by apps that send email. The chooser
		// asks which one to use each time.
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
	}

	/**
	 * 事件监听
	 */
	private void setEvents() {
		btnBack.setOnClickListener(this);
		tvEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack: // 返回键
			// goBackup comes from the base activity.
			goBackup();
			break;
		case R.id.tvEmail: // 发送电子邮件
			sendEmail();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us_layout);
		initView();
		setEvents();
	}

}
