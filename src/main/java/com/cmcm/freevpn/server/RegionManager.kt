/*
 * Keeps VPN server profiles in memory, keyed by name, built from a region list read from
 * preferences on first need or passed in by callers. The loaded flag separates "never loaded" from
 * "loaded but empty", and lookups that find the map empty call ensureLoaded first. The chosen
 * profile is stored as ServerInfo JSON, and saving it also asks the VPN service to connect.
 */
package com.cmcm.freevpn.server

import com.cmcm.freevpn.cloud.model.OvpnRegionList
import com.cmcm.freevpn.pref.FreeVPNPref
import com.cmcm.freevpn.vpnservice.VpnServiceManager
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean

object RegionManager {

    @JvmField
    val instance: RegionManager = this

    private val profilesById: HashMap<String, ServerInfo> = HashMap()
    private val loaded: AtomicBoolean = AtomicBoolean()
    /**
     * Set only when updateProfiles gets a non-null list, and kept across a later call with no
     * list.
     */
    private lateinit var bestRegionId: String

    @JvmStatic
    val isLoaded: Boolean
        get() = loaded.get()

    @JvmStatic
    val profiles: List<ServerInfo>
        get() {
            return profilesById.values.toList()
        }

    @get:Synchronized
    val bestProfile: ServerInfo?
        get() {
            // Uses the recommended region when it names a loaded profile, otherwise the first
            // profile in RegionComparator order; null when the map is empty.
            var item = if (::bestRegionId.isInitialized) profilesById[bestRegionId] else null
            if (item == null) {
                item = profilesById.values.sortedWith(RegionComparator()).firstOrNull()
            }
            return item
        }

    @get:Synchronized
    val optimalProfile: ServerInfo?
        get() {
            if (profilesById.isEmpty()) {
                ensureLoaded()
            }
            return if (!profilesById.isEmpty()) {
                val tagKey = profilesById.keys.firstOrNull { it.startsWith("optimal:") }
                tagKey?.let { profilesById[it] }
            } else {
                null
            }
        }

    fun loadSavedProfile(): ServerInfo? {
        val json = FreeVPNPref.getIns().regionProfile
        return try {
            val savedId = Gson().fromJson(json, ServerInfo::class.java).name
            // A missing name throws on !! and bad JSON throws in fromJson; both are caught and
            // give null.
            getProfile(savedId!!)
        } catch (e: Exception) {
            null
        }

    }

    @get:Synchronized
    val savedProfileId: String?
        get() {
            val json = FreeVPNPref.getIns().regionProfile
            return try {
                val info = Gson().fromJson(json, ServerInfo::class.java)
                info.name
            } catch (e: Exception) {
                null
            }

        }

    @JvmStatic
    val hasProfiles: Boolean
        get() = loaded.get() && !profilesById.isEmpty()

    /** The form the Java and Kotlin callers use. */
    @JvmStatic
    fun hasProfiles(): Boolean = hasProfiles

    fun ensureLoaded() {
        // Only the first call reads preferences; once loaded is true, an empty map stays empty
        // until updateProfiles runs again.
        if (!loaded.get()) {
            try {
                val list: OvpnRegionList? = FreeVPNPref.getIns().regionList
                if (list != null) {
                    updateProfiles(list)
                    return
                }
            } catch (ignored: Exception) {
            }

            // Nothing usable was saved: mark as loaded with an empty profile map
            updateProfiles()
        }
    }

    @Synchronized
    fun updateProfiles(list: OvpnRegionList? = null, updatePref: Boolean = false) {
        // The map is cleared before refilling, so passing null leaves no profiles yet still marks
        // the manager loaded.
        profilesById.clear()
        list?.let {
            bestRegionId = it.recRegion

            it.region?.apply {
                // Regions with a blank id are skipped; a later region with the same name replaces
                // an earlier one.
                for (region in filter { item -> item.id.isNotBlank() }) {
                    val profile = ServerInfo(region.id, region.name, region.phoneCountryCode, region.isoCode,
                            region.quality, region.quota, region.freeCountNew, region.freeCountLoyal)
                    profilesById[profile.name] = profile
                }
                // Written back only when asked and the region list is non-empty, counting blank-id
                // entries too.
                if (updatePref && size > 0) {
                    FreeVPNPref.getIns().setRegionList(it)
                }
            }
        }
        loaded.set(true)
    }

    @Synchronized
    fun getProfile(id: String): ServerInfo? {
        if (profilesById.isEmpty()) {
            ensureLoaded()
        }
        return profilesById[id]
    }

    @Synchronized
    fun saveProfile(info: ServerInfo?) {
        if (info != null) {
            val json = ServerInfo.toJson(info)
            FreeVPNPref.getIns().setRegionProfile(json)
            // Saving also starts a connection to the chosen server; a null info does nothing.
            VpnServiceManager.getInstance().connectTo(info.name, info.cost)
        }
    }

    private class RegionComparator : Comparator<ServerInfo> {
        override fun compare(o1: ServerInfo, o2: ServerInfo): Int {
            // The arguments are swapped, so larger ping values sort first.
            return o2.ping.compareTo(o1.ping)
        }

    }
}
