/*
 * Binds DrawerItem entries to drawer rows, each showing an icon-font glyph and a title. Rows are
 * reused through a ViewHolder kept in the view tag.
 */
package com.cmcm.freevpn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cmcm.freevpn.R;

import java.util.List;

/**
 * Adpater for drawer
 */
public final class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	/** View model */
	private static final class ViewHolder {
		TextView icon;
		TextView itemName;
	}

	/**
	 * The same list handed to ArrayAdapter, read directly by position in getView.
	 */
	private List<DrawerItem> items;
	private int layoutRes;

	public DrawerAdapter(Context context, List<DrawerItem> objects) {
		super(context, R.layout.custom_drawer_item, objects);
		items = objects;
		layoutRes = R.layout.custom_drawer_item;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		View newView = null;
		ViewHolder holder = null;
		if (view == null) {
			// The parent's context must be an Activity for this cast.
			LayoutInflater inflater = ((Activity) parent.getContext()).getLayoutInflater();
			holder = new ViewHolder();
			newView = inflater.inflate(layoutRes, parent, false);
			holder.icon = (TextView) newView.findViewById(R.id.drawer_icon);
			holder.itemName = (TextView) newView.findViewById(R.id.drawer_itemName);
			newView.setTag(holder);
		} else {
			newView = view;
			holder = (ViewHolder) newView.getTag();
		}

		DrawerItem menuItem = items.get(position);
		// iconRes -1 means no icon; the text is cleared so a recycled row does not keep an old
		// glyph.
		if (menuItem.iconRes != -1) {
			// The icon is a TextView, so the glyph is a string from an icon font rather than an
			// image.
			holder.icon.setText(newView.getResources().getString(menuItem.iconRes));
		} else {
			holder.icon.setText(null);
		}

		holder.itemName.setText(menuItem.title);
		return newView;
	}
}
