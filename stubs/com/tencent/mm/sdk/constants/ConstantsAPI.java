// Stand-in for the WeChat SDK's com.tencent.mm.sdk.constants.ConstantsAPI: the command types of
// the requests and responses.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
