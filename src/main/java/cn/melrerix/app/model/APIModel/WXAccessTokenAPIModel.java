package cn.melrerix.app.model.APIModel;

import com.google.gson.annotations.SerializedName;

/**
 * Naming is mixed. expires_in keeps its underscore, so its bean property is "expires_in", while
 * the other fields are camel case and read WeChat's snake_case keys through @SerializedName.
 * expires_in is a long and reads 0 when absent.
 */
public class WXAccessTokenAPIModel {
    @SerializedName("access_token")
    private String accessToken;
    private long expires_in;
    @SerializedName("openid")
    private String openID;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getOpenID() {
        return openID;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
