package com.cmcm.freevpn.ui.view;

/**
 * Accepts the value and ignores it; no state changes.
 */
final class VpnStatusPresenter$3 implements c.b.d.e_2 {
    final VpnStatusPresenter presenter;

    VpnStatusPresenter$3(VpnStatusPresenter vpnstatuspresenter)
    {
        presenter = vpnstatuspresenter;
    }

    @Override
    public final void a(final Object x)
    {
    }
}
