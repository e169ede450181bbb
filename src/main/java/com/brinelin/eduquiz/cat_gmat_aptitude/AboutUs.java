/*
 * Shows the static about screen from its layout, sliding in from the right as the previous screen
 * slides out.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class AboutUs extends ActionBarActivity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right, R.animator.push_out_left);
		setContentView(R.layout.aboutus);
	}
}
