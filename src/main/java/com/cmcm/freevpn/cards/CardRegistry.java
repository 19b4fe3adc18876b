/*
 * Holds a static instance field and a SparseArray of card-id providers keyed by int.
 */
package com.cmcm.freevpn.cards;

import android.util.SparseArray;

import com.cmcm.freevpn.cardhost.CardIdsProvider;

/**
 * 卡片注册表
 */
public final class CardRegistry {
    public static CardRegistry instance;
    public SparseArray<CardIdsProvider> cardTypes = new SparseArray<>();
}
