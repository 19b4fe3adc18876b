/*
 * Builds a prompt dialog whose look and buttons depend on mode: 0 gets a single primary button
 * plus a close button, and 1 and 2 each get primary, secondary and close buttons. Every button
 * runs the optional reconnect or dismiss action and closes the dialog. In modes 0 and 1 the
 * buttons also send a BypassEvent. About 300 ms after construction a callback is attached that
 * handles dismiss requests. The companion object creates and shows the dialogs and holds the
 * intro-shown preference that BypassVpnSettingsPresenter reads for its switch.
 */
package com.cmcm.freevpn.ui.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.R
import com.cmcm.freevpn.delegate.PrefProperty
import com.cmcm.freevpn.report2.BypassEvent
import com.cmcm.freevpn.ui.AppListSettingActivity

class BypassVpnDialog(private val mContext: Context, val mode: Long,
                      private val dismissAction: (() -> Unit)?,
                      private val reconnectAction: (() -> Unit)?) : BaseVpnDialog(mContext) {
    /**
     * Builds a mode 0 dialog with no dismiss action.
     */
    constructor(context: Context, reconnectAction: (() -> Unit)?) : this(context, 0L, null, reconnectAction)

    /**
     * A function object that opens AppListSettingActivity, usable wherever a () -> Unit is
     * expected.
     */
    class OpenAppListAction(private val context: Context) :() -> Unit {
        override fun invoke() {
            AppListSettingActivity.start(context)
        }
    }

    override fun getPriority(): Int {
        return 700
    }

    init {
        initViews()
        // Modes 0 and 1 use the bypass icon and any other mode uses the not-available icon. The
        // icon is enabled only in mode 0. Icon colours come from the application context, and the
        // title colour comes from mContext.
        val drawable = setIconText(if (mode == 0L || mode == 1L) R.string.iconfont_icon_bypass else R.string.iconfont_icon_not_available)
                .setIconEnabled(mode == 0L)
                .useFontIcon()
                .setIconSize(160)
                .setIconBackground(ContextCompat.getColor(FreeVPNApplication.getInstance()!!,R.color.bg_drawer))
                .setIconTint(ContextCompat.getColor(FreeVPNApplication.getInstance()!!,R.color.symbol_text_white))
                .setTitleColor(ContextCompat.getColor(mContext, R.color.vpn_text_connected_title))
        // Each mode gets its own title, but modes 1 and 2 share the reconnect subtitle.
        drawable.setTitle(if (mode == 0L) R.string.vpn_bypass_dig_title else if (mode == 1L) R.string.vpn_bypass_reconnect_title else R.string.vpn_set_connect_mode_dig_title)
                .setSubtitle(if (mode == 0L) R.string.vpn_bypass_set_item_sub else R.string.vpn_bypass_reconnect_text).buildView()


        if (mode == 0L) {
            val primaryLabel = mContext.resources.getString(R.string.vpn_bypass_dig_cta)
            // The action runs before dismiss, and the event is sent last.
            setPrimaryButton(primaryLabel, View.OnClickListener {
                reconnectAction?.invoke()
                dismiss()
                BypassEvent(1L, 2).send()
            })

            setSingleButtonLayout()
            setCloseButton(View.OnClickListener {
                dismissAction?.invoke()
                BypassEvent(1L, 3).send()
                dismiss()
            })
        } else if (mode == 1L) {
            // In mode 1 the event is sent before the reconnect action runs.
            val primaryLabel = mContext.resources.getString(R.string.vpn_bypass_reconnect_cta1)
            setPrimaryButton(primaryLabel, View.OnClickListener {
                BypassEvent(3L, 2L).send()
                reconnectAction?.invoke()
                dismiss()
            })

            val secondaryLabel = mContext.resources.getString(R.string.vpn_bypass_reconnect_cta2)
            setSecondaryButton(secondaryLabel, View.OnClickListener {
                BypassEvent(3L, 3L).send()
                dismissAction?.invoke()
                dismiss()
            })

            // Closing sends the same event (3, 3) as the secondary button.
            setCloseButton(View.OnClickListener {
                dismissAction?.invoke()
                BypassEvent(3L, 3L).send()
                dismiss()
            })

        } else if (mode == 2L) {

            // No mode 2 button sends an event.
            val primaryLabel = mContext.resources.getString(R.string.vpn_bypass_reconnect_cta1)
            setPrimaryButton(primaryLabel, View.OnClickListener {
                reconnectAction?.invoke()
                dismiss()
            })

            val secondaryLabel = mContext.resources.getString(R.string.vpn_mode_reconnect_abort)
            setSecondaryButton(secondaryLabel, View.OnClickListener {
                dismissAction?.invoke()
                dismiss()
            })

            setCloseButton(View.OnClickListener {
                dismissAction?.invoke()
                dismiss()
            })
        }
        // The callback is set 300 ms later on the main looper, so dismiss requests before that do
        // not go through it.
        Handler(Looper.getMainLooper()).postDelayed({
                setCallback(object : DialogCallback {
                    override fun onDismissRequest(): Boolean {
                        dismissAction?.invoke()
                        // Modes 0 and 1 send a dismiss event (first value 1 or 3) without calling
                        // dismiss here. Only mode 2 calls dismiss itself.
                        if (mode != 2L) {
                            BypassEvent(if (mode == 1L) 3L else 1L, 3L).send()
                        } else {
                            dismiss()
                        }
                        return false
                    }
                })
        }, 300)
        dialog.setOnShowListener { }
    }

    companion object DialogLauncher {
        /**
         * Stored under a preference key that defaults to false.
         */
        private val dialogShownPref = PrefProperty("bypass_vpn_intro_dlg_show", false)
        private var byPassVPNDlgShown by dialogShownPref

        /**
         * Shows the mode 1 dialog, not mode 0, and sends event (3, 1). It does not set the shown
         * flag. Only markDialogShown sets that flag.
         */
        @JvmStatic fun showBypassIntro(context: Context, dismissAction: () -> Unit, reconnectAction: () -> Unit) {
            BypassVpnDialog(context,1L, dismissAction, reconnectAction).show()
            BypassEvent(3L, 1L).send()
        }

        fun showReconnectIntro(context: Context, dismissAction: () -> Unit, reconnectAction: () -> Unit) {
            BypassVpnDialog(context, 2L, dismissAction, reconnectAction).show()
        }

        /**
         * Read by BypassVpnSettingsPresenter.isBypassVpnEnabled, which stays false until this
         * returns true.
         */
        @JvmStatic fun isDialogShown() = byPassVPNDlgShown

        @JvmStatic fun markDialogShown() { byPassVPNDlgShown = true }

        /**
         * Leaving the app list with changed bypass apps: the mode 1 reconnect prompt, no event.
         */
        fun showExitConfirmDialog(context: Context, dismissAction: () -> Unit, reconnectAction: () -> Unit) {
            BypassVpnDialog(context, 1L, dismissAction, reconnectAction).show()
        }
    }
}
