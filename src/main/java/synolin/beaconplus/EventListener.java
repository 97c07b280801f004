package synolin.beaconplus;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;

/**
 * One event handler whose priority and ignore-cancelled flag come from config.yml under the key.
 */
public class EventListener implements Listener {
    private final Class<? extends Event> eventClass;
    private final String key;
    private final EventExecutor executor;

    public EventListener(Class<? extends Event> eventClass, String key, EventExecutor executor) {
        this.eventClass = eventClass;
        this.key = key;
        this.executor = executor;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }

    /**
     * Without a configured priority, Bukkit's default NORMAL is used.
     */
    public void register(BeaconPlus plugin) {
        String priority = plugin.getPriorityName(key);
        Bukkit.getPluginManager().registerEvent(eventClass, this, priority == null ? EventPriority.NORMAL : EventPriority.valueOf(priority.toUpperCase()),
                executor, plugin, plugin.getIgnoreCancelled(key));
    }
}
