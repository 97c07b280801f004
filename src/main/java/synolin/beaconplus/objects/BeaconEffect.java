/*
 * Defines the contract for one beacon effect. BeaconData passes the beacon and the effect's
 * current level to onJoin, onLeave and onStay for entities, and to placed and block for blocks.
 * name() is the key used for serialisation and deactivation, and isConflicting drives automatic
 * deactivation. reset, placed and block do nothing by default.
 */
package synolin.beaconplus.objects;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public abstract interface BeaconEffect
{
  public abstract boolean isEnabled();
  
  public default void reset(Player player) {}
  
  public abstract void onJoin(BeaconData beacon, int beaconLevel, LivingEntity entity);
  
  public abstract void onLeave(BeaconData beacon, int beaconLevel, LivingEntity entity);
  
  public abstract void onStay(BeaconData beacon, int beaconLevel, LivingEntity entity);
  
  public default void placed(BeaconData beacon, int beaconLevel, Block placed) {}
  
  public default void block(BeaconData beacon, int beaconLevel, BlockState block) {}
  
  public abstract String name();
  
  public abstract String getDescription();
  
  public abstract String getDisplayName();
  
  public abstract String getPermission();
  
  public abstract boolean isConflicting(BeaconEffect other);
  
  public abstract List<BeaconLevel> getLevels();
}
