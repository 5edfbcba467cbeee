// Stands in for Robolectric's ShadowTabHost, which keeps the tabs in its own list, out of the
// TabWidget, so that getCurrentTabView() is null and a tab takes no tap: the host's own TabHost runs.
package com.zalmevik.ms.hiscontrol.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowFrameworkTabSpec {
    }
}
