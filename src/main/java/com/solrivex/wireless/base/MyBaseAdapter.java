/*
 * Base for list adapters: keeps the context and a LayoutInflater built from it, reports each row's
 * position as its id, and gives subclasses get(), which caches a row's child views by id in the
 * row's tag. getItem returns null unless a subclass overrides it.
 */
package com.solrivex.wireless.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter基类
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;

	public MyBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 行中的子View, 每行只查找一次, 缓存在行的tag里
	 */
	@SuppressWarnings("unchecked")
	protected View get(View convertView, int id) {
		// The row's tag must not be used for anything else, since it is cast to the cache map; the
		// first call on a fresh row installs an empty map. An id that is not found is cached as
		// null, so findViewById runs again on the next call.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return child;
	}
}
