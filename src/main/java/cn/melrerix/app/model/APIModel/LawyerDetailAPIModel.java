/*
 * Carries one lawyer's detail answer: the status fields from StatusModel, plus a Result that wraps
 * a single LawyerModel. The chain getResult, then getLawyer, yields the entry. Either step returns
 * null when its field was never set, so both need a null check. Accessors do no checks and make no
 * copies.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class LawyerDetailAPIModel extends StatusModel {

    /**
     * Null until setResult runs.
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
         * A single entry, unlike LawyerAPIModel, which holds a list plus a HasMore flag.
         */
        private LawyerModel Lawyer;

        public LawyerModel getLawyer() {
            return Lawyer;
        }

        public void setLawyer(LawyerModel Lawyer) {
            this.Lawyer = Lawyer;
        }

        /**
         * Its field set matches LawyerAPIModel.LawyerListModel, but Manner, Quality and Speed are
         * double here. Code shared by the two types cannot assume one numeric type for those
         * scores.
         */
        public static class LawyerModel {
            private String AttorneyCardID;
            private double AvgGraded;
            private String City;
            private String District;
            private String FaceImage;
            /**
             * Kept by reference; null when unset.
             */
            private List<String> IndustryArr;
            private String LawFirm;
            /**
             * A primitive int, so an unset id reads 0.
             */
            private int LawyerId;
            /**
             * A double, so a fractional score survives here. Casting it to the list type's int
             * would drop the fraction, so 4.6 would become 4.
             */
            private double Manner;
            private String Name;
            private String PhoneNumber;
            private String Province;
            private double Quality;
            private double Speed;
            /**
             * TotalTrading and WorkYear stay int in both lawyer types, so they can be copied
             * across without conversion.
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

            public double getManner() {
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

            public double getQuality() {
                return Quality;
            }

            public double getSpeed() {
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

            public void setManner(double Manner) {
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

            public void setQuality(double Quality) {
                this.Quality = Quality;
            }

            public void setSpeed(double Speed) {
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
