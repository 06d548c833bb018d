// Stand-in for the ads SDK's player track selection array (shrunk name to0).
package com.google.android.gms.internal.ads;

public final class to0 {
    /** One definition per renderer; null where a renderer gets none. */
    public final ro0[] selections;

    public to0(ro0[] selections) {
        this.selections = selections;
    }
}
