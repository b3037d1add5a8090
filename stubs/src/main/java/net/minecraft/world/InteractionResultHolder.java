// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world;

/** An interaction outcome with the value it produced (the held stack for Item.use). */
public class InteractionResultHolder<T>
{
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object)
    {
        this.result = result;
        this.object = object;
    }

    /** success(object) */
    public static <T> InteractionResultHolder<T> m_19090_(T object)
    {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, object);
    }

    /** sidedSuccess(object, isClientSide) */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean isClientSide)
    {
        return new InteractionResultHolder<>(InteractionResult.m_19078_(isClientSide), object);
    }

    /** pass(object) */
    public static <T> InteractionResultHolder<T> m_19098_(T object)
    {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    /** fail(object) */
    public static <T> InteractionResultHolder<T> m_19100_(T object)
    {
        return new InteractionResultHolder<>(InteractionResult.FAIL, object);
    }

    /** getResult(), read by the host when it dispatches Item.use. */
    public InteractionResult m_19089_()
    {
        return result;
    }

    /** getObject(), read by the host when it dispatches Item.use. */
    public T m_19095_()
    {
        return object;
    }
}
