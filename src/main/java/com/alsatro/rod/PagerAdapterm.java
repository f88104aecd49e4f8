/*
 * Serves ready-made views to a ViewPager: each page's view is also its key object. Pages are never
 * built or dropped here, only attached to and detached from the container.
 */
package com.alsatro.rod;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of page views (Play_d: the levels page, then one page per line).
 */
public class PagerAdapterm extends PagerAdapter {
	List<View> pages;

	public PagerAdapterm(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = pages.get(position);
		// A view can have only one parent, so this works because the pager detaches a page in
		// destroyItem before asking for it again.
		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, matching the view returned as key by instantiateItem.
		return view == object;
	}
}
