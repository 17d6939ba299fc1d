/*
 * Supplies a wheel picker with birth-year rows taken from a string list. The base wheel adapter
 * inflates each row from the year item layout and fills the text view chosen in the constructor
 * with getItemText.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melrerix.app.R;
import cn.melrerix.app.widget.wheelview.adapter.AbstractWheelAdapter;

import java.util.List;

/**
 * 出生日期选择
 * 
 *
 */
public class BirthYearWheelAdapter extends AbstractWheelAdapter {
	public List<String> items;
	public BirthYearWheelAdapter(Context context, List<String> items, 
			int current, int maxsize, int minsize) {
		super(context, R.layout.item_birth_year, 0, current, maxsize, minsize);
		this.items = items;
		this.setItemTextResource(R.id.tempValue);
	}
	@Override
	public int getItemsCount() {
		return items.size();
	}
	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		View view = super.getItemView(index, convertView, parent);
		return view;
	}
	@Override
	public CharSequence getItemText(int index) {
		// Concatenating with an empty string turns a null entry into the text "null" instead of
		// passing null on.
		return items.get(index)+"";
	}
}
