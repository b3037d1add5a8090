/*
 * Turns a player's progress into six attribute modifiers: an added and a multiplied max-health
 * term, added armour, and multiplied melee damage, attack speed and movement speed. apply reads
 * each amount from Bonuses and hands it to set, which adds, replaces or removes the modifier under
 * that stat's fixed UUID, so re-applying never stacks bonuses.
 */
package fr.veldelio.voile.progress;

import fr.veldelio.voile.capability.IVoileProgress;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Applies stat-driven attribute modifiers under fixed UUIDs, so re-applying is idempotent. */
public final class StatAttributes {
    /**
     * Ids must stay distinct and unchanged: set finds a modifier only by id, so one added under an
     * old id would never be replaced or removed.
     */
    private static final UUID HEALTH_ID = UUID.fromString("c0f4b1a2-31d7-4c8e-9a55-1f2b3c4d5e60");
    private static final UUID HEALTH_CURSE_ID = UUID.fromString("c0f4b1a2-31d7-4c8e-9a55-1f2b3c4d5e61");
    private static final UUID ARMOUR_ID = UUID.fromString("c0f4b1a2-31d7-4c8e-9a55-1f2b3c4d5e62");
    private static final UUID MELEE_ID = UUID.fromString("c0f4b1a2-31d7-4c8e-9a55-1f2b3c4d5e63");
    private static final UUID ATTACK_SPEED_ID = UUID.fromString("c0f4b1a2-31d7-4c8e-9a55-1f2b3c4d5e64");
    private static final UUID SPEED_ID = UUID.fromString("c0f4b1a2-31d7-4c8e-9a55-1f2b3c4d5e65");

    private StatAttributes() {}

    /** Apply every allocation-driven stat; clamp current health down if the max just dropped. */
    public static void apply(ServerPlayer player, IVoileProgress p) {
        // Read before any modifier changes, so the check below can tell a player alive before the
        // update from one already dead.
        float healthBefore = player.m_21223_();
        set(player, Attributes.f_22276_, HEALTH_ID, "voile.vitalite", Bonuses.maxHealthDelta(p), AttributeModifier.Operation.ADDITION);
        // Pénalité de la malédiction sur la santé maximale.
        set(player, Attributes.f_22276_, HEALTH_CURSE_ID, "voile.marche", Bonuses.cursedHealthPenalty(p), AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(player, Attributes.f_22284_, ARMOUR_ID, "voile.corps", Bonuses.armourDelta(p), AttributeModifier.Operation.ADDITION);
        // Melee, attack speed and movement speed scale the vanilla attributes directly.
        set(player, Attributes.f_22281_, MELEE_ID, "voile.melee", Bonuses.meleeFactor(p), AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(player, Attributes.f_22283_, ATTACK_SPEED_ID, "voile.reflexe", Bonuses.attackSpeedFactor(p), AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(player, Attributes.f_22279_, SPEED_ID, "voile.celerite", Bonuses.speedFactor(p), AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Never leave current health above the new max, and never kill through a max-health drop.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        } else if (healthBefore > 0 && player.m_21223_() <= 0) {
            // A player who had health before but none after, as when a max-health cut drops it to
            // zero, is put back at 1; one already at zero is left alone.
            player.m_21153_(1.0f);
        }
    }

    private static void set(ServerPlayer player, Attribute attr, UUID id,
                            String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = player.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(id);
        // Zero means no bonus, so the modifier is dropped rather than kept; for ADDITION and
        // MULTIPLY_TOTAL alike a zero amount changes nothing.
        if (amount == 0) {
            if (existing != null) inst.m_22120_(id);
            return;
        }
        if (existing != null) {
            // Only the amount is compared; an equal amount skips a needless remove and re-add.
            if (existing.m_22218_() == amount) return; // unchanged
            // The old modifier must go first because an attribute instance cannot hold two
            // modifiers with the same UUID.
            inst.m_22120_(id);
        }
        inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }
}
