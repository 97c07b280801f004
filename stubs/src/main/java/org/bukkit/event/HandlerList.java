/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event type, kept in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Bukkit throws IllegalStateException when a listener is registered twice; this stub inserts
     * the duplicate.
     */
    public synchronized void register(RegisteredListener listener) {
        int i = listeners.size();
        while (i > 0 && listeners.get(i - 1).getPriority().compareTo(listener.getPriority()) > 0) i--;
        listeners.add(i, listener);
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        ArrayList<RegisteredListener> result = new ArrayList<>();
        for (HandlerList list : ALL) {
            for (RegisteredListener listener : list.getRegisteredListeners()) {
                if (listener.getPlugin() == plugin) result.add(listener);
            }
        }
        return result;
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) {
            synchronized (list) {
                list.listeners.removeIf(listener -> listener.getPlugin() == plugin);
            }
        }
    }
}
