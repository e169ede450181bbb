package com.brinelin.eduquiz.cat_gmat_aptitude.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt database copied from assets instead of building a schema, so onCreate and
 * onUpgrade stay empty.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String DbPREFERENCES = "DbPrefs";
    private SharedPreferences customSharedpreferences;
    private SharedPreferences dbSharedpreferences;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor dbEditor;
    private int dBVersion;
    private static String DB_PATH = "";
    private static String DB_NAME = "guide_db";
    private SQLiteDatabase mDataBase;
    private final Context mContext;
    private static final int DATABASE_VERSION = 1;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to
     * the application assets and resources.
     */
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        dbSharedpreferences = context.getSharedPreferences(DbPREFERENCES, Context.MODE_PRIVATE);
        customSharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Defaults to DATABASE_VERSION, so a first install does not count as a version change.
        dBVersion = dbSharedpreferences.getInt("DbVersion", DATABASE_VERSION);
        dbEditor = dbSharedpreferences.edit();
        // From API 17 the path comes from dataDir. Older devices rewrite the files path, which
        // assumes "files" appears only as the last folder.
        if (Build.VERSION.SDK_INT >= 17) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
        }
        this.mContext = context;
    }

    public void createDataBase() throws IOException {
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening and then closing creates the databases folder and an empty file, so
            // FileOutputStream has a target path.
            this.getReadableDatabase().close();
            try {
                //Copy the database from assets
                copyDataBase();
            } catch (IOException mIOException) {
                // The IOException is turned into an Error, so the "throws IOException" on this
                // method is never reached from the copy.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        boolean checkDb = dbFile.exists();
        // When the stored version differs, both preference files are wiped, the new version is
        // written, and false is returned. This forces the asset to be copied over the existing
        // file.
        if (DATABASE_VERSION != dBVersion) {
            dbEditor = dbSharedpreferences.edit();
            editor = customSharedpreferences.edit();
            dbEditor.clear();
            dbEditor.commit();
            dbEditor = dbSharedpreferences.edit();
            dbEditor.putInt("DbVersion", DATABASE_VERSION);
            dbEditor.putBoolean("FirstTime", false);
            dbEditor.commit();
            editor.clear();
            editor.commit();
            checkDb = false;
        }
        return checkDb;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        OutputStream mOutput = null;
        try {
            //Open the empty db as the output stream
            mOutput = new FileOutputStream(outFileName);
            //transfer bytes from the input file to the output file
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream; the > 0 test also ends the loop on a 0-byte read.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } finally {
            //Close the streams, also when a read or write fails
            if (mOutput != null) {
                mOutput.close();
            }
            mInput.close();
        }
    }

    /**
     * CREATE_IF_NECESSARY creates an empty database if the copy was never made, so later queries
     * fail on missing tables rather than here.
     */
    public boolean openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public synchronized void close() {
        // mDataBase is opened outside SQLiteOpenHelper, so super.close() does not release it and
        // it must be closed here.
        if(mDataBase != null) mDataBase.close();
        super.close();
    }
}
