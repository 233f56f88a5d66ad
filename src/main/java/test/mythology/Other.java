/*
 * Holds app-wide static state: the menu lists, activity and menu item ids, rating counters, a
 * shared spinner dialog and the database handle. InitDataBase opens the database through
 * DatabaseHelper when any of the statics is null, then loads Menu and Settings into the statics.
 * Instances carry a Context for dialogs. tryRateApp saves the counters and shows the rating dialog
 * once enough stars have built up and enough time has passed; each dialog choice writes need_rate
 * back. ShowDSpinner and CloseDSpinner share one static dialog and the num_dlg counter.
 */
package test.mythology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.IOException;
import java.util.ArrayList;

public class Other {

    /*ADS*/
    public static boolean needInitializeAppodeal = true;

    /**
     * Filled together by GetDataFromDBMenu; index i in each list is the same Menu row.
     */
    public static ArrayList<Integer> menuId;
    public static ArrayList<String> menuName;
    public static ArrayList<Integer> menuAds;

    /**
     * Values assigned to currentIdActivity to mark which screen is in front.
     */
    public static final int IDD_MAIN = 1;
    public static final int IDD_LISTSTORIES = 2;
    public static final int IDD_LIKES = 3;

    public static Intent intent_basic;

    static final int ID_HOME = 10001;
    static final int ID_LIKE = 10002;
    static final int ID_SHARE = 10003;
    static final int ID_ABOUT = 10004;
    static final int ID_SEARCH = 10005;
    static final int ID_LANG = 10006;
    static final int ID_RATE = 10007;
    static final int ID_EMAIL = 10008;

    static final int ID_RANDOM = 10009;
    static final int ID_ADS = 10010;
    static final int ID_NOREAD = 10011;


    /*Rate*/
    static int stars;
    /**
     * Epoch milliseconds, as text, of the last time the rating dialog was shown, or empty if it
     * was never shown.
     */
    static String date_rate = "";
    static int need_rate = 1;
    /**
     * Star thresholds: 100 for the first prompt and 50 for later prompts.
     */
    private int need_stars = 100;
    private int need_stars_again = 50;

    static int num_dlg;

    /**
     * 86400000 ms is 24 hours, the minimum gap between two rating prompts.
     */
    private static int next_millis = 86400000;

    public static int currentIdActivity;

    /**
     * Only one spinner is tracked. A new ShowDSpinner replaces this reference, so CloseDSpinner
     * closes only the latest one.
     */
    private static AlertDialog dlg;
    private static SQLiteDatabase mDb;

    private Context context;
    private Activity activity;

    public static boolean adsFromSide;

    Other(Context _context, Activity _activity){
        context = _context;
        activity = _activity;
    }

    public SQLiteDatabase InitDataBase() {
        // Reloads whenever any of these statics is null, for example after the process restarts
        // and the statics are reset.
        if (mDb == null || menuId == null || menuName == null) {
            DatabaseHelper myDbHelper = new DatabaseHelper(context);
            try {
                myDbHelper.updateDataBase();
                mDb = myDbHelper.getWritableDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            GetDataFromDBMenu();
        }
        return mDb;
    }

    private void GetDataFromDBMenu() {
        menuId = new ArrayList<>();
        menuName = new ArrayList<>();
        menuAds = new ArrayList<>();
        // Column 0 is read as the id, 1 as the name and 4 as the ad value. If reading column 4
        // throws, no ad value is added for that row.
        Cursor cursor = mDb.rawQuery("SELECT * FROM Menu;", null);
        if (cursor.moveToFirst()) {
            do {
                menuId.add(cursor.getInt(0));
                menuName.add(cursor.getString(1));
                try {
                    menuAds.add(cursor.getInt(4));
                }catch (Exception e){
                    //Do nothing if error
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        cursor = mDb.rawQuery("SELECT * FROM Settings;", null);
        if (cursor.moveToFirst()) {
            // Columns 1 to 3 hold NeedRate, Stars and LastShow, the same fields UpdateRateDb
            // writes. Stars and date are loaded only while NeedRate is 1.
            need_rate = cursor.getInt(1);
            if (need_rate == 1){
                stars = cursor.getInt(2);
                String lastShow = cursor.getString(3);
                if (lastShow == null || lastShow.contains("null")) date_rate = "";
                else date_rate = lastShow;
            }
        }
        cursor.close();
    }

    private void UpdateRateDb(){
        mDb = InitDataBase();
        mDb.execSQL("UPDATE Settings SET NeedRate = "+ need_rate +", Stars = "+ stars +", LastShow = '"+date_rate+"';");
    }

    void tryRateApp(){
        UpdateRateDb();

        if (date_rate.contains("null") || date_rate == null) {
            date_rate = "";
        }

        // The first prompt needs no earlier show and at least 100 stars. A later prompt needs 50
        // stars and 24 hours since the last show. For example, with date_rate "1000" the second
        // test passes from time 86401000 on.
        if (date_rate.length() == 0 && stars >= need_stars){
            showDialogRate();
            stars = 0;
            // Stars are reset and the time of this show is stored, so the next prompt waits for
            // both new conditions.
            date_rate = System.currentTimeMillis()+"";
            UpdateRateDb();
        }
        else if (date_rate.length() > 0 && System.currentTimeMillis()-((Long.parseLong(date_rate) + next_millis)) >= 0  && stars >= need_stars_again){
            showDialogRate();
            stars = 0;
            date_rate = System.currentTimeMillis()+"";
            UpdateRateDb();
        }
    }
    /**
     * Applies the same 24 hour test as tryRateApp, returning false when the dialog was never
     * shown.
     */
    public static boolean dateDiff() {
        return (date_rate.length() > 0 && (System.currentTimeMillis()-((Long.parseLong(date_rate) + next_millis)) >= 0));
    }

    public void showDialogRate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.want_rate)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Tries the store app first and falls back to the web page when no
                            // activity handles the market scheme.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.mythologyapp")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mythologyapp")));
                        }
                        // A stored 0 makes GetDataFromDBMenu skip loading stars and date on later
                        // starts.
                        need_rate = 0;
                        UpdateRateDb();
                    }
                })
                .setNeutralButton(context.getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // "Later" only saves the current counters, so the 24 hour wait set by
                        // tryRateApp still applies.
                        UpdateRateDb();
                    }
                })
                .setNegativeButton(context.getString(R.string.never), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        need_rate = 0;
                        UpdateRateDb();
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    public void rateApp(){
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.mythologyapp")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mythologyapp")));
        }
        need_rate = 0;
        UpdateRateDb();
    }

    public void ShowDSpinner() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ProgressBar pb = new ProgressBar(context);
        pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));
        builder.setView(pb);
        dlg = builder.create();
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dlg.show();
            // The counter rises only when show() succeeds.
            num_dlg++;
            Log.i("Spinner", "num_dlg "+num_dlg+" activity "+ currentIdActivity);
        }catch (Exception e){}

    }

    public static void CloseDSpinner() {
        try {
            if (dlg != null && dlg.isShowing()) {
                // The counter falls only when a showing dialog is closed, so repeated calls do not
                // drive it down.
                dlg.hide();
                dlg.dismiss();
                num_dlg--;
                Log.i("Spinner", "num_dlg "+num_dlg);
            }
        }catch (Exception e){}
    }
}
