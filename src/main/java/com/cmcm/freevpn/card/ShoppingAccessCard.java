/*
 * Card that recommends a fashion app through BaseAccessCard and is shown exactly when
 * ShoppingCardGate allows it, the reverse of SafeShoppingCard's gate check. getUiData picks its
 * title from a cloud integer.
 */
package com.cmcm.freevpn.card;

import android.content.Context;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cards.CardFilter;
import com.cmcm.freevpn.util.BaseAccessCard;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.RecommendedApps;
import com.taltezo.essential.cloud.CloudConfigReader;

public final class ShoppingAccessCard extends BaseAccessCard {
    private static final boolean forceShow = false;

    public ShoppingAccessCard(Context context) {
        super(context, RecommendedApps.getInstance().pickRecommended(RecommendedApps.getFashionApps()), (byte) 5, (byte) 7);
    }

    @Override
    protected int getLayoutId() {
        // Same screen rule as SafeShoppingCard: small layout only for 480px width at density 1.5.
        return DisplayUtils.getScreenWidth() == 480 && DisplayUtils.getScreenDensity() == 1.5f ?
                R.layout.card_access_block_app_small : R.layout.card_access_block_app;

    }

    @Override
    protected CardUiData getUiData() {
        // title variant chosen by cloud config
        int var = CloudConfigReader.getInt("cm_vpn", "cr_shoping_card_title", 0);
        int titleId = R.string.vpn_connected_card_shop_access_title;
        // 1 selects the black title and 2 the cyber title; any other value, including the default
        // 0, keeps the plain access title.
        switch (var){
            case 1:
                titleId = R.string.vpn_connected_card_shop_access_title_black;
                break;
            case 2:
                titleId = R.string.vpn_connected_card_shop_access_title_cyber;
                break;
        }
        return new CardUiData(titleId,
                R.string.vpn_connected_card_shop_access_subtitle,
                R.string.iconfont_vpn_usa,
                R.color.header_view_access_card);
    }

    @Override
    public boolean canShow(CardFilter cardFilter) {
        return ShoppingCardGate.isShoppingCardEnabled() || forceShow;
    }

    @Override
    public int getShowOrder() {
        // 80 places it beside SafeShoppingCard's 81; for a given gate result only one of the two
        // can pass canShow.
        return 80;
    }

    @Override
    public int getCardType() {
        return 10005;
    }
}
