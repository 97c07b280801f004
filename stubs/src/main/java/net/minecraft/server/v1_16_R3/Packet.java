/* Stand-in for the Minecraft server internals that ParticleLib reflects on (1.16 names); nothing more. */
package net.minecraft.server.v1_16_R3;

public interface Packet {
}
