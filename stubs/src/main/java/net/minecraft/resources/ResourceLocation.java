// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / GeckoLib 4): not the real class, only what Le Voile calls.
package net.minecraft.resources;

/** A namespaced id, "namespace:path"; the namespace defaults to "minecraft". */
public class ResourceLocation
{
    private final String namespace;
    private final String path;

    public ResourceLocation(String id)
    {
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String p = colon >= 0 ? id.substring(colon + 1) : id;
        this.namespace = ns.isEmpty() ? "minecraft" : ns;
        this.path = p;
        check();
    }

    public ResourceLocation(String namespace, String path)
    {
        this.namespace = namespace;
        this.path = path;
        check();
    }

    private void check()
    {
        if (!validNamespace(namespace) || !validPath(path)) {
            // This stub throws IllegalArgumentException for an invalid namespace or path, where
            // the game throws its own ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + this);
        }
    }

    /** isValidResourceLocation(id) */
    public static boolean m_135830_(String id)
    {
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String p = colon >= 0 ? id.substring(colon + 1) : id;
        return (ns.isEmpty() || validNamespace(ns)) && validPath(p);
    }

    private static boolean validNamespace(String ns)
    {
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    private static boolean validPath(String p)
    {
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
                return false;
            }
        }
        return true;
    }

    /** getPath() */
    public String m_135815_()
    {
        return path;
    }

    /** getNamespace() */
    public String m_135827_()
    {
        return namespace;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode()
    {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString()
    {
        return namespace + ":" + path;
    }
}
