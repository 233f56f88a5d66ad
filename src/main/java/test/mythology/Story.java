package test.mythology;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * One story: its text in the size and colours of settings.txt, its flag set from the menu and its
 * scroll position kept in ListStories.Position. Opened from a category (numOfStory, countStories,
 * idOfMenu), it moves to the neighbouring stories of that category.
 */
public class Story extends AppCompatActivity {
    private static final String FILE_NAME = "settings.txt";

    private SQLiteDatabase mDb;
    private ScrollView scrollView;
    private TextView textView;
    private int idStory, numOfStory, countStories, idMenu, textZoom;
    private boolean isSun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        mDb = new Other(this, this).InitDataBase();
        scrollView = (ScrollView) findViewById(R.id.scrollStory);
        textView = (TextView) findViewById(R.id.textStory);

        Bundle extras = getIntent().getExtras();
        // -1: opened outside a category, so there are no neighbours.
        numOfStory = extras.getInt("numOfStory", -1);
        countStories = extras.getInt("countStories");
        idMenu = extras.getInt("idOfMenu");

        GetSettings();
        ShowSettings();
        ShowStory(extras.getInt("idOfStory"), extras.getString("nameOfStory"));
    }

    /**
     * Shows a story from its saved position; an unread one (Flag 0) is marked read, and each one
     * opened counts a star towards the rating prompt.
     */
    private void ShowStory(int id, String name) {
        idStory = id;
        getSupportActionBar().setTitle(name);
        Cursor c = mDb.rawQuery("SELECT Text, Flag, Position FROM ListStories WHERE _id = ?;", new String[]{String.valueOf(id)});
        if (c.moveToFirst()) {
            textView.setText(c.getString(0));
            if (c.getInt(1) == 0) SetFlag(1);
            final int position = c.getInt(2);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, position);
                }
            });
        }
        c.close();
        Other.stars++;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.story, menu);
        menu.findItem(R.id.previous).setVisible(numOfStory > 0);
        menu.findItem(R.id.next).setVisible(numOfStory >= 0 && numOfStory < countStories - 1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.flag_read: SetFlag(1); break;
            case R.id.flag_again: SetFlag(2); break;
            case R.id.flag_like: SetFlag(3); break;
            case R.id.previous: ShowNeighbour(-1); break;
            case R.id.next: ShowNeighbour(1); break;
            case R.id.larger: textZoom += 2; SaveSettings(); break;
            case R.id.smaller: if (textZoom > 8) textZoom -= 2; SaveSettings(); break;
            case R.id.day_night: isSun = !isSun; SaveSettings(); break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Moves by step within the category, in the order ListStories lists it.
     */
    private void ShowNeighbour(int step) {
        SavePosition();
        numOfStory += step;
        Cursor c = mDb.rawQuery("SELECT _id, Name FROM ListStories WHERE MenuId = ? LIMIT 1 OFFSET ?;",
                new String[]{String.valueOf(idMenu), String.valueOf(numOfStory)});
        if (c.moveToFirst()) ShowStory(c.getInt(0), c.getString(1));
        c.close();
    }

    private void SetFlag(int flag) {
        mDb.execSQL("UPDATE ListStories SET Flag = ? WHERE _id = ?;", new Object[]{flag, idStory});
    }

    @Override
    public void onPause() {
        SavePosition();
        super.onPause();
    }

    private void SavePosition() {
        mDb.execSQL("UPDATE ListStories SET Position = ? WHERE _id = ?;", new Object[]{scrollView.getScrollY(), idStory});
    }

    /**
     * Reads the text size (line one) and the light flag (line two); without the file, 16 and light.
     */
    private void GetSettings() {
        textZoom = 16;
        isSun = true;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(FILE_NAME)));
            textZoom = Integer.valueOf(br.readLine());
            isSun = Boolean.valueOf(br.readLine());
            br.close();
        } catch (IOException e) {
            // No file yet: the defaults stay.
        }
    }

    private void SaveSettings() {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(openFileOutput(FILE_NAME, MODE_PRIVATE));
            writer.write(textZoom + "\n" + isSun + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShowSettings();
    }

    private void ShowSettings() {
        textView.setTextSize(textZoom);
        textView.setTextColor(isSun ? Color.BLACK : Color.WHITE);
        scrollView.setBackgroundColor(isSun ? Color.WHITE : Color.BLACK);
    }
}
