package cn.melrerix.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's ShadowTabHost tells the tab listener even when the tab is already current, so
 * IndexActivity's onTabChanged -> setTabSelection -> setCurrentTab never ends; the real TabHost returns early.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
    @Implementation
    protected void setCurrentTab(int index) {
        if (index != getCurrentTab()) super.setCurrentTab(index);
    }
}
