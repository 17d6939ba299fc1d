/*
 * Caches the icon, label, tips image and message-count views of one tab layout, so callers can
 * update the tab without repeating lookups.
 */
package cn.melrerix.app.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;

public class TabViewHolder {
    public View view;
    public ImageView tabIcon;
    public TextView tabText;
    public ImageView tipsImage;
    public TextView msgCountView;

    public TabViewHolder(View view) {
        this.view = view;
        // Each findViewById returns null when the view lacks that id, and setTipsVisible would
        // then throw on tipsImage.
        tabIcon = (ImageView) this.view.findViewById(R.id.main_tab_icon);
        tabText = (TextView) this.view.findViewById(R.id.main_tab_txt);
        tipsImage = (ImageView) this.view.findViewById(R.id.main_tips);
        msgCountView = (TextView) this.view.findViewById(R.id.tv_msg_count);
    }

    public void setTipsVisible(boolean visible) {
        if (visible) {
            tipsImage.setVisibility(View.VISIBLE);
        } else {
            // Uses GONE rather than INVISIBLE, so the hidden tips image takes no layout space.
            tipsImage.setVisibility(View.GONE);
        }
    }
}
