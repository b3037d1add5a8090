// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of damage sources of the vanilla types (one shared instance: the types never change). */
public class DamageSources
{
    /**
     * One shared instance here, unlike Minecraft, where each level builds its own DamageSources
     * from its registry access.
     */
    public static final DamageSources INSTANCE = new DamageSources();

    /**
     * In this stub each type's tags are fixed by the strings given here, unlike Minecraft, where
     * damage type tags come from loaded data and data packs can change them.
     */
    private final DamageType magic = type(DamageTypes.f_268515_, "magic", "bypasses_armor");
    private final DamageType indirectMagic = type(DamageTypes.f_268530_, "indirectMagic", "bypasses_armor");
    private final DamageType thorns = type(DamageTypes.f_268440_, "thorns");
    private final DamageType mobAttack = type(DamageTypes.key("mob_attack"), "mob");
    private final DamageType playerAttack = type(DamageTypes.key("player_attack"), "player");
    private final DamageType wither = type(DamageTypes.key("wither"), "wither", "bypasses_armor");
    private final DamageType freeze = type(DamageTypes.key("freeze"), "freeze", "bypasses_armor");
    private final DamageType sonicBoom = type(DamageTypes.key("sonic_boom"), "sonic_boom", "bypasses_armor");
    private final DamageType outsideBorder = type(DamageTypes.key("outside_border"), "outsideBorder", "bypasses_armor");
    private final DamageType fall = type(DamageTypes.key("fall"), "fall", "bypasses_armor");
    private final DamageType lightning = type(DamageTypes.key("lightning_bolt"), "lightningBolt");
    private final DamageType explosion = type(DamageTypes.key("explosion"), "explosion");

    private static DamageType type(ResourceKey<DamageType> key, String msgId, String... tags)
    {
        return new DamageType(key, msgId, Set.of(tags));
    }

    private static DamageSource source(DamageType type)
    {
        return new DamageSource(type, null, null);
    }

    /** Stand-in: explosion(explosion), used by Level.explode (H3). */
    public DamageSource explosion(net.minecraft.world.level.Explosion blast)
    {
        Entity source = blast.m_252906_();
        return new DamageSource(explosion, source, source);
    }

    /** magic() */
    public DamageSource m_269425_()
    {
        return source(magic);
    }

    /** indirectMagic(direct, causing) */
    public DamageSource m_269104_(Entity direct, Entity causing)
    {
        return new DamageSource(indirectMagic, direct, causing);
    }

    /** thorns(source): damage sent back to an attacker. */
    public DamageSource m_269374_(Entity source)
    {
        return new DamageSource(thorns, source, source);
    }

    /** mobAttack(mob) */
    public DamageSource m_269333_(LivingEntity mob)
    {
        return new DamageSource(mobAttack, mob, mob);
    }

    /** playerAttack(player): a player's melee blow. */
    public DamageSource m_269075_(Player player)
    {
        return new DamageSource(playerAttack, player, player);
    }

    /** wither() */
    public DamageSource m_269251_()
    {
        return source(wither);
    }

    /** freeze() */
    public DamageSource m_269109_()
    {
        return source(freeze);
    }

    /** sonicBoom(attacker) */
    public DamageSource m_269285_(Entity attacker)
    {
        return new DamageSource(sonicBoom, attacker, attacker);
    }

    /** outOfBorder() */
    public DamageSource m_287287_()
    {
        return source(outsideBorder);
    }

    /** fall() */
    public DamageSource m_268989_()
    {
        return source(fall);
    }

    /** lightningBolt() */
    public DamageSource m_269548_()
    {
        return source(lightning);
    }
}
