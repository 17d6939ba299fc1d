/*
 * Holds one court search's criteria as six strings and turns them into a single line through
 * toFormatString. Region and city are joined at the front, and court name, department, officer and
 * keyword follow, each behind a "+", only when StringUtil reports them non-empty.
 */
package cn.melrerix.app.model.ViewModel;

import cn.melrerix.app.util.StringUtil;

import java.io.Serializable;

public class SearchCourtHistoryViewModel implements Serializable {
    private String region;//法院类别
    private String city;
    private String courtName;//法院名称
    private String department;//部门名称
    private String officer;//法官姓名
    private String keyword;//关键字

    public String getCity() {
        return city;
    }

    public String getCourtName() {
        return courtName;
    }

    public String getDepartment() {
        return department;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getOfficer() {
        return officer;
    }

    public String getRegion() {
        return region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOfficer(String officer) {
        this.officer = officer;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Joins region and city with no separator, leaving out a null one, then appends each non-empty
     * later field after a "+". Region "A", city "B", court "C" and keyword "K" give "AB+C+K".
     */
    public String toFormatString() {
        // Region and city are checked only for null, not for emptiness, and get no "+" between
        // them; with both null the line starts with a "+", so court "C" alone gives "+C".
        StringBuilder stringBuilder = new StringBuilder((getRegion() == null ? "" : getRegion()) + (getCity() == null ? "" : getCity()));

        // The four later fields use StringUtil.isEmpty, so a null or empty one adds neither
        // separator nor text; region "A" and officer "O" alone give "A+O".
        if (!StringUtil.isEmpty(getCourtName())) {
            stringBuilder.append("+");
            stringBuilder.append(getCourtName());
        }
        if (!StringUtil.isEmpty(getDepartment())) {
            stringBuilder.append("+");
            stringBuilder.append(getDepartment());
        }
        if (!StringUtil.isEmpty(getOfficer())) {
            stringBuilder.append("+");
            stringBuilder.append(getOfficer());
        }
        if (!StringUtil.isEmpty(getKeyword())) {
            stringBuilder.append("+");
            stringBuilder.append(getKeyword());
        }

        return stringBuilder.toString();
    }
}
