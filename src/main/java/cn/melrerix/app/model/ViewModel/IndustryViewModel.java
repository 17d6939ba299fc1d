/*
 * Mutable holder of an industry id, name, parent id and a selected flag, read and written through
 * its getters and setters.
 */
package cn.melrerix.app.model.ViewModel;

public class IndustryViewModel {
    /**
     * Both ids are primitive ints, so an unset id reads as 0, and isSelected starts false.
     */
    private int IndustryId;
    private String IndustryName;
    private int PrentIndustryId;
    private boolean isSelected;

    public int getIndustryId() {
        return IndustryId;
    }

    public String getIndustryName() {
        return IndustryName;
    }

    public int getPrentIndustryId() {
        return PrentIndustryId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIndustryId(int industryId) {
        IndustryId = industryId;
    }

    public void setIndustryName(String industryName) {
        IndustryName = industryName;
    }

    public void setPrentIndustryId(int prentIndustryId) {
        PrentIndustryId = prentIndustryId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
