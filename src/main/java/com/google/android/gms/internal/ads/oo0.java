/*
 * Assigns each track group in a dm0 to one renderer and builds the selection result from the
 * per-renderer lists. b scores every track of a group by the low two bits of the renderer's f
 * result. It gives the group to the best-scoring renderer, or to an extra slot past the last
 * renderer. The trimmed per-renderer arrays then go to the subclass hook e. Renderers flagged
 * through f(int, boolean) have their definitions cleared before everything is wrapped into po0,
 * to0 and wo0, and those flags persist across calls to b.
 */
package com.google.android.gms.internal.ads;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Arrays;
import java.util.Map;

public abstract class oo0 extends uo0 {

    private final SparseArray<Map<dm0, qo0>> selectionOverrides = new SparseArray<>();
    /**
     * Keyed by renderer index; an index never set reads as false, so every renderer starts
     * enabled.
     */
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

    @Override
    public final void d(Object info) {
        po0 mappedTrackInfo = (po0) info;
    }

    @Override
    public final wo0 b(bg0[] renderers, dm0 trackGroups) throws ff0 {
        int rendererCount = renderers.length;
        // One slot past the renderers collects groups no renderer supports; with 2 renderers,
        // index 2 is that slot.
        int[] rendererTrackGroupCounts = new int[rendererCount + 1];
        bm0[][] rendererTrackGroups = new bm0[rendererCount + 1][];
        for (int i = 0; i < rendererTrackGroups.length; i++) {
            // Each row is sized to trackGroups.a, the bound of the group loop and the most any one
            // renderer can receive; rows are trimmed with Arrays.copyOf afterwards.
            rendererTrackGroups[i] = new bm0[trackGroups.a];
        }
        int[][][] rendererFormatSupports = new int[rendererCount + 1][][];
        for (int i = 0; i < rendererFormatSupports.length; i++) {
            rendererFormatSupports[i] = new int[trackGroups.a][];
        }
        int[] rendererTrackTypes = new int[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            rendererTrackTypes[i] = renderers[i].a();
        }
        for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.a; trackGroupIndex++) {
            bm0 trackGroup = trackGroups.b(trackGroupIndex);
            // Find the renderer with the highest support level for any track of this group;
            // the last index means no renderer supports it.
            int bestRendererIndex = renderers.length;
            int bestFormatSupportLevel = 0;
            rendererLoop:
            for (int i = 0; i < renderers.length; i++) {
                bg0 renderer = renderers[i];
                for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                    // Only the low two bits are compared, so levels run 0 to 3; a level of 0 never
                    // beats the starting 0, which leaves the group unassociated.
                    int trackFormatSupportLevel = renderer.f(trackGroup.a(trackIndex)) & 3;
                    if (trackFormatSupportLevel > bestFormatSupportLevel) {
                        bestRendererIndex = i;
                        // With renderer 0 scoring 2 and renderer 1 scoring 2, the strict
                        // comparison keeps renderer 0; if renderer 1 scores 3 it wins and the
                        // search stops at once.
                        if (trackFormatSupportLevel == 3) {
                            break rendererLoop;
                        }
                        bestFormatSupportLevel = trackFormatSupportLevel;
                    }
                }
            }
            int[] trackFormatSupport;
            if (bestRendererIndex == renderers.length) {
                trackFormatSupport = new int[trackGroup.a];
            } else {
                bg0 renderer = renderers[bestRendererIndex];
                trackFormatSupport = new int[trackGroup.a];
                for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                    // Unlike the search, the stored values keep every bit of f's result, not just
                    // the low two.
                    trackFormatSupport[trackIndex] = renderer.f(trackGroup.a(trackIndex));
                }
            }
            int rendererTrackGroupCount = rendererTrackGroupCounts[bestRendererIndex];
            // The running count is the next free slot for that renderer, so groups keep their
            // input order within each renderer.
            rendererTrackGroups[bestRendererIndex][rendererTrackGroupCount] = trackGroup;
            rendererFormatSupports[bestRendererIndex][rendererTrackGroupCount] = trackFormatSupport;
            rendererTrackGroupCounts[bestRendererIndex]++;
        }
        dm0[] rendererTrackGroupArrays = new dm0[renderers.length];
        int[] rendererCapabilities = new int[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            int rendererTrackGroupCount = rendererTrackGroupCounts[i];
            rendererTrackGroupArrays[i] = new dm0(Arrays.copyOf(rendererTrackGroups[i], rendererTrackGroupCount));
            rendererFormatSupports[i] = Arrays.copyOf(rendererFormatSupports[i], rendererTrackGroupCount);
            rendererCapabilities[i] = renderers[i].M();
        }
        int unassociatedTrackGroupCount = rendererTrackGroupCounts[renderers.length];
        dm0 unassociatedTrackGroups = new dm0(Arrays.copyOf(rendererTrackGroups[renderers.length], unassociatedTrackGroupCount));
        // The loop below indexes the returned array up to renderers.length, so e must return at
        // least one entry per renderer.
        ro0[] definitions = e(renderers, rendererTrackGroupArrays, rendererFormatSupports);
        for (int i = 0; i < renderers.length; i++) {
            if (rendererDisabledFlags.get(i)) {
                // A disabled renderer loses whatever definition e chose, which also makes its
                // mixed entry below null.
                definitions[i] = null;
            } else {
                dm0 rendererTrackGroup = rendererTrackGroupArrays[i];
                Map<dm0, qo0> overrides = selectionOverrides.get(i);
                qo0 override = overrides == null ? null : overrides.get(rendererTrackGroup);
                if (override != null) {
                    throw new NoSuchMethodError();
                }
            }
        }
        po0 trackGroupsInfo = new po0(rendererCapabilities, rendererTrackGroupArrays, rendererTrackTypes, rendererFormatSupports, unassociatedTrackGroups);
        cg0[] mixedMimeTypeGroups = new cg0[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            mixedMimeTypeGroups[i] = definitions[i] != null ? cg0.b : null;
        }
        return new wo0(trackGroups, new to0(definitions), trackGroupsInfo, mixedMimeTypeGroups);
    }

    /**
     * Every array passed in is indexed by renderer, and formatSupport[i][g] lines up with group g
     * of trackGroups[i].
     */
    protected abstract ro0[] e(bg0[] renderers, dm0[] trackGroups, int[][][] formatSupport);

    /**
     * Calls a() only when the flag actually changes, so repeating the current value does nothing.
     */
    public final void f(int rendererIndex, boolean disabled) {
        if (this.rendererDisabledFlags.get(rendererIndex) == disabled) {
            return;
        }
        this.rendererDisabledFlags.put(rendererIndex, disabled);
        a();
    }
}
