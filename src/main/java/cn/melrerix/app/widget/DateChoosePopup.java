/*
 * Shows a full-screen popup with year, month and day wheels, and reports the chosen date through a
 * ThreeIntListener when the confirm button is pressed. Callers set the start date with setDate and
 * an optional lower bound with setLimits, then call setupWheels, which builds the year, month and
 * day wheels in that order from the shared year, month and day fields and binds the listeners.
 * Each wheel change writes back to those fields, snaps back to the lower bound when one applies,
 * and rebuilds the day list so its length fits the month.
 */
package cn.melrerix.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.callback.ThreeIntListener;
import cn.melrerix.app.widget.wheelview.OnWheelChangedListener;
import cn.melrerix.app.widget.wheelview.OnWheelScrollListener;
import cn.melrerix.app.widget.wheelview.WheelView;
import cn.melrerix.app.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DateChoosePopup extends PopupWindow implements View.OnClickListener{
	private Context context;
	private ThreeIntListener dateListener;

	/**
	 * 年份
	 */
	private WheelView wvYear;
	/**
	 * 月份
	 */
	private WheelView wvMonth;
	/**
	 * 日
	 */
	private WheelView wvDay;
	/**
	 *确定按钮
	 */
	private Button btnSure;
	/**
	 *取消按钮
	 */
	private Button btnCancel;
	/**
	 * 年份的范围
	 */
	private ArrayList<Integer> years = new ArrayList<Integer>();
	/**
	 * 月份的范围
	 */
	private ArrayList<Integer> months = new ArrayList<Integer>();
	/**
	 * 日的范围
	 */
	private ArrayList<Integer> days = new ArrayList<Integer>();
	/**
	 * 当前 年
	 */
	private int year;
	/**
	 * 月份
	 */
	private int month;
	/**
	 * 当日
	 */
	private int day;
	/**
	 * 年初始化全局小标
	 */
	private int yearIndex;
	/**
	 * 日 当前选中的下标
	 */
	private int dayIndex;
	/**
	 * 月 当前选中的下标
	 */
	private int monthIndex;
	private String yearSuffix, monthSuffix, daySuffix;
	/**
	 * 年 最小值
	 */
	private int minYear = 0;
	/**
	 * 月 最小值
	 */
	private int minMonth = 0;
	/**
	 * 日 最小值
	 */
	private int minDay = 0;
	/**
	 * 年 最小值的游标
	 */
	private int minYearIndex = 0;
	/**
	 * 月 最小值的游标
	 */
	private int minMonthIndex = 0;
	/**
	 * 日 最小值的游标
	 */
	private int minDayIndex = 0;
	/**
	 * Text sizes passed to every adapter and used by updateTextStyles: 18 for the highlighted
	 * item, 16 for the others.
	 */
	private final int selectedTextSize = 18;
	private final int normalTextSize = 16;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;

	public DateChoosePopup(Context context) {
		super(context);
		this.context = context;
		// Only the window and views are set up here; the wheels stay empty until setupWheels runs.
		initViews();
	}
	
	/**
	 * Appends to days instead of replacing it, so callers must clear the list first, as
	 * initDayWheel does. A month outside 1 to 12 keeps the default of 30 days. Example: month 2 in
	 * a non-leap year adds the entries 1 to 28.
	 */
	private void fillDays(int year, int month) {
		int dayCount = 30;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayCount = 31;
			break;
		case 2:
			if (isLeapYear(year)) {
				dayCount = 29;
			} else {
				dayCount = 28;
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			dayCount = 30;
			break;
		}
		for (int i = 1; i <= dayCount; i++) {
			days.add(i);
		}
	}
	
	/**
	 * 闰年的计算
	 * @param year
	 * @return
	 */
	private boolean isLeapYear(int year) {
		// A year divisible by 4 is leap unless it is divisible by 100; one divisible by 400 is
		// leap again.
		if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
			return true;
		return false;
	}

	private void initToday() {
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 values the month wheel
		// holds.
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	private void initViews(){
		View view = LayoutInflater.from(context).inflate(R.layout.widget_date_choose_layout, null);
		wvYear = (WheelView) view.findViewById(R.id.wvYear);
		wvMonth = (WheelView) view.findViewById(R.id.wvMonth);
		wvDay = (WheelView) view.findViewById(R.id.wvDay);
		btnSure = (Button)view.findViewById(R.id.btnSure);
		btnCancel = (Button)view.findViewById(R.id.btnCancel);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
	}
	private void initYearWheel() {
		// If the current year is Y, the list runs from Y-60 to Y+100, 161 entries, with Y at index
		// 60.
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		int yearsBefore = 60, yearsAfter = 100;
		years.clear();
		int size = yearsBefore + yearsAfter;
		for (int i = 0; i <= size; i++) {
			int _y = currYear - yearsBefore + i;
			years.add(_y);
			// yearIndex changes only when year lies in the range; otherwise it keeps its earlier
			// value, 0 at first, and the last line rewrites year from that index.
			if (this.year == _y)
				yearIndex = years.size() - 1;
			// minYearIndex is found only when the lower bound year lies in the range.
			if (minYear > 0 && minYear == _y)
				minYearIndex = years.size() - 1;
		}
		yearAdapter = new DateWheelAdapter(context, years, yearIndex, selectedTextSize, normalTextSize, "年");
		wvYear.setVisibleItems(5);
		wvYear.setViewAdapter(yearAdapter);
		wvYear.setCurrentItem(yearIndex);
		this.year = years.get(yearIndex);
	}

	private void initMonthWheel() {
		months.clear();
		int i = 1;
		while (i <= 12) {
			months.add(i);
			i++;

		}
		// month must be 1 to 12 here, since the wheel index is zero-based.
		monthIndex = month - 1;
		if (minMonth > 0)
			minMonthIndex = minMonth - 1;
		monthAdapter = new DateWheelAdapter(context, months, monthIndex, selectedTextSize, normalTextSize, "月");
		wvMonth.setVisibleItems(5);
		wvMonth.setViewAdapter(monthAdapter);
		// In the lower-bound year a month before the limit is moved up to it. Example: minMonth 5
		// and month 3 give monthIndex 4 and month 5.
		if(minYear == year && month < minMonth) {
			monthIndex = minMonthIndex;
		}
		wvMonth.setCurrentItem(monthIndex);
		// month is rewritten from the index so it matches the wheel after any clamping.
		month = monthIndex + 1;

	}

	private void initDayWheel() {
		days.clear();
		// Runs after year and month are final, because the day count depends on both.
		fillDays(year, month);
		// A day past the month end is cut to the last day, e.g. 31 in a 30-day month becomes 30,
		// which keeps dayIndex inside the list.
		if (day > days.size())
			day = days.size();
		if (minDay > 0)
			minDayIndex = minDay - 1;
		dayIndex = day - 1;
		dayAdapter = new DateWheelAdapter(context, days, dayIndex, selectedTextSize, normalTextSize, "日");
		wvDay.setVisibleItems(5);
		wvDay.setViewAdapter(dayAdapter);
		// The day bound applies only when both year and month equal the limit.
		if(minYear == year && minMonth == month && day < minDay) {
			dayIndex = minDayIndex;
		}
		wvDay.setCurrentItem(dayIndex);
		if (days.size() <= dayIndex)
			dayIndex = days.size() - 1;
		day = days.get(dayIndex);
		// The label gets the 日 suffix so it matches the adapter text that updateTextStyles
		// compares against.
		updateTextStyles(day + "日", dayAdapter);
	}

	private void bindListeners(){
		wvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				updateTextStyles(currentText, yearAdapter);
				year = years.get(wheel.getCurrentItem());
				if (minYear > 0 && year < minYear) {
					wheel.setCurrentItem(minYearIndex);
					year = years.get(wheel.getCurrentItem());
				}
				// The month wheel is rebuilt only when a month limit exists, because its clamp
				// depends on the year; days are always rebuilt, since February's length depends on
				// the year.
				if (minMonth > 0) {
					initMonthWheel();
				}
				initDayWheel();
			}
		});

		wvYear.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				updateTextStyles(currentText, yearAdapter);
			}
		});

		wvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				updateTextStyles(currentText, monthAdapter);
				month = months.get(wheel.getCurrentItem());
				// Uses <=, so landing on the limit month also reselects minMonthIndex, which holds
				// the same value.
				if (minMonth > 0 && month <= minMonth && year == minYear) {
					wheel.setCurrentItem(minMonthIndex);
					month = months.get(wheel.getCurrentItem());
				}
				// Rebuilding days makes the list fit the new month, e.g. moving to February
				// shrinks it to 28 or 29 and cuts day to fit.
				initDayWheel();
			}
		});

		wvMonth.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				updateTextStyles(currentText, monthAdapter);
			}
		});

		wvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				updateTextStyles(currentText, dayAdapter);
				day = days.get(wheel.getCurrentItem());
				// Days are clamped only inside the limit month of the limit year.
				if (minDay > 0 && day < minDay && year == minYear && month == minMonth) {
					wheel.setCurrentItem(minDayIndex);
					day = days.get(wheel.getCurrentItem());
				}
			}
		});

		wvDay.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				updateTextStyles(currentText, dayAdapter);
			}
		});

		btnCancel.setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}
	
	/**
	 * Call after setDate and setLimits. The order matters: the month clamp reads the year set
	 * first, and fillDays reads both year and month.
	 */
	public void setupWheels() {
		initYearWheel();
		initMonthWheel();
		initDayWheel();
		bindListeners();
	}

	
	public void setDate(int year, int month, int day) {
		// A year of 0 selects today; otherwise any part that is 0 or negative keeps its previous
		// value.
		if (year == 0) {
			initToday();
		} else {
			if (year > 0)
				this.year = year;
			if (month > 0)
				this.month = month;
			if (day > 0)
				this.day = day;
		}
	}
	
	public void setOnDateListener(ThreeIntListener onDateListener) {
		this.dateListener = onDateListener;
	}
	
	/**
	 * Highlights the item view whose text matches, resets the others.
	 * 
	 * @param text the text
	 * @param adapter
	 * 
	 */
	public void updateTextStyles(String text, DateWheelAdapter adapter) {
		ArrayList<View> itemViews = adapter.getItemViews();
		int count = itemViews.size();
		for (int i = 0; i < count; i++) {
			TextView textView = (TextView) itemViews.get(i);

			// Matching uses the full text including the unit, such as 15日.
			if (text.equals(textView.getText().toString())) {
				textView.setTextSize(selectedTextSize);
				textView.setTextColor(context.getResources().getColor(R.color.text_10));
			} else {
				textView.setTextSize(normalTextSize);
				textView.setTextColor(context.getResources().getColor(R.color.text_11));
			}
		}
	}

	public ThreeIntListener getDateListener() {
		return dateListener;
	}

	/**
	 * A 0 in any part turns off that part's bound, since every check tests for a value above 0.
	 */
	public void setLimits(int year, int month, int day) {
		this.minYear = year;
		this.minMonth = month;
		this.minDay = day;
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses the popup; only the confirm button reports the current year, month
		// and day fields.
		switch (v.getId()){
			case R.id.btnSure:
				if(getDateListener() != null){
					getDateListener().onValues(year, month, day);
				}
				break;
			default:
				break;
		}
		dismiss();
	}

	private class DateWheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * The same list object the popup clears and refills, so the item count follows those
		 * changes.
		 */
		ArrayList<Integer> items;
		private String unit;
		protected DateWheelAdapter(Context context, ArrayList<Integer> items, int current, int maxsize, int minsize, String unit) {
			super(context, R.layout.item_birth_year, R.id.tempValue, current, maxsize, minsize);
			this.items = items;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Example: item 5 with unit 月 gives 5月.
			return String.valueOf(items.get(index)) + unit;
		}
	}
}
