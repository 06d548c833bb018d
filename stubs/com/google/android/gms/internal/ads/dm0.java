// Stand-in for the ads SDK's player track group array (shrunk name dm0); equal by content.
package com.google.android.gms.internal.ads;

import java.util.Arrays;

public final class dm0 {
    /** Number of groups. */
    public final int a;
    private final bm0[] groups;

    public dm0(bm0... groups) {
        this.groups = groups.clone();
        this.a = groups.length;
    }

    public bm0 b(int index) {
        return groups[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof dm0 && Arrays.equals(groups, ((dm0) o).groups);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(groups);
    }
}
