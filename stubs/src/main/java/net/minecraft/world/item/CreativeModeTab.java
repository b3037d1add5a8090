// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: title, icon and the items its generator lists. */
public class CreativeModeTab
{
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems;

    private CreativeModeTab(Builder builder)
    {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    /** builder() (Forge) */
    public static Builder builder()
    {
        return new Builder();
    }

    /** getDisplayItems(): the generator's items, listed the first time they are asked for. */
    public List<ItemStack> m_260957_()
    {
        if (displayItems == null) {
            List<ItemStack> items = new ArrayList<>();
            displayItemsGenerator.m_257865_(new ItemDisplayParameters(), new Output()
            {
                @Override
                public void m_246342_(ItemStack stack)
                {
                    items.add(stack);
                }
            });
            displayItems = items;
        }
        return displayItems;
    }

    /** What the tab is built for (no feature flags or operator tab in the stand-in). */
    public static class ItemDisplayParameters
    {
    }

    /** Receives the tab's items in order. */
    public interface Output
    {
        /** accept(stack) */
        void m_246342_(ItemStack stack);

        /** accept(item) */
        default void m_246326_(ItemLike item)
        {
            m_246342_(new ItemStack(item));
        }
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator
    {
        /** accept(parameters, output) */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    /** Builds a tab. */
    public static class Builder
    {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        /** title(name) */
        public Builder m_257941_(Component name)
        {
            this.displayName = name;
            return this;
        }

        /** icon(generator) */
        public Builder m_257737_(Supplier<ItemStack> generator)
        {
            this.iconGenerator = generator;
            return this;
        }

        /** displayItems(generator) */
        public Builder m_257501_(DisplayItemsGenerator generator)
        {
            this.displayItemsGenerator = generator;
            return this;
        }

        /** build() */
        public CreativeModeTab m_257652_()
        {
            return new CreativeModeTab(this);
        }
    }
}
