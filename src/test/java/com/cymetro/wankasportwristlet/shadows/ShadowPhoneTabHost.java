package com.cymetro.wankasportwristlet.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as a phone runs it: Robolectric's own TabHost and TabSpec shadows keep the tabs in a list of their own and
 * put each tab's indicator on the host itself, over the content, instead of on the TabWidget; these let the
 * platform's code run.
 */
@Implements(TabHost.class)
public class ShadowPhoneTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowPhoneTabSpec {
    }
}
