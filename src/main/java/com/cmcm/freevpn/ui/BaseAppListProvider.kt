/*
 * Abstract base that app list providers extend; it only implements BypassSettingsContract, adding
 * no members.
 */
package com.cmcm.freevpn.ui

abstract class BaseAppListProvider : BypassSettingsContract
