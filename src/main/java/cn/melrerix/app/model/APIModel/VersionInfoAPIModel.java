/*
 * Exposes the status fields from StatusModel and a Result that can be read but not written through
 * any method of these classes.
 */
package cn.melrerix.app.model.APIModel;

import cn.melrerix.app.model.Base.StatusModel;

import java.io.Serializable;

/**
 * The CHECK_UPDATE answer: the newest version the server holds, with its download address.
 */
public class VersionInfoAPIModel extends StatusModel implements Serializable {

    /**
     * No setter exists and nothing in this class assigns Result, so it stays null unless set by
     * some means other than these methods.
     */
    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    /**
     * Implements Serializable because serializing the outer object also writes this field, which
     * would otherwise fail with NotSerializableException.
     */
    public static class ResultModel implements Serializable {
        private int VersionCode;
        private String VersionName;
        private String FileUrl;
        private String UpdateDescript;
        private boolean MandatoryUpgrade;

        public int getVersionCode() {
            return VersionCode;
        }

        public String getVersionName() {
            return VersionName;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public String getUpdateDescript() {
            return UpdateDescript;
        }

        public boolean isMandatoryUpgrade() {
            return MandatoryUpgrade;
        }
    }
}
