/*
 * Plain holder of a date kept as a string and a version of any type, with getters and setters.
 */
package cn.melrerix.app.model.Base;

public class BaseModel {
    private String Date;
    private Object Version;

    public String getDate() {
        return Date;
    }

    public Object getVersion() {
        return Version;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setVersion(Object version) {
        Version = version;
    }
}
