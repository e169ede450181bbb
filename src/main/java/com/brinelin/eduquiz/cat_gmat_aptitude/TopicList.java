/*
 * Lists the topics of one category, read from the local database and shown through
 * TopicListViewArrayAdater together with the current user. GetTopicList reloads the topics on
 * every resume, filling a new topics list in the background and binding it to the ListView
 * afterwards. The screen also carries a MoPub banner, shown only once loaded, and an interstitial
 * that is shown when the user backs out to AllCategories.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.TopicListViewArrayAdater;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.CategoryModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TopicModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class TopicList extends ActionBarActivity implements View.OnClickListener,MoPubInterstitial.InterstitialAdListener,MoPubView.BannerAdListener{
	
	ListView lvTopicList;
	TopicListViewArrayAdater adapter;
	/**
	 * Replaced by GetTopicList on a background thread with a new list, read in its onPostExecute;
	 * the list that the shown adapter holds is never changed, and results do not pile up across
	 * resumes.
	 */
	List<TopicModel> topics = new ArrayList<TopicModel>(); 
	private UserModel userM;
	private CategoryModel category;
	private Tracker mTracker;
	private String name = "TopicList";
	private MoPubInterstitial mInterstitial;
	private MoPubView moPubView;
	LinearLayout llTopicList;
	/**
	 * Becomes true once the interstitial reports ready; only onBackPressed reads it.
	 */
	private boolean isAdReady = false;
	public static final String MyPREFERENCES = "MyPrefs";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right,R.animator.push_out_left);

		setContentView(R.layout.topic_list);
			
		Intent intent = getIntent();
		userM = (UserModel)intent.getSerializableExtra("UserModel");
		category = (CategoryModel)intent.getSerializableExtra("category");
		
		mTracker = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		// initialize finds the views and starts both ads; the topics themselves are loaded later,
		// in onResume.
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Runs on every resume, including the first, so the list reflects the database each time
		// the screen comes back.
		new GetTopicList().execute();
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
		
		// Goes back to AllCategories explicitly with Navigation 3 and the user, finishing this
		// screen; the interstitial is shown after that only if one loaded in time.
		Intent i = new Intent(this, AllCategories.class); 
		Bundle b = new Bundle();
		b.putInt("Navigation", 3);
		b.putSerializable("UserModel", userM);
		i.putExtras(b);
		finish();
		startActivity(i);
		if(isAdReady)
		{
			mInterstitial.show();
		}
	}
	
  @Override
  public void onClick(View v) {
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
	
	private void initialize()
	{
		lvTopicList = (ListView)findViewById(R.id.lvTopicList);
		
		mTracker = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		llTopicList = (LinearLayout)findViewById(R.id.llTopicList);
		// The container llTopicList is made visible by onBannerLoaded and hidden by
		// onBannerCollapsed.
		moPubView = (MoPubView) findViewById(R.id.adviewTopicList);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		moPubView.setBannerAdListener(this);
		
		// Loaded when the screen opens so it may be ready by the time the user presses back.
		mInterstitial = new MoPubInterstitial (this,"YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
		mInterstitial.setInterstitialAdListener(this);
		mInterstitial.load();
	}
	
	//MoPub implementation
	

	@Override
	public void onBannerClicked(MoPubView banner) {}

	@Override
	public void onBannerCollapsed(MoPubView banner) {
		llTopicList.setVisibility(View.GONE);
	}

	@Override
	public void onBannerExpanded(MoPubView banner) {}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		llTopicList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		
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
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) 
	{
	}
	
    public class GetTopicList extends AsyncTask<String, Integer, String> 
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
	        DataAdapter mDbHelper = new DataAdapter(TopicList.this);
	        mDbHelper.createDatabase();
	        mDbHelper.open();
	        topics = new ArrayList<TopicModel>();
	        // Topics are fetched by the category id passed in the intent; each row becomes a
	        // TopicModel built from its topic_id and topic_name columns.
	        Cursor topicData = mDbHelper.getTopics(category.getCategoryId());
	        //If we have data then we need to cache it
	        if(topicData.getCount() > 0)
	        {
	        	if(topicData.moveToFirst())
	        	{
	        		do
	        		{
	        			TopicModel tmTemp = new TopicModel();
	        			tmTemp.setTopicId(topicData.getInt(topicData.getColumnIndex("topic_id")));
	        			tmTemp.setTopicName(topicData.getString(topicData.getColumnIndex("topic_name")));
	        			topics.add(tmTemp);
	        		}while(topicData.moveToNext());
	        	}
	        }
	        topicData.close();
	        mDbHelper.close();
	        return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An adapter is built only when at least one topic was read; with none, the ListView
			// is left as it was.
			if(topics.size() > 0)
			{				
				// A new adapter over the refreshed list is set on each load that returns rows.
				adapter = new TopicListViewArrayAdater(TopicList.this, 0, topics,userM); 
				lvTopicList.setAdapter(adapter);
			}
		}
    }
}
