/*
 * Shows one multiple-choice question with its four options, rebuilt from serialized models passed
 * in the fragment's argument Bundle. onCreateView finds the views, reads the arguments, fills the
 * text and options, then builds an OptionsListViewArrayAdapter in quiz form when quiz state was
 * supplied (newInstance) or in short form when it was not (newInstanceBookmark). The toolbar
 * buttons toggle the bookmark, pick a font size that is stored in SaveSharedPreference, open a
 * dialog with extra text or an image, and share the question as plain text. The bookmark toggle
 * changes the shared question object at once and leaves the database write to a background
 * AsyncTask.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelin.eduquiz.cat_gmat_aptitude.R;
import com.brinelin.eduquiz.cat_gmat_aptitude.database.DataAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.OptionsListViewArrayAdapter;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.SaveSharedPreference;
import com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure.Utility;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.QuestionModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TestModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TmpQuizQuestions;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself listens to the four toolbar buttons, while the dialog's button has its own
 * listener below.
 */
@SuppressLint("InflateParams")
public class QuestionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Sizes are passed to TextView.setTextSize(float), so they are scaled pixels, and these three
     * are the only values the popup menu stores.
     */
    public static final float FONT_SMALL = 13;
    public static final float FONT_MEDIUM = 17;
    public static final float FONT_LARGE = 23;
    /**
     * Holds the most recently built info dialog so that button_click_listener can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Shown as the question number and also handed to the options adapter.
     */
    int currentQuestion;
    TestModel test ;

    UserModel userM ;


    /**
     * Backing list for the adapter, always refilled in option order 1 to 4.
     */
    List<String> options = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    TmpQuizQuestions tmpQuizQuestions;
    View rootView;

    ListView lvOptions;

    Button bBookmarkQuestion, bQuestionImage, bShareQuestion, bChangeFont;
    Button bGotIt;

    /**
     * Set in onAttach and used for the dialog and the background task.
     */
    private FragmentActivity mActivity = null;
    private QuestionModel question;
    private TextView tvQuestionNumber, tvQuestionText ;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        this.mActivity = (FragmentActivity) activity;
    }

    /**
     * Quiz-mode factory, and each key written here must match what getValues reads back.
     */
    public static QuestionsFragment newInstance(QuestionModel question, TmpQuizQuestions tmpQuizQuestions , TestModel test , UserModel userM, int currentQuestion)
    {
        QuestionsFragment f = new QuestionsFragment();
        Bundle b = new Bundle();
        b.putSerializable("question", question);
        b.putSerializable("tmpQuizQuestions", tmpQuizQuestions);
        b.putSerializable("test", test);
        b.putSerializable("userM", userM);
        b.putInt("currentQuestion", currentQuestion);
        f.setArguments(b);
        return f;
    }

    /**
     * Bookmark-mode factory: without tmpQuizQuestions and test, getValues reads null for both and
     * onCreateView falls back to the shorter adapter constructor.
     */
    public static QuestionsFragment newInstanceBookmark(QuestionModel question, int currentQuestion , UserModel userM)
    {
        QuestionsFragment f = new QuestionsFragment();
        Bundle b = new Bundle();
        b.putSerializable("question", question);
        b.putInt("currentQuestion", currentQuestion);
        b.putSerializable("userM", userM);

        f.setArguments(b);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        //inflate layout and initialise views
        rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        // Order matters: initialise must find bQuestionImage before getValues sets its visibility,
        // and getValues must load question before setValues and getOptions read it.
        initialise();
        getValues();
        //set question text and other variable values
        setValues();

        // Only the value 1 switches to the filled icon, and any other value keeps the layout's
        // default.
        if(question.getIsBookmarked() == 1){
            bBookmarkQuestion.setBackgroundResource(R.drawable.bookmark_filled);
        }

        lvOptions = (ListView) rootView.findViewById(R.id.lvOptions);
        getOptions();


        // Both must be non-null for the quiz form; an instance from newInstanceBookmark always
        // takes the else branch.
        if (tmpQuizQuestions!=null && test!=null) {
            adapter = new OptionsListViewArrayAdapter(getActivity(), 0, this, options, question.getCorrect_option(), tmpQuizQuestions, test, currentQuestion);
        }
        else{
            adapter = new OptionsListViewArrayAdapter(getActivity(), 0, this, options, question.getCorrect_option(),currentQuestion);
           }

        lvOptions.setAdapter(adapter);
        return rootView;
    }

    /**
     * Delegates to Utility to size the ListView from its children.
     */
    public void adjustListViewHeight(){
        Utility.setListViewHeightBasedOnChildren(lvOptions);
    }
    private void getValues()
    {
        // The fragment must be created through one of the factories; a missing "question" leaves
        // question null and the flag check below throws NullPointerException.
        question = (QuestionModel) getArguments().getSerializable("question");
        tmpQuizQuestions= (TmpQuizQuestions) getArguments().getSerializable("tmpQuizQuestions");
        test = (TestModel) getArguments().getSerializable("test");
        userM = (UserModel) getArguments().getSerializable("userM");
        currentQuestion = getArguments().getInt("currentQuestion");



         // Either flag equal to 1 shows the button, and onClick repeats the same test before
         // opening the dialog.
         if (question.getIsQuestionImagePresent() == 1 || question.getIsQuestionAdditionalTextPresent() == 1) {
            bQuestionImage.setVisibility(View.VISIBLE);
        }
         else{
             bQuestionImage.setVisibility(View.GONE);
         }


    }
    private void initialise() {
        tvQuestionText = (TextView) rootView.findViewById(R.id.tvQuestionText);
        tvQuestionNumber = (TextView) rootView.findViewById(R.id.tvQuestionNumber);

        bShareQuestion = (Button) rootView.findViewById(R.id.bShareQuestion);
        bChangeFont = (Button) rootView.findViewById(R.id.bChangeFont);
        bBookmarkQuestion = (Button) rootView.findViewById(R.id.bBookmarkQuestion);
        bQuestionImage = (Button) rootView.findViewById(R.id.bQuestionImage);

        bShareQuestion.setOnClickListener(this);
        bChangeFont.setOnClickListener(this);
        bBookmarkQuestion.setOnClickListener(this);
        bQuestionImage.setOnClickListener(this);

    }
    private void setValues(){
        // The question text is stored as HTML and rendered through Html.fromHtml.
        tvQuestionText.setText(Html.fromHtml(question.getQuestionText()));


        float currentFontSize = SaveSharedPreference.getFontSize(getActivity());
        // A stored size of 0 means no font has been chosen yet, so the medium size is used.
        if (currentFontSize == 0){
            tvQuestionText.setTextSize(FONT_MEDIUM);
        }
        else {
            tvQuestionText.setTextSize(currentFontSize);
        }
        // Lets a long question scroll inside the TextView.
        tvQuestionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvQuestionNumber.setText(Integer.toString(currentQuestion));


    }



    /**
     * Clearing first keeps the list at exactly four entries if onCreateView runs again on the same
     * instance; otherwise a second view would get eight options.
     */
    private void getOptions()
    {
        options.clear();
        options.add(question.getOption1());
        options.add(question.getOption2());
        options.add(question.getOption3());
        options.add(question.getOption4());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the same list object the adapter was built on.
        options.clear();
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.bQuestionImage:
                if ( question.getIsQuestionImagePresent() == 1 || question.getIsQuestionAdditionalTextPresent() == 1 ){

                    showAlertDialogForQuestionImage(question);
                }


                break;
            case R.id.bBookmarkQuestion:


                // Only 0 and 1 are handled; any other stored value leaves the flag and icon
                // unchanged and starts no task.
                int bookmarkState = question.getIsBookmarked();

                if(bookmarkState == 0){
                // if not already bookmarked
                    question.setIsBookmarked(1);
                    bBookmarkQuestion.setBackgroundResource(R.drawable.bookmark_filled);

                    // The in-memory flag and icon change first, and the task later writes whatever
                    // the question field holds when it runs.
                    new UpdateBookmarkedState().execute();
                }
                else if(bookmarkState == 1){
                    // if bookmarked
                    question.setIsBookmarked(0);
                    bBookmarkQuestion.setBackgroundResource(R.drawable.bookmark);

                    new UpdateBookmarkedState().execute();

                }

                break;
            case R.id.bChangeFont:
                // Highlights the font button while the menu is open, and the dismiss listener
                // restores the plain icon whether or not an item was chosen.
                bChangeFont.setBackgroundResource(R.drawable.font_selected);

                PopupMenu popup = new PopupMenu(getActivity(), bChangeFont);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {

                        // Respond to popup being dismissed.
                        bChangeFont.setBackgroundResource(R.drawable.font);

                    }
                });
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.bSmallFont:
                                changeFontSize(FONT_SMALL);

                                break;
                            case R.id.bMediumFont:
                                changeFontSize(FONT_MEDIUM);

                                break;

                            case R.id.bLargeFont:
                                changeFontSize(FONT_LARGE);

                                break;
                            default:
                                break;
                        }

                        // Returns true for every item, unknown ids included, so the click always
                        // counts as handled.
                        return true;
                    }
                });

                popup.show();//showing popup menu



                break;
            case R.id.bShareQuestion:

                callShareQuestionIntent();

                break;
            default:

                break;
        }
    }

    /**
     * The dialog shows the additional text and the image each only when its own flag equals 1, so
     * a question with both flags set shows both.
     */
    public void showAlertDialogForQuestionImage(QuestionModel ques) {

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.explanation_alert_dialog,
                null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);


        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);



        alertDialog = alertDialogBuilder.create();

        bGotIt = (Button) view.findViewById(R.id.bGotIt);
        tvExplanation = (TextView) view.findViewById(R.id.tvExplanation);
        TextView tvExplanationTitle = (TextView) view.findViewById(R.id.tvExplanationTitle);
        tvExplanationTitle.setText("Additional Info!");
        ImageView ivExplanation = (ImageView) view.findViewById(R.id.ivExplanation);
        if(ques.getIsQuestionAdditionalTextPresent() == 1){
            tvExplanation.setVisibility(View.VISIBLE);
            tvExplanation.setText(ques.getQuestionAdditionalText());
        }
        else{
            tvExplanation.setVisibility(View.GONE);
        }
        if(ques.getIsQuestionImagePresent() == 1) {
            ivExplanation.setVisibility(View.VISIBLE);

            // The image is looked up by its name among the drawable resources of the app's own
            // package.
            int resId = getResources().getIdentifier(
                    ques.getQuestionImagename(), "drawable",
                    mActivity.getBaseContext().getPackageName());
            ivExplanation.setImageResource(resId);
        }
        else{
            ivExplanation.setVisibility(View.GONE);
        }

        bGotIt.setOnClickListener(button_click_listener);


        // The dialog's current window attributes are copied first, and only width and height are
        // overridden before showing it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = alertDialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        alertDialog.show();

    }
    /**
     * Applies the size at once and stores it, so setValues of later question fragments starts with
     * it.
     */
    public void changeFontSize(float fontSize){
        tvQuestionText.setTextSize(fontSize);
        SaveSharedPreference.setFontSize(getActivity(), fontSize);
    }

    /**
     * Reacts only to bGotIt and dismisses whichever dialog alertDialog last held.
     */
    private View.OnClickListener button_click_listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.bGotIt:

                    alertDialog.dismiss();

                    break;
            }
        }
    };
    private TextView tvExplanation;

    /**
     * Only doInBackground does work: its String parameters are ignored and it returns null, so
     * onPostExecute receives null.
     */
    public class UpdateBookmarkedState extends AsyncTask<String, Integer, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        // Call after onPreExecute method
        @Override
        protected String doInBackground(String... arg0) {

            // mActivity, not getActivity(), which returns null once the fragment is detached, as it
            // is when the user moves on before this task runs.
            DataAdapter mDbHelper = new DataAdapter(mActivity);
            // The database is created, opened, updated and closed in that order, all on the
            // background thread.
            mDbHelper.createDatabase();

            mDbHelper.open();

            // Persist the question's bookmark state.
            Cursor questionData = mDbHelper.updateBookmarkedState(question);
            // The cursor returned by the update is moved to its first row and closed without
            // reading any column.
            questionData.moveToFirst();
            questionData.close();

            mDbHelper.close();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
    private void callShareQuestionIntent() {
        // Html.fromHtml turns the HTML into plain text before it is joined, giving for example "Q)
        // text", a blank line, then lines "A) ..." to "D) ..." in option order 1 to 4.
        String shareBody = "Help me solve this question?\n\n" + "Q) " + Html.fromHtml(question.getQuestionText())+"\n\n" + "A) " + question.getOption1() + "\nB) " + question.getOption2()+"\nC) " + question.getOption3()+"\nD) " + question.getOption4();


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        try {
            // The chooser lets the user pick a target, and an ActivityNotFoundException is caught
            // and shown as a short toast.
            startActivity(Intent.createChooser(i, "Share this Question via!"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Something went wrong. Try again later!", Toast.LENGTH_SHORT).show();
        }
    }
}
