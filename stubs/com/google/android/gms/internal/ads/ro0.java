// Stand-in for the ads SDK's player track selection definition (shrunk name ro0).
package com.google.android.gms.internal.ads;

public class ro0 {
}
