/*
 * Defines the sword item used for every CursedTool, on a shared ForgeTier, with a rank stored on
 * the stack through CursedToolRank. In the main hand it adds attribute modifiers for rank and for
 * NAGINATA reach. A sneaking use on the server spends fragments from the player's progress to
 * raise the rank. It checks the skill cap, then the level, then the cost, and syncs progress
 * afterwards. The name and tooltip show the rank and, on the client, the local player's stat read
 * from ClientProgress. heldBy is the main-hand lookup that CursedToolEvents relies on.
 */
package fr.veldelio.voile.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import fr.veldelio.voile.capability.IVoileProgress;
import fr.veldelio.voile.capability.VoileCapabilities;
import fr.veldelio.voile.client.ClientProgress;
import fr.veldelio.voile.fx.Fx;
import fr.veldelio.voile.network.PacketSyncProgress;
import fr.veldelio.voile.network.VoileNetwork;
import fr.veldelio.voile.progress.VoileAdvancements;
import fr.veldelio.voile.progress.XpSources;
import fr.veldelio.voile.skill.Skills;
import fr.veldelio.voile.worldevent.VoileRules;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.ForgeTier;

import org.joml.Vector3f;

/** Outil maudit : épée dont le rang se forge et dont les dégâts suivent une stat. */
public class CursedToolItem extends SwordItem {

    /**
     * The tier's attack bonus is 0, so the sword's damage comes only from the value passed to
     * super below.
     */
    private static final Tier TIER = new ForgeTier(3, 2200, 8.0f, 0.0f, 18,
            BlockTags.f_144284_, () -> Ingredient.f_43901_);

    /**
     * Fixed UUIDs give every rebuilt modifier the same identity each time the map is built.
     */
    private static final UUID REACH_ID = UUID.fromString("3f6b1c4a-9d21-4c77-a1e8-71b6f0d2c945");
    /** Bonus d'attaque par rang. */
    private static final UUID RANK_ID = UUID.fromString("b18d5e33-5c0a-4a19-9f2c-2d7a1e6b4c08");

    private final CursedTool tool;

    public CursedToolItem(CursedTool tool) {
        // The sword's attack modifier adds to the player's base attack damage of 1, so subtracting
        // 1 makes the shown total equal tool.damage().
        super(TIER, tool.damage() - 1, tool.speed(),
                new Item.Properties().m_41497_(Rarity.EPIC).m_41486_());
        this.tool = tool;
    }

    public CursedTool tool() { return tool; }

    /** Récupère l'outil maudit tenu en main principale, ou null. */
    public static CursedTool heldBy(LivingEntity entity) {
        // Only the main hand is checked, so a cursed tool held in the off hand alone gives null.
        ItemStack main = entity.m_21205_();
        if (main.m_41720_() instanceof CursedToolItem cti) return cti.tool();
        return null;
    }

    @Override public boolean m_41465_() { return false; }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // The base map is copied into a builder rather than changed. When neither bonus applies,
        // the original map is returned as it is.
        Multimap<Attribute, AttributeModifier> map = super.getAttributeModifiers(slot, stack);
        int rank = CursedToolRank.of(stack);
        boolean extendsReach = tool == CursedTool.NAGINATA;
        // Both bonuses apply only in MAINHAND. A rank 3 stack adds 3 × DAMAGE_PER_RANK = +3.0
        // under RANK_ID, and NAGINATA adds 1.5 reach under REACH_ID.
        if (slot == EquipmentSlot.MAINHAND && (rank > 0 || extendsReach)) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
            b.putAll(map);
            if (extendsReach) {
                b.put(ForgeMod.ENTITY_REACH.get(),
                        new AttributeModifier(REACH_ID, "voile.naginata", 1.5,
                                AttributeModifier.Operation.ADDITION));
            }
            if (rank > 0) {
                b.put(Attributes.f_22281_,
                        new AttributeModifier(RANK_ID, "voile.rang", rank * CursedToolRank.DAMAGE_PER_RANK,
                                AttributeModifier.Operation.ADDITION));
            }
            return b.build();
        }
        return map;
    }

    /** Accroupi + clic droit : fait monter le rang de l'outil (fragments + niveau). */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A use without sneaking passes, leaving normal sword behaviour.
        if (!player.m_6144_()) return InteractionResultHolder.m_19098_(stack);
        // The client side returns at once, so all rank changes happen only on the server.
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        IVoileProgress prog = VoileCapabilities.progressOf(sp).orElse(null);
        if (prog == null) return InteractionResultHolder.m_19098_(stack);

        int rank = CursedToolRank.of(stack);
        // Plafond de rang donné par les compétences.
        int maxRank = Skills.cursedMaxRank(prog);
        // The cap comes from skills (V, or VI with Forge noire); set() clamps the stored rank to
        // CursedToolRank.MAX, the highest of the two.
        if (rank >= maxRank) {
            // The refusal happens before any fragments are spent.
            refuse(sp, Component.m_237115_("voile.tool.rank_max"));
            return InteractionResultHolder.m_19100_(stack);
        }
        // The level needed is 10 × (rank + 1), so going from rank 2 to rank 3 needs level 30.
        int levelNeed = CursedToolRank.levelRequired(rank);
        if (prog.getLevel() < levelNeed) {
            refuse(sp, Component.m_237110_("voile.tool.rank_level", levelNeed));
            return InteractionResultHolder.m_19100_(stack);
        }
        // Coût modulé par les compétences et les règles du monde.
        int cost = Math.round(CursedToolRank.cost(rank)
                * Skills.cursedRankCost(prog) * VoileRules.forgeCost());
        // At rank 2 the base cost is 150 × 4 = 600. With a skill factor of 0.8 and a world factor
        // of 1, the cost rounds to 480. The refusal message shows only the missing amount.
        if (prog.getFragments() < cost) {
            refuse(sp, Component.m_237110_("voile.tool.rank_fragments", cost - prog.getFragments()));
            return InteractionResultHolder.m_19100_(stack);
        }

        // The fragments are taken before the rank is written; set clamps the rank to 0–6.
        prog.setFragments(prog.getFragments() - cost);
        CursedToolRank.set(stack, rank + 1);
        // XP de forge pour le rang atteint.
        XpSources.forge(sp, rank + 1);
        // Succès au Rang V.
        if (rank + 1 >= 5) VoileAdvancements.award(sp, "rang_v");
        // The progress sync is sent after the fragment change, so the client sees the new balance.
        VoileNetwork.toPlayer(sp, new PacketSyncProgress(prog));

        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.7f, 0.7f);
        level.m_5594_(null, sp.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.9f, 1.4f);
        Fx.burst(sp.m_284548_(), sp.m_20182_().m_82520_(0, 1.1, 0),
                new Vector3f(0.83f, 0.66f, 0.24f), 0.9f);
        Fx.spiral(sp.m_284548_(), sp.m_20182_(),
                new Vector3f(0.83f, 0.66f, 0.24f), 0.8f);
        sp.m_5661_(Component.m_237110_("voile.tool.rank_up",
                stack.m_41786_(), CursedToolRank.roman(rank + 1))
                .m_130940_(ChatFormatting.GOLD), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    /** Refus discret : message en barre d'action + clic sourd. */
    private static void refuse(ServerPlayer sp, Component reason) {
        sp.m_5661_(reason.m_6881_().m_130940_(ChatFormatting.DARK_GRAY), true);
        sp.m_9236_().m_5594_(null, sp.m_20183_(), SoundEvents.f_12443_,
                SoundSource.PLAYERS, 0.5f, 0.7f);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        int rank = CursedToolRank.of(stack);
        // Rank 0 keeps the default name; rank 3 gives the translated name followed by " III".
        if (rank <= 0) return super.m_7626_(stack);
        return Component.m_237115_(tool.nameKey()).m_6881_()
                .m_130946_(" ").m_130946_(CursedToolRank.roman(rank));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> list, TooltipFlag flag) {
        // Description.
        list.add(Component.m_237115_(tool.descKey()).m_130940_(ChatFormatting.GRAY));
        // Scaling, avec les points du joueur local s'ils sont connus.
        int rank = CursedToolRank.of(stack);
        // The tooltip uses the rank factor without the skill scaling that onHurt adds.
        float rankFactor = CursedToolRank.scalingFactor(stack);
        Component statName = Component.m_237115_(tool.scaling().nameKey());
        int userPoint = localPoints();
        // With 20 points, perPoint 0.1 and rank 2, the line shows "2.7". Without points it shows
        // the per-point value, 0.1 × 1.36, as "0.14".
        if (userPoint > 0) {
            list.add(Component.m_237110_("voile.tool.scaling_live",
                    String.format("%.1f", userPoint * tool.perPoint() * rankFactor),
                    statName, userPoint)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        } else {
            list.add(Component.m_237110_("voile.tool.scaling",
                    String.format("%.2f", tool.perPoint() * rankFactor), statName)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
        // État de montée.
        if (rank > 0) {
            // Rank 3 shows "+3" damage and 54 % extra scaling.
            list.add(Component.m_237110_("voile.tool.rank",
                    CursedToolRank.roman(rank),
                    String.format("+%.0f", rank * CursedToolRank.DAMAGE_PER_RANK),
                    Math.round(rank * CursedToolRank.SCALING_PER_RANK * 100))
                    .m_130940_(ChatFormatting.GOLD));
        }
        // Uses the base cost and the highest cap (VI). Skills and world rules can change the real
        // cost and cap.
        if (rank < CursedToolRank.MAX) {
            // At rank 4 this shows 2400 fragments and level 50. At MAX it shows the max-rank line
            // instead.
            list.add(Component.m_237110_("voile.tool.rank_next",
                    CursedToolRank.cost(rank), CursedToolRank.levelRequired(rank))
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            list.add(Component.m_237115_("voile.tool.rank_max")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private int localPoints() {
        // Points du joueur local ; 0 si le cache client est absent ou indisponible (côté serveur).
        try {
            // Catching every Throwable makes a server without the client cache fall back to 0,
            // which selects the generic scaling line.
            return ClientProgress.isReady()
                    ? ClientProgress.get().getStat(tool.scaling()) : 0;
        } catch (Throwable ignore) {
            return 0;
        }
    }

    /**
     * Returns false for every pair of stacks.
     */
    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
}
