/*
 * Wraps one level's raw settings map and reads typed values from it, returning fixed defaults when
 * a key is missing or holds the wrong type. The nested "Cost" map is parsed once into an
 * UpgradeCost, which is empty when that entry is absent or not a map.
 */
package synolin.beaconplus.objects;

import java.util.HashMap;
import java.util.Map;

public class BeaconLevel {
    
    private Map<?, ?> values;
    private UpgradeCost cost;
    
    public BeaconLevel(Map<?, ?> values) {
        // A null map becomes an empty one, so every getter below can call get without a null
        // check.
        if (values == null) values = new HashMap<>();
        this.values = values;
        Object cost = values.get("Cost");
        if (cost instanceof Map) {
            this.cost = new UpgradeCost((Map<?, ?>) cost);
        } else {
            this.cost = new UpgradeCost(new HashMap<>());
        }
    }
    
    public UpgradeCost getCost() {
        return cost;
    }
    
    public String getExtraDescription() {
        Object o = values.get("Extra Description");
        // A String is returned as is, a missing key gives "?", and any other value is stringified,
        // so 5 becomes "5".
        return o instanceof String ? (String) o : o == null ? "?" : "" + o;
    }
    
    public Number getNumber(String key) {
        Object o = values.get(key);
        // Missing or non-numeric values give 0, so a text value "5" also reads as 0.
        return o instanceof Number ? (Number) o : 0;
    }
    
    public String getString(String key) {
        Object o = values.get(key);
        return o instanceof String ? (String) o : o == null ? "?" : "" + o;
    }
    
    public boolean getBoolean(String key) {
        Object o = values.get(key);
        // A non-Boolean value is parsed from its text, so "true" gives true, while a missing key
        // becomes "null" and gives false.
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean("" + o);
    }
}
