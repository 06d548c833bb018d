// Stand-in for the ads SDK's player selection override (shrunk name qo0).
package com.google.android.gms.internal.ads;

public class qo0 {
}
