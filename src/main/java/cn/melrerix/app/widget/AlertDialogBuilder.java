/*
 * Wraps an AlertDialog so that callers can chain setters and give its buttons plain View click
 * listeners. create makes the dialog that every later call works on, so any setter or show before
 * create throws a NullPointerException. setButton adapts each listener by looking up the dialog's
 * own Button for the pressed button and passing that Button on.
 */
package cn.melrerix.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds an AlertDialog whose buttons take View.OnClickListeners. Call create first; a button
 * click closes the dialog and then runs its listener with the button.
 */
public class AlertDialogBuilder {
	private Context context;
	private AlertDialog dialog;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public AlertDialogBuilder create() {
		dialog = new AlertDialog.Builder(context).create();
		return this;
	}

	public AlertDialogBuilder setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public AlertDialogBuilder setMessage(String message) {
		dialog.setMessage(message);
		return this;
	}

	/**
	 * false stops the back key from closing the dialog.
	 */
	public AlertDialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
		return this;
	}

	private void setButton(int whichButton, String text, final View.OnClickListener listener) {
		dialog.setButton(whichButton, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// which is the button constant set in setButton, so getButton returns the pressed
				// Button view.
				listener.onClick(dialog.getButton(which));
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
