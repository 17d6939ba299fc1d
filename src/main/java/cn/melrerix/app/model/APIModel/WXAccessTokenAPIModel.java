package cn.melrerix.app.model.APIModel;

/**
 * Naming is mixed. expires_in keeps its underscore, so its bean property is "expires_in", while
 * the other fields are camel case. expires_in is a long and reads 0 when absent.
 */
public class WXAccessTokenAPIModel {
    private String accessToken;
    private long expires_in;
    private String openID;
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
