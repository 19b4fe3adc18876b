package com.cmcm.freevpn.pref

/** FreeVPNPref is PrefHelper under the name its Kotlin callers use. */
typealias FreeVPNPref = PrefHelper
