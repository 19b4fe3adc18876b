/*
 * Carries one enabled flag, false by default, passed to each card's canShow().
 */
package com.cmcm.freevpn.cards;

/**
 * 卡片上下文
 */
public final class CardFilter {
    public boolean enabled = false;
}
