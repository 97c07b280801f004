/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A concrete class here, where Bukkit's PluginManager is an interface.
 */
public class PluginManager {
    private final File pluginFolder;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();

    public PluginManager(File pluginFolder) {
        this.pluginFolder = pluginFolder;
    }

    /** Loads a plugin from a jar, or from a folder of classes, by its plugin.yml. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        URL base = file.isDirectory() ? file.toURI().toURL() : new URL("jar:" + file.toURI() + "!/");
        PluginDescriptionFile description;
        try (InputStream in = JavaPlugin.open(new URL(base, "plugin.yml"))) {
            description = new PluginDescriptionFile((Map<?, ?>) new Yaml().load(in));
        }
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL());
        loaders.add(loader);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        addPlugin(plugin, description, base);
        return plugin;
    }

    public void addPlugin(JavaPlugin plugin, PluginDescriptionFile description, URL base) {
        plugin.init(description, new File(pluginFolder, description.getName()), base);
        plugins.add(plugin);
    }

    /** Disables every plugin and forgets them and their class loaders. */
    public void clearPlugins() {
        disablePlugins();
        plugins.clear();
        loaders.clear();
    }

    /** Enables the loaded plugins, each after the ones it depends or soft-depends on. */
    public void enablePlugins() {
        List<JavaPlugin> pending = new ArrayList<>(plugins);
        while (!pending.isEmpty()) {
            JavaPlugin next = pending.get(0);
            for (JavaPlugin plugin : pending) {
                boolean waits = false;
                // A dependency that is not loaded is simply not waited for; Bukkit refuses to load
                // a plugin whose hard dependency is missing.
                for (JavaPlugin other : pending) waits |= plugin.getDescription().getSoftDepend().contains(other.getName()) || plugin.getDescription().getDepend().contains(other.getName());
                if (!waits) {
                    next = plugin;
                    break;
                }
            }
            pending.remove(next);
            enablePlugin(next);
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        // No plugin-disable event is fired here, where Bukkit fires one before the plugin's
        // disable method runs.
        plugin.getLogger().info("Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    public void disablePlugins() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin plugin : reversed) disablePlugin(plugin);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) return plugin;
        }
        return null;
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Registers each @EventHandler method; it sees only events of its parameter's type. */
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and a disabled plugin may register; Bukkit also finds
        // the listener class's non-public handler methods and throws when the plugin is not
        // enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // A handler with a wrong signature is skipped silently, where Bukkit logs an error for
            // it.
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            Class<? extends Event> eventClass = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            registerEvent(eventClass, listener, handler.priority(), (l, event) -> {
                if (!eventClass.isInstance(event)) return;
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }, plugin, handler.ignoreCancelled());
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlerList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Bukkit throws an IllegalPluginAccessException here instead.
        throw new IllegalArgumentException("No static getHandlerList method in " + eventClass.getName());
    }

    /** Calls the listeners in priority order; a listener's error is logged and the rest still run. */
    public void callEvent(Event event) {
        if (event.isAsynchronous() == Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered " + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        }
        // Listeners of disabled plugins are called too, where Bukkit skips them, and synchronous
        // events do not run under a lock on the manager as in Bukkit.
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            try {
                listener.callEvent(event);
            } catch (Throwable t) {
                listener.getPlugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + listener.getPlugin().getName(), t);
            }
        }
    }

    /** A plugin's jar: its own classes and the server's, then those of the other plugins' jars. */
    private class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL url) {
            super(new URL[] {url}, PluginManager.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : loaders) {
                    if (other == this) continue;
                    try {
                        return other.own(name);
                    } catch (ClassNotFoundException notThere) {
                        // look in the next plugin
                    }
                }
                throw e;
            }
        }

        /** A class of this jar alone, defined once. */
        Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }
}
