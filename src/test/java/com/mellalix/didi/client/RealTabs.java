package com.mellalix.didi.client;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabHost, TabActivity and ActivityGroup with stand-ins that add no tab
 * views and start no tab screens. These empty shadows take their place so the framework's own
 * code runs, as on a phone: @Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class,
 * RealTabs.Sandbox.class, RealTabs.Activity.class, RealTabs.Group.class }).
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Tab screens start through ActivityThread, whose SDK-sandbox check needs a system context Robolectric leaves out. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}
}
