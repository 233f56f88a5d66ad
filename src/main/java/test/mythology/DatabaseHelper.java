/*
 * Keeps a prebuilt SQLite file from the app assets as the live database and carries user state
 * across versions of that file. The constructor copies the asset if no file exists and then opens
 * the helper. When SQLiteOpenHelper finds a stored version below DB_VERSION, onUpgrade only raises
 * mNeedUpdate. The caller must then run updateDataBase, which reads the user's flags, positions,
 * ad settings and settings row into the static fields, deletes the file, copies a fresh asset and
 * writes those values back.
 */
package test.mythology;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "scary.db";
    private static String DB_PATH = "";
    private final Context mContext;
    private SQLiteDatabase mDataBase;
    private boolean mNeedUpdate = false;
    /**
     * When this value exceeds the version stored in the file, opening the helper calls onUpgrade;
     * for example, a file at 71 opened with 72 sets mNeedUpdate.
     */
    private static final int DB_VERSION = 72;
    /**
     * Parallel lists filled by GetUserDataFromOldDB and replayed by InsertUserDataToNewDB, where
     * entry j of an id list belongs with entry j of its flag and position lists.
     */
    public static ArrayList<Integer> idListStories;
    public static ArrayList<Integer> flagListStories;
    public static ArrayList<Integer> positionListStories;
    public static ArrayList<Integer> idMenu;
    public static ArrayList<Integer> positionMenu;
    public static ArrayList<Integer> idCategoriesNoAds;
    public static String lang;
    public static int needRate;
    public static int stars;
    public static String lastShow;
    public static int position;



    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        mContext = context;

        // Copying comes before opening, so on first run the helper opens the asset's file, and
        // that file's stored version is what onUpgrade compares against.
        copyDataBase();

        this.getReadableDatabase();
    }

    public void updateDataBase() throws IOException {
        if (mNeedUpdate) {
            File dbFile = new File(DB_PATH + DB_NAME);
            // User data is read before the delete and reapplied only when an old file existed;
            // otherwise the fresh copy keeps its shipped values.
            boolean isDbExist = false;
            if (dbFile.exists()){
                isDbExist = true;
                GetUserDataFromOldDB();
                dbFile.delete();
            }
            copyDataBase();

            mNeedUpdate = false;

            //insert data if old db was exist
            if (isDbExist)
                InsertUserDataToNewDB();
        }
    }

    private void GetUserDataFromOldDB(){
        idListStories = new ArrayList<>();
        positionListStories =  new ArrayList<>();
        flagListStories = new ArrayList<>();

        idMenu = new ArrayList<>();
        positionMenu =  new ArrayList<>();

        idCategoriesNoAds = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // Only rows the user changed, those with a non-zero flag or scroll position, are saved.
        Cursor c = db.rawQuery("SELECT _id, Flag, Position FROM ListStories WHERE Flag > 0 OR Position > 0;", null);

        if (c.moveToFirst()) {
            do {
                idListStories.add(c.getInt(0));
                flagListStories.add(c.getInt(1));
                positionListStories.add(c.getInt(2));
            } while (c.moveToNext());
        }
        c.close();

        c = db.rawQuery("SELECT Id, Position FROM Menu WHERE Position > 0;", null);

        if (c.moveToFirst()) {
            do {
                idMenu.add(c.getInt(0));
                positionMenu.add(c.getInt(1));
            } while (c.moveToNext());
        }
        c.close();

        // If this query throws, the exception is swallowed and idCategoriesNoAds stays empty, so
        // no Ads values are reapplied.
        try {
            c = db.rawQuery("SELECT Id FROM Menu WHERE Ads=0;", null);

            if (c.moveToFirst()) {
                do {
                    idCategoriesNoAds.add(c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ignored) {}

        c = db.rawQuery("SELECT * FROM Settings;", null);

        // Columns are read by index from the first Settings row; if the table is empty, the static
        // settings keep whatever values they held before.
        if (c.moveToFirst()){
            lang = c.getString(0);
            needRate = c.getInt(1);
            stars = c.getInt(2);
            lastShow = c.getString(3);
            // A failed read of the fifth column falls back to a position of 0.
            try {
                position = c.getInt(4);
            } catch (Exception e){
                position = 0;
            }
        }

        c.close();
        db.close();
    }

    private void InsertUserDataToNewDB(){
        SQLiteDatabase db = getWritableDatabase();

        for (int j = 0; j < idMenu.size(); j++)
            db.execSQL("UPDATE " +
                    "Menu " +
                    "SET " +
                    "Position = " + String.valueOf(positionMenu.get(j)) +
                    " WHERE " +
                    "Id = " + String.valueOf(idMenu.get(j)) + ";");

        for (int j = 0; j < idCategoriesNoAds.size(); j++)
            db.execSQL("UPDATE " +
                    "Menu " +
                    "SET " +
                    "Ads=0 " +
                    "WHERE " +
                    "Id = " + String.valueOf(idCategoriesNoAds.get(j)) + ";");

        for (int j = 0; j < idListStories.size(); j++){
            db.execSQL("UPDATE " +
                    "ListStories " +
                    "SET " +
                    "Position = " + String.valueOf(positionListStories.get(j)) + ", " +
                    "Flag = " + String.valueOf(flagListStories.get(j)) +
                    " WHERE " +
                    "_id = " + String.valueOf(idListStories.get(j)) + ";");
        }

        // This update has no WHERE clause, so it writes the saved settings to every row of
        // Settings.
        db.execSQL("UPDATE Settings Set NeedRate = " + needRate + ", Stars = " + stars + ", Position = " +
                position + ", Lang = '" + lang + "', LastShow = '" + lastShow + "';");

        db.close();
    }

    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    private void copyDataBase() {
        if (!checkDataBase()) {
            // Opening and closing the helper once creates the databases directory and an empty
            // file, which copyDBFile then overwrites.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile();
            } catch (IOException mIOException) {
                // A copy failure is rethrown as an unchecked Error, which propagates out of the
                // constructor.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyDBFile() throws IOException {
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies the asset in 1024-byte chunks until read reports no more bytes.
        while ((mLength = mInput.read(mBuffer)) > 0)
            mOutput.write(mBuffer, 0, mLength);
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    public boolean openDataBase() throws SQLException {
        // Opens a second handle on the same file, apart from the one SQLiteOpenHelper manages;
        // close releases both.
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only marks the file as stale; the replacement itself happens in updateDataBase.
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }
}
