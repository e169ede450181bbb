package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the app as a user does: it starts the launcher, opens each screen from the intent the
 * app sends, moves the screens it leaves through their lifecycle, and lets the background tasks
 * and posted callbacks run to the end.
 */
public class AppDriver {

	private final PausedExecutorService executor = new PausedExecutorService();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();

	public AppDriver() {
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs the queued background tasks and main-looper work until none is left. */
	public void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} while (executor.runAll() > 0);
	}

	/** Starts the app from its launcher intent. */
	public Activity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(null, launch);
	}

	/** The screen that the app started last from the given one, opened as the system would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen was started from " + from);
		}
		return (T) open(from, intent);
	}

	private Activity open(Activity from, Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (from != null) {
				controllers.get(from).pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			settle();
			if (from != null) {
				leave(from);
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void leave(Activity from) {
		ActivityController<? extends Activity> controller = controllers.get(from);
		controller.stop();
		if (from.isFinishing()) {
			controller.destroy();
			controllers.remove(from);
		}
		settle();
	}

	/**
	 * Presses back; returns the screen the app opens for it or, where it opens none, the screen
	 * beneath that comes back.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T back(Activity activity) {
		activity.onBackPressed();
		settle();
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
			return next(activity);
		}
		List<Activity> stack = new ArrayList<>(controllers.keySet());
		stack.remove(activity);
		Activity beneath = stack.get(stack.size() - 1);
		controllers.get(activity).pause();
		controllers.get(beneath).restart().resume();
		leave(activity);
		return (T) beneath;
	}

	/** The texts a user sees on the screen, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
