/*
 * Reacts to package install and removal broadcasts. After the base receiver runs, intents without
 * a data URI are ignored. Both actions refresh the cloud card, and removal also blacklists that
 * card.
 */
package com.cmcm.freevpn.receiver

import android.content.Context
import android.content.Intent
import com.cmcm.freevpn.card.CloudCardHelper

class InstallMonitorReceiver : CmsBaseReceiver() {

    override fun handleReceive(context: Context?, intent: Intent?) {
        super.handleReceive(context, intent)
        if (intent?.data != null) {
            when (intent.action) {
                Intent.ACTION_PACKAGE_REMOVED -> {
                    val currentCard = CloudCardHelper.getCard(true)
                    // The removed package name is the scheme-specific part of the package: data
                    // URI, so package:com.example.app yields com.example.app.
                    if (currentCard != null && currentCard.pkg != null && currentCard.pkg == intent.data.schemeSpecificPart) {
                        CloudCardHelper.addToBlackList(currentCard.pkg?:"", CloudCardHelper.defaultPid)
                    }
                }
                Intent.ACTION_PACKAGE_ADDED -> CloudCardHelper.getCard(true)
            }
        }
    }
}
