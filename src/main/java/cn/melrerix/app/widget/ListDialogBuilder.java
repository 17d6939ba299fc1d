/*
 * Assembles a list dialog in code. create builds a title-less dialog whose white vertical layout
 * holds a ListView above a cancel button, and the other methods configure those views. Both click
 * wrappers close the dialog before calling the caller's listener, passing on the same arguments.
 * Every other method uses views made by create, so it must come first.
 */
package cn.melrerix.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Builds a dialog with a list and a cancel button under it. Call create first. Choosing a row or
 * cancel closes the dialog and runs the listener given for it.
 */
public class ListDialogBuilder {
	private Context context;
	private Dialog dialog;
	private ListView listView;
	private Button cancelButton;

	public ListDialogBuilder(Context context) {
		this.context = context;
	}

	public ListDialogBuilder create() {
		dialog = new Dialog(context);
		// Android requires window features to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		listView = new ListView(context);
		layout.addView(listView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Until setCancelListener is called, the button has no click listener, so pressing it
		// leaves the dialog open.
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		layout.addView(cancelButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(layout);
		return this;
	}

	/**
	 * true: the list is as tall as its rows. false: it takes half the screen height and scrolls.
	 */
	public ListDialogBuilder setAutoHeight(boolean autoHeight) {
		// Edits the params create attached to the list. The half-screen case on a 1920 px tall
		// screen gives 960 px.
		listView.getLayoutParams().height = autoHeight ? ViewGroup.LayoutParams.WRAP_CONTENT
				: context.getResources().getDisplayMetrics().heightPixels / 2;
		return this;
	}

	public ListDialogBuilder setCancelListener(final View.OnClickListener listener) {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public ListDialogBuilder setItemClickListener(final AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// position counts rows from 0, in adapter order.
				listener.onItemClick(parent, view, position, id);
			}
		});
		return this;
	}

	public ListDialogBuilder setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		return this;
	}

	/**
	 * false stops the back key from closing the dialog.
	 */
	public ListDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
