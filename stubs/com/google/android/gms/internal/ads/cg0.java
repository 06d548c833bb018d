// Stand-in for the ads SDK's player renderer configuration (shrunk name cg0).
package com.google.android.gms.internal.ads;

public final class cg0 {
    /** The default configuration. */
    public static final cg0 b = new cg0();

    private cg0() {
    }
}
