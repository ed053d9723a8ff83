package app.util;

import core.ValuePair;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapFactory {

    /** A map of each pair's first to its second, in the order given; a later key wins. */
    public static Map of(ValuePair... pairs) {
        Map map = new LinkedHashMap(pairs.length);
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
