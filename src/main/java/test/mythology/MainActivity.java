/*
 * Builds the main category list and routes taps to the story list for a category. onCreate starts
 * the ad SDK and takes the menu ids, names and ad flags from Other's static lists. It then reads
 * image names and the saved scroll position from the database, and binds one row per menu entry
 * showing image, title and a "flagged / total" count. Tapping a row sends an intent to
 * ListStories, or to an ad first when that row has an ad flag. onPause stores the scroll position,
 * onResume reloads the theme from the settings file, and onActivityResult refreshes the counts.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BasicClass {
    ListView listView;

    /**
     * The first four strings are keys of each row's HashMap, which SimpleAdapter maps to view ids;
     * FILE_NAME is the text file GetSettings reads.
     */
    private static final String TITLE = "title", COUNT = "count", IMAGE = "image", ADS = "ads", FILE_NAME = "settings.txt";

    /**
     * menuId, menuName and menuAds are the same list objects as Other's static lists, not copies.
     * Index i in each of them and in menuImg describes the same menu row.
     */
    private ArrayList<Integer> menuId, menuAds;
    private ArrayList<String> menuImg, menuName;

    Intent intent;
    private View selectedItem;

    int selected_index;
    ArrayList<HashMap<String, Object>> menuList;

    /**
     * position is the first visible row, saved in Settings.Position; isSun picks light colors
     * (black text on white) when true and dark colors when false.
     */
    private int position, idMenuChecked, textZoom;
    boolean isCanShow;
    private boolean isSun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppodealInit();

        initialize();
        menuId = Other.menuId;
        menuName = Other.menuName;
        menuAds = Other.menuAds;

        menuImg = new ArrayList<>();

        AddMenuItems(navigationView, Other.IDD_MAIN, -1);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // Must run before CreateListView, which reads menuImg.get(0) and the restored position.
        getDataFromDB();

        CreateListView();
    }

    private void AppodealInit(){
        String app_key = getString(R.string.app_key);

        Appodeal.muteVideosIfCallsMuted(true);
        // ad types mask
        Appodeal.initialize(this, app_key, 135, true);
    }

    @Override
    public void onPause() {
        // Saves the scroll position before the activity leaves the foreground, so the next
        // onCreate can restore it through getDataFromDB.
        UpdatePosition();
        super.onPause();
    }

    void UpdatePosition() {
        position = listView.getFirstVisiblePosition();
        mDb.execSQL("UPDATE Settings SET Position = "+ position +";");
    }

    @Override
    public void onResume() {
        // Closes the spinner that was shown just before ListStories was started.
        Other.CloseDSpinner();
        Other.currentIdActivity = Other.IDD_MAIN;
        super.onResume();
        // GetSettings runs before the redraw so that getView uses the current isSun value.
        GetSettings();

        // обновляем список после возврата
        ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    private void CreateListView() {
        listView = (ListView) findViewById(R.id.userList);

        menuList = new ArrayList<>();
        menuAds = Other.menuAds;

        boolean isImage = false;
        // Image mode is decided by the first row alone. If that name is non-empty, every row's
        // name is looked up as a drawable, and getIdentifier gives 0 for a name it cannot find.
        // menuImg must hold at least one entry.
        if (menuImg.get(0) != null && menuImg.get(0).length() > 0) isImage = true;

        for (int i = 0; i < menuId.size(); i++) {
            HashMap<String, Object> hm = new HashMap<>();
            if (isImage) {
                int id = getResources().getIdentifier(menuImg.get(i), "drawable", getPackageName());
                hm.put(IMAGE, id);
            }
            else {
                hm.put(IMAGE, R.drawable.img_default);
            }
            hm.put(TITLE, menuName.get(i));
            // The count is a text such as "3 / 10", built by getCountAllStories.
            hm.put(COUNT, getCountAllStories(menuId.get(i)));
            // The ADS key is only put for rows with a positive ad value, so other rows leave the
            // ad image unbound.
            if (menuAds.get(i) > 0) {
                hm.put(ADS, R.drawable.ads_512);
            }
            menuList.add(hm);
        }

        String[] from = {IMAGE, TITLE, COUNT};
        int[] to = {R.id.imageview_image, R.id.textview_title, R.id.textview_count};

        int resource;
        // The ad layout is chosen only when some row's ad value is exactly 1.
        if (menuAds.contains(1)){
            from = new String[]{IMAGE, TITLE, COUNT, ADS};
            to = new int[]{R.id.imageview_image, R.id.textview_title, R.id.textview_count, R.id.image_ads};
            resource = R.layout.list_main_ads;
        }
        else {
            resource = R.layout.list_main;
        }

        SimpleAdapter adapter = new SimpleAdapter(this, menuList, resource, from, to){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Colors are reapplied on every bind because rows are recycled and isSun can
                // change after GetSettings.
                View view = super.getView(position, convertView, parent);
                ((TextView)view.findViewById(R.id.textview_title)).setTextColor(isSun ? Color.BLACK : Color.WHITE);
                ((TextView)view.findViewById(R.id.textview_count)).setTextColor(Color.GRAY);
                ((LinearLayout)view.findViewById(R.id.mainLinearLayout)).setBackgroundColor(isSun ? Color.WHITE : Color.BLACK);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_item_basic = view;
                selectedItem = view;
                selected_index = position;

                intent = new Intent(MainActivity.this, ListStories.class);
                idMenuChecked = menuId.get(position);

                intent.putExtra("idOfMenu", idMenuChecked).putExtra("Title", menuName.get(position)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The prepared intent is also stored in Other.intent_basic, where code outside
                // this listener can reach it.
                Other.intent_basic = intent;
                // isCanShow decides whether this listener starts ListStories itself. For ad rows
                // it is cleared, so the start is left to the ad placement or to OpenCategory.
                isCanShow = true;
                try {
                    if (menuAds.get(position) > 0) {

                        isCanShow = false;
                        // 128: rewarded video
                        if (Appodeal.isLoaded(128) && Appodeal.canShow(128)){
                            Appodeal.show(MainActivity.this, 128, "OpenCategory");
                        }
                        else {
                            OpenCategory(true, false, -1);
                        }
                    }
                } catch (Exception e) {
                }
                if (isCanShow){
                    other.ShowDSpinner();
                    // Request code 0 makes onActivityResult take its branch that refreshes only
                    // the tapped row's count.
                    startActivityForResult(intent, 0);
                }

            }
        });
        // отображаем выбранный
        listView.setSelection(position);
    }

    /**
     * Reads two lines from the settings file: an integer text size, then a boolean for the light
     * theme. A missing file gives size 16 and the light theme. Boolean.valueOf yields false for
     * anything but "true" in any case, including a missing second line.
     */
    void GetSettings(){
        try {

            File f = new File(getApplicationContext().getFilesDir(), FILE_NAME);
            if (!f.exists()) {
                textZoom = 16;
                isSun = true;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(FILE_NAME)));
                String s = br.readLine();
                textZoom = Integer.valueOf(s);

                s = br.readLine();
                isSun = Boolean.valueOf(s);
                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 rebuilds the whole list. Any other code updates only the count of the
        // last tapped row, and only once a row has been tapped.
        if (requestCode == 10) {
            CreateListView();
        } else {
            if (selectedItem != null) {
                menuList.get(selected_index).put(COUNT, getCountAllStories(menuId.get(selected_index)));
                ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private void getDataFromDB(){
        // Images are read in the table's query order and are matched to menuId by index.
        Cursor cur = mDb.rawQuery("SELECT Img FROM Menu;", null);
        if (cur.moveToFirst()){
            do {
                menuImg.add(cur.getString(0));
            }
            while (cur.moveToNext());
        }
        cur.close();

        // Only the first Settings row is read.
        cur = mDb.rawQuery("SELECT Position FROM Settings;", null);
        if (cur.moveToFirst()){
            position = cur.getInt(0);
        }
        cur.close();
    }

    private String getCountAllStories(int idMenu){
        String count = "";
        // Column 0 counts all stories in the menu and column 1 counts those with a non-zero Flag.
        // For 3 flagged stories out of 10 the result is "3 / 10"; if no row comes back the empty
        // string is returned.
        Cursor cursor = mDb.rawQuery("SELECT COUNT (_id), (SELECT COUNT(Flag) FROM ListStories WHERE Flag != 0 AND MenuID = "
                + idMenu + " )\nFROM ListStories\nWHERE MenuID = " + idMenu + ";", null);
        if (cursor.moveToFirst()) {
            int flagged = cursor.getInt(1);
            int total = cursor.getInt(0);
            count = flagged + " / " + total;
        }
        cursor.close();
        return count;
    }

}
