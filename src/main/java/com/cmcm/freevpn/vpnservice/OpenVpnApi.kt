/*
 * Adapts the OpenVPN core and a local Shadowsocks service to the app's VPN interfaces. It parses
 * OpenVPN config text into profiles, starts either engine when a server is selected, stops them,
 * and fetches region configs and user info from the cloud service. Status flows back the other
 * way: the class registers itself as a log, state and Shadowsocks status listener and forwards
 * each event to whichever single traffic, info or message listener is currently set. UI traffic
 * comes through one LiveData observer that is moved between the OpenVPN and Shadowsocks feeds on
 * the main thread, depending on which engine is active. The OpenVPNService reference, obtained by
 * release() through bindService, must be present before setMode, stopVpn and startForeground can
 * act on the tunnel, and the companion's binding flag and one-slot request queue are shared by
 * every instance.
 */
package com.cmcm.freevpn.vpnservice

import android.app.Notification
import android.arch.lifecycle.Observer
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.widget.Toast
import app.vpnstate.VpnLevel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.config.CloudConfig
import com.cmcm.freevpn.cloud.VpnCloudService
import com.cmcm.freevpn.cloud.DeleteQuotaFunc
import com.cmcm.freevpn.cloud.error.CloudError
import com.cmcm.freevpn.cloud.error.RetrofitException
import com.cmcm.freevpn.cloud.model.SimpleUserInfo
import com.cmcm.freevpn.cloud.model.VPNConfig
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.report2.ConnectionBehaviorEvent
import com.cmcm.freevpn.report2.ConnectionErrorEvent
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.SyncLock
import com.cmcm.freevpn.vpnservice.listener.UserInfoListener
import com.cmcm.freevpn.vpnservice.libopenvpn.ui.StartOpenVpn
import com.cmcm.freevpn.vpnservice.service.ConnectionInfoManager
import com.vm.shadowsocks.core.LocalVpnService
import com.vm.shadowsocks.core.ShadowsocksTrafficProvider
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.LogItem
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.OpenVPNTrafficProvider
import de.blinkt.openvpn.core.PRNGFixes
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import java.io.IOException
import java.io.StringReader
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Holds at most one listener of each kind, so adding a listener replaces the previous one. The add
 * and remove methods also register or unregister this object with the static VpnStatus and
 * LocalVpnService hubs.
 */
class OpenVpnApi : IRegionApi, IVPNApi, VpnEventListener, LocalVpnService.StatusListener, VpnStatus.ByteCountListener, VpnStatus.LogListener, VpnStatus.StateListener {

    /**
     * Set only by serviceConnection once the bind started in release() completes, and cleared when
     * the system kills the service; it is null in between, so every use checks it first.
     */
    protected var service: OpenVPNService? = null

    private var trafficListener: VpnCallbacks.TrafficListener? = null

    private var infoListener: VpnCallbacks.InfoListener? = null

    private var messageListener: VpnCallbacks.MessageListener? = null

    private var started = false
    private var lastProfile : String = ""
    private val context: Context
    private val handler: Handler
    /**
     * Supplies the context used for the Shadowsocks error toast and the LocalVpnService start in
     * selectServer.
     */
    private val urlValidator: ServerUrlValidator?

    private val trafficObserver = Observer<Pair<Long, Long>> { pair ->
        trafficListener?.run { onTraffic(pair!!.first, pair.second, 0, 0) }
    }


    /**
     * Completes the bind started by release(): it takes the service from its local binder and
     * clears the shared binding flag so that a later release() may bind again.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, binder: IBinder?) {
            try {
                // If the cast fails, service stays null but binding is still cleared below, so
                // release() can try again.
                val binder = binder as OpenVPNService.LocalBinder
                service = binder.getService()
            } catch (e: Exception) {
                // Ignore
            }

            binding = false
        }

        //don't auto reconnect
        override fun onServiceDisconnected(className: ComponentName?) {
            // This is called if the service is killed by the system
            service = null
            binding = false
            // Rebinds half a second after the service dies by calling release(), which binds with
            // BIND_AUTO_CREATE only when service is null and no bind is pending; any exception
            // from it is swallowed.
            handler.postDelayed(Runnable {
                try {
                    release()
                } catch (ignore: Exception) {
                }
            }, 500)
        }
    }

    internal val emptyRunnable = Runnable { }


    /**
     * Uses the application context and the main looper, so posted observer changes and the delayed
     * rebind run on the UI thread whatever thread made the call.
     */
    init {
        this.context = FreeVPNApplication.getInstance()!!
        handler = Handler(Looper.getMainLooper())
        this.urlValidator = ServerUrlValidator(context)
    }

    /**
     * Prepares the OpenVPN core rather than stopping anything: it applies the PRNG fixes, ignoring
     * any failure, and then points the status log cache at the app cache directory.
     */
    override fun disconnect(){
        try{
            PRNGFixes.apply()
        }catch (e: Exception){}
        VpnStatus.initLogCache(context.getCacheDir())
    }

    /**
     * Acts only when the service is bound and its management interface exists; in that case it
     * asks the tunnel to reconnect, and otherwise it does nothing.
     */
    override fun setMode(mode: Int) {
        if (service != null && service!!.management != null)
            service!!.management.reconnect()
    }

    /**
     * Logs the cancellation and reports status code 17 with an empty message to VpnServiceManager.
     * selectServer also uses it when a profile fails its check.
     */
    private fun notifyPermissionCancelled() {
        VpnStatus.logError("permission dialog cancel")
        VpnServiceManager.getInstance().configure(17, "");
    }

    /**
     * Starts a connection for the profile with the given UUID. If VpnService.prepare returns an
     * intent, VPN permission is still needed, so the StartOpenVpn activity is launched with the
     * UUID to handle it. Otherwise the engine is chosen here: Shadowsocks when the cached
     * connection asks for it, else the OpenVPN profile.
     */
    override fun selectServer(profileUuid: String?) {

        val icsopenvpnStart = Intent(context, StartOpenVpn::class.java)
        icsopenvpnStart.putExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileUuid", profileUuid)
        icsopenvpnStart.action = Intent.ACTION_MAIN
        icsopenvpnStart.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // prepare returns null when permission is already granted; if it throws, the attempt is
        // reported as a cancelled permission and nothing is started.
        var check: Intent? = null
        try {
            check = VpnService.prepare(context)
        } catch (e: Exception) {
            VpnStatus.logError("prepare vpnservice intent exception")
            notifyPermissionCancelled()
            return
        }

        if (check != null) {
            context.startActivity(icsopenvpnStart);
        } else {

            try {
                VpnStatus.clearLog()
            } catch (t: Throwable) {

            }
            val _profileuuid = icsopenvpnStart.getStringExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileUuid")
            val _profilename = icsopenvpnStart.getStringExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileName")
            // The cached connection decides which engine is used, but the profile from
            // ProfileManager must exist for either engine, because a null profile ends the attempt
            // below with code 23.
            var vpnConnection = ConnectionCache.getConnection(_profileuuid)
            var profile: VpnProfile? = ProfileManager.get(context, _profileuuid)
            if (_profilename != null && profile == null) {
                profile = ProfileManager.getInstance(context).getProfileByName(_profilename)

            }
            if (profile == null) {
                VpnStatus.logError("no profile to start")
                VpnServiceManager.getInstance().configure(23, "");
                return
            } else if (vpnConnection != null && vpnConnection.useShadowsocks && urlValidator != null) {
                try{
                    // observeForever and removeObserver on lifecycle LiveData must be called on
                    // the main thread, hence the post. The swap moves the single traffic observer
                    // from the OpenVPN feed to the Shadowsocks feed.
                    handler.post {
                        OpenVPNTrafficProvider.getTraffic().removeObserver(trafficObserver)
                        ShadowsocksTrafficProvider.getTraffic().observeForever(trafficObserver)
                    }
                }catch (e: Exception){
                    e.message
                    DebugLog.flush()
                }
                // Records protocol 1 for Shadowsocks; the OpenVPN branch stores 0 under the same
                // key.
                PrefHelper.getInstance().putInt("connection_protocol", 1)

                val validator: ServerUrlValidator = urlValidator
                val serverIp = vpnConnection.serverIp
                val shadowsocksUrl = vpnConnection.shadowsocksUrl
                val autoReconnect = vpnConnection.autoReconnect
                // An invalid Shadowsocks URL only shows a toast: the service is not started and
                // nothing is reported to VpnServiceManager.
                if (!ServerUrlValidator.isValidUrl(shadowsocksUrl)) {
                    Toast.makeText(validator.context, validator.context.resources.getString(R.string.vpn_pointpage_ad_error), Toast.LENGTH_SHORT).show()
                } else {
                    // LocalVpnService is configured through these static fields, so they are set
                    // before startService is called.
                    LocalVpnService.shadowsocksUrl = shadowsocksUrl
                    LocalVpnService.serverIp = serverIp
                    LocalVpnService.autoReconnect = autoReconnect
                    try {
                        validator.context.startService(Intent(validator.context, LocalVpnService::class.java))
                    } catch (e: Exception) {
                    }
                }
            } else {
                PrefHelper.getInstance().putInt("connection_protocol", 0)
                if (profile == null) {
                    VpnStatus.logError("no_profile_in_profile_mgr")
                    VpnServiceManager.getInstance().configure(23, "");
                } else if (profile.checkProfile(context) != R.string.no_error_found) {
                    VpnStatus.logError("error in vpn profile check")
                    notifyPermissionCancelled()
                } else {
                    VPNLaunchHelper.startOpenVpn(profile, context)
                }
                // The observer is moved back to the OpenVPN feed in every outcome of this branch,
                // including a failed profile check.
                handler.post {
                    OpenVPNTrafficProvider.getTraffic().observeForever(trafficObserver)
                    ShadowsocksTrafficProvider.getTraffic().removeObserver(trafficObserver)
                }
            }
        }
    }

    /**
     * Returns a region's VPNConfig, preferring a valid cached entry. Otherwise it blocks the
     * calling thread on the first emission from the cloud service, so the caller waits for the
     * network request. If the legacy-user flag has changed since the cache was filled, the whole
     * cache is cleared and the fetch goes straight to the network, so a config cached for one user
     * type is not returned for the other.
     */
    override fun getConfig(id: String, connectType: Int): VPNConfig? {
        var config: VPNConfig? = null
        var isLegacy = RegionConfigCache.legacyUserState
        if(isLegacy != CloudConfig.isLegacyUser()){
            RegionConfigCache.legacyUserState = CloudConfig.isLegacyUser()
            DebugLog.flush()
            RegionConfigCache.clearCache()
        }else if(RegionConfigCache.configCache.containsKey(id)){
            config = RegionConfigCache.configCache[id]
            // An entry that has become invalid is treated as missing, and the config is fetched
            // again below.
            if(config != null && config.isValid)
                config = RegionConfigCache.configCache[id]
            else
                config = null
        }

        if(config == null){
            val serviceConfig = VpnCloudService.getInstance().getVpnConfig(id, connectType)
            if(serviceConfig != null){
                // An error or an empty result from blockingFirst propagates to the caller as an
                // exception.
                config = serviceConfig.blockingFirst()
            } else {
                return null
            }
        }
        return config
    }

    /**
     * Starts a background preload rather than cancelling anything. When the cached config is
     * missing or invalid, it fetches the config on the IO scheduler and hands the result or error
     * to RegionConfigCache's preload consumers on the main thread. It returns at once.
     */
    override fun cancelFetch(id: String, connectType: Int) {
        DebugLog.flush()
        val config = RegionConfigCache.configCache[id]
        if (config == null || !config.isValid) {
            VpnCloudService.getInstance().getVpnConfig(id, connectType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RegionConfigCache.PreloadConsumer, RegionConfigCache.PreloadErrorConsumer)
        }
    }

    /**
     * Fetches user info after a three second delay and reports the outcome to listener. Each call
     * makes a random token and stores it in the one-slot pendingRequestIds queue, evicting any
     * older token. The success handler polls the queue and passes the result on only if the polled
     * token is its own. The poll also consumes the token. For example, with calls A and then B,
     * B's token replaces A's, so if B's response arrives first it matches and delivers info, and
     * A's response later finds the queue empty and delivers null.
     */
    override fun fetchConfig(id: String?, connectType : Int, listener: UserInfoListener?) {
        var token: String = ""

        token = UUID.randomUUID().toString()
        synchronized(pendingRequestIds){
            // The queue holds a single element, so any pending token is removed first; after that
            // the queue is empty and the add succeeds.
            if(pendingRequestIds.size == 1){
                pendingRequestIds.poll()
            }
            if(pendingRequestIds.size == 0){
                try {
                    pendingRequestIds.add(token)
                }catch (e : Exception){
                }
            }
        }

        // The delay runs on RxJava's computation scheduler, and the request is built only after
        // the delay has elapsed.
        Observable.just(true)
                .delay(3, TimeUnit.SECONDS)
                .subscribe(Consumer<Boolean> {
                    val service = VpnCloudService.getInstance()
                    // Each attempt runs on IO and times out after six seconds. With the retryWhen
                    // below, the first failure resubscribes after 2 seconds and the second after
                    // 4. The third failure becomes an IOException that reaches the error consumer
                    // as a non-Retrofit error and is reported with code 741.
                    service.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(DeleteQuotaFunc(service, connectType)))
                            .subscribeOn(Schedulers.io())
                            .timeout(6, TimeUnit.SECONDS, Schedulers.computation())
                            // Retry with a growing delay until the attempt count reaches 3
                            .retryWhen { attempts: Observable<Throwable> ->
                                attempts.zipWith(Observable.range(1, 3), BiFunction<Throwable, Int, Int> { _, attempt -> attempt })
                                        .flatMap { attempt ->
                                            if (attempt >= 3) throw IOException() else Observable.timer((attempt * 2).toLong(), TimeUnit.SECONDS)
                                        }
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<SimpleUserInfo> { userInfo ->
                                var info: SimpleUserInfo? = userInfo
                                var matchToken : Boolean = false
                                var resultType : Byte
                                var errorCode : Int

                                synchronized(pendingRequestIds){
                                    val pendingId = pendingRequestIds.poll()
                                    if(!TextUtils.isEmpty(pendingId) && !TextUtils.isEmpty(token) && pendingId == token){
                                        matchToken = true
                                    }
                                }

                                // A result whose token did not match is still reported as a
                                // success with type 9 and code 0, but the listener receives null.
                                // A null result reports type 10 with code 742.
                                if(info != null){
                                    if(!matchToken){
                                        info = null
                                    }
                                    resultType = 9
                                    errorCode = 0
                                }else{
                                    errorCode = 742
                                    resultType = 10
                                }
                                reportUserInfoRequest(resultType, errorCode, id)

                                // The second argument is true on this success path and false on
                                // every error path below.
                                listener?.onUserInfoChanged(info, true)
                            }, Consumer<Throwable> { throwable ->
                                var detailCode : Int = 0
                                if(throwable == null){
                                    reportUserInfoRequest(10, 743, id)
                                    listener?.onUserInfoChanged(null, false)
                                }else{
                                    var httpCode: Int = 0
                                    var e: RetrofitException? = null
                                    if (throwable is RetrofitException) {
                                        e = throwable
                                    }
                                    if (e != null) {
                                        // httpCode is taken from the response when there is one;
                                        // at report time it takes priority over detailCode
                                        // whenever it is 300 or more.
                                        httpCode = if (e.getResponse() != null) e.getResponse()!!.code() else 0
                                        if (e.kind === RetrofitException.Kind.HTTP) {
                                            var error: CloudError? = null
                                            try {
                                                error = e.getErrorBodyAs(CloudError::class.java)
                                            } catch (e2: Exception) {
                                            }

                                            // Server detail codes 0 to 3 are mapped to 700 to 703.
                                            // Any other server code passes through unchanged, so a
                                            // detail code of 5 is reported as 5.
                                            if (error != null && error.getDetailError() != null) {
                                                detailCode = error.getDetailError().getCode()
                                                when(detailCode){
                                                    0 ->{
                                                        detailCode = 700
                                                    }
                                                    1 ->{
                                                        detailCode = 701
                                                    }
                                                    2 ->{
                                                        detailCode = 702
                                                    }
                                                    3 ->{
                                                        detailCode = 703
                                                    }
                                                    else ->{
                                                        if(detailCode == 0){
                                                            detailCode = 704
                                                        }
                                                    }
                                                }
                                            } else {
                                                // An HTTP failure without a parsable detail error
                                                // reports 740. The network, expired-token and
                                                // unexpected kinds report 710, 720 and 730, and a
                                                // throwable that is not a RetrofitException reports
                                                // 741.
                                                detailCode = 740
                                            }
                                        } else if (e.kind === RetrofitException.Kind.NETWORK) {
                                            detailCode = 710
                                        } else if (e.kind === RetrofitException.Kind.TOKEN_EXPIERD) {
                                            detailCode = 720
                                        } else if (e.kind === RetrofitException.Kind.UNEXPECTED) {
                                            detailCode = 730
                                        }
                                    }else{
                                        detailCode = 741
                                    }
                                    // For example, an HTTP 500 whose body carries detail code 1 is
                                    // reported as 500, while an HTTP 200 with the same body is
                                    // reported as 701.
                                    reportUserInfoRequest(10, if(httpCode >= 300) httpCode else detailCode, id)
                                    listener?.onUserInfoChanged(null, false)
                                }
                            })
                })

    }

    /**
     * Stops whichever engine is running. A running Shadowsocks service is stopped through
     * ConnectionInfoManager with reason 8 and its running flag is cleared, without touching
     * OpenVPN. Otherwise the connected profile is marked disconnected and stopVpn asks the bound
     * service to stop.
     */
    override fun deleteConfig(id: String?) {
        if (LocalVpnService.isRunning) {
            ConnectionInfoManager.getInstance().stopWithReason(8)
            LocalVpnService.isRunning = false
        } else if (TextUtils.isEmpty(id)) {
            ProfileManager.setConntectedVpnProfileDisconnected(context)
            stopVpn()
        } else {
            ProfileManager.getLastConnectedVpn()
            ProfileManager.setConntectedVpnProfileDisconnected(FreeVPNApplication.getInstance())
            // When an id is given and no OpenVPN tunnel is active, ConnectionInfoManager is also
            // told to stop with reason 8 after stopVpn.
            if (VpnStatus.isVPNActive()) {
                ProfileManager.setConntectedVpnProfileDisconnected(context)
                stopVpn()
            } else {
                ProfileManager.setConntectedVpnProfileDisconnected(context)
                stopVpn()
                ConnectionInfoManager.getInstance()
                        .stopWithReason(8)
            }
        }
    }

    /**
     * Binds to OpenVPNService, creating it if needed, only when no service reference is held and
     * no bind is pending. binding stays true until a serviceConnection callback clears it, so
     * repeated calls start no second bind.
     */
    override fun release() {
        if (service == null && !binding) {
            binding = true
            val intent = Intent(context, OpenVPNService::class.java)
            intent.action = "de.blinkt.openvpn.START_SERVICE"
            try {
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {

            }

        }
    }


    /**
     * Prefers the last connected OpenVPN profile. When there is none but Shadowsocks is running,
     * it looks the profile up by LocalVpnService.profileUuid and records it as connected, so later
     * calls find it directly. It returns the cached connection for the profile's UUID, a minimal
     * info built from the profile, or null when no profile is found.
     */
    override fun getCurrentInfo(): VpnConnectionInfo? {
        var info: VpnConnectionInfo? = null
        var value: VpnProfile? = ProfileManager.getLastConnectedVpn()
        if (value == null && LocalVpnService.isRunning) {
            value = ProfileManager.get(context, LocalVpnService.profileUuid)
            ProfileManager.setConnectedVpnProfile(context, value)
        }

        if (value != null) {
            info = ConnectionCache.getConnection(value.getUUID().toString())
            if (info == null) {
                info = VpnConnectionInfo()
                info.uuid = value.getUUID()
                info.name = value.getName()
                info.serverHost = value.mConnectRetryMax
            }
        }
        return info

    }

    /**
     * Parses OpenVPN config text into a VpnProfile and wraps it in a new VpnConnectionInfo with
     * the given limits and Shadowsocks settings. It starts no tunnel, and any parse failure
     * returns null.
     */
    override fun connect(config: String, name: String?, uuid: UUID?, downloadLimit: Double, uploadLimit: Double,
                         useShadowsocks: Boolean, shadowsocksUrl: String?, autoReconnect: Boolean): VpnConnectionInfo? {
        val cp = ConfigParser()
        var info: VpnConnectionInfo? = null
        try {
            cp.parseConfig(StringReader(config))
            val vp = cp.convertProfile()
            if (TextUtils.isEmpty(name)) {
                // A null or empty name gets a timestamped one, such as TempAppVPN-1700000000000.
                vp.mName = "TempAppVPN-" + System.currentTimeMillis()
            } else {
                vp.mName = name
            }
            // A missing retry limit or -1 becomes 3.
            if (vp.mConnectRetryMax == null || vp.mConnectRetryMax == "-1") {
                vp.mConnectRetryMax = "3"
            }
            /*
            * Apps listed between #startdisallow and #enddisallow bypass the vpn
            * */
            try {
                var allow_native_application_start_tag = "#startdisallow"
                var allow_native_application_end_tag = "#enddisallow"
                var id_start = 0
                var id_end_ = 0
                // For example, config text containing #startdisallow com.a, com.b#enddisallow
                // yields com.a and com.b after trimming. These are added to the allowed-apps list,
                // which the flag below turns into a disallow list.
                id_start = config.indexOf(allow_native_application_start_tag)
                id_end_ = config.indexOf(allow_native_application_end_tag)
                if (id_start >= 0 && id_end_ >= 0 && id_end_ > id_start) {
                        id_start+=allow_native_application_start_tag.length
                        val contentdis = Pattern.compile(",").split(config.substring(id_start, id_end_))
                        // split returns at least one element, so disallow mode is set whenever
                        // both tags appear in order, even with nothing between them.
                        if(contentdis.size > 0){
                            vp.mAllowedAppsVpnAreDisallowed = true
                            for(pk in contentdis.indices){
                                var pkgName = contentdis.get(pk)
                                if(!TextUtils.isEmpty(pkgName)){
                                    pkgName = pkgName.trim()
                                }
                                if(!TextUtils.isEmpty(pkgName)){
                                    vp.mAllowedAppsVpn.add(pkgName)
                                }
                            }
                        }
                }
            }catch (e: Exception){}
            info = VpnConnectionInfo()
            // The profile travels in extra, where updateInfoWithRegion and updateInfo read it
            // back.
            info.extra = vp
            info.name = vp.getName()
            info.uuid = vp.getUUID()
            info.serverHost = vp.mConnectRetryMax
            info.downloadLimit = downloadLimit
            info.uploadLimit = uploadLimit
            info.useShadowsocks = useShadowsocks
            info.shadowsocksUrl = shadowsocksUrl
            info.autoReconnect = autoReconnect
        } catch (e: Exception) {
            info = null
        }

        return info
    }

    /**
     * Applies the credentials only when the profile in extra uses authentication type 3, and also
     * copies them into the info's notes and description. Info without a VpnProfile is ignored.
     */
    override fun updateInfoWithRegion(info: VpnConnectionInfo?, username: String?, password: String?) {
        if (info != null) {
            val extra = info.extra
            if (extra != null && extra is VpnProfile) {
                val vp = extra as VpnProfile
                if (vp.mAuthenticationType == 3) {
                    vp.mUsername = username
                    vp.mPassword = password
                    info.notes = username
                    info.description = password
                }
            }
        }
    }

    /**
     * Registers the profile held in extra as ProfileManager's temporary profile; info without a
     * VpnProfile is ignored.
     */
    override fun updateInfo(info: VpnConnectionInfo?) {
        if (info != null) {
            val extra = info.extra
            if (extra != null && extra is VpnProfile) {
                val vp = extra as VpnProfile
                ProfileManager.setTemporaryProfile(vp)
            }
        }
    }

    /**
     * Prefers a stop through the management interface. When the service is bound but has no
     * management interface, it calls processDied instead, and when no service is bound it does
     * nothing.
     */
    private fun stopVpn() {
        if (service != null && service!!.management != null)
            service!!.management.stopVPN(false)
        else {
            System.currentTimeMillis()
            System.currentTimeMillis()
            if (service != null) {
                try {
                    service!!.processDied()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * When called as a byte-count listener, it forwards OpenVPN totals with their deltas, whereas
     * the LiveData observer path always passes zero deltas.
     */
    override fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long) {
        trafficListener?.run {
            onTraffic(`in`, out, diffIn, diffOut);
        }
    }

    /**
     * Error-level log lines get a fatal_ prefix so the message listener can tell them apart;
     * nothing is formatted when no listener is set.
     */
    override fun newLog(logItem: LogItem) {
        val messenger = messageListener
        if(messenger != null){
            var message = logItem.getString(context)
            if(logItem.getLogLevel() == VpnStatus.LogLevel.ERROR){
               message = "fatal_"+message
            }
            messenger.onMessage(message)
        }
    }

    /**
     * Receives both OpenVPN state changes and Shadowsocks status through
     * onShadowsocksStateChanged; only the state and message are passed to the info listener.
     */
    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: VpnLevel?) {

        val info = infoListener
        if(info != null){
            Log.i("VPN_STATE", "updateState: state=$state log=$logmessage")
            info.onInfo(state, logmessage);
        }
    }

    /**
     * Registering the message listener also subscribes this object to Shadowsocks status. That
     * status feeds updateState, not the message listener, and it is removed by removeInfoListener.
     */
    override fun addMessageListener(messageListener: VpnCallbacks.MessageListener) {
        this.messageListener = messageListener
        VpnStatus.addLogListener(this)
        LocalVpnService.addListener(this)
    }

    override fun removeMessageListener(messageListener: VpnCallbacks.MessageListener) {
        this.messageListener = null
        VpnStatus.removeLogListener(this)
    }

    /**
     * Observes the Shadowsocks feed if the local service is running and the OpenVPN feed
     * otherwise.
     */
    override fun addTrafficListener(trafficListener: VpnCallbacks.TrafficListener) {
        this.trafficListener = trafficListener
        if(LocalVpnService.isRunning)
            ShadowsocksTrafficProvider.getTraffic().observeForever(trafficObserver)
        else OpenVPNTrafficProvider.getTraffic().observeForever(trafficObserver)
    }

    /**
     * Removes the observer from both feeds, since which one it is attached to is not tracked.
     */
    override fun removeTrafficListener(trafficListener: VpnCallbacks.TrafficListener) {
        this.trafficListener = null
        handler.post {
            OpenVPNTrafficProvider.getTraffic().removeObserver(trafficObserver)
            ShadowsocksTrafficProvider.getTraffic().removeObserver(trafficObserver)
        }
    }

    override fun addInfoListener(infoListener: VpnCallbacks.InfoListener) {
        this.infoListener = infoListener
        VpnStatus.addStateListener(this)
    }

    override fun removeInfoListener(infoListener: VpnCallbacks.InfoListener) {
        this.infoListener = null
        VpnStatus.removeStateListener(this)
        LocalVpnService.removeListener(this)
    }

    /**
     * Promotes the bound OpenVPNService to the foreground; it does nothing when no service is
     * bound, and exceptions are swallowed.
     */
    override fun startForeground(notification: Notification, id: Int) {
        try {
            val serial = service
            serial?.run { startForeground(id, notification) }
        }catch (e: Exception){}
    }

    /**
     * Folds Shadowsocks status into the state stream with a message such as "Shadowsocks
     * isRunning= true" and resource id 0.
     */
    override fun onShadowsocksStateChanged(state: String, isRunning: Boolean?, level: VpnLevel) {
        updateState(state, "Shadowsocks isRunning= " + isRunning, 0, level)

    }

    companion object {

        /**
         * Volatile because release() reads it while the serviceConnection callbacks write it. It
         * is shared by all instances, so one pending bind stops the others from binding.
         */
        @Volatile
        private var binding = false

        /**
         * Capacity one, so it holds only the latest fetchConfig token; all access happens inside
         * blocks synchronized on the queue.
         */
        private var pendingRequestIds = ArrayBlockingQueue<String>(1);

        /**
         * Sends a connection error event immediately with the current network type. Failures are
         * ignored, so reporting never prevents the listener callback that follows.
         */
        private fun reportUserInfoRequest(resultType: Byte, code: Int, region: String?) {
            try{
                val type = ConnectionBehaviorEvent.getNetworkType(FreeVPNApplication.getInstance())
                ConnectionErrorEvent(resultType, code, 0, region, "", type, "").sendNow()
            }catch (e: Exception){}
        }
    }
}
