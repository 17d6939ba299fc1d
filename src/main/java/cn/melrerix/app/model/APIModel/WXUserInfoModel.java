package cn.melrerix.app.model.APIModel;

/**
 * getUnionid exposes the bean property "unionid", all lower case, unlike nickName.
 */
public class WXUserInfoModel {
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
