/*
 * Builds a card for a numeric card id and returns null for an id with no matching case. In debug
 * mode, each built card is also stored in a static map. Later requests for the same id get it back
 * after it is detached from any parent view. Outside debug mode, every call constructs a new
 * instance.
 */
package com.cmcm.freevpn.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cmcm.freevpn.card.AccessBlockAppCard;
import com.cmcm.freevpn.card.AutoConnectCard;
import com.cmcm.freevpn.card.CloudPromoteCard;
import com.cmcm.freevpn.card.NativeAdCard;
import com.cmcm.freevpn.card.SafeShoppingCard;
import com.cmcm.freevpn.card.ShoppingAccessCard;
import com.cmcm.freevpn.card.SurveyCard;
import com.cmcm.freevpn.card.WifiTestCard;
import com.cmcm.freevpn.cardhost.Card;
import com.taltezo.essential.base.DebugFlags;

/**
 * 卡片工厂
 */
public final class CardFactory {

    // 卡片缓存, 使得所有卡片都可以被抽象为单例
    private static android.support.v4.util.ArrayMap<Integer, Card> cache =
            new android.support.v4.util.ArrayMap<>();

    /**
     * When true, createCard() reads from and writes to the static cache.
     */
    public static boolean debugMode = false;

    /**
     * 创建卡片
     *
     * @param cardId  卡片类别ID
     * @param context context
     * @return 卡片实体
     */
    public static Card createCard(final int cardId, final Context context) {
        Card card = null;

        // 开启调试模式, 先从缓存中获取卡片
        if (debugMode && cache.containsKey(cardId)) {
            card = cache.get(cardId);

            // A cached view may still sit inside an old list row, so it is removed from that
            // parent before being handed out again.
            if (card != null) {
                try {
                    if (card instanceof View) {// 是否有父容器
                        final ViewParent parent = ((View) card).getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView((View) card);
                        }
                    }
                } catch (final Exception e) {
                }
            }

            if (DebugFlags.debugEnabled) {
                new StringBuilder("get cache card ").append(card);
                DebugFlags.flush();
            }

            if (card != null) {// 缓存获取到了
                return card;
            }
        }

        // Ids 10001 to 10008 match the list in CardIdList; any other id leaves card null, and null
        // is returned.
        switch (cardId) {
            case 10001:
                card = new AccessBlockAppCard(context);
                break;
            case 10002:
                card = new SurveyCard(context);
                break;
            case 10003:
                card = new NativeAdCard(context);
                break;
            case 10004:
                card = new SafeShoppingCard(context);
                break;
            case 10005:
                card = new ShoppingAccessCard(context);
                break;
            case 10006:
                card = new WifiTestCard(context);
                break;
            case 10007:
                card = new AutoConnectCard(context);
                break;
            case 10008:
                card = new CloudPromoteCard(context);
                break;
            default:
                break;
        }

        // 开启调试模式, 缓存卡片
        if (debugMode && card != null) {
            // The new instance replaces any earlier card for this id, so later debug-mode requests
            // return it.
            if (cache.containsKey(cardId)) {
                cache.remove(cardId);
            }
            cache.put(cardId, card);
        }

        return card;
    }
}
