/*
 * Lazily created singleton over the default SharedPreferences of AppContext.appContext. It stores
 * the login user id, token, authentication value and intro flag as plain values. Partner, seller,
 * both RSA keys and the notify URL pass through CipherUtil.encrypt before storing and
 * CipherUtil.decrypt after reading. The static token field is an in-memory copy that
 * AppContext.onCreate fills from getLoginUserToken.
 */
package cn.melrerix.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.melrerix.app.util.CipherUtil;

public class UserPrefs {
    private static UserPrefs instance = null;
    public static String token = "";
    public static boolean allowIntroFlag = false;
    public static String prefsName = "sp_name_user_data";
    private SharedPreferences preferences = null;
    private static String allowIntroKey = "ALLOW_ACCCESS_INTRO";
    private static String loginUserIdKey = "LOGIN_USER_ID";
    private static String loginUserTokenKey = "LOGIN_USER_TOKEN";
    private static String loginAuthenticationKey = "LOGIN_USER_AUTHENTICATION";

    /**
     * Zero-length array used only as the monitor that guards the lazy preferences lookup.
     */
    private static byte[] lock = new byte[0];


    private UserPrefs()
    {
    }

    /**
     * Checks instance both before and after taking the class lock, so calls after the first skip
     * synchronization.
     */
    public static UserPrefs getInstance()
    {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }

        return instance;
    }

    /**
     * Fetches the preferences on first use and caches them. It needs AppContext.appContext, which
     * onCreate sets only in the main process.
     */
    private SharedPreferences getPreferences()
    {
        synchronized (lock)
        {
            if (preferences == null)
            {
                preferences = PreferenceManager.getDefaultSharedPreferences(AppContext.appContext);
            }

            return preferences;
        }
    }

    public void setLoginUserId(int loginUserId){
        // commit writes to disk before it returns, so each setter blocks its caller.
        getPreferences().edit().putInt(loginUserIdKey, loginUserId).commit();
    }

    public void setLoginUserToken(String loginUserToken){
        getPreferences().edit().putString(loginUserTokenKey, loginUserToken).commit();
    }

    public void setAllowAccessIntro(boolean allowAccessIntro){
        getPreferences().edit().putBoolean(allowIntroKey, allowAccessIntro).commit();
    }

    public void setLoginAuthentication(int loginAuthentication) {
        getPreferences().edit().putInt(loginAuthenticationKey, loginAuthentication).commit();
    }

    public boolean isAllowAccessIntro(){
        // Defaults to true, so the intro is allowed until a value is stored.
        return getPreferences().getBoolean(allowIntroKey, true);
    }

    public int getLoginUserId(){
        // Returns 0 when no user id has been stored.
        return getPreferences().getInt(loginUserIdKey, 0);
    }

    public String getLoginUserToken(){
        return getPreferences().getString(loginUserTokenKey, "");
    }

    public int getLoginAuthentication() {
        // Returns -1 when no authentication value has been stored.
        return getPreferences().getInt(loginAuthenticationKey, -1);
    }

    public void setPartner(String partner) {
        // Null or empty input is ignored, so the stored value stays as it was and cannot be
        // cleared here; the other encrypted setters follow the same rule.
        if(!TextUtils.isEmpty(partner)) {
            partner = CipherUtil.encrypt(partner);
            getPreferences().edit().putString("partner", partner).commit();
        }
    }

    public String getPartner() {
        // An empty result means nothing was stored and is returned as it is; anything else is
        // decrypted. The seller, RSA key and notify URL getters work the same way.
        String partner = getPreferences().getString("partner", "");
        if(!TextUtils.isEmpty(partner)) {
            partner = CipherUtil.decrypt(partner);
        }
        return partner;
    }

    public void setSeller(String seller) {
        if(!TextUtils.isEmpty(seller)) {
            seller = CipherUtil.encrypt(seller);
            getPreferences().edit().putString("seller", seller).commit();
        }
    }

    public String getSeller() {
        String seller = getPreferences().getString("seller", "");
        if(!TextUtils.isEmpty(seller)) {
            seller = CipherUtil.decrypt(seller);
        }
        return seller;
    }

    public void setRsaPrivate(String rsaPrivate) {
        if(!TextUtils.isEmpty(rsaPrivate)) {
            rsaPrivate = CipherUtil.encrypt(rsaPrivate);
            getPreferences().edit().putString("rsa_private", rsaPrivate).commit();
        }
    }

    public String getRsaPrivate() {
        String rsaPrivate = getPreferences().getString("rsa_private", "");
        if(!TextUtils.isEmpty(rsaPrivate)) {
            rsaPrivate = CipherUtil.decrypt(rsaPrivate);
        }
        return rsaPrivate;
    }

    public void setRsaPublic(String rsaPublic) {
        if(!TextUtils.isEmpty(rsaPublic)) {
            rsaPublic = CipherUtil.encrypt(rsaPublic);
            getPreferences().edit().putString("rsa_public", rsaPublic).commit();
        }
    }

    public String getRsaPublic() {
        String rsaPublic = getPreferences().getString("rsa_public", "");
        if(!TextUtils.isEmpty(rsaPublic)) {
            rsaPublic = CipherUtil.decrypt(rsaPublic);
        }
        return rsaPublic;
    }

    public void setNotifyUrl(String notifyUrl) {
        if(!TextUtils.isEmpty(notifyUrl)) {
            notifyUrl = CipherUtil.encrypt(notifyUrl);
            getPreferences().edit().putString("notify_url", notifyUrl).commit();
        }
    }

    public String getNotifyUrl() {
        String notifyUrl = getPreferences().getString("notify_url", "");
        if(!TextUtils.isEmpty(notifyUrl)) {
            notifyUrl = CipherUtil.decrypt(notifyUrl);
        }
        return notifyUrl;
    }

}
