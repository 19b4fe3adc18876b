/*
 * Declares an empty class with no members, state or behavior.
 */
package com.cmcm.freevpn.data

class EmptyHolder {
}
