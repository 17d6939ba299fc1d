/*
 * Carries a lawyer listing answer: the status fields inherited from StatusModel, plus a Result
 * that wraps a list of lawyer entries and a HasMore flag. Each getter returns its field as stored
 * and each setter replaces it, with no checks or copies. Fields use capitalized names while the
 * accessors follow normal bean naming, so getCity reads City and isHasMore reads HasMore.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class LawyerAPIModel extends StatusModel {

    /**
     * Null until setResult runs, so a reader must check it before calling getLawyerList.
     */
    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {
        /**
         * A primitive boolean, so when never set it reads false, the same as an explicit false.
         */
        private boolean HasMore;
        /**
         * Stored by reference rather than copied. Null when unset, which a reader must tell apart
         * from an empty list.
         */
        private List<LawyerListModel> LawyerList;

        public List<LawyerListModel> getLawyerList() {
            return LawyerList;
        }

        public boolean isHasMore() {
            return HasMore;
        }

        public void setHasMore(boolean HasMore) {
            this.HasMore = HasMore;
        }

        public void setLawyerList(List<LawyerListModel> LawyerList) {
            this.LawyerList = LawyerList;
        }

        /**
         * Same fields as LawyerDetailAPIModel's LawyerModel, except that Manner, Quality and Speed
         * are int here and double there. Code that moves values between the two types must convert
         * them.
         */
        public static class LawyerListModel {
            private String AttorneyCardID;
            /**
             * AvgGraded is a double while Manner, Quality and Speed are ints, so only the average
             * keeps a fractional part.
             */
            private double AvgGraded;
            private String City;
            private String District;
            private String FaceImage;
            /**
             * A list of strings kept by reference; null if unset.
             */
            private List<String> IndustryArr;
            private String LawFirm;
            /**
             * A primitive int, so an unset id reads 0, which cannot be told apart from an explicit
             * 0.
             */
            private int LawyerId;
            private int Manner;
            private String Name;
            private String PhoneNumber;
            private String Province;
            private int Quality;
            private int Speed;
            /**
             * TotalTrading and WorkYear are plain ints with no range checks; both read 0 when
             * unset.
             */
            private int TotalTrading;
            private int WorkYear;

            public String getAttorneyCardID() {
                return AttorneyCardID;
            }

            public double getAvgGraded() {
                return AvgGraded;
            }

            public String getCity() {
                return City;
            }

            public String getDistrict() {
                return District;
            }

            public String getFaceImage() {
                return FaceImage;
            }

            public List<String> getIndustryArr() {
                return IndustryArr;
            }

            public String getLawFirm() {
                return LawFirm;
            }

            public int getLawyerId() {
                return LawyerId;
            }

            public int getManner() {
                return Manner;
            }

            public String getName() {
                return Name;
            }

            public String getPhoneNumber() {
                return PhoneNumber;
            }

            public String getProvince() {
                return Province;
            }

            public int getQuality() {
                return Quality;
            }

            public int getSpeed() {
                return Speed;
            }

            public int getTotalTrading() {
                return TotalTrading;
            }

            public int getWorkYear() {
                return WorkYear;
            }

            public void setAttorneyCardID(String AttorneyCardID) {
                this.AttorneyCardID = AttorneyCardID;
            }

            public void setAvgGraded(double AvgGraded) {
                this.AvgGraded = AvgGraded;
            }

            public void setCity(String City) {
                this.City = City;
            }

            public void setDistrict(String District) {
                this.District = District;
            }

            public void setFaceImage(String FaceImage) {
                this.FaceImage = FaceImage;
            }

            public void setIndustryArr(List<String> IndustryArr) {
                this.IndustryArr = IndustryArr;
            }

            public void setLawFirm(String LawFirm) {
                this.LawFirm = LawFirm;
            }

            public void setLawyerId(int LawyerId) {
                this.LawyerId = LawyerId;
            }

            public void setManner(int Manner) {
                this.Manner = Manner;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public void setPhoneNumber(String PhoneNumber) {
                this.PhoneNumber = PhoneNumber;
            }

            public void setProvince(String Province) {
                this.Province = Province;
            }

            public void setQuality(int Quality) {
                this.Quality = Quality;
            }

            public void setSpeed(int Speed) {
                this.Speed = Speed;
            }

            public void setTotalTrading(int TotalTrading) {
                this.TotalTrading = TotalTrading;
            }

            public void setWorkYear(int WorkYear) {
                this.WorkYear = WorkYear;
            }
        }
    }
}
