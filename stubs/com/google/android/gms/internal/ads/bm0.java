// Stand-in for the ads SDK's player track group (shrunk name bm0): formats of one group.
package com.google.android.gms.internal.ads;

import java.util.Arrays;

public final class bm0 {
    /** Number of formats. */
    public final int a;
    private final Object[] formats;

    public bm0(Object... formats) {
        this.formats = formats.clone();
        this.a = formats.length;
    }

    public Object a(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof bm0 && Arrays.equals(formats, ((bm0) o).formats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }
}
