/*
 * Full-screen popup with one wheel of strings; the confirm button reports the current string to a
 * StringValueCallback. Call setItems before showing, since it creates the adapter that indexOfItem
 * and the change listener read. A value passed to setSelected beforehand sets the wheel's starting
 * position. The change listener keeps selectedValue in step with the wheel, and a click on the
 * inner container or either button dismisses the popup.
 */
package cn.melrerix.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.melrerix.app.R;
import cn.melrerix.app.adapter.BirthYearWheelAdapter;
import cn.melrerix.app.callback.StringValueCallback;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.widget.wheelview.OnWheelChangedListener;
import cn.melrerix.app.widget.wheelview.WheelView;

import java.util.List;

public class WheelPickerPopup extends PopupWindow implements View.OnClickListener {
	/**
	 * 滚动显示和选择的控件
	 */
	private WheelView wheelView;

	private BirthYearWheelAdapter adapter = null;

	private View container = null;
	private View wheelContainer = null;
	/** 取消按钮 **/
	private Button cancelButton;
	private Button sureButton;
	private Context context;
	
	private String selectedValue = "";
	private StringValueCallback listener = null;

	public WheelPickerPopup(Context context)
	{
		super(context);
		this.context = context;
		initView();
		initListeners();
	}
	
	/**
	 * 查找选中项的下标，找不到时为 0
	 * @param item
	 * @return
	 */
	private int indexOfItem(String item) {
		// Linear search by equals. A value not in the list gives index 0, and selectedValue keeps
		// the unmatched text until the wheel moves.
		int size = adapter.items.size();
		for (int i = 0; i < size; i++) {
			if (adapter.items.get(i).equals(item)) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		View view = View.inflate(context, R.layout.wheel_pop_window_layout, null);
		wheelView = (WheelView)view.findViewById(R.id.commonWheelView);
		wheelContainer = view.findViewById(R.id.ly_wheel);
		container = view.findViewById(R.id.ly_wheel_child);
		
		sureButton = (Button) view.findViewById(R.id.btn_sure);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
	}

	/**
	 * 监听回调方法
	 */
	private void initListeners() {
		// Container clicks fall to onClick's default branch, so they dismiss without reporting.
		container.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads the wheel's current item instead of newValue, storing the adapter's text
				// for that position.
				String currentText = (String) adapter.getItemText(wheelView.getCurrentItem());
				selectedValue = currentText;
			}
		});
	}
	
	/**
	 * 选择的字符串
	 * @return
	 */
	public String getSelected() {
		return this.selectedValue;
	}

	public void setSelected(String selectedValue) {
		this.selectedValue = selectedValue;
	}
	
	/**
	 * 设置 items
	 * @param items
	 */
	public void setItems(List<String> items) {
		adapter = new BirthYearWheelAdapter(context, items, 0, 14, 14);
		wheelView.setVisibleItems(5);
		wheelView.setViewAdapter(adapter);
		
		// items needs at least one entry here, because the first item becomes the selection when
		// none was set.
		if(StringUtil.isEmpty(selectedValue)) {
			selectedValue = items.get(0);
		}
		wheelView.setCurrentItem(indexOfItem(selectedValue));
	}

	public StringValueCallback getListener() {
		return listener;
	}

	/**
	 * 设置点击回调
	 * @param listener
	 */
	public void setListener(StringValueCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// If the wheel never turned, the reported value is the preset or the first item chosen in
		// setItems.
		switch (v.getId()){
			case R.id.btn_sure:
				if(getListener() != null){
					getListener().onValue(selectedValue);
				}
				break;
			default:
				break;
		}
		dismiss();
	}
}
