/* Stand-in for the Minecraft server internals that ParticleLib reflects on (1.16 names); nothing more. */
package net.minecraft.server.v1_16_R3;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the particles that the packets sent to the player carried. */
public class PlayerConnection {
    private final AtomicInteger particles = new AtomicInteger();

    public void sendPacket(Packet packet) {
        if (packet instanceof PacketPlayOutWorldParticles) particles.addAndGet(((PacketPlayOutWorldParticles) packet).getCount());
    }

    public int getParticles() {
        return particles.get();
    }
}
