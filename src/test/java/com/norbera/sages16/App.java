package com.norbera.sages16;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.NorbeRaLaunchFactory;

/**
 * What a user does, for the jobs' tests: start the app from its launcher, follow a URN
 * as a tab, list entry or link would, and read what is on screen.
 */
public class App {

	// The activities the app has opened; as on Android, the main thread destroys each one that finishes
	static final ArrayList<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	// Lets the main thread and the app's background tasks run for a while, 20 s of the app's clock
	public static void Idle() {
		// In each of the 20 rounds: 25 ms of real time for background threads, 1 s on the app's
		// clock, then up to 1000 main-thread tasks.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for(int i = 0; i < 20; i++) {
			try { Thread.sleep(25); } catch(InterruptedException e) { }
			ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
			for(int n = 0; n < 1000 && !main.isIdle(); n++) {
				main.runOneTask();
				// Iterates over a copy because finished controllers are removed during the loop.
				for(ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(opened)) {
					if(!c.get().isFinishing()) continue;
					opened.remove(c);
					// Finished activities are torn down after each task, as Android does once an
					// activity finishes.
					c.pause().stop().destroy();
				}
			}
		}
	}

	// The launcher, run past the splash and the sponsor logo, as a fresh start of the app on a device with its
	// external storage mounted (Robolectric's own folder for each test; unmounted, the app falls back to /sdcard)
	public static NorbeRaMain Start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the app's static data so each start is fresh.
		ApplicationData.Exit();
		// Forgets earlier controllers so a previous test's activities are never torn down here.
		opened.clear();
		ActivityController<NorbeRaMain> main = Robolectric.buildActivity(NorbeRaMain.class).setup();
		opened.add(main);
		Idle();
		return main.get();
	}

	// The activity Android starts for the next intent the app sent, or null
	public static Activity Next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent with no component, such as a browser view, gives null. The intent is taken off
		// the queue either way.
		return intent == null || intent.getComponent() == null ? null : Open(intent);
	}

	public static Activity Open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
			opened.add(activity);
			Idle();
			return activity.get();
		} catch(ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// Follows a URN from an activity, as a tapped link does, and opens what it starts
	public static Activity Follow(Activity from, String urn) {
		NorbeRaLaunchFactory.LaunchURN(from, urn);
		Idle();
		return Next();
	}

	public static ArrayList<String> Texts(Activity activity) {
		ArrayList<String> out = new ArrayList<String>();
		Texts(activity.getWindow().getDecorView(), out);
		return out;
	}

	static void Texts(View v, ArrayList<String> out) {
		// An invisible view hides its whole subtree.
		if(v.getVisibility() != View.VISIBLE) return;
		if(v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Depth-first search that includes v itself; returns the first match or null.
	 */
	public static View Find(View v, Class<?> type) {
		if(type.isInstance(v)) return v;
		if(v instanceof ViewGroup) for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = Find(((ViewGroup) v).getChildAt(i), type);
			if(found != null) return found;
		}
		return null;
	}
}
