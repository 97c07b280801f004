/*
 * Parses a raw cost map into amounts per provider name, keeping only entries with String keys and
 * numeric values, stored as doubles. Unknown providers cost 0.
 */
package synolin.beaconplus.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpgradeCost {
    
    private Map<String, Double> map = new HashMap<>();
    public UpgradeCost(Map<?, ?> rawmap) {
        for (Map.Entry<?, ?> c : rawmap.entrySet()) {
            Object key = c.getKey();
            Object value = c.getValue();
            // From {"A": 500, "B": "ten"}, only A is kept, as 500.0.
            if (key instanceof String && value instanceof Number) {
                map.put((String) key, ((Number) value).doubleValue());
            }
        }
    }
    
    public double getCost(String provider) {
        return map.getOrDefault(provider, 0D);
    }
    
    public Set<String> getServices() {
        // The returned set is a live view of the internal map's keys.
        return map.keySet();
    }
}
