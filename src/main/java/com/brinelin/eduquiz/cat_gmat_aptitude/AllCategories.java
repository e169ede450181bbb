/*
 * Shows the quiz categories from the local database as a two-column grid of coloured tiles, and a
 * tap opens the next screen chosen by the "Navigation" extra. initialize sets up the ad views and
 * starts GetCategories, which loads rows off the UI thread and then calls populateProductsData to
 * draw the table. The UserModel passed in is carried to every next screen. Its points grow when
 * the user watches an interstitial, and UpdateUserPoints then stores them in the database and in
 * shared preferences. The banner callbacks show or hide the ad container.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AllCategories extends ActionBarActivity implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener{
	TableLayout table;
	LinearLayout llAllCategories;
	/**
	 * GetCategories fills this list on a worker thread, and the UI thread reads it only after the
	 * load finishes. It is cleared before each load, so running the load again does not duplicate
	 * tiles.
	 */
	List<CategoryModel> categories = new ArrayList<CategoryModel>();
	private Tracker mTracker;
	/**
	 * Set in GetCategories.onPostExecute before populateProductsData reads it; the starting 1 is
	 * replaced on every load.
	 */
	private int NUM_ROWS = 1;
	private static final int NUM_COLS = 2;
	private UserModel userM;
	private MoPubView moPubView;
	private MoPubInterstitial mInterstitial;
	public static final String MyPREFERENCES = "MyPrefs";
	private SharedPreferences customSharedpreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Read from the "Navigation" extra, which defaults to 0. It picks where a tile tap leads and
	 * whether an Overall tile is added.
	 */
	private int navigation;
	private String name = "All Categories";
	/**
	 * True only between onInterstitialLoaded and onInterstitialDismissed; the earn-points menu
	 * item shows the ad only while it is set.
	 */
	private boolean isAdReady = false;
	/**
	 * Records that the current interstitial was clicked. This limits the click bonus to once per
	 * showing and lets the points toast say 50 or 100.
	 */
	private boolean isClicked = false;
	/**
	 * Holds whichever dialog was built last, so the shared dismiss listener closes that one.
	 */
	AlertDialog alertDialog;
	Button bDismiss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right, R.animator.push_out_left);
		setContentView(R.layout.all_categories);

		Intent intent = getIntent();
		this.navigation=intent.getIntExtra("Navigation",0);
		userM=(UserModel)intent.getSerializableExtra("UserModel");
		customSharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		editor = customSharedpreferences.edit();
		// initialize must run after setContentView because it looks up views in that layout. It
		// also sets mTracker, which onResume needs.
		initialize();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. The ads are then released, and
		// MainMenu is opened with the same UserModel so the earned points go back with it.
		super.onBackPressed();
		if (moPubView != null) {
			moPubView.destroy();
		}
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
		Intent i = new Intent(this, MainMenu.class);
		Bundle b = new Bundle();
		b.putSerializable("UserModel", userM);
		i.putExtras(b);
		finish();
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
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
	protected void onDestroy() {
		super.onDestroy();
		if (moPubView != null) {
			moPubView.destroy();
		}
		if (mInterstitial != null) {
			mInterstitial.destroy();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu_main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_about:
			aboutUs();
			break;

		case R.id.action_show_points:
			showPointsDialog();
			break;

		case R.id.action_earn_points:
			// The ad is offered only up to 400 points: exactly 400 still shows it, while 401 or
			// more shows the limit dialog instead.
			if (userM.getPoints() > 400) {
				showMaxPointsDialog();
			} else {
				if (isAdReady) {
					// Cleared before each showing so that a click on this ad earns its bonus once;
					// see onInterstitialClicked.
					isClicked = false;
					mInterstitial.show();
				} else {
					Toast.makeText(
							AllCategories.this,
							"Ad could not be loaded due to poor or no network connection!! Try again after sometime!!",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds a fresh dialog each time from the points layout and stores it in alertDialog, where
	 * button_click_listener finds it.
	 */
	private void showPointsDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.show_points_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();

		TextView tvShowPoints = (TextView) view.findViewById(R.id.tvShowPoints);
		tvShowPoints.setText("Current points are: " + userM.getPoints());

		bDismiss = (Button) view.findViewById(R.id.bDismiss);
		bDismiss.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();

		// The window attributes are copied first and only width and height are changed. The dialog
		// spans the screen width and keeps its other window settings.
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	/**
	 * Reuses the points layout but replaces its title and text with the limit message.
	 */
	private void showMaxPointsDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.show_points_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(view);
		alertDialog = builder.create();
		TextView tvPointsTitle = (TextView) view
				.findViewById(R.id.tvPointsTitle);
		TextView tvShowPoints = (TextView) view.findViewById(R.id.tvShowPoints);
		tvPointsTitle.setText("Limit Reached!");
		tvShowPoints
				.setText("Your total points exceed the maximum limit of 400 points. Please unlock some test to earn more points");

		bDismiss = (Button) view.findViewById(R.id.bDismiss);
		bDismiss.setOnClickListener(button_click_listener);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();

		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		alertDialog.show();
	}

	/**
	 * Shared by both dialogs. It reacts only to the dismiss button and closes the last dialog
	 * stored in alertDialog.
	 */
	private View.OnClickListener button_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bDismiss:
				alertDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	private void aboutUs() {
		Intent i = new Intent(AllCategories.this, AboutUs.class);
		startActivity(i);
	}

	/**
	 * Reads every category from the database on a worker thread, then lays out the grid on the UI
	 * thread.
	 */
	public class GetCategories extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) { 
			super.onProgressUpdate(values);

		}

		@Override
		protected String doInBackground(String... args) 
		{
			DataAdapter mDbHelper=new  DataAdapter(AllCategories.this);
			mDbHelper.createDatabase();

			mDbHelper.open();
			categories.clear();
			Cursor categoryData = mDbHelper.getCategories();

			// An empty cursor skips the loop and leaves categories empty. The row count is then
			// zero and the table stays empty.
			if(categoryData.getCount()>0 && categoryData.moveToFirst() == true)
			{
				do{
					CategoryModel tmTemp = new CategoryModel();
					tmTemp.setCategoryId(categoryData.getInt(categoryData.getColumnIndex("category_id")));
					tmTemp.setCategoryName(categoryData.getString(categoryData.getColumnIndex("category_name")));
					categories.add(tmTemp);
				}while(categoryData.moveToNext());
			}
			// The cursor and the helper are closed even when no rows came back.
			categoryData.close();
			mDbHelper.close();

			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Only the dashboard route (navigation 1) gets an extra Overall tile. Its id is one
			// past the count, for example 4 after three categories, so the tile switch sends it to
			// its default branch.
			if(navigation == 1)
			{
				CategoryModel overallCategory = new CategoryModel();
				overallCategory.setCategoryId(categories.size()+1);
				overallCategory.setCategoryName("Overall\n");
				categories.add(overallCategory);
			}

			// The row count is the tile count halved and rounded up: 5 tiles give 2 + 1 = 3 rows,
			// and 4 tiles give 2.
			if(categories.size()%2 != 0)
				NUM_ROWS = (int) Math.floor(categories.size()/2) + 1;
			else
				NUM_ROWS = categories.size()/2;
			// Must come after the row count, because populateProductsData sizes its grid from
			// NUM_ROWS.
			populateProductsData(); 
		}
	}

	/**
	 * Adds one TableRow per grid row and fills it left to right from categories, using index = col
	 * + row*2; for example, row 1, col 1 takes categories[3]. A slot past the end stays null and
	 * gets no view, so with an odd count the last row holds a single tile.
	 */
	private void populateProductsData() {
		CategoryModel[][] grid = new CategoryModel[NUM_ROWS][NUM_COLS];
		for(int row=0; row<NUM_ROWS; row++){
			TableRow tr = new TableRow(this);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 5, 10, 5);
			tr.setLayoutParams(params);
			tr.setPadding(0, 0, 0, 0);
			tr.setWeightSum(100);
			table.addView(tr);

			for(int col=0; col<NUM_COLS; col++){
				int index =  col+(row*NUM_COLS);

				if(index<=categories.size()-1)
					grid[row][col] = categories.get(index);
				else
					grid[row][col] = null;

				// A final copy, so the click listener below can capture this tile's category.
				final CategoryModel category = grid[row][col];

				if(grid[row][col]!=null){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;

					LinearLayout textLinear = new LinearLayout(this);
					textLinear.setOrientation(LinearLayout.VERTICAL);

					ImageView iv = new ImageView(this);
					// Ids 1 to 3 each get their own colour and icon. Any other id, including the
					// Overall tile, gets the default colour and icon.
					switch(category.getCategoryId())
					{
					case 1:textLinear.setBackgroundColor(Color.parseColor("#ED3B3B"));
					iv.setImageResource(R.drawable.quant1);
					break;
					case 2:textLinear.setBackgroundColor(Color.parseColor("#0A5BA0"));
					iv.setImageResource(R.drawable.gen_intel);
					break;
					case 3:textLinear.setBackgroundColor(Color.parseColor("#EB9309"));
					iv.setImageResource(R.drawable.english);
					break;
					default:textLinear.setBackgroundColor(Color.parseColor("#75AE1A"));
					iv.setImageResource(R.drawable.overall_icon);
					break;
					}
					iv.setLayoutParams(lp);
					iv.setPadding(0, 0, 0, 0);

					TextView tv = new TextView(this);
					tv.setText(grid[row][col].getCategoryName());
					tv.setPadding(0, 0, 0, 5);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setTypeface(null, Typeface.BOLD);
					tv.setMaxWidth(40);
					// Every label takes at least two lines, and the Overall name ends with a
					// newline.
					tv.setMinLines(2);

					textLinear.addView(iv);
					textLinear.addView(tv);
					textLinear.setPadding(10, 10, 10, 10);
					textLinear.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Each branch passes the tapped category and the UserModel to the next
							// screen and finishes this activity before starting it, so pressing
							// back there does not return here. A navigation value outside 0 to 3
							// makes a tap do nothing.
							if(navigation == 0){
								Intent i = new Intent(AllCategories.this, TestList.class);
								Bundle b = new Bundle();
								b.putSerializable("category", category);
								b.putSerializable("UserModel", userM);
								i.putExtras(b);
								finish();
								startActivity(i);
							}
							else if(navigation == 1){
								Intent i = new Intent(AllCategories.this, DashBoard.class);
								Bundle b = new Bundle();
								b.putSerializable("category", category);
								// Only the dashboard route adds the isFromDashboard flag.
								b.putBoolean("isFromDashboard",true);
								b.putSerializable("UserModel", userM);
								i.putExtras(b);
								finish();
								startActivity(i);
							}
							else if(navigation == 2){
								Intent i = new Intent(AllCategories.this, Bookmarks.class);
								Bundle b = new Bundle();
								b.putSerializable("category", category);
								b.putSerializable("UserModel", userM);
								i.putExtras(b);
								finish();
								startActivity(i);
							}
							else if(navigation == 3){
								Intent i = new Intent(AllCategories.this, TopicList.class);
								Bundle b = new Bundle();
								b.putSerializable("category", category);
								b.putSerializable("UserModel", userM);
								i.putExtras(b);
								finish();
								startActivity(i);
							}
						}
					});

					TableRow.LayoutParams l = new TableRow.LayoutParams();
					l.setMargins(0, 0, 10, 0);
					textLinear.setLayoutParams(l);
					tr.addView(textLinear);
				}
			}
		}
	}

	/**
	 * The views and tracker are set up first, then the banner and interstitial start loading. The
	 * category load comes last because its result needs table to be set already.
	 */
	private void initialize() {
		table = (TableLayout)findViewById(R.id.tlAllCategories);
		mTracker = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		llAllCategories = (LinearLayout)findViewById(R.id.llAllCategories);

		moPubView = (MoPubView) findViewById(R.id.adviewAllCategories);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);

		mInterstitial = new MoPubInterstitial(this,
				"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		// The listener is attached before load so that onInterstitialLoaded can set isAdReady.
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();

		new GetCategories().execute();
	}

	@Override
	public void onBannerClicked(MoPubView banner) {

	}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		// A collapsed banner hides its whole container; onBannerLoaded shows it again.
		llAllCategories.setVisibility(View.GONE);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		llAllCategories.setVisibility(View.VISIBLE);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		// Adds 50 points only on the first click during a showing; later clicks on the same ad add
		// nothing.
		if (!isClicked) {
			int points = userM.getPoints() + 50;
			userM.setPoints(points);
		}
		isClicked = true;
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		// The shown interstitial is replaced by a new one that starts loading. Until
		// onInterstitialLoaded fires, the menu shows the no-ad toast.
		isAdReady = false;
		mInterstitial.destroy();
		mInterstitial = new MoPubInterstitial(this,
				"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();

		// Every dismissal adds 50 points. Together with the click bonus, one viewing can earn 100,
		// for example taking 200 points to 300.
		int points = userM.getPoints() + 50;
		userM.setPoints(points);

		new UpdateUserPoints().execute();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {

	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		if (interstitial.isReady()) {
			isAdReady = true;
			// Rebuilds the options menu now that an ad is ready.
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {

	}

	/**
	 * Writes the user's current points to the database off the UI thread. It then copies the user
	 * fields into shared preferences and tells the user how many points were earned.
	 */
	public class UpdateUserPoints extends AsyncTask<String, Integer, String>
	   {
	       @Override
	       protected void onPreExecute() 
	       {
	           super.onPreExecute();
	       }

	       @Override
	       protected void onProgressUpdate(Integer... values) { 
	           super.onProgressUpdate(values);

	       }

	       @Override
	       protected String doInBackground(String... args) 
	       {
	    	   DataAdapter mDbHelper=new  DataAdapter(AllCategories.this);
				mDbHelper.createDatabase();
				
				mDbHelper.open();
				
				// The returned cursor is only moved and closed; no value is read from it.
				Cursor testData = mDbHelper.updateUserPoints(userM);
				testData.moveToFirst();
				
				testData.close();
				mDbHelper.close();
	           return null;
	       }

	       @Override
	       protected void onPostExecute(final String result) 
	       {
	    	   // Saved to MyPrefs, so the user id, terms flag and points stored there match the
	    	   // updated UserModel.
	    	   editor.putString("termsFlag", userM.getTermsFlag());
				editor.putLong("UserId", userM.getUserId());
				editor.putLong("Points", userM.getPoints());
				editor.commit();
				// isClicked still holds the click state of the ad just dismissed, so it picks the
				// 50 or 100 message. It is reset only after the 100 message.
				if (!isClicked) {

					Toast.makeText(
							AllCategories.this,
							"Congratulations!!\nYou have earned 50 points!!\n To earn more points, click on the '$' button at the top!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							AllCategories.this,
							"Congratulations!!\nYou have earned 100 points!!\n To earn more points, click on the '$' button at the top!",
							Toast.LENGTH_SHORT).show();
					isClicked = false;
				}
	           return;
	       }

	   }
}
