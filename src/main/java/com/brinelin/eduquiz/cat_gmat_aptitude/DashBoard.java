/*
 * Shows the results of a category's tests from test_list, or of every test for the Overall tile,
 * each with its correct, incorrect and unattempted counts and its stars, and then the totals.
 * Opened by Questions right after a test, it first shows that test's counts. Back returns to where
 * it was opened from: the dashboard's categories, or the category's test list.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TestModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TmpQuizQuestions;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class DashBoard extends ActionBarActivity {

	List<TestModel> tests = new ArrayList<TestModel>();
	private CategoryModel category;
	private UserModel userM;
	// True when opened from the dashboard's categories, false when opened after a test.
	private boolean isFromDashboard;
	TableLayout tlDashBoard;
	private Tracker mTracker;
	private String name = "DashBoard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right, R.animator.push_out_left);
		setContentView(R.layout.dashboard);

		Intent intent = getIntent();
		category = (CategoryModel) intent.getSerializableExtra("category");
		userM = (UserModel) intent.getSerializableExtra("UserModel");
		isFromDashboard = intent.getBooleanExtra("isFromDashboard", true);
		TmpQuizQuestions tempQuizQuestions = (TmpQuizQuestions) intent.getSerializableExtra("tempQuizQuestions");
		mTracker = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

		tlDashBoard = (TableLayout) findViewById(R.id.tlDashBoard);
		if (tempQuizQuestions != null) {
			TextView tvTestResult = (TextView) findViewById(R.id.tvTestResult);
			tvTestResult.setVisibility(View.VISIBLE);
			tvTestResult.setText("Your Result\nCorrect Answers: " + tempQuizQuestions.getCorrectAnswers()
					+ "\nIncorrect Answers: " + tempQuizQuestions.getIncorrectAnswers()
					+ "\nUnattempted: " + tempQuizQuestions.getUnattemptedQuestions());
		}

		new GetTestResults().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent i;
		Bundle b = new Bundle();
		if (isFromDashboard) {
			i = new Intent(this, AllCategories.class);
			b.putInt("Navigation", 1);
		} else {
			i = new Intent(this, TestList.class);
			b.putSerializable("category", category);
		}
		b.putSerializable("UserModel", userM);
		i.putExtras(b);
		finish();
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_about:
			startActivity(new Intent(this, AboutUs.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// One row a test, then the totals; the stars are drawn as on the test tiles.
	private void populateResults() {
		tlDashBoard.removeAllViews();
		addRow("Test", "Correct", "Incorrect", "Unattempted", "Stars");

		int correct = 0, incorrect = 0, unattempted = 0;
		for (TestModel test : tests) {
			TableRow row = addRow(test.getTestName(), Integer.toString(test.getCorrectQuestions()),
					Integer.toString(test.getIncorrectQuestions()), Integer.toString(test.getUnattemptedQuestions()));
			RatingBar rb = new RatingBar(new ContextThemeWrapper(this, R.style.customRatingBar), null, 0);
			rb.setNumStars(3);
			rb.setStepSize(1.0f);
			rb.setIsIndicator(true);
			rb.setRating(test.getStarRating());
			row.addView(rb);

			correct += test.getCorrectQuestions();
			incorrect += test.getIncorrectQuestions();
			unattempted += test.getUnattemptedQuestions();
		}
		addRow("Total", Integer.toString(correct), Integer.toString(incorrect), Integer.toString(unattempted));
	}

	private TableRow addRow(String... cells) {
		TableRow row = new TableRow(this);
		for (String cell : cells) {
			TextView tv = new TextView(this);
			tv.setPadding(8, 8, 8, 8);
			tv.setText(cell);
			row.addView(tv);
		}
		tlDashBoard.addView(row);
		return row;
	}

	// The Overall tile of AllCategories stands for every test.
	public class GetTestResults extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(DashBoard.this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			tests.clear();
			Cursor testData;
			if ("Overall\n".equals(category.getCategoryName())) {
				testData = mDbHelper.getAllTests();
			} else {
				testData = mDbHelper.getAllTestsForCategory(category.getCategoryId());
			}
			if (testData.moveToFirst()) {
				do {
					TestModel tmTemp = new TestModel();
					tmTemp.setTestName(testData.getString(testData.getColumnIndex("test_name")));
					tmTemp.setCorrectQuestions(testData.getInt(testData.getColumnIndex("correct_questions")));
					tmTemp.setIncorrectQuestions(testData.getInt(testData.getColumnIndex("incorrect_questions")));
					tmTemp.setUnattemptedQuestions(testData.getInt(testData.getColumnIndex("unattempted_questions")));
					tmTemp.setStarRating(testData.getInt(testData.getColumnIndex("star_rating")));
					tests.add(tmTemp);
				} while (testData.moveToNext());
			}
			testData.close();
			mDbHelper.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			populateResults();
		}
	}
}
