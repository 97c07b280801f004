/*
 * Routes inventory events to plugin menus. A click whose top inventory is held by a PluginGUI is
 * cancelled and handed to that GUI's dispatch. Opening a PluginGUI whose owning beacon is
 * destroyed is refused. Both handlers use ignoreCancelled, so events already cancelled elsewhere
 * never reach them.
 */
package synolin.beaconplus.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;

import synolin.beaconplus.objects.BeaconData;

public class GUIListener
  implements Listener
{
  @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
  public void click(InventoryClickEvent e)
  {
    InventoryView view = e.getView();
    if ((view != null) && (view.getTopInventory() != null) && ((view.getTopInventory().getHolder() instanceof PluginGUI)))
    {
      // The click is cancelled before dispatch, so items in the menu cannot be moved even when the
      // clicked slot has no handler, and every handler receives an already cancelled event.
      e.setCancelled(true);
      ((PluginGUI)view.getTopInventory().getHolder()).dispatch(e);
    }
  }
  
  @EventHandler(priority=EventPriority.HIGHEST, ignoreCancelled=true)
  public void open(InventoryOpenEvent e)
  {
    InventoryHolder holder = e.getInventory().getHolder();
    if ((holder instanceof PluginGUI))
    {
      BeaconData beaconData = ((PluginGUI)holder).getOwningData();
      // A GUI with no owner is not tied to a beacon and always opens.
      if ((beaconData != null) && (beaconData.isDestroyed()))
      {
        e.getPlayer().closeInventory();
        e.setCancelled(true);
      }
    }
  }
}
