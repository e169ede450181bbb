/*
 * Checks the review screens: the dashboard reached after a test or from the Overall tile, topics
 * and their notes, and bookmarks collected during a test. Each test sets up state either by
 * playing a test through the UI or by writing straight to the database with SQL. It then asserts
 * on the texts each screen shows and on where back or Home leads.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Bookmarks, notes by topic and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ReviewScreensTest {

	/**
	 * First and third questions of Quant Test 1, the two bookmarked in the bookmark test.
	 */
	private static final String Q1 = "What is 15% of 240?";
	private static final String Q3 = "What is the simple interest on Rs 5,000 at 8% per annum for 3 years?";

	private final AppDriver app = new AppDriver();

	@Test
	public void afterATestTheDashboardShowsItsCountsAndBackReturnsToTheTestList() {
		// One answer right and one wrong, leaving 8 of the 10 questions unattempted.
		Questions questions = app.startTest("DI & LR", "DI & LR Test 1");
		app.tap(questions, "B");
		app.tap(questions, "Next");
		app.tap(questions, "A");
		app.tap(questions, "End Test");
		app.tapInDialog(R.id.bEndTest);
		DashBoard dashBoard = app.next(questions);

		List<String> texts = AppDriver.texts(dashBoard);
		assertTrue(texts.contains("Your Result\nCorrect Answers: 1\nIncorrect Answers: 1\nUnattempted: 8"));
		// Rows read as name, correct, incorrect, unattempted; the sublist runs from the first
		// test's name to the three numbers after Total. Test 2 was never taken so shows zeros, and
		// the totals equal test 1's.
		assertEquals(List.of("DI & LR Test 1", "1", "1", "8", "DI & LR Test 2", "0", "0", "0", "Total", "1", "1", "8"),
				texts.subList(texts.indexOf("DI & LR Test 1"), texts.indexOf("Total") + 4));
		// A dashboard reached by ending a test goes back to TestList, not to the categories.
		assertTrue(app.back(dashBoard) instanceof TestList);
	}

	@Test
	public void theOverallTileShowsEveryTestAndBackReturnsToTheDashboardCategories() {
		AllCategories categories = app.open(app.launch(), "Dashboard");
		// Only this test row has counts, so the Overall totals must be 6 and 4 with 0 unattempted.
		AppDriver.query("UPDATE test_list SET correct_questions = 6, incorrect_questions = 4 WHERE test_id = 5");
		DashBoard dashBoard = app.open(categories, "Overall\n");
		List<String> texts = AppDriver.texts(dashBoard);
		assertTrue(texts.containsAll(List.of("Quant Test 1", "Quant Test 2", "DI & LR Test 1", "DI & LR Test 2",
				"RC Test 1", "RC Test 2")));
		assertEquals(List.of("Total", "6", "4", "0"), texts.subList(texts.indexOf("Total"), texts.indexOf("Total") + 4));
		// The Overall view is not opened after a test, so it has no Your Result block.
		assertTrue(texts.indexOf("Your Result") < 0);

		categories = app.back(dashBoard);
		// Back from Overall returns to the dashboard route, 1.
		assertEquals(1, categories.getIntent().getIntExtra("Navigation", -1));
	}

	@Test
	public void aTappedTopicShowsItsNotesAndBackReturnsToTheTopics() {
		TopicList topicList = app.open(app.open(app.launch(), "Notes"), "Quantitative Ability");
		assertEquals(List.of("Percentages", "Time and Work"), AppDriver.texts(topicList).subList(0, 2));
		Notes notes = app.open(topicList, "Time and Work");
		assertEquals(List.of("Time and Work", "If A finishes a job in a days, A does 1/a of it each day.",
				"Working together, A and B do 1/a + 1/b of the job a day."), AppDriver.texts(notes).subList(0, 3));
		assertTrue(app.back(notes) == topicList);
	}

	/**
	 * After the background reload runs, the on-screen list still holds the same first item until
	 * the main looper delivers the result; only then does it show the reloaded topics.
	 */
	@Test
	public void comingBackToTheTopicsReloadsThemBesideTheListOnScreen() {
		TopicList topicList = app.open(app.open(app.launch(), "Notes"), "Quantitative Ability");
		ListView topics = (ListView) topicList.findViewById(R.id.lvTopicList);
		Object first = topics.getItemAtPosition(0);
		app.pauseAndResume(topicList);
		app.runBackground();
		assertSame(first, topics.getItemAtPosition(0));
		app.settle();
		assertEquals(List.of("Percentages", "Time and Work"), AppDriver.texts(topics));
	}

	@Test
	public void bookmarksMadeInATestShowOneAtATimeWithTheirExplanations() {
		Questions questions = app.startTest("Quantitative Ability", "Quant Test 1");
		// Bookmark on question 1, then two Nexts and a bookmark on question 3.
		app.tap(questions, "Bookmark");
		app.tap(questions, "Next");
		app.tap(questions, "Next");
		app.tap(questions, "Bookmark");
		app.back(questions);
		app.tapInDialog(R.id.bEndTestWithoutSaving);
		// Abandoning the test still keeps the bookmarks made in it.
		Activity menu = app.back(app.back(app.next(questions)));

		Bookmarks bookmarks = app.open(app.open(menu, "Bookmarks"), "Quantitative Ability");
		assertTrue(AppDriver.texts(bookmarks).contains(Q1));
		app.tap(bookmarks, "Next");
		assertTrue(AppDriver.texts(bookmarks).contains(Q3));
		app.tap(bookmarks, "Explanation");
		assertTrue(AppDriver.dialogTexts()
				.contains("SI = P x R x T / 100 = 5000 x 8 x 3 / 100 = Rs 1,200."));
		app.tapInDialog(R.id.bGotIt);
		// Next past the last bookmark offers an end dialog; choosing to revise stays on the
		// bookmarks.
		app.tap(bookmarks, "Next");
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bEndBookmarks) != null);
		app.tapInDialog(R.id.bReviseBookmarks);
		app.tap(bookmarks, "Previous");
		assertTrue(AppDriver.texts(bookmarks).contains(Q1));
		// Numbered button 2 jumps to the second bookmark, Q3.
		app.tap(bookmarks, "2");
		assertTrue(AppDriver.texts(bookmarks).contains(Q3));

		// Home returns to categories on the bookmarks route, 2.
		AllCategories categories = app.open(bookmarks, "Home");
		assertEquals(2, categories.getIntent().getIntExtra("Navigation", -1));
		assertTrue(AppDriver.texts(app.open(categories, "DI & LR")).contains(
				"No bookmarks yet!\nBookmark questions while taking a test to revise them here."));
	}

	@Test
	public void bookmarksRemovedBehindTheStoredPositionShowTheFirstOnComingBack() {
		Activity categories = app.open(app.launch(), "Bookmarks");
		// Bookmarks questions 1 to 3 of test 1 directly in the database.
		AppDriver.query("UPDATE question SET isBookmarked = 1 WHERE test_id = 1 AND question_number <= 3");
		Bookmarks bookmarks = app.open(categories, "Quantitative Ability");
		app.tap(bookmarks, "3");
		// Un-bookmarking the third leaves two, fewer than the stored position 3, so on returning
		// from About the screen falls back to the first, Q1.
		app.tap(bookmarks, "Bookmark");
		app.tapMenu(bookmarks, R.id.action_about);
		assertTrue(app.back(app.next(bookmarks)) == bookmarks);
		assertTrue(AppDriver.texts(bookmarks).contains(Q1));
	}

	@Test
	public void aCategoryWithoutBookmarksShowsTheEmptyPage() {
		Bookmarks bookmarks = app.open(app.open(app.launch(), "Bookmarks"), "Reading Comprehension");
		assertEquals(List.of("No bookmarks yet!\nBookmark questions while taking a test to revise them here."),
				AppDriver.texts(bookmarks.findViewById(R.id.fragment_container)));
		// With no bookmarks there is no Next button at all.
		assertTrue(AppDriver.view(bookmarks.getWindow().getDecorView(), "Next") == null);
	}
}
