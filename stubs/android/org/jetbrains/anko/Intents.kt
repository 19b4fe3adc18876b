/*
 * Stand-in for Anko Commons (org.jetbrains.anko:anko-commons 0.10, not served by the registry here):
 * only intentFor, the one member the app calls.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

/**
 * Takes no extras, unlike Anko's.
 */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)
