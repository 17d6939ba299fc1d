/*
 * Lets the user withdraw part of the balance passed in the starting intent to an Alipay account. A
 * TextWatcher keeps mAount in step with the amount field and shows what remains after a 0.6% fee.
 * goCashing checks the amount, account and name, then asks for confirmation. executeCashRequest
 * sends the request; on success it returns RESULT_OK and closes the page.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AlertDialogBuilder;

import cz.msebera.android.httpclient.Header;

/**
 * 提现申请页面
 */

public class CashingActivity extends BaseActivity implements View.OnClickListener {

	private Button btnCashing;
	private ImageButton btnBack = null;
	private EditText etAmount;
	private EditText etAlipayAccount;
	private EditText etUserName;

	private String mStringAmount;
	/**
	 * mAount is reset to 0 whenever the field is empty or cannot be parsed, so goCashing rejects
	 * it.
	 */
	private double mAount = 0; // 提现金额
	private String mAlipayAccount; // 支付宝账号
	private String mUserName; // 支付宝姓名

	/**
	 * This is the balance from the "amount" extra. Without extras it stays 0, so every positive
	 * amount exceeds it and is rejected.
	 */
	private double myAmount;
	private TextView tvTips;

	/**
	 * 执行提现申请
	 */
	private void executeCashRequest() {
		// The button is disabled while the request runs so that repeated taps do not send it
		// twice; the failure callback enables it again.
		btnCashing.setEnabled(false);
		showLoading();
		ApiProvider.getUserApi().requestCash(mAount, mAlipayAccount, mUserName,
				new ResponseHandler<String>() {
					@Override
					public void onSuccess(String response, Header[] headers, int statusCode) {
						setResult(RESULT_OK);
						hideLoading();
						CashingActivity.this.finish();

					}

					@Override
					public void onFailure(String error, Header[] headers, int statusCode) {
						btnCashing.setEnabled(true);
						// Status 8000 is treated as a timeout and skips parsing the body.
						if (statusCode == 8000) {
							hideLoading();
							showTimeoutInfo();
						} else {
							StatusModel mStatusModel = GsonUtil.fromJson2(error, StatusModel.class);
							String errorCode = "";
							// A body that is missing or has no status throws inside this block.
							// The exception is swallowed, errorCode stays empty, and the user gets
							// the unknown-failure toast.
							try {
								errorCode = StringUtil.extractSegment(mStatusModel
										.getStatus().getStatusCode());
							} catch (Exception e) {
							}

							hideLoading();
							if (errorCode.equals("08")) {
								ToastUtil.showToast(CashingActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_need_login));

							} else if (errorCode.equals("01")) {
								ToastUtil.showToast(CashingActivity.this, R.mipmap.icon_toast_error, "余额不足");

							} else {
								ToastUtil.showToast(CashingActivity.this, R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
							}

						}

					}
				});
	}

	/**
	 * 进行提现
	 */
	private void goCashing() {

		// The amount must be greater than 0 and no more than the balance. With a balance of 100,
		// 150 and 0 are rejected and 100 is accepted.
		if (mAount > myAmount || mAount <= 0) {
			ToastUtil.showToast(this, R.mipmap.icon_info, "请输入正确的提现金额");
			return;
		} else {

			mAlipayAccount = etAlipayAccount.getText().toString();
			if (StringUtil.isEmpty(mAlipayAccount)) {
				ToastUtil.showToast(this, R.mipmap.icon_info, "请输入要提现的支付宝账号");
				return;
			} else {
				mUserName = etUserName.getText().toString();
				if (StringUtil.isEmpty(mUserName)) {
					ToastUtil.showToast(this, R.mipmap.icon_info, "请输入要提现的支付宝真实姓名");
					return;
				} else {
					// Nothing is sent until the user confirms in this dialog.
					AlertDialogBuilder mBuilder = new AlertDialogBuilder(this);
					mBuilder.create()
							.setMessage("您的提现申请将在48小时内为您处理")
							.setNegativeButton("取消", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							})
							.setPositiveButton("确认提现", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									executeCashRequest(); // 执行提现请求
								}
							}).show();
				}
			}
		}
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			myAmount = bundle.getDouble("amount");
			etAmount.setHint("当前余额￥" + myAmount);
		}
	}

	private void initView() {

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		etAmount = (EditText) findViewById(R.id.etAmount);
		etAlipayAccount = (EditText) findViewById(R.id.etAlipayAccount);
		etUserName = (EditText) findViewById(R.id.etUserName);
		btnCashing = (Button) findViewById(R.id.btnCashing);
		tvTips = (TextView) findViewById(R.id.tvTips);

		etAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				mStringAmount = s.toString();
				if (!StringUtil.isEmpty(mStringAmount)) {
					try {
						mAount = Double.parseDouble(mStringAmount);
					} catch (NumberFormatException e) {
						// A lone "." is no amount yet.
						mAount = 0;
						tvTips.setVisibility(View.GONE);
						return;
					}

					// The tip shows the amount less 0.6%. For example, entering 100 shows ￥99.4.
					tvTips.setText(Html
							.fromHtml("<font color='#aaaaaa'>由于微信和支付宝在商户结算时会收取0.6%的服务费，您实际的提现金额为："
									+ "</font>"
									+ "<font color='#d75959'>￥"
									+ (mAount - mAount * 0.006) + "</font>"));
					tvTips.setVisibility(View.VISIBLE);
				} else {
					mAount = 0;
					tvTips.setVisibility(View.GONE);
				}

			}
		});

	}

	private void setEvents() {
		btnBack.setOnClickListener(this);
		btnCashing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				goBackup();
				break;
			case R.id.btnCashing:
				goCashing();
				break;
			default:
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashing_layout);
		initView();
		setEvents();
		// initData runs after initView because it sets the hint on etAmount.
		initData();
	}

}
