// Stand-in for the host (Minecraft 1.21.4): a registry of ids to values.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public Registry(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    public T register(ResourceLocation id, T value) {
        if (values.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        return value;
    }

    public T getValue(ResourceLocation id) {
        // Unknown ids give null, even where a real defaulted registry returns its default.
        return values.get(id);
    }

    public Set<ResourceLocation> keySet() {
        return values.keySet();
    }
}
