/* Stand-in for the Minecraft server internals that ParticleLib reflects on (1.16 names); nothing more. */
package net.minecraft.server.v1_16_R3;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The particle type registry: each key names one particle type, made when first asked for. */
public class IRegistry {
    public static final IRegistry PARTICLE_TYPE = new IRegistry();

    private final Map<MinecraftKey, ParticleParam> entries = new ConcurrentHashMap<>();

    public Object get(MinecraftKey key) {
        return entries.computeIfAbsent(key, k -> new ParticleParam() {
            @Override
            public String toString() {
                return k.toString();
            }
        });
    }
}
