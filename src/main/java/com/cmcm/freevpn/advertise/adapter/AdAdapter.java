/*
 * Exposes an ad entry (AdBase) and its provider config through the AdItem interface. Text getters
 * fall back to an empty string while no entry is attached, and lifecycle hooks default to no-ops
 * that subclasses override.
 */
package com.cmcm.freevpn.advertise.adapter;

import com.cmcm.freevpn.advertise.AdBase;
import com.cmcm.freevpn.advertise.callback.AdFinishListener;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdProviderMeta;
import com.cmcm.freevpn.advertise.callback.AdType;

public abstract class AdAdapter implements AdItem {
    /**
     * Set by the subclass constructors; the null checks below treat a missing entry as no ad.
     */
    public AdBase entry = null;
    AdProviderMeta config;

    @Override
    public final String getTitle() {
        return this.entry == null ? "" : this.entry.getAdTitle();
    }

    @Override
    public final String getBody() {
        return this.entry == null ? "" : this.entry.getAdBody();
    }

    @Override
    public final String getIconUrl() {
        return this.entry == null ? "" : this.entry.getAdIconUrl();
    }

    @Override
    public final String getCallToAction() {
        return this.entry == null ? "" : this.entry.getAdCallToAction();
    }

    @Override
    public AdType getProvider() {
        // Reads config without a null check, so config must be set first, as the adapter
        // constructors do.
        return this.config.adType;
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public byte getType() {
        return -1;
    }

    @Override
    public final void setOnFinished(AdFinishListener cb) {
        if (this.entry != null) {
            this.entry.setSource(cb);
        }
    }

    @Override
    public final void release() {
        if (this.entry != null) {
            this.entry.release();
        }
    }
}
