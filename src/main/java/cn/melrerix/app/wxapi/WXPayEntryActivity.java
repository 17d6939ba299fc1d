/*
 * Receives the WeChat SDK's answer to a payment, turns it into an app broadcast or a toast, and
 * then closes.
 */
package cn.melrerix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.melrerix.app.R;
import cn.melrerix.app.util.ToastUtil;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay callback. A paid answer is broadcast as "wx_pay_success", which PayDemandActivity
 * waits for to open PaySuccessActivity; any other answer leaves the demand unpaid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance receives later SDK answers here rather than in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay answers are acted on; an answer of any other type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                sendBroadcast(new Intent("wx_pay_success"));
            } else {
                // A cancelled or failed payment only gets this info toast; nothing is broadcast,
                // so the waiting screen stays unpaid.
                ToastUtil.showToast(this, R.mipmap.icon_info, "未完成支付");
            }
        }
        // Finishing on every answer keeps this content-less screen from staying on top of the app.
        finish();
    }
}
