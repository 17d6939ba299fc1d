package cn.melrerix.app.model.Base;

/**
 * The envelope every app-server answer carries: Status{StatusCode, StatusMessage}. The API models
 * extend it and add their own Result.
 */
public class StatusModel extends BaseModel {
    private StatusInfo Status;

    public StatusInfo getStatus() {
        return Status;
    }

    public static class StatusInfo {
        private String StatusCode;
        private String StatusMessage;

        public String getStatusCode() {
            return StatusCode;
        }

        public String getStatusMessage() {
            return StatusMessage;
        }
    }
}
