// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: the answer handed to
// IWXAPIEventHandler.onResp, with its error code (ErrCode.ERR_OK when done).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
