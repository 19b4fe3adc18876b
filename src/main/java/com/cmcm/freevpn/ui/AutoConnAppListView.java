/*
 * Builds a tab listing launchable installed apps in up to three groups (enabled for auto-connect,
 * recommended, others), where the user ticks apps and turns auto-connect on. initView binds the
 * views and restores the saved switch state, sorts the package lists on an io thread, and builds
 * the adapter on the main thread once loading completes. Child clicks change mEnabledPackages and
 * set mSelectionChanged, which onPause uses to decide whether to save the list under
 * auto_conn_enabled_list. The switch, showGuide, handleIntent, requestVpnPermission and
 * onActivityResult share mShowListAnimation and the first_enter_auto_conn_list preference to
 * decide when to show the guide dialog, ask for VPN permission and animate the group at
 * mListPosition.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.AppPrefs;
import com.cmcm.freevpn.report.event.EventReporter;
import com.cmcm.freevpn.status.VpnStatus;
import com.cmcm.freevpn.toast.AppToast;
import com.cmcm.freevpn.ui.adapters.AppListAdapter;
import com.cmcm.freevpn.ui.adapters.AppListItem;
import com.cmcm.freevpn.ui.dialog.AutoConnTipDialog;
import com.cmcm.freevpn.ui.pager.PagerHost;
import com.cmcm.freevpn.ui.view.BaseTabView;
import com.cmcm.freevpn.ui.view.CustomAnimExpandListView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.AppIconLoader;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.ViewUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnManager;
import com.taltezo.essential.cloud.CloudConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import rx.schedulers.Schedulers;

public class AutoConnAppListView extends BaseTabView implements ToggleSwitchButton.ToggleListener {
    private static final String TAG = AutoConnAppListView.class.getSimpleName();

    /**
     * Kept from the loading subscription in initView so that onDestroy can cancel it if loading is
     * still running.
     */
    private rx.Subscription mSubscription;
    /**
     * Set only through setActivity; the list build after loading is skipped while it is null.
     */
    Activity mActivity;
    protected PagerHost mPager;
    AppListAdapter mAdapter;
    private BaseTipDialog mGuideView;
    private Handler mHandler = new Handler();
    /**
     * Set by a child click and cleared by onPause after saving, so an unchanged selection is not
     * written back.
     */
    boolean mSelectionChanged = false;
    /**
     * Set by showGuide on a first visit; while set, the list build records the animation target,
     * onResume finishes the activity if the VPN is not connected, and the permission success paths
     * play the animation and clear the flag.
     */
    boolean mShowListAnimation = false;
    /**
     * Group index that scrollToPendingItem animates, worked out during the list build: 0, or 1
     * when an enabled group sits in front.
     */
    int mListPosition = 0;
    /**
     * Package names ticked for auto-connect; filled from the stored enabled list during loading,
     * edited by child clicks, and saved as a set in onPause.
     */
    ArrayList<String> mEnabledPackages = new ArrayList<>();   //已启用的

    /**
     * Filled on the io thread during loading; each entry records its category (0 browsing, 1 IM, 2
     * bank, -1 other), which picks the description string when the list is built.
     */
    ArrayList<AppEntry> mOtherApps = new ArrayList<>();
    ArrayList<AppEntry> mBrowsingApps = new ArrayList<>();
    ArrayList<AppEntry> mImApps = new ArrayList<>();
    ArrayList<AppEntry> mBankApps = new ArrayList<>();

    @Bind(R.id.ec)
    protected View mHeaderView;
    @Bind(R.id.ed)
    protected ToggleSwitchButton mAutoConnToggleSwitchBtn;
    @Bind(R.id.e_)
    protected View mLoadingView;
    @Bind(R.id.eb)
    protected VPNLoadingView mLoadingProgressView;
    @Bind(R.id.ee)
    protected CustomAnimExpandListView mListView;

    /**
     * Orders entries by app label ignoring case; used only for the others group.
     */
    final class NameComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            AppEntry entry1 = (AppEntry) object1;
            AppEntry entry2 = (AppEntry) object2;
            return entry1.label.compareToIgnoreCase(entry2.label);
        }
    }

    /**
     * Orders entries by the position of their package name in the given list, so recommended apps
     * follow the configured order. Example: with order [a, b, c], entries c and a compare as 2 - 0
     * = 2, which puts a first.
     */
    final class IndexComparator implements Comparator {
        private ArrayList<String> mOrder = new ArrayList<>();

        public IndexComparator(ArrayList<String> list) {
            mOrder = list;
        }

        @Override
        public int compare(Object object1, Object object2) {
            AppEntry entry1 = (AppEntry) object1;
            AppEntry entry2 = (AppEntry) object2;
            return mOrder.indexOf(entry1.packageName) - mOrder.indexOf(entry2.packageName);
        }
    }

    /**
     * Created and started just before the system VPN consent screen is launched, and stopped in
     * onActivityResult.
     */
    private VpnController mVpnController;

    public AutoConnAppListView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.e4;
    }

    @Override
    protected final void initView() {
        // Binding must come first because every following line uses the bound fields.
        ButterKnife.bind(this);
        super.onFinishInflate();
        // The switch starts from the saved auto_connect_switch value and defaults to off; this
        // view is registered as its listener only after that initial state is applied.
        mAutoConnToggleSwitchBtn.setChecked(AppPrefs.getInstance().getBoolean("auto_connect_switch", false));
        mAutoConnToggleSwitchBtn.setOnCheckedChangeListener(this);
        int toolbarSize = ViewUtils.getToolbarHeight(FreeVPNApplication.getInstance());
        // Widens the switch's touch area inside the header, offset by the toolbar height.
        ViewUtils.expandTouchArea(mHeaderView, mAutoConnToggleSwitchBtn, -toolbarSize, -65);

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // mAdapter stays null until loading completes, so clicks that arrive earlier are
                // ignored.
                if (mAdapter != null) {
                    AppListItem item = mAdapter.getChildItem(groupPosition, childPosition);
                    if (item != null) {
                        // Flips the item's check flag and mirrors the new state in
                        // mEnabledPackages, logging it per package.
                        item.checked = !item.checked;
                        // 选中则加入已启用列表中，取消则移出
                        if (item.checked) {
                            mEnabledPackages.add(item.packageName);
                            logCheckBoxState(true, item.packageName);
                        } else {
                            mEnabledPackages.remove(item.packageName);
                            logCheckBoxState(false, item.packageName);
                        }
                        // refresh
                        mAdapter.notifyDataSetChanged();
                        mSelectionChanged = true;
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                              @Override
                                              public boolean onGroupClick(ExpandableListView parent, View v,
                                                                          int groupPosition, long id) {
                                                  // 拦截分组点击，不展开收起
                                                  return true;
                                              }
                                          }
        );

        // While auto-connect is off the list is INVISIBLE rather than GONE, so it keeps its layout
        // space; onCheckedChanged applies the same rule.
        mListView.setVisibility(AppPrefs.getInstance().getBoolean("auto_connect_switch", false) ? View.VISIBLE : View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        // Setting even a null click listener makes the overlay clickable, so touches during
        // loading are consumed by the overlay and do not reach the list beneath.
        mLoadingView.setOnClickListener(null);
        mLoadingProgressView.startLoading();
        // The work runs inside this OnSubscribe on the io scheduler and writes its results into
        // the member lists instead of emitting them; a single null onNext followed by onCompleted
        // marks the end.
        rx.Observable observableLoading = rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final rx.Subscriber subscriber = (rx.Subscriber) o;
                // 后台获取已启用列表和各推荐列表
                ArrayList<String> enableAppList = getEnableAppList();
                ArrayList<String> browsingAppList = getBrowsingAppList();
                ArrayList<String> imAppList = getImAppList();
                ArrayList<String> bankAppList = getBankAppList();

                final PackageManager packageManager = FreeVPNApplication.getInstance().getPackageManager();
                // Flag 0 asks for no extra package details; only package names are used.
                List<PackageInfo> allPackageInfo = packageManager.getInstalledPackages(0);
                for (int i = 0; i < allPackageInfo.size(); i++) {
                    String selectedPkgName = allPackageInfo.get(i).packageName;
                    // 过滤掉自己、没有界面的包
                    if (!TextUtils.isEmpty(selectedPkgName)) {
                        if (packageManager.getLaunchIntentForPackage(selectedPkgName) != null &&
                                !selectedPkgName.equals("com.cmcm.freevpn")) {
                            //装入已启用列表
                            if (enableAppList != null && enableAppList.contains(selectedPkgName)) {
                                // Enabled packages are kept as plain names in installed-package
                                // order, not in their stored order.
                                mEnabledPackages.add(selectedPkgName);
                            } else if (browsingAppList != null && browsingAppList.contains(selectedPkgName)){
                                mBrowsingApps.add(new AppEntry(selectedPkgName, 0));
                            } else if (imAppList != null && imAppList.contains(selectedPkgName)){
                                mImApps.add(new AppEntry(selectedPkgName, 1));
                            } else if (bankAppList != null && bankAppList.contains(selectedPkgName)){
                                mBankApps.add(new AppEntry(selectedPkgName, 2));
                            } else {
                                mOtherApps.add(new AppEntry(selectedPkgName, -1));
                            }
                        }
                    }
                }
                // 各分类排序整理、去除多余
                Collections.sort(mBrowsingApps, new IndexComparator(new ArrayList<>(browsingAppList)));
                Collections.sort(mImApps, new IndexComparator(new ArrayList<>(imAppList)));
                Collections.sort(mBankApps, new IndexComparator(new ArrayList<>(bankAppList)));
                ArrayList<AppEntry> tmpBrowsing = new ArrayList<>();
                ArrayList<AppEntry> tmpIm = new ArrayList<>();
                ArrayList<AppEntry> tmpBank = new ArrayList<>();
                // Caps recommendations at 3 browsing, 3 IM and 2 bank apps. The overflow is copied
                // before subList().clear() removes it from the source. Example: with 5 browsing
                // matches, indices 0-2 stay and 3-4 move to the others.
                if (mBrowsingApps.size() > 3) {
                    tmpBrowsing = new ArrayList<>(mBrowsingApps.subList(3, mBrowsingApps.size()));
                    mBrowsingApps.subList(3, mBrowsingApps.size()).clear();
                }
                if (mImApps.size() > 3) {
                    tmpIm = new ArrayList<>(mImApps.subList(3, mImApps.size()));
                    mImApps.subList(3, mImApps.size()).clear();
                }
                if (mBankApps.size() > 2) {
                    tmpBank = new ArrayList<>(mBankApps.subList(2, mBankApps.size()));
                    mBankApps.subList(2, mBankApps.size()).clear();
                }
                // 推荐区只显示前N个，多余的加到其他区
                mOtherApps.addAll(tmpBrowsing);
                mOtherApps.addAll(tmpIm);
                mOtherApps.addAll(tmpBank);

                // 其他列表按名称排序
                Collections.sort(mOtherApps, new NameComparator());

                //结束Observable
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        mSubscription = observableLoading.subscribe(new rx.Subscriber() {
            @Override
            public void onCompleted() {
                mLoadingProgressView.stopLoading();
                mLoadingView.setVisibility(View.GONE);
                // After loading, the guide is considered when auto-connect is already on or this
                // is the first visit; showGuide then decides whether to actually show it.
                if (AppPrefs.getInstance().getBoolean("auto_connect_switch", false)
                        || AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)
                        ) {
                    showGuide();
                }

                // Without an activity the overlay is still removed, but no adapter is attached.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showGuide above has already run, so mShowListAnimation reflects this
                            // visit; when it is not set, occurAnimPosition stays -1 and
                            // mListPosition is left unchanged.
                            int occurAnimPosition = -1;
                            if (mShowListAnimation) {
                                mListPosition = 0;
                                occurAnimPosition = mListPosition;
                            }

                            ArrayList<AppListItem> aList = new ArrayList<>();
                            // The enabled group comes first and is added only when non-empty; its
                            // children start checked.
                            if (mEnabledPackages != null && mEnabledPackages.size() > 0) {
                                AppListItem enableGroup =
                                        new AppListItem(R.string.bb);

                                for (String pkgName : mEnabledPackages) {
                                    enableGroup.addChild(new AppListItem(pkgName, true, -1));
                                }
                                aList.add(enableGroup);
                                if (occurAnimPosition == 0) {
                                    mListPosition++;    //偏离动画项，position加1
                                }
                            }

                            ArrayList<AppEntry> mRecommApps = getRecommAppList();
                            // Recommended entries arrive from getRecommAppList in browsing, IM,
                            // bank order.
                            if (mRecommApps != null && mRecommApps.size() > 0) {
                                AppListItem iRecommGourp = new AppListItem(R.string.bc);
                                //加入iRecommGroup中
                                for (AppEntry e : mRecommApps) {
                                    int descRes;
                                    // The category picks the description string; any other value
                                    // falls back to the browsing one.
                                    switch (e.category) {
                                        case 0:
                                            descRes = R.string.bm;
                                            break;
                                        case 1:
                                            descRes = R.string.bn;
                                            break;
                                        case 2:
                                            descRes = R.string.bl;
                                            break;
                                        default:
                                            descRes = R.string.bm;
                                            break;
                                    }
                                    iRecommGourp.addChild(new AppListItem(e.packageName, false, descRes));
                                }
                                aList.add(iRecommGourp);
                                // While an animation is pending the recommended group starts with
                                // its animate flag off; scrollToPendingItem later sets the flag on
                                // the group at mListPosition.
                                iRecommGourp.animate = !mShowListAnimation;
                            }

                            // Other apps go last, unchecked and without a description (-1).
                            if (mOtherApps != null && mOtherApps.size() > 0) {
                                AppListItem iOtherGroup = new AppListItem(R.string.ba);
                                for (AppEntry e : mOtherApps) {
                                    iOtherGroup.addChild(new AppListItem(e.packageName, false, -1));
                                }
                                aList.add(iOtherGroup);
                            }

                            // A new adapter replaces any earlier one, and the click handlers read
                            // mAdapter, so from here on they act on this list.
                            mAdapter = new AppListAdapter(mActivity, aList);
                            mListView.setAdapter(mAdapter);
                        }
                    });
                }
            }

            @Override
            public void onNext(Object o) {
            }

            @Override
            public void onError(Throwable throwable) {
                // On failure only the overlay is removed; no adapter is set, so the list stays
                // empty and clicks are ignored.
                mLoadingProgressView.stopLoading();
                mLoadingView.setVisibility(View.GONE);
            }
        });

        EventReporter.report((byte) 1, "", (short) -1);
    }

    @Override
    public final void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Dispatches on the entry_from extra. Both permission sources start the VPN permission
        // flow, the finish action closes the activity, and the animation action schedules the
        // group animation; a missing extra or any other value does nothing.
        if (intent != null && intent.getStringExtra("entry_from") != null) {
            if ("com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS".equals(intent.getStringExtra("entry_from"))) {
                logEvent((byte) 4);
                requestVpnPermission();
            } else if ("com.cmcm.freevpn.intent.VPN_PERM_REQUEST".equals(intent.getStringExtra("entry_from"))) {
                requestVpnPermission();
            } else if ("com.cmcm.freevpn.intent.ACTION_FINISH_SELF".equals(intent.getStringExtra("entry_from"))) {
                if (!mActivity.isFinishing())
                    mActivity.finish();
            } else if ("com.cmcm.freevpn.intent.ACTION_SHOW_LIST_ANIM".equals(intent.getStringExtra("entry_from"))) {
                this.scrollToPendingItem();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While the list animation is still pending, returning to this screen without a connected
        // VPN finishes the activity.
        if (mShowListAnimation && !VpnStatus.isConnected()) {
            if (!mActivity.isFinishing())
                mActivity.finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 列表改变时才save
        if (mSelectionChanged) {
            // Going through a HashSet drops duplicate names before they are joined, so the stored
            // order does not follow the list order.
            HashSet<String> enabledSet = new HashSet<>(mEnabledPackages);
            AppPrefs.getInstance().putString("auto_conn_enabled_list", AppIconLoader.joinToString(enabledSet));
            mSelectionChanged = false;
        }
        EventReporter.report(mAutoConnToggleSwitchBtn.isChecked() ? (byte) 11 : (byte) 10, "", (short) -1);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling here stops onCompleted from touching views after destruction if loading is
        // still running.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }

        // 日志打点，已启用列表的个数
        EventReporter.report((byte) 12, "", (short) getEnableAppList().size());

        if (mAdapter != null) {
            // Clears the adapter's context and drops the adapter and list references held by this
            // view.
            mAdapter.mContext = null;
            mAdapter = null;
        }

        mListView = null;
    }

    @Override
    public final void onCheckedChanged(View view, boolean isActive) {
        int visibility = View.VISIBLE;
        // INVISIBLE keeps the list's layout space while auto-connect is off.
        if (isActive) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        mListView.setVisibility(visibility);
        // The new state is saved at once, so initView restores it the next time.
        AppPrefs.getInstance().putBoolean("auto_connect_switch", isActive);

        // Turning the switch on shows the guide unless VPN permission is granted and a VPN is
        // connected; turning it off never shows the guide.
        if (isActive && (!isVpnPrepared() || !VpnStatus.isConnected())) {
            showGuide();
        }
    }

    final void showGuide() {
        // Flag 0 marks a first visit and 1 a later one, and the same flag picks the reported
        // event. Because the connected check runs last, every connected case ends with tipType 4,
        // and any other case stays at 3.
        int tipType = 3;
        int flag;
        if (AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
            flag = 0;

            if (isVpnPrepared() && VpnStatus.isConnected()) {
                tipType = 5;
            }
            // A first visit arms the list animation, which a later permission success plays.
            mShowListAnimation = true;
        } else {
            if (isVpnPrepared() && VpnStatus.isConnected()) {
                // After the first visit the guide is skipped when VPN permission is granted and a
                // VPN is connected.
                return;
            }

            flag = 1;
        }

        if (VpnStatus.isConnected()) {
            tipType = 4;
        }

        mGuideView = new AutoConnTipDialog(mActivity, flag, tipType);
        mGuideView.show();
        new EventReporter(flag == 0 ? (byte) 2 : (byte) 3, (byte) 1, "", (short) -1).send();
    }

    private static void logCheckBoxState(boolean state, String packageName) {
        // 日志打点
        EventReporter.report(state ? (byte) 21 : (byte) 20, packageName, (short) -1);
    }

    private static void logEvent(byte eventID) {
        new EventReporter(eventID, (byte) 5, "", (short) -1).send();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键
            EventReporter.report((byte) 2, "", (short) -1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setActivity(Activity activity) {
        // handleIntent, onResume and onActivityResult call mActivity in their finish branches
        // without a null check, so it has to be set before any of them reaches those branches.
        mActivity = activity;
    }

    /**
     * The label is resolved once, in the constructor; during loading that happens on the io
     * thread, so NameComparator only reads a stored field.
     */
    public static final class AppEntry {
        String packageName;
        String label;
        int category;

        private AppEntry(String pkg, int c) {
            this.packageName = pkg;
            this.label = AppIconLoader.getAppLabel(pkg);
            this.category = c;
        }
    }

    final ArrayList<String> getEnableAppList() {
        // The stored enabled list; onDestroy also reads it to report its size.
        return AutoConnManager.getEnabledApps();
    }

    // 三个推荐列表
    final ArrayList<String> getBrowsingAppList() {
        // Each recommendation list comes from CloudConfig under cm_vpn with a built-in
        // comma-separated default and is split into package names.
        String names = CloudConfig.getString("cm_vpn", "cloud_auto_conn_recomm_browsing_list",
                "com.android.chrome,com.google.android.youtube,com.pinterest,com.tumblr," +
                        "com.medium.reader,com.android.browser,com.sec.android.app.sbrowser," +
                        "com.UCMobile.intl,com.opera.mini.native,flipboard.app");
        return AppIconLoader.splitToList(names);
    }

    final ArrayList<String> getImAppList() {
        String names = CloudConfig.getString("cm_vpn", "cloud_auto_conn_recomm_im_list",
                "com.whatsapp,com.facebook.katana,com.facebook.orca,com.instagram.android," +
                        "com.twitter.android,com.snapchat.android,jp.naver.line.android," +
                        "com.facebook.lite,com.google.android.talk,com.tencent.mm,com.skype.raider," +
                        "com.bbm,com.google.android.apps.plus,com.android.email," +
                        "com.google.android.gm,com.kakao.talk,org.telegram.messenger,com.bsb.hike");
        return AppIconLoader.splitToList(names);
    }

    final ArrayList<String> getBankAppList() {
        String names = CloudConfig.getString("cm_vpn", "cloud_auto_conn_recomm_bank_list",
                "com.eg.android.AlipayGphone,cmb.pb,com.google.android.apps.walletnfcrel,com" +
                        ".cmbchina.ccd.pluto" +
                        ".cmbActivity,com.paypal.android.p2pmobile,com.mipay.wallet," +
                        "com.chase.sig.android,com" +
                        ".wf.wellsfargomobile,com.creditkarma.mobile,com.snapwork.hdfc,com" +
                        ".sbi.SBIFreedomPlus,com" +
                        ".unionpay,com.axis.mobile,com.usaa.mobile.android.usaa,com.whizdm.moneyview" +
                        ",com.csam.icici" +
                        ".bank.imobile,com.htsu.hsbcpersonalbanking,com.citi.citimobile," +
                        "com.discoverfinancial" +
                        ".mobile,com.venmo,com.infosys.android.ui," +
                        "com.easy.currency.extra.androary,com" +
                        ".msf.kbank.mobile,com.squareup.cash,com.tdbank," +
                        "com.ge.capital.konysbiapp," +
                        "com.fss.umobile,in.chillr,com.yahoo.mobile.client.android" +
                        ".TWStock,com.usbank.mobilebanking,com" +
                        ".pnc.ecommerce.mobile,com.kpmoney.android,com.esunbank," +
                        "com.fubon.mbank,com" +
                        ".infonow.bofa,com.alibaba.aliexpresshd,com.ebay.mobile," +
                        "com.contextlogic.wish,com" +
                        ".myntra.android,com.contextlogic.geek,com.zalora.android," +
                        "com.amazon.mShop" +
                        ".android.shopping,com.lazada.android,com.walmart.android," +
                        "com.kohls.mcommerce" +
                        ".opal," +
                        "com.jabong.android,com.inditex.pullandbear,com.overstock,com.biggu.shopsavvy," +
                        "com.rarewire" +
                        ".forever21,com.hm,com.inditex.zara,com.asos.app,com.reebonz.fashion,com" +
                        ".usablenet.mobile" +
                        ".walgreen,com.ikea.catalogue.android,air.com.avon.mobile.AvonMobile,com" +
                        ".ticketmaster.mobile.android.na,com.kmart.android,com.aircrunch.shopalerts," +
                        "com.jcp,com.seatgeek.android,com.sears.shopyourway,com.priceline.android" +
                        ".negotiator," +
                        "com.stubhub");
        return AppIconLoader.splitToList(names);
    }

    /**
     * Concatenates the capped browsing, IM and bank lists in that order into a new list; the
     * member lists are left unchanged.
     */
    final ArrayList<AppEntry> getRecommAppList() {
        ArrayList<AppEntry> recommAppList = new ArrayList<>();
        if (mBrowsingApps != null && mBrowsingApps.size() > 0)
            recommAppList.addAll(mBrowsingApps);
        if (mImApps != null && mImApps.size() > 0)
            recommAppList.addAll(mImApps);
        if (mBankApps != null && mBankApps.size() > 0)
            recommAppList.addAll(mBankApps);
        return recommAppList;
    }

    private boolean isVpnPrepared() {
        boolean prepared = false;
        // VpnService.prepare returns null once the user has granted VPN permission to this app;
        // without an activity, or if prepare throws, this reports not prepared.
        if (mActivity != null) {
            try {
                prepared = VpnService.prepare(mActivity) == null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prepared;
    }

    /**
     * When permission is already granted this runs the success steps of onActivityResult;
     * otherwise it starts VpnController and launches the consent screen with request code 0, whose
     * result comes back through onActivityResult.
     */
    private void requestVpnPermission() {
        if (mActivity != null) {
            if (isVpnPrepared()) {
                if (mShowListAnimation) {
                    this.scrollToPendingItem();
                    mShowListAnimation = false;
                }
                // On the first success the first-visit flag is cleared and the switch is turned
                // on; later successes only show a toast.
                if (AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                    AppPrefs.getInstance().putBoolean("first_enter_auto_conn_list", false);
                    mAutoConnToggleSwitchBtn.setChecked(true);
                } else {
                    // show toast
                    AppToast.makeText(mActivity, mActivity.getResources().getString(R.string.in),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // 日志打点
                new EventReporter((byte) 5, (byte) 1, "", (short) -1).send();
                Intent intent = null;
                try {
                    intent = VpnService.prepare(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (intent != null) {
                    mVpnController = new VpnController(FreeVPNApplication.getInstance());
                    mVpnController.start();
                    ActivityUtils.startForResult(mActivity, intent, 0);
                } else {
                    // prepare returned null between the two checks, so the success path runs
                    // directly, as if the user had accepted.
                    onActivityResult(0, Activity.RESULT_OK, null);
                }
            }
        }
    }

    private void scrollToPendingItem() {
        // 延迟后对mListPosition处的分组播放动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null && mAdapter != null) {
                    AppListItem item = mAdapter.getGroupItem(mListPosition);
                    if (item != null) {
                        item.animate = true;
                        mListView.animateGroup(mListPosition);
                    }
                }
            }
        }, 500);
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stops the controller started before the consent screen; it is null when that screen was
        // never launched.
        if (mVpnController != null)
            mVpnController.stop();
        if (resultCode == Activity.RESULT_OK) {
            if (mShowListAnimation) {
                this.scrollToPendingItem();
                mShowListAnimation = false;
            }
            if (AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                AppPrefs.getInstance().putBoolean("first_enter_auto_conn_list", false);
                mAutoConnToggleSwitchBtn.setChecked(true);
            } else {
                // show toast
                AppToast.makeText(mActivity, mActivity.getResources().getString(R.string.in),
                        Toast.LENGTH_LONG).show();
            }
            logEvent((byte) 5);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (!mActivity.isFinishing())
                mActivity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        return super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both pager helpers do nothing while mPager is null.
     */
    private void setPagerEnable(boolean enable) {
        DebugLog.isEnabled();
        if (mPager != null)
            mPager.setPagingEnabled(enable, this.getIndex());
    }

    private void setCurrentPage(int page) {
        DebugLog.isEnabled();
        if (mPager != null)
            mPager.setCurrentItem(page);
    }
}
