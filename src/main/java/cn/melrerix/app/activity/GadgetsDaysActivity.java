/*
 * Shows two fragments as swipeable tabs. onCreate inflates the layout, initView binds the tab
 * strip, the pager and the back button, and initTabs fills the inherited tapAlias, tapTags and map
 * fields, hands them to a TabAdapter and attaches that adapter to the pager. initTabs uses the
 * views that initView binds, so the two calls must stay in this order.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseTabActivity;
import cn.melrerix.app.adapter.TabAdapter;
import cn.melrerix.app.fragments.GadgetDaysFragment;
import cn.melrerix.app.fragments.GadgetsDateFragment;
import cn.melrerix.app.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Hashtable;

public class GadgetsDaysActivity extends BaseTabActivity {


    private void initView() {

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (NoScrollViewPager) findViewById(R.id.list);
        viewPager.setNoScroll(false);

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackup();
            }
        });
    }

    private void initTabs() {

        // Titles and tags are parallel lists: the title at index i labels the page whose tag is at
        // index i, and the map is keyed by those same tags, so all three must change together.
        tapAlias = new ArrayList<>();
        tapAlias.add("天数计算");
        tapAlias.add("日期计算");

        tapTags = new ArrayList<>();
        tapTags.add("gadgets_days");
        tapTags.add("gadgets_date");

        map = new Hashtable<>();
        map.put(tapTags.get(0), new GadgetDaysFragment());
        map.put(tapTags.get(1), new GadgetsDateFragment());

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.tapAlias = tapAlias;
        tabAdapter.tapTags = tapTags;
        tabAdapter.map = map;

        viewPager.setAdapter(tabAdapter);
        // The adapter is set before linking so the tab strip is built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_wallet_detail_ayout);
        initView();
        initTabs();
    }
}
