package com.cmcm.freevpn.data

/**
 * Values below 15 are SHORT, values above 35 are LONG, the rest are MEDIUM.
 */
class Measurement(value: Double) {
    val value = value

    fun classify(): LengthCategory {
        // Exactly 15 and exactly 35 both fall into MEDIUM, and so does NaN.
        return if (value - 15 < 0) {
            LengthCategory.SHORT
        } else if (value - 35 > 0) {
            LengthCategory.LONG
        } else {
            LengthCategory.MEDIUM
        }
    }
}
