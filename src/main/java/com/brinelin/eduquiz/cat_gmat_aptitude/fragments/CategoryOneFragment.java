/*
 * Shows the tests of one category as a two-column grid of colored tiles and lets the user start an
 * unlocked test or spend points to unlock a locked one. On resume, GetTestList reads the
 * category's tests from the database into the shared tests list, sizes the grid, and
 * populateProductsData builds one tile per test. A tile click stores the test in currentTest and
 * opens one of three dialogs, all served by button_click_listener. Unlocking lowers the user's
 * points in memory and runs UpdateUserPoints, which saves the points and unlock in the database
 * and preferences and recolors that tile.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelin.eduquiz.cat_gmat_aptitude.Questions;
import com.brinelin.eduquiz.cat_gmat_aptitude.R;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TestModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"InflateParams", "UseSparseArrays"})
public class CategoryOneFragment extends Fragment {

    // Host activity captured in onAttach; every context, inflater and preferences lookup here goes
    // through it, so it must be set before onCreateView runs.
    private FragmentActivity mActivity;

    private static final int NUM_COLS = 2;
    // Tests of the current category, filled by GetTestList, read by the grid builder and by
    // UpdateUserPoints; emptied on pause so that the next resume reloads it.
    List<TestModel> tests = new ArrayList<>();
    // Grid height, recomputed from the test count after each load; populateProductsData relies on
    // it being set first.
    private int NUM_ROWS = 1;
    private AlertDialog alertDialog;
    private View view;
    private Button bStartTest;
    private Button bCancelTest;
    private Button bUnlockTest;
    private Button bCancelPoints;
    private CategoryModel category;
    private UserModel userM;
    View rootView;
    TableLayout table;
    // Test whose tile was last clicked; the dialog buttons and UpdateUserPoints all act on it.
    TestModel currentTest;

    private SharedPreferences customSharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    private SharedPreferences.Editor editor;


    // Category id passed in through newInstance; 0 or less disables both database tasks.
    int id = 0;

    // Tile layout per test id, so UpdateUserPoints can recolor one tile without rebuilding the
    // grid; a rebuild overwrites entries with the same id.
    HashMap<Integer,LinearLayout> hmTestLayouts = new HashMap<Integer, LinearLayout>();

    // Arguments go into a Bundle so they survive fragment re-creation; onCreateView reads them
    // back under the same three keys.
    public static CategoryOneFragment newInstance(CategoryModel category,UserModel userM,int id) {
        CategoryOneFragment f = new CategoryOneFragment();

        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putSerializable("UserModel", userM);
        args.putInt("Id", id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_category_one, container, false);
        table = (TableLayout)rootView.findViewById(R.id.tableCategory1);

        // The serialized category and user come back as instances of their own, so point changes
        // made here do not reach the caller's objects.
        category = (CategoryModel) getArguments().getSerializable("category");
        userM = (UserModel)getArguments().getSerializable("UserModel");
        id=getArguments().getInt("Id");
                
        // The editor is kept for UpdateUserPoints to write the user's points back.
        customSharedpreferences = mActivity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = customSharedpreferences.edit();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here and in onPause makes onResume see an empty list and query the database
        // again, so unlocks and ratings changed elsewhere are picked up.
        if(tests!=null){
            tests.clear();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(tests!=null){
            tests.clear();
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The load runs only when the list is empty, so each pause and resume pair costs one
        // query.
        if(tests.size()==0 && id>0){        	
        	new GetTestList().execute(id);
        }
    }
    
    // Rebuilds the whole grid from tests: cell (row, col) takes tests[col + row*2], so with 5
    // tests and 3 rows the last row has one tile and its second cell stays empty.
    private void populateProductsData(){
    	table.removeAllViews();
		
    	TestModel[][] grid = new TestModel[NUM_ROWS][NUM_COLS];
		
		// Test id of the first tile; every other tile's color comes from its id's distance to this
		// one.
		int rootId=-1;
		
		for (int row = 0; row < NUM_ROWS; row++){
			
			TableRow tableRow = new TableRow(mActivity.getBaseContext());
			TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			trParams.setMargins(10, 5, 10, 5);
			tableRow.setLayoutParams(trParams);
			tableRow.setPadding(0, 0, 0, 0);
			table.addView(tableRow);
			for (int col = 0; col < NUM_COLS; col++) {
				if(col+(row*NUM_COLS)<=tests.size()-1){
					grid[row][col] = tests.get(col+(row*NUM_COLS));
				}else{
					grid[row][col] = null;
				}

				final TestModel test=grid[row][col];
				if (grid[row][col] != null){
					final LinearLayout textLinear = new LinearLayout(mActivity.getBaseContext());
					textLinear.setOrientation(LinearLayout.VERTICAL);
					
					// the first test of the category is the reference for the color cycle
					if(row==0 && col==0){
						rootId = test.getTestId();				
						
					}
					

					
					int colorIndex = 0;

					if(row==0 && col==0){
						colorIndex = 0;
					}else{
						// The color follows the gap in test ids, not the position: with rootId 10,
						// test 13 gives 3 and test 16 gives 0, the same color as the first tile.
						// An id below rootId gives a negative remainder that no case matches,
						// leaving the tile without a set background.
						colorIndex =(test.getTestId()-rootId)%6;
						
					}

					switch (colorIndex) {
					
		            case 0:
		            	textLinear.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
		                break;
		            case 1:
		            	textLinear.setBackgroundColor(Color.parseColor("#F20A5BA0"));
		                break;
		            case 2:
		            	textLinear.setBackgroundColor(Color.parseColor("#F2EB9309"));
		                break;
		            case 3:
		            	textLinear.setBackgroundColor(Color.parseColor("#F214A4A9"));
		                break;
		            case 4:
		            	textLinear.setBackgroundColor(Color.parseColor("#F275AE1A"));
		                break;
		            case 5:
		            	textLinear.setBackgroundColor(Color.parseColor("#F2b00e3f"));
		                break;
					}
					
					// Only "0" marks a locked tile; its grey replaces the cycle color just set,
					// and any other value keeps that color.
					if(test.getIsUnlocked().equals("0"))
					textLinear.setBackgroundColor(Color.parseColor("#666666"));

					// Create ImageView
					ImageView iv = new ImageView(mActivity.getBaseContext());
					iv.setImageResource(R.drawable.test_list);																
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(lp);
					iv.setPadding(0, 5, 0, 0);					

					// Create RatingBar
					RatingBar rb = new RatingBar(new ContextThemeWrapper(mActivity.getBaseContext(),R.style.customRatingBar), null, 0);					
					// Display-only three-star bar stepping in whole stars; setting it
					// non-focusable keeps clicks on the tile itself.
					rb.setNumStars(3);
					rb.setStepSize(1.0f);
					rb.setIsIndicator(true);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					lp1.gravity = Gravity.CENTER;
					lp1.setMargins(0, 0, 0, 0);
					rb.setLayoutParams(lp1);					
					rb.setPadding(0, 0, 0, 5);
					rb.setFocusable(false);
					
					// Ratings 0 to 3 map onto the bar directly; any other value leaves the bar at
					// its initial rating.
					switch (test.getStarRating()) {
				
			            case 0:
			            	rb.setRating(0);
			                break;
			            case 1:
			            	rb.setRating(1);
			            	break;
			            case 2:
			            	rb.setRating(2);
			            	break;
			            case 3:
			            	rb.setRating(3);
			            	break;
			            
					}
					
					// Create TextView
					TextView tv = new TextView(mActivity.getBaseContext());
					tv.setText(grid[row][col].getTestName());
					tv.setPadding(0, 0, 0, 5);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setMinLines(2);
					
					// Add ImageView To LinearLayout
					textLinear.addView(iv);
					// Add RatingBar To LinearLayout
					textLinear.addView(rb);
					// Add TextView To LinearLayout
					textLinear.addView(tv);
					
					
					textLinear.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Unlocked tests open the start dialog; locked ones open the
							// earn-points dialog when the user has fewer points than the test
							// costs, otherwise the unlock dialog. Each branch records the test
							// first because the dialog buttons read currentTest.
							if (test.getIsUnlocked().equals("1")) {
								currentTest = test;
								showAlertDialogStartTest();
            				} else if (userM.getPoints() < test.getPointsValue()) {
            					currentTest = test;
            					showEarnPointsDialog();
            				} else if (userM.getPoints() >= test.getPointsValue()) {
            					currentTest = test;
            					showUnlockTestDialog();
            				}
						}
					});
					
					TableRow.LayoutParams cellParams = new TableRow.LayoutParams();
					cellParams.setMargins(0,0,10,0);
					textLinear.setLayoutParams(cellParams);
					
					// Registered by test id so a later unlock can find and recolor this tile.
					hmTestLayouts.put(test.getTestId(), textLinear);
					
					tableRow.addView(textLinear);
				}
			}
		}
    }
    

	// Shared by all three dialogs; each dialog replaces alertDialog, so dismiss always closes the
	// one currently showing.
	private View.OnClickListener button_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
	
			case R.id.bStartTest:
				Intent intent = new Intent(mActivity.getBaseContext(),
						Questions.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("category", category);
				bundle.putSerializable("test", currentTest);
				bundle.putSerializable("UserModel", userM);
				intent.putExtras(bundle);
				// The host activity is finished before Questions starts, passing category, test
				// and user as serialized extras.
				mActivity.finish();// close activity Tests
				startActivity(intent);// Start Questions Activity
				alertDialog.dismiss();
				break;
	
			case R.id.bCancelTest:
				alertDialog.dismiss();
				break;
	
			case R.id.bUnlockTest:
				
				// Points are deducted in memory at once; the database and preferences see the new
				// total only when UpdateUserPoints runs.
				int points = userM.getPoints() - currentTest.getPointsValue();
                userM.setPoints(points);				             		
				alertDialog.dismiss();
				
				// Without a positive category id the deduction stays in memory only and the tile
				// is not recolored.
				if(id>0)
            		new UpdateUserPoints().execute(id);
				
         		break;
	
			case R.id.bCancelPoints:
				alertDialog.dismiss();
				break;
	
			}
		}
	};
	
	// Shown when the user can afford the test; only the unlock button gets a listener here, so
	// other controls in the layout rely on cancelable dismissal.
	public void showUnlockTestDialog(){
		
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.unlock_test_alert_dialog, null);

        //building a custom alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();

        bUnlockTest= (Button) view.findViewById(R.id.bUnlockTest);

        bUnlockTest.setOnClickListener(button_click_listener);

        //custom alert dialog width and height
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        // Copies the shown window's attributes so only width and height change, making the dialog
        // span the screen width.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}
	
	// Shown when the user cannot afford a locked test; its cancel button only dismisses.
	public void showEarnPointsDialog(){
		
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.earn_points_alert_dialog, null);

        //building a custom alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(view);           
        alertDialog = builder.create();
        alertDialog.show();

        bCancelPoints= (Button) view.findViewById(R.id.bCancelPoints);        

        bCancelPoints.setOnClickListener(button_click_listener);
        

        //custom alert dialog width and height
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}

	// Shown for unlocked tests; start launches Questions and cancel dismisses.
	public void showAlertDialogStartTest(){
		
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.start_test_alert_dialog, null);

        //building a custom alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(view);           
        alertDialog = builder.create();
        alertDialog.show();

        bStartTest= (Button) view.findViewById(R.id.bStartTest);
        bCancelTest = (Button) view.findViewById(R.id.bCancelTest);

        bStartTest.setOnClickListener(button_click_listener);
        bCancelTest.setOnClickListener(button_click_listener);

        //custom alert dialog width and height
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
	}
	
	// Loads the category's tests off the UI thread, then puts them in tests and sizes and builds
	// the grid on the UI thread.
	class GetTestList extends AsyncTask<Integer, Integer, String> {
		// Filled off the UI thread and handed to tests in onPostExecute, so a pause that clears
		// tests meanwhile never races this load.
		List<TestModel> loadedTests = new ArrayList<>();

		@Override
        protected void onPreExecute() {            
            super.onPreExecute();
            
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            
        }

        @Override
        protected String doInBackground(Integer... args) {        	
        	DataAdapter mDbHelper = new DataAdapter(mActivity.getBaseContext());
            mDbHelper.createDatabase();
            mDbHelper.open();
            
        	int id = args[0];
        	Cursor testData = mDbHelper.getAllTestsForCategory(id);
			
			// An empty result leaves the list empty, and onPostExecute then builds no grid.
			if(testData.getCount()>0){			
				if (testData.moveToFirst()) {
					do {
		                TestModel tmTemp = new TestModel();
		                tmTemp.setTestId(testData.getInt(testData.getColumnIndex("test_id")));
		                tmTemp.setTestName(testData.getString(testData.getColumnIndex("test_name")));
		                tmTemp.setTotalQuestions(testData.getInt(testData.getColumnIndex("total_questions")));
		                tmTemp.setCorrectQuestions(testData.getInt(testData.getColumnIndex("correct_questions")));
		                tmTemp.setIncorrectQuestions(testData.getInt(testData.getColumnIndex("incorrect_questions")));
		                tmTemp.setUnattemptedQuestions(testData.getInt(testData.getColumnIndex("unattempted_questions")));
		                tmTemp.setStarRating(testData.getInt(testData.getColumnIndex("star_rating")));
		                tmTemp.setIsUnlocked(testData.getString(testData.getColumnIndex("is_unlocked")));
		                tmTemp.setPointsValue(testData.getInt(testData.getColumnIndex("points_value")));
		                
		                loadedTests.add(tmTemp);
		                
					} while (testData.moveToNext());
				}            	
        	
			}
			
			testData.close();
            mDbHelper.close();
        	
			return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	tests = loadedTests;
        	// Rounds the row count up for an odd count: 5 tests give 5/2 = 2, plus 1, so 3 rows; 4
        	// tests give 2 rows; 0 tests give 0.
        	if(tests.size()%2!=0){
    			NUM_ROWS = (int) Math.floor(tests.size()/2) + 1;
    		}else{
    			NUM_ROWS = tests.size()/2;
    		}                     
            // With no tests the previous grid is left on screen as it was.
            if(tests.size()>0)
            populateProductsData(); 
           
        }
	}
	
	// Saves an unlock started by the unlock button, then updates the list, preferences and tile on
	// the UI thread.
	public class UpdateUserPoints extends
    AsyncTask<Integer, Integer, Integer> {
    // The test paid for, taken when the unlock is confirmed, so a tile tapped before this runs
    // does not take its place.
    private final TestModel currentTest = CategoryOneFragment.this.currentTest;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected Integer doInBackground(Integer... args) {
        DataAdapter mDbHelper = new DataAdapter(
                mActivity.getBaseContext());
        mDbHelper.createDatabase();
        mDbHelper.open();
        // Saves the in-memory points total, then updates currentTest through updateLinkage; each
        // returned cursor is only moved and closed.
        Cursor testData = mDbHelper.updateUserPoints(userM);
        testData.moveToFirst();
        testData.close();

        testData = mDbHelper.updateLinkage(currentTest);
        testData.moveToFirst();
        testData.close();

        int id = args[0];

        // Looks up the category's root test so the tile color can be computed like in the grid;
        // with no row the result stays 0.
        testData = mDbHelper.getRootTestId(id);

        int testId=0;

        if (testData.getCount() > 0) {
            if (testData.moveToFirst()) {
                testId = testData.getInt(testData
                        .getColumnIndex("test_id"));
            }
        }

        testData.close();
        mDbHelper.close();

        return testId;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Marks the test unlocked in the list so the click handler starts it directly next time
        // without a reload.
        for (TestModel t : tests) {
            if (t.getTestId() == currentTest.getTestId()) {
                t.setIsUnlocked("1");
                break;
            }
        }

        // Writes terms flag, user id and new points into the shared preferences so other screens
        // read the updated total.
        editor.putString("termsFlag",
                userM.getTermsFlag());
        editor.putLong("UserId",
                userM.getUserId());
        editor.putLong("Points", userM.getPoints());
        editor.commit();

        Toast.makeText(mActivity.getBaseContext(),
                "Your Points Are "
                        + Integer.toString(userM
                        .getPoints()),
                Toast.LENGTH_SHORT).show();


        LinearLayout layout = hmTestLayouts.get(currentTest.getTestId());


        // The remainder matches populateProductsData only when result equals the grid's rootId; a
        // result of 0 or a smaller current test id changes the color index, and a negative one
        // matches no case.
        int colorIndex ;

        // color relative to the category's root test, as in the test grid
        if(result==currentTest.getTestId())
            colorIndex=0;
        else
            colorIndex = (currentTest.getTestId()-result)%6;



        switch (colorIndex) {

            case 0:
                layout.setBackgroundColor(Color.parseColor("#F2ED3B3B"));
                break;
            case 1:
                layout.setBackgroundColor(Color.parseColor("#F20A5BA0"));
                break;
            case 2:
                layout.setBackgroundColor(Color.parseColor("#F2EB9309"));
                break;
            case 3:
                layout.setBackgroundColor(Color.parseColor("#F214A4A9"));
                break;
            case 4:
                layout.setBackgroundColor(Color.parseColor("#F275AE1A"));
                break;
            case 5:
                layout.setBackgroundColor(Color.parseColor("#F2b00e3f"));
                break;
        }


    }
}
}
