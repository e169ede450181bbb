/*
 * Checks the launch path and the database version check. The launcher is the main menu, Tests
 * leads to the three categories, and back carries user 1 with zero points. A stored DbVersion
 * other than the app's makes the next launch copy the database afresh, drop the Points preference
 * and store version 1.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app starts on its launcher and leads to the categories; the README's start command
 * runs this. The database it rests on is copied anew when its stored version differs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheCategoriesOfTheDatabaseAndBackReturnsWithTheUser() {
		AppDriver app = new AppDriver();
		Activity start = app.launch();
		// Prints the first two screens' texts so a run shows what the app displays.
		System.out.println("First screen (" + start.getClass().getSimpleName() + "): " + AppDriver.texts(start));
		assertTrue(start instanceof MainMenu);

		AllCategories categories = app.open(start, "Tests");
		System.out.println("After a tap on Tests (" + categories.getClass().getSimpleName() + "): " + AppDriver.texts(categories));
		assertEquals(0, categories.getIntent().getIntExtra("Navigation", -1));
		assertTrue(AppDriver.texts(categories).containsAll(List.of("Quantitative Ability", "DI & LR", "Reading Comprehension")));

		MainMenu again = app.back(categories);
		UserModel user = (UserModel) again.getIntent().getSerializableExtra("UserModel");
		assertEquals(1, user.getUserId());
		assertEquals(0, user.getPoints());
	}

	@Test
	public void aStoredDatabaseVersionOtherThanTheAppsRecopiesTheDatabaseAndClearsThePreferences() {
		AppDriver app = new AppDriver();
		AllCategories categories = app.open(app.launch(), "Tests");
		app.tapMenu(categories, R.id.action_earn_points);
		assertEquals("50", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		SharedPreferences dbPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("DbPrefs", Context.MODE_PRIVATE);
		// 2 differs from the version 1 the next launch writes back, which forces the copy.
		dbPrefs.edit().putInt("DbVersion", 2).commit();

		app.open(app.launch(), "Tests");
		// The 50 points earned above are gone, so the user table was replaced.
		assertEquals("0", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		assertFalse(AppDriver.myPrefs().contains("Points"));
		assertEquals(1, dbPrefs.getInt("DbVersion", -1));
	}
}
