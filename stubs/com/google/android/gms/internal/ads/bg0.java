// Stand-in for the ads SDK's player renderer capabilities (shrunk name bg0).
package com.google.android.gms.internal.ads;

public interface bg0 {
    /** The renderer's track type. */
    int a();

    /** Support flags for a format; the low two bits are the support level. */
    int f(Object format) throws ff0;

    /** Mixed-mime adaptation support. */
    int M() throws ff0;
}
