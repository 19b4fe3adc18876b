/*
 * Publishes upload and download counts as one LiveData pair; updateTraffic posts them, so
 * observers receive them later on the main thread.
 */
package app.vpnstate

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.Pair

abstract class TrafficMonitor {

    private val mTraffic = MutableLiveData<Pair<Long, Long>>()

    val traffic: LiveData<Pair<Long, Long>>
        get() = mTraffic

    fun updateTraffic(upload: Long, download: Long) {
        mTraffic.postValue(Pair(upload, download))
    }
}
