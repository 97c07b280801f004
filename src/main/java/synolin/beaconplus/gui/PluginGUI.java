/*
 * Acts as an inventory holder that owns one Bukkit inventory and a click-handler array of the same
 * size, indexed by slot. GUIListener recognises these menus by their holder and calls dispatch,
 * which runs the handler stored for the clicked raw slot. Items are kept in a separate cache
 * array; each item put copies the whole cache into the inventory and pushes an update to every
 * viewing player. openAnimated either shows the inventory directly or first shows a filler copy
 * and hands both inventories to Animations.
 */
package synolin.beaconplus.gui;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.Util;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.userinterface.animations.Animations;

public class PluginGUI
  implements InventoryHolder
{
  /**
   * Created lazily by the first item put, sized to the inventory; each refresh writes it into the
   * inventory as the full contents.
   */
  private ItemStack[] cache;
  private Inventory inv;
  private ClickConsumer[] events;
  /**
   * Kept already coloured so that openAnimated can build a filler menu with the same title.
   */
  private String title;
  private BeaconData data;
  
  public PluginGUI(int size, String title)
  {
    // The inventory's holder is this object, which is how GUIListener and openAnimated tell a
    // plugin menu apart from other inventories.
    this.inv = Bukkit.createInventory(this, size, this.title = Util.color(title));
    this.events = new ClickConsumer[size];
  }
  
  public BeaconData getOwningData()
  {
    return this.data;
  }
  
  public void setOwner(BeaconData data)
  {
    this.data = data;
  }
  
  /**
   * A slot outside 0 to size-1 throws from the array access. Every call rewrites the whole
   * inventory, so filling n slots performs n full content writes.
   */
  public PluginGUI put(int slot, ItemStack item)
  {
    if (this.cache == null) {
      this.cache = new ItemStack[this.inv.getSize()];
    }
    this.cache[slot] = item;
    refresh();
    return this;
  }
  
  public PluginGUI put(int slot, ClickConsumer event)
  {
    this.events[slot] = event;
    return this;
  }
  
  public PluginGUI put(int slot, ItemStack item, ClickConsumer event)
  {
    put(slot, item);
    put(slot, event);
    return this;
  }
  
  /**
   * Raw slots number the top inventory first, so any raw slot at or beyond the handler array's
   * length is in the player's own inventory and is ignored, as are negative slots.
   */
  public void dispatch(InventoryClickEvent e)
  {
    int slot = e.getRawSlot();
    if ((slot >= 0) && (slot < this.events.length))
    {
      ClickConsumer consumer = this.events[slot];
      if (consumer != null) {
        consumer.accept(e);
      }
    }
  }
  
  /**
   * With onceAnimation enabled and a plugin menu already open on top, the player is switched to
   * this menu at once with no animation, which avoids replaying the animation when moving between
   * menus.
   */
  public void openAnimated(Player player)
  {
    InventoryView openInv = player.getOpenInventory();
    if (openInv != null)
    {
      boolean onlyColorAnimation;
      if (BeaconPlusCore.getLoadedConfig().onceAnimation)
      {
        Inventory top = openInv.getTopInventory();
        onlyColorAnimation = (top != null) && ((top.getHolder() instanceof PluginGUI));
      }
      else
      {
        onlyColorAnimation = false;
      }
      if (onlyColorAnimation)
      {
        player.openInventory(getInventory());
        return;
      }
    }
    // The filler copy has no click handlers, so clicks during the animation are cancelled by
    // GUIListener and do nothing.
    PluginGUI animationInv = new PluginGUI(this.inv.getSize(), this.title);
    for (int i = 0; i < this.inv.getSize(); i++) {
      animationInv.put(i, BeaconPlusCore.getLoadedConfig().secondLayerAnimation);
    }
    player.openInventory(animationInv.getInventory());
    Animations.startAnimationRandomly(player, animationInv.getInventory(), getInventory(), BeaconPlusCore.getLoadedConfig().firstLayerAnimation);
  }
  
  /**
   * Viewers that are not players are skipped when pushing updates.
   */
  public void refresh()
  {
    this.inv.setContents(this.cache);
    List<HumanEntity> humans = this.inv.getViewers();
    for (int i = 0; i < humans.size(); i++)
    {
      HumanEntity entity = humans.get(i);
      if ((entity instanceof Player)) {
        ((Player)entity).updateInventory();
      }
    }
  }
  
  public Inventory getInventory()
  {
    return this.inv;
  }
}
