package com.tordafen.token.tools;

import com.tordafen.token.AbstractCard;
import com.tordafen.token.CardType;

/**
 * Cache class. Stores an {@link AbstractCard} with its {@link CardType} and key alias.
 *
 */
public class CardCache {
	private CardType cardType;
	private AbstractCard card;
	private String keyAlias;

	/**
	 * Holds exactly one card; there is no eviction or multi-entry lookup.
	 */
	public CardCache(CardType cardType, AbstractCard card, String keyAlias) {
		this.cardType = cardType;
		this.card = card;
		this.keyAlias = keyAlias;
	}

	public AbstractCard getCard(CardType cardType, String keyAlias) {
		// Both alias and type must match; any mismatch is a cache miss and returns null.
		if (this.keyAlias.equals(keyAlias) && this.cardType == cardType) {
			return card;
		}
		return null;
	}

}
