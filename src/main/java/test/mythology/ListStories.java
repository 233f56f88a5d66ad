/*
 * Shows one category's stories with status icons and colours the rows for a light or dark theme
 * read from settings.txt. getDataFromDB fills parallel lists and the saved scroll offset.
 * CreateListViewNext turns them into an adapter and jumps to that offset, and UpdatePosition
 * writes the first visible row back to Menu on each click and pause. A return from Story reloads
 * the list, and onResume rereads the settings and redraws the rows.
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
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lists the stories of one menu category, or with idMenu ID_NOREAD the first 100 stories with Flag 0.
 * The scroll position is kept in Menu.Position.
 */
public class ListStories extends BasicClass {

    private ArrayList<Integer> storiesId;
    private ArrayList<String> storiesName;
    private ArrayList<Integer> storiesFlag;
    private ArrayList<String> storiesImg;
    private ArrayList<Integer> storiesTime;
    /**
     * Scroll offset shared by three methods: getDataFromDB loads it from the Menu row,
     * setSelection restores it, and UpdatePosition saves it.
     */
    private int position;
    private int idMenu;
    private int idStoryChecked;

    ListView listView;
    ArrayList<Recipe> arrayList;
    private static final String FILE_NAME = "settings.txt";
    private int textZoom;
    private boolean isSun;

    private View selectedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_stories);

        initialize();

        Bundle extras = getIntent().getExtras();
        idMenu = extras.getInt("idOfMenu");
        getSupportActionBar().setTitle(getIntent().getExtras().getString("Title"));
        AddMenuItems(navigationView, Other.IDD_LISTSTORIES, idMenu);

        // Settings are read before the list is built, so isSun is already set when the first rows
        // are drawn.
        GetSettings();
        getDataFromDB();
        CreateListViewNext();
    }

    private void CreateListViewNext(){
        listView = (ListView)findViewById(R.id.userList);

        arrayList = new ArrayList<Recipe>();
        // The size check lets an empty category build an empty list; as elsewhere, the first row
        // decides image and read-time handling for all rows.
        boolean isImages = storiesImg.size() > 0 && storiesImg.get(0) != null && storiesImg.get(0).length() > 0;
        boolean isReadTime = storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0;
        for (int i = 0; i < storiesId.size(); i++){
            if (isReadTime){
                arrayList.add(new Recipe(isImages ? storiesImg.get(i) : null,
                        storiesName.get(i), storiesFlag.get(i), storiesTime.get(i)));
            }
            else {
                arrayList.add(new Recipe(isImages ? storiesImg.get(i) : null,
                        storiesName.get(i), storiesFlag.get(i)));
            }
        }

        int resource = 0;
        if (isImages) resource = R.layout.list_item;
        else if (isReadTime) resource = R.layout.list_item_no_img_with_time;
        else resource = R.layout.list_item_no_img;

        CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(),
                resource, arrayList, isImages, false, isReadTime) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Theme colours are applied after the base adapter fills the row. Each of the
                // three layouts must contain textview_readtime and mainLinearLayout, since they
                // are looked up without a null check. isSun true gives black text on white, and
                // false gives white on black.
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(R.id.textview_title);
                text.setTextColor(isSun ? Color.BLACK : Color.WHITE);
                text = (TextView) view.findViewById(R.id.textview_readtime);
                text.setTextColor(isSun ? Color.BLACK : Color.WHITE);
                LinearLayout linear = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
                linear.setBackgroundColor(isSun ? Color.WHITE : Color.BLACK);
                return view;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Remembering the clicked row lets onActivityResult know a row was opened from
                // here, and the scroll offset is saved before leaving.
                selectedItem = view;
                UpdatePosition();

                Intent i = new Intent(ListStories.this, Story.class);
                idStoryChecked = storiesId.get(position);
                i.putExtra("idOfStory", idStoryChecked).putExtra("nameOfStory", storiesName.get(position));
                // For ID_NOREAD no index, count or menu id is passed on. Otherwise Story gets the row
                // index and the list size.
                if (idMenu != Other.ID_NOREAD){
                    i.putExtra("numOfStory", position).putExtra("countStories", storiesName.size())
                            .putExtra("idOfMenu", idMenu);
                }
                startActivityForResult(i, 1);
            }
        });
        // Restores the offset loaded by getDataFromDB or saved by the last UpdatePosition.
        listView.setSelection(position);
    }

    void GetSettings() {
        try {
            // With no settings file, the defaults are a zoom of 16 and the light theme.
            if (!new File(getApplicationContext().getFilesDir(), FILE_NAME).exists()){
                textZoom = 16;
                isSun = true;
            }
            else {
                BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(FILE_NAME)));
                // The file holds the zoom on its first line and the theme on its second;
                // Boolean.valueOf gives false for any text other than true, ignoring case.
                textZoom = Integer.valueOf(br.readLine());
                isSun = Boolean.valueOf(br.readLine());
                br.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(){
        UpdatePosition();
        super.onPause();
    }

    void UpdatePosition(){
        // For example, if row 12 is at the top, the Menu row gets Position 12, and the next
        // getDataFromDB reads 12 back for setSelection.
        position = listView.getFirstVisiblePosition();
        mDb.execSQL("UPDATE Menu SET Position = " + position + " WHERE Id = " + idMenu + ";");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 always reloads; any other code reloads only after a row was clicked
        // here.
        if (requestCode == 10) { //Renew list
            getDataFromDB();
            CreateListViewNext();
        }
        else {
            if (selectedItem == null) return;

            getDataFromDB();
            CreateListViewNext();
        }
    }

    @Override
    public void onResume(){
        Other.CloseDSpinner();
        Other.currentIdActivity = Other.IDD_LISTSTORIES;
        super.onResume();
        other.tryRateApp();
        // Rereading the settings and notifying the adapter reruns getView, so the rows take a
        // theme chosen on another screen; listView was already set during onCreate.
        GetSettings();
        ((CustomListAdapter)listView.getAdapter()).notifyDataSetChanged();
    }


    void getDataFromDB() {
        //Get list of data
        storiesId = new ArrayList<Integer>();
        storiesName = new ArrayList<String>();
        storiesFlag = new ArrayList<Integer>();
        storiesImg = new ArrayList<String>();
        storiesTime = new ArrayList<Integer>();

        // ID_NOREAD: first 100 stories with Flag = 0 instead of a menu category
        String where = idMenu != Other.ID_NOREAD ? " WHERE MenuId = " + idMenu :
                " WHERE Flag = 0 ORDER BY _id LIMIT 100";
        where += ";";

        Cursor c;
        // For idMenu 5 the query ends in WHERE MenuId = 5;. If the query naming ReadTime throws,
        // it is retried without that column, and a column count of five or four tells the loop
        // whether to fill storiesTime.
        try {
            c = mDb.rawQuery("SELECT _id, Name, Flag, Img, ReadTime FROM ListStories" + where, null);
        } catch (Exception e) {
            c = mDb.rawQuery("SELECT _id, Name, Flag, Img FROM ListStories" + where, null);
        }

        if (c.moveToFirst()) {
            do {
                storiesId.add(c.getInt(0));
                storiesName.add(c.getString(1));
                storiesFlag.add(c.getInt(2));
                storiesImg.add(c.getString(3));
                if (c.getColumnCount() == 5)
                    storiesTime.add(c.getInt(4));
            } while (c.moveToNext());
        }
        c.close();

        // SELECT * makes Position the fourth Menu column by index; with no matching row, position
        // keeps its previous value.
        c = mDb.rawQuery("SELECT * FROM Menu WHERE Id = " + idMenu + ";", null);
        if (c.moveToFirst())
            position = c.getInt(3);
        c.close();
    }
}
