/*
 * Holds court contact data in three levels. The top object adds a ResultModel to the StatusModel
 * fields, ResultModel carries a HasMore flag and a list of courts, and each court entry carries
 * its own list of contact entries. Data only points downward: no level refers back to its parent,
 * so a contact belongs to a court only by sitting in that court's list. Every accessor is a plain
 * field read or write with no copying or validation.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.util.List;

public class CourtDataAPIModel extends StatusModel {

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
         * HasMore is set independently of the list, so an empty or null list can come with either
         * value.
         */
        private boolean HasMore;

        /**
         * getCourtContactsList hands back this same list object, so changes made through it are
         * seen by every holder of this model.
         */
        private List<CourtContactsListModel> CourtContactsList;

        public List<CourtContactsListModel> getCourtContactsList() {
            return CourtContactsList;
        }

        public boolean isHasMore() {
            return HasMore;
        }

        public void setCourtContactsList(List<CourtContactsListModel> CourtContactsList) {
            this.CourtContactsList = CourtContactsList;
        }

        public void setHasMore(boolean HasMore) {
            this.HasMore = HasMore;
        }

        public static class CourtContactsListModel {
            private String Address;
            /**
             * CourtId is a primitive, so a court entry built without it reads 0 rather than null.
             */
            private int CourtId;
            /**
             * This CourtName and the CourtName in each contact entry are separate fields. Nothing
             * keeps them equal, so a caller must update both if they are to match.
             */
            private String CourtName;
            private String PhoneNumber;

            /**
             * The court's contacts are kept here. The list is null when never set, so loops over
             * it need a null check.
             */
            private List<CourtContactListModel> CourtContactList;

            public String getAddress() {
                return Address;
            }

            public int getCourtId() {
                return CourtId;
            }

            public String getCourtName() {
                return CourtName;
            }

            public String getPhoneNumber() {
                return PhoneNumber;
            }

            public List<CourtContactListModel> getCourtContactList() {
                return CourtContactList;
            }

            public void setAddress(String Address) {
                this.Address = Address;
            }

            public void setCourtId(int CourtId) {
                this.CourtId = CourtId;
            }

            public void setCourtName(String CourtName) {
                this.CourtName = CourtName;
            }

            public void setPhoneNumber(String PhoneNumber) {
                this.PhoneNumber = PhoneNumber;
            }

            public void setCourtContactList(List<CourtContactListModel> CourtContactList) {
                this.CourtContactList = CourtContactList;
            }

            /**
             * A contact entry repeats the court name and its own location fields rather than
             * reading them from the enclosing court, because this nested static class holds no
             * reference to it.
             */
            public static class CourtContactListModel {
                private String AvatarUrl;
                private String City;
                /**
                 * CourtContactsId is the only int field of a contact and reads 0 when absent.
                 */
                private int CourtContactsId;
                private String CourtName;
                /**
                 * DateCreated is kept as a String with no parsing or format check, so callers that
                 * need a date must parse it themselves.
                 */
                private String DateCreated;
                private String Department;
                private String District;
                private String Duty;
                private String Office;
                private String PhoneNumber;
                private String Province;
                private String WorkerName;

                public String getAvatarUrl() {
                    return AvatarUrl;
                }

                public String getCity() {
                    return City;
                }

                public int getCourtContactsId() {
                    return CourtContactsId;
                }

                public String getCourtName() {
                    return CourtName;
                }

                public String getDateCreated() {
                    return DateCreated;
                }

                public String getDepartment() {
                    return Department;
                }

                public String getDistrict() {
                    return District;
                }

                public String getDuty() {
                    return Duty;
                }

                public String getOffice() {
                    return Office;
                }

                public String getPhoneNumber() {
                    return PhoneNumber;
                }

                public String getProvince() {
                    return Province;
                }

                public String getWorkerName() {
                    return WorkerName;
                }

                public void setAvatarUrl(String AvatarUrl) {
                    this.AvatarUrl = AvatarUrl;
                }

                public void setCity(String City) {
                    this.City = City;
                }

                public void setCourtContactsId(int CourtContactsId) {
                    this.CourtContactsId = CourtContactsId;
                }

                public void setCourtName(String CourtName) {
                    this.CourtName = CourtName;
                }

                public void setDateCreated(String DateCreated) {
                    this.DateCreated = DateCreated;
                }

                public void setDepartment(String Department) {
                    this.Department = Department;
                }

                public void setDistrict(String District) {
                    this.District = District;
                }

                public void setDuty(String Duty) {
                    this.Duty = Duty;
                }

                public void setOffice(String Office) {
                    this.Office = Office;
                }

                public void setPhoneNumber(String PhoneNumber) {
                    this.PhoneNumber = PhoneNumber;
                }

                public void setProvince(String Province) {
                    this.Province = Province;
                }

                public void setWorkerName(String WorkerName) {
                    this.WorkerName = WorkerName;
                }
            }
        }
    }
}
