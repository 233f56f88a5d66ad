/*
 * Copies every story and its category name into Product objects once, in onCreate. SearchAdapter
 * then shows them and filters them again on each change to the text field.
 */
package test.mythology;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists every story with its category's name and filters the list by name as the user types.
 */
public class Search extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SQLiteDatabase mDb = new Other(this, this).InitDataBase();

        ArrayList<Product> products = new ArrayList<>();
        // An inner join, so a story whose MenuID matches no Menu row is not listed; ordering by
        // _id fixes the unfiltered order.
        Cursor c = mDb.rawQuery("SELECT ListStories._id, ListStories.Name, Menu.Name FROM ListStories " +
                "JOIN Menu ON ListStories.MenuID = Menu.Id ORDER BY ListStories._id;", null);
        while (c.moveToNext())
            products.add(new Product(c.getInt(0), c.getString(1), c.getString(2)));
        // Closed once all rows are copied; from here on the adapter works only on the list.
        c.close();

        final SearchAdapter adapter = new SearchAdapter(this, products, this);
        ((ListView) findViewById(R.id.searchList)).setAdapter(adapter);
        ((EditText) findViewById(R.id.searchText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter work runs off the main thread and its results are published later, so the
                // list changes after this call returns.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }
}
