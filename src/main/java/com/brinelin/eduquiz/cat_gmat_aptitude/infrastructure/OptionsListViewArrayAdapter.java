/*
 * Renders up to four answer options for one quiz question as lettered rows and grades a tap on a
 * row. For each position, the row's tick view, clickable layout and letter label are recorded in
 * three maps. The click handler uses them to mark the chosen row, to mark the correct row as well
 * after a wrong pick, and to disable every recorded row. When built with a TmpQuizQuestions and a
 * TestModel, it also restores a saved answer when rows are redrawn, updates the score counts and
 * navigation state, and saves the answers on a background task. When built without them, grading
 * only changes colours.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelin.eduquiz.cat_gmat_aptitude.Questions;
import com.brinelin.eduquiz.cat_gmat_aptitude.R;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.fragments.QuestionsFragment;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TestModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TmpQuizQuestions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The position-keyed maps below are plain HashMaps with Integer keys, which is why this lint
 * warning is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class OptionsListViewArrayAdapter extends ArrayAdapter<String> {

	List<String> options = null;
	/**
	 * 1-based number of the right answer: 1 stands for A through 4 for D, matching the labels
	 * given to positions 0 to 3.
	 */
	int correctOption = 0;
	Context context;
	/**
	 * These fields are shared by every getView call and overwritten for each row built. The click
	 * handlers look views up in the maps by position instead of using them.
	 */
	private TextView tvOptionNumber,tvOptionText;
	String option;
	RelativeLayout rlOption;
	/**
	 * The keys are 0-based list positions. Each map keeps only the first view stored for a
	 * position, because entries are put only when absent and are never removed.
	 */
	HashMap<Integer, TextView> hmCorrectAns =  new HashMap<Integer, TextView>();
	HashMap<Integer, RelativeLayout> hmOptionButtons =  new HashMap<Integer, RelativeLayout>();
	HashMap<Integer, TextView> hmOptionNumber =  new HashMap<Integer, TextView>();
	private TextView tvCorrectAnswer;
	/**
	 * This is null when the short constructor is used, and that null turns off answer restoring,
	 * score counting and saving. Its questions array holds, for each question, the chosen 1-based
	 * option, or 0 when unanswered.
	 */
	TmpQuizQuestions tmpQuizQuestions;
	TestModel test;
	/**
	 * 1-based number of the question shown, so its saved answer sits at index currentQuestion - 1.
	 */
	int currentQuestion;
	QuestionsFragment fragment;
	
	/**
	 * Grading-only form: tmpQuizQuestions and test stay null, so a tap only recolours rows.
	 */
	public OptionsListViewArrayAdapter(Context context, int resource,QuestionsFragment fragment, List<String> options,
			int correctOption,int currentQuestion) {
		super(context, resource, options);
		this.context = context;
		this.options = options;
		this.correctOption = correctOption;
		this.currentQuestion = currentQuestion;
		this.fragment = fragment;
	}
	
	/**
	 * Full form: test must be non-null, because UpdateQuestionState reads its id after every tap.
	 */
	public OptionsListViewArrayAdapter(Context context, int resource,QuestionsFragment fragment, List<String> options,
			int correctOption, TmpQuizQuestions tmpQuizQuestions,TestModel test,int currentQuestion) {
		super(context, resource, options);
		this.context = context;
		this.options = options;
		this.correctOption = correctOption;
		this.tmpQuizQuestions = tmpQuizQuestions;
		this.test = test;
		this.currentQuestion = currentQuestion;
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		// A row is returned unchanged only to its own position; a view recycled from another row
		// would keep that row's text, markings and click listener, so a new row is built instead.
		if (convertView == null || convertView != hmOptionButtons.get(position)) {
			option = getItem(position);
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.options_listview, parent, false);
			tvOptionNumber = (TextView) convertView.findViewById(R.id.tvOptionNumber);
			tvOptionText = (TextView) convertView.findViewById(R.id.tvOptionText);
			tvCorrectAnswer = (TextView) convertView.findViewById(R.id.tvCorrectAnswer);
			rlOption = (RelativeLayout) convertView.findViewById(R.id.rlOption);
			
			tvOptionText.setText(Html.fromHtml(option));
			tvCorrectAnswer.setVisibility(View.GONE);
			
			// Positions 0 to 3 are labelled A to D. The click handler finds the correct row by
			// searching for these same letters, so this switch and the one in onClick must agree.
			switch (position) {
			  case 0:
				  tvOptionNumber.setText("A");
			    break;
			  case 1:
				  tvOptionNumber.setText("B");
				  break;
			  case 2:
				  tvOptionNumber.setText("C");
				  break;
			  case 3:
				  tvOptionNumber.setText("D");
				  break;
			}
			
			TextView correctAnswerView = hmCorrectAns.get(position);
			if (correctAnswerView == null) {
				hmCorrectAns.put(position, tvCorrectAnswer);
			}
			
			RelativeLayout b = hmOptionButtons.get(position);
			if (b == null) {
				hmOptionButtons.put(position, rlOption);
			}
			
			TextView optionNumberView = hmOptionNumber.get(position);
			if (optionNumberView == null) {
				hmOptionNumber.put(position, tvOptionNumber);
			}
			
			// Redraw of a question already answered. For example, a saved response of 3 with
			// correctOption 2 marks position 2 (C) as incorrect and position 1 (B) as correct.
			// Every row of such a question is disabled so it cannot be answered again.
			if (tmpQuizQuestions != null) {
				int response = tmpQuizQuestions.getQuestions()[(currentQuestion - 1)]; 
				if (response != 0) {
					rlOption.setEnabled(false);
					if (response == correctOption) {
						if (position == (response -1)) {
							tvCorrectAnswer.setText("");
							tvCorrectAnswer.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOptionNumber.setBackgroundResource(R.drawable.correct_option);
							tvCorrectAnswer.setVisibility(View.VISIBLE);
						}
						
					}
					else {
						if (position == (response -1)) {
							tvCorrectAnswer.setText("");
							tvCorrectAnswer.setBackgroundResource(R.drawable.incorrect_answer_quiz);
							tvOptionNumber.setBackgroundResource(R.drawable.incorrect_option);
							tvCorrectAnswer.setVisibility(View.VISIBLE);
						}
						if (position == (correctOption - 1)) {
							tvCorrectAnswer.setText("");
							tvCorrectAnswer.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOptionNumber.setBackgroundResource(R.drawable.correct_option);
							tvCorrectAnswer.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			rlOption.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String correctoptionString = "";
					
					// Turns the 1-based correctOption into its letter. A value outside 1 to 4
					// matches no case, so no row will be found as the correct one.
					switch (correctOption) {
					  case 1:
						  correctoptionString = "A";
					    break;
					  case 2:
						  correctoptionString = "B";
						  break;
					  case 3:
						  correctoptionString = "C";
						  break;
					  case 4:
						  correctoptionString = "D";
						  break;
					}
					
					if (tmpQuizQuestions != null) {
						TextView tvAns = hmCorrectAns.get(position);
						TextView tvOption = hmOptionNumber.get(position);
						
						// Disables every recorded row so that the question takes only one answer.
						Iterator<Map.Entry<Integer, RelativeLayout>> entries = hmOptionButtons.entrySet().iterator();
				        while (entries.hasNext()) {
				            Map.Entry<Integer, RelativeLayout> entry = entries.next();   
				            RelativeLayout b = entry.getValue();
				            if (b != null) {
				            	b.setEnabled(false);
				            }
				        }
						
						// Stores the 1-based choice before the counts change and the save task
						// reads the array. For example, tapping position 2 records 3.
						tmpQuizQuestions.getQuestions()[(currentQuestion - 1)] =  (position + 1);
						int correctAnswers = tmpQuizQuestions.getCorrectAnswers();
						int incorrectAnswers = tmpQuizQuestions.getIncorrectAnswers();
						
						if ((position + 1) == correctOption) {
							tvAns.setText("");
							tvAns.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOption.setBackgroundResource(R.drawable.correct_option);
							tvAns.setVisibility(View.VISIBLE);
							// The cast to Questions below needs this adapter to have been created
							// with a Questions activity as its context. State 1 reports a correct
							// answer, and 0 in the other branch reports a wrong one.
							tmpQuizQuestions.setCorrectAnswers(correctAnswers + 1);
							//Navigation button update
							((Questions)context).changeNavigationButtonState(1);
						}
						else {
							tvAns.setText("");
							tvAns.setBackgroundResource(R.drawable.incorrect_answer_quiz);
							tvOption.setBackgroundResource(R.drawable.incorrect_option);
							tvAns.setVisibility(View.VISIBLE);
							int correctOptionPosition = -1;
							// Finds the correct row by its letter label, not by correctOption - 1,
							// so only a row already built and recorded can be marked. With no
							// match, correctOptionPosition stays -1 and only the wrong pick is
							// shown.
							Iterator<Map.Entry<Integer, TextView>> optionNumbers = hmOptionNumber.entrySet().iterator();
							while (optionNumbers.hasNext()) {
					            Map.Entry<Integer, TextView> entry = optionNumbers.next();   
					            TextView tv = entry.getValue();
					            String optionNumber = null;
					            if (tv != null) {
					            	optionNumber = tv.getText().toString();
					            }
					            if (correctoptionString.equals(optionNumber)) {
					            	correctOptionPosition = entry.getKey();
					            	break;
					            }
					        }
							if (correctOptionPosition >= 0) {
								TextView tvAns1 = hmCorrectAns.get(correctOptionPosition);
								TextView tvOption1 = hmOptionNumber.get(correctOptionPosition);
								
								tvAns1.setText("");
								tvAns1.setBackgroundResource(R.drawable.correct_answer_quiz);
								tvAns1.setVisibility(View.VISIBLE);
								tvOption1.setBackgroundResource(R.drawable.correct_option);
							}
							tmpQuizQuestions.setIncorrectAnswers(incorrectAnswers + 1);
							//Navigation button update
							((Questions)context).changeNavigationButtonState(0);
						}
						//Update the response in DB
						new UpdateQuestionState().execute();
					}
					else {
						// Without quiz state, the same marking runs, but no answer, count or
						// database row is changed.
						TextView tvAns = hmCorrectAns.get(position);
						TextView tvOption = hmOptionNumber.get(position);
						
						Iterator<Map.Entry<Integer, RelativeLayout>> entries = hmOptionButtons.entrySet().iterator();
				        while (entries.hasNext()) {
				            Map.Entry<Integer, RelativeLayout> entry = entries.next();   
				            RelativeLayout b = entry.getValue();
				            if (b != null) {
				            	b.setEnabled(false);
				            }
				        }
						
						if ((position + 1) == correctOption) {
							tvAns.setText("");
							tvAns.setBackgroundResource(R.drawable.correct_answer_quiz);
							tvOption.setBackgroundResource(R.drawable.correct_option);
							tvAns.setVisibility(View.VISIBLE);
						}
						else {
							tvAns.setText("");
							tvAns.setBackgroundResource(R.drawable.incorrect_answer_quiz);
							tvOption.setBackgroundResource(R.drawable.incorrect_option);
							tvAns.setVisibility(View.VISIBLE);
							int correctOptionPosition = -1;
							Iterator<Map.Entry<Integer, TextView>> optionNumbers = hmOptionNumber.entrySet().iterator();
							while (optionNumbers.hasNext()) {
					            Map.Entry<Integer, TextView> entry = optionNumbers.next();   
					            TextView tv = entry.getValue();
					            String optionNumber = null;
					            if (tv != null) {
					            	optionNumber = tv.getText().toString();
					            }
					            if (correctoptionString.equals(optionNumber)) {
					            	correctOptionPosition = entry.getKey();
					            	break;
					            }
					        }
							if (correctOptionPosition >= 0) {
								TextView tvAns1 = hmCorrectAns.get(correctOptionPosition);
								TextView tvOption1 = hmOptionNumber.get(correctOptionPosition);
								
								tvAns1.setText("");
								tvAns1.setBackgroundResource(R.drawable.correct_answer_quiz);
								tvAns1.setVisibility(View.VISIBLE);
								tvOption1.setBackgroundResource(R.drawable.correct_option);
							}
						}
					}
					// Runs in both branches after the marks change, so the fragment can resize the
					// list to its new content.
					fragment.adjustListViewHeight();
				}
			});
		}
		return convertView;
	}
	
	
	/**
     * Async task that stores the quiz responses in the DB
     * */
    public class UpdateQuestionState extends AsyncTask<String, Integer, String> {
 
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
        	// Opens a separate DataAdapter on the adapter's context, creating the database first.
        	// It then saves the whole tmpQuizQuestions state under the current test's id. The
        	// returned cursor is only positioned, and both the cursor and the helper are closed
        	// before returning.
        	DataAdapter mDbHelper = new DataAdapter(context);

    		mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor questionData = mDbHelper.updateQuestionState(tmpQuizQuestions,test.getTestId());
			if (questionData.getCount() > 0) {
				questionData.moveToFirst();
			}
			questionData.close();
			mDbHelper.close();
            return null;
        }
        
        /**
         * Nothing more runs on the UI thread, since the click handler has already updated the
         * screen.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }

}
