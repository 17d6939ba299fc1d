package cn.melrerix.app.model.APIModel;

import com.google.gson.annotations.SerializedName;

/**
 * getUnionid exposes the bean property "unionid", all lower case, unlike nickName, which reads
 * WeChat's key "nickname".
 */
public class WXUserInfoModel {
    @SerializedName("nickname")
    private String nickName;
    private String unionid;

    public String getNickName() {
        return nickName;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
