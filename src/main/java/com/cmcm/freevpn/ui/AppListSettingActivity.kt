/*
 * Lets the user pick which installed apps go on a list, in one of two modes chosen by an intent
 * extra: bypass mode, backed by BypassVpnSettingsPresenter, or auto-connect mode, backed by
 * AutoConnectAppListProvider. onCreate loads launchable packages on an IO thread and hands them to
 * the provider, which splits them into enabled, suggested and other lists. rebuildList then turns
 * those lists into groups for an expandable list on the main thread. Child clicks edit
 * bypassPackages and set listChanged, and onPause writes the list back only when that flag is set.
 * showNextDialog, requestVpnPermission and onActivityResult chain the permission steps, and
 * waitingForVpn carries state between them.
 */
package com.cmcm.freevpn.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.MainActivityPagerSlidingTab
import com.cmcm.freevpn.R
import com.cmcm.freevpn.data.CounterState
import com.cmcm.freevpn.extensions.startIntent
import com.cmcm.freevpn.permission.UsageAccessHelper
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.report2.AutoConnectPageEvent
import com.cmcm.freevpn.report2.BypassEvent
import com.cmcm.freevpn.report2.MenuEvent
import com.cmcm.freevpn.report2.PermConversionEvent
import com.cmcm.freevpn.toast.ToastCompat
import com.cmcm.freevpn.ui.adapter.AutoConnAdapter
import com.cmcm.freevpn.ui.adapter.TreeNode
import com.cmcm.freevpn.ui.dialog.BypassVpnDialog
import com.cmcm.freevpn.ui.dialog.PermissionDialog
import com.cmcm.freevpn.ui.view.CustomAnimExpandListView
import com.cmcm.freevpn.ui.view.TitleBar
import com.cmcm.freevpn.ui.view.TitleBarHelper
import com.cmcm.freevpn.ui.view.VPNLoadingView
import com.cmcm.freevpn.util.ActivityUtils
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.util.PackageUtils
import com.cmcm.freevpn.util.ViewUtils
import com.cmcm.freevpn.vpnservice.VpnServiceManager
import de.greenrobot.event.EventBus
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

/**
 * Implements the toggle listener so the header switch drives onCheckedChanged.
 */
class AppListSettingActivity : BaseAppCompatActivity(), ToggleSwitchButton.OnCheckedChangeListener {
    //UI数据
    private var adapter: AutoConnAdapter? = null
    /**
     * Holds the PermissionDialog opened by showNextDialog; onDestroy dismisses it if it is still
     * showing.
     */
    private var loadingDialog: CmsAlertDialogBuilder? = null
    /**
     * Shown while the system VPN consent screen is up, and hidden at the start of
     * onActivityResult.
     */
    private var vpnProgressDialog: VpnPermissionWindow? = null

    /**
     * Disposed in onDestroy so the main-thread callbacks of the loading job are not delivered
     * after the screen is gone.
     */
    private var loadSubscription: Disposable? = null

    /**
     * Assigned once in onCreate from isBypassMode; titles, the enabled flag and the saved list all
     * come from this object.
     */
    private lateinit var mAppListSettingDelegate: BaseAppListProvider
    // index of the group expanded by scheduleScrollToGroup
    private var scrollGroup = 0
    /** 本地的应用列表是否已经更改 */
    private var listChanged = false
    /** 是否在等待Vpn权限状态*/
    private var waitingForVpn = false
    /** true Vpn绕开模式,false: 自动连接模式 */
    private var isBypassMode = false
    /**
     * Runs the delayed group expansion and the exit dialog posted from onKeyDown.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    //核心业务数据
    private val bypassPackages = ArrayList<String>()

    /**
     * Filled from the provider's notEnabled list on the IO thread; rebuildList shows it as the
     * last group.
     */
    private val otherApps = ArrayList<AppData>()
    /**
     * Views are looked up lazily on first use, so they must not be read before setContentView in
     * onCreate.
     */
    private val auto_conn_toggle_switch_btn by lazy { findViewById<ToggleSwitchButton>(R.id.auto_conn_toggle_switch_btn) }
    private val app_name by lazy { findViewById<TextView>(R.id.app_name) }
    private val auto_conn_header by lazy { findViewById<View>(R.id.auto_conn_header) }
    private val list by lazy { findViewById<CustomAnimExpandListView>(R.id.list) }
    private val auto_conn_loading_view by lazy { findViewById<View>(R.id.auto_conn_loading_view) }
    private val auto_conn_loading_progress_view by lazy { findViewById<VPNLoadingView>(R.id.auto_conn_loading_progress_view) }
    /**
     * Apps the provider recommends; each one's type is mapped to a subtitle in rebuildList.
     */
    private val suggestedApps = ArrayList<AppData>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_conn_app_list)
        // The extra defaults to false, so an intent without it opens auto-connect mode; start()
        // sets it to true.
        if (intent.getBooleanExtra(byPassModeKey,false)) {
            isBypassMode = true
        }
        mAppListSettingDelegate = if (isBypassMode) BypassVpnSettingsPresenter() else AutoConnectAppListProvider()
        val b = TitleBarHelper.create(findViewById<View>(R.id.titleBar) as TitleBar)
        b.setBackground(resources.getColor(R.color.gen_primary_color))
                .setBackListener({
                    if (shouldConfirmExit()) {
                        showExitConfirmDialog()
                    } else {
                        finish()
                    }
                })
                .setTitle(mAppListSettingDelegate.mainTitleRes)
        // The switch state is set before the listener is attached, so this first value does not
        // call onCheckedChanged.
        auto_conn_toggle_switch_btn.setChecked(mAppListSettingDelegate.isBypassVpnEnabled)
        auto_conn_toggle_switch_btn.setOnCheckedChangeListener(this)
        app_name.setText(mAppListSettingDelegate.offTitleRes)
        val width = ViewUtils.getScreenWidth(FreeVPNApplication.getInstance())
        ViewUtils.expandTouchArea(auto_conn_header, auto_conn_toggle_switch_btn, -width, -65)
        // A child click flips the item's checked flag and keeps bypassPackages in step: checking
        // adds the package, unchecking removes it. The item stays in its current group until the
        // list is rebuilt. Returning true marks the click as handled.
        list.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val item = adapter?.getChildItem(groupPosition, childPosition)
            if (item != null) {
                item.checked = !item.checked
                if (item.checked) {
                    if (isBypassMode) {
                        ToastCompat.makeText(this@AppListSettingActivity,
                            resources.getString(R.string.vpn_bypass_list_change_on, PackageUtils.getAppLabel(item.packageName)), Toast.LENGTH_LONG)!!.show()
                    }
                    bypassPackages.add(item.packageName)
                    reportAppToggle(item.packageName, true)
                } else {
                    if (isBypassMode) {
                        ToastCompat.makeText(this@AppListSettingActivity,
                            resources.getString(R.string.vpn_bypass_list_change_off, PackageUtils.getAppLabel(item.packageName)), Toast.LENGTH_LONG)!!.show()
                    }
                    bypassPackages.remove(item.packageName)
                    reportAppToggle(item.packageName, false)
                }
                adapter?.notifyDataSetChanged()
                // This flag makes onPause save the list and lets shouldConfirmExit ask before
                // leaving.
                listChanged = true

            }
            true
        }
        // Group clicks are consumed and do nothing, so the user cannot collapse or expand groups;
        // expansion comes only from the TreeNode flag and scheduleScrollToGroup.
        list.setOnGroupClickListener { parent, v, groupPosition, id -> true }
        // INVISIBLE, not GONE, keeps the list's space in the layout while the feature is off.
        list.visibility = if (mAppListSettingDelegate.isBypassVpnEnabled) View.VISIBLE else View.INVISIBLE

        // setOnClickListener makes a view clickable even with a null listener, so the overlay
        // absorbs taps on the list beneath it while loading.
        auto_conn_loading_view.visibility = View.VISIBLE
        auto_conn_loading_view.setOnClickListener(null)
        auto_conn_loading_progress_view.start()

        val autoBlock = intent?.getBooleanExtra(autoEnableKey, false) ?: false
        loadSubscription =
            Completable.create(object : CompletableOnSubscribe {
                override fun subscribe(e: CompletableEmitter) {
                    val application = FreeVPNApplication.getInstance()
                    val manager = application!!.getPackageManager()
                    // GET_PERMISSIONS fills requestedPermissions, which the bypass-mode filter
                    // below reads.
                    val apps = manager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
                    // Keeps only packages that have a launch intent and are not this app. In
                    // bypass mode it also requires the INTERNET permission; a null permission
                    // array counts as none.
                    val filtered = apps.filter { item ->
                        var hasNeedPermission = true
                        if (isBypassMode) {
                            val permissions = item.requestedPermissions ?: emptyArray()
                            hasNeedPermission = permissions.contains(android.Manifest.permission.INTERNET)
                        }
                        !item.packageName.isNullOrEmpty() && manager.getLaunchIntentForPackage(item.packageName) != null
                            && item.packageName != "com.cmcm.freevpn" && hasNeedPermission
                    }

                    // The lists are written on the IO thread and read on the main thread only
                    // after onComplete. enableStateUpdate seeds listChanged, so onPause can save
                    // even if the user changes nothing.
                    val result = mAppListSettingDelegate.buildBypassAppList(ArrayList(filtered), autoBlock)
                    listChanged = result.enableStateUpdate
                    bypassPackages.addAll(result.enabled)
                    suggestedApps.addAll(result.recommend)
                    otherApps.addAll(result.notEnabled)
                    e.onComplete()
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                // showNextDialog runs when the feature is enabled or the auto-connect switch
                // preference is on. With both off, it runs only in bypass mode and only if the
                // intro dialog has not been shown yet.
                hideLoading()
                if (!mAppListSettingDelegate.isBypassVpnEnabled) {
                    if (!FreeVPNPref.getIns().isAutoConnectSwitchOn()) {
                        if (isBypassMode && !BypassVpnDialog.isDialogShown()) {
                            showNextDialog()
                        }
                    } else {
                        showNextDialog()
                    }
                } else {
                    showNextDialog()
                }
                // showNextDialog may already have set waitingForVpn. In that case scrollGroup is
                // recomputed and the suggested group starts collapsed, ready for the later expand
                // animation.
                rebuildList(waitingForVpn)
            }, {
                // On error only the overlay is hidden; no list is built.
                hideLoading()
            })

        reportPageAction(1)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents without a string entry_from extra are ignored.
        val entryFrom = intent?.getStringExtra(entryFromKey) ?: return
        when (entryFrom) {
            // Arrives once usage access is granted; it reports the conversion and moves on to the
            // VPN consent step.
            permSuccessAction -> {
                reportPageEvent(4)
                PermConversionEvent.sendPermConversion(2)
                requestVpnPermission()
            }
            vpnPermAction -> requestVpnPermission()
            finishSelfAction -> {
                if (!isFinishing) {
                    finish()
                }
            }
            showListAnimAction -> {
                scheduleScrollToGroup()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If the screen returns while a permission step is pending and usage access is still
        // missing, it closes.
        if (waitingForVpn) {
            val b = UsageAccessHelper.hasUsageAccess()
            if (!b && !isFinishing) {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Writes the edited list back once per change, then clears the flag so repeated pauses do
        // not save it again.
        if (listChanged) {
            mAppListSettingDelegate.bypassAppList = bypassPackages
            listChanged = false
        }
        // Reports 11 when the switch is on and 10 when it is off.
        reportPageAction(if (auto_conn_toggle_switch_btn.isChecked()) 11 else 10)
    }

    override fun onDestroy() {
        super.onDestroy()
        val b = loadSubscription
        if (b != null && !b.isDisposed) {
            loadSubscription?.dispose()
        }
        if(!isBypassMode) {
            // In auto-connect mode, reports how many packages the provider holds as the page
            // closes.
            AutoConnectPageEvent.sendAutoConnectPage(12, "", mAppListSettingDelegate.bypassAppList.size.toShort())
        }
        adapter?.releaseContext()
        adapter = null
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Shows or hides the list and stores the enabled flag. In bypass mode a flag change counts as
     * a list change, so onPause saves it. Turning the switch on while VPN consent or usage access
     * is missing starts the permission chain.
     */
    override fun onCheckedChanged(v: View, isChecked: Boolean) {
        list.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE

        mAppListSettingDelegate.isBypassVpnEnabled = isChecked
        if (isBypassMode) {
            listChanged = true
        }
        if (isChecked) {
            if (!isVpnPrepared() ||!UsageAccessHelper.hasUsageAccess()) {
                showNextDialog()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (!isFinishing) {
                    reportPageAction(3)
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Names the root layout as the view that fits system windows.
     */
    override fun getFitsSystemWindowsViewIds(): IntArray {
        return intArrayOf(R.id.root_layout)
    }

    private fun hideLoading() {
        auto_conn_loading_progress_view.stop()
        auto_conn_loading_view.visibility = View.GONE
    }

    /**
     * Reports 21 or 20 per toggled package, only in auto-connect mode.
     */
    private fun reportAppToggle(pkgName: String, checked: Boolean) {
        if (!isBypassMode) {
            AutoConnectPageEvent.sendAutoConnectPage(if (checked) 21 else 20, pkgName, -1)
        }
    }

    /**
     * The first callback only closes the screen. The second posts a CounterState on EventBus,
     * opens the main activity in a new task with entry_from 111, and then closes this screen.
     */
    private fun showExitConfirmDialog() {
        BypassVpnDialog.showBypassIntro(this, {
            finish()
        }, {
            val event = CounterState()
            event.index = 15
            event.active = true
            event.ready = true
            EventBus.getDefault().post(event)
            val intent = Intent(FreeVPNApplication.getInstance(), MainActivityPagerSlidingTab::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("entry_from", 111)
            startIntent(intent)
            finish()
        })
    }

    /**
     * In bypass mode the intro dialog is marked shown before it is shown, so it appears only once.
     * Its OK path turns the switch on, rebuilds the list and calls this method again. That second
     * call skips the dialog and goes to the usage-access step.
     */
    private fun showNextDialog() {
        if (isBypassMode) {
            if (!BypassVpnDialog.isDialogShown()) {
                val cancelListener = {
                    FreeVPNPref.getIns().setBypassVpnEnabled(false)
                    finish()
                }
                val okListener = {
                    FreeVPNPref.getIns().setBypassVpnEnabled(true)
                    auto_conn_toggle_switch_btn.setChecked(true)
                    rebuildList(true)
                    showNextDialog()
                }
                BypassVpnDialog.markDialogShown()
                BypassVpnDialog(this, 0L, cancelListener, okListener).show()
                MenuEvent(30).send()
            } else if (!UsageAccessHelper.hasUsageAccess()) {
                // Sends the user to grant usage access. The intent that comes back carries the
                // bypass extra, so this screen reopens in bypass mode.
                val intent = Intent()
                intent.setClass(FreeVPNApplication.getInstance()!!, AppListSettingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("title_type", 8)
                intent.putExtra(byPassModeKey, true)
                UsageAccessHelper.startActivityForPermission(intent)
            }

        } else {
            // Picks the title and style for the permission dialog. For example, with the switch
            // preference off, VPN consent missing and usage access granted, title starts at 3 with
            // style 1 and is then set to 4. With the preference off and both permissions present,
            // no dialog opens.
            val pref = FreeVPNPref.getIns()
            val dialogStyle: Int
            var title: Int
            if (pref.isAutoConnectSwitchOn()) {
                title = if (isVpnPrepared() && UsageAccessHelper.hasUsageAccess()) 5 else 3
                // Set whenever the switch preference is on, so the later consent result expands
                // the list and clears the flag.
                waitingForVpn = true
                dialogStyle = 0
            } else {
                if (isVpnPrepared() && UsageAccessHelper.hasUsageAccess()) {
                    return
                }
                title = 3
                dialogStyle = 1
            }
            if (UsageAccessHelper.hasUsageAccess()) {
                title = 4
            }
            loadingDialog = PermissionDialog(this, dialogStyle, title)
            loadingDialog!!.show()

            if (!isBypassMode) {
                if (dialogStyle == 0) {
                    AutoConnectPageEvent(2, 1, "", -1).send()
                } else if (dialogStyle == 1) {
                    AutoConnectPageEvent(3, 1, "", -1).send()
                }
            }
        }
    }

    /**
     * Builds up to three groups in order: selected, suggested and others. An empty list adds no
     * group. When initData is true, scrollGroup becomes the index the suggested group will have.
     * For example, 2 selected and 3 suggested apps give groups [selected, suggested, others] with
     * scrollGroup 1. When initData is false, the old scrollGroup is kept.
     */
    private fun rebuildList(initData: Boolean) {
        if (initData) {
            scrollGroup = 0
        }
        val builder = ArrayList<TreeNode>()
        if (bypassPackages.size > 0) {
            val group = TreeNode(mAppListSettingDelegate.selectedTitleRes)
            for (item in bypassPackages) {
                group.addChild(TreeNode(item, true, -1))
            }
            builder.add(group)
            if (initData) {
                scrollGroup++
            }
        }
        if (suggestedApps.size > 0) {
            val group = TreeNode(R.string.vpn_ac_apps_suggested)
            for (item in suggestedApps) {
                // TYPE_NONE reuses the hide subtitle; TYPE_BLOCK and unknown types get -1.
                val subTitle = when (item.type) {
                    AppData.TYPE_HIDE -> R.string.vpn_ac_suggested_subtitle_hide
                    AppData.TYPE_PROTECT -> R.string.vpn_ac_suggested_subtitle_protect
                    AppData.TYPE_ENCRYPT -> R.string.vpn_ac_suggested_subtitle_encrypt
                    AppData.TYPE_NONE -> R.string.vpn_ac_suggested_subtitle_hide
                    else -> -1
                }
                group.addChild(TreeNode(item.pkgName, false, subTitle))
            }
            builder.add(group)
            // When starting fresh, the suggested group stays collapsed so scheduleScrollToGroup
            // can animate it open.
            group.expanded = !initData
        }
        if (otherApps.size > 0) {
            val group = TreeNode(mAppListSettingDelegate.othersTitleRes)
            for (item in otherApps) {
                group.addChild(TreeNode(item.pkgName, false, -1))
            }
            builder.add(group)
        }
        // Each call makes a new adapter; selected entries start checked and all others unchecked,
        // as set by the TreeNode flags above.
        adapter = AutoConnAdapter(this, builder)
        list.setAdapter(adapter)
    }

    /**
     * After 500 ms, animates open the group at scrollGroup. It does nothing if the adapter is gone
     * or no group exists at that index.
     */
    private fun scheduleScrollToGroup() {
        mainHandler.postDelayed({
            if (list != null) {
                if (adapter != null) {
                    val item = adapter!!.getGroupItem(scrollGroup)
                    if (item != null) {
                        item.expanded = true
                        list.animateExpandGroup(scrollGroup)
                    }
                }
            }

        }, 500)
    }

    /**
     * If consent already exists, it clears waitingForVpn, then either turns the switch on or shows
     * a toast; this path runs in both modes. Otherwise a non-null prepare intent opens the system
     * consent screen with request code 0. A null intent calls onActivityResult directly with
     * RESULT_OK. An exception from prepare stops the chain.
     */
    private fun requestVpnPermission() {
        if (isVpnPrepared()) {
            if (waitingForVpn) {
                scheduleScrollToGroup()
                waitingForVpn = false
            }
            //如果开关打开，打开自动连接
            val pref = FreeVPNPref.getIns()
            if (pref.isAutoConnectSwitchOn()) {
                FreeVPNPref.getIns().markFirstAdTaskVisible()
                auto_conn_toggle_switch_btn.setChecked(true)
            } else {
                val toast = ToastCompat.makeText(this, resources.getString(R.string.vpn_toast_ac_issue_fixed), Toast.LENGTH_LONG)
                toast!!.show()
            }
            return
        } else {
            if (!isBypassMode) {
                AutoConnectPageEvent(5, 1, "", -1).send()
            }
        }
        //提示用户打开对话框
        var prepareIntent: Intent? = null
        try {
            prepareIntent = VpnService.prepare(this)
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        if (prepareIntent != null) {
            vpnProgressDialog = VpnPermissionWindow(FreeVPNApplication.getInstance())
            vpnProgressDialog!!.show()

            ActivityUtils.startActivityForResultSafely(this, prepareIntent, 0)
        } else {
            //直接模拟授权成功
            onActivityResult(0, Activity.RESULT_OK, null)
        }
    }

    /**
     * prepare returns null once this app holds VPN consent; an exception counts as not prepared.
     */
    private fun isVpnPrepared(): Boolean {
        try {
            return VpnService.prepare(this) == null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Handles any request code. RESULT_OK finishes the waiting step and, in auto-connect mode,
     * turns the switch on or shows a toast. RESULT_CANCELED closes the screen. Other codes only
     * reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        vpnProgressDialog?.hide()
        if (resultCode == Activity.RESULT_OK) {
            if (waitingForVpn) {
                scheduleScrollToGroup()
                waitingForVpn = false
            }
            //如果开关打开，打开自动连接
            if (!isBypassMode) {
                val pref = FreeVPNPref.getIns()
                if (pref.isAutoConnectSwitchOn()) {
                    FreeVPNPref.getIns().markFirstAdTaskVisible()
                    auto_conn_toggle_switch_btn.setChecked(true)
                } else {
                    val toast = ToastCompat.makeText(this, resources.getString(R.string.vpn_toast_ac_issue_fixed), Toast.LENGTH_LONG)
                    toast!!.show()
                }
            }
            reportPageEvent(5)
        } else if (resultCode == Activity.RESULT_CANCELED && !isFinishing) {
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * In bypass mode only the page-open code 1 is reported, as a BypassEvent; in auto-connect mode
     * every code is sent as a byte.
     */
    private fun reportPageAction(oper: Int) {
        if (isBypassMode) {
            if (oper == 1) {
                BypassEvent(2L, 1L).send()
            }
        } else {
            AutoConnectPageEvent.sendAutoConnectPage(oper.toByte(), "", -1)
        }
    }

    /**
     * Sends the page code with source 5, only in auto-connect mode.
     */
    private fun reportPageEvent(page: Int) {
        if (!isBypassMode) {
            AutoConnectPageEvent(page.toByte(), 5, "", -1).send()
        }
    }

    //确认对话框关闭控制
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back reports code 2. If an exit needs confirming, the dialog is posted to the handler
        // and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportPageAction(2)
            if (shouldConfirmExit()) {
                mainHandler.post {
                    showExitConfirmDialog()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * True only after a list change, in the bypass presenter, and while the VPN manager reports
     * state 7.
     */
    private fun shouldConfirmExit(): Boolean {
        if (listChanged && mAppListSettingDelegate is BypassVpnSettingsPresenter) {
            if (VpnServiceManager.getInstance().getState() == 7) {
                return true
            }
        }
        return false
    }

    companion object {
        private val TAG = AppListSettingActivity::class.java.simpleName
        private const val byPassModeKey = "by_pass_mode"
        @JvmStatic val showListAnimAction = "com.cmcm.freevpn.intent.ACTION_SHOW_LIST_ANIM"
        @JvmStatic val finishSelfAction = "com.cmcm.freevpn.intent.ACTION_FINISH_SELF"
        @JvmStatic val vpnPermAction = "com.cmcm.freevpn.intent.VPN_PERM_REQUEST"
        @JvmStatic val permSuccessAction = "com.cmcm.freevpn.intent.SOURCE_APP_USAGE_PERMISSION_SUCCESS"
        @JvmStatic val entryFromKey = "entry_from"
        @JvmStatic val autoEnableKey = "auto_enable"
        /**
         * Opens the screen in bypass mode; the key is private, so callers outside this class use
         * start() for that mode.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AppListSettingActivity::class.java)
            intent.putExtra(byPassModeKey, true)
            context.startIntent(intent)
        }
    }

    /**
     * A package name paired with one of the TYPE constants; as a data class, equality compares
     * both fields.
     */
    data class AppData(val pkgName: String, val type: Int) {

        /**
         * The label is read from the package manager on first access and cached per instance.
         */
        val mAppName: String by lazy {
            PackageUtils.getAppLabel(this.pkgName)
        }

        companion object {
            const val TYPE_NONE = -1
            const val TYPE_HIDE = 0
            const val TYPE_PROTECT = 1
            const val TYPE_ENCRYPT = 2
            const val TYPE_BLOCK = 3
        }


    }

}
