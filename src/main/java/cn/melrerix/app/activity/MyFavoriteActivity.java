/*
 * Shows the user's favorites in two fixed tabs, tasks and lawyers, each a fragment in a
 * NoScrollViewPager with swiping turned off. onCreate calls initView, which binds the base-class
 * tabLayout and viewPager, and then initData, which builds the tag list, the alias list and the
 * tag-to-fragment map and hands them to a TabAdapter.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseTabActivity;
import cn.melrerix.app.adapter.TabAdapter;
import cn.melrerix.app.fragments.MyFavoriteDemandFragment;
import cn.melrerix.app.fragments.MyFavoriteLawyerFragment;
import cn.melrerix.app.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 我的收藏
 */
public class MyFavoriteActivity extends BaseTabActivity {

    private ImageButton btnBack = null;

    private void initData() {
        tapAlias = new ArrayList<>();
        tapAlias.add("任务");
        tapAlias.add("律师");

        // Index i of tapTags pairs with index i of tapAlias. Each tag also keys map and is passed
        // to its own fragment.
        tapTags = new ArrayList<>();
        tapTags.add("my_favorite_demand");
        tapTags.add("my_favorite_lawyer");

        map = new Hashtable<>();
        map.put(tapTags.get(0), MyFavoriteDemandFragment.getInstance(tapTags.get(0)));
        map.put(tapTags.get(1), MyFavoriteLawyerFragment.getInstance(tapTags.get(1)));

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        tabAdapter.tapAlias = tapAlias;
        tabAdapter.tapTags = tapTags;
        tabAdapter.map = map;
        viewPager.setAdapter(tabAdapter);
        // setupWithViewPager fills the tabs from the pager's adapter, so the adapter must be set
        // first.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager = (NoScrollViewPager) findViewById(R.id.list);
        viewPager.setNoScroll(true);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFavoriteActivity.this.goBackup();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_layout);

        // initView must run first because initData uses viewPager and tabLayout.
        initView();
        initData();
    }
}
