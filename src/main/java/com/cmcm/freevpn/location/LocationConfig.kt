/*
 * Empty class whose named companion object, Default, is read by LocationRefresher during setup.
 */
package com.cmcm.freevpn.location

class LocationConfig {
    companion object Default
}
