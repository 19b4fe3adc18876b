/*
 * Answers each change reported through the essential library's callback by flushing DebugLog; the
 * stored holder isn't read.
 */
package com.cmcm.freevpn.bridge;

import com.cmcm.freevpn.util.DebugLog;
import com.taltezo.essential.api.ChangeCallback;

public final class ChangeListener implements ChangeCallback {
  final EssentialHolder holder;

  public ChangeListener(final EssentialHolder holder) {
    this.holder = holder;
  }

  @Override public void onChanged() {
    DebugLog.flush();
  }
}
