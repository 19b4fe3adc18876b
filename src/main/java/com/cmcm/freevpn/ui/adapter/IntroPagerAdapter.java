/*
 * Builds ViewPager intro pages from a list of type codes 1 to 4. Each code chooses an icon-font
 * glyph, a title and a subtitle, and unknown codes fall back to type 1's content. Pages are
 * inflated fresh on every instantiateItem and added to the container, and destroyItem removes them
 * again. Each page is reported once through NewUserEvent: position 0 on its first instantiation,
 * and other positions when the owner calls reportPageShown.
 */
package com.cmcm.freevpn.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.NewUserEvent;
import com.cmcm.freevpn.util.ActivityUtil;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class IntroPagerAdapter extends PagerAdapter {
	private Context context;

	private static final class PageItem {
		int type;

		private PageItem(final int type) {
			this.type = type;
		}
	}

	private List<PageItem> pages = null;
	private LinkedList<Integer> pageItems = null;
	/**
	 * One flag per page, indexed by position and set once that page is reported, so later shows of
	 * the same page send nothing.
	 */
	private boolean[] pageReported = null;
	/**
	 * Limits the automatic report of position 0 to its first instantiation, even if the page is
	 * built again later.
	 */
	private boolean firstPage = true;

	public IntroPagerAdapter(final Context context, final LinkedList<Integer> pages) {
		this.context = context;
		this.pageItems = pages;
		// Both the page list and the report flags are sized from the caller's list, so their
		// indexes line up with page positions.
		final int count = this.pageItems.size();
		this.pages = new ArrayList<PageItem>(count);
		this.pageReported = new boolean[count];
		initPages();
	}

	/** View model */
	private static final class ViewHolder {
		TextView image;
		TextView title;
		TextView subtitle;
	}

	/** Init page item */
	private void initPages() {
		for (Integer p : pageItems) {
			pages.add(new PageItem(p.intValue()));
		}
		for (int i = 0, size = pages.size(); i < size; i++) {
			pageReported[i] = false;
		}
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	@Override
	public final Object instantiateItem(final ViewGroup container, final int position) {
		final View contentView;
		// Both layouts must contain the intro_img, intro_title and intro_subtitle views read
		// below.
		if (ScreenSizeHelper.isSmallScreen()) {
			contentView = LayoutInflater.from(context).inflate(R.layout.activity_introduction_viewpager_item_small, container, false);
		} else {
			contentView = LayoutInflater.from(context).inflate(R.layout.activity_introduction_viewpager_item, container, false);
		}

		final ViewHolder holder = new ViewHolder();
		holder.image = (TextView) contentView.findViewById(R.id.intro_img);
		holder.title = (TextView) contentView.findViewById(R.id.intro_title);
		holder.subtitle = (TextView) contentView.findViewById(R.id.intro_subtitle);
		contentView.setTag(holder);

		holder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		int icon;
		// Example: for pages [3, 1], position 0 gets the walk_03 glyph with the data title and
		// subtitle, and position 1 gets the walk_01 glyph with the safe texts.
		switch (getIntroType(position)) {
		case 1:
			icon = R.string.iconfont_vpn_walk_01;
			break;
		case 2:
			icon = R.string.iconfont_vpn_walk_02;
			break;
		case 3:
			icon = R.string.iconfont_vpn_walk_03;
			break;
		case 4:
			icon = R.string.iconfont_vpn_walk_04;
			break;
		default:
			icon = R.string.iconfont_vpn_walk_01;
			break;
		}

		// Position 0 appears without any page change, so it is reported here; after the first
		// instantiation this branch never runs again.
		if (firstPage && position == 0) { //report first page
			firstPage = false;
			//report first page auto show
			reportPageShown(position);
		}

		holder.image.setText(icon);

		int text;
		switch (getIntroType(position)) {
		case 1:
			text = R.string.vpn_intro_safe_title;
			break;
		case 2:
			text = R.string.vpn_intro_unblock_title;
			break;
		case 3:
			text = R.string.vpn_intro_data_title;
			break;
		case 4:
			text = R.string.vpn_intro_anonymous_title;
			break;
		default:
			text = R.string.vpn_intro_safe_title;
		}

		holder.title.setText(text);
		switch (getIntroType(position)) {
		case 1:
			text = R.string.vpn_intro_safe_subtitle;
			break;
		case 2:
			text = R.string.vpn_intro_unblock_subtitle;
			break;
		case 3:
			text = R.string.vpn_intro_data_subtitle;
			break;
		case 4:
			text = R.string.vpn_intro_anonymous_subtitle;
			break;
		default:
			text = R.string.vpn_intro_safe_subtitle;
			break;
		}

		holder.subtitle.setText(text);


		// At a screen width of 480 or less, the glyph view is shrunk to 240 by 227 dp. The params
		// object is changed in place and set back so the view takes the new size.
		if (ActivityUtil.getScreenWidth(FreeVPNApplication.getInstance()) <= 480) {
			final ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.width = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 240.0F);
			params.height = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 227.0F);
			holder.image.setLayoutParams(params);
		}
		container.addView(contentView);
		return contentView;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the page view itself as the key, so comparing by identity is
		// enough.
		return view == object;
	}

	/**
	 * Get Intro page type
	 */
	private int getIntroType(final int position) {
		// Throws for a position outside the page list.
		return pages.get(position).type;
	}

	/**
	 * Report page actual shown event
	 */
	public final void reportPageShown(final int position) {
		final int size = pages.size();
		// Out-of-range positions and pages already reported are ignored.
		if (position >= 0 && position < size && !pageReported[position]) {
			pageReported[position] = true;
			//Report new user shown
			new NewUserEvent(getPageType(position), (byte) 1).send();
		}
	}

	/**
	 * Get page type recorded for report
	 */
	public final byte getPageType(final int position) {
		// Types 1 to 4 map to the same byte, while any other type or a null item maps to 1,
		// matching the fallback used for page content.
		byte type = 1;
		final PageItem item = pages.get(position);
		if (item != null) {
			switch (item.type) {
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			case 3:
				type = 3;
				break;
			case 4:
				type = 4;
				break;
			default:
				type = 1;
			}
		}
		return (byte) type;
	}
}
