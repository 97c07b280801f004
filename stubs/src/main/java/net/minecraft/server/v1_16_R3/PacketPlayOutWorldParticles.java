/* Stand-in for the Minecraft server internals that ParticleLib reflects on (1.16 names); nothing more. */
package net.minecraft.server.v1_16_R3;

public class PacketPlayOutWorldParticles implements Packet {
    private final ParticleParam particle;
    private final int count;

    public PacketPlayOutWorldParticles(ParticleParam particle, boolean longDistance, double x, double y, double z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
        this.particle = particle;
        this.count = count;
    }

    public ParticleParam getParticle() {
        return particle;
    }

    public int getCount() {
        return count;
    }
}
