/*
 * Builds a bottom sheet entirely in code. builder makes the dialog, a white column holding a
 * hidden title row, and a separate cancel row under it. addSheetItem then appends a divider and a
 * row to that column for each item. Every setter and show use views that builder creates, so
 * calling them before builder throws a NullPointerException. Item numbers come from a counter that
 * only grows, so they follow the order of the addSheetItem calls.
 */
package cn.melrerix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: an optional title, the items added, and a cancel row
 * below them. Call builder first. Choosing an item closes the sheet and runs its listener with
 * the item's number, counted from 1; cancel only closes it.
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Opaque ARGB colour used for item text and the cancel row.
		 */
		Blue(0xff037bff);

		private int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout sheetLayout;
	private TextView titleView;
	private TextView cancelView;
	/**
	 * The last item number handed out. Starting at 0 makes the first item 1.
	 */
	private int itemCount = 0;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 8 dp in pixels, for example 16 px at density 2.0. It pads the whole sheet and separates
		// the cancel row.
		int padding = dp(8);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		sheetLayout = new LinearLayout(context);
		sheetLayout.setOrientation(LinearLayout.VERTICAL);
		sheetLayout.setBackgroundColor(0xffffffff);
		// Present from the start but hidden, so setTitle only has to fill it and show it.
		titleView = newRow("", 0xff8f8f8f, 13);
		titleView.setVisibility(View.GONE);
		sheetLayout.addView(titleView);
		layout.addView(sheetLayout);

		cancelView = newRow("取消", SheetItemColor.Blue.color, 18);
		cancelView.setBackgroundColor(0xffffffff);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Leaves a gap so the cancel row stands apart from the item column.
		params.topMargin = padding;
		layout.addView(cancelView, params);

		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// A transparent background removes the default dialog frame, so only the white rows show.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		// Full screen width, as tall as the content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView newRow(String text, int color, int textSize) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(textSize);
		row.setGravity(Gravity.CENTER);
		row.setPadding(dp(12), dp(12), dp(12), dp(12));
		return row;
	}

	private int dp(int dp) {
		// Truncates toward zero, so 12 dp at density 1.5 gives 18 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public ActionSheetDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog setCancelText(String text) {
		cancelView.setText(text);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Each item captures its own number. On the third call, which is 3.
		final int which = ++itemCount;
		View line = new View(context);
		line.setBackgroundColor(0xffdddddd);
		// A 1 px divider goes above every item, the first included, so the first is set off from
		// the title.
		sheetLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		TextView item = newRow(text, color.color, 18);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		sheetLayout.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
