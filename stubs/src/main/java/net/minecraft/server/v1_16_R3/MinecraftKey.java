/* Stand-in for the Minecraft server internals that ParticleLib reflects on (1.16 names); nothing more. */
package net.minecraft.server.v1_16_R3;

public class MinecraftKey {
    private final String key;

    public MinecraftKey(String key) {
        this.key = key.contains(":") ? key : "minecraft:" + key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftKey && ((MinecraftKey) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
