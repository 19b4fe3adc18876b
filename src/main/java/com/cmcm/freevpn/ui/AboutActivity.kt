package com.cmcm.freevpn.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.Styleables
import com.cmcm.freevpn.extensions.makeTextWhite
import com.cmcm.freevpn.extensions.startIntent
import com.cmcm.freevpn.ui.view.TitleBar
import com.cmcm.freevpn.ui.view.TitleBarHelper
import com.cmcm.freevpn.util.DeviceUtils
import com.cmcm.freevpn.util.PackageInfoCache
import com.cmcm.freevpn.util.PackageUtils

class AboutActivity : BaseAppCompatActivity(), View.OnClickListener {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_about)
        TitleBarHelper.create(findViewById<TitleBar>(Styleables.Id.titleBar))
                .setBackground(resources.getColor(R.color.gen_primary_color))
                .setBackListener(this)
                .setTitle(R.string.vpn_menu_about)
        findViewById<IconFontTextView>(Styleables.Id.splash_logo).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        findViewById<TypefacedTextView>(Styleables.Id.app_name).text = PackageUtils.getAppLabel("com.cmcm.freevpn")
        val androidId = DeviceUtils.getPaddedAndroidId(FreeVPNApplication.getInstance())
        // The text is the version name, which starts with a space, followed by the last five
        // characters of the padded Android ID in parentheses.
        findViewById<TypefacedTextView>(Styleables.Id.version_code_txt).text = "${getVersionName(this)} (${androidId.substring(androidId.length - 5, androidId.length)}) "
        val string = "© 2017 Example Corp. " + getString(R.string.vpn_about_copyright)
        findViewById<TypefacedTextView>(Styleables.Id.about_copyright).text = string

        // The policy string resource takes the terms and privacy URLs as format arguments and is
        // parsed as HTML. The LinkMovementMethod set below makes its links tappable, and the
        // transparent highlight hides the press colour.
        val policyspanned = Html.fromHtml(resources.getString(R.string.vpn_policy_agree, tosUrl, privacyUrl))
        val adspanned = Html.fromHtml("(<a href=\"$adChoiceUrl\">AdChoices</a>)")

        findViewById<TypefacedTextView>(Styleables.Id.about_policy).text = policyspanned
        findViewById<TypefacedTextView>(Styleables.Id.about_policy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TypefacedTextView>(Styleables.Id.about_policy).highlightColor = Color.TRANSPARENT
        findViewById<TypefacedTextView>(Styleables.Id.about_policy).makeTextWhite()

        findViewById<TypefacedTextView>(Styleables.Id.about_adchoice).text = adspanned
        findViewById<TypefacedTextView>(Styleables.Id.about_adchoice).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TypefacedTextView>(Styleables.Id.about_adchoice).highlightColor = Color.TRANSPARENT
        findViewById<TypefacedTextView>(Styleables.Id.about_adchoice).makeTextWhite()
        // The names are joined with ", " after the first one, so the view shows one
        // comma-separated line.
        var thanksStr = "Anna Berg"
        val thankStrs = arrayOf("Tom Weber", "Lucas", "Mira Stein", "Omar Hale")
        for (s in thankStrs) {
            thanksStr += ", $s"
        }

        findViewById<TypefacedTextView>(Styleables.Id.about_thanks_content).text = thanksStr
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The check avoids a second finish call when the activity is already finishing.
                if (!isFinishing) {
                    finish()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getFitsSystemWindowsViewIds(): IntArray {
        return intArrayOf(R.id.root_layout)
    }

    /**
     * The logo id opens the icon font screen, and the title-bar back id closes this one. Any other
     * view is ignored.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.about_cm_logo) {
            startIntent(Intent(this, IconFontActivity::class.java))
        } else if (view.id == R.id.common_title_bar_left_back) {
            finish()
        }
    }
    companion object {
        private var tosUrl = "http://www.examplecorp.example/protocol/site/tos.html"
        private var privacyUrl = "http://www.examplecorp.example/protocol/site/privacy.html"
        private const val adChoiceUrl = "http://www.examplecorp.example/protocol/site/ad-choice.html"
        @JvmStatic fun getPrivacyUrl(): String {
            return privacyUrl
        }

        @JvmStatic fun getTosUrl(): String {
            return tosUrl
        }

        /**
         * versionCode is split into four dotted fields. For 10203004: 10203004 / 10000000 = 1, /
         * 100000 % 100 = 2, / 10000 % 10 = 0 and % 10000 = 3004, giving " 1.2.0.3004" with a
         * leading space. The result is null when the lookup throws NameNotFoundException.
         */
        @JvmStatic fun getVersionName(context: Context): String? {
            var versionName: String? = null
            try {
                val packageInfo = PackageInfoCache.getInstance().getPackageInfo2(context.packageName)!!
                val versionCode = packageInfo.versionCode
                versionName = String.format(" %s.%s.%s.%s", (versionCode / 10000000), (versionCode / 100000 % 100), (versionCode / 10000 % 10), (versionCode % 10000))
            } catch (e: PackageManager.NameNotFoundException) {
            }

            return versionName
        }
    }
}
