/*
 * Filters that decide which living entities a beacon affects. Each constant overrides accept with
 * one type test or tamed test, and ALL falls back to the default, which accepts everything. Paired
 * constants such as PLAYER and NON_PLAYER are exact complements.
 */
package synolin.beaconplus;

import org.bukkit.entity.Animals;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;

public enum BeaconMode {
    ALL,
    NONE {
        @Override
        public boolean accept(LivingEntity entity) {
            return false;
        }
    },
    PLAYER {
        @Override
        public boolean accept(LivingEntity entity) {
            return entity instanceof Player;
        }
    },
    NON_PLAYER {
        @Override
        public boolean accept(LivingEntity entity) {
            return !(entity instanceof Player);
        }
    },
    NON_TAMED {
        @Override
        public boolean accept(LivingEntity entity) {
            // Entities that cannot be tamed count as non-tamed, so a zombie passes and a tamed
            // wolf does not; TAMED accepts exactly the rest.
            return entity instanceof Tameable ? !((Tameable) entity).isTamed() : true;
        }
    },
    TAMED {
        @Override
        public boolean accept(LivingEntity entity) {
            return entity instanceof Tameable && ((Tameable) entity).isTamed();
        }
    },
    ANIMAL {
        @Override
        public boolean accept(LivingEntity entity) {
            return entity instanceof Animals;
        }
    },
    NON_ANIMAL {
        @Override
        public boolean accept(LivingEntity entity) {
            return !(entity instanceof Animals);
        }
    }, 
    CREATURE {
        @Override
        public boolean accept(LivingEntity entity) {
            return entity instanceof Creature;
        }
    }, 
    NON_CREATURE {
        @Override
        public boolean accept(LivingEntity entity) {
            return !(entity instanceof Creature);
        }
    };
    /**
     * Default used only by ALL; every other constant overrides it.
     */
    public boolean accept(LivingEntity entity) {
        return true;
    }
}
