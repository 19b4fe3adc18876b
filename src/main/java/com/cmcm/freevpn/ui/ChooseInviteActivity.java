/*
 * Shows a grid of installed apps the user can send an invite code and link through, plus synthetic
 * tiles for copying the link and for opening a fuller share chooser. onCreate collects launchable
 * packages, keeps those listed in SHARE_PACKAGES, sorts them, and shows the first four or eight,
 * with four on small screens, followed by the copy-link and load-more tiles. Taps go to
 * handleItemClick, which switches on the tile's package name and reads topAppPackages and
 * myInviteCode from the activity. The screen closes when a direct share returns, when the close
 * button is tapped, or when a TextValue with event_close_myself arrives on the EventBus it joins
 * in onCreate.
 */
package com.cmcm.freevpn.ui;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.data.TextValue;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.AppChooserReceiver;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.NotiEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.toast.AppToast;
import com.cmcm.freevpn.ui.adapter.AppChooseAdapter;
import com.cmcm.freevpn.ui.view.ExpandableHeightGridView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.ScreenSizeHelper;
import com.cmcm.freevpn.util.AppStoreUtils;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.PackageInfoCache;
import com.cmcm.freevpn.util.PackageInfoOrderComparator;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

public class ChooseInviteActivity extends BaseAppCompatActivity {

    @BindView(R.id.choose_invite_header_close)
    View closeView;

    @BindView(R.id.choose_invite_header_layout)
    View headerLayout;

    @BindView(R.id.choose_invite_title_main_txt)
    TextView inviteTitle;

    @BindView(R.id.choose_invite_code_txt)
    TextView inviteCode;

    /**
     * Filled in onCreate and inserted into the share text built by handleItemClick.
     */
    String myInviteCode;

    private ExpandableHeightGridView appGrid;
    /**
     * Only packages with a launch intent, so apps that have no launcher entry are never offered.
     */
    List<PackageInfo> installedApps = new ArrayList<PackageInfo>();
    List<PackageInfo> shareApps = new ArrayList<PackageInfo>();
    List<String> shareAppPackages = new ArrayList<String>();
    ArrayList<String> launchableNames = new ArrayList<String>();
    List<PackageInfo> filteredApps = new ArrayList<PackageInfo>();
    /**
     * A fresh copy of SHARE_PACKAGES, used as the filter in filterAndSortApps.
     */
    ArrayList<String> inviteTargetPackages = new ArrayList<String>();
    List<PackageInfo> topApps = new ArrayList<PackageInfo>();
    /**
     * Names of the real apps shown as tiles; load-more skips these so the chooser does not list
     * them twice.
     */
    ArrayList<String> topAppPackages = new ArrayList<String>();
    private NetworkStateView networkStateView;

    /**
     * Also passed to PackageInfoOrderComparator as the list that orders the matched apps.
     */
    public static final String[] SHARE_PACKAGES = new String[]{
            "com.whatsapp",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.twitter.android",
            "jp.naver.line.android",
            "com.google.android.apps.messaging",
            "com.android.mms",
            "com.google.android.gm",
            "com.viber.voip",
            "com.skype.raider",
            "com.tencent.mm",
            "com.google.android.talk",
            "com.snapchat.android",
            "com.tumblr",
            "com.facebook.lite",
            "com.imo.android.imoim",
            "org.telegram.messenger",
            "com.bbm",
            "com.kakao.talk",
            "kik.android",
            "com.asus.message",
            "com.sonyericsson.conversations",
            "com.htc.mms",
            "com.motorola.messaging",
            "com.lenovo.ideafriend",
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_invite);
        ButterKnife.bind(this);

        // The per-invite score comes from preferences and reads 0 if it has never been stored.
        inviteTitle.setText(FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_invite_friends_explain_code,
                String.valueOf(PrefHelper.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0))));

        List<PackageInfo> installedAppsTmp = new ArrayList<PackageInfo>();
        PackageManager pm = FreeVPNApplication.getInstance().getPackageManager();
        // Flag 0 returns basic package info; the loop below drops any package that has no launch
        // intent.
        List<PackageInfo> paList = pm.getInstalledPackages(0);
        //逐个读取
        for (int i = 0; i < paList.size(); i++) {
            PackageInfo pak = paList.get(i);
            if (pm.getLaunchIntentForPackage(pak.packageName) != null) {
                installedAppsTmp.add(pak);
            }
        }
        installedApps = installedAppsTmp;
        launchableNames = extractPackageNames(installedApps);
        inviteTargetPackages = defaultInviteTargets();
        shareAppPackages = queryShareTargetPackages();
        shareApps = resolvePackageInfos(shareAppPackages);
        // Must run after installedApps and inviteTargetPackages are set, because it reads both.
        filterAndSortApps();

        ViewUtils.expandTouchArea(headerLayout, closeView, -60, -65);

        appGrid = (ExpandableHeightGridView) findViewById(R.id.choose_invite_app_grid_layout);
        if (ScreenSizeHelper.isSmallScreen()) {
            appGrid.setNumColumns(3);
        }

        final AppChooseAdapter adapter;

        if (inviteTargetPackages.size() > 0) {
            if (ScreenSizeHelper.isSmallScreen()) {
                // If filteredApps has at least max entries the result is a subList view, so the
                // tiles appended below are also inserted into filteredApps; if it is shorter, the
                // result is filteredApps itself.
                topApps = limitFilteredApps(4);
            } else {
                topApps = limitFilteredApps(8);
            }
            // Taken before the synthetic tiles are appended, so topAppPackages holds only real
            // package names.
            topAppPackages = extractPackageNames(topApps);
            adapter = new AppChooseAdapter(topApps);
            // Synthetic tiles go at the end; with eight matched apps the grid shows ten tiles.
            topApps.add(topApps.size(), newPackageInfo("fake.copy.link"));
            topApps.add(topApps.size(), newPackageInfo("fake.load.more"));
        } else {
            adapter = new AppChooseAdapter(shareApps);
            shareApps.add(shareApps.size(), newPackageInfo("fake.copy.link"));
            if (ScreenSizeHelper.isSmallScreen()) {
                addPlaceholders(3, shareApps);
            } else {
                addPlaceholders(4, shareApps);
            }
        }

        // Only PackageInfo items are handled; the points events are sent with the tile's name,
        // including the synthetic names.
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int i,
                                    long mylng) {
                if (adapter.getItem(i) instanceof PackageInfo) {
                    PackageInfo tmp = (PackageInfo) adapter.getItem(i);
                    handleItemClick(ChooseInviteActivity.this, tmp.packageName);

                    GetPointsEvent.sendPointsByAppName(tmp.packageName);
                    PointsPageReport.report(tmp.packageName);
                }
            }
        });
        appGrid.setAdapter(adapter);
        appGrid.setExpanded(true);
        appGrid.setFocusable(false);
        adapter.notifyDataSetChanged();

        new GetPointsEvent((byte) 0x09, (byte) 0x01).send();
        Intent intent = getIntent();
        // The notification event is sent only when the launching intent carries from=from_noti.
        if ((intent != null) && "from_noti".equals(intent.getStringExtra("from"))) {
            new NotiEvent((byte) 0x9).send();
        }

        // Registered after the views are ready, because the close event calls finish; onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this);

        myInviteCode = AppStoreUtils.getInviteCode();
        // Html.fromHtml lets the string resource carry markup around the code.
        inviteCode.setText(Html.fromHtml(getResources().getString(R.string.vpn_invite_friends_my_code,myInviteCode)));

        networkStateView = (NetworkStateView) findViewById(R.id.network_state_view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // networkStateView is assigned at the end of onCreate, which runs before the first
        // onResume, so it is set here.
        networkStateView.hide(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        networkStateView.show(this, NetworkUtil.isNetworkConnected(this));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.choose_invite_header_close)
    public void onClick(final View view) {
        // Finishes only when the clicked view has the close view's id.
        if (closeView != null && closeView.getId() == view.getId()) {
            finish();
        }
    }

    /**
     * Appends to filteredApps without clearing it, so a second call would add duplicates; it is
     * called once, from onCreate.
     */
    private void filterAndSortApps() {
        for (int i = 0; i < installedApps.size(); i++) {
            if (inviteTargetPackages.contains(installedApps.get(i).packageName)) {
                filteredApps.add(installedApps.get(i));
            }
        }
        // Matches start in install order and are then put in order using the SHARE_PACKAGES list.
        Collections.sort(filteredApps, new PackageInfoOrderComparator(defaultInviteTargets()));
    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        return new int[]{
                R.id.root_layout
        };
    }

    private static ArrayList<String> defaultInviteTargets() {
        return new ArrayList<String>(Arrays.asList(SHARE_PACKAGES));
    }

    /**
     * Builds a PackageInfo that carries only a name; handleItemClick uses these names to tell
     * synthetic tiles from real apps.
     */
    private static PackageInfo newPackageInfo(String name) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        return pi;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 comes from a direct share in handleItemClick, and its return closes the screen
        // whatever the result code; the chooser's request 2 leaves it open.
        switch (requestCode) {
            case 1:
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the first max entries, or the whole list when it is shorter; for example, max 8 with
     * 5 matches returns all 5.
     */
    private List<PackageInfo> limitFilteredApps(int max) {
        if (filteredApps.size() >= max) {
            return filteredApps.subList(0, max);
        } else {
            return filteredApps;
        }
    }

    /**
     * Keeps the input order; an empty list gives an empty result.
     */
    private static ArrayList<String> extractPackageNames(List<PackageInfo> apps) {
        ArrayList<String> ret = new ArrayList<String>();

        ret.clear();
        for (int i = 0; i < apps.size(); i++) {
            ret.add(apps.get(i).packageName);
        }

        return ret;
    }

    private static void addPlaceholders(int count, List<PackageInfo> infos) {
        for (int i = 0; i < count; ++i) {
            infos.add(infos.size(), newPackageInfo("fake.empty"));
        }
    }

    /**
     * EventBus calls this on the main thread for each posted TextValue; the isFinishing check
     * keeps a second close event from calling finish again.
     */
    public void onEventMainThread(TextValue tv) {
        if (tv.text.equals("event_close_myself") && !isFinishing()) {
            finish();
        }
    }

    /**
     * A package with several ACTION_SEND text activities appears once because of the HashSet, and
     * the resulting order is unspecified.
     */
    private List<String> queryShareTargetPackages() {
        Set<String> results = new HashSet<String>();
        final PackageManager packageManager = getPackageManager();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            results.add(resolveInfo.activityInfo.packageName);
        }

        return new ArrayList<String>(results);
    }

    /**
     * Names that PackageInfoCache cannot find are logged and dropped, so the result can be shorter
     * than the input.
     */
    private List<PackageInfo> resolvePackageInfos(List<String> packageNames) {
        List<PackageInfo> results = new ArrayList<PackageInfo>();
        getPackageManager();
        for (String pkg : packageNames) {
            try {
                results.add(PackageInfoCache.getInstance().getPackageInfo2(pkg));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Switches on the tile name: the synthetic names select their special actions, and any other
     * name is treated as a real package to share through directly.
     */
    static void handleItemClick(ChooseInviteActivity activity, String name) {
        switch (name) {
            case "fake.copy.link": {
                AppToast.makeText(FreeVPNApplication.getInstance(), FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_invite_friends_copy),
                        Toast.LENGTH_LONG).show();
                // The toast is shown before the link is copied.
                final String inviteURL = AppStoreUtils.getInviteLink();

                // Below API 11 only android.text.ClipboardManager exists; newer versions use
                // ClipData with android.content.ClipboardManager.
                if (android.os.Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(inviteURL);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", inviteURL);
                    clipboard.setPrimaryClip(clip);
                }

                break;
            }
            case "fake.load.more": {
                PackageManager packageManager = activity.getPackageManager();
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_invite_friends_share_subject));
                // The share text is the formatted code string, two spaces, then the invite link.
                intent.putExtra(Intent.EXTRA_TEXT, FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_share_link_code, activity.myInviteCode) + "  " + AppStoreUtils.getInviteLink());
                List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                for (int i = 0; i < resolveInfoList.size(); i++) {
                    ResolveInfo resolveInfo = resolveInfoList.get(i);
                    String packageName = resolveInfo.activityInfo.packageName;
                    //去重并过滤google drive  (com.google.android.apps.docs)
                    if (!activity.topAppPackages.contains(packageName) && !packageName.contains("com.google.android.apps.docs")) {
                        Intent targetedShareIntent = new Intent();
                        targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        //在此处设置分享的内容
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, AppStoreUtils.getInviteLink());
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        targetedShareIntent.setPackage(packageName);
                        // LabeledIntent keeps each app's own label and icon in the chooser.
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    }
                }

                // If every target was filtered out, the tap does nothing.
                if (targetedShareIntents.size() != 0) {
                    Intent chooserIntent = null;

                    // On API 22 and newer, the IntentSender form of createChooser sends a
                    // broadcast to AppChooserReceiver with the component the user picked.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        PendingIntent pi = PendingIntent.getBroadcast(activity, 0, new Intent(activity, AppChooserReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            // The first intent becomes the chooser's main target and the rest go
                            // in as initial intents; removing it first keeps it from being listed
                            // twice, so five targets give one main target and four extras.
                            chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "share", pi.getIntentSender());
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        try {
                            chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "share");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new LabeledIntent[targetedShareIntents.size()]));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    try {
                        // Request code 2 is ignored by onActivityResult, so the screen stays open
                        // after sharing through the chooser.
                        activity.startActivityForResult(chooserIntent, 2);
                    } catch (Exception e) {
                        // For example, an ActivityNotFoundException shows the wrong-app toast
                        // instead of crashing.
                        AppToast.makeText(activity, activity.getResources().getString(R.string.vpn_invite_friends_share_wrong_app), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            // 空图标,啥都不做.
            case "fake.empty":
                break;

            // Covers real app tiles; request code 1 makes onActivityResult close the screen when
            // the share returns.
            default: {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_invite_friends_share_subject));
                intent.putExtra(Intent.EXTRA_TEXT, FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_share_link_code, activity.myInviteCode) + "  " + AppStoreUtils.getInviteLink());
                // setPackage limits resolution to the tapped app, so no chooser appears.
                intent.setPackage(name);
                targetedShareIntents.add(intent);
                try {
                    // If that app has no activity for sending plain text, starting fails and the
                    // toast below is shown.
                    activity.startActivityForResult(targetedShareIntents.remove(0), 1);
                } catch (Exception e) {
                    AppToast.makeText(activity, activity.getResources().getString(R.string.vpn_invite_friends_share_wrong_app), Toast.LENGTH_LONG).show();
                }
                break;
            }
        } // end of switch
    } // end of method

} // end of class
