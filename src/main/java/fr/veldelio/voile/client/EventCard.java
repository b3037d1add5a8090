package fr.veldelio.voile.client;

import fr.veldelio.voile.worldevent.VoileEvent;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** The event card: the title banner that breaks the news to the player. */
public final class EventCard {

    private EventCard() {}

    /**
     * Each call restarts the card. A category without a case below gets the default stinger, so
     * the switch never leaves the card silent.
     */
    public static void show(int eventTypeIdx) {
        VoileEvent type = VoileEvent.byIndex(eventTypeIdx);
        Minecraft mc = Minecraft.m_91087_();
        if (type == null || mc.f_91074_ == null) return;            // unknown / not in a world: silent no-op

        // Big banner on the title track, then a muted subtitle naming what follows.
        mc.f_91065_.m_168684_(10, 60, 20);                                                  // fade 10 / stay 60 / fade 20
        mc.f_91065_.m_168714_(type.displayName().m_6881_().m_130940_(type.category().color()));
        mc.f_91065_.m_168711_(Component.m_237115_(type.subtitleKey()).m_130940_(ChatFormatting.GRAY));

        // Category-flavoured stinger — the card has presence in the speakers, not only on screen.
        switch (type.category()) {
            // MAJEUR layers two sounds in the same tick, both pitched low, so it sounds heavier
            // than any single-sound category.
            case MAJEUR -> {
                mc.f_91074_.m_5496_(SoundEvents.f_12563_, 0.7f, 0.6f);
                mc.f_91074_.m_5496_(SoundEvents.f_11700_, 0.8f, 0.5f);
            }
            case INVASION -> mc.f_91074_.m_5496_(SoundEvents.f_12363_, 0.6f, 0.5f);
            case ECONOMIE -> mc.f_91074_.m_5496_(SoundEvents.f_12211_.m_203334_(), 0.9f, 1.2f);
            case JOUEUR -> mc.f_91074_.m_5496_(SoundEvents.f_144243_, 0.9f, 1.0f);
            case CIEL -> mc.f_91074_.m_5496_(SoundEvents.f_11689_.m_203334_(), 0.7f, 0.7f);
            default -> mc.f_91074_.m_5496_(SoundEvents.f_11736_, 0.6f, 1.2f);
        }
    }
}
