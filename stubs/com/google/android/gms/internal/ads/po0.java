// Stand-in for the ads SDK's player mapped track info (shrunk name po0): what the selector saw.
package com.google.android.gms.internal.ads;

public final class po0 {
    public final int[] rendererCapabilities;
    public final dm0[] rendererTrackGroups;
    public final int[] rendererTrackTypes;
    public final int[][][] formatSupport;
    public final dm0 unassociatedTrackGroups;

    public po0(int[] rendererCapabilities, dm0[] rendererTrackGroups, int[] rendererTrackTypes,
            int[][][] formatSupport, dm0 unassociatedTrackGroups) {
        this.rendererCapabilities = rendererCapabilities;
        this.rendererTrackGroups = rendererTrackGroups;
        this.rendererTrackTypes = rendererTrackTypes;
        this.formatSupport = formatSupport;
        this.unassociatedTrackGroups = unassociatedTrackGroups;
    }
}
