/*
 * Contract for serializable request results that carry a numeric code, with 0 meaning success and
 * -1 error.
 */
package cn.melrerix.app.net;

import java.io.Serializable;

public abstract class AbsRequestData implements Serializable {

    public static final int CODE_SUCCESS = 0;//正确
    public static final int CODE_ERROR = -1;//错误

    /**
     * 得到Request返回码
     */
    public abstract int getCode();

    /**
     * 设置获取到的Request code
     */
    public abstract void setCode(int code);
}
