/*
 * Reads menu item overrides from one item-config section and fills effect placeholders in the name
 * and lore. replace looks up the effect named by value, then substitutes its name, description,
 * tier numbers and status, the next level's costs and extra description, and the current level's
 * costs and extra description, before translating colors.
 */
package synolin.beaconplus.config;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

import synolin.beaconplus.BeaconPlusCore;
import synolin.beaconplus.Util;
import com.cryptomorin.xseries.XMaterial;
import synolin.beaconplus.economy.EconomyService;
import synolin.beaconplus.objects.BeaconData;
import synolin.beaconplus.objects.BeaconEffect;
import synolin.beaconplus.objects.BeaconLevel;

public class ItemTemplateImpl implements ItemTemplate {

    /**
     * Section this template reads; every getter queries it, so it must not be null when they are
     * called.
     */
    private final ConfigurationSection section;
    public ItemTemplateImpl(ConfigurationSection section) {
        this.section = section;
    }

    @Override
    public ItemStack getOverridingType(BeaconData bd, String value) {
        String string = section.getString("Type");
        // A missing or unknown material returns null, so the item keeps its own type.
        try{
            if (string == null) return null;
            return XMaterial.matchXMaterial(string).get().parseItem();
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public String getOverridingDisplay(BeaconData bd, String value) {
        return replace(section.getString("Display Name"), bd, value);
    }

    @Override
    public Integer getOverridingAmount(BeaconData bd, String value) {
        // Only an integer value counts; any other Amount is treated as absent.
        if (section.isInt("Amount")) return section.getInt("Amount");
        return null;
    }

    @Override
    public List<String> getOverridingLore(BeaconData bd, String value) {
        // Placeholders are replaced before splitting, so a substituted text containing "<newLine>"
        // is also split into lines.
        if (section.isList("Lore")) {
            List<String> stringList = section.getStringList("Lore");
            stringList.replaceAll(s -> replace(s, bd, value));
            return GUIConfiguration.splitLines(stringList);
        }
        return null;
    }

    /**
     * When value names no effect, placeholders stay as written and only colors are translated.
     */
    public String replace(String string, BeaconData bd, String value) {
        if (string != null) {
            BeaconEffect eff = BeaconPlusCore.getEffect(value);
            if (eff != null) {
                int level = bd.getLevel(eff);
                // With 5 levels and current level 2, {level_nexttier} becomes "3" and
                // {level_maxtier} "4"; {level_active} uses "Low Level" at level 0 or below,
                // otherwise the Deactivated or Activated status from the main config.
                string = string.replace("{level_name}", eff.getDisplayName())
                        .replace("{level_description}", eff.getDescription())
                        .replace("{level_tier_roman}", Util.toRoman(level))
                        .replace("{level_nexttier}", (level + 1) + "")
                        .replace("{level_maxtier}", (eff.getLevels().size()-1) + "")
                        .replace("{level_active}", Util.color(BeaconPlusCore.getConfig().getString("Beacon Effect." + (level <= 0 ? "Low Level" : bd.isDeactivated(eff) ? "Deactivated" : "Activated") + " Status")));
                // Next-level costs are filled only while a next level exists, so at the top level
                // these placeholders stay unreplaced; services with no registered EconomyService
                // are skipped too.
                if (level + 1 < eff.getLevels().size()) {
                    BeaconLevel info = eff.getLevels().get(level + 1);
                    for (String s : info.getCost().getServices()) {
                        EconomyService service = BeaconPlusCore.getEconomyService(s);
                        if (service == null) continue;
                        string = string.replace("{level_nextcost:" + s + "}", service.format(info.getCost().getCost(s)));
                    }
                    string = string.replace("{level_nextextradescription}", info.getExtraDescription());
                }
                // A negative level or an empty level list sets the current cost of every
                // registered service, and the extra description, to "??".
                if (level < 0 || eff.getLevels().size() <= 0) {
                    for (EconomyService service : BeaconPlusCore.getEconomyServices()) {
                        string = string.replace("{level_cost:" + service.name() + "}", "??");
                    }
                    string = string.replace("{level_extradescription}", "??");
                } else {
                    BeaconLevel info = eff.getLevels().get(level);
                    // A null level entry leaves the current-level placeholders unreplaced.
                    if (info != null) {
                        for (String s : info.getCost().getServices()) {
                            EconomyService service = BeaconPlusCore.getEconomyService(s);
                            if (service == null) continue;
                            string = string.replace("{level_cost:" + s + "}", service.format(info.getCost().getCost(s)));
                        }
                        string = string.replace("{level_extradescription}", info.getExtraDescription());
                    }
                }
            }
        }
        return Util.color(string);
    }
}
