/*
 * Gives the rest of the app one object for reading and changing the prepackaged quiz database that
 * DataBaseHelper manages. A caller first calls createDatabase, which copies the bundled database
 * file from the assets when none is on disk or the stored version differs, then open, which keeps
 * a handle in mDb. Every query method uses mDb, so calling one before open fails with a
 * NullPointerException. Each query joins its numeric arguments into the SQL text and returns the
 * raw Cursor, which the caller must close, and close releases the helper's connections.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinelin.eduquiz.cat_gmat_aptitude.model.QuestionModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TestModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TmpQuizQuestions;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import java.io.IOException;
import java.util.List;

public class DataAdapter {
    private DataBaseHelper mDbHelper;
    /**
     * Null until open assigns the helper's handle; all query methods below read through it.
     */
    private SQLiteDatabase mDb;
    private final Context mContext;

    public DataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
    }

    /**
     * An IOException raised while creating the database is turned into an Error, which catch
     * blocks for Exception do not catch. Returning this allows chaining, as in new
     * DataAdapter(context).createDatabase().open().
     */
    public DataAdapter createDatabase() throws SQLException {
        try {
            mDbHelper.createDataBase();
        } catch (IOException mIOException) {
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * openDataBase opens the file directly and keeps that handle inside the helper, while mDb gets
     * the helper's own managed handle. These are two separate connections, and close shuts both.
     */
    public DataAdapter open() throws SQLException {
        try {
            mDbHelper.openDataBase();
            mDb = mDbHelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public Cursor getCategories() {
        try {
            String sql = "SELECT * FROM category";
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            // The caught exception is rethrown unchanged, so callers see the original
            // SQLException; the same pattern repeats in every method below.
            throw mSQLException;
        }
    }

    /**
     * Returns only the listed summary columns, in this order, for tests whose category_id equals
     * the given number; an unknown id gives an empty cursor.
     */
    public Cursor getAllTestsForCategory(int categoryId) {
        try {
            String sql = "SELECT test_id , test_name, total_questions, correct_questions, incorrect_questions " +
                    ", unattempted_questions, star_rating ,points_value , is_unlocked" +
                    " FROM test_list WHERE category_id=" + categoryId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor getAllTests() {
        try {
            String sql = "SELECT * FROM test_list";
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Runs the same query text as getAllTests apart from a trailing space, so it returns the same
     * rows.
     */
    public Cursor getAllTestsLinks() {
        try {
            String sql = "SELECT * FROM test_list ";
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor getQuestions(int testId) {
        try {
            String sql = "SELECT * FROM question WHERE test_id=" + testId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Adds a tmp_questions row holding the test id followed by thirteen zeros, as many values as
     * the ten question columns plus three counters written by updateQuestionState. Because it goes
     * through rawQuery, the insert runs only when the returned cursor is stepped, for example by
     * moveToFirst or getCount.
     */
    public Cursor insertTmpQuizData(int testId) {
        try {
            String sql = "INSERT INTO tmp_questions VALUES (" + testId + ", 0,0,0,0,0,0,0,0,0,0,0,0,0)";
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor getTmpQuizData(int testId) {
        try {
            String sql = "SELECT * FROM tmp_questions WHERE test_id=" + testId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Copies entries 0 to 9 of getQuestions() into question1 to question10, then the three
     * counters, for the test's tmp row. The array needs at least ten items, or an
     * ArrayIndexOutOfBoundsException is thrown before any SQL runs. Any items past the tenth are
     * not stored.
     */
    public Cursor updateQuestionState(TmpQuizQuestions questionsState, int testId) {
        try {
            String sql = "UPDATE tmp_questions SET question1=" + questionsState.getQuestions()[0] + " ," +
                    "question2= " + questionsState.getQuestions()[1] + " ," +
                    "question3= " + questionsState.getQuestions()[2] + " ," +
                    "question4= " + questionsState.getQuestions()[3] + " ," +
                    "question5= " + questionsState.getQuestions()[4] + " ," +
                    "question6= " + questionsState.getQuestions()[5] + " ," +
                    "question7= " + questionsState.getQuestions()[6] + " ," +
                    "question8= " + questionsState.getQuestions()[7] + " ," +
                    "question9= " + questionsState.getQuestions()[8] + " ," +
                    "question10= " + questionsState.getQuestions()[9] + " ," +
                    "correct_answers= " + questionsState.getCorrectAnswers() + " ," +
                    "incorrect_answers= " + questionsState.getIncorrectAnswers() + " ," +
                    "unattempted_questions= " + questionsState.getUnattemptedQuestions() +
                    " WHERE test_id=" + testId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Removes every tmp_questions row for the test, so a later insertTmpQuizData starts a fresh
     * attempt; like the other writes, it runs only once the cursor is stepped.
     */
    public Cursor deleteTmpQuizData(int testId) {
        try {
            String sql = "DELETE FROM tmp_questions WHERE test_id=" + testId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor updateTestSummary(TmpQuizQuestions qState, int testId, int userId, int starRating) {
        try {
            // Copies the attempt's three counters and the given star rating onto the test's
            // test_list row.
            String sql = "UPDATE test_list SET correct_questions=" + qState.getCorrectAnswers() + " ," +
                    "incorrect_questions= " + qState.getIncorrectAnswers() + " ," +
                    "unattempted_questions= " + qState.getUnattemptedQuestions() + " ," +
                    "star_rating= " + starRating +
                    " WHERE test_id=" + testId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor updateBookmarkedState(QuestionModel questionsModel) {
        try {
            // The bookmark value is written exactly as the model returns it, and only the row with
            // that question_id changes.
            String sql = "UPDATE question SET isBookmarked=" + questionsModel.getIsBookmarked() + " WHERE question_id="
                    + questionsModel.getQuestionId();
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor updateLinkage(TestModel tm) {
        try {
            // Marks the test unlocked by storing the text '1' in is_Unlocked.
            String sql = "UPDATE test_list SET is_Unlocked= '1' WHERE test_id =" + tm.getTestId();
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * The test ids are joined into the IN list; an empty list gives "IN ()".
     */
    public Cursor getBookmarkedQuestions(int queryValue, List<Integer> testIds) {
        try {
            // For queryValue 1 and ids [3, 7], the text becomes "SELECT * FROM question where
            // isBookmarked=1 AND test_id IN (3, 7)".
            String sql = "SELECT * FROM question where isBookmarked=" + queryValue + " AND test_id IN (" + TextUtils.join(", ", testIds) + ")";
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor updateUser(UserModel userM) {
        try {
            String terms = userM.getTermsFlag();
            // The terms flag is bound as a parameter rather than joined into the text, while the
            // user id is still joined inline.
            String sql = "UPDATE user SET terms_flag= ? WHERE user_id = " + userM.getUserId();
            // String.valueOf turns a null flag into the text "null" before binding.
            Cursor mCur = mDb.rawQuery(sql, new String[]{String.valueOf(terms)});
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor updateUserPoints(UserModel userM) {
        try {
            int points = userM.getPoints();
            // Overwrites the stored points with the model's value rather than adding to it.
            String sql = "UPDATE user SET points= " + points + " WHERE user_id = " + userM.getUserId();
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor getTopics(int categoryId) {
        try {
            // Returns every topic row for the category, in whatever order SQLite yields them.
            String sql = "SELECT * FROM topic_list Where category_id=" + categoryId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor getNotes(int topicId) {
        try {
            // Returns all notes rows whose topic_id matches; an unknown topic gives an empty
            // cursor.
            String sql = "SELECT * FROM notes Where topic_id=" + topicId;
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    public Cursor getRootTestId(int categoryId) {
        try {
            // With LIMIT 1 and no ORDER BY, SQLite decides which matching test comes first. A
            // category with no tests gives an empty cursor, so callers must check moveToFirst
            // before reading test_id.
            String sql = "SELECT test_id FROM test_list WHERE category_id=" + categoryId + " LIMIT 1 ";
            Cursor mCur = mDb.rawQuery(sql, null);
            return mCur;
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

}
