package com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the screen state that outlives one fragment in the default preferences: the current
 * question of the running test, the current bookmark position and the chosen font size. A stored
 * 0 means none saved. The user's points stay in MyPrefs, which clearPreferences leaves alone.
 */
public class SaveSharedPreference {

	static final String CURRENT_QUESTION = "currentQuestion";
	static final String CURRENT_QUESTION_BOOKMARK = "currentQuestionBookmark";
	static final String FONT_SIZE = "fontSize";

	static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void setCurrentQuestion(Context ctx, int currentQuestion) {
		getSharedPreferences(ctx).edit().putInt(CURRENT_QUESTION, currentQuestion).commit();
	}

	public static int getCurrentQuestion(Context ctx) {
		return getSharedPreferences(ctx).getInt(CURRENT_QUESTION, 0);
	}

	public static void setCurrentQuestionBookmark(Context ctx, int currentQuestion) {
		getSharedPreferences(ctx).edit().putInt(CURRENT_QUESTION_BOOKMARK, currentQuestion).commit();
	}

	public static int getCurrentQuestionBookmark(Context ctx) {
		return getSharedPreferences(ctx).getInt(CURRENT_QUESTION_BOOKMARK, 0);
	}

	public static void setFontSize(Context ctx, float fontSize) {
		getSharedPreferences(ctx).edit().putFloat(FONT_SIZE, fontSize).commit();
	}

	public static float getFontSize(Context ctx) {
		return getSharedPreferences(ctx).getFloat(FONT_SIZE, 0);
	}

	public static void clearPreferences(Context ctx) {
		getSharedPreferences(ctx).edit().clear().commit();
	}
}
