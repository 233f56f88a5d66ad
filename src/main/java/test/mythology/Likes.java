/*
 * Shows the stories whose Flag is 3, the value GetFlagImg draws as a star, reading them through
 * the inherited database handle. Tapping a row opens Story for a result, and any result reloads
 * the rows and rebuilds the list, so a story whose flag changed drops out. When no rows remain,
 * the activity closes itself with a toast.
 */
package test.mythology;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Likes extends BasicClass {

    private ArrayList<Integer> storiesId;
    private ArrayList<String> storiesName;
    private ArrayList<String> storiesImg;
    private ArrayList<Integer> storiesTime;

    ListView listView;
    ArrayList<Recipe> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_stories);

        initialize();
        AddMenuItems(navigationView, Other.IDD_LIKES, -1);

        getDataFromDB();
        CreateListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getDataFromDB();
        CreateListView();
    }

    @Override
    public void onResume(){
        Other.CloseDSpinner();
        Other.currentIdActivity = Other.IDD_LIKES;
        super.onResume();
    }

    private void CreateListView(){
        // finish only schedules the close, so the toast is still shown, and the return keeps the
        // empty lists from being indexed below.
        if (storiesId.size() == 0) {
            finish();
            Toast toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.no_likes), Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        listView = (ListView)findViewById(R.id.userList);

        //create an ArrayList of objects
        arrayList = new ArrayList<Recipe>();
        // Both checks look only at the first row, so that row decides image and read-time handling
        // for the whole list; storiesTime is empty when the query fell back to the shorter column
        // set.
        boolean isImages = storiesImg.get(0) != null && storiesImg.get(0).length() > 0;
        boolean isReadTime = storiesTime.size() > 0 && storiesTime.get(0) != null && storiesTime.get(0).toString().length() > 0;

        for (int i = 0; i < storiesId.size(); i++){
            if (isReadTime){
                // Every row gets flag 3, so each icon is the star drawable.
                arrayList.add(new Recipe(isImages ? storiesImg.get(i) : null,
                        storiesName.get(i), 3, storiesTime.get(i)));
            }
            else {
                arrayList.add(new Recipe(isImages ? storiesImg.get(i) : null,
                        storiesName.get(i), 3));
            }
        }

        int resource = 0;
        if (isImages) resource = R.layout.list_item;
        else if (isReadTime) resource = R.layout.list_item_no_img_with_time;
        else resource = R.layout.list_item_no_img;

        // With isImagesFromInternet false, the adapter fills the image view from the flag
        // drawable, so the Img text only selects list_item as the layout.
        CustomListAdapter adapter = new CustomListAdapter(getApplicationContext(),
                resource, arrayList, isImages, false, isReadTime);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent i = new Intent(Likes.this, Story.class);
                // The row position indexes storiesId and storiesName directly because the Recipe
                // list was built in the same order.
                i.putExtra("idOfStory", storiesId.get(position).intValue()).putExtra("nameOfStory", storiesName.get(position));
                startActivityForResult(i, 0);
            }
        });
    }

    void getDataFromDB() {
        storiesId = new ArrayList<Integer>();
        storiesName = new ArrayList<String>();
        storiesImg = new ArrayList<String>();
        storiesTime = new ArrayList<Integer>();

        Cursor c;
        // If the query naming ReadTime throws, it is retried without that column, and the column
        // count then tells the loop whether to fill storiesTime.
        try {
            c = mDb.rawQuery("SELECT _id, Name, Img, ReadTime FROM ListStories WHERE Flag = 3;", null);
        } catch (Exception e) {
            c = mDb.rawQuery("SELECT _id, Name, Img FROM ListStories WHERE Flag = 3;", null);
        }

        if (c.moveToFirst()) {
            do {
                storiesId.add(c.getInt(0));
                storiesName.add(c.getString(1));
                storiesImg.add(c.getString(2));
                if (c.getColumnCount() == 4)
                    storiesTime.add(c.getInt(3));
            } while (c.moveToNext());
        }
        c.close();
    }

}
