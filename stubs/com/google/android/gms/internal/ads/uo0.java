// Stand-in for the ads SDK's player track selector base (shrunk name uo0), with the members oo0 uses.
package com.google.android.gms.internal.ads;

public abstract class uo0 {
    /** Run by a() when set: the player's "selections are stale" hook. */
    Runnable listener;

    /** Receives the info object of the selector result the player applied. */
    public abstract void d(Object info);

    /** Chooses tracks for the renderers from the given track groups. */
    public abstract wo0 b(bg0[] renderers, dm0 trackGroups) throws ff0;

    /** Tells the player the current selections are stale. */
    protected final void a() {
        Runnable r = listener;
        if (r != null) {
            r.run();
        }
    }
}
