/*
 * Shows the questions bookmarked in one category one at a time, with Previous and Next buttons and
 * a scrolling row of numbered buttons for jumping between them. On every resume a background task
 * reads the category's test ids and then the bookmarked questions from the database into
 * bookmarkedQuestions. When it finishes, setValues shows either the stored position or an
 * empty-bookmarks fragment, and builds the number buttons. The 1-based position lives both in
 * currentQuestion and in SaveSharedPreference; every move reads the stored value, moves the button
 * highlight, writes the new value back and swaps in a fresh QuestionsFragment.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.fragments.EmptyBookmarks;
import com.brinelin.eduquiz.cat_gmat_aptitude.fragments.QuestionsFragment;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.SaveSharedPreference;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.QuestionModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Silences the lint hints raised by the Integer-keyed HashMaps and by inflating the dialog layouts
 * with a null parent.
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class Bookmarks extends ActionBarActivity implements View.OnClickListener,
		MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

	// bEndBookmarks, bReviseBookmarks and bGotIt come from dialog layouts and are bound again each
	// time a dialog is built.
	Button bPreviousQuestion, bNextQuestion, bEndTestInActivity,
			bEndBookmarks, bReviseBookmarks, bGotIt;

	// Replaced by the background task with the rows it read in cursor order; on-screen position n
	// is list index n - 1.
	List<QuestionModel> bookmarkedQuestions = new ArrayList<QuestionModel>();
	// Keyed by question number, so a later row with the same number replaces an earlier entry.
	HashMap<Integer, QuestionModel> questionMap = new HashMap<Integer, QuestionModel>();

	// Test ids of the current category, cleared and refilled on each load and then passed to the
	// bookmark query.
	List<Integer> testIds = new ArrayList<Integer>();
	// 1-based position of the question on screen; a stored value of 0 is read as no position saved
	// yet.
	int currentQuestion;
	
	HorizontalScrollView hsvNavigationButtons;
	LinearLayout llNavigationButtons,llQues;
	// Question now on screen; null when there are no bookmarks, and read by the explanation
	// dialog.
	QuestionModel currentQuestionModel = null;

	// Maps each 1-based position to its button, so a move can find the old button to unhighlight
	// and the new one to highlight by number alone.
	HashMap<Integer, Button> hmnavigationButtons = new HashMap<Integer, Button>();

	public static final String MyPREFERENCES = "MyPrefs";

	// Holds whichever dialog was built last, so the shared click listener dismisses the one now
	// showing.
	private AlertDialog alertDialog;

	private UserModel userM;
	private CategoryModel category;
	
	private Tracker mTracker;

	private String name = "Bookmarks";
	
	private MoPubView moPubView;
	private MoPubInterstitial mInterstitial;
	// Set only once the interstitial reports it is loaded and ready; it gates every show() call on
	// leaving.
	private boolean isAdReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.animator.pull_in_right,
				R.animator.push_out_left);
		setContentView(R.layout.questions);

		Intent intent = getIntent();

		// The category extra must be present, because the loader reads its id in the background.
		userM = (UserModel) intent.getSerializableExtra("UserModel");
		category = (CategoryModel) intent.getSerializableExtra("category");

		// Obtain the shared Tracker instance.
		MyApplication application = (MyApplication) getApplication();
		mTracker = application.getTracker(MyApplication.TrackerName.APP_TRACKER);

		// Views are bound here, before onResume starts the loader, because onPostExecute uses the
		// buttons and the navigation row.
		initialize();

	}

	@Override
	protected void onResume() {

		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Banner and interstitial are created and loaded again on every resume and released in
		// onDestroy; the interstitial of the previous resume is released here.
		moPubView = (MoPubView) findViewById(R.id.adviewQuestions);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);

		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();

		// Reloads on every resume, so bookmark changes made while the screen was paused are picked
		// up.
		new GetBookmarkedQuestions().execute();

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

	@Override
	protected void onDestroy(){
		super.onDestroy();

		// Clears what SaveSharedPreference holds when the screen is torn down; setValues later
		// treats a stored position of 0 as none saved and starts at 1.
		SaveSharedPreference.clearPreferences(getApplicationContext());
		
		// The null checks cover the case where the ad views were never created by onResume.
		if (moPubView != null) {
			moPubView.destroy();
		}
		
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Returns to AllCategories with Navigation 2 and the user, the same as the Home button.
		Intent i = new Intent(this, AllCategories.class);
		Bundle b = new Bundle();
		b.putInt("Navigation", 2);
		b.putSerializable("UserModel", userM);
		i.putExtras(b);
		finish();
		startActivity(i);
		
		// The interstitial appears only if it finished loading; otherwise the user leaves with no
		// ad.
		if (isAdReady) {
			mInterstitial.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_main_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnValue = false;

		// Handle item selection
		switch (item.getItemId()) {
		
		case R.id.action_about:
			aboutUs();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;

		}

		return returnValue;
	}

	private void aboutUs() {

		Intent i = new Intent(this, AboutUs.class);
		startActivity(i);
	}

	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// The flag is set here and never reset in this class.
		if (interstitial.isReady()) {
			isAdReady = true;
		}

	}

	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
	}

	public void onInterstitialShown(MoPubInterstitial interstitial) {
	}

	public void onInterstitialClicked(MoPubInterstitial interstitial) {
	}

	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
	}

	public void onBannerLoaded(MoPubView banner) {
		// The question area is shown when the banner loads and hidden when the banner collapses.
		llQues.setVisibility(View.VISIBLE);

	}

	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

	}

	public void onBannerClicked(MoPubView banner) {

	}

	public void onBannerExpanded(MoPubView banner) {

	}

	public void onBannerCollapsed(MoPubView banner) {
		llQues.setVisibility(View.GONE);
	}

	private void initialize() {

		bPreviousQuestion = (Button) findViewById(R.id.bPreviousQuestion);
		bEndTestInActivity = (Button) findViewById(R.id.bEndTestInActivity);
		bNextQuestion = (Button) findViewById(R.id.bNextQuestion);

		llNavigationButtons = (LinearLayout) findViewById(R.id.llNavigationButtons);
		hsvNavigationButtons = (HorizontalScrollView) findViewById(R.id.hsvNavigationButtons);
		llQues = (LinearLayout) findViewById(R.id.llQues);

		bPreviousQuestion.setOnClickListener(this);
		bNextQuestion.setOnClickListener(this);
		bEndTestInActivity.setOnClickListener(this);
		findViewById(R.id.bExplanation).setOnClickListener(this);

		// The end-test button is relabelled Home; Previous starts disabled because the view opens
		// at position 1 unless setValues finds a later stored one.
		bEndTestInActivity.setText("Home");
		bPreviousQuestion.setEnabled(false);
	}

	// Runs the database reads off the UI thread; onPostExecute runs on the UI thread, puts the
	// questions read in bookmarkedQuestions and hands off to setValues.
	public class GetBookmarkedQuestions extends AsyncTask<String, Integer, String> {

		// Filled off the UI thread and handed to bookmarkedQuestions in onPostExecute, so the list
		// that the navigation handlers read is never changed under them.
		List<QuestionModel> loadedQuestions = new ArrayList<QuestionModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... args) {

			DataAdapter mDbHelper = new DataAdapter(Bookmarks.this);
			// The database is created if needed and opened before any query runs.
			mDbHelper.createDatabase();
			mDbHelper.open();

			// The test ids are emptied first because every resume runs this task again; without it
			// they would repeat.
			testIds.clear();

			// First query: every test id in the category, collected into testIds for the second
			// query.
			Cursor questionData1 = mDbHelper.getAllTestsForCategory(category.getCategoryId());

			// The count check and moveToFirst both skip the loop when the cursor is empty.
			if (questionData1.getCount() > 0) {
				if (questionData1.moveToFirst()) {
					do {

						int testId = questionData1.getInt(questionData1.getColumnIndex("test_id"));
						testIds.add(testId);
						
					} while (questionData1.moveToNext());
				}
			}
			questionData1.close();

			// Second query: bookmarked questions, passing 1 and restricted to the collected test
			// ids.
			Cursor questionData = mDbHelper.getBookmarkedQuestions(1,testIds);

			if (questionData.getCount() > 0) {
				if (questionData.moveToFirst()) {
					do {

						// Each row is copied into a new model, column by column, looking each
						// column up by name.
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
				}

			}
			questionData.close();
			mDbHelper.close();
			
			// The result is unused; onPostExecute ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			bookmarkedQuestions = loadedQuestions;
			setValues();
		}

	}

	private void setValues() {

		// Example: a stored value of 0 becomes 1 and is saved back, and so does one past a list that
		// has shrunk since; a stored value of 3 enables Previous and shows list index 2.
		currentQuestion = SaveSharedPreference.getCurrentQuestionBookmark(getApplicationContext());

		if (currentQuestion == 0 || currentQuestion > bookmarkedQuestions.size()) {
			currentQuestion = 1;
			SaveSharedPreference.setCurrentQuestionBookmark(getApplicationContext(),currentQuestion);
		}

		if (currentQuestion > 1) {
			bPreviousQuestion.setEnabled(true);
		}

		// An empty list leaves currentQuestionModel null, which selects the empty-bookmarks branch
		// below.
		if(bookmarkedQuestions.size() > 0){
			currentQuestionModel = bookmarkedQuestions.get(currentQuestion - 1);
		}else{
			currentQuestionModel = null;
		}
		
		if (currentQuestionModel != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			QuestionsFragment saf = QuestionsFragment.newInstanceBookmark(currentQuestionModel, currentQuestion,userM);
			// Replacing under the tag currentQuestion keeps a single question fragment in the
			// container.
			fragmentTransaction.replace(R.id.fragment_container, saf,"currentQuestion");
			fragmentTransaction.commit();
		} else {
			// With nothing to show, the navigation and explanation buttons are hidden and the
			// empty-bookmarks fragment takes the container.
			bPreviousQuestion.setVisibility(View.GONE);
			bEndTestInActivity.setVisibility(View.GONE);
			bNextQuestion.setVisibility(View.GONE);
			findViewById(R.id.bExplanation).setVisibility(View.GONE);
			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			EmptyBookmarks em = new EmptyBookmarks();
			fragmentTransaction.replace(R.id.fragment_container, em,"emptyBookmark");
			fragmentTransaction.commit();
		}

		// Runs in both cases; with no bookmarks the loop adds no buttons.
		addNavigationButtons();
		
	}

	public void addNavigationButtons() {

		// Rebuilds the row from scratch; button i stands for position i and is 90 by 90 pixels.
		llNavigationButtons.removeAllViews();

		for (int i = 1; i <= bookmarkedQuestions.size(); i++) {

			Button b = new Button(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(90, 90);

			b.setLayoutParams(lp);
			b.setPadding(5, 5, 5, 5);
			// The position is copied into a final local so each click listener keeps its own
			// number.
			final int pos = i;
			b.setText(Integer.toString(i));
			b.setTextColor(Color.WHITE);

			hmnavigationButtons.put(i, b);

			// The navigation_btn1 drawable marks the current position and navigation_btn marks the
			// rest.
			if (i == currentQuestion) {
				b.setBackgroundResource(R.drawable.navigation_btn1);
			} else {
				b.setBackgroundResource(R.drawable.navigation_btn);
			}

			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					// The stored position identifies the button that is highlighted now, so it can
					// be reset before the clicked one is highlighted.
					currentQuestion = SaveSharedPreference.getCurrentQuestionBookmark(getApplicationContext());
					Button button = hmnavigationButtons.get(currentQuestion);

					button.clearFocus();
					button.setBackgroundResource(R.drawable.navigation_btn);
					currentQuestion = pos;

					hmnavigationButtons.get(currentQuestion).setBackgroundResource(R.drawable.navigation_btn1);

					// Previous is enabled for any position after the first.
					if (currentQuestion > 1) {
						bPreviousQuestion.setEnabled(true);
					}

					SaveSharedPreference.setCurrentQuestionBookmark(getApplicationContext(), currentQuestion);
					currentQuestionModel = bookmarkedQuestions.get(currentQuestion-1);

					if (currentQuestionModel != null) {

						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

						QuestionsFragment saf = QuestionsFragment.newInstanceBookmark(currentQuestionModel, currentQuestion,userM);

						fragmentTransaction.replace(R.id.fragment_container, saf,"currentQuestion");
						fragmentTransaction.commit();

					}
				}
			});

			llNavigationButtons.addView(b);
		}
	}

	// Builds the explanation dialog for currentQuestionModel; the text and the image are each shown
	// only when their flag equals 1, and the image is looked up by its drawable name.
	public void showAlertDialogExplanation() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.explanation_alert_dialog,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);

		alertDialog = builder.create();
		bGotIt = (Button) view.findViewById(R.id.bGotIt);
		TextView tvExplanation = (TextView) view.findViewById(R.id.tvExplanation);
		ImageView ivExplanation = (ImageView) view.findViewById(R.id.ivExplanation);

		if (currentQuestionModel.getIsExplanationTextPresent() == 1) {
			tvExplanation.setVisibility(View.VISIBLE);
			tvExplanation.setText(currentQuestionModel.getExplanation());
		} else {
			tvExplanation.setVisibility(View.GONE);
		}

		if (currentQuestionModel.getIsExplanationImagePresent() == 1) {
			ivExplanation.setVisibility(View.VISIBLE);
			int resId = getResources().getIdentifier(currentQuestionModel.getExplanationImageName(), "drawable", getPackageName());
			ivExplanation.setImageResource(resId);
		} else {
			ivExplanation.setVisibility(View.GONE);
		}

		bGotIt.setOnClickListener(button_click_listener);

		// Width and height are set on the window after create() and before show(), so the dialog
		// spans the full screen width.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}

	// One listener serves the buttons of both dialogs and tells them apart by view id.
	private View.OnClickListener button_click_listener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.bEndBookmarks:

				// End leaves for AllCategories just like Home, but also shows the interstitial if
				// it is ready.
				alertDialog.dismiss();
				Intent intent = new Intent(Bookmarks.this, AllCategories.class);
				Bundle b = new Bundle();
				b.putInt("Navigation", 2);
				b.putSerializable("UserModel", userM);
				intent.putExtras(b);
				finish();
				startActivity(intent);
				
				if (isAdReady) {
					mInterstitial.show();
				}

				break;

			case R.id.bReviseBookmarks:
				// Revise only closes the dialog and stays on the last question.
				alertDialog.dismiss();
				break;

			case R.id.bGotIt:
				alertDialog.dismiss();
				break;
			}
		}
	};

	// Shown when Next is pressed on the last bookmarked question.
	public void showAlertDialogEndBookmarks() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.end_bookmark_alert_dialog,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);

		alertDialog = builder.create();
		bEndBookmarks = (Button) view.findViewById(R.id.bEndBookmarks);
		bReviseBookmarks = (Button) view.findViewById(R.id.bReviseBookmarks);

		bEndBookmarks.setOnClickListener(button_click_listener);
		bReviseBookmarks.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();

	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bNextQuestion:

			// Example with 3 bookmarks: stored 2 becomes 3, and 3 < 4, so 3 is saved, button 2 is
			// reset, button 3 is highlighted and index 2 is shown. Stored 3 becomes 4, which fails
			// the check, so the end dialog opens and 3 stays stored.
			currentQuestion = SaveSharedPreference.getCurrentQuestionBookmark(getApplicationContext());

			currentQuestion = currentQuestion + 1;

			if (currentQuestion > 1) {
				bPreviousQuestion.setEnabled(true);
			} else {
				bPreviousQuestion.setEnabled(false);
			}

			if (currentQuestion < bookmarkedQuestions.size() + 1) {

				SaveSharedPreference.setCurrentQuestionBookmark(getApplicationContext(), currentQuestion);
				// The button to unhighlight is the one before the new position.
				Button button = hmnavigationButtons.get(currentQuestion - 1);
				button.clearFocus();
				button.setBackgroundResource(R.drawable.navigation_btn);
				button = hmnavigationButtons.get(currentQuestion);
				button.setBackgroundResource(R.drawable.navigation_btn1);
				// Focusing the new button lets the horizontal scroll view bring it into sight.
				button.setFocusableInTouchMode(true);
				button.requestFocus();
				currentQuestionModel = bookmarkedQuestions.get(currentQuestion-1);

				if (currentQuestionModel != null) {

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// Forward moves slide in from the right; backward moves slide in from the
					// left.
					fragmentTransaction.setCustomAnimations(
							R.animator.slide_in_from_right,
							R.animator.slide_out_from_left);
					QuestionsFragment saf = QuestionsFragment
							.newInstanceBookmark(currentQuestionModel,
									currentQuestion, userM);

					fragmentTransaction.replace(R.id.fragment_container, saf,
							"currentQuestion");
					fragmentTransaction.commit();

				}

			}else {
				showAlertDialogEndBookmarks();
			}
			
			break;

		case R.id.bPreviousQuestion:

			// Example: stored 2 becomes 1, Previous is disabled, 1 is saved, button 2 is reset and
			// button 1 is highlighted. Stored 1 becomes 0, which disables Previous and changes
			// nothing else.
			currentQuestion = SaveSharedPreference.getCurrentQuestionBookmark(getApplicationContext());

			currentQuestion = currentQuestion - 1;

			if (currentQuestion > 1) {
				bPreviousQuestion.setEnabled(true);
			} else if (currentQuestion == 1) {
				bPreviousQuestion.setEnabled(false);
			} else {
				bPreviousQuestion.setEnabled(false);
			}

			if (currentQuestion > 0) {

				SaveSharedPreference.setCurrentQuestionBookmark(getApplicationContext(), currentQuestion);

				// The button to unhighlight is the one after the new position.
				Button button = hmnavigationButtons.get(currentQuestion + 1);
				button.clearFocus();
				button.setBackgroundResource(R.drawable.navigation_btn);
				button = hmnavigationButtons.get(currentQuestion);
				button.setBackgroundResource(R.drawable.navigation_btn1);
				button.setFocusableInTouchMode(true);
				button.requestFocus();
				currentQuestionModel = bookmarkedQuestions.get(currentQuestion-1);

				if (currentQuestionModel != null) {

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.animator.slide_in_from_left,
							R.animator.slide_out_from_right);
					QuestionsFragment saf = QuestionsFragment
							.newInstanceBookmark(currentQuestionModel,
									currentQuestion, userM);

					fragmentTransaction.replace(R.id.fragment_container, saf,
							"currentQuestion");
					fragmentTransaction.commit();

				}

			}
			break;

		case R.id.bExplanation:
			showAlertDialogExplanation();
			break;

		case R.id.bEndTestInActivity:

			// Home leaves for AllCategories with Navigation 2 and the user; no interstitial is
			// shown on this path.
			Intent i = new Intent(this, AllCategories.class);

			Bundle b1 = new Bundle();
			b1.putInt("Navigation", 2);
			b1.putSerializable("UserModel", userM);
			i.putExtras(b1);
			finish();
			startActivity(i);

			break;

		default:
			break;
		}
	}

}
