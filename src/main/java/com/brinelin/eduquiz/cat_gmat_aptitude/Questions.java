/*
 * Runs a timed-free multiple-choice quiz screen for one test, loading the test's questions from
 * the local database and showing one question at a time in a QuestionsFragment. On each resume,
 * GetQuestions fills the question list and then chains to GetTmpQuizData. That task either
 * restores a saved in-progress attempt at the stored question number or starts fresh at question
 * 1. The current question number lives in SaveSharedPreference and is read and written by every
 * navigation path; per-question responses live in tmpQuizQuestions and drive the colour of the
 * numbered navigation buttons. Ending the test saves a summary and star rating and opens
 * DashBoard, while abandoning it deletes the temporary attempt and returns to TestList.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.MyApplication.TrackerName;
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

@SuppressLint({
		"UseSparseArrays", "InflateParams"
})
public class Questions extends ActionBarActivity implements OnClickListener, MoPubInterstitial.InterstitialAdListener,MoPubView.BannerAdListener {

	// Name of the private preferences file that receives the user's terms flag, id and points once
	// a test is saved.
	public static final String MyPREFERENCES = "MyPrefs";

	private TestModel test;
	private CategoryModel category;
	private UserModel userM;
	// Replaced by GetQuestions with the rows it read in database order; every lookup scans it for
	// a matching question number instead of using a list index.
	List<QuestionModel> questions = new ArrayList<QuestionModel>();
	// Same questions keyed by question number; it is filled alongside the list but never cleared,
	// so entries are overwritten by number on reload.
	HashMap<Integer, QuestionModel> questionMap = new HashMap<Integer, QuestionModel>();

	// True only between onResume and the first GetTmpQuizData result; it tells that task to
	// rebuild the whole screen instead of just swapping the fragment.
	boolean fromOnResume = false;
	Button bPreviousQuestion, bEndTestInActivity, bNextQuestion;
	LinearLayout llNavigationButtons;
	HorizontalScrollView hsvNavigationButtons;
	// 1-based number of the question on screen, reloaded from SaveSharedPreference before each
	// navigation step because the stored value is the one that counts.
	int currentQuestion;
	private SharedPreferences customSharedpreferences;
	private SharedPreferences.Editor editor;
	// isBackPressed lets DeleteTmpQuizData navigate away only when the back-button dialog started
	// it; isNextPressed picks the slide direction for the next fragment swap and is cleared once
	// used.
	boolean isBackPressed, isNextPressed;

	// to open dialog box
	private AlertDialog alertDialog;
	Button bEndTest, bEndTestWithoutSaving, bGotIt, bReviseAgain, bContinueTest,bExplanation;
	TextView tvEndTestDialogText, tvExplanation;
	// Holds the in-progress attempt: one response per question (0 means unattempted, otherwise the
	// chosen option) plus correct, incorrect and unattempted counts.
	TmpQuizQuestions tmpQuizQuestions = new TmpQuizQuestions();

	// Navigation buttons keyed by question number (1-based), so lookups must use the number, never
	// a 0-based index.
	HashMap<Integer, Button> hmnavigationButtons;
	// Computed from the correct-answer count when the test is ended and passed to
	// updateTestSummary.
	public int starRating;
	// Ten zeros, used by setValues as the all-unattempted response array for a fresh attempt.
	int[] unattemptedResponses = new int[10];

	// QuestionModel for the question being worked on; many paths set it briefly to a neighbour to
	// colour that neighbour's button, then reset it.
	QuestionModel currentQuestionModel = null;

	private Tracker mTracker;
	private String name = "Questions";
	
	private MoPubView moPubView;
	private MoPubInterstitial mInterstitial;
	// Set only once an interstitial reports ready, so leaving the screen shows the ad only if it
	// has loaded.
	private boolean isAdReady = false;
	LinearLayout llQues;
	// Reads the category, test and user passed in the Intent, then wires buttons; question loading
	// waits for onResume because it needs test to be set.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.animator.pull_in_right,
				R.animator.push_out_left);

		setContentView(R.layout.questions);

		Intent intent = getIntent();
		category = (CategoryModel) intent
				.getSerializableExtra("category");
		test = (TestModel) intent.getSerializableExtra("test");
		userM = (UserModel) intent.getSerializableExtra("UserModel");
		hmnavigationButtons = new HashMap<Integer, Button>();

		mTracker = ((MyApplication)getApplication()).getTracker(
				TrackerName.APP_TRACKER);

		customSharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		editor = customSharedpreferences.edit();

		initialize();
	}

	// Recreates both ads and reloads questions on every resume, so returning from another screen
	// rebuilds the view from the database and stored position.
	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		moPubView = (MoPubView) findViewById(R.id.adviewQuestions);
		moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);

		// Create an interstitial object with an ad unit id and listener, in place of the one that
		// the previous resume made
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		mInterstitial = new MoPubInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();
		// Must be set before the task runs so GetTmpQuizData's result restores the saved position
		// instead of animating a fragment swap.
		fromOnResume = true;
		new GetQuestions().execute();
	}

	@Override
	protected void onStart() {
		GoogleAnalytics.getInstance(Questions.this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(Questions.this).reportActivityStop(this);
		super.onStop();
	}

	// Clears the stored position and deletes the temporary attempt, so an unsaved test cannot be
	// resumed after the activity is destroyed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SaveSharedPreference.clearPreferences(getApplicationContext());
		// delete tmp data; a back dialog left with Continue keeps isBackPressed set, and this
		// delete must not navigate
		isBackPressed = false;
		new DeleteTmpQuizData().execute();
		
		 if (moPubView != null)
		    	moPubView.destroy();
		    
		    if (mInterstitial != null)
		    	mInterstitial.destroy();
	}

	// Back never leaves directly; it asks for confirmation, and the flag makes DeleteTmpQuizData
	// finish and open TestList afterwards.
	@Override
	public void onBackPressed() {
		isBackPressed = true;
		showAlertDialogEndTestWithoutSaving();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.general_main_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean found;
		switch (item.getItemId()) {

		case R.id.action_about:
			aboutUs();
			found = true;
			break;

		default:
			found = super.onOptionsItemSelected(item);
			break;
		}

		return found;
	}

	private void aboutUs() {
		Intent i = new Intent(Questions.this, AboutUs.class);
		startActivity(i);
	}

	// Binds the navigation controls; Previous starts disabled because a fresh attempt begins at
	// question 1.
	private void initialize() {
		bPreviousQuestion = (Button) findViewById(R.id.bPreviousQuestion);
		bEndTestInActivity = (Button) findViewById(R.id.bEndTestInActivity);
		bNextQuestion = (Button) findViewById(R.id.bNextQuestion);
		bExplanation = (Button) findViewById(R.id.bExplanation);
		llNavigationButtons = (LinearLayout) findViewById(R.id.llNavigationButtons);
		hsvNavigationButtons = (HorizontalScrollView) findViewById(R.id.hsvNavigationButtons);
		llQues = (LinearLayout) findViewById(R.id.llQues);

		bPreviousQuestion.setOnClickListener(this);
		bEndTestInActivity.setOnClickListener(this);
		bNextQuestion.setOnClickListener(this);
		bExplanation.setOnClickListener(this);

		bPreviousQuestion.setEnabled(false);
	}

	// Starts a fresh attempt at question 1: stores the position, resets tmpQuizQuestions to
	// all-unattempted with zero counts, draws the navigation bar and adds the first fragment.
	private void setValues() {

		currentQuestion = 1;
		SaveSharedPreference.setCurrentQuestion(getApplicationContext(),
				currentQuestion);

		tmpQuizQuestions.setTestId(test.getTestId());
		tmpQuizQuestions.setQuestions(unattemptedResponses);
		tmpQuizQuestions.setCorrectAnswers(0);
		tmpQuizQuestions.setIncorrectAnswers(0);
		tmpQuizQuestions.setUnattemptedQuestions(0);

		// Drawn before question 1 is selected, as it leaves currentQuestionModel on the last question.
		addNavigationButtons();

		for (QuestionModel ques:questions) {
			if(ques.getQuestionNumber() == currentQuestion){
				currentQuestionModel = ques;
				break;
			}
		}

		// The fragment is added, not replaced, because a fresh screen has no fragment yet.
		if (currentQuestionModel != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			QuestionsFragment saf = QuestionsFragment.newInstance(currentQuestionModel,
					tmpQuizQuestions, test, userM, currentQuestion);
			fragmentTransaction.add(R.id.fragment_container, saf,
					"currentQuestion");
			fragmentTransaction.commit();
		}
	}

	// Rebuilds one numbered button per question, coloured from its saved response: highlighted if
	// current, plain if unattempted, correct or incorrect by comparing the response with that
	// question's correct option.
	public void addNavigationButtons() {
		llNavigationButtons.removeAllViews();

		for (int i = 1; i <= questions.size(); i++) {
			Button b = new Button(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Fixed 90 by 90 pixel size, applied over the WRAP_CONTENT params.
			lp.width = 90;
			lp.height = 90;
			b.setLayoutParams(lp);
			b.setPadding(5, 5, 5, 5);
			final int pos = i;

			b.setText(Integer.toString(i));
			b.setTextColor(Color.WHITE);

			hmnavigationButtons.put(i, b);
			// Responses are stored 0-based, so button 3 reads index 2.
			int response = tmpQuizQuestions.getQuestions()[i - 1];

			// Side effect: after the loop, currentQuestionModel is left on the last question, so
			// callers re-select it afterwards.
			for (QuestionModel ques:questions) {
				if(ques.getQuestionNumber() == i){
					currentQuestionModel = ques;
					break;
				}
			}
			
			if (i == currentQuestion) {

				b.setBackgroundResource(R.drawable.navigation_btn1);
				b.setFocusableInTouchMode(true);
				b.requestFocus();
			} else if (response == 0) {
				b.setBackgroundResource(R.drawable.navigation_btn);
			} else if (response == currentQuestionModel.getCorrect_option()) {
				b.setBackgroundResource(R.drawable.navigation_btn_correct);
			} else {
				b.setBackgroundResource(R.drawable.navigation_btn_incorrect);
			}

			// Jumps straight to the tapped question: recolours the previously current button from
			// its response, highlights this one, stores the new number and swaps the fragment.
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The old position comes from storage, not the field, so its button can be
					// restored before currentQuestion is overwritten with pos.
					currentQuestion = SaveSharedPreference
							.getCurrentQuestion(getApplicationContext());
					int response = tmpQuizQuestions.getQuestions()[currentQuestion - 1];
					Button button1 = hmnavigationButtons.get(currentQuestion);

					button1.clearFocus();
					for (QuestionModel ques:questions) {
						if(ques.getQuestionNumber() == currentQuestion){
							currentQuestionModel = ques;
							break;
						}
					}
					
					if (response == 0) {
						button1.setBackgroundResource(R.drawable.navigation_btn);
					} else if (response == currentQuestionModel
							.getCorrect_option()) {
						button1.setBackgroundResource(R.drawable.navigation_btn_correct);
					} else {
						button1.setBackgroundResource(R.drawable.navigation_btn_incorrect);
					}

					currentQuestion = pos;

					Button button = hmnavigationButtons.get(currentQuestion);

					button.setBackgroundResource(R.drawable.navigation_btn1);
					button.setFocusableInTouchMode(true);
					button.requestFocus();

					// Previous is only ever enabled here, never disabled, so jumping to question 1
					// leaves its state unchanged.
					if (currentQuestion > 1) {
						bPreviousQuestion.setEnabled(true);
					}

					SaveSharedPreference.setCurrentQuestion(
							getApplicationContext(), currentQuestion);
					for (QuestionModel ques:questions) {
						if(ques.getQuestionNumber() == currentQuestion){
							currentQuestionModel = ques;
							break;
						}
					}
					
					// Replaced directly, without GetTmpQuizData, so a tap shows no slide animation
					// and does not reload responses from the database.
					if (currentQuestionModel != null) {
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
								.beginTransaction();
						QuestionsFragment saf = QuestionsFragment.newInstance(
								currentQuestionModel, tmpQuizQuestions, test, userM,
								currentQuestion);
						fragmentTransaction.replace(R.id.fragment_container,
								saf, "currentQuestion");
						fragmentTransaction.commit();
					}
				}
			});

			llNavigationButtons.addView(b);
		}
	}

	// Colours the stored current question's button after an answer: 0 marks it incorrect, 1
	// correct, and any other value leaves it as is.
	public void changeNavigationButtonState(int isCorrect) {
		currentQuestion = SaveSharedPreference
				.getCurrentQuestion(getApplicationContext());

		Button button = hmnavigationButtons.get(currentQuestion);

		if (isCorrect == 0) {
			button.setBackgroundResource(R.drawable.navigation_btn_incorrect);
		} else if (isCorrect == 1) {
			button.setBackgroundResource(R.drawable.navigation_btn_correct);
		}
	}

	// Handles Previous, Next and End Test; Previous and Next recolour the old and new buttons,
	// store the new number and let GetTmpQuizData reload responses and swap the fragment.
	@Override
	public void onClick(View arg0) {
		int unattemptedQuestions;
		switch (arg0.getId()) {
		case R.id.bPreviousQuestion:
			currentQuestion = SaveSharedPreference
					.getCurrentQuestion(getApplicationContext());

			// Example: stored 3 becomes 2, so Previous stays enabled; stored 2 becomes 1, so it is
			// disabled at the first question.
			if (--currentQuestion > 1) {
				bPreviousQuestion.setEnabled(true);
			} else if (currentQuestion == 1) {
				bPreviousQuestion.setEnabled(false);
			} else {
				bPreviousQuestion.setEnabled(false);
			}

			// A decrement to 0 is ignored, so pressing Previous on question 1 changes nothing.
			if (currentQuestion > 0) {
				SaveSharedPreference.setCurrentQuestion(getApplicationContext(),
						currentQuestion);

				// After the decrement, the old question's 0-based index equals the new number,
				// e.g. moving from 4 to 3 reads index 3, question 4's response.
				int response = tmpQuizQuestions.getQuestions()[currentQuestion];

				Button button1 = hmnavigationButtons.get(currentQuestion + 1);
				button1.clearFocus();
				if (response == 0) {
					button1.setBackgroundResource(R.drawable.navigation_btn);
				} else if (response == currentQuestionModel.getCorrect_option()) {
					button1.setBackgroundResource(R.drawable.navigation_btn_correct);
				} else {
					button1.setBackgroundResource(R.drawable.navigation_btn_incorrect);
				}

				Button button = hmnavigationButtons.get(currentQuestion);

				button.setBackgroundResource(R.drawable.navigation_btn1);
				button.setFocusableInTouchMode(true);
				button.requestFocus();

				for (QuestionModel ques:questions) {
					if(ques.getQuestionNumber() == currentQuestion){
						currentQuestionModel = ques;
						break;
					}
				}
				// Clearing the flag makes the task only swap the fragment; isNextPressed stays
				// false, giving the leftward slide.
				fromOnResume = false;
				new GetTmpQuizData().execute();
				
			}

			break;
		case R.id.bExplanation:
			showAlertDialogExplanation();
			break;
		case R.id.bEndTestInActivity:

			// Unattempted is recounted from the zero responses right before the summary dialog, so
			// it reflects any answers given since loading.
			unattemptedQuestions = 0;
			for (int i : tmpQuizQuestions.getQuestions()) {
				if (i == 0) {
					unattemptedQuestions++;
				}
			}

			tmpQuizQuestions.setUnattemptedQuestions(unattemptedQuestions);
			showAlertDialogEndTest();

			break;
		case R.id.bNextQuestion:

			currentQuestion = SaveSharedPreference
					.getCurrentQuestion(getApplicationContext());

			// Example: stored 3 becomes 4, so Previous is enabled.
			if (++currentQuestion > 1) {
				bPreviousQuestion.setEnabled(true);
			} else {
				bPreviousQuestion.setEnabled(false);
			}

			// Only moves while the new number is at most the question count; with 10 questions,
			// Next on question 10 gives 11 and opens the end-test summary instead.
			if (currentQuestion < questions.size() + 1) {

				isNextPressed = true;

				SaveSharedPreference.setCurrentQuestion(getApplicationContext(),
						currentQuestion);

				// currentQuestionModel is pointed at the question being left so its button is coloured
				// against its own correct option.
				for (QuestionModel ques:questions) {
					if(ques.getQuestionNumber() == currentQuestion-1){
						currentQuestionModel = ques;
						break;
					}
				}

				// The question being left is number currentQuestion - 1, so its 0-based response
				// index is currentQuestion - 2; moving from 3 to 4 reads index 2.
				int response = tmpQuizQuestions.getQuestions()[currentQuestion - 2];

				Button button1 = hmnavigationButtons.get(currentQuestion - 1);
				button1.clearFocus();
				if (response == 0) {
					button1.setBackgroundResource(R.drawable.navigation_btn);
				} else if (response == currentQuestionModel.getCorrect_option()) {
					button1.setBackgroundResource(R.drawable.navigation_btn_correct);
				} else {
					button1.setBackgroundResource(R.drawable.navigation_btn_incorrect);
				}

				Button button = hmnavigationButtons.get(currentQuestion);

				button.setBackgroundResource(R.drawable.navigation_btn1);
				button.setFocusableInTouchMode(true);
				button.requestFocus();

				// Reset to the new question before GetTmpQuizData builds its fragment.
				for (QuestionModel ques:questions) {
					if(ques.getQuestionNumber() == currentQuestion){
						currentQuestionModel = ques;
						break;
					}
				}
				
				fromOnResume = false;
				new GetTmpQuizData().execute();
				
				
			} else {

				unattemptedQuestions = 0;
				for (int i : tmpQuizQuestions.getQuestions()) {
					if (i == 0) {
						unattemptedQuestions++;
					}
				}

				tmpQuizQuestions.setUnattemptedQuestions(unattemptedQuestions);

				showAlertDialogEndTest();
			}

			break;
		}
	}

	// Shared by all three dialogs; each button either dismisses the single alertDialog field or
	// starts the save or delete task.
	private OnClickListener button_click_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bEndTest:

				int correct = tmpQuizQuestions.getCorrectAnswers();

				// Example: 5 correct gives 2 stars; 3 or fewer gives 1, 8 or more gives 3.
				if (correct <= 3)
					starRating = 1;
				else if (correct > 3 && correct <= 7)
					starRating = 2;
				else if (tmpQuizQuestions.getCorrectAnswers() > 7)
					starRating = 3;

				// Every saved test adds 20 points to the user, whatever the score; the new total
				// is written by UpdateTestSummaryAndDeleteTmpData.
				userM.setPoints(userM.getPoints() + 20);
				new UpdateTestSummaryAndDeleteTmpData().execute();
				break;
			case R.id.bReviseAgain:
				alertDialog.dismiss();
				break;
			case R.id.bEndTestWithoutSaving:

				// Dismissal and navigation wait for the task's onPostExecute, which acts only when
				// isBackPressed is set, as it is on this path.
				new DeleteTmpQuizData().execute();
				break;
			case R.id.bContinueTest:
				alertDialog.dismiss();
				break;
			case R.id.bGotIt:
				alertDialog.dismiss();
				break;
			}
		}
	};

	// Shows the current question's explanation in a full-width dialog; the text and the image are
	// each shown only when the question's matching flag is 1.
	public void showAlertDialogExplanation() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.explanation_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();

		bGotIt = (Button) view.findViewById(R.id.bGotIt);
		tvExplanation = (TextView) view.findViewById(R.id.tvExplanation);
		ImageView ivExplanation = (ImageView) view
				.findViewById(R.id.ivExplanation);

		// If the text flag is 1 but the explanation is null or empty, a fixed placeholder message
		// is shown instead.
		if (currentQuestionModel.getIsExplanationTextPresent() == 1) {
			tvExplanation.setVisibility(View.VISIBLE);
			if (currentQuestionModel.getExplanation() != null
					&& !currentQuestionModel.getExplanation().isEmpty()) {
				tvExplanation.setText(Html.fromHtml(currentQuestionModel
						.getExplanation()));
			} else {
				tvExplanation.setText("Explanation not available");
			}
		} else {
			tvExplanation.setVisibility(View.GONE);
		}

		if (currentQuestionModel.getIsExplanationImagePresent() == 1) {
			ivExplanation.setVisibility(View.VISIBLE);
			// The image is found by name among the app's drawables, so the stored name must match
			// a drawable resource name.
			int resId = getResources().getIdentifier(
					currentQuestionModel
							.getExplanationImageName(), "drawable",
					getPackageName());
			ivExplanation.setImageResource(resId);
		} else {
			ivExplanation.setVisibility(View.GONE);
		}
		bGotIt.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	// Shows the attempt summary from tmpQuizQuestions; callers must set the unattempted count
	// first, as onClick does, since it is not computed here.
	public void showAlertDialogEndTest() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.end_test_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();

		bEndTest = (Button) view.findViewById(R.id.bEndTest);
		bReviseAgain = (Button) view.findViewById(R.id.bReviseAgain);
		tvEndTestDialogText = (TextView) view
				.findViewById(R.id.tvEndTestDialogText);

		String summary = "Total Questions: 10\n" + "Correct Answers: "
				+ tmpQuizQuestions.getCorrectAnswers() + "\n"
				+ "Incorrect Answers: "
				+ tmpQuizQuestions.getIncorrectAnswers()
				+ "\n" + "Unattempted: "
				+ tmpQuizQuestions.getUnattemptedQuestions();

		tvEndTestDialogText.setText(summary);
		bEndTest.setOnClickListener(button_click_listener);
		bReviseAgain.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	// Confirms leaving mid-test; ending here deletes the attempt, continuing just dismisses the
	// dialog.
	public void showAlertDialogEndTestWithoutSaving() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.end_test_without_saving_alert_dialog,
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();

		bEndTestWithoutSaving = (Button) view
				.findViewById(R.id.bEndTestWithoutSaving);
		bContinueTest = (Button) view.findViewById(R.id.bContinueTest);

		bEndTestWithoutSaving.setOnClickListener(button_click_listener);
		bContinueTest.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	// Loads the test's questions on a background thread, then always chains to GetTmpQuizData on
	// the UI thread, which decides between restoring and starting fresh.
	public class GetQuestions extends AsyncTask<String, Integer, String> {
		// Filled off the UI thread and handed to questions in onPostExecute, so the list that the
		// navigation handlers read is never changed under them.
		List<QuestionModel> loadedQuestions = new ArrayList<QuestionModel>();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(Questions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();

			Cursor questionData = mDbHelper.getQuestions(test
					.getTestId());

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
						tmTemp.setIsQuestionAdditionalTextPresent(questionData.getInt(questionData.getColumnIndex("isQuestionAdditionalTextPresent")));
						tmTemp.setQuestionAdditionalText(questionData.getString(questionData.getColumnIndex("questionAdditionalText")));

						questionMap.put(tmTemp.getQuestionNumber(), tmTemp);
						loadedQuestions.add(tmTemp);
					} while (questionData.moveToNext());
					questionData.close();

					// A temporary attempt row is requested for the test once questions are read;
					// this runs only when the query returned rows.
					questionData = mDbHelper.insertTmpQuizData(test
							.getTestId());
				}
			}
			questionData.close();
			mDbHelper.close();
			return null;
		}

		protected void onPostExecute(String result) {
			questions = loadedQuestions;
			new GetTmpQuizData().execute();
		}
	}

	// Reads the test's temporary attempt into tmpQuizQuestions, or requests a new row if none
	// exists, and reports which case happened to onPostExecute.
	public class GetTmpQuizData extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(Questions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();

			Cursor questionData = mDbHelper.getTmpQuizData(test
					.getTestId());

			if (questionData.getCount() > 0) {
				if (questionData.moveToFirst()) {

					do {
						// If several rows come back, each overwrites tmpQuizQuestions, so the last
						// row wins.
						tmpQuizQuestions.setTestId(questionData.getInt(questionData.getColumnIndex("test_id")));

						int[] responses = new int[10];
						responses[0] = questionData.getInt(questionData.getColumnIndex("question1"));
						responses[1] = questionData.getInt(questionData.getColumnIndex("question2"));
						responses[2] = questionData.getInt(questionData.getColumnIndex("question3"));
						responses[3] = questionData.getInt(questionData.getColumnIndex("question4"));
						responses[4] = questionData.getInt(questionData.getColumnIndex("question5"));
						responses[5] = questionData.getInt(questionData.getColumnIndex("question6"));
						responses[6] = questionData.getInt(questionData.getColumnIndex("question7"));
						responses[7] = questionData.getInt(questionData.getColumnIndex("question8"));
						responses[8] = questionData.getInt(questionData.getColumnIndex("question9"));
						responses[9] = questionData.getInt(questionData.getColumnIndex("question10"));

						tmpQuizQuestions.setQuestions(responses);

						tmpQuizQuestions.setCorrectAnswers(questionData.getInt(questionData.getColumnIndex("correct_answers")));
						tmpQuizQuestions.setIncorrectAnswers(questionData.getInt(questionData.getColumnIndex("incorrect_answers")));
						tmpQuizQuestions.setUnattemptedQuestions(questionData.getInt(questionData.getColumnIndex("unattempted_questions")));

					} while (questionData.moveToNext());
				}

				questionData.close();
				mDbHelper.close();

				// These result strings are the only values onPostExecute branches on.
				return "RecordAlreadyPresent";
			} else {
				questionData.close();
				questionData = mDbHelper.insertTmpQuizData(test
						.getTestId());

				if (questionData.getCount() > 0) {
					questionData.moveToFirst();
				}

				questionData.close();
				mDbHelper.close();

				return "newRecordInserted";
			}
		}

		/**
		 * On a navigation step it just swaps in the current question with a slide; after a resume
		 * it either restores the saved position or, for a new record, starts at question 1.
		 */
		protected void onPostExecute(String result) {
			if (!fromOnResume) {

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// Next slides in from the right; Previous, the only other caller, slides in from
				// the left.
				if (isNextPressed) {

					isNextPressed = false;
					fragmentTransaction.setCustomAnimations(
							R.animator.slide_in_from_right,
							R.animator.slide_out_from_left);
				} else {
					fragmentTransaction.setCustomAnimations(
							R.animator.slide_in_from_left,
							R.animator.slide_out_from_right);
				}

				// The transaction is committed even if no question matched, leaving the old
				// fragment in place.
				if (currentQuestionModel != null) {
					QuestionsFragment saf = QuestionsFragment.newInstance(
							currentQuestionModel, tmpQuizQuestions, test, userM,
							currentQuestion);
					fragmentTransaction.replace(R.id.fragment_container, saf,
							"currentQuestion");
				}
				fragmentTransaction.commit();
			} else {
				// Restoring rebuilds the navigation bar with the saved responses and re-enables
				// Previous when the stored number is above 1.
				if (result == "RecordAlreadyPresent") {
					fromOnResume = false;

					currentQuestion = SaveSharedPreference
							.getCurrentQuestion(getApplicationContext());
					for (QuestionModel ques:questions) {
						if(ques.getQuestionNumber() == currentQuestion){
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

					// Repeated because addNavigationButtons leaves currentQuestionModel on the last
					// question.
					for (QuestionModel ques:questions) {
						if(ques.getQuestionNumber() == currentQuestion){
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
						fragmentTransaction.replace(R.id.fragment_container,
								saf, "currentQuestion");
						fragmentTransaction.commit();
					}
				} else if (result == "newRecordInserted") {
					// A new record means no saved responses, so the attempt starts fresh at
					// question 1.
					setValues();
				}
			}
		}
	}

	// Saves the finished test: writes the summary with the star rating, deletes the temporary
	// attempt and stores the user's updated points, then opens DashBoard.
	public class UpdateTestSummaryAndDeleteTmpData extends
			AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(Questions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();

			// starRating must be set before this runs; the bEndTest handler sets it just before
			// starting the task.
			Cursor questionData = mDbHelper
					.updateTestSummary(tmpQuizQuestions, test
							.getTestId(), userM.getUserId(), starRating);
			questionData.moveToFirst();
			Cursor cursor = mDbHelper.deleteTmpQuizData(test.getTestId());
			questionData.close();
			cursor.close();
			// Persists the points already added to userM in memory by the bEndTest handler.
			questionData = mDbHelper.updateUserPoints(userM);
			questionData.moveToFirst();
			questionData.close();
			mDbHelper.close();
			return null;
		}

		protected void onPostExecute(String result) {

			alertDialog.dismiss();

			// Mirrors the user's terms flag, id and new points into the private preferences so
			// other screens see the updated total.
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			editor.commit();

			Intent i = new Intent(Questions.this, DashBoard.class);
			Bundle b = new Bundle();
			b.putSerializable("tempQuizQuestions", tmpQuizQuestions);
			b.putSerializable("category", category);
			b.putBoolean("isFromDashboard", false);
			b.putSerializable("UserModel", userM);
			i.putExtras(b);

			// finish before startActivity removes this screen from the back stack, so back from
			// DashBoard does not return to the finished test.
			finish();
			startActivity(i);
			
			if (isAdReady) {
	 			mInterstitial.show();
	 		}
		}
	}

	// Deletes the test's temporary attempt; only when started from the back-button dialog does it
	// then leave for TestList, and the call from onDestroy just deletes.
	public class DeleteTmpQuizData extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(Questions.this);
			mDbHelper.createDatabase();
			mDbHelper.open();

			Cursor questionData = mDbHelper.deleteTmpQuizData(test
					.getTestId());
			questionData.moveToFirst();
			questionData.close();
			mDbHelper.close();

			return null;
		}

		protected void onPostExecute(String result) {
			// The flag is cleared first so a later delete, such as the one in onDestroy, does not
			// navigate again.
			if (isBackPressed) {
				isBackPressed = false;
				alertDialog.dismiss();
				Intent i = new Intent(Questions.this, TestList.class);
				Bundle b = new Bundle();
				b.putSerializable("category", category);
				b.putSerializable("UserModel", userM);
				i.putExtras(b);
				finish();
				startActivity(i);
				if (isAdReady) {
		 			mInterstitial.show();
		 		}
			}
		}
	}

	@Override
	public void onBannerClicked(MoPubView arg0) {
		
	}

	// The question area is hidden while the banner is collapsed and shown again once a banner
	// loads.
	@Override
	public void onBannerCollapsed(MoPubView arg0) {
		llQues.setVisibility(View.GONE);
	}

	@Override
	public void onBannerExpanded(MoPubView arg0) {
		
	}

	@Override
	public void onBannerFailed(MoPubView arg0, MoPubErrorCode arg1) {
		
	}

	@Override
	public void onBannerLoaded(MoPubView arg0) {
		llQues.setVisibility(View.VISIBLE);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) {
		
	}

	// The interstitial is destroyed after one showing; the next onResume creates and loads a new
	// one.
	@Override
	public void onInterstitialDismissed(MoPubInterstitial arg0) {
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial arg0,
			MoPubErrorCode arg1) {
		
	}

	// Records readiness so the save and back-to-list paths show the ad only once it has loaded.
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// Check if interstitialAd has loaded
 		if (interstitial.isReady()) {
 			isAdReady = true;
 		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial arg0) {
		
	}
}
