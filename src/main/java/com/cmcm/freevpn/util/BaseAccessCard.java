/*
 * Shows a card of up to three recommended apps, filling fixed item slots from the list given at
 * construction and hiding unused slots, with title, description, header text and header color
 * supplied by the subclass through getUiData. Tapping a slot launches the installed app or opens
 * the item's web page, and each tap sends a tracking event keyed by the item. Showing the card
 * sends one event for the card and one for each item. These are sent at most once between calls to
 * bind, which re-arms them.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cards.BaseCard;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.report2.NewsCardEvent;

import java.util.ArrayList;

/**
 * BaseBlockAppCard
 */

public abstract class BaseAccessCard extends BaseCard {
    /**
     * Source code sent with the card-level event from onShow.
     */
    private byte sourceType;
    /**
     * Source code sent with the per-item events: the code-1 events from onShow and the code-2
     * events from clicks.
     */
    byte clickSourceType;
    /**
     * Items to display, in order; slots are filled from index 0, and anything past the slot count
     * is not shown.
     */
    private ArrayList<RecommendedApps.AppItem> appItems;

    protected BaseAccessCard(Context context,
                             ArrayList<RecommendedApps.AppItem> appItems,
                             byte sourceType,
                             byte clickSourceType) {
        super(context);
        this.appItems = appItems;
        this.sourceType = sourceType;
        this.clickSourceType = clickSourceType;
    }

    /**
     * One id per item slot; the array length sets how many items can appear, so an override
     * changes the card's capacity.
     */
    protected int[] getViewIds() {
        return new int[]{R.id.app_item1, R.id.app_item2, R.id.app_item3};
    }

    /**
     * Resource ids applied in onViewInflated; headerColor is a color resource resolved through
     * ContextCompat, not a color value.
     */
    public final class CardUiData {
        int title;
        int description;
        int header;
        int headerColor;

        public CardUiData(int title, int description, int header, int headerColor) {
            this.title = title;
            this.description = description;
            this.header = header;
            this.headerColor = headerColor;
        }
    }

    @Override
    protected int getLayoutId() {
        // Picks the compact layout only for screens exactly 480 pixels wide at density 1.5; every
        // other screen gets the regular layout.
        return DisplayUtils.getScreenWidth() == 480 && DisplayUtils.getScreenDensity() == 1.5f ? R.layout.card_access_block_app_small : R.layout.card_access_block_app;
    }

    protected abstract CardUiData getUiData();


    @Override
    public final void onViewInflated() {
        final CardUiData uiData = getUiData();
        final ArrayList<RecommendedApps.AppItem> appItems = this.appItems;

        final int viewIds[] = getViewIds();
        final int capacity = viewIds.length;

        // Clamps to capacity: with five items and three slots, only the first three are bound;
        // with two items, slots one and two are bound and the third is hidden below.
        int maxItemNum = appItems.size();
        maxItemNum = maxItemNum > capacity ? capacity : maxItemNum;
        final int visibilityVisible = View.VISIBLE;
        for (int i = 0; i < maxItemNum; i++) {
            final View itemRoot = findViewById(viewIds[i]);
            itemRoot.setVisibility(visibilityVisible);
            final RecommendedApps.AppItem item = appItems.get(i);
            final ImageView appIcon = (ImageView)itemRoot.findViewById(R.id.app_icon);

            final Drawable drawable;
            // Installed apps show their real launcher icon; others show a font glyph on a color
            // from the item's resources. If no drawable comes back, the layout's default image
            // stays.
            if (item.installed) {
                drawable = PackageUtils.getAppIcon(item.packageName);
            } else {
                drawable = FontUtils.getIconDrawable(item.iconRes, item.colorRes);
            }
            if (drawable != null) {
                appIcon.setImageDrawable(drawable);
            }
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The event is sent before launching, so the click is recorded even when no
                    // launch intent or URL exists.
                    new NewsCardEvent(clickSourceType, (byte) 2, item.getTrackingKey()).send();
                    // launch the installed app, otherwise open its web page
                    if (item.installed) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
                        if (launchIntent != null) {
                            ActivityUtils.startActivitySafely(context, launchIntent);
                        }
                    } else if (item.url != null) {
                        ActivityUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                    }
                }
            });
        }
        // end-for loop in item view
        for (int i = maxItemNum; i < capacity; i++) {
            View itemRoot = findViewById(viewIds[i]);
            itemRoot.setVisibility(View.GONE);
        }

        cardRoot = findViewById(R.id.card_root);
        // Replaces the root's layout params with full width, wrapped height and a 10 dp bottom
        // margin converted to pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10.0f));
        cardRoot.setLayoutParams(params);
        final TextView title = (TextView) findViewById(R.id.im_recomm_title);
        title.setText(uiData.title);
        final TextView description = (TextView) findViewById(R.id.access_block_des);
        description.setText(uiData.description);
        final TextView header = (TextView) findViewById(R.id.header_view);
        header.setText(uiData.header);

        header.setBackgroundColor(ContextCompat.getColor(context, uiData.headerColor));
    }

    private View cardRoot;

    @Override
    public final void unbind(CardFilter filter) { }

    private boolean impressionReported;

    @Override
    public final void bind(CardFilter filter) {
        super.bind(filter);

        // Re-arms reporting, so the next onShow after a bind sends events again.
        impressionReported = false;
    }

    @Override
    public final void onShow() {
        super.onShow();
        if (!impressionReported) {
            new NewsCardEvent(sourceType, (byte) 1).send();
            ArrayList<RecommendedApps.AppItem> appItems = this.appItems;
            // Sends one item event for every entry in the list, including entries beyond the
            // visible slots if the list is longer than the capacity.
            if (appItems != null && appItems.size() > 0) {
                for (int i = 0; i < appItems.size(); i++) {
                    new NewsCardEvent(clickSourceType, (byte) 1, appItems.get(i).getTrackingKey()).send();

                }
            }
        }

        // Set even when already true, so repeated onShow calls without a new bind send nothing.
        impressionReported = true;
    }
}
