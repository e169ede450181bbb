/*
 * Runs one test session: it loads the test's questions from the local database and mirrors the
 * learner's answers in a temporary quiz record keyed by test id. Questions are shown one at a time
 * in a fragment, with a row of numbered navigation buttons beneath. The current question number
 * lives in SaveSharedPreference, and handlers and tasks read it back before changing it, so that
 * stored value, not the field, is the source of truth. Control runs onResume, then GetQuestions,
 * then GetTmpQuizData, which either restores a saved session or starts a fresh one through
 * setValues; Previous and Next rerun GetTmpQuizData before swapping the fragment. Ending the test
 * scores it, stores a summary and points, and opens the dashboard, while backing out deletes the
 * temporary record and returns to the test list.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.fragments.QuestionsFragment;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.SaveSharedPreference;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.QuestionModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TestModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TmpQuizQuestions;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also listens to the banner and interstitial ads: a loaded banner shows llQues, a collapsed
 * banner hides it, and a ready interstitial is shown only when the activity leaves for the test
 * list or the dashboard.
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class TestQuestions extends ActionBarActivity implements View.OnClickListener,
		MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

	// The previous and next buttons come from the activity layout, while bEndTest and bReviseAgain
	// are looked up again every time the end-test dialog is built.
	Button bPreviousQuestion, bNextQuestion, bEndTest, bReviseAgain,
			bEndTestInActivity;
	Button bEndTestWithoutSaving, bContinueTest, bGotIt;
	TextView tvExplanation, tvEndTestDialogText;
	// 1-based number of the question on screen; before each change it is reloaded from
	// SaveSharedPreference, and afterwards it is written back there.
	int currentQuestion;
	// Supplies the test id that keys every database query and the temporary record.
	private TestModel test;
	// Maps a 1-based question number to its navigation button; it is refilled whenever
	// addNavigationButtons rebuilds the row.
	HashMap<Integer, Button> hmnavigationButtons;
	LinearLayout llNavigationButtons;
	HorizontalScrollView hsvNavigationButtons;
	private CategoryModel category;
	private UserModel userM;
	private AlertDialog alertDialog;
	// Replaced by GetQuestions with the rows it read in cursor order, so a question is always found
	// by scanning for its number, never by its index.
	List<QuestionModel> questions = new ArrayList<QuestionModel>();
	HashMap<Integer, QuestionModel> questionMap = new HashMap<Integer, QuestionModel>();

	// isBackPressed lets DeleteTmpQuizData navigate away only when the deletion came from the back
	// dialog; fromOnResume tells GetTmpQuizData whether to rebuild the whole screen or just swap
	// the fragment.
	boolean isBackPressed, fromOnResume = false;
	// Chooses the slide direction for the next fragment swap and is cleared once it has been used.
	boolean isNextPressed;
	// In-memory copy of the temporary record, also handed to every QuestionsFragment; its question
	// array holds one response per question, 0 for not attempted and otherwise the chosen option.
	TmpQuizQuestions tmpQuizQuestions;
	// Java fills a new int array with zeros, so a fresh session starts with all ten questions
	// unattempted.
	int[] unattemptedResponses = new int[10];

	ProgressBar customProgress;
	// The model of the question on screen; several loops also use it briefly while colouring
	// buttons.
	QuestionModel currentQuestionModel = null;
	// Percentage from 0 to 100 shown on customProgress.
	private int progressStatus = 0;
	private Tracker mTracker;
	private String name = "Questions";
	LinearLayout llQues;

	public static final String MyPREFERENCES = "MyPrefs";
	private SharedPreferences.Editor editor;
	private SharedPreferences customSharedpreferences;

	private MoPubInterstitial mInterstitial;
	private MoPubView moPubView;
	// Set only when the loaded interstitial reports it is ready; it is checked before showing the
	// ad on exit.
	private boolean isAdReady = false;
	// Set between 1 and 3 when the test ends, then stored with the test summary.
	public int starRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gives the entering screen its slide-in-from-the-right animation.
		overridePendingTransition(R.animator.pull_in_right,
				R.animator.push_out_left);
		setContentView(R.layout.questions);
		Intent i = getIntent();
		category = (CategoryModel) i.getSerializableExtra("category");
		test = (TestModel) i.getSerializableExtra("test");
		userM = (UserModel) i.getSerializableExtra("UserModel");
		tmpQuizQuestions = new TmpQuizQuestions();
		hmnavigationButtons = new HashMap<Integer, Button>();
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);
		customSharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// The editor is kept so the end-of-test task can save the user's points to MyPrefs.
		editor = customSharedpreferences.edit();

		// Only wires up the views here; questions are loaded in onResume, which runs after
		// onCreate.
		initialize();

	}

	// One listener serves the buttons of all three dialogs and dispatches on view id; the Revise,
	// Continue and Got It buttons just close the dialog.
	private View.OnClickListener button_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bEndTestWithoutSaving:
				// Deleting the temporary record navigates back only because onBackPressed set
				// isBackPressed before this dialog was shown.
				new DeleteTmpQuizData().execute();
				break;
			case R.id.bContinueTest:
				alertDialog.dismiss();
				break;
			case R.id.bGotIt:
				alertDialog.dismiss();
				break;
			case R.id.bReviseAgain:
				alertDialog.dismiss();
				break;
			case R.id.bEndTest:
				// editing points of user
				int correctQues = tmpQuizQuestions.getCorrectAnswers();
				// Fewer than 3 correct gives 1 star, 3 to 7 gives 2, and more than 7 gives 3; for
				// example, 8 correct answers give 3 stars.
				if (correctQues < 3) {
					starRating = 1;
				} else if (correctQues >= 3 && correctQues <= 7) {
					starRating = 2;
				} else if (tmpQuizQuestions.getCorrectAnswers() > 7) {
					starRating = 3;
				}
				// Finishing a test always adds 20 points, whatever the score; the new total is
				// saved in the background task that follows.
				userM.setPoints(userM.getPoints() + 20);
				new UpdateTestSummaryAndDeleteTmpData().execute();
				break;
			default:
				break;
			}
		}
	};

	// Runs on every resume. It sends a screen-view hit, reloads the banner, replaces the
	// interstitial with a new one that it loads, and reloads the questions.
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// banner add block
		moPubView = (MoPubView) findViewById(R.id.adviewQuestions);
		moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);

		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		mInterstitial = new MoPubInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();
		// Must be set before GetQuestions starts, so that the chained GetTmpQuizData restores the
		// full screen instead of only swapping the fragment.
		fromOnResume = true;
		new GetQuestions().execute();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	// Clears the values SaveSharedPreference holds and deletes the temporary record; isBackPressed
	// is cleared first, as a back dialog left with Continue keeps it set, so that deletion does not
	// navigate anywhere.
	protected void onDestroy() {
		super.onDestroy();

		SaveSharedPreference.clearPreferences(this.getApplicationContext());
		isBackPressed = false;
		new DeleteTmpQuizData().execute();

		if (moPubView != null) {
			moPubView.destroy();
		}

		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
	}

	// Does not call super: back only opens the confirmation dialog, and leaving happens after
	// DeleteTmpQuizData completes.
	public void onBackPressed() {
		isBackPressed = true;
		showAlertDialogEndTestWithoutSaving();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_about:
			aboutUs();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void aboutUs() {
		Intent i = new Intent(this, AboutUs.class);
		startActivity(i);
	}

	// Previous starts disabled because every session starts or resumes at a question that
	// onResume's chain sets up later.
	private void initialize() {
		bPreviousQuestion = (Button) findViewById(R.id.bPreviousQuestion);
		bNextQuestion = (Button) findViewById(R.id.bNextQuestion);
		llNavigationButtons = (LinearLayout) findViewById(R.id.llNavigationButtons);
		hsvNavigationButtons = (HorizontalScrollView) findViewById(R.id.hsvNavigationButtons);
		customProgress = (ProgressBar) findViewById(R.id.customProgress);
		customProgress.setVisibility(View.GONE);
		llQues = (LinearLayout) findViewById(R.id.llQues);
		bPreviousQuestion.setOnClickListener(this);
		bNextQuestion.setOnClickListener(this);
		bPreviousQuestion.setEnabled(false);
	}

	// Starts a fresh session at question 1, saves that number, resets every counter, draws the
	// navigation row, and shows the first question. The fragment is added rather than replaced
	// because the container is still empty at this point.
	private void setValues() {
		currentQuestion = 1;
		SaveSharedPreference.setCurrentQuestion(this.getApplicationContext(),
				currentQuestion);

		customProgress.setMax(100);
		customProgress.setProgress(progressStatus);
		tmpQuizQuestions.setTestId(test.getTestId());
		// Reuses the all-zero unattemptedResponses array, so every response starts as unattempted.
		tmpQuizQuestions.setQuestions(unattemptedResponses);
		tmpQuizQuestions.setCorrectAnswers(0);
		tmpQuizQuestions.setIncorrectAnswers(0);
		tmpQuizQuestions.setUnattemptedQuestions(0);
		// Drawn before question 1 is selected, as it leaves currentQuestionModel on the last question.
		addNavigationButtons();

		for (QuestionModel ques : questions) {
			if (ques.getQuestionNumber() == currentQuestion) {
				currentQuestionModel = ques;
				break;
			}
		}

		if (currentQuestionModel != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			QuestionsFragment saf = QuestionsFragment.newInstance(
					currentQuestionModel, tmpQuizQuestions, test, userM,
					currentQuestion);
			fragmentTransaction.add(R.id.fragment_container, saf,
					"currentQuestion");
			fragmentTransaction.commit();

		}

	}

	// Rebuilds the navigation row with one button per loaded question. The current question gets
	// the highlight; every other button is plain if its response is 0, "correct" if the response
	// equals that question's correct option, and "incorrect" otherwise. For example, a response of
	// 2 with correct_option 2 gives the correct background.
	public void addNavigationButtons() {
		llNavigationButtons.removeAllViews();
		for (int i = 1; i <= questions.size(); i++) {

			// create button here
			Button b = new Button(this);
			// Sizes are in raw pixels, so a button is 90 by 90 pixels, not density-independent
			// units.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(90, 90);
			b.setLayoutParams(lp);
			b.setPadding(5, 5, 5, 5);
			// Copied into a final variable so each click listener remembers its own question
			// number.
			final int pos = i;
			b.setText(Integer.toString(pos));
			b.setTextColor(Color.WHITE);
			hmnavigationButtons.put(pos, b);
			int response;
			// The response array is 0-based while question numbers start at 1, so question pos
			// uses slot pos - 1.
			response = tmpQuizQuestions.getQuestions()[pos - 1];
			for (QuestionModel ques : questions) {
				if (ques.getQuestionNumber() == pos) {
					currentQuestionModel = ques;
					break;
				}
			}

			if (pos == currentQuestion) {
				b.setBackgroundResource(R.drawable.navigation_btn1);
				b.setFocusableInTouchMode(true);
				b.requestFocus();

			} else {

				// 0 - not attempted, otherwise the chosen option
				if (response == 0) {
					b.setBackgroundResource(R.drawable.navigation_btn);
				} else if (response == currentQuestionModel.getCorrect_option()) {
					b.setBackgroundResource(R.drawable.navigation_btn_correct);
				} else {
					b.setBackgroundResource(R.drawable.navigation_btn_incorrect);

				}
			}
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the question that was current before the tap from preferences and
					// restores its state colour, then highlights the tapped one. The fragment is
					// then replaced without an animation and without reloading the temporary
					// record.
					currentQuestion = SaveSharedPreference
							.getCurrentQuestion(getApplicationContext());

					int response = tmpQuizQuestions.getQuestions()[currentQuestion - 1];
					Button b = hmnavigationButtons.get(currentQuestion);
					b.clearFocus();

					for (QuestionModel ques : questions) {
						if (ques.getQuestionNumber() == currentQuestion) {
							currentQuestionModel = ques;
							break;
						}
					}

					if (response == 0) {
						b.setBackgroundResource(R.drawable.navigation_btn);
					} else if (response == currentQuestionModel.getCorrect_option()) {
						b.setBackgroundResource(R.drawable.navigation_btn_correct);
					} else {
						b.setBackgroundResource(R.drawable.navigation_btn_incorrect);

					}

					currentQuestion = pos;
					b = hmnavigationButtons.get(currentQuestion);
					b.setBackgroundResource(R.drawable.navigation_btn1);
					b.setFocusableInTouchMode(true);
					b.requestFocus();

					// This only ever enables Previous; tapping question 1 leaves the button as it
					// was.
					if (currentQuestion > 1) {
						bPreviousQuestion.setEnabled(true);

					}

					SaveSharedPreference.setCurrentQuestion(
							getApplicationContext(), currentQuestion);
					for (QuestionModel ques : questions) {
						if (ques.getQuestionNumber() == currentQuestion) {
							currentQuestionModel = ques;
							break;
						}
					}
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					QuestionsFragment saf = QuestionsFragment.newInstance(
							currentQuestionModel, tmpQuizQuestions, test, userM,
							currentQuestion);
					fragmentTransaction.replace(R.id.fragment_container, saf,
							"currentQuestion");
					fragmentTransaction.commit();

				}
			});
			llNavigationButtons.addView(b);

		}

	}

	// Recolours the current question's button: 0 means incorrect and 1 means correct, and any
	// other value leaves the background unchanged. Progress then grows by 100 / questions.size()
	// using integer division, so 10 questions add 10 each, while 3 questions add 33 each and top
	// out at 99.
	public void changeNavigationButtonState(int isCorrect) {
		currentQuestion = SaveSharedPreference
				.getCurrentQuestion(getApplicationContext());
		Button b = hmnavigationButtons.get(currentQuestion);
		if (isCorrect == 0) {
			// incorrect answer
			b.setBackgroundResource(R.drawable.navigation_btn_incorrect);

		} else if (isCorrect == 1) {
			b.setBackgroundResource(R.drawable.navigation_btn_correct);

		}

		progressStatus = progressStatus + (100 / questions.size());
		customProgress.setProgress(progressStatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bPreviousQuestion:

			// Previous: the question number drops by one, and the button stays enabled only while
			// the number is still above 1.
			currentQuestion = SaveSharedPreference
					.getCurrentQuestion(getApplicationContext());
			--currentQuestion;
			if (currentQuestion > 1) {
				bPreviousQuestion.setEnabled(true);
			}

			else if (currentQuestion != 1) {
				bPreviousQuestion.setEnabled(false);
			} else if (currentQuestion == 1) {
				bPreviousQuestion.setEnabled(false);
			}
			// A result below 1 means the user was already on the first question, so nothing
			// changes.
			if (currentQuestion > 0) {
				SaveSharedPreference.setCurrentQuestion(
						this.getApplicationContext(), currentQuestion);
				// previous question buttons style
				int response = tmpQuizQuestions.getQuestions()[currentQuestion];
				Button b = hmnavigationButtons.get(currentQuestion + 1);
				b.clearFocus();

				// 0 - not attempted, otherwise the chosen option
				if (response == 0) {
					b.setBackgroundResource(R.drawable.navigation_btn);
				} else if (response == currentQuestionModel.getCorrect_option()) {
					b.setBackgroundResource(R.drawable.navigation_btn_correct);
				} else {
					b.setBackgroundResource(R.drawable.navigation_btn_incorrect);
				}

				// current question buttons style
				b = hmnavigationButtons.get(currentQuestion);
				b.setBackgroundResource(R.drawable.navigation_btn1);
				b.setFocusableInTouchMode(true);
				b.requestFocus();

				for (QuestionModel quest : questions) {
					if (quest.getQuestionNumber() == currentQuestion) {
						// set the current question here
						currentQuestionModel = quest;
						break;
					}
				}

				// With fromOnResume false and isNextPressed false, GetTmpQuizData only swaps in
				// the new question with a left-to-right slide.
				fromOnResume = false;
				new GetTmpQuizData().execute();
			}

			break;
		// Next: moves forward while the new number is within the loaded questions; stepping past
		// the last one opens the end-test dialog instead.
		case R.id.bNextQuestion:
			currentQuestion = SaveSharedPreference
					.getCurrentQuestion(getApplicationContext());
			currentQuestion++;

			if (currentQuestion > 1) {
				bPreviousQuestion.setEnabled(true);
			} else {
				bPreviousQuestion.setEnabled(false);
			}

			if (currentQuestion < questions.size() + 1) {
				isNextPressed = true;
				SaveSharedPreference.setCurrentQuestion(
						this.getApplicationContext(), currentQuestion);

				// previous question button style
				for (QuestionModel quest : questions) {
					if (quest.getQuestionNumber() == (currentQuestion - 1)) {
						currentQuestionModel = quest;
						break;
					}
				}
				int response = tmpQuizQuestions.getQuestions()[currentQuestion - 2];

				Button b = hmnavigationButtons.get(currentQuestion - 1);
				b.clearFocus();

				// 0 - not attempted, otherwise the chosen option
				if (response == 0) {
					b.setBackgroundResource(R.drawable.navigation_btn);
				} else if (response == currentQuestionModel.getCorrect_option()) {
					b.setBackgroundResource(R.drawable.navigation_btn_correct);
				} else {
					b.setBackgroundResource(R.drawable.navigation_btn_incorrect);

				}

				// current question buttons style

				b = hmnavigationButtons.get(currentQuestion);
				b.setBackgroundResource(R.drawable.navigation_btn1);
				b.setFocusableInTouchMode(true);
				b.requestFocus();

				for (QuestionModel quest : questions) {
					if (quest.getQuestionNumber() == currentQuestion) {
						// set the current question here
						currentQuestionModel = quest;
						break;
					}
				}

				fromOnResume = false;
				new GetTmpQuizData().execute();

			} else {
				// set the unattempted questions and display the end test dialog
				int unattemptedQues = 0;

				for (int i : tmpQuizQuestions.getQuestions()) {

					if (i == 0) {
						unattemptedQues += 1;
					}
				}

				tmpQuizQuestions.setUnattemptedQuestions(unattemptedQues);
				showAlertDialogEndTest();
			}

			break;

		default:
			break;
		}

	}

	// Builds a dialog explaining currentQuestionModel. The text and the image are each shown only when
	// their flag is 1, and the image is found by name among the drawables. The dialog is stored in
	// alertDialog so bGotIt can dismiss it.
	public void showAlertDialogExplanation() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(
				R.layout.explanation_alert_dialog,
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setCancelable(true);
		builder.setView(layout);
		alertDialog = builder.create();

		bGotIt = (Button) layout.findViewById(R.id.bGotIt);
		tvExplanation = (TextView) layout.findViewById(R.id.tvExplanation);

		ImageView ivExplanation = (ImageView) layout
				.findViewById(R.id.ivExplanation);
		if (currentQuestionModel.getIsExplanationTextPresent() == 1) {
			tvExplanation.setVisibility(View.VISIBLE);
			tvExplanation.setText(currentQuestionModel.getExplanation());
		} else {
			tvExplanation.setVisibility(View.GONE);
		}

		if (currentQuestionModel.getIsExplanationImagePresent() == 1) {
			ivExplanation.setVisibility(View.VISIBLE);
			int resId = getResources().getIdentifier(
					currentQuestionModel.getExplanationImageName(), "drawable",
					getPackageName());
			ivExplanation.setImageResource(resId);
		} else {
			ivExplanation.setVisibility(View.GONE);
		}

		bGotIt.setOnClickListener(button_click_listener);

		// The window attributes are widened after create and before show, so the dialog spans the
		// full screen width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}

	// The summary assumes ten questions, so attempted is 10 minus unattempted; for example, 3
	// unattempted shows 7 attempted.
	public void showAlertDialogEndTest() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.end_test_alert_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setCancelable(true);
		builder.setView(popUpView);
		alertDialog = builder.create();
		bEndTest = (Button) popUpView.findViewById(R.id.bEndTest);
		bReviseAgain = (Button) popUpView.findViewById(R.id.bReviseAgain);
		tvEndTestDialogText = (TextView) popUpView
				.findViewById(R.id.tvEndTestDialogText);

		String text = "Total Questions: 10\nAttmpted Questions: "
				+ (10 - tmpQuizQuestions.getUnattemptedQuestions())
				+ "\nUnattempted Questions: "
				+ tmpQuizQuestions.getUnattemptedQuestions();

		tvEndTestDialogText.setText(text);

		bEndTest.setOnClickListener(button_click_listener);
		bReviseAgain.setOnClickListener(button_click_listener);

		// stretch the dialog to the full screen width
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}

	// Shown from onBackPressed; its buttons either delete the session and leave, or just close the
	// dialog.
	public void showAlertDialogEndTestWithoutSaving() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popUpView = inflater.inflate(R.layout.end_test_without_saving_alert_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(popUpView);
		alertDialog = builder.create();
		bEndTestWithoutSaving = (Button) popUpView.findViewById(R.id.bEndTestWithoutSaving);
		bContinueTest = (Button) popUpView.findViewById(R.id.bContinueTest);

		bEndTestWithoutSaving.setOnClickListener(button_click_listener);
		bContinueTest.setOnClickListener(button_click_listener);
		// stretch the dialog to the full screen width
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}

	@Override
	public void onBannerClicked(MoPubView banner) {

	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		llQues.setVisibility(View.GONE);

	}

	@Override
	public void onBannerExpanded(MoPubView banner) {

	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		llQues.setVisibility(View.VISIBLE);

	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// Releases the interstitial once the user dismisses it.
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		if (interstitial.isReady()) {
			isAdReady = true;
		}

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {

	}

	// Deletes this test's temporary record on a background thread, opening and closing its own
	// database helper.
	public class DeleteTmpQuizData extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... arg) {
			DataAdapter mDbHelper = new DataAdapter(TestQuestions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData;

			questionData = mDbHelper.deleteTmpQuizData(test.getTestId());
			questionData.moveToFirst();
			questionData.close();
			mDbHelper.close();
			return null;

		}

		@Override
		protected void onPostExecute(String response) {
			// Only the back-dialog path reaches here with the flag set. It closes the dialog,
			// finishes this screen, and opens the test list with the same category and user. The
			// ad is then shown if it is ready.
			if (isBackPressed) {
				isBackPressed = false;
				alertDialog.dismiss();
				Intent i = new Intent(TestQuestions.this, TestList.class);
				Bundle b = new Bundle();
				b.putSerializable("category", category);
				b.putSerializable("UserModel", userM);
				i.putExtras(b);
				TestQuestions.this.finish();
				startActivity(i);
				if (isAdReady) {
					mInterstitial.show();
				}
			}
		}
	}

	// Loads every question row for the test into questions and questionMap, then inserts the
	// temporary quiz data for the test.
	public class GetQuestions extends AsyncTask<String, Integer, String> {
		// Filled on the background thread and handed to questions in onPostExecute, so the list
		// that the navigation handlers read is never changed under them.
		List<QuestionModel> loadedQuestions = new ArrayList<QuestionModel>();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... arg) {
			// Getting complete question paper
			DataAdapter mDbHelper = new DataAdapter(TestQuestions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData;

			questionData = mDbHelper.getQuestions(test.getTestId());

			if (questionData.getCount() > 0) {
				if (questionData.moveToFirst()) {
					do {
						QuestionModel tmTemp = new QuestionModel();
						tmTemp.setQuestionId(questionData.getInt(questionData.getColumnIndex("question_id")));
						tmTemp.setQuestionNumber(questionData.getInt(questionData.getColumnIndex("question_number")));
						tmTemp.setQuestionText(questionData.getString(questionData.getColumnIndex("question_text")));
						tmTemp.setOption1(questionData.getString(questionData.getColumnIndex("option_1")));
						tmTemp.setOption2(questionData.getString(questionData.getColumnIndex("option_2")));
						tmTemp.setOption3(questionData.getString(questionData.getColumnIndex("option_3")));
						tmTemp.setOption4(questionData.getString(questionData.getColumnIndex("option_4")));
						tmTemp.setCorrect_option(questionData.getInt(questionData.getColumnIndex("correct_option")));
						tmTemp.setExplanation(questionData.getString(questionData.getColumnIndex("explanation")));
						tmTemp.setExplanationImageName(questionData.getString(questionData.getColumnIndex("explanationImageName")));
						tmTemp.setIsBookmarked(questionData.getInt(questionData.getColumnIndex("isBookmarked")));
						tmTemp.setIsQuestionImagePresent(questionData.getInt(questionData.getColumnIndex("isQuestionImagePresent")));
						tmTemp.setQuestionImagename(questionData.getString(questionData.getColumnIndex("questionImageName")));
						tmTemp.setIsExplanationTextPresent(questionData.getInt(questionData.getColumnIndex("isExplanationTextPresent")));
						tmTemp.setIsExplanationImagePresent(questionData.getInt(questionData.getColumnIndex("isExplanationImagePresent")));
						questionMap.put(tmTemp.getQuestionNumber(), tmTemp);
						loadedQuestions.add(tmTemp);
					} while (questionData.moveToNext());
					questionData.close();
					questionData = mDbHelper.insertTmpQuizData(test.getTestId());
				}
			}
			questionData.close();
			mDbHelper.close();
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			questions = loadedQuestions;
			// Chained here so the temporary data is read only after the questions are in memory;
			// the restore step counts and looks up questions.
			new GetTmpQuizData().execute();
		}
	}

	// Reads the temporary record for the test into tmpQuizQuestions, copying columns question1 to
	// question10 into the response array along with the three counters. If there is no row, it
	// inserts one instead. The returned string tells onPostExecute which case happened.
	public class GetTmpQuizData extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... arg) {
			DataAdapter mDbHelper = new DataAdapter(TestQuestions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData;

			questionData = mDbHelper.getTmpQuizData(test.getTestId());
			if (questionData.getCount() > 0) {
				if (questionData.moveToFirst()) {
					do {
						tmpQuizQuestions.setTestId(questionData.getInt(questionData.getColumnIndex("test_id")));
						int[] tempQuestion = { questionData.getInt(questionData.getColumnIndex("question1")),
								questionData.getInt(questionData.getColumnIndex("question2")),
								questionData.getInt(questionData.getColumnIndex("question3")),
								questionData.getInt(questionData.getColumnIndex("question4")),
								questionData.getInt(questionData.getColumnIndex("question5")),
								questionData.getInt(questionData.getColumnIndex("question6")),
								questionData.getInt(questionData.getColumnIndex("question7")),
								questionData.getInt(questionData.getColumnIndex("question8")),
								questionData.getInt(questionData.getColumnIndex("question9")),
								questionData.getInt(questionData.getColumnIndex("question10")) };
						tmpQuizQuestions.setQuestions(tempQuestion);
						tmpQuizQuestions.setCorrectAnswers(questionData.getInt(questionData.getColumnIndex("correct_answers")));
						tmpQuizQuestions.setIncorrectAnswers(questionData.getInt(questionData.getColumnIndex("incorrect_answers")));
						tmpQuizQuestions.setUnattemptedQuestions(questionData.getInt(questionData.getColumnIndex("unattempted_questions")));
					} while (questionData.moveToNext());
				}
				questionData.close();
				mDbHelper.close();
				return "RecordAlreadyPresent";
			} else {
				// insert the tmpdata
				questionData.close();
				questionData = mDbHelper.insertTmpQuizData(test.getTestId());
				if (questionData.getCount() > 0) {
					questionData.moveToFirst();
				}
				questionData.close();
				mDbHelper.close();
				return "newRecordInserted";
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// Navigation path: it swaps in the question prepared by onClick, sliding from the
			// right after Next and from the left otherwise.
			if (!fromOnResume) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if (isNextPressed) {
					isNextPressed = false;
					fragmentTransaction.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_from_left);
				} else {
					fragmentTransaction.setCustomAnimations(R.animator.slide_in_from_left, R.animator.slide_out_from_right);

				}
				QuestionsFragment saf = QuestionsFragment.newInstance(
						currentQuestionModel, tmpQuizQuestions, test, userM,
						currentQuestion);
				fragmentTransaction.replace(R.id.fragment_container, saf,
						"currentQuestion");
				fragmentTransaction.commit();
			} else {
				// Resume path with saved data: it restores the question number from preferences,
				// rebuilds the buttons, and enables Previous when past question 1. It then
				// recomputes progress as answered * 100 / questions.size(); for example, 4 of 10
				// answered gives 40.
				if (response == "RecordAlreadyPresent") {
					fromOnResume = false;
					currentQuestion = SaveSharedPreference
							.getCurrentQuestion(getApplicationContext());

					for (QuestionModel ques : questions) {
						if (ques.getQuestionNumber() == currentQuestion) {
							currentQuestionModel = ques;
							break;
						}
					}

					if (currentQuestionModel != null) {
						addNavigationButtons();

					}

					if (currentQuestion > 1) {
						bPreviousQuestion.setEnabled(true);
					}

					int count = 0;
					for (int i : tmpQuizQuestions.getQuestions()) {
						if (i != 0) {
							count++;
						}
					}

					customProgress.setMax(100);
					progressStatus = (count * 100) / (questions.size());
					customProgress.setProgress(progressStatus);

					for (QuestionModel ques : questions) {
						if (ques.getQuestionNumber() == currentQuestion) {
							currentQuestionModel = ques;
							break;
						}
					}

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					QuestionsFragment saf = QuestionsFragment.newInstance(
							currentQuestionModel, tmpQuizQuestions, test, userM,
							currentQuestion);
					fragmentTransaction.replace(R.id.fragment_container, saf,
							"currentQuestion");
					fragmentTransaction.commit();
				} else if (response == "newRecordInserted") {
					setValues();
				}
			}

		}
	}

	// Ends the test in the background. It writes the summary with the star rating, deletes the
	// temporary record, and saves the user's points, which the click handler has already raised in
	// memory.
	public class UpdateTestSummaryAndDeleteTmpData extends
			AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... arg) {
			DataAdapter mDbHelper = new DataAdapter(TestQuestions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData, questionDataDummy;

			questionData = mDbHelper.updateTestSummary(tmpQuizQuestions,
					test.getTestId(), userM.getUserId(), starRating);
			questionData.moveToFirst();
			// The delete runs only after the summary has been written, so the answers are never
			// lost before they are saved.
			questionDataDummy = mDbHelper.deleteTmpQuizData(test.getTestId());
			questionData.close();
			questionDataDummy.close();

			// increment user points in the db here
			questionData = mDbHelper.updateUserPoints(userM);
			questionData.moveToFirst();

			questionData.close();
			mDbHelper.close();
			return null;

		}

		@Override
		protected void onPostExecute(String response) {

			// Closes the end-test dialog, then saves the user's flag, id and points to MyPrefs;
			// commit writes synchronously before the screen changes.
			alertDialog.dismiss();
			// set the user points in the shared preferences here
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			editor.commit();

			// Opens the dashboard with the finished quiz data and isFromDashboard set to false.
			// This screen finishes first, and the interstitial is shown if it is ready.
			Intent i = new Intent(TestQuestions.this, DashBoard.class);
			Bundle b = new Bundle();
			b.putSerializable("tempQuizQuestions", tmpQuizQuestions);
			b.putSerializable("category", category);
			b.putBoolean("isFromDashboard", false);
			b.putSerializable("UserModel", userM);
			i.putExtras(b);
			TestQuestions.this.finish();
			startActivity(i);
			if (isAdReady) {
				mInterstitial.show();
			}
		}
	}

}
