package com.hello.tutor_ko.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that remembers the fragments the pager currently holds, so that a
 * screen can reach the live fragment of a page with getItemAt.
 * Subclasses build pages in createItem instead of getItem.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Pages between instantiateItem and destroyItem, by position. Fragments the FragmentManager
	 * restores are entered here too, because the pager asks for them through instantiateItem.
	 */
	private SparseArray<Fragment> mPages = new SparseArray<Fragment>();

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		mPages.put(position, f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {
		return createItem(position);
	}

	/**
	 * The fragment the pager holds at this position, or null while the page is not built.
	 */
	public Fragment getItemAt(int position) {
		return mPages.get(position);
	}

	protected abstract Fragment createItem(int position);
}
