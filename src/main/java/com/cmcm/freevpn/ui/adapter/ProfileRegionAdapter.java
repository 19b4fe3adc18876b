/*
 * Lists VPN server regions, each with a country flag, the region address as title, and either a
 * free label or a point cost. The row whose address matches the saved profile is tinted, and it
 * shows a checked label while the last VPN state seen is 7. The adapter registers itself with
 * VpnStateDispatcher on construction and stays registered until unregisterListener is called.
 * State callbacks store the state and post a redraw to the main thread. The first successful Glide
 * flag load turns on flag backgrounds and highlights for every instance.
 */
package com.cmcm.freevpn.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.ui.view.CmCircleImageView;
import com.cmcm.freevpn.util.CountryIconUrls;
import com.cmcm.freevpn.vpnservice.listener.StatusListener;

import java.util.ArrayList;

/**
 * Profile Region Adapter
 */
public final class ProfileRegionAdapter extends BaseAdapter implements StatusListener {
    /**
     * View Holder
     */
    static final class ViewHolder {
        View root;
        View flagLayout;
        ImageView flagHighlight;
        ImageView flag;
        TextView title;
        TextView subtitle;
        View divider;
        View checkedLabel;
        IconFontTextView iconPoint;
    }

    /**
     * Static, so shared by all instances and never reset here: once any flag image loads, every
     * later bind draws flag backgrounds and highlights.
     */
    private static boolean flagsEnabled = false;
    private Context context;
    /**
     * Last VPN state received in onStateChanged; written on the callback thread and read in
     * getView.
     */
    private int filterMode = 0;
    /**
     * Address of the saved profile, captured once in the constructor; null when none is saved,
     * which leaves every row untinted.
     */
    private String selectedName = null;
    /**
     * Bound to the main looper so redraws triggered by state callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    ArrayList<ServerInfo> regions;

    /**
     * Constructor
     */
    public ProfileRegionAdapter(Context context, ArrayList<ServerInfo> regions) {
        this.regions = regions;
        // Registration starts here, so the owner must call unregisterListener to stop callbacks
        // reaching this adapter.
        VpnStateDispatcher.getInstance().addListener(this);
        final ServerInfo savedProfile = RegionManager.instance.loadSavedProfile();
        if (savedProfile != null) {
            selectedName = savedProfile.address;
        }
        this.context = context;
    }

    @Override
    public final int getCount() {
        return regions != null ? regions.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return regions != null ? regions.get(position) : null;
    }

    @Override
    public final long getItemId(int arg0) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ServerInfo region = regions.get(position);
        View view;
        ViewHolder holder;
        if (convertView == null) { //new view
            // Inflated with no parent, so the list's layout params are not applied at inflation.
            view = LayoutInflater.from(FreeVPNApplication.getInstance()).inflate(R.layout.profile_region_list_item, null, false);
            holder = new ViewHolder();
            holder.root = view;
            holder.flag = (CmCircleImageView) view.findViewById(R.id.country_flag);
            holder.flagLayout = view.findViewById(R.id.country_flag_layout);
            holder.flagHighlight = (ImageView) view.findViewById(R.id.country_flag_highlight);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.subtitle = (TextView) view.findViewById(R.id.srv_description);
            holder.divider = view.findViewById(R.id.divider_line);
            holder.checkedLabel = view.findViewById(R.id.checked_label);
            holder.iconPoint = (IconFontTextView) view.findViewById(R.id.icon_point);
            view.setTag(holder);
        } else { // reuse
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final String cdnFlagUrl = CountryIconUrls.getCountryIconUrl(region.country, region.code);
        // When there is no flag URL, any pending Glide load into this recycled ImageView is
        // cleared first so it cannot later overwrite the default icon.
        if (TextUtils.isEmpty(cdnFlagUrl)) {
            com.bumptech.glide.Glide.with(context).clear(holder.flag);
            holder.flag.setImageResource(R.drawable.a016_country_default_icon);
        } else {
            // Downloaded flag data is cached on disk, and the default icon shows while the flag
            // loads.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.a016_country_default_icon); // placeholder
            com.bumptech.glide.Glide.with(context).load(cdnFlagUrl).apply(options).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide.
                    return false;
                }

                @Override
                public final boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // A successful load turns on flag decoration and redraws the list so
                    // backgrounds and highlights appear; returning false lets Glide still set the
                    // image on the target.
                    flagsEnabled = true;
                    notifyDataSetChanged();
                    return false;
                }
            }).into(holder.flag);
        }

        holder.subtitle.setVisibility(View.VISIBLE);
        // Free regions show the free label in the primary color. Other regions show their cost as
        // a number beside the point icon, so a cost of 50 shows "50".
        if (region.isAvailable()) {
            holder.subtitle.setText(R.string.vpn_location_free);
            holder.subtitle.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.gen_primary_color));
            holder.iconPoint.setVisibility(View.GONE);
        } else {
            holder.subtitle.setText(String.valueOf(region.getCost()));
            holder.subtitle.setTextColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.item_text_color));
            holder.iconPoint.setVisibility(View.VISIBLE);
        }
        holder.title.setText(region.address);

        // Flag decoration waits for flagsEnabled, and until then the highlight is cleared.
        if (position >= 0 && region.code != null && flagsEnabled) {
            // CA, JP and SG get flag_round_bg, and every other code gets the white variant.
            if (region.code.equals("CA") || region.code.equals("JP") || region.code.equals("SG")) {
                holder.flagLayout.setBackgroundResource(R.drawable.flag_round_bg);
            } else {
                holder.flagLayout.setBackgroundResource(R.drawable.flag_round_bg_white);
            }

            // The US row gets the balloon tag only while the preference asks for the banner.
            if (PrefHelper.getInstance().shouldShowBlockFridayBanner() && region.code.equals("US")) {
                holder.flagHighlight.setImageResource(R.drawable.location_balloon_tag);
            } else {
                // Clearing both the resource and the bitmap removes any highlight left on a
                // recycled row.
                holder.flagHighlight.setImageResource(0);
                holder.flagHighlight.setImageBitmap(null);
            }
        } else {
            holder.flagHighlight.setImageResource(0);
            holder.flagHighlight.setImageBitmap(null);
        }

        // Example: with selectedName equal to this address and filterMode 7, the row is tinted and
        // the checked label shows; in any other state the row stays tinted but the label is
        // hidden.
        if (!TextUtils.isEmpty(selectedName) && selectedName.equals(region.address) && holder.root != null) {
            holder.root.setBackgroundColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.task_item_layout_bg_pressed));
            if (filterMode == 7) {
                holder.checkedLabel.setVisibility(View.VISIBLE);
            } else {
                holder.checkedLabel.setVisibility(View.GONE);
            }
        } else {
            holder.root.setBackgroundColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.white));
            holder.checkedLabel.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onSessionEnded() {
    }

    @Override
    public final void onStateChanged(int state, int mismatchStateCode, String description) {
        filterMode = state;
        // Only state 7 and final states trigger a redraw; other states are stored without one.
        if (filterMode == 7 || VpnStateNames.isFinalState(filterMode)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public final void unregisterListener() {
        VpnStateDispatcher.getInstance().removeListener(this);
    }
}
