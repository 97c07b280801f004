/*
 * Holds the state of one placed beacon: its activated effects with levels, the names of
 * deactivated effects, free-form extra data, the entities inside its range, its power blocks and
 * its location. The state is written to a binary stream, which is also stored on a beacon item so
 * that a broken beacon can carry it. Chunk snapshots drive the closed-beam and valid-block flags.
 * Join, stay and place events go to every active effect that is not deactivated, while leave and
 * block events go to every active effect. Main and upgrade menus are cached, rebuilt for current
 * viewers whenever effects or power change, and closed on destroy.
 */
package synolin.beaconplus.objects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.Debug;
import synolin.beaconplus.Util;
import com.cryptomorin.xseries.XMaterial;
import synolin.beaconplus.events.BPE;
import synolin.beaconplus.events.BeaconOpenEvent;
import synolin.beaconplus.gui.PluginGUI;

public class BeaconData
{
  /**
   * Besides arbitrary data, this map holds the keys "overriden:power", "overriden:closed" and
   * "lostData:<effect name>"; all of them are written out with the effects.
   */
  private Map<String, String> extraData = new ConcurrentHashMap();
  private Map<BeaconEffect, Integer> activated = new ConcurrentHashMap();
  /**
   * Stores effect names rather than effect objects, so a deactivation survives a reload even when
   * the effect is not registered.
   */
  private Set<String> deactivated = new HashSet();
  private Set<LivingEntity> inside = ConcurrentHashMap.newKeySet();
  /**
   * Maps each power block material to its contribution; getPowerValue sums the values unless an
   * override is set.
   */
  private Map<Material, Integer> power = new HashMap();
  private Location loc;
  private ChunkData parent;
  private PluginGUI main;
  private boolean closed;
  private boolean valid = true;
  private boolean destroyed;
  private int lowestY;
  /**
   * Caches one upgrade menu per effect key, filled by openUpgrade and pruned by resetGUI.
   */
  private Map<String, PluginGUI> upgradeMenus = new ConcurrentHashMap();
  
  public BeaconData(ChunkData parent)
  {
    this.parent = parent;
  }
  
  /**
   * Passing null clears the override, so getPowerValue falls back to summing the power map.
   */
  public void overridePower(Integer power)
  {
    if (power == null) {
      this.extraData.remove("overriden:power");
    } else {
      this.extraData.put("overriden:power", power.toString());
    }
  }
  
  public String getExtraData(String key)
  {
    return this.extraData.get(key);
  }
  
  public void putExtraData(String key, String value)
  {
    this.extraData.put(key, value);
  }
  
  /**
   * Passing null clears the override; closed() parses any stored value with Boolean.parseBoolean,
   * so a string other than "true" counts as open.
   */
  public void overrideClosed(Boolean closed)
  {
    if (closed == null) {
      this.extraData.remove("overriden:closed");
    } else {
      this.extraData.put("overriden:closed", closed.toString());
    }
  }
  
  public void setLowestYPossible(int lowestY)
  {
    this.lowestY = lowestY;
  }
  
  public int getLowestYPossible()
  {
    return this.lowestY;
  }
  
  /**
   * Adds to the existing level, with a missing effect treated as 0; for example, level 1 increased
   * by 2 is stored as 3.
   */
  public void increaseLevel(BeaconEffect effect, int level)
  {
    Integer value = this.activated.remove(effect);
    if (value == null) {
      value = 0;
    }
    this.activated.put(effect, value + level);
  }
  
  public boolean isDeactivated(BeaconEffect effect)
  {
    return this.deactivated.contains(effect.name());
  }
  
  public boolean isDeactivated(String effect)
  {
    return this.deactivated.contains(effect);
  }
  
  public void setDeactivated(BeaconEffect effect, boolean deactivated)
  {
    setDeactivated(effect.name(), deactivated);
  }
  
  /**
   * Deactivating runs only when the name was not already present: the GUI is rebuilt and, if the
   * effect is active, onLeave is called for every entity inside. Reactivating mirrors this with
   * onJoin.
   */
  public void setDeactivated(String effectName, boolean deactivated)
  {
    if (deactivated)
    {
      if (this.deactivated.add(effectName))
      {
        resetGUI();
        BeaconEffect effect = BeaconPlusCore.getEffect(effectName);
        if (effect != null)
        {
          Integer level = this.activated.get(effect);
          if (level != null) {
            for (LivingEntity entity : this.inside) {
              effect.onLeave(this, level, entity);
            }
          }
        }
      }
    }
    else
    {
      BeaconEffect effect = BeaconPlusCore.getEffect(effectName);
      if (this.deactivated.remove(effectName))
      {
        resetGUI();
        if (effect != null)
        {
          Integer level = this.activated.get(effect);
          if (level != null) {
            for (LivingEntity entity : this.inside) {
              effect.onJoin(this, level, entity);
            }
          }
        }
      }
      // This step runs on every reactivation call, even when the name was not deactivated before:
      // each active effect that reports a conflict with this one is deactivated, which calls
      // onLeave for the entities inside.
      if (effect != null) {
        for (BeaconEffect other : this.activated.keySet())
        {
          boolean conflicting = other.isConflicting(effect);
          if (conflicting) {
            setDeactivated(other, true);
          }
        }
      }
    }
  }
  
  @Deprecated
  public void consumeAffectedBlocks(List<Location> locations) {}
  
  public Set<BeaconEffect> getEffects()
  {
    return this.activated.keySet();
  }
  
  /**
   * Builds a beacon item whose name and lore come from the "Beacon Item" config section, then
   * stores this beacon's serialised state on the item under "BeaconPlusData".
   */
  public ItemStack asItem()
  {
    ItemStack item = XMaterial.BEACON.parseItem();
    ConfigurationSection header = BeaconPlusCore.getConfig().getConfigurationSection("Beacon Item");
    ItemMeta meta = item.getItemMeta();
    if ((header != null) && (meta != null))
    {
      if (header.isSet("Display Name")) {
        meta.setDisplayName(Util.color(header.getString("Display Name")));
      }
      if (header.isList("Lore"))
      {
        List<String> lore = header.getStringList("Lore");
        List<String> newLore = new ArrayList();
        for (String s : lore)
        {
          String str = BeaconPlusCore.replace(this, s);
          // A lore line containing {effects} becomes one line per active effect, filled from
          // "Effect Lore" or "Deactivated Effect Lore". When no effect is active, it becomes a
          // single line filled from "Effect Lore Empty".
          if (str.contains("{effects}"))
          {
            if (this.activated.isEmpty()) {
              newLore.add(str.replace("{effects}", Util.color(header.getString("Effect Lore Empty"))));
            } else {
              for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
                if (isDeactivated(entry.getKey()))
                {
                  String rep = Util.color(header.getString("Deactivated Effect Lore").replace("{effect_name}", entry.getKey().getDisplayName()).replace("{effect_level}", String.valueOf(entry.getValue())).replace("{effect_level_roman}", Util.toRoman(entry.getValue())));
                  newLore.add(str.replace("{effects}", rep));
                }
                else
                {
                  String rep = Util.color(header.getString("Effect Lore").replace("{effect_name}", entry.getKey().getDisplayName()).replace("{effect_level}", String.valueOf(entry.getValue())).replace("{effect_level_roman}", Util.toRoman(entry.getValue())));
                  newLore.add(str.replace("{effects}", rep));
                }
              }
            }
          }
          else {
            newLore.add(str);
          }
        }
        meta.setLore(newLore);
      }
      item.setItemMeta(meta);
    }
    // If writing fails, the error is logged and the item is still returned, holding whatever bytes
    // were written before the failure.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (DataOutputStream dos = new DataOutputStream(out))
    {
      write(dos);
    }
    catch (Throwable throwable)
    {
      Debug.error(throwable);
    }
    // ISO-8859-1 maps each byte to one char and back, so every byte survives.
    Util.setData(item, "BeaconPlusData", new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
    return item;
  }
  
  /**
   * Restores effects, extra data and deactivations but leaves this beacon's location unchanged; an
   * item without the data key, or with an empty value, changes nothing.
   */
  public void loadFromItem(ItemStack item)
  {
    String data = Util.getData(item, "BeaconPlusData");
    if ((data != null) && (!data.isEmpty())) {
      try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1))))
      {
        readWithoutLocation(in);
      }
      catch (Throwable throwable)
      {
        Debug.error(throwable);
      }
    }
  }
  
  /**
   * closed is assigned before valid, so if the valid check throws UnsupportedOperationException,
   * the new closed flag is kept and valid keeps its previous value.
   */
  public void updateStates(Map<Long, ChunkSnapshot> snapshots)
  {
    try
    {
      this.closed = closed(snapshots);
      this.valid = valid(snapshots);
    }
    catch (UnsupportedOperationException ignored) {}
  }
  
  /**
   * Only a block that can be read and whose material name lacks "BEACON" makes the beacon invalid;
   * an unreadable block keeps it valid.
   */
  boolean valid(Map<Long, ChunkSnapshot> snapshots)
  {
    Material m = DefaultBeaconPowerCalculator.getBlockAsync(snapshots, this.loc, null);
    if ((m != null) && (!m.name().contains("BEACON"))) {
      return false;
    }
    return true;
  }
  
  boolean closed(Map<Long, ChunkSnapshot> snapshots)
  {
    // An override wins. Otherwise the first occluding or unreadable block above closes the beam,
    // e.g. y=64 with max height 256 checks y 65 to 255.
    String val = this.extraData.get("overriden:closed");
    if (val != null) {
      return Boolean.parseBoolean(val);
    }
    Location blockLoc = getLocation().clone();
    for (int i = blockLoc.getBlockY(); i < blockLoc.getWorld().getMaxHeight() - 1; i++)
    {
      blockLoc.add(0.0D, 1.0D, 0.0D);
      Material above = DefaultBeaconPowerCalculator.getBlockAsync(snapshots, blockLoc, null);
      if ((above == null) || (above.isOccluding())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Matches effects by name. If none matches, the effect is looked up and added at the given
   * level, then reactivated, which also deactivates any active effect that conflicts with it.
   */
  public void increaseLevel(String effect, int level)
  {
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      if (entry.getKey().name().equals(effect))
      {
        entry.setValue(entry.getValue() + level);
        return;
      }
    }
    this.activated.put(BeaconPlusCore.getEffect(effect), level);
    setDeactivated(effect, false);
  }
  
  /**
   * Linear search by name; returns 0 when the effect is not active.
   */
  public int getLevel(String effect)
  {
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      if (entry.getKey().name().equals(effect)) {
        return entry.getValue();
      }
    }
    return 0;
  }
  
  public int getLevel(BeaconEffect effect)
  {
    return this.activated.getOrDefault(effect, 0);
  }
  
  public Map<Material, Integer> getPower()
  {
    return this.power;
  }
  
  /**
   * A power override that is not a number is deleted and the power map sum is used instead; for
   * example, with no override and power entries of 3 and 2, the result is 5.
   */
  public int getPowerValue()
  {
    String overriden = this.extraData.get("overriden:power");
    if (overriden != null) {
      try
      {
        return Integer.parseInt(overriden);
      }
      catch (NumberFormatException ignored)
      {
        this.extraData.remove("overriden:power");
      }
    }
    return this.power.values().stream().mapToInt(i -> i.intValue()).sum();
  }
  
  public World getWorld()
  {
    return this.loc.getWorld();
  }
  
  /**
   * The map is replaced and the GUI rebuilt only when the contents differ, so repeated
   * recalculations with equal results do not reopen menus.
   */
  public void updatePower(Map<Material, Integer> power)
  {
    if (!power.equals(this.power))
    {
      this.power = power;
      
      resetGUI();
    }
  }
  
  public BeaconData(ChunkData parent, Location loc)
  {
    this.loc = loc;
    this.parent = parent;
  }
  
  public ChunkData getChunkData()
  {
    return this.parent;
  }
  
  public Location getLocation()
  {
    return this.loc;
  }
  
  public Chunk getChunk()
  {
    return this.loc.getChunk();
  }
  
  public boolean isBlockValid()
  {
    return this.valid;
  }
  
  /**
   * Format: an int count of effects plus extra entries; each effect as a UTF name and an int
   * level; each extra entry as a UTF "extraData:"+key and a UTF value; an int deactivated count
   * followed by the UTF names; then block x, y and z as ints.
   */
  @SneakyThrows
  public void write(DataOutputStream os)
  {
    // One shared count covers both effect and extra entries; readers tell them apart by the
    // "extraData:" prefix. For example, one effect and one override give a count of 2.
    os.writeInt(this.activated.size() + this.extraData.size());
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet())
    {
      os.writeUTF(entry.getKey().name());
      os.writeInt(entry.getValue());
    }
    for (Map.Entry<String, String> entry : this.extraData.entrySet())
    {
      os.writeUTF("extraData:" + entry.getKey());
      os.writeUTF(entry.getValue());
    }
    os.writeInt(this.deactivated.size());
    for (String entry : this.deactivated) {
      os.writeUTF(entry);
    }
    os.writeInt(this.loc.getBlockX());
    os.writeInt(this.loc.getBlockY());
    os.writeInt(this.loc.getBlockZ());
  }
  
  /**
   * Reads the same layout as read, but does not use the stored coordinates to set the location.
   */
  @SneakyThrows
  public void readWithoutLocation(DataInputStream is)
  {
    int size = is.readInt();
    for (int i = 0; i < size; i++)
    {
      String effect = is.readUTF();
      if (effect.startsWith("extraData:"))
      {
        String value = is.readUTF();
        // 10 is the length of "extraData:", so only the original key remains.
        effect = effect.substring(10);
        this.extraData.put(effect, value);
      }
      else
      {
        BeaconEffect e = BeaconPlusCore.getEffect(effect);
        int level = is.readInt();
        if (e == null) {
          // An unregistered effect name is kept as extra data under "lostData:", so the level
          // survives the next write and bringBackLostData can restore it later.
          this.extraData.put("lostData:" + effect, String.valueOf(level));
        } else {
          this.activated.put(e, level);
        }
      }
    }
    int deactivated = is.readInt();
    for (int i = 0; i < deactivated; i++) {
      this.deactivated.add(is.readUTF());
    }
    // skip the stored x coordinate
    is.readInt();
  }
  
  /**
   * Moves each lost entry whose effect is now registered back into the active effects; 9 is the
   * length of "lostData:". An entry with a registered effect but a non-numeric level is dropped.
   */
  public void bringBackLostData()
  {
    for (Map.Entry<String, String> entry : this.extraData.entrySet()) {
      if (entry.getKey().startsWith("lostData:"))
      {
        BeaconEffect e = BeaconPlusCore.getEffect(entry.getKey().substring(9));
        if (e != null)
        {
          this.extraData.remove(entry.getKey());
          try
          {
            int level = Integer.parseInt(entry.getValue());
            this.activated.put(e, level);
          }
          catch (NumberFormatException ignored) {}
        }
      }
    }
  }
  
  /**
   * Reads the format that write produces and builds the location from the stored block coordinates
   * in the loading chunk's world.
   */
  @SneakyThrows
  public void read(ChunkData loading, DataInputStream is)
  {
    int size = is.readInt();
    for (int i = 0; i < size; i++)
    {
      String effect = is.readUTF();
      if (effect.startsWith("extraData:"))
      {
        String str = effect.substring(10);
        String value = is.readUTF();
        this.extraData.put(str, value);
      }
      else
      {
        BeaconEffect e = BeaconPlusCore.getEffect(effect);
        int level = is.readInt();
        if (e == null) {
          this.extraData.put("lostData:" + effect, String.valueOf(level));
        } else {
          this.activated.put(e, level);
        }
      }
    }
    int deactivated = is.readInt();
    for (int i = 0; i < deactivated; i++) {
      this.deactivated.add(is.readUTF());
    }
    int x = is.readInt();
    int y = is.readInt();
    int z = is.readInt();
    this.loc = new Location(loading.getWorld(), x, y, z);
  }
  
  public Set<LivingEntity> getInside()
  {
    return this.inside;
  }
  
  /**
   * If the main menu has viewers, a fresh menu is built and reopened for each player viewing it.
   * Otherwise the cache is dropped so that openGUI builds it on next use. Upgrade menus with
   * viewers are rebuilt and reopened, and those without viewers are removed.
   */
  public void resetGUI()
  {
    List<HumanEntity> humanEntities = this.main == null ? null : this.main.getInventory().getViewers();
    if ((humanEntities != null) && (!humanEntities.isEmpty()))
    {
      this.main = BeaconPlusCore.getGUIConfig().createMain(this);
      this.main.setOwner(this);
      if (humanEntities != null) {
        // The viewer list is copied because opening another inventory removes the viewer from the
        // list being iterated.
        for (HumanEntity viewer : new ArrayList<>(humanEntities)) {
          if ((viewer instanceof Player)) {
            viewer.openInventory(this.main.getInventory());
          }
        }
      }
    }
    else
    {
      this.main = null;
    }
    for (Map.Entry<String, PluginGUI> entry : this.upgradeMenus.entrySet())
    {
      List<HumanEntity> viewers = entry.getValue().getInventory().getViewers();
      if ((viewers != null) && (!viewers.isEmpty()))
      {
        entry.setValue(BeaconPlusCore.getGUIConfig().createUpgrade(this, entry.getKey()));
        entry.getValue().setOwner(this);
        for (HumanEntity viewer : new ArrayList<>(viewers)) {
          viewer.openInventory(entry.getValue().getInventory());
        }
      }
      else
      {
        this.upgradeMenus.remove(entry.getKey());
      }
    }
  }
  
  /**
   * The main menu is built and cached before the open event is fired, so it stays cached even if a
   * listener cancels the opening.
   */
  public void openGUI(Player player)
  {
    if (this.main == null)
    {
      this.main = BeaconPlusCore.getGUIConfig().createMain(this);
      this.main.setOwner(this);
    }
    BeaconOpenEvent e = new BeaconOpenEvent(this);
    BPE.call(e);
    if (e.isCancelled()) {
      return;
    }
    if (BeaconPlusCore.getLoadedConfig().animation) {
      this.main.openAnimated(player);
    } else {
      player.openInventory(this.main.getInventory());
    }
  }
  
  /**
   * Unlike openGUI, no open event is fired for upgrade menus.
   */
  public void openUpgrade(Player player, String effect)
  {
    PluginGUI gui = this.upgradeMenus.get(effect);
    if (gui == null)
    {
      gui = BeaconPlusCore.getGUIConfig().createUpgrade(this, effect);
      gui.setOwner(this);
      this.upgradeMenus.put(effect, gui);
    }
    if (BeaconPlusCore.getLoadedConfig().animation) {
      gui.openAnimated(player);
    } else {
      player.openInventory(gui.getInventory());
    }
  }
  
  public boolean isBeamClosed()
  {
    return this.closed;
  }
  
  /**
   * The entity is removed from the inside set, and every active effect's onLeave is called,
   * deactivated ones included.
   */
  public void leave(LivingEntity entity)
  {
    this.inside.remove(entity);
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      entry.getKey().onLeave(this, entry.getValue(), entity);
    }
  }
  
  /**
   * Passes the block to every active effect, including deactivated ones.
   */
  public void block(BlockState block)
  {
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      entry.getKey().block(this, entry.getValue(), block);
    }
  }
  
  public void place(Block placed)
  {
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      if (!isDeactivated(entry.getKey())) {
        entry.getKey().placed(this, entry.getValue(), placed);
      }
    }
  }
  
  /**
   * Adds the entity to the inside set before notifying effects, so each effect sees it as already
   * present.
   */
  public void join(LivingEntity entity)
  {
    this.inside.add(entity);
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      if (!isDeactivated(entry.getKey())) {
        entry.getKey().onJoin(this, entry.getValue(), entity);
      }
    }
  }
  
  public void stay(LivingEntity entity)
  {
    for (Map.Entry<BeaconEffect, Integer> entry : this.activated.entrySet()) {
      if (!isDeactivated(entry.getKey())) {
        entry.getKey().onStay(this, entry.getValue(), entity);
      }
    }
  }
  
  public boolean isDestroyed()
  {
    return this.destroyed;
  }
  
  /**
   * The flag is set first, so GUIListener refuses any reopen attempt. Then every viewer of the
   * main and upgrade menus is closed, iterating over copies because closing changes the viewer
   * lists.
   */
  protected void destroy()
  {
    this.destroyed = true;
    if (this.main != null) {
      for (HumanEntity entity : new ArrayList<>(this.main.getInventory().getViewers())) {
        entity.closeInventory();
      }
    }
    for (Map.Entry<String, PluginGUI> entry : this.upgradeMenus.entrySet()) {
      for (HumanEntity entity : new ArrayList<>(entry.getValue().getInventory().getViewers())) {
        entity.closeInventory();
      }
    }
  }
}
