package synolin.beaconplus.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one level's raw config map; a null map is treated as empty, so every getter returns its
 * fallback instead of failing.
 */
public class BeaconLevel {
    
    private Map<?, ?> mx;
    private UpgradeCost cost;
    
    public BeaconLevel(Map<?, ?> mx) {
        if (mx == null) mx = new HashMap<>();
        this.mx = mx;
        Object cost = mx.get("Cost");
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
        Object o = mx.get("Extra Description");
        // A missing key reads as "?", and a non-string value reads as its string form.
        return o instanceof String ? (String) o : o == null ? "?" : "" + o;
    }
    
    public Number getNumber(String pattern) {
        Object o = mx.get(pattern);
        return o instanceof Number ? (Number) o : 0;
    }
    
    public String getString(String pattern) {
        Object o = mx.get(pattern);
        return o instanceof String ? (String) o : o == null ? "?" : "" + o;
    }
    
    public boolean getBoolean(String pattern) {
        Object o = mx.get(pattern);
        // A missing key gives the text "null", which parses as false.
        return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean("" + o);
    }
}
