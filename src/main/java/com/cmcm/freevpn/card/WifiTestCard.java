/*
 * Builds a card, offered only while the device is on Wi-Fi and a cloud switch allows it, whose
 * text shows a subtitle with a bold, colored security level and whose click opens the main tabbed
 * activity. onViewInflated sets up the views and registers a connectivity receiver that re-renders
 * the text on each network change, and onDestroy unregisters it. Preference flags raise the card
 * to show order 2; onPause clears them, so later orders fall back to 11. Show and click events are
 * reported with a card id derived from that same order.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cards.BaseCard;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.report2.NewsCardEvent;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.NetworkUtils;
import com.cmcm.freevpn.util.WifiAssessor;
import com.taltezo.essential.cloud.CloudConfigReader;

public class WifiTestCard extends BaseCard {

    private static final String TAG = WifiTestCard.class.getSimpleName();
    /**
     * Fixed value handed out by getCardType; nothing in this class reassigns it.
     */
    private int cardType = 10006;

    /**
     * Created only when null in onViewInflated, so a second inflation does not register a second
     * receiver; onDestroy releases it and sets it back to null.
     */
    private WifiChangeReceiver mReceiver = null;
    /**
     * Reset by bind and set by onShow, so the "shown" event goes out once per bind, not once per
     * onShow call.
     */
    private boolean shown;

    private View cardRoot;
    private TextView descriptionView;

    public WifiTestCard(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_wifi_test;
    }

    @Override
    protected final void onViewInflated() {
        cardRoot = findViewById(R.id.card_root);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // A 10dp bottom margin spaces this card from the next; the padding below is 15dp on left,
        // top and right and 0 on the bottom.
        layoutParams.setMargins(0, 0, 0,
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10.0F));
        cardRoot.setLayoutParams(layoutParams);
        cardRoot.setPadding(DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15.0F),
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15.0F),
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 15.0F),
                DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 0.0F));
        descriptionView = ((TextView) (cardRoot.findViewById(R.id.wifi_descript)));

        // A failed registration is swallowed, and the text is then set only once, by the call
        // below, with no refresh on network changes.
        try {
            if (mReceiver == null) {
                mReceiver = new WifiChangeReceiver(this);
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                this.context.registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception ignore) {
        }

        // Must come after descriptionView is assigned, because updateDescription writes into it.
        updateDescription();

        cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // 2: clicked
                reportEvent((byte) 2);

                Intent intent = new Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab.class);
                intent.putExtra("entry_from", 107);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
            }
        });
    }

    @Override
    public final void onShow() {
        super.onShow();

        // Only the first onShow after a bind reports event 1; later calls just keep shown true.
        if (!shown) {
            // 1: shown
            reportEvent((byte) 1);
        }
        shown = true;

    }

    @Override
    public final boolean canShow(final CardFilter filter) {
        // The third argument is the default, so the card stays enabled when the config gives no
        // value; it is also hidden whenever the device is not on Wi-Fi.
        return CloudConfigReader
                .getBoolean("cm_vpn", "enable_wifi_test_card", true)
                && NetworkUtils.isOnWifi(FreeVPNApplication.getInstance());
    }

    @Override
    public int getShowOrder() {
        boolean wifiTestCardPullByVpn = PrefHelper.getInstance().getBoolean("wifi_test_card_pull_by_vpn", false);
        boolean wifiTestCardFirstPullByVpn = PrefHelper.getInstance().getBoolean("wifi_test_card_first_pull_by_vpn", true);
        boolean enterFromCms = PrefHelper.getInstance().getBoolean("enter_from_cms", false);
        boolean cmsFirstEnter = PrefHelper.getInstance().getBoolean("wifi_test_card_first_enter_from_cms", true);
        // Example: pull_by_vpn true with first_pull_by_vpn still at its default true gives 2;
        // after onPause sets pull_by_vpn false, the same check gives 11.
        if ((wifiTestCardPullByVpn && wifiTestCardFirstPullByVpn) || (enterFromCms && cmsFirstEnter)) {
            return 2;
        } else {
            return 11;
        }
    }

    @Override
    public final void bind(final CardFilter filter) {
        super.bind(filter);
        shown = false;
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    @Override
    public final void onPause() {
        // Each entry flag is cleared along with its "first" flag, so order 2 holds only until the
        // first pause after that entry.
        if (PrefHelper.getInstance().getBoolean("wifi_test_card_pull_by_vpn", false)) {
            PrefHelper.getInstance().putBoolean("wifi_test_card_pull_by_vpn", false);
            if (PrefHelper.getInstance().getBoolean("wifi_test_card_first_pull_by_vpn", true)) {
                PrefHelper.getInstance().putBoolean("wifi_test_card_first_pull_by_vpn", false);
            }
        }
        if (PrefHelper.getInstance().getBoolean("enter_from_cms", false)) {
            PrefHelper.getInstance().putBoolean("enter_from_cms", false);
            if (PrefHelper.getInstance().getBoolean("wifi_test_card_first_enter_from_cms", true)) {
                PrefHelper.getInstance().putBoolean("wifi_test_card_first_enter_from_cms", false);
            }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        try {
            if (mReceiver != null) {
                this.context.unregisterReceiver(mReceiver);
                // Drops the receiver's link to this card so the card is no longer reachable
                // through the receiver.
                mReceiver.host = null;
                mReceiver = null;
            }
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    /**
     * Picks the "optimizable" string when WifiAssessor reports the network as secured, and the
     * "risky" string otherwise.
     */
    private String getPreWifiSecurityLevel() {
        return WifiAssessor.isWifiSecured(FreeVPNApplication.getInstance()) ?
                getResources().getString(R.string.vpn_net_test_sec_optimizable) :
                getResources().getString(R.string.vpn_net_test_sec_risky);
    }

    /**
     * The level inserted is always the vpn_net_test_sec_high string, whatever the network state;
     * only the surrounding name and layout come from the format resource.
     */
    private void updateDescription() {
        String name = FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_wifi_speedtest_title);
        String level = FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_net_test_sec_high);
        String preWifiSecurityLevel = FreeVPNApplication.getInstance().getResources()
                .getString(R.string.vpn_wifi_card_subtitle_new, name, level);
        SpannableString spannableDescription = new SpannableString(preWifiSecurityLevel);
        // indexOf finds the first occurrence of level in the formatted text; because level was a
        // format argument it is present, but if name contained the same text earlier, that earlier
        // span would be styled instead.
        spannableDescription.setSpan(new StyleSpan(Typeface.BOLD),
                preWifiSecurityLevel.indexOf(level),
                preWifiSecurityLevel.indexOf(level) + level.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableDescription.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(FreeVPNApplication.getInstance(),
                                R.color.tab_text_selected)),
                preWifiSecurityLevel.indexOf(level),
                preWifiSecurityLevel.indexOf(level) + level.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionView.setText(spannableDescription);
    }

    /**
     * Static, so it holds the card only through host, which onDestroy can clear, and not through a
     * hidden outer reference.
     */
    private static final class WifiChangeReceiver extends CmsBaseReceiver {

        private WifiTestCard host = null;

        public WifiChangeReceiver(final WifiTestCard host) {
            this.host = host;
        }

        @Override
        public final void preReceive(final Context context, final Intent intent) {
            // Skips the refresh while the card has no root view.
            if (host.cardRoot != null) {
                host.updateDescription();
            }
        }
    }

    private void reportEvent(byte b) {
        // getShowOrder reads the preferences at report time, so a click after onPause has cleared
        // the flags reports id 11 even if the card was shown with id 10.
        int cardId = (getShowOrder() == 2) ? 10 : 11;
        NewsCardEvent event =
                new NewsCardEvent((byte) cardId, b);
        event.send();
    }

}
