/*
 * Plain data holder with one getter and one setter per field and no checks or logic.
 */
package cn.melrerix.app.model.APIModel;

import java.util.List;

/**
 * Has lawyer fields like LawyerAPIModel's list entry, plus ReceivingStatus. It lacks AvgGraded,
 * LawFirm, Manner, Quality, Speed and TotalTrading, so it can't stand in for either lawyer model.
 * When never set, ReceivingStatus, LawyerId and WorkYear read 0, and the strings and IndustryArr
 * read null.
 */
public class ReceivingLawyerModel {

    private String AttorneyCardID;
    private String City;
    private String District;
    private String FaceImage;
    /**
     * The setter stores the given list and the getter returns that same list, so changes made
     * through either reference show up in this object.
     */
    private List<String> IndustryArr;
    /**
     * LawyerId and WorkYear are int, so an unset value cannot be told apart from a real 0 here.
     */
    private int LawyerId;
    private String Name;
    private String PhoneNumber;
    private String Province;
    private int ReceivingStatus;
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

    public String getFaceImage() {
        return FaceImage;
    }

    public List<String> getIndustryArr() {
        return IndustryArr;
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

    public int getWorkYear() {
        return WorkYear;
    }

    /**
     * Setters store arguments as given, with no null or range checks, so an empty name or a
     * negative WorkYear passes through unchanged.
     */
    public void setAttorneyCardID(String AttorneyCardID) {
        this.AttorneyCardID = AttorneyCardID;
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

    public void setWorkYear(int WorkYear) {
        this.WorkYear = WorkYear;
    }
}
