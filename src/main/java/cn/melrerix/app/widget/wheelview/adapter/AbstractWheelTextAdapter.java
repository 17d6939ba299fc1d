package cn.melrerix.app.widget.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melrerix.app.widget.wheelview.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Wheel adapter whose rows show getItemText. A row is inflated from itemResource when one is
 * given, otherwise it is a plain TextView; the text goes to the view with id itemTextResource, or
 * to the row itself when that id is 0. A new row gets text size maxsize at index current and
 * minsize elsewhere.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResource;
	protected int itemTextResource;
	protected int current;
	protected int maxsize;
	protected int minsize;
	/** 已创建的文字控件 */
	private ArrayList<View> itemViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int current, int maxsize, int minsize) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.current = current;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/**
	 * The text views of every row made so far, in the order they were made.
	 */
	public ArrayList<View> getItemViews() {
		return itemViews;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (itemResource != 0) {
				convertView = inflater.inflate(itemResource, parent, false);
			} else {
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				convertView = textView;
			}
			TextView textView = getTextView(convertView);
			textView.setTextSize(index == current ? maxsize : minsize);
			itemViews.add(textView);
		}
		getTextView(convertView).setText(getItemText(index));
		return convertView;
	}

	private TextView getTextView(View view) {
		return (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
	}
}
