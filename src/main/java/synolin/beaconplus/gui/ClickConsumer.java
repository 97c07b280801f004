/*
 * Names the click-handler type that PluginGUI stores for each slot: a consumer of inventory click
 * events.
 */
package synolin.beaconplus.gui;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;

public interface ClickConsumer
  extends Consumer<InventoryClickEvent>
{
}
