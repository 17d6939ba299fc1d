/*
 * Holds a page of demands. On top of the StatusModel fields it stores a ResultModel with a HasMore
 * flag and a list of DemandListModel entries, and each entry has its own list of
 * ReceivingLawyerListModel entries. The entry type uses the same field names as the detail model's
 * DemandModel but differs in three ways: Content and PhoneNumber are typed Object, it is not
 * Serializable, and its lawyer entries carry no location fields. Every accessor is a plain field
 * read or write with no copies or checks.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class DemandListAPIModel extends StatusModel {

    /**
     * Null until setResult is called.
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
         * HasMore is stored apart from DemandList, and nothing here checks one against the other,
         * so an empty page may still report more.
         */
        private boolean HasMore;

        /**
         * getDemandList returns the stored list itself, so adding or removing entries through it
         * changes this model. It is null when never set.
         */
        private List<DemandListModel> DemandList;

        public boolean isHasMore() {
            return HasMore;
        }

        public void setHasMore(boolean HasMore) {
            this.HasMore = HasMore;
        }

        public List<DemandListModel> getDemandList() {
            return DemandList;
        }

        public void setDemandList(List<DemandListModel> DemandList) {
            this.DemandList = DemandList;
        }

        /**
         * This entry type is not Serializable, unlike the detail DemandModel, so passing one to
         * Java serialization throws NotSerializableException. Moving its data into a DemandModel
         * takes field-by-field setters.
         */
        public static class DemandListModel {
            private String AvatarUrl;
            private double BudgetAmount;
            private String City;
            /**
             * Content is typed Object and holds whatever was assigned, including null. Callers
             * must test its type before casting, and copying it into
             * DemandModel.setContent(String) needs a conversion.
             */
            private Object Content;
            private String DateCreated;
            private int DemandId;
            private String DemandTypeName;
            private String Description;
            private String District;
            /**
             * FinishDay and FinishTime are separate fields; neither is computed from the other
             * here.
             */
            private int FinishDay;
            private String FinishTime;
            /**
             * IsPay and IsPost have the getters isIsPay and isIsPost, so bean introspection
             * reports them as isPay and isPost.
             */
            private boolean IsPay;
            private boolean IsPost;
            /**
             * Manner, Quality, Rank and Speed are unchecked ints that read 0 when unset, so a 0
             * cannot be told apart from a missing value.
             */
            private int Manner;
            /**
             * PhoneNumber is also Object, while DemandModel and this class's own lawyer entries
             * hold phone numbers as String. Moving a value between them needs a type check and
             * null handling.
             */
            private Object PhoneNumber;
            private String Province;
            private int Quality;
            private int Rank;
            /**
             * In this code, ResidueCount is not derived from the size of ReceivingLawyerList.
             */
            private int ResidueCount;
            private int Speed;
            private int Status;
            private String Title;
            private int TypeId;
            private int UserId;
            private String UserName;
            /**
             * Images is returned as the stored list, or null; its entries are unchecked strings.
             */
            private List<String> Images;
            private List<ReceivingLawyerListModel> ReceivingLawyerList;

            public String getAvatarUrl() {
                return AvatarUrl;
            }

            public void setAvatarUrl(String AvatarUrl) {
                this.AvatarUrl = AvatarUrl;
            }

            public double getBudgetAmount() {
                return BudgetAmount;
            }

            public void setBudgetAmount(double BudgetAmount) {
                this.BudgetAmount = BudgetAmount;
            }

            public String getCity() {
                return City;
            }

            public void setCity(String City) {
                this.City = City;
            }

            public Object getContent() {
                return Content;
            }

            public void setContent(Object Content) {
                this.Content = Content;
            }

            public String getDateCreated() {
                return DateCreated;
            }

            public void setDateCreated(String DateCreated) {
                this.DateCreated = DateCreated;
            }

            public int getDemandId() {
                return DemandId;
            }

            public void setDemandId(int DemandId) {
                this.DemandId = DemandId;
            }

            public String getDemandTypeName() {
                return DemandTypeName;
            }

            public void setDemandTypeName(String DemandTypeName) {
                this.DemandTypeName = DemandTypeName;
            }

            public String getDescription() {
                return Description;
            }

            public void setDescription(String Description) {
                this.Description = Description;
            }

            public String getDistrict() {
                return District;
            }

            public void setDistrict(String District) {
                this.District = District;
            }

            public int getFinishDay() {
                return FinishDay;
            }

            public void setFinishDay(int FinishDay) {
                this.FinishDay = FinishDay;
            }

            public String getFinishTime() {
                return FinishTime;
            }

            public void setFinishTime(String FinishTime) {
                this.FinishTime = FinishTime;
            }

            public boolean isIsPay() {
                return IsPay;
            }

            public void setIsPay(boolean IsPay) {
                this.IsPay = IsPay;
            }

            public boolean isIsPost() {
                return IsPost;
            }

            public void setIsPost(boolean IsPost) {
                this.IsPost = IsPost;
            }

            public int getManner() {
                return Manner;
            }

            public void setManner(int Manner) {
                this.Manner = Manner;
            }

            public Object getPhoneNumber() {
                return PhoneNumber;
            }

            public void setPhoneNumber(Object PhoneNumber) {
                this.PhoneNumber = PhoneNumber;
            }

            public String getProvince() {
                return Province;
            }

            public void setProvince(String Province) {
                this.Province = Province;
            }

            public int getQuality() {
                return Quality;
            }

            public void setQuality(int Quality) {
                this.Quality = Quality;
            }

            public int getRank() {
                return Rank;
            }

            public void setRank(int Rank) {
                this.Rank = Rank;
            }

            public int getResidueCount() {
                return ResidueCount;
            }

            public void setResidueCount(int ResidueCount) {
                this.ResidueCount = ResidueCount;
            }

            public int getSpeed() {
                return Speed;
            }

            public void setSpeed(int Speed) {
                this.Speed = Speed;
            }

            public int getStatus() {
                return Status;
            }

            public void setStatus(int Status) {
                this.Status = Status;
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

            public List<String> getImages() {
                return Images;
            }

            public void setImages(List<String> Images) {
                this.Images = Images;
            }

            public List<ReceivingLawyerListModel> getReceivingLawyerList() {
                return ReceivingLawyerList;
            }

            public void setReceivingLawyerList(List<ReceivingLawyerListModel> ReceivingLawyerList) {
                this.ReceivingLawyerList = ReceivingLawyerList;
            }

            /**
             * This lawyer entry is nested in the list entry. It has the identity, face image,
             * status, work-year and industry fields of the detail lawyer entry but no City,
             * District or Province, so code moving from the detail model to this one has no
             * location to read.
             */
            public static class ReceivingLawyerListModel {
                private String AttorneyCardID;
                private String FaceImage;
                private int LawyerId;
                private String Name;
                private String PhoneNumber;
                private int ReceivingStatus;
                /**
                 * ReceivingStatus and WorkYear are ints that read 0 when unset.
                 */
                private int WorkYear;
                /**
                 * IndustryArr is the stored list of strings, returned without copying, and null
                 * when never set.
                 */
                private List<String> IndustryArr;

                public String getAttorneyCardID() {
                    return AttorneyCardID;
                }

                public void setAttorneyCardID(String AttorneyCardID) {
                    this.AttorneyCardID = AttorneyCardID;
                }

                public String getFaceImage() {
                    return FaceImage;
                }

                public void setFaceImage(String FaceImage) {
                    this.FaceImage = FaceImage;
                }

                public int getLawyerId() {
                    return LawyerId;
                }

                public void setLawyerId(int LawyerId) {
                    this.LawyerId = LawyerId;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }

                public String getPhoneNumber() {
                    return PhoneNumber;
                }

                public void setPhoneNumber(String PhoneNumber) {
                    this.PhoneNumber = PhoneNumber;
                }

                public int getReceivingStatus() {
                    return ReceivingStatus;
                }

                public void setReceivingStatus(int ReceivingStatus) {
                    this.ReceivingStatus = ReceivingStatus;
                }

                public int getWorkYear() {
                    return WorkYear;
                }

                public void setWorkYear(int WorkYear) {
                    this.WorkYear = WorkYear;
                }

                public List<String> getIndustryArr() {
                    return IndustryArr;
                }

                public void setIndustryArr(List<String> IndustryArr) {
                    this.IndustryArr = IndustryArr;
                }
            }
        }
    }
}
