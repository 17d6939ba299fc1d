/*
 * Pages fragments for a tabbed pager: tapTags sets the page count and order, map supplies the
 * fragment for each tag, and tapAlias supplies the title at the same position. All three are
 * public and filled by callers before the pager is used.
 */
package cn.melrerix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.melrerix.app.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {

    public List<String> tapAlias = new ArrayList<>();
    public List<String> tapTags = new ArrayList<>();
    public Hashtable<String, Fragment> map = new Hashtable<>();
    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tapTags.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An empty tag at a position falls back to the first tag, and a tag with no map entry
        // yields a null fragment.
        String key = tapTags.get(position);

        if(StringUtil.isEmpty(key)){
            key = tapTags.get(0);
        }

        Fragment result = null;

        if(map.containsKey(key)){
            result = map.get(key);
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence result = null;

        // Titles come from tapAlias only when it has entries; otherwise every page title is null.
        if(tapAlias!=null&&tapAlias.size()>0){
            result = tapAlias.get(position);
        }

        return result;
    }
}
