/*
 * Holds the latest connection level as LiveData, posted from any thread.
 */
package app.vpnstate

import android.arch.lifecycle.MutableLiveData

object ConnectionLevelHolder {
    @JvmStatic
    val level = MutableLiveData<Int>()
        get() = field

    @JvmStatic
    fun setLevel(i: Int) {
        level.postValue(i)
    }
}
