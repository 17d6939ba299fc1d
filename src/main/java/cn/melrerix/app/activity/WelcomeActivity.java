/*
 * Shows a four-page intro pager with a dot per page, only while UserPrefs still allows the intro.
 * On later launches onCreate skips straight to IndexActivity without setting a layout. The start
 * button on the last page clears the intro flag and opens IndexActivity. Each page change checks
 * the dot radio button at the same index.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.WelcomViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private LayoutInflater inflater;
    private List<View> views = null;
    private ViewPager viewPager = null;
    private RadioGroup radioGroupDot = null;
    private WelcomViewPageAdapter adapter = null;
    private Button btnStartUp = null;

    /**
     * Clears the intro flag before leaving, so the next launch takes the skip path in onCreate.
     * CLEAR_TOP and finish() remove this screen from the back stack.
     */
    private void gotoIndex() {
        UserPrefs.getInstance().setAllowAccessIntro(false);
        Intent intent = new Intent(this, IndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initData() {
        views = new ArrayList<>();
        inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.welcome_1, null);
        View view2 = inflater.inflate(R.layout.welcome_2, null);
        View view3 = inflater.inflate(R.layout.welcome_3, null);
        View view4 = inflater.inflate(R.layout.welcome_4, null);

        // The start button lives only in the fourth page's layout, so it is looked up on that
        // inflated view rather than on the activity.
        btnStartUp = (Button) view4.findViewById(R.id.btnStartUp);
        btnStartUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoIndex();
            }
        });

        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);

        /**
         * 设置viewPager的缓存页面数量
         */
        viewPager.setOffscreenPageLimit(3);
        // The page list is assigned to the adapter's public field before setAdapter, so the pager
        // sees all four pages on its first layout.
        adapter = new WelcomViewPageAdapter();
        adapter.views = views;
        viewPager.setAdapter(adapter);
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroupDot = (RadioGroup) findViewById(R.id.dotGroup);
    }

    private void setEvents() {
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The skip path returns before setContentView, so viewPager and radioGroupDot stay null
        // and none of the listeners are set up.
        if (!UserPrefs.getInstance().isAllowAccessIntro()) {
            gotoIndex();
            return;
        }
        setContentView(R.layout.activity_welcome);
        // initView must come first; both setEvents and initData dereference viewPager.
        initView();
        setEvents();
        initData();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (viewPager != null) {
            // Redraws the pager on every scroll frame while a page is moving.
            viewPager.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 选中对应位置的圆点
        RadioButton radioButton = (RadioButton) radioGroupDot.getChildAt(position);
        // The page index is used directly as a child index, so the dot group needs at least as
        // many children as pages (four) to avoid a null here.
        radioButton.setChecked(true);
    }

}
