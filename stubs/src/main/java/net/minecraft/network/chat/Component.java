// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A piece of chat text: a literal text or a translation key with arguments, plus appended siblings. */
public interface Component
{
    /** Plain text: the literal text, or the translation key followed by its arguments; then the siblings. */
    String getString();

    /** copy() */
    MutableComponent m_6881_();

    /** literal(text) */
    static MutableComponent m_237113_(String text)
    {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key)
    {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable(key, args...) */
    static MutableComponent m_237110_(String key, Object... args)
    {
        return new MutableComponent(null, key, args.clone());
    }

    /** keybind(name): shown as the key mapping's name. */
    static MutableComponent m_237117_(String name)
    {
        return new MutableComponent(null, name, new Object[0]);
    }

    /** empty() */
    static MutableComponent m_237119_()
    {
        return new MutableComponent("", null, new Object[0]);
    }

    /** JSON form of a component. */
    class Serializer
    {
        /** toJson(component) */
        public static String m_130703_(Component component)
        {
            return toTree(component).toString();
        }

        private static JsonObject toTree(Component component)
        {
            JsonObject json = new JsonObject();
            if (component instanceof MutableComponent m) {
                if (m.key == null) {
                    json.addProperty("text", m.text);
                } else {
                    json.addProperty("translate", m.key);
                    if (m.args.length > 0) {
                        JsonArray with = new JsonArray();
                        for (Object arg : m.args) {
                            if (arg instanceof Component c) {
                                with.add(toTree(c));
                            } else {
                                with.add(String.valueOf(arg));
                            }
                        }
                        json.add("with", with);
                    }
                }
                if (!m.styles.isEmpty()) {
                    for (net.minecraft.ChatFormatting f : m.styles) {
                        json.addProperty(f.name().toLowerCase(java.util.Locale.ROOT), true);
                    }
                }
                if (!m.siblings.isEmpty()) {
                    JsonArray extra = new JsonArray();
                    for (Component s : m.siblings) {
                        extra.add(toTree(s));
                    }
                    json.add("extra", extra);
                }
            } else {
                json.addProperty("text", component.getString());
            }
            return json;
        }
    }
}
