/*
 * Renders a grid of share targets from a list of PackageInfo. Each cell shows an installed app's
 * icon and label. Three reserved package names instead produce a copy-link action, a more-share
 * action or a blank, disabled cell. Cells are inflated once and then reused through a ViewHolder
 * kept in the view's tag. A missing package falls back to its raw package name as the label.
 */
package com.cmcm.freevpn.ui.adapter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.FontUtils;
import com.cmcm.freevpn.util.PackageUtils;

import java.util.List;

public final class AppChooseAdapter extends BaseAdapter {
	/**
	 * Backing list held by reference as passed in, so changes the caller makes to it show up once
	 * the grid is redrawn.
	 */
	private List<PackageInfo> apps;
	
	/**
	 * Constructor
	 */
	public AppChooseAdapter(List<PackageInfo> apps) {
		this.apps = apps;
	}
	
	@Override
	public final int getCount() {
		// A null list counts as zero cells.
		return apps != null ? apps.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public final long getItemId(int arg0) {
		// Every cell reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PackageInfo app = apps.get(position);
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) { //new view
			// Inflated with the application context and no parent, so the grid's layout params are
			// not applied at inflation.
			view = LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(R.layout.app_choose_grid_item, null, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.app_choose_icon);
			holder.name = (TextView) view.findViewById(R.id.app_choose_name_txt);
			view.setTag(holder); //Set view holder
		} else { // reuse
			view = convertView;
			holder = (ViewHolder) view.getTag(); //reuse view holder
		}
		
		try {
			// The three reserved package names mark action cells rather than installed apps; any
			// other name is looked up in the package manager.
			if (!app.packageName.equals("fake.copy.link") && !app.packageName.equals("fake.load.more") && !app.packageName.equals("fake.empty")) {
				// getApplicationIcon throws NameNotFoundException for a package that is not
				// installed, and the catch below turns that into an empty icon labelled with the
				// package name.
				holder.icon.setImageDrawable(FreeVPNApplication.getInstance().getPackageManager().getApplicationIcon(app.packageName));
				holder.name.setText(PackageUtils.getAppLabel(app.packageName));
			} else {
				if (app.packageName.equals("fake.copy.link")) {
					Drawable drawable = FontUtils.getIconDrawable(R.string.iconfont_icon_copy_link, R.color.symbol_text_black);
					holder.icon.setImageDrawable(drawable);
					holder.icon.setBackgroundResource(R.drawable.task_item_circle_bg_green);
					holder.name.setText(R.string.vpn_invite_friends_copy_link);
				} else if (app.packageName.equals("fake.load.more")) { //more share entrance
					Drawable drawable = FontUtils.getIconDrawable(R.string.iconfont_icon_more_share, R.color.symbol_text_black);
					holder.icon.setImageDrawable(drawable);
					holder.icon.setBackgroundResource(R.drawable.task_item_circle_bg_green);
					holder.name.setText(R.string.vpn_more);
				} else if (app.packageName.equals("fake.empty")) { //empty for no share apps
					// The blank cell gets a single space as its label and is made non-clickable
					// and disabled so it does not react to taps.
					holder.name.setText(" ");
					view.setClickable(false);
					view.setEnabled(false);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			holder.icon.setImageDrawable(null);
			holder.name.setText(app.packageName);
		}
		return view;
	}

	//Holder for Grid Item
	static final class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
