package fr.veldelio.voile.guide;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Le Livre du Voile : livre ecrit remis une seule fois au joueur. Chaque page est composee
 * depuis les cles de langue, avec les touches a nommer dans le texte, donc traduite.
 */
public final class VoileGuide {

    private static final String FLAG = "voile_guide_given";

    /** Pages du guide, dans l'ordre, et les touches a nommer dans le texte de chacune. */
    private static final String[][] PAGE_KEYS = {
            {},
            {"key.voile.flux"},
            {"key.voile.flux"},
            {"key.voile.flux"},
            {},
            {"key.voile.flux"},
            {"key.voile.flux"},
            {"key.voile.tear"},
            {},
            {"key.voile.grimoire"},
            {},
            {},
            {"key.voile.flux"},
            {},
            {},
            {},
            {},
            {"key.voile.grimoire"},
            {"key.voile.tear"},
    };

    private VoileGuide() {
    }

    public static ItemStack create() {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", "Le Voile");
        tag.m_128359_("author", "Un premier eveille");
        tag.m_128405_("generation", 0);
        ListTag pages = new ListTag();
        // Entry i becomes the page key voile.book.p(i+1), so array order is page order. Each inner
        // array's length must match the arguments the page text expects.
        for (int i = 0; i < PAGE_KEYS.length; i++) {
            Object[] args = new Object[PAGE_KEYS[i].length];
            for (int k = 0; k < args.length; k++) {
                args[k] = Component.m_237117_(PAGE_KEYS[i][k]);
            }
            Component page = Component.m_237110_("voile.book.p" + (i + 1), args);
            // Pages are stored as serialized components, not plain text, so language keys are
            // resolved when the book is read.
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(page)));
        }
        tag.m_128365_("pages", pages);
        return book;
    }

    /** Remet le guide une seule fois. */
    public static void giveOnce(ServerPlayer player) {
        // When the tag is absent, a new detached compound is returned. Writing it back below is
        // what makes the flag persist.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        if (persisted.m_128471_(FLAG)) {
            return;
        }
        // The flag is set before giving, so a second call never hands out another book.
        persisted.m_128379_(FLAG, true);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        give(player);
    }

    /**
     * This method has no flag check, so it gives a new book on every call.
     */
    public static void give(ServerPlayer player) {
        ItemStack book = create();
        // If the inventory cannot take the book, it is dropped instead.
        if (!player.m_150109_().m_36054_(book)) {
            player.m_36176_(book, false);
        }
    }
}
