/*
 * Shows a two-level list of automatic-connect settings. Each group is a title TreeNode, and its
 * children are app TreeNodes with a toggle and an optional description. Group and child rows share
 * one layout and holder, and visibility is switched per level. Binding a group row also pushes the
 * node's expanded flag onto the ExpandableListView. Child rows load app icons through Glide with
 * the TreeNode as the model, using the held Context until releaseContext clears it.
 */
package com.cmcm.freevpn.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.ToggleSwitchButton;
import com.cmcm.freevpn.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoConnAdapter extends BaseExpandableListAdapter {
	private static final String TAG = AutoConnAdapter.class.getSimpleName();
	/**
	 * Private copy of the caller's group list: adding or removing groups in the caller's list
	 * later does not reach the adapter, though the nodes themselves are shared.
	 */
	private List<TreeNode> groups;; // 组列表
	/**
	 * Used only to start Glide icon loads; set to null by releaseContext.
	 */
	private Context context;

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	/**
	 * view holder for reuse view
	 */
	private static final class ViewHolder {
		View divider;
		TextView name;
		ImageView icon;
		TextView description;
		ToggleSwitchButton toggle;
	}

	public AutoConnAdapter(Context context, List<TreeNode> treeNodes) {
		this.groups = new ArrayList<TreeNode>();
		this.groups.addAll(treeNodes);
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An out-of-range group position gives zero children instead of throwing.
		return groups != null && groupPosition < groups.size() ? groups.get(groupPosition).getChildCount() : 0;
	}

	public final TreeNode getGroupItem(int groupPosition) {
		return groups != null && groupPosition < groups.size() ? groups.get(groupPosition) : null;
	}

	public final TreeNode getChildItem(int groupPosition, int childPosition) {
		if (groups != null && groupPosition < groups.size()) {
			TreeNode node = groups.get(groupPosition);
			if (node != null && childPosition < node.getChildCount()) {
				return node.getChild(childPosition);
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from TreeNode.id; -1 marks an out-of-range position.
		return groups != null && groupPosition < groups.size() ? groups.get(groupPosition).id : -1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (groups != null && groupPosition < groups.size()) {
			TreeNode node = groups.get(groupPosition);
			if (node != null && childPosition < node.getChildCount()) {
				return node.getChild(childPosition).id;
			}
		}

		return -1;
	}

	@Override
	public boolean hasStableIds() {
		// Backed by TreeNode.id being final and set once when the node is built.
		return true;
	}

	/**
	 * group view
	 *
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_conn_app_list_item, parent, false);
			holder = new ViewHolder();
			holder.divider = view.findViewById(R.id.top_divider);
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.name = (TextView) view.findViewById(R.id.app_name);
			holder.toggle = (ToggleSwitchButton) view.findViewById(R.id.toggle_switch_btn);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// The top divider separates groups, so the first group hides it; the icon and toggle
		// belong to child rows only.
		holder.divider.setVisibility(groupPosition != 0 ? View.VISIBLE : View.GONE);
		holder.icon.setVisibility(View.GONE);
		holder.toggle.setVisibility(View.GONE);
		// titleRes is read as a string resource id, so group nodes must be built with the title
		// constructor.
		holder.name.setText(groups.get(groupPosition).titleRes);

		// parent must be the ExpandableListView itself for this cast.
		ExpandableListView elv = (ExpandableListView) parent;
		// Applies the node's expanded flag on every bind, and the isGroupExpanded checks skip
		// groups already in that state. Because expanded defaults to true, groups open on first
		// display unless a caller clears the flag.
		boolean expand = groups.get(groupPosition).expanded;
		if (expand) { // expanded
			if (!elv.isGroupExpanded(groupPosition))
				elv.expandGroup(groupPosition);
		} else { // collapse
			if (elv.isGroupExpanded(groupPosition))
				elv.collapseGroup(groupPosition);
		}

		return view;
	}

	/**
	 * child view
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_conn_app_list_item, parent, false);
			holder = new ViewHolder();
			holder.divider = view.findViewById(R.id.top_divider);
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.name = (TextView) view.findViewById(R.id.app_name);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.toggle = (ToggleSwitchButton) view.findViewById(R.id.toggle_switch_btn);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Every view field is reset, because a recycled child row may still show an earlier
		// child's description.
		holder.divider.setVisibility(View.GONE);
		holder.description.setVisibility(View.GONE);
		holder.icon.setVisibility(View.VISIBLE);
		holder.toggle.setVisibility(View.VISIBLE);
		TreeNode node = groups.get(groupPosition).getChild(childPosition);
		String packageName = node.packageName;

		holder.name.setText(PackageUtils.getAppLabel(packageName));
		// -1 means the node has no description; any other value is shown as a string resource.
		if (node.descriptionRes != -1) {
			holder.description.setText(node.descriptionRes);
			holder.description.setVisibility(View.VISIBLE);
		}
		holder.toggle.setChecked(node.checked);

		try {
			// Skips the icon load after releaseContext or while an Activity context is finishing.
			// Any exception from starting the load is swallowed, leaving the icon as it was.
			if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
				// With no disk caching, an icon missing from the memory cache is read from the
				// package manager again.
				com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
				// The TreeNode itself is the model, which is the type
				// AppIconLoaderFactories.Factory and AppIconLoader work with.
				com.bumptech.glide.Glide.with(context).asDrawable().load(node).apply(options).into(holder.icon);
			}

		} catch (Exception ex) {
		}

		return view;
	}

	/**
	 * release context
	 */
	public final void releaseContext() {
		// Rows bound after this call still show text and toggles but start no icon loads.
		context = null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
