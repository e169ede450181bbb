/*
 * The launcher. It makes the user from what MyPrefs holds (user 1 with no points before anything
 * is saved there), or takes the UserModel a screen hands back, and opens AllCategories on the
 * route of the tapped entry: Navigation 0 for tests, 1 for the dashboard, 2 for bookmarks and 3
 * for notes.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

public class MainMenu extends ActionBarActivity implements View.OnClickListener {

	public static final String MyPREFERENCES = "MyPrefs";
	private UserModel userM;
	private Tracker mTracker;
	private String name = "Main Menu";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		userM = (UserModel) getIntent().getSerializableExtra("UserModel");
		if (userM == null) {
			SharedPreferences customSharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
			userM = new UserModel();
			userM.setUserId((int) customSharedpreferences.getLong("UserId", 1));
			userM.setPoints((int) customSharedpreferences.getLong("Points", 0));
			userM.setTermsFlag(customSharedpreferences.getString("termsFlag", null));
		}
		mTracker = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

		findViewById(R.id.bTests).setOnClickListener(this);
		findViewById(R.id.bDashBoard).setOnClickListener(this);
		findViewById(R.id.bBookmarks).setOnClickListener(this);
		findViewById(R.id.bNotes).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		int navigation;
		switch (v.getId()) {
		case R.id.bDashBoard:
			navigation = 1;
			break;
		case R.id.bBookmarks:
			navigation = 2;
			break;
		case R.id.bNotes:
			navigation = 3;
			break;
		default:
			navigation = 0;
			break;
		}

		// AllCategories opens a new MainMenu with the user on back, so this one is finished.
		Intent i = new Intent(this, AllCategories.class);
		Bundle b = new Bundle();
		b.putInt("Navigation", navigation);
		b.putSerializable("UserModel", userM);
		i.putExtras(b);
		finish();
		startActivity(i);
	}
}
