/*
 * Shows the demand id and amount passed in the launching intent, loads the user's balance, and
 * lets the user pay by account balance, Alipay or WeChat Pay. onClick sends each button to its own
 * flow. Balance pay calls the server directly and, on success, opens PaySuccessActivity and closes
 * this screen. Alipay hands the work to PayHelper and waits for its callback. WeChat Pay fetches a
 * prepay string, parses it into a PayReq and hands it to the WeChat API. The later
 * "wx_pay_success" broadcast reaches the inner receiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package cn.melrerix.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.StringCallback;
import cn.melrerix.app.model.APIModel.UserInfoAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.pay.PayHelper;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDemandActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnBack;
	private TextView tvDemandId;
	private TextView tvMoneyAmount;
	private Button btnAlipay;
	private Button btnWechatPay;
	private Button btnBalance;
	/**
	 * Read from the "demandId" extra; stays 0 when the activity starts without extras. Every
	 * payment request sends it, and it is forwarded to the success screen.
	 */
	private int mDemandId;
	/**
	 * Filled from the user-info response; it only affects the balance button's label and
	 * background.
	 */
	private double mBalance = 0.0;
	/**
	 * Created in initData, whether or not extras exist, so it is ready when the WeChat prepay
	 * response arrives.
	 */
	private IWXAPI api;
	/**
	 * Display string from the "totalAmount" extra, shown after "￥" and forwarded unchanged to
	 * PaySuccessActivity.
	 */
	private String totalAmount = "0";
	
	/**
	 * Set at the start of each WeChat request; onClick only ever passes 1.
	 */
	private int mPayType;
	/**
	 * Blocks a second balance payment while one is in flight. It is set before the request, so a
	 * double tap returns early on the second tap.
	 */
	private boolean isPaying = false;
	
	/**
	 * Stays null until initReceiver runs; onDestroy checks it so it only unregisters a receiver
	 * that was created.
	 */
	private WxPaySuccessReceiver receiver = null;
	
	private TextView tvTitle = null;
	private ImageView iconRelease= null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_demand_layout);
        
        // Views must be looked up before setEvents and initData dereference them.
        initView();
        setEvents();
        initData();
        initReceiver();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void initView() {
		this.btnBack = (ImageButton)findViewById(R.id.btnBack);
		this.tvDemandId = (TextView)findViewById(R.id.tvDemandId);
		this.tvMoneyAmount = (TextView)findViewById(R.id.tvMoneyAmount);
		this.btnAlipay = (Button)findViewById(R.id.btnAlipay);
		this.btnWechatPay = (Button)findViewById(R.id.btnWechatPay);
		this.btnBalance = (Button)findViewById(R.id.btnBalance);
		this.tvTitle = (TextView)findViewById(R.id.tvTitle);
		this.iconRelease = (ImageView)findViewById(R.id.ivIconRelease);
		
	}
	
	private void setEvents() {
		this.btnBack.setOnClickListener(this);
		this.btnBalance.setOnClickListener(this);
		this.btnWechatPay.setOnClickListener(this);
		this.btnAlipay.setOnClickListener(this);
	}
	
	/**
	 * Reads the extras into fields and the header, then starts the balance request.
	 */
	private void initData() {
		Bundle data = getIntent().getExtras();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		// Without extras the fields keep their defaults (0 and "0") and the balance is never
		// loaded.
		if (data != null) {
			// Only the presence of the "isRelease" key matters; its value is ignored.
			if(data.containsKey("isRelease")) {
				this.iconRelease.setVisibility(View.VISIBLE);
				this.tvTitle.setText("发布成功");
			}
			mDemandId = data.getInt("demandId");
			totalAmount = data.getString("totalAmount");
			tvMoneyAmount.setText("￥"+ totalAmount);
			tvDemandId.setText(""+ mDemandId);
			loadMyUserInfo();
		}
		
		
	}
	
	/**
	 * The null check makes repeated calls register at most one receiver, listening only for
	 * "wx_pay_success".
	 */
	private void initReceiver() {
		if (receiver == null) {
			receiver = new WxPaySuccessReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("wx_pay_success");
			if (receiver.getDebugUnregister()) {
				this.unregisterReceiver(receiver);
			}
			
			this.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack:
				goBackup();
				break;
			case R.id.btnAlipay:
				aliPayAction();
				break;
			case R.id.btnWechatPay:
				// WeChat Pay goes through getPayAccountInfo with pay type 1.
				getPayAccountInfo(1);
				break;
			case R.id.btnBalance:
				balancePay();
				break;
			default:
				break;
		}
	}

	/**
	 * Checks the network first and only then the guard, so an offline tap neither sets isPaying
	 * nor shows loading.
	 */
	private void balancePay() {
		if (!DeviceInfo.isNetworkConnected(this)) {
			ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));
			return;
		}
		
		// A negative demand id or a request already in flight makes the tap do nothing; id 0 still
		// passes.
		if (this.mDemandId < 0 || isPaying) {
			return;
		}
		
		this.isPaying = true;
		showLoading();
		
		ApiProvider.getLawyerApi().payByBalance(mDemandId, new ResponseHandler<String>() {
			@Override
			public  void onFailure(String content, Header[] headers, int code) {
				//先判断状态码，统一处理没有登录或过期状态
				hideLoading();
				// Code 8000 is handled as a timeout by showTimeoutInfo, and the status body is not
				// parsed.
				if (code == 8000) {
					showTimeoutInfo();
					return;
				}
				
				isPaying = false;
				
				StatusModel model = GsonUtil.fromJson2(content, StatusModel.class);
				String statusCode = "";
				// A body without a status leaves statusCode "", which gets the unknown-failure message.
				try {
					statusCode = StringUtil.extractSegment(model.getStatus().getStatusCode());
				} catch (Exception e) {
				}
				//判断status
				if (statusCode.equals("08")) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_need_login));
    			} else if (statusCode.equals("01")) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, getString(R.string.toast_not_found_demand_id));
				} else if (statusCode.equals("02")) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, "支付失败，任务状态错误。");
				} else if (statusCode.equals("03")) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, "任务已经支付");
				} else if (statusCode.equals("04")) {		
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, "余额不足");	
				} else if (statusCode.equals("05")) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, "数据库错误");
				} else {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, getString(R.string.unknow_fail));
				}
			}


			@Override
            public void onSuccess(String content, Header[] headers, int code) {
				// On success the flag is cleared and the success screen opened; finish() keeps
				// Back from returning to this payment page.
				isPaying = false;
				hideLoading();
				gotoPaySuccessActivity();
				finish();
			}
		});
	}
	
	/* -----------支付宝支付动作-----------
	 * 
	 */
	private void aliPayAction() {
		// Loading is hidden in both callbacks. onValuePair signals success (its values are not
		// used), and onValue carries an error text shown as a toast. Unlike balance pay, this path
		// leaves the activity open.
		showLoading();
		PayHelper helper = new PayHelper(this);
		helper.setCallback(new StringCallback() {
			@Override
			public void onValuePair(String value1, String value2) {
				hideLoading();
				gotoPaySuccessActivity();
			}
			
			@Override
			public void onValue(String value) {
				hideLoading();
				ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, value);
			}
		});
		
		helper.requestPayInfo(this.mDemandId);
	}
	
	/* -----------微信支付动作-----------
	 * @payType 支付类型
	 */
	private void getPayAccountInfo(int payType) {
		// Disabling the button stops repeated requests. Every exit (no network, failure, success)
		// re-enables it.
		btnWechatPay.setEnabled(false);
		showLoading();
		this.mPayType = payType;
		if (!DeviceInfo.isNetworkConnected(PayDemandActivity.this)) {
			hideLoading();
			btnWechatPay.setEnabled(true);
			ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_info, getString(R.string.info_no_net));
			return;
		}
		
		ApiProvider.getLawyerApi().getPayInfo(mDemandId, mPayType, new ResponseHandler<String>() {
		
			@Override
			public void onFailure(String content, Header[] headers, int code) {
				hideLoading();
				btnWechatPay.setEnabled(true);
				// A timeout code or an empty body both show "request timeout" before any parsing
				// is tried.
				if (code == 8000 || StringUtil.isEmpty(content)) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_info, "请求超时");
					return;
				}
				
				
				String errMessage = "";
				// Any exception while parsing, such as a missing status object, replaces the
				// message with the exception's own message. The codes differ from balance pay:
				// here "02" means already paid and "04" means the payment method is closed.
				try {
					StatusModel model = GsonUtil.fromJson2(content, StatusModel.class);
					String statusCode = StringUtil.extractSegment(model.getStatus().getStatusCode());
					//判断status
					if (statusCode.equals("08")) {
						errMessage = "用户信息已失效，请重新登录";
	    			} else if (statusCode.equals("01")) {
						errMessage = "没有找到任务";
    				} else if (statusCode.equals("02")) {
						errMessage = "任务已支付";
    				} else if (statusCode.equals("03")) {
						errMessage = "第三方服务出错";
    				} else if (statusCode.equals("04")) {					
						errMessage = "充值方式已关闭";
    				} else if (statusCode.equals("05")) {
						errMessage = "数据库错误";
    				} else {
						errMessage = "未知错误";
					}
				} catch(Exception e) {
					errMessage = e.getMessage();
				} 
				
				ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_info, errMessage);
			}
					
			@Override
            public void onSuccess(String content, Header[] headers, int code) {
				try {
					// Expects {"Result":{"Content":"..."}}, where Content is an "&"-separated list
					// of key=value pairs.
					JSONObject object = new JSONObject(content);
					JSONObject result = object.getJSONObject("Result");
					String prepayInfo = result.getString("Content");
					String[] array = prepayInfo.split("&");
					PayReq req = new PayReq();
					
					// Each pair is matched case-insensitively by key prefix, and the text after
					// its "=" goes into the PayReq field. For "appid=A&prepayid=B&timestamp=T",
					// appId becomes "A", prepayId "B" and timeStamp "T".
					for (int i = 0; i < array.length; i++) {
						if (array[i].toLowerCase().startsWith("appid")) {
							req.appId = array[i].split("=")[1];
						}
						
						if (array[i].toLowerCase().startsWith("prepayid")) {
							req.prepayId = array[i].split("=")[1];
						}
						
						if (array[i].toLowerCase().startsWith("partnerid")) {
							req.partnerId = array[i].split("=")[1];
						}
						
						if (array[i].toLowerCase().startsWith("package")) {
							req.packageValue = array[i].split("=")[1];
						}
						
						if (array[i].toLowerCase().startsWith("noncestr")) {
							req.nonceStr = array[i].split("=")[1];
						}
						
						if (array[i].toLowerCase().startsWith("timestamp")) {
							req.timeStamp = array[i].split("=")[1];
						}
						
						if (array[i].toLowerCase().startsWith("sign")) {
							req.sign = array[i].split("=")[1];
						}
					}
					// Launches WeChat with the built request; completion returns later through the
					// "wx_pay_success" broadcast, not this callback.
					api.sendReq(req);
				} catch (JSONException e) {
					// A malformed response is only printed; the lines below still hide loading and
					// re-enable the button.
					e.printStackTrace();
				}
				hideLoading();
				btnWechatPay.setEnabled(true);
            }
		});
	}
	
	/*================================业务处理===============================*/
	private void gotoPaySuccessActivity() {
		// Uses the same "demandId" and "totalAmount" keys that PaySuccessActivity reads. It is
		// reached from balance success, Alipay success and the WeChat broadcast.
		Intent intent = new Intent();
		intent.setClass(this, PaySuccessActivity.class);
		intent.putExtra("demandId", this.mDemandId);
		intent.putExtra("totalAmount", this.totalAmount);
		startActivity(intent);
	}
	
	/* ---------------用户信息处理--------------*/
	public void loadMyUserInfo() {
		// Looks up the logged-in user's id from UserPrefs to fetch the current balance.
		ApiProvider.getUserApi().getUserInfo(UserPrefs.getInstance().getLoginUserId(), new ResponseHandler<String>() {
			@Override
			public void onFailure(String content, Header[] headers, int code) {
				// Code 8000 shows a balance-load timeout toast and stops there.
				if (code == 8000) {
					ToastUtil.showToast(PayDemandActivity.this, R.mipmap.icon_toast_error, "获取余额加载超时");
					return;
				}
				StatusModel model = GsonUtil.fromJson2(content, StatusModel.class);
				String statusCode = "";
				try {
					statusCode = StringUtil.extractSegment(model.getStatus().getStatusCode());
				} catch (Exception e) {
				}
    			// Only "08" (login expired) leads anywhere, to the login screen; any other failure
    			// leaves the button text unchanged.
    			if (statusCode.equals("08")) {
					gotoLogin();
					return;
    			}
			}

			@Override
            public void onSuccess(String content, Header[] headers, int code) {
				LogUtil.i(content);
				final UserInfoAPIModel userModel = GsonUtil.fromJson2(content, UserInfoAPIModel.class);
				// The field and button updates are posted to the UI thread.
				PayDemandActivity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						mBalance = userModel.getResult().getUserInfo().getBalance();
				    	// The label truncates the balance to an int, so 12.8 is shown as 12.
				    	btnBalance.setText("余额支付（余额:￥" + (int)mBalance +"）");
				    	// The highlighted background is applied only for a positive balance; zero
				    	// or less keeps the layout's default.
				    	if (mBalance > 0) {
				    		btnBalance.setBackgroundResource(R.drawable.xml_pay_balance_button_normal);
				    	}
				    	
					}
					
				});
				
            }	
		});
	}
	
	/**
	 * Reacts only to "wx_pay_success" and opens the success screen with this activity's demand id
	 * and amount.
	 */
	class WxPaySuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("wx_pay_success")) {
				gotoPaySuccessActivity();
			}
		}
	}
}
