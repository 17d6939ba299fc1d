// Stand-in for mixiaoxiao's com.mixiaoxiao.overscroll.OverScrollListView: a plain ListView (no
// over-scroll bounce).
package com.mixiaoxiao.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OverScrollListView extends ListView {

    public OverScrollListView(Context context) {
        super(context);
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
