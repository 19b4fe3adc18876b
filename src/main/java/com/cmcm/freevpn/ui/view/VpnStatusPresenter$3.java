package com.cmcm.freevpn.ui.view;

/**
 * Accepts the value and ignores it; no state changes.
 */
final class VpnStatusPresenter$3 implements io.reactivex.functions.Consumer<Throwable> {
    final VpnStatusPresenter presenter;

    VpnStatusPresenter$3(VpnStatusPresenter vpnstatuspresenter)
    {
        presenter = vpnstatuspresenter;
    }

    @Override
    public final void accept(final Throwable x)
    {
    }
}
