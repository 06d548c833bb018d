// Stand-in for the ads SDK's player track selector result (shrunk name wo0).
package com.google.android.gms.internal.ads;

public final class wo0 {
    public final dm0 groups;
    public final to0 selections;
    public final Object info;
    public final cg0[] rendererConfigurations;

    public wo0(dm0 groups, to0 selections, Object info, cg0[] rendererConfigurations) {
        this.groups = groups;
        this.selections = selections;
        this.info = info;
        this.rendererConfigurations = rendererConfigurations;
    }
}
