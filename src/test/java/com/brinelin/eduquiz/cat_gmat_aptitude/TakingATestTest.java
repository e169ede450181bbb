/*
 * Plays Quant Test 1 and DI & LR Test 1 on the Questions screen and checks answering, moving,
 * ending, abandoning, resuming, the question tools and explanations. While a test runs, its
 * attempt is a tmp_questions row: column questionN holds the 1-based number of the chosen option,
 * and counters hold the right and wrong totals. Ending or abandoning deletes that row. Ending also
 * writes counts and stars to test_list, adds points to the user row and the preference, and opens
 * the dashboard.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** Answering, moving, ending, abandoning and resuming a test, the question tools, explanations. */
@RunWith(RobolectricTestRunner.class)
public class TakingATestTest {

	// The right options of Quant Test 1, question by question.
	private static final String[] RIGHT = {"B", "A", "C", "D", "A", "B", "C", "D", "B", "A"};
	/**
	 * The first three questions of Quant Test 1, matched against the screen's texts.
	 */
	private static final String Q1 = "What is 15% of 240?";
	private static final String Q2 = "A train covers 180 km in 3 hours. What is its average speed?";
	private static final String Q3 = "What is the simple interest on Rs 5,000 at 8% per annum for 3 years?";

	private final AppDriver app = new AppDriver();

	private Questions startQuantTest1() {
		return app.startTest("Quantitative Ability", "Quant Test 1");
	}

	/**
	 * Numbered buttons sit in order inside llNavigationButtons, so button n is child n - 1.
	 */
	private static View navigationButton(Activity questions, int number) {
		return ((LinearLayout) questions.findViewById(R.id.llNavigationButtons)).getChildAt(number - 1);
	}

	/**
	 * Finds the option letter by its text anywhere in the window; null if absent.
	 */
	private static View optionLetter(Activity questions, String letter) {
		return AppDriver.view(questions.getWindow().getDecorView(), letter);
	}

	/**
	 * Reads one column of test 1's attempt row; it returns null once the row is deleted, as the
	 * ending tests check.
	 */
	private static String attempt(String column) {
		return AppDriver.query("SELECT " + column + " FROM tmp_questions WHERE test_id = 1");
	}

	@Test
	public void aWrongAnswerIsMarkedWithTheRightOneColoursItsButtonAndIsSavedOnce() {
		Questions questions = startQuantTest1();
		assertTrue(AppDriver.texts(questions).containsAll(List.of(Q1, "A", "32", "B", "36", "C", "40", "D", "45")));

		// A is wrong (B, 36, is right): A is marked incorrect, B is shown as correct, C is left
		// blank, button 1 turns red, and option 1 is stored.
		app.tap(questions, "A");
		assertEquals(R.drawable.incorrect_option, AppDriver.background(optionLetter(questions, "A")));
		assertEquals(R.drawable.correct_option, AppDriver.background(optionLetter(questions, "B")));
		assertNull(optionLetter(questions, "C").getBackground());
		assertEquals(R.drawable.navigation_btn_incorrect, AppDriver.background(navigationButton(questions, 1)));
		assertEquals("1", attempt("question1"));
		assertEquals("1", attempt("incorrect_answers"));

		// A second tap on the same question is ignored: the stored option stays 1 and the correct
		// count stays 0.
		app.tap(questions, "B");
		assertEquals("1", attempt("question1"));
		assertEquals("0", attempt("correct_answers"));
	}

	@Test
	public void previousNextAndNumberedButtonsMoveKeepTheColoursAndNextPastTheLastSumsUp() {
		Questions questions = startQuantTest1();
		app.tap(questions, "B");
		app.tap(questions, "Next");
		assertTrue(AppDriver.texts(questions).contains(Q2));
		assertEquals(R.drawable.navigation_btn_correct, AppDriver.background(navigationButton(questions, 1)));
		// navigation_btn1 marks the current question; after Previous below, navigation_btn marks a
		// visited question that is unanswered and not current.
		assertEquals(R.drawable.navigation_btn1, AppDriver.background(navigationButton(questions, 2)));

		// C is wrong for question 2, whose right option is A.
		app.tap(questions, "C");
		navigationButton(questions, 5).performClick();
		app.settle();
		assertTrue(AppDriver.texts(questions).contains("What is the average of 12, 18, 20 and 30?"));
		assertEquals(R.drawable.navigation_btn_incorrect, AppDriver.background(navigationButton(questions, 2)));
		assertEquals(R.drawable.navigation_btn1, AppDriver.background(navigationButton(questions, 5)));

		app.tap(questions, "Previous");
		assertTrue(AppDriver.texts(questions).contains("If 3x + 7 = 25, what is x?"));
		assertEquals(R.drawable.navigation_btn, AppDriver.background(navigationButton(questions, 5)));
		assertEquals(R.drawable.navigation_btn1, AppDriver.background(navigationButton(questions, 4)));

		// From question 10, Next shows the summary: 1 right, 1 wrong, 8 unattempted.
		navigationButton(questions, 10).performClick();
		app.settle();
		app.tap(questions, "Next");
		assertTrue(AppDriver.dialogTexts().contains("Total Questions: 10\nCorrect Answers: 1\nIncorrect Answers: 1\nUnattempted: 8"));
	}

	@Test
	public void endingSavesCountsAndStarsAddsTwentyPointsDeletesTheAttemptAndOpensTheDashboard() {
		Questions questions = startQuantTest1();
		for (int i = 0; i < 9; i++) {
			// Right answers for questions 1 to 8, A for question 9 (right is B), and question 10
			// left blank, giving 8|1|1.
			app.tap(questions, i < 8 ? RIGHT[i] : "A");
			app.tap(questions, "Next");
		}
		app.tap(questions, "End Test");
		app.tapInDialog(R.id.bEndTest);
		DashBoard dashBoard = app.next(questions);

		assertEquals("8|1|1|3", AppDriver.query("SELECT correct_questions || '|' || incorrect_questions || '|' || "
				+ "unattempted_questions || '|' || star_rating FROM test_list WHERE test_id = 1"));
		assertEquals("20", AppDriver.query("SELECT points FROM user WHERE user_id = 1"));
		assertEquals(20, AppDriver.myPrefs().getLong("Points", -1));
		assertNull(attempt("test_id"));
		assertTrue(AppDriver.texts(dashBoard).contains("Your Result\nCorrect Answers: 8\nIncorrect Answers: 1\nUnattempted: 1"));
	}

	@Test
	public void theStarRatingIsOneUpToThreeRightTwoUpToSevenAndThreeAbove() {
		Questions questions = startQuantTest1();
		// Pairs of right count and expected stars at each boundary: up to 3 gives 1, 4 to 7 gives
		// 2, and 8 or more gives 3.
		int[][] rightAndStars = {{0, 1}, {3, 1}, {4, 2}, {7, 2}, {8, 3}, {10, 3}};
		for (int[] c : rightAndStars) {
			// Sets the count directly and ends through the dialog on the same activity, so only
			// starRating is read back.
			questions.tmpQuizQuestions.setCorrectAnswers(c[0]);
			questions.showAlertDialogEndTest();
			ShadowDialog.getLatestDialog().findViewById(R.id.bEndTest).performClick();
			assertEquals(c[1], questions.starRating);
		}
	}

	@Test
	public void backAsksAndEndingWithoutSavingDeletesTheAttemptAndReturnsToTheTestList() {
		Questions questions = startQuantTest1();
		app.tap(questions, "B");
		// Back only opens the confirm dialog and leaves no screen, so no activity comes back.
		assertNull(app.back(questions));
		app.tapInDialog(R.id.bContinueTest);
		assertFalse(questions.isFinishing());
		// Continuing keeps the attempt: B is stored as option 2.
		assertEquals("2", attempt("question1"));

		app.back(questions);
		app.tapInDialog(R.id.bEndTestWithoutSaving);
		assertTrue(app.next(questions) instanceof TestList);
		assertNull(attempt("test_id"));
		// Abandoning writes nothing to test_list.
		assertEquals("0", AppDriver.query("SELECT correct_questions FROM test_list WHERE test_id = 1"));
	}

	@Test
	public void continuingAfterBackThenEndingOpensTheDashboardAlone() {
		Questions questions = startQuantTest1();
		app.back(questions);
		app.tapInDialog(R.id.bContinueTest);
		app.tap(questions, "End Test");
		app.tapInDialog(R.id.bEndTest);
		assertTrue(app.next(questions) instanceof DashBoard);
		// After the dashboard, no other activity is queued, so continuing and then ending starts
		// exactly one screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anOptionRowRecycledForAnotherOptionShowsAndRecordsThatOption() {
		Questions questions = startQuantTest1();
		ListView options = (ListView) questions.findViewById(R.id.lvOptions);
		// Asks for position 3 while reusing the row shown for position 0 as convertView; the
		// reused row must show D 45, and clicking it must store option 4.
		View row = options.getAdapter().getView(3, options.getChildAt(0), options);
		assertEquals(List.of("D", "45"), AppDriver.texts(row));
		row.performClick();
		app.settle();
		assertEquals("4", attempt("question1"));
	}

	@Test
	public void leavingForAMomentAndComingBackRestoresTheAnswersAndTheQuestion() {
		Questions questions = startQuantTest1();
		app.tap(questions, "B");
		app.tap(questions, "Next");
		app.tap(questions, "C");
		app.tap(questions, "Next");

		// About pauses Questions; back returns to the same instance with question 3, the button
		// colours and the answers restored.
		app.tapMenu(questions, R.id.action_about);
		assertTrue(app.back(app.next(questions)) == questions);
		assertTrue(AppDriver.texts(questions).contains(Q3));
		assertEquals(R.drawable.navigation_btn_correct, AppDriver.background(navigationButton(questions, 1)));
		assertEquals(R.drawable.navigation_btn_incorrect, AppDriver.background(navigationButton(questions, 2)));
		assertEquals(R.drawable.navigation_btn1, AppDriver.background(navigationButton(questions, 3)));

		navigationButton(questions, 1).performClick();
		app.settle();
		assertTrue(AppDriver.texts(questions).contains(Q1));
		assertEquals(R.drawable.correct_option, AppDriver.background(optionLetter(questions, "B")));
		app.tap(questions, "End Test");
		assertTrue(AppDriver.dialogTexts().contains("Total Questions: 10\nCorrect Answers: 1\nIncorrect Answers: 1\nUnattempted: 8"));
	}

	@Test
	public void bookmarkFontSizeShareAndAdditionalInfoWorkOnTheQuestion() {
		Questions questions = app.startTest("DI & LR", "DI & LR Test 1");
		app.tap(questions, "Bookmark");
		assertEquals("1", AppDriver.query("SELECT isBookmarked FROM question WHERE test_id = 3 AND question_number = 1"));
		assertEquals(R.drawable.bookmark_filled, AppDriver.background(AppDriver.control(questions, "Bookmark")));
		app.tap(questions, "Bookmark");
		assertEquals("0", AppDriver.query("SELECT isBookmarked FROM question WHERE test_id = 3 AND question_number = 1"));
		assertEquals(R.drawable.bookmark, AppDriver.background(AppDriver.control(questions, "Bookmark")));

		app.tap(questions, "Font");
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Picks the large font through the popup's listener; it must carry to the next question as
		// 23sp.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.bLargeFont));
		app.tap(questions, "Next");
		TextView questionText = (TextView) AppDriver.view(questions.getWindow().getDecorView(),
				"From the data given, what were the average yearly sales from 2019 to 2023?");
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23,
				questions.getResources().getDisplayMetrics()), questionText.getTextSize(), 0.01f);

		app.tap(questions, "Share");
		// Share starts a chooser wrapping a text intent with the question and option B.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("average yearly sales") && shared.contains("B) 54 lakh"));

		app.tap(questions, "Info");
		assertTrue(AppDriver.dialogTexts().contains("Yearly sales of a company, in lakh units: 2019: 40, 2020: 50, 2021: 45, 2022: 60, 2023: 75."));
	}

	@Test
	public void aBookmarkTappedJustBeforeMovingOnIsSaved() {
		Questions questions = startQuantTest1();
		// Clicked and then moved on before the looper runs; the bookmark must still be written.
		AppDriver.control(questions, "Bookmark").performClick();
		navigationButton(questions, 2).performClick();
		app.settle();
		assertEquals("1", AppDriver.query("SELECT isBookmarked FROM question WHERE test_id = 1 AND question_number = 1"));
	}

	@Test
	public void theExplanationShownIsTheCurrentQuestions() {
		Questions questions = startQuantTest1();
		app.tap(questions, "Explanation");
		// Each explanation belongs to the question on screen: first question 1's, then question
		// 2's after Next.
		assertTrue(AppDriver.dialogTexts().contains("15% of 240 = 240 x 15 / 100 = 36."));
		app.tapInDialog(R.id.bGotIt);
		app.tap(questions, "Next");
		app.tap(questions, "Explanation");
		assertTrue(AppDriver.dialogTexts().contains("Speed = distance / time = 180 / 3 = 60 km/h."));
	}
}
