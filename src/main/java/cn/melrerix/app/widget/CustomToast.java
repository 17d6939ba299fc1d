/*
 * Builds toasts whose view is inflated from a layout holding an icon and a message, centred
 * vertically. showToast creates one through createToast, keeps it in a static field and shows it.
 */
package cn.melrerix.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrerix.app.R;

public class CustomToast extends Toast {
	
	/**
	 * Set by every showToast call, so it always refers to the most recent toast shown that way.
	 */
	private static Toast lastToast;

	public CustomToast(Context context) {
		super(context);
	}
	
	/**
	 * A resId of 0 hides the icon. duration is passed to setDuration unchanged.
	 */
	public static Toast createToast(Context context, int resId, CharSequence text, int duration){
		// A plain Toast is built here, not a CustomToast, so the constructor above plays no part
		// in this path.
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_layout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
		TextView textView = (TextView) view.findViewById(R.id.message);

		if(resId == 0){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setImageResource(resId);
		}
		textView.setText(text);
		
		toast.setView(view);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		return toast;
	}

	public static void showToast(Context context, int resId, String text){
		// The fixed value 100 is passed unchanged to setDuration.
		lastToast = createToast(context, resId, text, 100);
		lastToast.show();
	}
}
