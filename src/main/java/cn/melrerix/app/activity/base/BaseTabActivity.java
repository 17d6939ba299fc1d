/*
 * Holds shared fields for a tabbed screen: a tab bar, a NoScrollViewPager, an adapter, two string
 * lists and a String-keyed fragment table. All are null until a subclass assigns them; this class
 * wires nothing together.
 */
package cn.melrerix.app.activity.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import cn.melrerix.app.adapter.TabAdapter;
import cn.melrerix.app.widget.NoScrollViewPager;

import java.util.Hashtable;
import java.util.List;

public class BaseTabActivity extends BaseActivity {
    protected TabLayout tabLayout = null;

    protected NoScrollViewPager viewPager = null;

    protected List<String> tapAlias = null;
    protected List<String> tapTags = null;

    protected TabAdapter tabAdapter = null;
    protected Hashtable<String, Fragment> map = null;
}
