/*
 * Holds one promotion card parsed from JSON by Gson. Title, subtitle, call-to-action and skip
 * texts are kept as maps keyed by language. The title and subtitle getters run pickLocalized on
 * every read, so they follow the current locale. parse turns a raw string into an instance or
 * null.
 */
package com.cmcm.freevpn.card

import android.text.TextUtils
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.util.DebugLog
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.drarivik.util.DeviceInfo
import java.util.Locale

class CloudCardData {
    @SerializedName("id")
    var cardId: Int = 0

    @SerializedName("title")
    private var titleTexts: HashMap<String, String>? = null

    val title: String
        get() = pickLocalized(titleTexts).also {
            DebugLog.flush()
        }

    @SerializedName("subtitle")
    private var subtitleTexts: HashMap<String, String>? = null

    val subtitle: String
        get() = pickLocalized(subtitleTexts).also {
            DebugLog.flush()
        }

    @SerializedName("cta")
    var ctaTexts: HashMap<String, String>? = null

    @SerializedName("skip")
    var skipTexts: HashMap<String, String>? = null

    @SerializedName("imgUrl")
    var imgUrl: String? = null

    @SerializedName("gpUrl")
    var gpUrl: String? = null

    @SerializedName("pkg")
    var pkg: String? = null

    @SerializedName("appicon")
    var appIcon: String? = null

    /**
     * Reading title and subtitle here runs the locale lookup for each of them.
     */
    override fun toString(): String {
        return "id: $cardId, title: $title, subtitle: $subtitle, imgUrl: $imgUrl, gpUrl: $gpUrl, pkg: $pkg"
    }

    companion object {
        private const val TAG = "CloudCardData"
        /**
         * Tries the lowercased locale from DeviceInfo, then the lowercased default Java locale
         * language, then the key "en". A null map or no match gives an empty string. Example: with
         * {"en":"Hi","de":"Hallo"}, a device locale "de" gives "Hallo", and "fr" on both lookups
         * gives "Hi".
         */
        fun pickLocalized(texts: HashMap<String, String>?): String {
            return if (texts != null) {
                val language = DeviceInfo.getLocale(FreeVPNApplication.getInstance())
                when {
                    texts.containsKey(language.lowercase()) -> texts[language.lowercase()]
                    texts.containsKey(Locale.getDefault().language.lowercase()) -> texts[Locale.getDefault().language.lowercase()]
                    else -> texts[Locale.ENGLISH.language]
                } ?: ""
            } else
                ""
        }

        /**
         * An empty string gives null without calling Gson, and any exception Gson throws, such as
         * on malformed JSON, is printed and also gives null.
         */
        fun parse(jsonData: String): CloudCardData? {
            if (!TextUtils.isEmpty(jsonData)) {
                try {
                    return Gson().fromJson(jsonData, CloudCardData::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }
    }
}
