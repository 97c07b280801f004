/*
 * Builds the main and upgrade inventory menus from YAML. Each line of a section's "Mapping" list
 * gives nine slots, and each character in it is looked up under "Items.<char>" to make an item
 * stack. An item that names a template has its type, amount, name and lore overridden by the
 * matching template registered in the constructor, and build wires that template's onClick to the
 * slot. Which template variant is used depends on the beacon's current effect levels, so a menu
 * reflects the BeaconData it was built from.
 */
package synolin.beaconplus.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.Debug;
import synolin.beaconplus.Util;
import com.cryptomorin.xseries.XMaterial;
import synolin.beaconplus.gui.PluginGUI;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;

public class GUIConfiguration {
    /**
     * Hold the "Main GUI" and "Upgrade GUI" sections of the main configuration; build reads
     * "Title", "Mapping" and "Items" from them.
     */
    private ConfigurationSection main, upgr;
    private YamlConfiguration itemconfig;
    /**
     * Registry keyed by the names items give in "Template.Name"; getItem also looks up derived
     * names with MAXED_, ACTIVATE_ or DEACTIVATE_ prefixes here, so those entries must exist for
     * the variants to work.
     */
    private Map<String, ItemTemplate> templates = new HashMap<>();
    public GUIConfiguration(YamlConfiguration configuration, YamlConfiguration itemconfig) {
        this.main = configuration.getConfigurationSection("Main GUI");
        this.upgr = configuration.getConfigurationSection("Upgrade GUI");
        this.itemconfig = itemconfig;
        // Each entry wraps one section of the item config; only the anonymous subclasses override
        // onClick, and the rest keep the interface's empty default, so clicking them does nothing.
        templates.put("UPGRADE_ITEM", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Upgrade Item")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {
                BeaconPlusCore.openUpgrade(player, data, value);
            }
        });
        templates.put("UPGRADE_INFO", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Upgrade Info")));
        templates.put("MAXED_UPGRADE_INFO", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Maxed Upgrade Info")));
        templates.put("UPGRADE_BUTTON_MONEY", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Upgrade Button Money")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {
                BeaconPlusCore.upgradeEffect(player, data, value, "Money");
            }
        });
        templates.put("UPGRADE_BUTTON_EXPERIENCE", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Upgrade Button Experience")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {
                BeaconPlusCore.upgradeEffect(player, data, value, "Experience");
            }
        });
        // The maxed variants have no click action, so once getItem swaps to them a click has no
        // effect.
        templates.put("MAXED_UPGRADE_BUTTON_MONEY", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Maxed Upgrade Button Money")));
        templates.put("MAXED_UPGRADE_BUTTON_EXPERIENCE", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Maxed Upgrade Button Experience")));
        templates.put("OPEN_GUI", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Back Item")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {
                data.openGUI(player);
            }
        });

        // Clears the deactivated flag for the effect named by value, then reopens the upgrade menu
        // so the button is rebuilt in its new state.
        templates.put("ACTIVATE_EFFECT_BUTTON", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Activate Item")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {
                data.setDeactivated(value, false);
                data.openUpgrade(player, value);
            }
        });

        // Mirror of the activate button: sets the flag, then reopens the menu so the ACTIVATE_
        // variant is shown next time.
        templates.put("DEACTIVATE_EFFECT_BUTTON", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Deactivate Item")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {
                data.setDeactivated(value, true);
                data.openUpgrade(player, value);
            }
        });

        // Used as is only while the effect's level is 0 or lower; getItem switches to an ACTIVATE_
        // or DEACTIVATE_ variant above that, so this one has an empty handler.
        templates.put("EFFECT_BUTTON", new ItemTemplateImpl(this.itemconfig.getConfigurationSection("Too Low Item")) {
            @Override
            public void onClick(Player player, BeaconData data, String value) {

            }
        });
    }

    /**
     * Returns the live map, so entries added or removed through it affect every later build.
     */
    public Map<String, ItemTemplate> getTemplates() {
        return templates;
    }

    /**
     * value is the effect name that replaces "$value" in item template values.
     */
    public PluginGUI createUpgrade(BeaconData data, String value) {
        return build(upgr, data, value);
    }

    public PluginGUI createMain(BeaconData data) {
        // Passing null leaves "$value" unreplaced in template values on the main menu.
        return build(main, data, null);
    }

    /**
     * Adds every ItemFlag known to the running server; any error, including a null meta from
     * getItem, is swallowed so the item is still built.
     */
    public void hideAllAttributes(ItemMeta meta) {
        try {
            for (ItemFlag flag : ItemFlag.values()) {
                meta.addItemFlags(flag);
            }
        } catch (Throwable t) {
        }
    }

    public PluginGUI build(ConfigurationSection section, BeaconData data, String value) {
        String title = section.getString("Title");
        List<String> mapping = section.getStringList("Mapping");
        // Nine slots per mapping line, e.g. three lines give 27 slots. The slot index runs on
        // across lines, so a line shorter than nine characters shifts the next line's items left,
        // and characters beyond the last slot are dropped by the index checks.
        int size = mapping.size() * 9;
        PluginGUI gui = new PluginGUI(size, title);
        int index = 0;
        for (String line : mapping) {
            if (index >= size) break;
            for (char c : line.toCharArray()) {
                if (index >= size) break;
                // A character with no item section yields null, leaving the slot empty while still
                // advancing the index.
                Object itemOrClickable = getItem(section, c, data, value);
                // The handler casts the clicker to Player and passes the beacon data and the
                // template value resolved in getItem, not the menu's own value.
                if (itemOrClickable instanceof ClickableItem)
                    gui.put(index, ((ClickableItem) itemOrClickable).item, event -> {
                        ((ClickableItem) itemOrClickable).template.onClick((Player) event.getWhoClicked(), data, ((ClickableItem) itemOrClickable).value);
                    });
                else if (itemOrClickable instanceof ItemStack)
                    gui.put(index, (ItemStack) itemOrClickable);

                index++;
            }
        }
        // The finished menu is tied to the beacon data it was built from.
        gui.setOwner(data);
        return gui;
    }

    /**
     * Splits each entry on a real newline, the text "<newLine>" or a literal backslash-n, e.g.
     * "a<newLine>b" becomes "a" and "b"; null input gives an empty list.
     */
    public static List<String> splitLines(List<String> lines) {
        ArrayList<String> newList = new ArrayList<>();
        if (lines != null) {
            for (String s : lines) {
                for (String s1 : s.split("(\n|<newLine>|\\\\n)")) {
                    newList.add(s1);
                }
            }
            return newList;
        }
        return newList;
    }

    /**
     * Returns null when the character has no item section, a ClickableItem when its template name
     * resolves to a registered template, and otherwise the plain ItemStack.
     */
    public Object getItem(ConfigurationSection section, char c, BeaconData data, String value) {
        ConfigurationSection itemSection = section.getConfigurationSection("Items." + c);
        if (itemSection == null) return null;
        String type = itemSection.getString("Type");
        if (type == null) type = "LIGHT_GRAY_STAINED_GLASS_PANE";
        ItemStack stack;
        try {
            // An unknown material name makes get() throw, and the item falls back to air.
            stack = XMaterial.matchXMaterial(type).get().parseItem();
        } catch (Throwable t) {
            stack = XMaterial.AIR.parseItem();
        }
        // This amount may later be replaced by the template's overriding amount.
        if (itemSection.isSet("Amount")) stack.setAmount(itemSection.getInt("Amount"));
        ItemMeta itemMeta = stack.getItemMeta();
        hideAllAttributes(itemMeta);
        if (itemMeta != null) {
            // Name and lore placeholders are filled from the beacon data before the lore is split
            // into lines.
            if (itemSection.isSet("Display Name")) itemMeta.setDisplayName(BeaconPlusCore.replace(data, itemSection.getString("Display Name")));
            if (itemSection.isSet("Lore")) {
                List<String> stringList = itemSection.getStringList("Lore");
                stringList.replaceAll(line -> BeaconPlusCore.replace(data, line));
                itemMeta.setLore(splitLines(stringList));
            }
        } else {
            Debug.log("Invalid meta for " + stack.getType()+"@"+itemSection.getString("Type"));
        }
        ConfigurationSection templateSection = itemSection.getConfigurationSection("Template");
        ClickableItem item = null;
        if (templateSection != null) {
            String templateName = templateSection.getString("Name");
            String templateValue = templateSection.getString("Value");
            // Substitutes the menu's effect name, e.g. a Value of "$value" built with value
            // "SPEED" becomes "SPEED".
            if (templateValue != null && value != null) {
                templateValue = templateValue.replace("$value", value);
            }
            // Switch to the maxed or activate/deactivate variant of the template where it applies
            if (templateName.equals("UPGRADE_BUTTON_MONEY") || templateName.equals("UPGRADE_BUTTON_EXPERIENCE")) {
                BeaconEffect eff = BeaconPlusCore.getEffect(templateValue);
                // Maxed when the next level index reaches the list size: with 4 levels and current
                // level 3, 3 + 1 >= 4 selects MAXED_UPGRADE_BUTTON_MONEY.
                if (eff != null && data.getLevel(eff) + 1 >= eff.getLevels().size()) {
                    templateName = "MAXED_" + templateName;
                }
            } else if (templateName.equals("UPGRADE_INFO")) {
                BeaconEffect eff = BeaconPlusCore.getEffect(templateValue);
                if (eff != null && data.getLevel(eff) + 1 >= eff.getLevels().size()) {
                    templateName = "MAXED_" + templateName;
                }
            } else if (templateName.equals("EFFECT_BUTTON")) {
               // The level is looked up by name; the variant offers the opposite of the current
               // state, ACTIVATE_ when deactivated and DEACTIVATE_ otherwise.
               if (data.getLevel(templateValue) > 0) {
                   if (data.isDeactivated(templateValue)) templateName = "ACTIVATE_"+templateName;
                   else templateName = "DEACTIVATE_"+templateName;
               }
            }
            // An unregistered name leaves the result as a plain stack with no click action.
            ItemTemplate template = templates.get(templateName);
            if (template != null) {
                Integer amount = template.getOverridingAmount(data, templateValue);
                ItemStack overridingType = template.getOverridingType(data, templateValue);
                String name = template.getOverridingDisplay(data, templateValue);
                List<String> lore = template.getOverridingLore(data, templateValue);
                if (amount != null) stack.setAmount(amount);
                if (overridingType != null) {
                    // Only the material and durability of the template's parsed item are copied;
                    // its meta is not.
                    stack.setType(overridingType.getType());
                    stack.setDurability(overridingType.getDurability());
                }
                // Stores the meta built so far, then reads it back after the type change so the
                // template's name and lore are set on the stack's current meta.
                stack.setItemMeta(itemMeta);
                itemMeta = stack.getItemMeta();
                if (itemMeta != null) {
                    // Template name and lore replace the item's own only when the template
                    // supplies them.
                    if (name != null) itemMeta.setDisplayName(Util.color(name));
                    if (lore != null) itemMeta.setLore(lore);
                }
                item = new ClickableItem();
                item.template = template;
                item.item = stack;
                item.value = templateValue;
            }
        }
        // Applies the final meta in both paths, so edits made without a template also reach the
        // stack.
        stack.setItemMeta(itemMeta);
        return item != null ? item : stack;
    }

    /**
     * Pairs the finished stack with its template and resolved value; the fields are filled only by
     * getItem, and value has no getter.
     */
    public static class ClickableItem {
        private ItemTemplate template;
        private ItemStack item;
        private String value;

        public ItemTemplate getTemplate() {
            return template;
        }

        public ItemStack getItem() {
            return item;
        }
    }
}
