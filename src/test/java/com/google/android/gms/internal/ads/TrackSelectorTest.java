/*
 * Checks oo0's b and f through a subclass that returns one fresh ro0 per renderer, so every
 * renderer has a definition. The test feeds three renderers whose f answers come from per-format
 * tables, then asserts how the four groups are split among them and that a listener fires when f
 * changes something.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cyritro.com.learnMusicInstrument.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackSelectorTest extends Host {

    /** A renderer whose support for each format is looked up in a table. */
    static bg0 renderer(Map<Object, Integer> support) {
        // Unlisted formats answer 0 from f.
        return new bg0() {
            public int a() { return 1; }
            public int f(Object format) { return support.getOrDefault(format, 0); }
            public int M() { return 0; }
        };
    }

    @Test
    public void assignsGroupsAndDisablesRenderers() throws ff0 {
        oo0 selector = new oo0() {
            @Override
            protected ro0[] e(bg0[] renderers, dm0[] trackGroups, int[][][] formatSupport) {
                ro0[] definitions = new ro0[renderers.length];
                for (int i = 0; i < definitions.length; i++) {
                    definitions[i] = new ro0();
                }
                return definitions;
            }
        };
        // A one-element array, so the lambda can count while capturing an effectively final
        // variable.
        int[] changes = {0};
        selector.listener = () -> changes[0]++;
        bm0 tie = new bm0("tie"), three = new bm0("three"), masked = new bm0("masked"), none = new bm0("none");
        bg0[] renderers = {
                renderer(Map.of("tie", 2, "three", 2, "masked", 0x12)),
                renderer(Map.of("tie", 2, "three", 3, "masked", 0x21, "none", 0x10)),
                renderer(Map.of("tie", 1, "three", 3))};
        wo0 result = selector.b(renderers, new dm0(tie, three, masked, none));
        po0 info = (po0) result.info;
        // Expected split: tie, where renderers 0 and 1 give equal values, goes to renderer 0.
        // three goes to renderer 1, the first of the two renderers giving 3. masked goes to
        // renderer 0 even though renderer 1's raw value is larger. none goes to no renderer.
        assertEquals(new dm0(tie, masked), info.rendererTrackGroups[0]);
        assertEquals(new dm0(three), info.rendererTrackGroups[1]);
        assertEquals(new dm0(), info.rendererTrackGroups[2]);
        assertEquals(new dm0(none), info.unassociatedTrackGroups);
        // The table value for masked is expected to be kept as given in renderer 0's support for
        // its second group.
        assertArrayEquals(new int[] {0x12}, info.formatSupport[0][1]);
        assertNotNull(result.selections.selections[1]);

        // The listener must count one change only: the repeated f(1, true) and f(2, false) leave
        // the count at 1.
        selector.f(1, true);
        selector.f(1, true);
        selector.f(2, false);
        assertEquals(1, changes[0]);
        result = selector.b(renderers, new dm0(tie, three, masked, none));
        // After f(1, true), renderer 1 gets neither a selection nor a configuration, while
        // renderer 0 keeps both.
        assertNull(result.selections.selections[1]);
        assertNull(result.rendererConfigurations[1]);
        assertNotNull(result.selections.selections[0]);
        assertNotNull(result.rendererConfigurations[0]);
    }
}
