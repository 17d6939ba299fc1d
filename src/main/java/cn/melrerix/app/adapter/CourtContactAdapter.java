/*
 * Drives an expandable list of courts from the public courts list the caller assigns: each group
 * is a court and its children are that court's contacts. Every count and lookup first checks that
 * courts is non-null and non-empty, and returns 0 or null otherwise, so the list stays empty until
 * data arrives. Group and child rows are inflated once and reused through holder objects kept in
 * the view tags. The contacts field is shared scratch space that getChild, getChildId and
 * getChildrenCount overwrite with the current group's list.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.APIModel.CourtDataAPIModel;
import cn.melrerix.app.util.StringUtil;

import java.util.List;

/**
 * 法院联系方式Adapter
 */
public class CourtContactAdapter extends BaseExpandableListAdapter {

    public List<CourtDataAPIModel.ResultModel.CourtContactsListModel> courts = null;
    /**
     * Holds only the contact list of the group looked up last; each method assigns it before
     * reading it.
     */
    private List<CourtDataAPIModel.ResultModel.CourtContactsListModel.CourtContactListModel> contacts = null;
    private Context context = null;
    /**
     * Both holders are reassigned on each view call and only refer to the row being bound.
     */
    private CourtHeaderHolder groupHolder = null;
    private CourtContactHolder childHolder = null;


    public CourtContactAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Returns null when there are no courts or when the group's contact list is null or empty.
        if (courts != null) {
            if (courts.size() > 0) {

                contacts = courts.get(groupPosition).getCourtContactList();
                if (contacts != null) {
                    if (contacts.size() > 0) {
                        return contacts.get(childPosition);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        if (courts != null) {
            if (courts.size() > 0) {

                contacts = courts.get(groupPosition).getCourtContactList();
                if (contacts != null) {
                    if (contacts.size() > 0) {
                        // The id is the contact's own id; 0 is returned when no contact can be
                        // found.
                        return contacts.get(childPosition).getCourtContactsId();
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // 启用缓存
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.activity_search_court_item, null);
            childHolder = new CourtContactHolder();

            childHolder.workerName = (TextView) convertView.findViewById(R.id.tvWorkName);
            childHolder.department = (TextView) convertView.findViewById(R.id.tvDepartment);
            childHolder.phoneNumber = (TextView) convertView.findViewById(R.id.tvPhoneNumber);

            convertView.setTag(childHolder);
        } else {
            childHolder = (CourtContactHolder) convertView.getTag();
        }

        // 绑定数据
        CourtDataAPIModel.ResultModel.CourtContactsListModel.CourtContactListModel contact = courts.get(groupPosition).getCourtContactList().get(childPosition);
        // Unlike the count methods, this lookup has no null checks, so it relies on courts and the
        // group's contact list being present for any child the list asks about. All three fields
        // are hidden first so that a reused row never shows text from its previous contact.
        childHolder.workerName.setVisibility(View.GONE);
        childHolder.department.setVisibility(View.GONE);
        childHolder.phoneNumber.setVisibility(View.GONE);

        if (contact != null) {
            if (!StringUtil.isEmpty(contact.getWorkerName())) {
                childHolder.workerName.setText(contact.getWorkerName());
                childHolder.workerName.setVisibility(View.VISIBLE);
            }

            if (!StringUtil.isEmpty(contact.getDepartment())) {
                childHolder.department.setText(contact.getDepartment());
                childHolder.department.setVisibility(View.VISIBLE);
            }

            if (!StringUtil.isEmpty(contact.getPhoneNumber())) {
                // A number equal to 0000-00000000 is handled like an empty one and stays hidden.
                if (!contact.getPhoneNumber().equals("0000-00000000")) {
                    childHolder.phoneNumber.setText(contact.getPhoneNumber());
                    childHolder.phoneNumber.setVisibility(View.VISIBLE);
                }

            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (courts != null) {
            if (courts.size() > 0) {

                // A null contact list counts as zero children, so that group expands to nothing.
                contacts = courts.get(groupPosition).getCourtContactList();
                if (contacts != null) {
                    return contacts.size();
                }
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        if (courts != null) {
            if (courts.size() > 0) {
                return courts.get(groupPosition);
            }
        }

        return null;

    }

    @Override
    public int getGroupCount() {

        if (courts != null) {
            // A null list means no data has been assigned yet, so no groups are shown.
            return courts.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getGroupId(int groupPosition) {

        if (courts != null) {
            if (courts.size() > 0) {
                // Groups use the court's id, and fall back to 0 when there is no data.
                return courts.get(groupPosition).getCourtId();
            }
        }

        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // 启用缓存
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.activity_search_court_header_item, null);
            groupHolder = new CourtHeaderHolder();
            groupHolder.courtName = (TextView) convertView.findViewById(R.id.tvCourtName);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (CourtHeaderHolder) convertView.getTag();
        }

        // 绑定数据
        groupHolder.courtName.setText(courts.get(groupPosition).getCourtName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Declares ids stable; they come from the court and contact ids rather than from
        // positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class CourtHeaderHolder {
        public TextView courtName;
    }

    private class CourtContactHolder {
        public TextView workerName;
        public TextView department;
        public TextView phoneNumber;
    }
}
