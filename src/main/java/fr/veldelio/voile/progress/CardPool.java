package fr.veldelio.voile.progress;

import fr.veldelio.voile.capability.IVoileProgress;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Offers from which the player picks an Augmentation. Drawn by weighted random
 * ({@link Card.Rarity#weight()}) among the eligible cards.
 */
public final class CardPool {

    /** Number of cards in an offer. */
    public static final int OFFER_SIZE = 3;

    private CardPool() {
    }

    /** True if the player can currently receive this card. */
    public static boolean eligible(IVoileProgress p, Card card, boolean ascended) {
        // Ascendant cards only appear once ascended.
        if (card.isAscendant() && !ascended) return false;
        // A card at its max stacks is never offered again.
        if (p.stacks(card) >= card.maxStacks()) return false;
        // The threshold is inclusive.
        return card.required() == null || p.getStat(card.required()) >= card.threshold();
    }

    /** Draws distinct eligible cards, weighted by rarity. */
    public static List<Card> draw(IVoileProgress p, RandomSource random, boolean ascended) {
        List<Card> candidates = new ArrayList<>();
        for (Card card : Card.values()) {
            if (eligible(p, card, ascended)) candidates.add(card);
        }
        List<Card> offer = new ArrayList<>(OFFER_SIZE);
        // Offers fewer than OFFER_SIZE cards, or an empty list, when too few cards are eligible.
        while (offer.size() < OFFER_SIZE && !candidates.isEmpty()) {
            Card picked = weightedPick(candidates, random);
            // Removing the picked card keeps the cards in an offer distinct.
            candidates.remove(picked);
            offer.add(picked);
        }
        return offer;
    }

    private static Card weightedPick(List<Card> candidates, RandomSource random) {
        int total = 0;
        for (Card c : candidates) total += c.rarity().weight();
        int roll = random.m_188503_(Math.max(1, total));
        for (Card c : candidates) {
            // Each card owns a slice as wide as its weight, in list order.
            roll -= c.rarity().weight();
            if (roll < 0) return c;
        }
        // Returned only if the walk ends without the roll going below zero.
        return candidates.get(candidates.size() - 1);
    }
}
