package test.mythology;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the list screens: opens the database through Other and fills the navigation drawer,
 * which opens from the action bar.
 */
public class BasicClass extends AppCompatActivity {
    SQLiteDatabase mDb;
    Other other;
    NavigationView navigationView;
    View selected_item_basic;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    void initialize() {
        other = new Other(this, this);
        mDb = other.InitDataBase();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Fills the drawer with Home, each category, Unread, Favourites, Search and Rate, and checks
     * the item of this screen: IDD_MAIN, the category or Unread given by idMenu, IDD_LIKES.
     */
    void AddMenuItems(NavigationView navigationView, int screen, int idMenu) {
        Menu menu = navigationView.getMenu();
        menu.add(0, Other.ID_HOME, 0, R.string.home);
        for (int i = 0; i < Other.menuId.size(); i++)
            menu.add(0, Other.menuId.get(i), 0, Other.menuName.get(i));
        menu.add(0, Other.ID_NOREAD, 0, R.string.unread);
        menu.add(0, Other.ID_LIKE, 0, R.string.favourites);
        menu.add(0, Other.ID_SEARCH, 0, R.string.search);
        menu.add(0, Other.ID_RATE, 0, R.string.rate);
        menu.setGroupCheckable(0, true, true);
        menu.findItem(screen == Other.IDD_MAIN ? Other.ID_HOME : screen == Other.IDD_LIKES ? Other.ID_LIKE : idMenu).setChecked(true);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                drawer.closeDrawers();
                switch (item.getItemId()) {
                    case Other.ID_HOME:
                        startActivity(new Intent(BasicClass.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        break;
                    case Other.ID_LIKE:
                        startActivityForResult(new Intent(BasicClass.this, Likes.class), 10);
                        break;
                    case Other.ID_SEARCH:
                        startActivityForResult(new Intent(BasicClass.this, Search.class), 10);
                        break;
                    case Other.ID_RATE:
                        other.rateApp();
                        break;
                    default:
                        OpenCategory(false, true, item.getItemId());
                }
                return true;
            }
        });
    }

    /**
     * Opens a category: with isBasic the intent that MainActivity kept in Other.intent_basic, else
     * one for idMenu (ID_NOREAD: unread). With isRenew the screen below rebuilds its list on return
     * (request code 10); else it only recounts the opened row (code 0).
     */
    void OpenCategory(boolean isBasic, boolean isRenew, int idMenu) {
        Intent intent = Other.intent_basic;
        if (!isBasic) {
            String title = idMenu == Other.ID_NOREAD ? getString(R.string.unread)
                    : Other.menuName.get(Other.menuId.indexOf(idMenu));
            intent = new Intent(this, ListStories.class).putExtra("idOfMenu", idMenu).putExtra("Title", title);
        }
        other.ShowDSpinner();
        startActivityForResult(intent, isRenew ? 10 : 0);
    }
}
