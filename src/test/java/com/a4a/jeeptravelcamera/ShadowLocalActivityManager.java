package com.a4a.jeeptravelcamera;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of ActivityGroup and TabActivity: Robolectric's own LocalActivityManager.startActivity fails,
 * so children are built with Robolectric, their parent set to the group, and run to resumed.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// The intent must name a component, and the class loaded by that name must be an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		// mParent is read from the real manager so that the child's getParent() returns the
		// hosting group.
		Shadows.shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
		// Runs the same lifecycle order as a real start, up to resumed. postCreate gets no saved
		// state.
		c.create().start().postCreate(null).resume();
		// Only the latest child is kept, whatever its id, and getCurrentActivity returns it.
		current = c.get();
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
