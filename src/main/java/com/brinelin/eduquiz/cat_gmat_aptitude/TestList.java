/*
 * Shows the tests of one category as three swipeable pages, keeping a ViewPager and the action-bar
 * tabs in step and tinting each tab's custom view by its label. The incoming CategoryModel picks
 * the starting page and is updated as the user swipes. A MoPub banner and an interstitial also run
 * here. A menu action shows the interstitial, and its dismissal (plus a first click) adds points
 * to the UserModel. UpdateUserPoints then writes those points to the database and to
 * SharedPreferences. A screen view is sent to analytics on each resume.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.TabsPagerAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

@SuppressLint("InflateParams")
public class TestList extends ActionBarActivity implements ActionBar.TabListener,MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener {

	/**
	 * Must equal the length of tabs, since the adapter is built with this page count while one tab
	 * is added per entry in tabs.
	 */
	private static final int NO_OF_TABS = 3;
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	/**
	 * Order matters: a tab's index is its page index and equals the category id minus one, e.g.
	 * "DI & LR" is index 1 for category id 2. The same labels are matched in the tab callbacks to
	 * pick colours, so renaming one here means renaming it there too.
	 */
	private String[] tabs = {"Quantitative Ability","DI & LR","Reading Comprehension"};
	private UserModel userM;
	CategoryModel category;
	private Tracker mTracker;
	private String name = "Test List";

	private MoPubInterstitial mInterstitial;
	public static final String MyPREFERENCES = "MyPrefs";
	private SharedPreferences customSharedpreferences;
	private SharedPreferences.Editor editor;
	private MoPubView moPubView;
	LinearLayout llTestList;
	
	/**
	 * Set by onInterstitialLoaded once an interstitial is ready and cleared on dismissal; the
	 * earn-points item shows the ad only while it is true.
	 */
	private boolean isAdReady = false;
	/**
	 * Records whether the current interstitial was clicked; it stops repeated clicks from paying
	 * twice and tells the reward toast whether 50 or 100 points were earned.
	 */
	private boolean isClicked = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right,R.animator.push_out_left);

		setTheme(R.style.CustomActionbartab);
		setContentView(R.layout.test_list);
		
		Intent intent = getIntent();
		// Both extras are needed: category chooses the starting page below, and userM carries the
		// points every reward updates.
		category = (CategoryModel)intent.getSerializableExtra("category");
		userM = (UserModel)intent.getSerializableExtra("UserModel");
		
		llTestList = (LinearLayout)findViewById(R.id.llTestList);
		mTracker = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		
		moPubView = (MoPubView) findViewById(R.id.adviewTestList);
		// The banner container llTestList is shown and hidden by the banner callbacks below rather
		// than here.
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);
		
		// Loaded up front so it may already be ready when the earn-points item is chosen; its
		// callbacks come back to this activity.
		mInterstitial = new MoPubInterstitial (this,"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();
		
		customSharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// One editor is kept for the activity's life; UpdateUserPoints writes through it after
		// each reward.
		editor = customSharedpreferences.edit();
		
		viewPager = (ViewPager) findViewById(R.id.pager1);
		actionBar = getSupportActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager(),
										NO_OF_TABS,
										category,
										userM
										);
		viewPager.setAdapter(mAdapter);

		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (String tab_name : tabs) {
			
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.custom_tab_layout, null);

			TextView tvTabName = (TextView) view.findViewById(R.id.tvTabName);
			RelativeLayout rlTabName = (RelativeLayout)view.findViewById(R.id.rlTabName);
			
			tvTabName.setText(tab_name);
			// Unselected tabs get the translucent form of their colour, the same RGB with an alpha
			// prefix; onTabSelected swaps in the opaque form and onTabUnselected restores this
			// one.
			if(tab_name.equalsIgnoreCase("Quantitative Ability"))
			{
				rlTabName.setBackgroundColor(Color.parseColor("#80ED3B3B"));
			}
			else if(tab_name.equalsIgnoreCase("DI & LR"))
			{
				rlTabName.setBackgroundColor(Color.parseColor("#800A5BA0"));
			}
			else if(tab_name.equalsIgnoreCase("Reading Comprehension"))
			{
				rlTabName.setBackgroundColor(Color.parseColor("#80EB9309"));
			}
			
			// Each tab uses its inflated view as custom view, so the callbacks can later find
			// tvTabName, rlTabName and tvTab1 inside it.
			actionBar.addTab(actionBar.newTab().setTabListener(this)
					.setCustomView(view));
		}

		// Category ids start at 1 while pages and tabs start at 0, so id 3 opens "Reading
		// Comprehension" at index 2; false jumps there without a scroll animation.
		viewPager.setCurrentItem(category.getCategoryId()-1, false);
		actionBar.setSelectedNavigationItem(category.getCategoryId()-1);

		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// on changing the page make respective tab selected
				actionBar.setSelectedNavigationItem(position);
				// Keeps category in step with the visible page, inverting the minus one above:
				// swiping to index 0 stores id 1.
				category.setCategoryId(position+1);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Tapping a tab moves the pager, and swiping moves the tab through the page listener, so
		// both routes end on the same page.
		viewPager.setCurrentItem(tab.getPosition());

		View view = tab.getCustomView();
		TextView tvTab = (TextView) view.findViewById(R.id.tvTab1);
		// tvTab1 is visible only on the selected tab; onTabUnselected hides it again.
		tvTab.setVisibility(View.VISIBLE);

		TextView tvTabName = (TextView) view.findViewById(R.id.tvTabName);
		String tab_name = tvTabName.getText().toString();

		RelativeLayout rlTabName = (RelativeLayout)view.findViewById(R.id.rlTabName);
		// Opaque colour for the selected tab, the same RGB as the translucent one set when the
		// tabs are added.
		if(tab_name.equalsIgnoreCase("Quantitative Ability"))
		{
			rlTabName.setBackgroundColor(Color.parseColor("#ED3B3B"));
		}
		else if(tab_name.equalsIgnoreCase("DI & LR"))
		{
			rlTabName.setBackgroundColor(Color.parseColor("#0A5BA0"));
		}
		else if(tab_name.equalsIgnoreCase("Reading Comprehension"))
		{
			rlTabName.setBackgroundColor(Color.parseColor("#EB9309"));
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {
		
		View view = tab.getCustomView();
		TextView tvTab = (TextView) view.findViewById(R.id.tvTab1);
		// Reverses onTabSelected by hiding the marker and restoring the translucent colour, so
		// only one tab looks selected at a time.
		tvTab.setVisibility(View.GONE);

		TextView tvTabName = (TextView) view.findViewById(R.id.tvTabName);
		String tab_name = tvTabName.getText().toString();
		RelativeLayout rlTabName = (RelativeLayout)view.findViewById(R.id.rlTabName);
		if(tab_name.equalsIgnoreCase("Quantitative Ability"))
		{
			rlTabName.setBackgroundColor(Color.parseColor("#80ED3B3B"));
		}
		else if(tab_name.equalsIgnoreCase("DI & LR"))
		{
			rlTabName.setBackgroundColor(Color.parseColor("#800A5BA0"));
		}
		else if(tab_name.equalsIgnoreCase("Reading Comprehension"))
		{
			rlTabName.setBackgroundColor(Color.parseColor("#80EB9309"));
		}
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		mTracker.setScreenName(name);
		// A screen view is sent on every resume, so coming back to this screen counts again.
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
		if (moPubView!= null) {
			moPubView.destroy();
		}
		
		if(mInterstitial != null)
		{
			mInterstitial.destroy();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		if (moPubView!= null) {
			moPubView.destroy();
		}
		
		if(mInterstitial != null)
		{
			mInterstitial.destroy();
		}
	
		// Goes back to AllCategories explicitly, passing Navigation 0 and the user with any points
		// earned here, then finishes this screen.
		Intent i = new Intent(this, AllCategories.class); 
		Bundle b = new Bundle();
		b.putInt("Navigation", 0);
		b.putSerializable("UserModel", userM);
		i.putExtras(b);
		finish();
		startActivity(i);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.mainmenu_main_actions, menu);

	  return super.onCreateOptionsMenu(menu);
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) { 
		    case R.id.action_about:
		        aboutUs();
		        return true;
		        
		    case R.id.action_show_points:
		        showPointsDialog();
		        return true;
		        
		    case R.id.action_earn_points:
		    	// Rewards stop above 400 points. At 401 the limit dialog shows instead of an ad,
		    	// while at exactly 400 one more ad can still be watched. With no ready ad, a toast
		    	// reports the loading failure.
		    	if(userM.getPoints() > 400)
		    	{
		    		showMaxPointsDialog();
		    	}
		    	else if(isAdReady)
		    	{
		    		// Reset before showing so the click bonus can be earned once for this ad.
		    		isClicked = false;
		    		mInterstitial.show();
		    	}
		    	else
		    	{
		    		Toast.makeText(this, "Ad could not be loaded due to poor or no network connection!! Try again after sometime!!",Toast.LENGTH_SHORT).show();
		    	}
		    	return true;
		     
		    default: 
		        return super.onOptionsItemSelected(item);
		} 
	}
	
	/**
	 * Shared by both dialogs; the dismiss listener closes whichever dialog was built last.
	 */
	AlertDialog alertDialog;
	Button bDismiss;

	/**
	 * Builds a dialog from show_points_alert_dialog that shows userM's current points, widened to
	 * the screen width.
	 */
	private void showPointsDialog()
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.show_points_alert_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setView(customView);

		alertDialog = builder.create();
		TextView tvShowPoints = (TextView) customView.findViewById(R.id.tvShowPoints);

		tvShowPoints.setText("Current points are: "+userM.getPoints());
		
		bDismiss = (Button)customView.findViewById(R.id.bDismiss);
		bDismiss.setOnClickListener(button_click_listener);
		
		// Copies the window's own attributes and changes only the size, so the dialog spans the
		// screen width and wraps its content height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		alertDialog.show();
	}
	
/**
 * Reuses the points layout but overwrites its title and text to explain the 400 point limit; the
 * same sizing steps follow.
 */
private void showMaxPointsDialog()
{
	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View customView = inflater.inflate(R.layout.show_points_alert_dialog, null);

	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setCancelable(true);
	builder.setView(customView);

	alertDialog = builder.create();
	TextView tvPointsTitle = (TextView) customView.findViewById(R.id.tvPointsTitle);
	TextView tvShowPoints = (TextView) customView.findViewById(R.id.tvShowPoints);
	
	tvPointsTitle.setText("Limit Reached!");
	tvShowPoints.setText("Your total points exceed the maximum limit of 400 points. Please unlock some test to earn more points");
	
	bDismiss = (Button)customView.findViewById(R.id.bDismiss);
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
	 * Only bDismiss is handled; any other id falls through the switch and does nothing.
	 */
	private View.OnClickListener button_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId()) {

			case R.id.bDismiss:
				alertDialog.dismiss();
				break;
			}
		}
	};
	
	private void aboutUs() {
		Intent i = new Intent(this, AboutUs.class);
		startActivity(i);
	}


	//MoPub implementation
	

	@Override
	public void onBannerClicked(MoPubView banner) {}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		// The container is hidden on collapse and shown again in onBannerLoaded, so it only takes
		// space while a banner is loaded.
		llTestList.setVisibility(View.GONE);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		llTestList.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		
		// A click earns 50 points once, on top of the 50 given on dismissal
		if(!isClicked)
		{
			int points = userM.getPoints();
			points += 50;
			userM.setPoints(points);
		}
		
		// Set after the check so further clicks on the same ad add nothing. It is cleared when the
		// next ad is shown or after the reward toast.
		isClicked = true;
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			// A new interstitial is created and loaded after each dismissal so the next
			// earn-points request has an ad; isAdReady stays false until that one reports loaded.
			isAdReady = false;
			mInterstitial.destroy();
			mInterstitial = new MoPubInterstitial (this,"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
			mInterstitial.setInterstitialAdListener(this);
			mInterstitial.load();

		// Dismissal always pays 50 points. A user at 380 who dismisses without clicking ends at
		// 430, or at 480 if the ad was clicked first.
		int points = userM.getPoints();
		points += 50;
		userM.setPoints(points);
		// Points are saved only here, on dismissal, so a click bonus is written together with the
		// dismissal bonus in one update.
		new UpdateUserPoints().execute();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		if(interstitial.isReady())
		{
			isAdReady = true;
			// Rebuilds the options menu once an ad is ready.
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) 
	{
	}
	
	/**
	 * Writes userM's points to the database off the main thread, then mirrors the user into
	 * SharedPreferences and tells the user how much was earned.
	 */
	public class UpdateUserPoints extends AsyncTask<String, Integer, String> 
	  {
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected String doInBackground(String... args) 
		{	
	        DataAdapter mDbHelper = new DataAdapter(TestList.this);
	        mDbHelper.createDatabase();
	        mDbHelper.open();
	        // The returned cursor is only moved and closed; the update call is what this task is
	        // for.
	        Cursor testData = mDbHelper.updateUserPoints(userM);
	        testData.moveToFirst();
	        testData.close();
	        mDbHelper.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the database write; the keys termsFlag, UserId and
			// Points in MyPrefs hold the user's latest state.
			editor.putString("termsFlag", userM.getTermsFlag());
			editor.putLong("UserId", userM.getUserId());
			editor.putLong("Points", userM.getPoints());
			editor.commit();
			// isClicked still holds the state of the ad just dismissed, so the toast says 100 when
			// the click bonus was also paid, and the flag is then cleared.
			if(!isClicked)
			{
				Toast.makeText(TestList.this,"Congratulations!!\nYou have earned 50 points!!\n To earn more points, click on the '$' button at the top!",Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(TestList.this,"Congratulations!!\nYou have earned 100 points!!\n To earn more points, click on the '$' button at the top!",Toast.LENGTH_SHORT).show();
				isClicked = false;
			}
		}
	  }
}
