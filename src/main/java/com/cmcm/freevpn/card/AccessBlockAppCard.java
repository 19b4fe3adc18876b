/*
 * Builds a card of up to three app shortcuts from the installed social packages that
 * RecommendedApps reports. When fewer apps are present, a YouTube web-link slot pads the row.
 * canShow decides from the installed and known social package lists whether the card appears.
 * onViewInflated trims the installed list with takeFirstThree and binds icons and click handlers
 * to the slots. bind clears the reported flag so onShow sends impression events once per binding,
 * and each click sends its own event before opening the app or URL.
 */
package com.cmcm.freevpn.card;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cards.BaseCard;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.report2.NewsCardEvent;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.FontUtils;
import com.cmcm.freevpn.util.RecommendedApps;

import java.util.ArrayList;

public final class AccessBlockAppCard extends BaseCard {

    /**
     * Card type id returned by getCardType; set to 10001 and never reassigned in this class.
     */
    private int cardType = 10001;

    private View cardRoot;
    private View headerView;

    private View appItem1;
    private View appItem2;
    private View appItem3;

    /**
     * Both lists are replaced in onViewInflated: installedApps with the installed social packages,
     * blockedApps with what takeFirstThree returns from it. The size of blockedApps picks the slot
     * layout and its entries are the packages reported in onShow.
     */
    ArrayList<String> installedApps = new ArrayList<>();
    ArrayList<String> blockedApps = new ArrayList<>();

    private ImageView appIcon1;
    private ImageView appIcon2;
    private ImageView appIcon3;

    public AccessBlockAppCard(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ScreenSizeHelper.isSmallScreen() ? R.layout.card_access_block_app_small : R.layout.card_access_block_app;
    }

    @Override
    protected void onViewInflated() {
        cardRoot = findViewById(R.id.card_root);
        // Full width with a 10dp bottom margin; the dp value is converted using the application
        // instance rather than the card's context.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 10.0F));
        cardRoot.setLayoutParams(layoutParams);

        installedApps = RecommendedApps.getInstance().getInstalledSocialPackages();
        blockedApps = RecommendedApps.takeFirstThree(installedApps);

        headerView = findViewById(R.id.header_view);
        appItem1 = findViewById(R.id.app_item1);
        appItem2 = findViewById(R.id.app_item2);
        appItem3 = findViewById(R.id.app_item3);

        headerView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_view_access_card));

        appIcon1 = (ImageView) appItem1.findViewById(R.id.app_icon);
        appIcon2 = (ImageView) appItem2.findViewById(R.id.app_icon);
        appIcon3 = (ImageView) appItem3.findViewById(R.id.app_icon);

        // Slot layout by list size: 3 fills every slot with an app. 2 fills the first two and uses
        // the third for YouTube web, or hides it when YouTube is already listed. 1 puts YouTube
        // web first (or hides that slot), the app second, and hides the third. Any other size,
        // including 0, leaves the slots as inflated.
        switch (blockedApps.size()) {
            case 3: {
                setAppIcon(appIcon1, blockedApps.get(0));
                bindOpenApp(appItem1, blockedApps.get(0));
                setAppIcon(appIcon2, blockedApps.get(1));
                bindOpenApp(appItem2, blockedApps.get(1));
                setAppIcon(appIcon3, blockedApps.get(2));
                bindOpenApp(appItem3, blockedApps.get(2));
                break;
            }
            case 2: {
                setAppIcon(appIcon1, blockedApps.get(0));
                bindOpenApp(appItem1, blockedApps.get(0));
                setAppIcon(appIcon2, blockedApps.get(1));
                bindOpenApp(appItem2, blockedApps.get(1));
                if (!blockedApps.contains("com.google.android.youtube")) {
                    setYoutubeIcon(appIcon3);
                    bindOpenUrl(appItem3, "http://www.youtube.com");
                } else {
                    appItem3.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                if (!blockedApps.contains("com.google.android.youtube")) {
                    setYoutubeIcon(appIcon1);
                    bindOpenUrl(appItem1, "http://www.youtube.com");
                } else {
                    appItem1.setVisibility(View.GONE);
                }
                setAppIcon(appIcon2, blockedApps.get(0));
                bindOpenApp(appItem2, blockedApps.get(0));
                appItem3.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean canShow(CardFilter cardFilter) {
        RecommendedApps.getInstance();
        int installedAppsSize = RecommendedApps.getInstalledSocialPackages().size();
        // The flag becomes true as soon as findPackageInfo finds any entry of getSocialPackages,
        // not only YouTube. Example: 2 installed and one found gives true; 1 installed that is
        // YouTube gives false; 0 installed gives false. The get(0) call only runs when the size is
        // exactly 1.
        boolean hasYoutubePackage = false;
        RecommendedApps.getInstance();
        for (String pkg : RecommendedApps.getSocialPackages()) {
            if (RecommendedApps.findPackageInfo(pkg) != null) {
                hasYoutubePackage = true;
                break;
            }
        }

        // show if a package was found and more than one app is installed,
        //     or if exactly one app is installed and it is not YouTube
        if ( (hasYoutubePackage && installedAppsSize > 1)
                || (installedAppsSize == 1 && !RecommendedApps.getInstance().getInstalledSocialPackages().get(0).equals("com.google.android.youtube"))) {
            return
                    true;
        }
        return false;
    }

    @Override
    public void unbind(CardFilter cardFilter) {

    }

    @Override
    public int getShowOrder() {
        // Order value handed to the card list; the survey card uses 101 and the shopping cards 80
        // and 81.
        return 100;
    }

    @Override
    public int getCardType() {
        return cardType;
    }
    private boolean reported;

    @Override
    public void bind(CardFilter cardFilter) {
        super.bind(cardFilter);
        // Re-arms the one-time impression report for each new binding.
        reported = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only the first onShow after bind reports the card impression (2,1) and then one (3,1)
        // event per package in blockedApps; later shows send nothing until bind runs again.
        if(!reported) {
            new NewsCardEvent((byte) 2, (byte) 1).send();
            if(blockedApps!=null&&blockedApps.size()>0){
                for(int i = 0;i<blockedApps.size();++i) {
                    new NewsCardEvent((byte) 3, (byte) 1, blockedApps.get(i)).send();
                }
            }
        }
        reported = true;
    }

    private void setAppIcon(ImageView imageView, String pkgName) {
        // Any failure here, such as the package having been uninstalled, is printed and the
        // ImageView keeps whatever the layout set.
        try {
            PackageManager pm = context.getPackageManager();
            Drawable icon = pm.getApplicationIcon(pkgName);
            imageView.setImageDrawable(icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setYoutubeIcon(ImageView imageView) {
        // Draws the YouTube glyph from the icon font, so this slot works without the YouTube
        // package installed.
        Drawable icon = FontUtils.getIconDrawable(R.string.iconfont_shopicon_youtube,
                R.color.vpn_icon_youtube_bg_color);
        imageView.setImageDrawable(icon);
    }

    private void bindOpenApp(View view, final String pkgName) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The click event is sent before launching, so it is recorded even when
                // getLaunchIntentForPackage returns null (no launcher activity) and nothing opens.
                new NewsCardEvent((byte) 3, (byte) 2, pkgName).send();
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    ActivityUtils.startActivitySafely(context, intent);
                }
            }
        });
    }

    private void bindOpenUrl(View view, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new NewsCardEvent((byte) 3, (byte) 2, url).send();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
            }
        });
    }

}
