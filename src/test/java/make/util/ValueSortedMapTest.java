/*
 * Checks that the map's keys and values follow the natural order of the values, and that replacing
 * a value re-sorts its key.
 */
package make.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueSortedMapTest {

    @Test
    public void iterationFollowsTheValuesAlsoAfterAValueIsReplaced() {
        Map map = new ValueSortedMap(Comparator.naturalOrder());
        map.put("b", "Zoe");
        map.put("c", "Ann");
        map.put("a", "Lee");
        assertEquals(List.of("c", "a", "b"), new ArrayList(map.keySet()));
        assertEquals(List.of("Ann", "Lee", "Zoe"), new ArrayList(map.values()));
        // Re-putting "c" first removes its "Ann" entry, then inserts "Max" after "Lee" and before
        // "Zoe", giving keys a, c, b.
        assertEquals("Ann", map.put("c", "Max"));
        assertEquals(List.of("a", "c", "b"), new ArrayList(map.keySet()));
        assertEquals(3, map.size());
        assertEquals("Max", map.get("c"));
    }
}
