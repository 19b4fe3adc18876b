/*
 * Decides whether a cloud-configured promotion card may be shown. It uses values from the cm_vpn
 * cloud config section and per-placement state in preferences. Every key is a fixed prefix plus a
 * pid, so the default placement and the pid-less one used by getDefaultCard keep separate cache,
 * counters and black list. loadCard compares the configured JSON with the cached copy: a changed
 * card resets click state and is returned at once if its package is eligible. An unchanged card
 * must also pass the show interval since the last click and the click limit, which recordClick
 * feeds.
 */
package com.cmcm.freevpn.card

import android.text.TextUtils
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.extensions.daysSinceInstall
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.RecommendedApps
import com.taltezo.essential.cloud.CloudConfigReader

object CloudCardHelper {
    private const val TAG = "CloudCardHelper"

    var defaultPid = "_family_app_dlg"
        private set
    private var cacheKeyPrefix = "cld_card_cache"
    private var clickCountKeyPrefix = "cld_card_click_count"
    private var lastClickTimeKeyPrefix = "cld_card_last_click_time"
    private var enabledKeyPrefix = "cld_card_enabled"
    private var showIntervalKeyPrefix = "cld_card_show_interval"
    private var clickLimitKeyPrefix = "cld_card_click_limit"
    private var cardKeyPrefix = "result_page_app_promote_card"

    /**
     * Unless ignoreInstallDays is set, nothing is returned while daysSinceInstall is zero or less.
     */
    fun getCard(ignoreInstallDays:Boolean): CloudCardData? {
        if (!ignoreInstallDays&&FreeVPNApplication.getInstance()!!.daysSinceInstall() <= 0) {
            return null
        }
        return loadCard(defaultPid)
    }

    fun getDefaultCard(): CloudCardData? {
        return loadCard(EMPTY)
    }

    private fun loadCard(pid: String): CloudCardData? {
        // The card is off unless this config value is exactly 1; the default 0 keeps it off when
        // the key is absent.
        val disabled = CloudConfigReader.getInt("cm_vpn", enabledKeyPrefix + pid, 0)

        if (disabled != 1) {
            DebugLog.flush()
            return null
        }

        val cardsJson = CloudConfigReader.getString("cm_vpn", cardKeyPrefix + pid, EMPTY)

        if (TextUtils.isEmpty(cardsJson)) {
            DebugLog.flush()
            return null
        }

        // Both parses give null for an empty or unparsable string, so on the first load the empty
        // cache differs from the config and counts as a change.
        val newCard = CloudCardData.parse(cardsJson)
        val oldCard = CloudCardData.parse(this.getCachedCloudData(pid))
        var result: CloudCardData? = null

        if (!TextUtils.equals(cardsJson,this.getCachedCloudData(pid))) {
            //has any data change
            DebugLog.flush()
            // With safe calls, a missing old card counts as a different id, so click count and
            // last click time restart at 0 whenever a new id arrives.
            if (newCard?.cardId != oldCard?.cardId) {
                //is different card
                DebugLog.flush()
                setClickCount(0, pid)
                setLastClickTime(0, pid)
            }
            // In this branch an eligible card is returned with no interval or click-limit check.
            // The JSON is cached only then, so an installed or black-listed card leaves the old
            // cache and is treated as changed on every call. A card without pkg skips the return
            // and falls through to the null result.
            if (newCard?.pkg?.let {
                    when {
                        isInstalled(it) -> {
                            addToBlackList(it, pid)
                            result = null
                        }
                        isBlackListed(it, pid) -> {
                            DebugLog.flush()
                            result = null
                        }
                        else -> {
                            PrefHelper.getInstance().putString(cacheKeyPrefix + pid, cardsJson)
                            result = newCard
                        }
                    }
                } != null) return result
        } else {
            DebugLog.flush();
            newCard?.pkg?.let {
                when {
                    isInstalled(it) -> {
                        addToBlackList(it, pid)
                        result = null
                    }
                    isBlackListed(it, pid) -> {
                        DebugLog.flush()
                        result = null
                    }
                    else -> {
                        // With the default 48-hour interval, a click 10 hours ago gives 36,000,000
                        // ms, which is at most 172,800,000 ms, so the result is null. With no
                        // click stored, the time is 0 and the interval is the full clock value,
                        // which passes.
                        val now = System.currentTimeMillis()
                        val lastClickTime = PrefHelper.getInstance().getLong(lastClickTimeKeyPrefix + pid, 0)
                        val interval = now - lastClickTime
                        if (interval <= getShowInterval(pid)) {
                            StringBuilder("interval: ")
                                .append(getShowInterval(pid)).append(", current: ")
                                .append(interval)
                            DebugLog.flush()
                            return null
                        } else {
                            // With the default limit of 3, a count of 3 or more keeps returning
                            // null until a card with a new id resets the count.
                            if (getClickCount(pid) >= getClickLimit(pid)) {
                                StringBuilder("click limit: ")
                                    .append(getClickLimit(pid))
                                    .append(", current: ").append(getClickCount(pid))
                                DebugLog.flush()
                                return null
                            }
                            result = newCard
                        }
                    }
                }
            } ?: return null
        }
        return result
    }

    private fun isInstalled(pkg: String): Boolean {
        // Installed means RecommendedApps returned package info for this name.
        val installed = RecommendedApps.getPackageInfoDirect(pkg) != null
        StringBuilder()
            .append(pkg).append(" install: ").append(installed);
        DebugLog.flush()
        return installed
    }


    /**
     * Config gives hours, default 48, converted to milliseconds: 48 × 3,600,000 = 172,800,000.
     */
    private fun getShowInterval(pid: String): Long = CloudConfigReader.getInt(
        "cm_vpn",
        showIntervalKeyPrefix + pid,
        48
    ).toLong().times(60 * 60 * 1000L).also { DebugLog.flush() }

    private fun getClickLimit(pid: String): Int = CloudConfigReader.getInt(
        "cm_vpn",
        clickLimitKeyPrefix + pid,
        3
    )

    private fun getCachedCloudData(pid: String): String = PrefHelper.getInstance()
        .getString(cacheKeyPrefix + pid, EMPTY)

    private fun getClickCount(pid: String): Int = PrefHelper.getInstance()
        .getInt(clickCountKeyPrefix + pid, 0)

    private fun setClickCount(count: Int, pid: String) {
        PrefHelper.getInstance().putInt(
            clickCountKeyPrefix + pid,
            count
        )
    }

    private fun setLastClickTime(time: Long, pid: String) {
        PrefHelper.getInstance().putLong(
            lastClickTimeKeyPrefix + pid,
            time
        )
    }

    fun recordDefaultClick() {
        recordClick(EMPTY)
    }

    /**
     * Uses the same pid-suffixed keys that loadCard reads, so a click here starts the show
     * interval and counts toward the click limit for that pid only.
     */
    fun recordClick(pid: String) {
        setClickCount(getClickCount(pid) + 1, pid)
        setLastClickTime(System.currentTimeMillis(), pid)
    }

    /**
     * Appends a comma and the package to the stored list, so an empty list becomes ",com.a" and
     * then ",com.a,com.b". A blank pid writes nothing, so the pid-less default card never builds a
     * black list.
     */
    fun addToBlackList(pkg: String, pid: String) {
        if (pid.isNotBlank()) {
            PrefHelper.getInstance().putString(
                "black_list" + pid,
                PrefHelper.getInstance().getString(
                    "black_list" + pid,
                    EMPTY
                ) + "," + pkg
            )
        }
    }

    /**
     * A blank pid is never black-listed; otherwise the check is a plain substring search of the
     * stored comma list.
     */
    private fun isBlackListed(pkg: String, pid: String): Boolean {
        return if (pid.isBlank()) {
            false
        } else {
            PrefHelper.getInstance().getString(
                "black_list" + pid,
                EMPTY
            ).contains(pkg)
        }
    }

    private const val EMPTY = ""
}
