/*
 * Splits a string on every comma into a mutable list and keeps empty pieces, so "a,,b" gives three
 * entries.
 */
package com.cmcm.freevpn.extensions

fun String.splitCommas(): ArrayList<String> {
    val result = arrayListOf<String>()
    result.addAll(this.split(Regex(",")))
    return result
}
