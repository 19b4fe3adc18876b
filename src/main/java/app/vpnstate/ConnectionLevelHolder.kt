package app.vpnstate

import android.arch.lifecycle.l

object ConnectionLevelHolder {
    @JvmStatic
    val level = l<Int>()
        get() = field

    @JvmStatic
    fun setLevel(i: Int) {
        level.a(i)
    }
}
