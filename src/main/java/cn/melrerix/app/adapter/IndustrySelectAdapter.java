/*
 * Lists main industries with two separate marks: the row at selectedPosition gets a highlight
 * background, and rows whose model is flagged selected get a distinct text color.
 * setSelectedPosition moves the highlight and redraws through notifyDataSetChanged, while the
 * model flags are only read here. getCount and getItem return 0 and null while industries is null.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.model.ViewModel.IndustryViewModel;

import java.util.List;

/**
 * 主行业选择
 */
public class IndustrySelectAdapter extends BaseAdapter {

    /**
     * Row highlighted at start and after the highlighted row is chosen again.
     */
    private static final int DEFAULT_POSITION = 0;

    public Context context = null;
    public List<IndustryViewModel> industries = null;
    private IndustrySelectViewHolder holder = null;
    private int selectedPosition = DEFAULT_POSITION;

    public IndustrySelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Choosing the highlighted row again resets to DEFAULT_POSITION: with 3 highlighted, passing 3
     * gives 0 and passing 5 gives 5. Because the default is 0, passing 0 while 0 is highlighted
     * leaves 0 highlighted.
     */
    public void setSelectedPosition(int position) {
        if (this.selectedPosition==position) {
            this.selectedPosition = DEFAULT_POSITION;
        } else {
            this.selectedPosition = position;
        }
        // Without this refresh the visible rows would keep their old backgrounds until scrolled.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        int result = 0;

        if (industries != null) {
            result = industries.size();
        }

        return result;
    }

    @Override
    public Object getItem(int position) {

        Object result = null;

        if (industries != null) {
            result = industries.get(position);
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.activtity_industry_select_item, null);
            holder = new IndustrySelectViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tvIndustryName);
            convertView.setTag(holder);
        } else {
            holder = (IndustrySelectViewHolder) convertView.getTag();
        }

        // Both backgrounds are set on every bind, since a recycled view keeps the color of the row
        // it last showed.
        if (position == this.selectedPosition) {
            convertView.setBackgroundColor(Color.parseColor("#ececec"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // 内容
        IndustryViewModel model = this.industries.get(position);
        holder.nameText.setText(model.getIndustryName());
        // Text color is likewise set in both cases so recycled rows don't keep the previous row's
        // color.
        if (model.isSelected()) {
            holder.nameText.setTextColor(0xffb38434);
        } else {
            holder.nameText.setTextColor(0xff333333);
        }

        return convertView;
    }

    private class IndustrySelectViewHolder {
        public TextView nameText;
    }
}
