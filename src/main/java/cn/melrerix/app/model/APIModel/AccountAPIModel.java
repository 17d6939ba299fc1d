/*
 * Holds an account response: the inherited StatusModel part plus one nested ResultModel that keeps
 * profile text, a balance, two demand counts, an auth status, an admin flag and a user id in plain
 * fields. Each accessor only reads or writes its own field, with no checks or copies. Callers fill
 * it through setResult and the nested setters, and read it back through getResult and the nested
 * getters.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

public class AccountAPIModel extends StatusModel {

    /**
     * Null until setResult is called, so code that reads nested values must check it first.
     */
    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {
        private String AvatarUrl;
        private String Name;
        private String NickName;
        private String Phone;
        /**
         * Balance and the int fields below are primitives, so they read 0 or false when never set.
         * A zero here does not show whether a value was supplied.
         */
        private double Balance;
        private int DemandCount;
        private int ResolveDemandCount;
        private int AuthStatus;
        /**
         * The getter for this flag is named isIsAdmin, so JavaBeans-style introspection reports
         * the property as isAdmin, matching setIsAdmin.
         */
        private boolean IsAdmin;
        private int UserId;

        public String getAvatarUrl() {
            return AvatarUrl;
        }

        public void setAvatarUrl(String AvatarUrl) {
            this.AvatarUrl = AvatarUrl;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }

        public double getBalance() {
            return Balance;
        }

        public void setBalance(double Balance) {
            this.Balance = Balance;
        }

        public int getDemandCount() {
            return DemandCount;
        }

        public void setDemandCount(int DemandCount) {
            this.DemandCount = DemandCount;
        }

        public int getResolveDemandCount() {
            return ResolveDemandCount;
        }

        public void setResolveDemandCount(int ResolveDemandCount) {
            this.ResolveDemandCount = ResolveDemandCount;
        }

        public int getAuthStatus() {
            return AuthStatus;
        }

        public void setAuthStatus(int AuthStatus) {
            this.AuthStatus = AuthStatus;
        }

        public boolean isIsAdmin() {
            return IsAdmin;
        }

        public void setIsAdmin(boolean IsAdmin) {
            this.IsAdmin = IsAdmin;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public String getNickName() {
            return NickName;
        }

        /**
         * This setter names its parameter nickName and assigns without "this.". That works only
         * because the field NickName differs from it in case.
         */
        public void setNickName(String nickName) {
            NickName = nickName;
        }
    }
}
