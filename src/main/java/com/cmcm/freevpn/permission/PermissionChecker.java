/*
 * Base for permission probes that PermissionPoller creates by class and calls repeatedly.
 */
package com.cmcm.freevpn.permission;

public abstract class PermissionChecker {

    public abstract boolean isGranted();

}
