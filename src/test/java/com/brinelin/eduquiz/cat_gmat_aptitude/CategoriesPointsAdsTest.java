/*
 * Drives the app under Robolectric through its category screens and checks routing, the test
 * list's tabs and pages, spending and earning points, the About screen, screen-view hits and ad
 * behaviour. Each test launches the main menu with a fresh AppDriver and taps its way forward by
 * visible text. It then asserts on intent extras, views, SQL queries against the database and the
 * Points preference. Points are kept both in the user table and in the preferences, so every point
 * check reads both and expects them to agree. Ad callbacks such as clicks and banner collapse are
 * called directly on the activity.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Categories, test lists, unlocking, points, about, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesPointsAdsTest {

	/**
	 * Background colour of a locked test tile; tiles are compared against it to tell locked from
	 * unlocked.
	 */
	private static final int GREY = Color.parseColor("#666666");
	/**
	 * JUnit builds a new instance per test method, so each test gets its own driver and no driver
	 * state carries over.
	 */
	private final AppDriver app = new AppDriver();

	/**
	 * Throws ClassCastException if the background is not a ColorDrawable, so it suits only tiles
	 * painted with a plain colour.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void eachRouteOpensItsScreenForTheTappedCategoryAndOnlyTheDashboardHasOverall() {
		// Parallel arrays: index i is both the Navigation extra AllCategories should carry and the
		// screen that route opens, e.g. route 2 is Bookmarks.
		String[] entries = {"Tests", "Dashboard", "Bookmarks", "Notes"};
		Class<?>[] screens = {TestList.class, DashBoard.class, Bookmarks.class, TopicList.class};
		Activity menu = app.launch();
		for (int route = 0; route < entries.length; route++) {
			AllCategories categories = app.open(menu, entries[route]);
			assertEquals(route, categories.getIntent().getIntExtra("Navigation", -1));
			// Only route 1, the dashboard, lists the Overall tile, and its text ends in a newline,
			// so it is matched with one.
			assertEquals(route == 1, AppDriver.texts(categories).contains("Overall\n"));

			Activity screen = app.open(categories, "DI & LR");
			assertEquals(screens[route], screen.getClass());
			// DI & LR is category id 2 on every route, passed in the serializable extra.
			assertEquals(2, ((CategoryModel) screen.getIntent().getSerializableExtra("category")).getCategoryId());

			// Back from the screen must land on categories with the same route, which the next
			// loop pass relies on.
			categories = app.back(screen);
			assertEquals(route, categories.getIntent().getIntExtra("Navigation", -1));
			menu = app.back(categories);
			assertTrue(menu instanceof MainMenu);
		}
	}

	@Test
	public void testListOpensOnTheTappedCategoryWithTabsAndPagesInStep() {
		Activity categories = app.open(app.launch(), "Tests");
		// Written before TestList opens so the tile reads it when built; test 3 is DI & LR Test 1,
		// which shows 2 stars below.
		AppDriver.query("UPDATE test_list SET star_rating = 2 WHERE test_id = 3");
		TestList testList = app.open(categories, "DI & LR");
		ViewPager pager = (ViewPager) testList.findViewById(R.id.pager1);
		ActionBar bar = testList.getSupportActionBar();
		// Tab and page both start at 1, the tapped DI & LR; the order is Quant 0, DI & LR 1, RC 2,
		// as tab 2 showing RC Test 1 confirms.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, bar.getSelectedNavigationIndex());

		LinearLayout unlocked = (LinearLayout) AppDriver.control(testList, "DI & LR Test 1");
		LinearLayout locked = (LinearLayout) AppDriver.control(testList, "DI & LR Test 2");
		// Child 1 of a tile is its RatingBar; the locked Test 2 has no rating, so it shows 0.
		assertEquals(2f, ((RatingBar) unlocked.getChildAt(1)).getRating(), 0f);
		assertEquals(0f, ((RatingBar) locked.getChildAt(1)).getRating(), 0f);
		assertEquals(GREY, color(locked));
		assertNotEquals(GREY, color(unlocked));

		// Pager and tabs are checked both ways: a tab selection moves the pager, and a page change
		// moves the tab.
		bar.selectTab(bar.getTabAt(2));
		app.settle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(AppDriver.texts(testList).contains("RC Test 1"));
		pager.setCurrentItem(0);
		app.settle();
		assertEquals(0, bar.getSelectedNavigationIndex());
	}

	@Test
	public void tooFewPointsForALockedTestOpenTheEarnPointsDialog() {
		// 49 is one short of the 50 an unlock costs, as the next test spends exactly 50 to reach
		// 0.
		AppDriver.myPrefs().edit().putLong("Points", 49).commit();
		Activity testList = app.open(app.open(app.launch(), "Tests"), "Quantitative Ability");
		app.tap(testList, "Quant Test 2");
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bCancelPoints) != null);
		// A shortfall only opens the earn-points dialog; the unlock flag stays 0.
		assertEquals("0", AppDriver.query("SELECT is_unlocked FROM test_list WHERE test_id = 2"));
	}

	@Test
	public void unlockingWithJustEnoughPointsSpendsThemSavesTheUnlockAndRecoloursTheTile() {
		// Exactly the price, so the unlock leaves 50 - 50 = 0 in both the user row and the
		// preference.
		AppDriver.myPrefs().edit().putLong("Points", 50).commit();
		Activity testList = app.open(app.open(app.launch(), "Tests"), "Quantitative Ability");
		View tile = AppDriver.control(testList, "Quant Test 2");
		assertEquals(GREY, color(tile));

		app.tap(testList, "Quant Test 2");
		app.tapInDialog(R.id.bUnlockTest);
		assertEquals("1", AppDriver.query("SELECT is_unlocked FROM test_list WHERE test_id = 2"));
		assertEquals("0", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		assertEquals(0, AppDriver.myPrefs().getLong("Points", -1));
		assertEquals("Your Points Are 0", ShadowToast.getTextOfLatestToast());
		// The tile fetched before the unlock is recoloured, so the existing view changes rather
		// than needing a fresh lookup.
		assertNotEquals(GREY, color(tile));

		// Once unlocked, a tap offers the start dialog instead of the unlock one.
		app.tap(testList, "Quant Test 2");
		app.tapInDialog(R.id.bStartTest);
		Questions questions = app.next(testList);
		assertTrue(AppDriver.texts(questions).contains(
				"The price of an item rises from Rs 80 to Rs 100. What is the percentage increase?"));
	}

	@Test
	public void earningPointsPaysFiftyOnDismissalAndFiftyMoreForOneClick() {
		AllCategories categories = app.open(app.launch(), "Tests");
		app.tapMenu(categories, R.id.action_show_points);
		assertTrue(AppDriver.dialogTexts().contains("Current points are: 0"));

		// No click while the ad shows, so dismissal alone pays 50: 0 + 50 = 50.
		app.tapMenu(categories, R.id.action_earn_points);
		assertEquals("50", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		assertEquals(50, AppDriver.myPrefs().getLong("Points", -1));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("earned 50 points"));

		// Clicked twice while it shows: the click bonus is paid once.
		shadowOf(categories).clickMenuItem(R.id.action_earn_points);
		// Called straight on the activity as its interstitial listener, after the menu tap has
		// started the ad.
		categories.onInterstitialClicked(null);
		categories.onInterstitialClicked(null);
		app.settle();
		// 50 before, plus 50 on dismissal, plus 50 for one click gives 150; the repeated click
		// adds nothing.
		assertEquals("150", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		assertEquals(150, AppDriver.myPrefs().getLong("Points", -1));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("earned 100 points"));

		// TestList earns through its own menu and shares the same store: 150 + 50 = 200.
		TestList testList = app.open(categories, "DI & LR");
		app.tapMenu(testList, R.id.action_earn_points);
		assertEquals("200", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		assertEquals(200, AppDriver.myPrefs().getLong("Points", -1));
		app.tapMenu(testList, R.id.action_show_points);
		assertTrue(AppDriver.dialogTexts().contains("Current points are: 200"));
	}

	@Test
	public void aboveFourHundredPointsTheLimitDialogShowsInsteadOfTheAd() {
		// 401 is above the 400 limit, so the limit dialog shows and the points stay at 401.
		AppDriver.myPrefs().edit().putLong("Points", 401).commit();
		AllCategories categories = app.open(app.launch(), "Tests");
		app.tapMenu(categories, R.id.action_earn_points);
		assertTrue(AppDriver.dialogTexts().contains("Limit Reached!"));
		assertEquals(401, AppDriver.myPrefs().getLong("Points", -1));

		// At exactly 400 the ad still runs, so the limit is strictly above 400: 400 + 50 = 450.
		AppDriver.myPrefs().edit().putLong("Points", 400).commit();
		categories = app.open(app.launch(), "Tests");
		app.tapMenu(categories, R.id.action_earn_points);
		assertEquals(450, AppDriver.myPrefs().getLong("Points", -1));
	}

	/**
	 * Opens About from the screen's options menu and checks that back returns to the very same
	 * activity instance, not a new one.
	 */
	private void assertAboutOpensFrom(Activity screen) {
		app.tapMenu(screen, R.id.action_about);
		Activity about = app.next(screen);
		assertTrue(about instanceof AboutUs);
		assertTrue(app.back(about) == screen);
	}

	@Test
	public void aboutOpensFromEveryScreensMenuAndEveryScreenReportsItsView() {
		Activity menu = app.launch();
		Activity categories = app.open(menu, "Tests");
		assertAboutOpensFrom(categories);
		Activity testList = app.open(categories, "Quantitative Ability");
		assertAboutOpensFrom(testList);
		app.tap(testList, "Quant Test 1");
		app.tapInDialog(R.id.bStartTest);
		Activity questions = app.next(testList);
		assertAboutOpensFrom(questions);
		app.back(questions);
		app.tapInDialog(R.id.bEndTestWithoutSaving);
		// Ending without saving lands on TestList; two backs then pass through categories to the
		// main menu.
		menu = app.back(app.back(app.next(questions)));

		// The Overall tile text carries a trailing newline.
		Activity dashBoard = app.open(app.open(menu, "Dashboard"), "Overall\n");
		assertAboutOpensFrom(dashBoard);
		menu = app.back(app.back(dashBoard));
		Activity bookmarks = app.open(app.open(menu, "Bookmarks"), "DI & LR");
		assertAboutOpensFrom(bookmarks);
		menu = app.back(app.back(bookmarks));
		Activity topicList = app.open(app.open(menu, "Notes"), "DI & LR");
		assertAboutOpensFrom(topicList);
		Activity notes = app.open(topicList, "Syllogisms");
		assertAboutOpensFrom(notes);

		// Every hit sent during the walk above must be a screen view, and each screen visited must
		// appear by its exact name at least once, so a screen that stops reporting fails here.
		Tracker tracker = ((MyApplication) RuntimeEnvironment.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		List<String> screens = new ArrayList<String>();
		for (Map<String, String> hit : tracker.getHits()) {
			assertEquals("screenview", hit.get("hitType"));
			screens.add(hit.get("screenName"));
		}
		for (String screen : new String[] {"Main Menu", "All Categories", "Test List", "Questions", "DashBoard",
				"Bookmarks", "TopicList", "Notes"}) {
			assertTrue(screen + " in " + screens, screens.contains(screen));
		}
	}

	@Test
	public void bannersShowTheirContainersAndInterstitialsShowOnLeaving() {
		// The banner container on the categories screen starts visible, and a collapsed banner
		// hides it.
		AllCategories categories = app.open(app.launch(), "Notes");
		View container = categories.findViewById(R.id.llAllCategories);
		assertEquals(View.VISIBLE, container.getVisibility());
		categories.onBannerCollapsed(null);
		assertEquals(View.GONE, container.getVisibility());

		TopicList topicList = app.open(categories, "Quantitative Ability");
		assertEquals(View.VISIBLE, topicList.findViewById(R.id.llTopicList).getVisibility());
		// Read by reflection from the private field; it is loaded and ready once the screen
		// settles, and leaving shows it, so it is no longer ready.
		MoPubInterstitial interstitial = ReflectionHelpers.getField(topicList, "mInterstitial");
		assertTrue(interstitial.isReady());
		app.back(topicList);
		assertFalse(interstitial.isReady());
	}
}
