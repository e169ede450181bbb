package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts on its launcher and leads to the categories; the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheCategoriesOfTheDatabaseAndBackReturnsWithTheUser() {
		AppDriver app = new AppDriver();
		Activity start = app.launch();
		System.out.println("First screen (" + start.getClass().getSimpleName() + "): " + AppDriver.texts(start));
		assertTrue(start instanceof MainMenu);

		start.findViewById(R.id.bTests).performClick();
		AllCategories categories = app.next(start);
		System.out.println("After a tap on Tests (" + categories.getClass().getSimpleName() + "): " + AppDriver.texts(categories));
		assertEquals(0, categories.getIntent().getIntExtra("Navigation", -1));
		assertTrue(AppDriver.texts(categories).containsAll(java.util.Arrays.asList("Quantitative Ability", "DI & LR", "Reading Comprehension")));

		MainMenu again = app.back(categories);
		UserModel user = (UserModel) again.getIntent().getSerializableExtra("UserModel");
		assertEquals(1, user.getUserId());
		assertEquals(0, user.getPoints());
	}
}
