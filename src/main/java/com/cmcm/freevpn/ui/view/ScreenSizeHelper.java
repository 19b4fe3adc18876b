/*
 * Treats the screen as small when ActivityUtil reports a width of 480 or less for the application
 * context.
 */
package com.cmcm.freevpn.ui.view;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.util.ActivityUtil;

public final class ScreenSizeHelper {
    public static boolean isSmallScreen() {
        return ActivityUtil.getScreenWidth(FreeVPNApplication.getInstance()) <= 480;
    }
}
