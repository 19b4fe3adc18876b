/*
 * Holds one promotion that Gson reads from a cloud JSON string, plus two helpers. One picks a
 * localized text for the device locale, and the other turns a "yyyy-MM-dd" date into epoch
 * milliseconds. PromoteService checks the item's id and dates, then passes title, subtitle and
 * action through pickLocalized to build a notification.
 */
package com.cmcm.freevpn.promote;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class PromoteItem {
    private static final String TAG = PromoteItem.class.getSimpleName();

    /**
     * Stays -1 when the JSON has no id, and PromoteService treats that as no usable item.
     */
    @Expose
    @SerializedName("id")
    int id = -1;

    @Expose
    @SerializedName("since")
    String since = null; // format: "yyyy-MM-dd"

    @Expose
    @SerializedName("exp")
    String exp = null; // format: "yyyy-MM-dd"

    @Expose
    @SerializedName("title")
    Map<String, String> title = null;

    @Expose
    @SerializedName("subtitle")
    Map<String, String> subtitle = null;

    @Expose
    @SerializedName("action")
    Map<String, String> action = null;

    /**
     * The default 1 is passed on unchanged as the notification's launchBehavior.
     */
    @Expose
    @SerializedName("type")
    int type = 1;

    // looks up the language, then "language-country", then "default"
    static String pickLocalized(Map<String, String> collection, String language, String country) {
        // Keys are matched after lower-casing, and an empty value counts as missing; for language
        // "PT" and country "BR" the lookups are "pt", "pt-br", then "default".
        if (collection == null) return null;
        if (language != null) language = language.toLowerCase();
        if (country != null) country = country.toLowerCase();
        String result = collection.get(language);
        if (TextUtils.isEmpty(result)) {
            final String composedLanguage = language + "-" + country;
            result = collection.get(composedLanguage);
        }
        if (TextUtils.isEmpty(result))
            return collection.get("default");
        else
            return result;
    }

    /**
     * Returns midnight of that date in the default time zone, in epoch ms; null or unparseable
     * input yields 0, so a missing exp reads as already expired in PromoteService.
     */
    static long parseDate(String expression) {
        long result = 0L;
        if (expression != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                Date date = format.parse(expression);
                result = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
