package com.brinelin.eduquiz.cat_gmat_aptitude.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown by Bookmarks in place of a question when the category has no bookmarked question.
 */
public class EmptyBookmarks extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tvEmpty = new TextView(getActivity());
		tvEmpty.setGravity(Gravity.CENTER);
		tvEmpty.setPadding(32, 32, 32, 32);
		tvEmpty.setText("No bookmarks yet!\nBookmark questions while taking a test to revise them here.");
		return tvEmpty;
	}
}
