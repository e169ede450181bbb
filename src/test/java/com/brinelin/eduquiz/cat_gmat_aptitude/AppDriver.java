package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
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

	/** Runs the queued background tasks only, before the main thread gets to their results. */
	public void runBackground() {
		executor.runAll();
	}

	/** Pauses and resumes a screen, as a moment in another app does, and runs nothing that this starts. */
	public void pauseAndResume(Activity activity) {
		controllers.get(activity).pause().resume();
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
	 * beneath that comes back, or null where the screen stays.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T back(Activity activity) {
		activity.onBackPressed();
		settle();
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
			return next(activity);
		}
		if (!activity.isFinishing()) {
			return null;
		}
		List<Activity> stack = new ArrayList<>(controllers.keySet());
		stack.remove(activity);
		Activity beneath = stack.get(stack.size() - 1);
		controllers.get(activity).pause();
		controllers.get(beneath).restart().resume();
		leave(activity);
		return (T) beneath;
	}

	/** Taps the given text and returns the screen that the tap opens. */
	public <T extends Activity> T open(Activity from, String text) {
		tap(from, text);
		return next(from);
	}

	/** From the launcher, opens the given test of the given category through its start dialog. */
	public Questions startTest(String category, String test) {
		Activity testList = open(open(launch(), "Tests"), category);
		tap(testList, test);
		tapInDialog(R.id.bStartTest);
		return next(testList);
	}

	/** Taps the control that shows the given text, as a finger on that text would: a disabled one ignores it. */
	public void tap(View root, String text) {
		View control = control(root, text);
		if (control.isEnabled()) {
			control.performClick();
		}
		settle();
	}

	/** The control that a tap on the given text reaches. */
	public static View control(View root, String text) {
		View view = view(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		}
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	public static View control(Activity activity, String text) {
		return control(activity.getWindow().getDecorView(), text);
	}

	/** The drawable resource that a view's background was made from. */
	public static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The first column of the first row that the SQL finds in the app's database, or null. */
	public static String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("guide_db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		try (Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			db.close();
		}
	}

	public static SharedPreferences myPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	public void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** The texts of the dialog shown last. */
	public static List<String> dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Taps a control of the dialog shown last. */
	public void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle();
	}

	public void tapMenu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		settle();
	}

	/** The visible text view that shows the given text, or null. */
	public static View view(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = view(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
