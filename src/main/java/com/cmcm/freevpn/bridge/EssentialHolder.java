/*
 * Holds a mutable CloudConfigManager reference that the bridge adapters share.
 */
package com.cmcm.freevpn.bridge;

import com.taltezo.essential.api.CloudConfigManager;

public final class EssentialHolder {

  public CloudConfigManager essential;
}
