/*
 * Three length buckets, which Measurement.classify returns for a value.
 */
package com.cmcm.freevpn.data

enum class LengthCategory {
    SHORT, MEDIUM, LONG
}
