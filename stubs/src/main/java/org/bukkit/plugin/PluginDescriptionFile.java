/* Stand-in for the Minecraft server API (Bukkit 1.16): only what BeaconPlus and its libraries call. */
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a plugin.yml declares. */
public class PluginDescriptionFile {
    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    public PluginDescriptionFile(String name, String version, String main) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("version", version);
        map.put("main", main);
        this.yaml = map;
    }

    /**
     * A missing key gives the string "null" here, where Bukkit rejects a plugin.yml lacking name,
     * version or main when it is read.
     */
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    public List<String> getDepend() {
        return list("depend");
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String key) {
        Object list = yaml.get(key);
        return list instanceof List ? new ArrayList<>((List<String>) list) : Collections.<String>emptyList();
    }

    /** Command name to its settings (aliases, description, usage). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object map = yaml.get("commands");
        return map instanceof Map ? (Map<String, Map<String, Object>>) map : Collections.<String, Map<String, Object>>emptyMap();
    }

    /** Permission name to its settings (description, default). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object map = yaml.get("permissions");
        return map instanceof Map ? (Map<String, Map<String, Object>>) map : Collections.<String, Map<String, Object>>emptyMap();
    }
}
