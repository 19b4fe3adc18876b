/*
 * Runs one location refresh on IntentService's worker thread for each intent received and ignores
 * the intent's contents.
 */
package com.cmcm.freevpn.location

import android.app.IntentService
import android.content.Intent

class LocationService : IntentService("LocationService") {
    override fun onHandleIntent(intent: Intent?) {
        LocationRefresher.refreshLocation(LocationRefresher())
    }
}
