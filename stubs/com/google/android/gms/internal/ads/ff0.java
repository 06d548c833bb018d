// Stand-in for the ads SDK's player exception (shrunk name ff0).
package com.google.android.gms.internal.ads;

public class ff0 extends Exception {
    private static final long serialVersionUID = 1L;
}
