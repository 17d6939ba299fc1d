/*
 * Holds the detail of one demand. The outer object stores a ResultModel, which stores one
 * DemandModel, which holds the demand's fields, its image list and a list of
 * ReceivingLawyerListModel entries. DemandModel and ReceivingLawyerListModel are Serializable, so
 * a DemandModel can be written as a whole with its nested lawyer entries; the outer wrapper and
 * ResultModel are not. The class does not extend StatusModel, unlike the demand list model.
 * Accessors only read and write fields.
 */
package cn.melrerix.app.model.APIModel;

import java.io.Serializable;
import java.util.List;

public class DemandDetailAPIModel {

    /**
     * Null until setResult runs, so reading getResult().getDemand() needs a null check at both
     * steps.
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
         * Only one demand is held per result; a later setDemand replaces the previous reference.
         */
        private DemandModel Demand;

        public DemandModel getDemand() {
            return Demand;
        }

        public void setDemand(DemandModel Demand) {
            this.Demand = Demand;
        }

        /**
         * Serializing a DemandModel also serializes its Images and ReceivingLawyerList. That
         * requires the List implementations assigned, and every element in them, to be
         * serializable as well; String and ReceivingLawyerListModel both are.
         */
        public static class DemandModel implements Serializable {
            /**
             * The fixed serialVersionUID keeps the stream identity unchanged when fields are
             * added, so copies written earlier still deserialize. Fields missing from such a copy
             * read as their defaults: 0, false or null.
             */
            private static final long serialVersionUID = -7060210544600464481L;

            private int DemandId;
            private String Title;
            private int TypeId;
            private String DemandTypeName;
            private int UserId;
            private String UserName;
            /**
             * Content and Description are Strings here, while the list model types Content as
             * Object, so code copying between the two must convert.
             */
            private String Content;
            private String Description;
            /**
             * BudgetAmount is a double, so a value such as 0.1 is stored approximately, following
             * binary floating-point rounding.
             */
            private double BudgetAmount;
            /**
             * FinishTime and FinishDay are stored independently; nothing here derives one from the
             * other.
             */
            private String FinishTime;
            /**
             * Manner, Quality, Speed and Rank are plain ints with no range check. Any int is
             * accepted, and unset ones read 0.
             */
            private int Manner;
            private int Quality;
            private int Speed;
            private int Rank;
            private String DateCreated;
            private String Province;
            private String City;
            private String District;
            private String AvatarUrl;
            private int FinishDay;
            private int Status;
            /**
             * In this code, ResidueCount has no link to the size of ReceivingLawyerList.
             */
            private int ResidueCount;
            /**
             * IsPost and IsPay have the getters isIsPost and isIsPay, so bean introspection names
             * these properties isPost and isPay.
             */
            private boolean IsPost;
            private boolean IsPay;
            /**
             * Images holds strings whose format is not checked here. The getter returns the stored
             * list, or null.
             */
            private List<String> Images;
            private List<ReceivingLawyerListModel> ReceivingLawyerList;
            /**
             * PhoneNumber's setter assigns without "this.", relying on the case difference between
             * the field and the parameter phoneNumber.
             */
            private String PhoneNumber;

            public int getDemandId() {
                return DemandId;
            }

            public void setDemandId(int DemandId) {
                this.DemandId = DemandId;
            }

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public int getTypeId() {
                return TypeId;
            }

            public void setTypeId(int TypeId) {
                this.TypeId = TypeId;
            }

            public String getDemandTypeName() {
                return DemandTypeName;
            }

            public void setDemandTypeName(String DemandTypeName) {
                this.DemandTypeName = DemandTypeName;
            }

            public int getUserId() {
                return UserId;
            }

            public void setUserId(int UserId) {
                this.UserId = UserId;
            }

            public String getUserName() {
                return UserName;
            }

            public void setUserName(String UserName) {
                this.UserName = UserName;
            }

            public String getContent() {
                return Content;
            }

            public void setContent(String Content) {
                this.Content = Content;
            }

            public String getDescription() {
                return Description;
            }

            public void setDescription(String Description) {
                this.Description = Description;
            }

            public double getBudgetAmount() {
                return BudgetAmount;
            }

            public void setBudgetAmount(double BudgetAmount) {
                this.BudgetAmount = BudgetAmount;
            }

            public String getFinishTime() {
                return FinishTime;
            }

            public void setFinishTime(String FinishTime) {
                this.FinishTime = FinishTime;
            }

            public int getManner() {
                return Manner;
            }

            public void setManner(int Manner) {
                this.Manner = Manner;
            }

            public int getQuality() {
                return Quality;
            }

            public void setQuality(int Quality) {
                this.Quality = Quality;
            }

            public int getSpeed() {
                return Speed;
            }

            public void setSpeed(int Speed) {
                this.Speed = Speed;
            }

            public int getRank() {
                return Rank;
            }

            public void setRank(int Rank) {
                this.Rank = Rank;
            }

            public String getDateCreated() {
                return DateCreated;
            }

            public void setDateCreated(String DateCreated) {
                this.DateCreated = DateCreated;
            }

            public String getProvince() {
                return Province;
            }

            public void setProvince(String Province) {
                this.Province = Province;
            }

            public String getCity() {
                return City;
            }

            public void setCity(String City) {
                this.City = City;
            }

            public String getDistrict() {
                return District;
            }

            public void setDistrict(String District) {
                this.District = District;
            }

            public String getAvatarUrl() {
                return AvatarUrl;
            }

            public void setAvatarUrl(String AvatarUrl) {
                this.AvatarUrl = AvatarUrl;
            }

            public int getFinishDay() {
                return FinishDay;
            }

            public void setFinishDay(int FinishDay) {
                this.FinishDay = FinishDay;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int Status) {
                this.Status = Status;
            }

            public int getResidueCount() {
                return ResidueCount;
            }

            public void setResidueCount(int ResidueCount) {
                this.ResidueCount = ResidueCount;
            }

            public boolean isIsPost() {
                return IsPost;
            }

            public void setIsPost(boolean IsPost) {
                this.IsPost = IsPost;
            }

            public boolean isIsPay() {
                return IsPay;
            }

            public void setIsPay(boolean IsPay) {
                this.IsPay = IsPay;
            }

            public List<String> getImages() {
                return Images;
            }

            public void setImages(List<String> Images) {
                this.Images = Images;
            }

            public List<ReceivingLawyerListModel> getReceivingLawyerList() {
                return ReceivingLawyerList;
            }

            public String getPhoneNumber() {
                return PhoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                PhoneNumber = phoneNumber;
            }

            public void setReceivingLawyerList(List<ReceivingLawyerListModel> ReceivingLawyerList) {
                this.ReceivingLawyerList = ReceivingLawyerList;
            }
        }

        /**
         * ReceivingLawyerListModel sits beside DemandModel inside ResultModel rather than inside
         * it. It is Serializable without a declared serialVersionUID, so Java computes one from
         * the class shape. Any field change therefore alters that value, and older serialized
         * copies can no longer be read.
         */
        public static class ReceivingLawyerListModel implements Serializable {
            /**
             * AttorneyCardID keeps its upper-case ID ending in both the field and the accessor
             * names; use the names exactly as written.
             */
            private String AttorneyCardID;
            private String City;
            private String District;
            /**
             * LawyerId, ReceivingStatus and WorkYear are primitives and read 0 when not set.
             */
            private int LawyerId;
            private String Name;
            private String PhoneNumber;
            private String Province;
            private int ReceivingStatus;
            /**
             * IndustryArr holds plain strings, not IndustryInfoModel objects, so no id links these
             * entries to that model.
             */
            private List<String> IndustryArr;
            private String FaceImage;
            private int WorkYear;

            public String getAttorneyCardID() {
                return AttorneyCardID;
            }

            public String getCity() {
                return City;
            }

            public String getDistrict() {
                return District;
            }

            public int getLawyerId() {
                return LawyerId;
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

            public int getReceivingStatus() {
                return ReceivingStatus;
            }

            public List<String> getIndustryArr() {
                return IndustryArr;
            }

            public String getFaceImage() {
                return FaceImage;
            }

            public int getWorkYear() {
                return WorkYear;
            }

            /**
             * The WorkYear and FaceImage setters assign without "this.", relying on the case
             * difference between field and parameter.
             */
            public void setWorkYear(int workYear) {
                WorkYear = workYear;
            }

            public void setFaceImage(String faceImage) {
                FaceImage = faceImage;
            }

            public void setAttorneyCardID(String AttorneyCardID) {
                this.AttorneyCardID = AttorneyCardID;
            }

            public void setCity(String City) {
                this.City = City;
            }

            public void setDistrict(String District) {
                this.District = District;
            }

            public void setLawyerId(int LawyerId) {
                this.LawyerId = LawyerId;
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

            public void setReceivingStatus(int ReceivingStatus) {
                this.ReceivingStatus = ReceivingStatus;
            }

            public void setIndustryArr(List<String> IndustryArr) {
                this.IndustryArr = IndustryArr;
            }
        }
    }
}
