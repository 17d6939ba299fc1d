// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory: hands out the stand-in
// IWXAPI (WXApiStandIn), which plays the WeChat app's part on this device.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context);
    }
}
