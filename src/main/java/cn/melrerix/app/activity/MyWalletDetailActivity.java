/*
 * Record history screen with three fixed-width tabs labelled all, income and expenditure. Each tab
 * holds a MyWalletDetailFragment made with index 0, 1 or 2. The labels, tags and fragment map are
 * inherited fields handed to a TabAdapter that backs the pager, and the TabLayout is then linked
 * to that pager.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseTabActivity;
import cn.melrerix.app.adapter.TabAdapter;
import cn.melrerix.app.fragments.MyWalletDetailFragment;
import cn.melrerix.app.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyWalletDetailActivity extends BaseTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_detail_ayout);
        initView();
        setupTabs();
    }

    private void initView(){
        tabLayout = (TabLayout) this.findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (NoScrollViewPager) this.findViewById(R.id.list);
        viewPager.setNoScroll(false);
        ImageButton btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWalletDetailActivity.this.goBackup();
            }
        });
    }

    private void setupTabs(){
        tapAlias = new ArrayList<>();
        tapAlias.add("全部");
        tapAlias.add("收入");
        tapAlias.add("支出");

        tapTags = new ArrayList<>();
        tapTags.add("type_all");
        tapTags.add("type_income");
        tapTags.add("type_expenditure");

        // Index i lines up across tapAlias, tapTags and the fragment argument, so the label at 0
        // is paired with "type_all" and getInstance(0).
        map = new Hashtable<>();
        map.put(tapTags.get(0), MyWalletDetailFragment.getInstance(0));
        map.put(tapTags.get(1), MyWalletDetailFragment.getInstance(1));
        map.put(tapTags.get(2), MyWalletDetailFragment.getInstance(2));

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.tapAlias = tapAlias;
        tabAdapter.tapTags = tapTags;
        tabAdapter.map = map;
        viewPager.setAdapter(tabAdapter);

        // This must follow setAdapter so that the TabLayout has pages to build its tabs from.
        tabLayout.setupWithViewPager(viewPager);
    }
}
