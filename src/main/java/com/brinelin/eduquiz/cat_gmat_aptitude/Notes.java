/*
 * Shows one topic's name and its notes, read from the notes table by GetNotes. Back returns to
 * TopicList, which stays open beneath.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.NotesModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

public class Notes extends ActionBarActivity {

	List<NotesModel> notes = new ArrayList<NotesModel>();
	private TopicModel topic;
	LinearLayout llNotes;
	private Tracker mTracker;
	private String name = "Notes";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.animator.pull_in_right, R.animator.push_out_left);
		setContentView(R.layout.notes);

		topic = (TopicModel) getIntent().getSerializableExtra("topic");
		mTracker = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);

		llNotes = (LinearLayout) findViewById(R.id.llNotes);
		TextView tvNotesTopic = (TextView) findViewById(R.id.tvNotesTopic);
		tvNotesTopic.setText(topic.getTopicName());

		new GetNotes().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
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

	public class GetNotes extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... args) {
			DataAdapter mDbHelper = new DataAdapter(Notes.this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			notes.clear();
			Cursor notesData = mDbHelper.getNotes(topic.getTopicId());
			if (notesData.moveToFirst()) {
				do {
					NotesModel nmTemp = new NotesModel();
					nmTemp.setNotesId(notesData.getInt(notesData.getColumnIndex("notes_id")));
					nmTemp.setNotesText(notesData.getString(notesData.getColumnIndex("notes_text")));
					notes.add(nmTemp);
				} while (notesData.moveToNext());
			}
			notesData.close();
			mDbHelper.close();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			for (NotesModel note : notes) {
				TextView tvNote = new TextView(Notes.this);
				tvNote.setPadding(0, 8, 0, 8);
				tvNote.setText(note.getNotesText());
				llNotes.addView(tvNote);
			}
		}
	}
}
