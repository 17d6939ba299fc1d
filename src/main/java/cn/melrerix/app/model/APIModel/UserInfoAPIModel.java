/*
 * Carries the current user's profile answer: the status fields from StatusModel, plus a Result
 * wrapping one UserInfoModel. Reaching the profile takes getResult and then getUserInfo, and
 * either may return null if never set. Each accessor reads or replaces a field with no checks.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

public class UserInfoAPIModel extends StatusModel {

    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {

        private UserInfoModel UserInfo;

        public UserInfoModel getUserInfo() {
            return UserInfo;
        }

        public void setUserInfo(UserInfoModel UserInfo) {
            this.UserInfo = UserInfo;
        }

        /**
         * Fields are capitalized while the accessors use bean names, so IsAdmin is read through
         * isIsAdmin and written through setIsAdmin.
         */
        public static class UserInfoModel {
            /**
             * A plain int; nothing here restricts its values, and it reads 0 when unset.
             */
            private int AuthStatus;
            private String AvatarUrl;
            /**
             * A double, so amounts are binary floating point, and sums can pick up rounding: for
             * example, 0.1 + 0.2 gives 0.30000000000000004.
             */
            private double Balance;
            private int DemandCount;
            /**
             * A primitive boolean, so it reads false when never set.
             */
            private boolean IsAdmin;
            private String Name;
            private String NickName;
            private String Phone;
            /**
             * ResolveDemandCount and DemandCount are independent ints, and nothing ties one to the
             * other or keeps one within the other.
             */
            private int ResolveDemandCount;
            private int UserId;

            public int getAuthStatus() {
                return AuthStatus;
            }

            public String getAvatarUrl() {
                return AvatarUrl;
            }

            public double getBalance() {
                return Balance;
            }

            public int getDemandCount() {
                return DemandCount;
            }

            public String getName() {
                return Name;
            }

            public String getNickName() {
                return NickName;
            }

            public String getPhone() {
                return Phone;
            }

            public int getResolveDemandCount() {
                return ResolveDemandCount;
            }

            public int getUserId() {
                return UserId;
            }

            public boolean isIsAdmin() {
                return IsAdmin;
            }

            public void setAuthStatus(int AuthStatus) {
                this.AuthStatus = AuthStatus;
            }

            public void setAvatarUrl(String AvatarUrl) {
                this.AvatarUrl = AvatarUrl;
            }

            public void setBalance(double Balance) {
                this.Balance = Balance;
            }

            public void setDemandCount(int DemandCount) {
                this.DemandCount = DemandCount;
            }

            public void setIsAdmin(boolean IsAdmin) {
                this.IsAdmin = IsAdmin;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public void setNickName(String NickName) {
                this.NickName = NickName;
            }

            public void setPhone(String Phone) {
                this.Phone = Phone;
            }

            public void setResolveDemandCount(int ResolveDemandCount) {
                this.ResolveDemandCount = ResolveDemandCount;
            }

            public void setUserId(int UserId) {
                this.UserId = UserId;
            }
        }
    }
}
