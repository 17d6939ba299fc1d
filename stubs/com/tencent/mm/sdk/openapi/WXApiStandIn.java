// Stand-in for the WeChat SDK's IWXAPI implementation and the WeChat app behind it. sendReq
// answers at once by starting the calling app's <package>.wxapi entry activity with the answer in
// its intent extras, which handleIntent turns back into a response for the IWXAPIEventHandler:
// - SendAuth.Req: the user agrees; WXEntryActivity gets ERR_OK with the auth code
//   "wxcode-<UUID>" of the one WeChat user signed in on this device (a UUID drawn once per process),
//   so signing in again is the same WeChat user (the stand-in server's WeChat OAuth paths accept
//   codes of that form)
//   and the request's state.
// - PayReq: billing stays unpaid; WXPayEntryActivity gets ERR_USER_CANCEL (-2).
// Extras: "wxapi_command" (ConstantsAPI type), "wxapi_errCode", "wxapi_code", "wxapi_state".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

class WXApiStandIn implements IWXAPI {

    static final String EXTRA_COMMAND = "wxapi_command";
    static final String EXTRA_ERR_CODE = "wxapi_errCode";
    static final String EXTRA_CODE = "wxapi_code";
    static final String EXTRA_STATE = "wxapi_state";

    private static final String WECHAT_USER = UUID.randomUUID().toString();

    private final Context mContext;

    WXApiStandIn(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String entry;
        Intent intent = new Intent();
        if (req instanceof SendAuth.Req) {
            entry = ".wxapi.WXEntryActivity";
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, "wxcode-" + WECHAT_USER);
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof PayReq) {
            entry = ".wxapi.WXPayEntryActivity";
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        } else {
            return false;
        }
        intent.putExtra(EXTRA_COMMAND, req.getType());
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
            return false;
        }
        BaseResp resp;
        int command = intent.getIntExtra(EXTRA_COMMAND, 0);
        if (command == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (command == ConstantsAPI.COMMAND_PAY_BY_WX) {
            resp = new PayResp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }
}
