/*
 * Serializable holder of an update's file URL, its description text and a mandatory flag, set and
 * read through plain accessors.
 */
package cn.melrerix.app.model.ViewModel;

import java.io.Serializable;

public class VersionViewInfoModel implements Serializable{
    private String fileUrl;
    private String updateDescript;
    /**
     * A primitive boolean, so the flag reads false until setMandatoryUpgrade(true) is called.
     */
    private boolean mandatoryUpgrade;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getUpdateDescript() {
        return updateDescript;
    }

    public boolean isMandatoryUpgrade() {
        return mandatoryUpgrade;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mandatoryUpgrade = mandatoryUpgrade;
    }

    public void setUpdateDescript(String updateDescript) {
        this.updateDescript = updateDescript;
    }
}
