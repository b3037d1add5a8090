// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The vanilla effects the mod uses. */
public final class MobEffects
{
    private static final Map<String, MobEffect> BY_NAME = new HashMap<>();

    public static final MobEffect f_19596_ = register("speed").m_19472_(Attributes.f_22279_,
            "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = register("slowness").m_19472_(Attributes.f_22279_,
            "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /**
     * Registered with no attribute modifier, unlike the game, where mining fatigue also lowers
     * attack speed.
     */
    public static final MobEffect f_19599_ = register("mining_fatigue");
    public static final MobEffect f_19600_ = register("strength").m_19472_(Attributes.f_22281_,
            "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19609_ = register("invisibility");
    public static final MobEffect f_19604_ = register("nausea");
    public static final MobEffect f_19605_ = register("regeneration");
    public static final MobEffect f_19606_ = register("resistance");
    public static final MobEffect f_19607_ = register("fire_resistance");
    public static final MobEffect f_19610_ = register("blindness");
    public static final MobEffect f_19611_ = register("night_vision");
    public static final MobEffect f_19613_ = register("weakness").m_19472_(Attributes.f_22281_,
            "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = register("poison");
    public static final MobEffect f_19615_ = register("wither");
    public static final MobEffect f_19617_ = register("absorption");
    public static final MobEffect f_19619_ = register("glowing");
    public static final MobEffect f_19620_ = register("levitation");
    public static final MobEffect f_19591_ = register("slow_falling");
    public static final MobEffect f_216964_ = register("darkness");

    private MobEffects()
    {
    }

    private static MobEffect register(String name)
    {
        MobEffect effect = new MobEffect(name);
        BY_NAME.put(name, effect);
        return effect;
    }

    /** Stand-in: the effect saved under this name, or null. */
    public static MobEffect byName(String name)
    {
        // Looks up the bare name given to register; the game has no such map and finds effects
        // through its registry by namespaced id.
        return BY_NAME.get(name);
    }
}
