/*
 * Pages a prebuilt list of guide views. instantiateItem adds the view at the position to the
 * container and returns that same view as the page key, isViewFromObject matches by identity, and
 * destroyItem removes it. views must be set before the pager asks for the count.
 */
package cn.melrerix.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * 新手引导适配器
 *
 */
public class WelcomViewPageAdapter extends PagerAdapter{
	public List<View> views = null;
	
	public WelcomViewPageAdapter(){
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public int getCount() {
		return views.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		System.out.println("pos:"+position);
		container.addView(views.get(position));
		return views.get(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
