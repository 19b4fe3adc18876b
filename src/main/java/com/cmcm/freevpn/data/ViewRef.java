/*
 * Mutable holder for one ErrorPromptConfig reference, null until assigned.
 */
package com.cmcm.freevpn.data;

import com.cmcm.freevpn.ui.view.ErrorPromptConfig;

public final class ViewRef {
    public ErrorPromptConfig view;
}
