/*
 * Card that recommends a shopping app through BaseAccessCard and acts as the alternative to
 * ShoppingAccessCard. It appears when its cloud flag is on and ShoppingCardGate is closed, while
 * ShoppingAccessCard needs the gate open.
 */
package com.cmcm.freevpn.card;

import android.content.Context;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.util.BaseAccessCard;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.RecommendedApps;
import com.taltezo.essential.cloud.CloudConfigReader;

public final class SafeShoppingCard extends BaseAccessCard {
    private static final boolean forceShow = false;
    public SafeShoppingCard(Context context) {
        super(context, RecommendedApps.getInstance().pickRecommended(RecommendedApps.getShoppingApps()), (byte) 6, (byte) 8);
    }

    @Override
    protected int getLayoutId() {
        // The small layout is used only at exactly 480px width and 1.5 density; every other screen
        // gets the normal one.
        return DisplayUtils.getScreenWidth() == 480 && DisplayUtils.getScreenDensity() == 1.5f ?
                R.layout.card_access_block_app_small : R.layout.card_access_block_app;
    }

    @Override
    protected CardUiData getUiData() {
        return new CardUiData(R.string.vpn_connected_card_shop_security_title,
                R.string.vpn_connected_card_shop_security_subtitle,
                R.string.iconfont_vpn_shopping,
                R.color.header_view_safe_shopping_card);
    }

    @Override
    public boolean canShow(CardFilter cardFilter) {
        // The cloud flag defaults to true, so without config the card depends only on the gate;
        // forceShow is a constant false.
        return (CloudConfigReader.getBoolean("cm_vpn", "enable_safe_shopping_card", true) && !ShoppingCardGate.isShoppingCardEnabled())
                || forceShow;

    }

    @Override
    public int getShowOrder() {
        return 81;
    }

    @Override
    public int getCardType() {
        return 10004;
    }
}
