/*
 * Screen for choosing which installed apps trigger auto-connect, with a toggle that turns the
 * feature on and off. onCreate loads the installed launchable apps on an I/O thread and sorts them
 * into selected, recommended and other groups. The expandable list is then built from those groups
 * on the main thread. Ticking entries edits mSelectedPackages, which onPause saves to preferences
 * whenever mListChanged is set. On first entry a tip dialog sets mShowAnim; the VPN permission
 * flow in onNewIntent, requestVpnPermission and onActivityResult then clears it, marks first entry
 * done, turns the toggle on and animates one group open.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.vpn.VpnStatus;
import com.cmcm.freevpn.report.event.EventReporter;
import com.cmcm.freevpn.toast.AppToast;
import com.cmcm.freevpn.pref.AppPrefs;
import com.cmcm.freevpn.ui.dialog.AutoConnTipDialog;
import com.cmcm.freevpn.ui.adapters.AppListAdapter;
import com.cmcm.freevpn.ui.adapters.AppListItem;
import com.cmcm.freevpn.ui.view.CustomAnimExpandListView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarBuilder;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.AppIconLoader;
import com.cmcm.freevpn.util.DensityUtils;
import com.cmcm.freevpn.util.ViewUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnManager;
import com.taltezo.essential.cloud.CloudConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity also listens to its own toggle and receives onToggleChanged when it flips.
 */
public class AutoConnAppListActivity extends BaseAppCompatActivity implements ToggleSwitchButton.ToggleListener {
    private static final String TAG = AutoConnAppListActivity.class.getSimpleName();
    
    @Bind(R.id.ec)
    protected View mHeaderView;
    
    @Bind(R.id.ed)
    protected ToggleSwitchButton mAutoConnToggleSwitchBtn;

    // 加载中View
    @Bind(R.id.e_)
    protected View mLoadingView;

    // 加载进度View
    @Bind(R.id.eb)
    protected VPNLoadingView mLoadingProgressView;

    // App列表
    @Bind(R.id.ee)
    protected CustomAnimExpandListView mListView;
    
    // 提示Dialog
    private BaseTipDialog mTipDialog;

    /**
     * The handler is created while the activity is constructed on the main thread, so the delayed
     * expand in expandAutoConnGroup runs on that thread.
     */
    private Handler mHandler = new Handler();

    private Subscription mSubscription;
    
    /**
     * Held only between prepare in requestVpnPermission and its release at the start of
     * onActivityResult.
     */
    private VpnController mVpnController;
    /**
     * Set by each child tick and cleared once onPause has written the selection, so visits with no
     * changes skip the write.
     */
    boolean mListChanged = false;
    /**
     * Set when the first-entry tip is shown. While set, the recommended group starts collapsed and
     * onResume closes the screen if the VPN is disconnected. It is cleared once VPN permission is
     * granted.
     */
    boolean mShowAnim = false;
    /**
     * Index of the group that expandAutoConnGroup opens. It is 0 when there is no selected group
     * and 1 when the selected group comes first, so it always points at the recommended group.
     */
    int mAnimGroupIndex = 0;

    /**
     * Filled from the saved enabled list during loading, then edited by taps on list entries.
     */
    ArrayList<String> mSelectedPackages = new ArrayList<>();// 自連列表
    ArrayList<AppEntry> mOtherApps = new ArrayList<>();// 其他App列表
    ArrayList<AppEntry> mBrowsingApps = new ArrayList<>();// 瀏覽類
    ArrayList<AppEntry> mImApps = new ArrayList<>();// 通訊類
    ArrayList<AppEntry> mBankApps = new ArrayList<>();// 金融類
    /**
     * Created only after loading completes, so the listeners check it for null before use.
     */
    AppListAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        ButterKnife.bind(this);

        // 標題欄
        TitleBarBuilder.create((TitleBar) findViewById(R.id.dz))
                .setBackgroundColor(getResources().getColor(R.color.cb))
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).setTitle(R.string.bo);
        
        //初始化Toggle事件
        final boolean autoConnectEnabled = AppPrefs.getInstance().getBoolean("auto_connect_switch", false);
        mAutoConnToggleSwitchBtn.setChecked(autoConnectEnabled);
        mAutoConnToggleSwitchBtn.setOnCheckedChangeListener(this);
        int width = ViewUtils.getScreenWidth(FreeVPNApplication.getInstance());
        // Adjusts the toggle's touch area relative to the header, using the full screen width and
        // 65dp converted to pixels.
        ViewUtils.expandTouchArea(mHeaderView, mAutoConnToggleSwitchBtn, -width, DensityUtils.dpToPx(-65.0F));

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                // Taps that arrive before loading finishes are consumed without effect.
                if (mAdapter == null) {
                    return true;
                }
                final AppListItem child = mAdapter.getChildItem(groupPosition, childPosition);
                if (child != null) {
                    // The item state, the selection list and the event code change together, which
                    // keeps the screen, the saved list and the report in step. mListChanged makes
                    // onPause persist the change.
                    child.checked = !child.checked;
                    if (child.checked) {
                        mSelectedPackages.add(child.packageName);
                        EventReporter.report((byte) 21, child.packageName, (short) -1);
                    } else {
                        mSelectedPackages.remove(child.packageName);
                        EventReporter.report((byte) 20, child.packageName, (short) -1);
                    }
                    mAdapter.notifyDataSetChanged();
                    mListChanged = true;
                }
                return true;
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                // Returning true consumes group taps, so tapping a group header never expands or
                // collapses it.
                return true;
            }
        });
        
        mListView.setVisibility(autoConnectEnabled ? View.VISIBLE : View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        // Setting a listener, even a null one, makes the overlay clickable, so taps do not reach
        // the list beneath it while loading.
        mLoadingView.setOnClickListener(null);
        mLoadingProgressView.start();
        
        Observable<Integer> observable = Observable
                .create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(final Subscriber<? super Integer> subscriber) {
                        // Runs on an I/O thread (see subscribeOn below), so scanning packages and
                        // reading labels stays off the main thread.
                        ArrayList<String> autoConnectPkgs = AutoConnManager.getEnabledPackages();
                        String categoryUrl = "com.android.chrome,com.google.android.youtube,com.pinterest,com.tumblr,com.medium.reader,com.android.browser," +
                                "com.sec.android.app.sbrowser,com.UCMobile.intl,com.opera.mini.native,flipboard.app";
                        String imStrArray = "com.whatsapp,com.facebook.katana,com.facebook.orca,com.instagram.android,com.twitter.android,com.snapchat.android," +
                                "jp.naver.line.android,com.facebook.lite,com.google.android.talk,com.tencent.mm,com.skype.raider,com.bbm,com.google.android." +
                                "apps.plus,com.android.email,com.google.android.gm,com.kakao.talk,org.telegram.messenger,com.bsb.hike";
                        String bankStrArray = "com.eg.android.AlipayGphone,cmb.pb,com.google.android.apps.walletnfcrel,com.cmbchina.ccd.pluto.cmbActivity," +
                                "com.paypal.android.p2pmobile,com.mipay.wallet,com.chase.sig.android,com.wf.wellsfargomobile,com.creditkarma.mobile,com.snapwork.hdfc" +
                                ",com.sbi.SBIFreedomPlus,com.unionpay,com.axis.mobile,com.usaa.mobile.android.usaa,com.whizdm.moneyview,com.csam.icici.bank.imobile" +
                                ",com.htsu.hsbcpersonalbanking,com.citi.citimobile,com.discoverfinancial.mobile,com.venmo,com.infosys.android.ui,com.easy.currency.extra" +
                                ".androary,com.msf.kbank.mobile,com.squareup.cash,com.tdbank,com.ge.capital.konysbiapp,com.fss.umobile,in.chillr,com.yahoo.mobile.client." +
                                "android.TWStock,com.usbank.mobilebanking,com.pnc.ecommerce.mobile,com.kpmoney.android,com.esunbank,com.fubon.mbank,com.infonow.bofa," +
                                "com.alibaba.aliexpresshd,com.ebay.mobile,com.contextlogic.wish,com.myntra.android,com.contextlogic.geek,com.zalora.android,com.amazon" +
                                ".mShop.android.shopping,com.lazada.android,com.walmart.android,com.kohls.mcommerce.opal,com.jabong.android,com.inditex.pullandbear,com" +
                                ".overstock,com.biggu.shopsavvy,com.rarewire.forever21,com.hm,com.inditex.zara,com.asos.app,com.reebonz.fashion,com.usablenet.mobile.walgreen" +
                                ",com.ikea.catalogue.android,air.com.avon.mobile.AvonMobile,com.ticketmaster.mobile.android.na,com.kmart.android,com.aircrunch.shopalerts" +
                                ",com.jcp,com.seatgeek.android,com.sears.shopyourway,com.priceline.android.negotiator,com.stubhub";
                        // Each category list comes from cloud config, with the comma-separated
                        // string above as the fallback. The order of each list later ranks its
                        // recommendations.
                        ArrayList<String> browsingArray = AppIconLoader.splitToList(CloudConfig.getString("cm_vpn", "cloud_auto_conn_recomm_browsing_list", categoryUrl));
                        ArrayList<String> imArray = AppIconLoader.splitToList(CloudConfig.getString("cm_vpn", "cloud_auto_conn_recomm_im_list", imStrArray));
                        ArrayList<String> bankArray = AppIconLoader.splitToList(CloudConfig.getString("cm_vpn", "cloud_auto_conn_recomm_bank_list", bankStrArray));
                        
                        final PackageManager pm = FreeVPNApplication.getInstance().getPackageManager();
                        List<PackageInfo> packages = pm.getInstalledPackages(0);
                        for (int i = 0; i < packages.size(); i++) {
                            String packageName = packages.get(i).packageName;
                            // Only apps with a launcher entry are listed, and the package whose
                            // name matches this activity's Java package is excluded.
                            if (!TextUtils.isEmpty(packageName) && pm.getLaunchIntentForPackage(packageName) != null && !packageName.equals("com.cmcm.freevpn")) {
                                // The checks run in order, so an already enabled app goes only to
                                // the selected list even if it also belongs to a category. An app
                                // in several categories lands in the first match: browsing, then
                                // communication, then finance.
                                if (autoConnectPkgs != null && autoConnectPkgs.contains(packageName)) {
                                    mSelectedPackages.add(packageName);
                                } else if (browsingArray != null && browsingArray.contains(packageName)) {
                                    mBrowsingApps.add(new AppEntry(packageName, 0));
                                } else if (imArray != null && imArray.contains(packageName)) {
                                    mImApps.add(new AppEntry(packageName, 1));
                                } else if (bankArray != null && bankArray.contains(packageName)) {
                                    mBankApps.add(new AppEntry(packageName, 2));
                                } else {
                                    mOtherApps.add(new AppEntry(packageName, -1));
                                }
                            }
                        }
                        // Sorting by position in the configured list puts earlier-listed apps
                        // first. Each comparator receives its own copy of its list.
                        Collections.sort(mBrowsingApps, new IndexComparator(new ArrayList<>(browsingArray)));
                        Collections.sort(mImApps, new IndexComparator(new ArrayList<>(imArray)));
                        Collections.sort(mBankApps, new IndexComparator(new ArrayList<>(bankArray)));

                        // 各类只保留前几个作为推荐，其余放入其他列表
                        ArrayList<AppEntry> browListOver = new ArrayList();
                        ArrayList<AppEntry> imListOver = new ArrayList();
                        ArrayList<AppEntry> bankListOver = new ArrayList();

                        // Example: with five browsing matches, the first three stay as
                        // recommendations and the remaining two move to the other list.
                        // Communication also keeps three, while finance keeps only two.
                        if (mBrowsingApps.size() > 3) {
                            browListOver = new ArrayList(mBrowsingApps.subList(3, mBrowsingApps.size()));
                            mBrowsingApps.subList(3, mBrowsingApps.size()).clear();
                        }
                        if (mImApps.size() > 3) {
                            imListOver = new ArrayList(mImApps.subList(3, mImApps.size()));
                            mImApps.subList(3, mImApps.size()).clear();
                        }
                        if (mBankApps.size() > 2) {
                            bankListOver = new ArrayList(mBankApps.subList(2, mBankApps.size()));
                            mBankApps.subList(2, mBankApps.size()).clear();
                        }
                        mOtherApps.addAll(browListOver);
                        mOtherApps.addAll(imListOver);
                        mOtherApps.addAll(bankListOver);

                        // The other list, including the moved overflow, is ordered by app label
                        // ignoring case. The recommended groups instead keep their config order.
                        Collections.sort(mOtherApps, new NameComparator());

                        // The emitted value is ignored; completion alone triggers the UI build,
                        // because the results travel through the shared fields.
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mSubscription = observable.subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                mLoadingProgressView.stop();
                mLoadingView.setVisibility(View.GONE);
                // showTip runs before the groups are built, so mShowAnim, which showTip sets,
                // already decides the expand index and whether the recommended group starts
                // collapsed.
                if (AppPrefs.getInstance().getBoolean("auto_connect_switch", false)
                        || AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                    showTip();
                }
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 显示提示动画时，mAnimGroupIndex指向推荐列表
                        if (mShowAnim) {
                            // Reset so the index counts from zero for this build; it becomes 1
                            // only if a selected group is added first.
                            mAnimGroupIndex = 0;
                        }
                        ArrayList<AppListItem> groups = new ArrayList();
                        // Selected apps form the first group, each shown checked and with no
                        // category label (-1).
                        if (mSelectedPackages != null && mSelectedPackages.size() > 0) {
                            final AppListItem group = new AppListItem(R.string.bb);
                            for (String packageName : mSelectedPackages) {
                                group.addChild(new AppListItem(packageName, true, -1));
                            }
                            groups.add(group);
                            if (mShowAnim) {
                                mAnimGroupIndex++;
                            }
                        }
                        ArrayList<AppEntry> recomemListTmp = new ArrayList();

                        if (mBrowsingApps != null && mBrowsingApps.size() > 0) {
                            recomemListTmp.addAll(mBrowsingApps);
                        }
                        if (mImApps != null && mImApps.size() > 0) {
                            recomemListTmp.addAll(mImApps);
                        }
                        if (mBankApps != null && mBankApps.size() > 0) {
                            recomemListTmp.addAll(mBankApps);
                        }

                        if (recomemListTmp.size() > 0) {
                            int resId = 0;
                            final AppListItem group = new AppListItem(R.string.bc);
                            for (AppEntry entry : recomemListTmp) {
                                // Category codes set during loading map to label strings; code 0
                                // and any unknown code share the same string.
                                resId = 0;
                                switch (entry.category) {
                                    case 0:
                                        resId = R.string.bm;
                                        break;
                                    case 1:
                                        resId = R.string.bn;
                                        break;
                                    case 2:
                                        resId = R.string.bl;
                                        break;
                                    default:
                                        resId = R.string.bm;
                                        break;
                                }
                                group.addChild(new AppListItem(entry.packageName, false, resId));
                            }
                            groups.add(group);
                            // 显示动画时收起推荐列表
                            group.expanded = !mShowAnim;
                        }
                        //其他应用放最后
                        if (mOtherApps != null && mOtherApps.size() > 0) {
                            final AppListItem group = new AppListItem(R.string.ba);
                            for (AppEntry entry : mOtherApps) {
                                group.addChild(new AppListItem(entry.packageName, false, -1));
                            }
                            groups.add(group);
                        }

                        // Replacing the adapter redraws the whole list; onDestroy later detaches
                        // its listener.
                        mAdapter = new AppListAdapter(AutoConnAppListActivity.this, groups);
                        mListView.setAdapter(mAdapter);
                    }
                });
            }

            @Override
            public void onError(final Throwable e) {
                // On failure the spinner is hidden, but no adapter is set, so the list stays
                // empty.
                mLoadingProgressView.stop();
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(final Integer integer) {
            }
        });
        // Reports event code 1 once per creation of the screen.
        EventReporter.report((byte) 1, "", (short) -1);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // The "entry_from" extra chooses the behaviour, and intents without it are ignored.
        if (intent.getStringExtra("entry_from") == null) {
            return;
        }
        // The usage-permission success source reports an event before the VPN permission step,
        // while the plain VPN request source skips that report.
        if ("com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS".equals(intent.getStringExtra("entry_from"))) {
            reportEvent((byte) 4);
            requestVpnPermission();
        } else if ("com.cmcm.freevpn.intent.VPN_PERM_REQUEST".equals(intent.getStringExtra("entry_from"))) {
            requestVpnPermission();
        } else if ("com.cmcm.freevpn.intent.ACTION_FINISH_SELF".equals(intent.getStringExtra("entry_from"))) {
            if (!isFinishing()) {
                finish();
            }
        } else if ("com.cmcm.freevpn.intent.ACTION_SHOW_LIST_ANIM".equals(intent.getStringExtra("entry_from"))) {
            // Only the delayed group expansion runs here; mShowAnim is left unchanged.
            expandAutoConnGroup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示提示动画且还未连接时关闭页面
        if (mShowAnim) {
            if (!VpnStatus.isConnected()) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mListChanged) {
            // A HashSet removes repeated names and does not keep the list's order.
            HashSet pkgArray = new HashSet(mSelectedPackages);
            // 保存自连列表
            AppPrefs.getInstance().putString("auto_conn_enabled_list", AppIconLoader.join(pkgArray));
            mListChanged = false;
        }
        // Reports the toggle state on every pause, with code 11 for on and 10 for off.
        EventReporter.report(mAutoConnToggleSwitchBtn.isChecked() ? (byte) 11 : (byte) 10, "", (short) -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a load that is still running from calling back into the destroyed
        // screen.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        // The number of enabled packages is cast to short for the report.
        EventReporter.report((byte) 12, "", (short) AutoConnManager.getEnabledPackages().size());
        if (mAdapter != null) {
            // Detaching the listener and dropping the adapter and list view releases their
            // references back to this activity.
            mAdapter.listener = null;
            mAdapter = null;
        }
        mListView = null;
    }

    @Override
    public final void onToggleChanged(final View view, final boolean on) {
        // INVISIBLE rather than GONE keeps the list's space in the layout while the feature is
        // off.
        int visible = on ? View.VISIBLE : View.INVISIBLE;
        mListView.setVisibility(visible);
        AppPrefs.getInstance().putBoolean("auto_connect_switch", on);
        //VPN未授权或未连接时才弹提示
        if (on && (!isVpnPrepared() || !VpnStatus.isConnected())) {
            showTip();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home action reports event 3 and finishes only once; a repeat tap while
                // finishing does nothing.
                if (!isFinishing()) {
                    EventReporter.report((byte) 3, "", (short) -1);
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public final int[] getExcludedViewIds() {
        // Supplies the view id list that the base activity asks for through this override.
        return new int[]{R.id.dy};
    }

    
    /**
     * Picks the dialog type and style from the first-entry flag and the VPN state. On first entry
     * while disconnected it uses type 0 and style 3 and sets mShowAnim. On later entries it
     * returns early when the VPN is prepared and connected, and otherwise uses type 1 and style 3.
     * The final check sets style 4 whenever the VPN is connected, replacing the earlier choice.
     */
    final void showTip() {
        int type = 0;
        int style = 0;
        // 首次进入Auto Connect时显示动画
        if (AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
            type = 0;
            style = 3;
            if (isVpnPrepared() && VpnStatus.isConnected()) {
                style = 5;
            }
            mShowAnim = true;
        } else {
            // 提示用户未连接
            if (isVpnPrepared() && VpnStatus.isConnected()) {
                return;
            }
            type = 1;
            style = 3;
        }
        // 已连接时使用样式4
        if (VpnStatus.isConnected()) {
            style = 4;
        }
        
        mTipDialog = new AutoConnTipDialog(this, type, style);
        mTipDialog.show();
        // 弹对话框后发送打点事件
        byte event = 2;
        // Type 0 reports event 2 and type 1 reports event 3.
        if (type == 0) {
            event = 2;
        } else if (type == 1) {
            event = 3;
        }
        new EventReporter(event, (byte) 1, "", (short) -1).send();
    }


    private void expandAutoConnGroup() {
        // 延迟500ms执行展开动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may be destroyed by the time the delay ends, so the list and adapter
                // are checked for null. The item's expanded flag is set to match the animated
                // expand.
                if (mListView != null && mAdapter != null) {
                    final AppListItem group = mAdapter.getGroupItem(mAnimGroupIndex);
                    if (group != null) {
                        group.expanded = true;
                        mListView.animateExpandGroup(mAnimGroupIndex);
                    }
                }
            }
        }, 500);
    }

    private void requestVpnPermission() {
        // With consent already granted, this follows the RESULT_OK branch of onActivityResult but
        // does not report event 5.
        if (isVpnPrepared()) {
            if (mShowAnim) {
                expandAutoConnGroup();
                mShowAnim = false;
            }
            if (AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                AppPrefs.getInstance().putBoolean("first_enter_auto_conn_list", false);
                mAutoConnToggleSwitchBtn.setChecked(true);
            } else {
                AppToast.makeText(this, getResources().getString(R.string.in), Toast.LENGTH_LONG).show();
            }
        } else  {
            new EventReporter((byte) 5, (byte) 1, "", (short) -1).send();
            Intent intent;
            try {
                // VpnService.prepare returns an intent when the user still has to consent; if it
                // throws, the request stops with no feedback.
                intent = VpnService.prepare(this);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (intent != null) {
                // The controller is prepared before the consent screen opens and is released in
                // onActivityResult, which receives request code 0.
                mVpnController = new VpnController(FreeVPNApplication.getInstance());
                mVpnController.prepare();
                ActivityUtils.startActivityForResult(this, intent, 0);
            } else {
                // A null intent means consent already exists, so the result path runs directly as
                // an OK result.
                onActivityResult(0, RESULT_OK, null);
            }
        }
    }
    
    /**
     * VpnService.prepare returns null once this app holds VPN consent; any exception counts as not
     * prepared.
     */
    private boolean isVpnPrepared() {
        boolean preparedVpn = false;
        try {
            Intent intent = VpnService.prepare(this);
            if (intent == null) {
                preparedVpn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preparedVpn;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mVpnController != null) {
            // Released before the result is checked, so it is freed whether the user accepted or
            // cancelled.
            mVpnController.release();
        }
        if (resultCode == RESULT_OK) {
            if (mShowAnim) {
                expandAutoConnGroup();
                mShowAnim = false;
            }
            // On first entry the flag is cleared and the toggle is turned on; later grants only
            // show a toast.
            if (AppPrefs.getInstance().getBoolean("first_enter_auto_conn_list", true)) {
                AppPrefs.getInstance().putBoolean("first_enter_auto_conn_list", false);
                mAutoConnToggleSwitchBtn.setChecked(true);
            } else {
                AppToast.makeText(this, getResources().getString(R.string.in), Toast.LENGTH_LONG).show();
            }
            reportEvent((byte) 5);
        } else if (resultCode == RESULT_CANCELED) {
            // Declining VPN consent closes the screen.
            if (!isFinishing()) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Orders entries by the position of their package in the configured list. Example: for the
     * list [x, y, z], entries z and x compare as 2 - 0, so x comes first. Entries are only added
     * when their package is in the list, so each index is at least 0.
     */
    final class IndexComparator implements Comparator {
        private ArrayList<String> order = new ArrayList();

        @Override
        public int compare(final Object o, final Object o2) {
            AppEntry entry1 = (AppEntry) o;
            AppEntry entry2 = (AppEntry) o2;
            int pos1 = order.indexOf(entry1.packageName);
            int pos2 = order.indexOf(entry2.packageName);
            return pos1 - pos2;
        }

        public IndexComparator(ArrayList<String> cfgArray) {
            order = cfgArray;
        }
    }

    final class NameComparator implements Comparator{

        @Override
        public int compare(final Object o, final Object o2) {
            AppEntry entry1 = (AppEntry) o;
            AppEntry entry2 = (AppEntry) o2;
            // Labels were fetched once when each entry was created.
            return entry1.label.compareToIgnoreCase(entry2.label);
        }
    }

    /**
     * Sends the given event code with a fixed second code of 5.
     */
    private static void reportEvent(byte event) {
        new EventReporter(event, (byte) 5, "", (short) -1).send();
    }
    
    /**
     * Holds a package name, its label looked up once at construction, and the category code set
     * during loading: 0, 1 and 2 for the three recommendation lists, and -1 for others.
     */
    public static final class AppEntry {

        String packageName;
        String label;
        int category;

        private AppEntry(final String packageName, final int category) {
            this.packageName = packageName;
            // The label lookup runs here, which during loading means on the I/O thread.
            label = AppIconLoader.getAppLabel(packageName);
            this.category = category;
        }
        
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is reported before the normal handling runs.
            EventReporter.report((byte) 2, "", (short) -1);
        }
        return super.onKeyDown(keyCode, event);
    }

}
