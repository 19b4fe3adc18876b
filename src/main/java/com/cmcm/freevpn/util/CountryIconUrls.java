package com.cmcm.freevpn.util;

import android.text.TextUtils;

import com.taltezo.essential.cloud.CloudConfigReader;

import java.util.Locale;

/**
 * Provides the urls of country icons.
 */
public final class CountryIconUrls {

	/**
	 * Builds the icon url from a numeric MCC. A null, unparseable, zero or negative mcc returns
	 * "".
	 */
	public static String getCountryIconUrl(String mcc, String iso) {

		int mccInt = 0;
		try {
			mccInt = Integer.parseInt(mcc);
		} catch (Exception e) {
			// do nothing
		}
		if (mccInt <= 0) {
			return "";
		}
		String subIso = null;
		try {
			// The shared codes 1, 7, 1809 and 1868, paired with an iso other than US or RU, need
			// the iso to choose an icon. CA, KZ and TT keep the code with an iso suffix. The
			// listed islands swap in their own code, and any other iso returns "".
			if ((mccInt == 1 || mccInt == 7 || mccInt == 1809 || mccInt == 1868)
					&& !"US".equals(iso) && !"RU".equals(iso)) {
				if ("CA".equals(iso) || "KZ".equals(iso) || "TT".equals(iso)) {
					subIso = iso;
				} else if ("BS".equals(iso)) {
					subIso = null;
					mccInt = 1242;
				} else if ("BB".equals(iso)) {
					subIso = null;
					mccInt = 1246;
				} else if ("AI".equals(iso)) {
					subIso = null;
					mccInt = 1264;
				} else if ("AG".equals(iso)) {
					subIso = null;
					mccInt = 1268;
				} else if ("KY".equals(iso)) {
					subIso = null;
					mccInt = 1345;
				} else if ("BM".equals(iso)) {
					subIso = null;
					mccInt = 1441;
				} else if ("MS".equals(iso)) {
					subIso = null;
					mccInt = 1664;
				} else if ("MP".equals(iso)) {
					subIso = null;
					mccInt = 1670;
				} else if ("GU".equals(iso)) {
					subIso = null;
					mccInt = 1671;
				} else if ("LC".equals(iso)) {
					subIso = null;
					mccInt = 1758;
				} else if ("VC".equals(iso)) {
					subIso = null;
					mccInt = 1784;
				} else if ("PR".equals(iso)) {
					subIso = null;
					mccInt = 1787;
				} else if ("GD".equals(iso)) {
					subIso = null;
					mccInt = 1809;
				} else if ("JM".equals(iso)) {
					subIso = null;
					mccInt = 1876;
				} else {
					return "";
				}
			}
		} catch (Exception e) {
			subIso = null;
		}

		// The icon host is a cloud setting, the CDN by default.
		String host = CloudConfigReader.getString("cm_vpn", "country_icon_host", "http://cdn.example");
		if (TextUtils.isEmpty(subIso)) {
			// E.g. mcc "1" with iso "BS" gives ".../default/1242.png".
			return String.format(Locale.US, "%s/callblock/country_icons/default/%s.png", host, String.valueOf(mccInt));
		} else {
			// E.g. mcc "1" with iso "CA" gives ".../default/1_CA.png".
			return String.format(Locale.US, "%s/callblock/country_icons/default/%s.png", host, String.valueOf(mccInt) + "_" + subIso);
		}
	}
}
