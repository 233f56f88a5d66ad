/*
 * Drives the app under Robolectric from its launcher screen, against a small bundled database of
 * seven stories in three categories. It checks the main list, the category lists, the unread and
 * favourites lists, the drawer and the database upgrade. The static helpers, which SearchTest and
 * StoryTest import too, start the main screen and follow each launched intent to the activity it
 * names. They also build list rows and read or write the database through Other. Tests change
 * state with exec, then relaunch or deliver a result so the screen loads it again.
 */
package test.mythology;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Main screen, category lists, favourites and the drawer, started from Start as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Launches Start on a touch screen in a new process (statics reloaded from this test's
     * database) and follows it to the main screen.
     */
    static ActivityController<MainActivity> startMain() {
        // Set before any activity is built, so every window made afterwards starts in touch mode,
        // as on a phone.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // An earlier test may have left the static list filled; null makes the app load it again
        // from this test's database.
        Other.menuId = null;
        // Start runs only to capture the intent it fires; MainActivity is then built from that
        // very intent, so its extras match a real launch.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /** Starts the screen that from last started, as Android would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Peek leaves the intent queued, so the same launch can be followed again later, as the
        // favourites test does after changing flags.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Passing no convertView makes the adapter inflate a new row from its current data, not a
     * recycled one.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * rawQuery binds only strings, so each argument is turned into text. The SQL must return a
     * row; only the first column of the first row is read, as an int.
     */
    static int query(Activity activity, String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        Cursor c = new Other(activity, activity).InitDataBase().rawQuery(sql, values);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }

    /**
     * execSQL binds objects directly. The write goes to the same database file the activities
     * read, which is how tests set up state.
     */
    static void exec(Activity activity, String sql, Object... args) {
        new Other(activity, activity).InitDataBase().execSQL(sql, args);
    }

    /**
     * A fresh launch of Start must hand over to MainActivity and finish itself.
     */
    @Test
    public void launchOpensMainAndFinishes() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /**
     * Counts read N / M: Greek myths with three unread stories shows 0 / 3. Only row 1, the ads
     * category, has the badge image, and default light settings give black titles.
     */
    @Test
    public void mainListsCategoriesWithCountsBadgeAndLightColours() {
        MainActivity main = startMain().get();
        ListView list = main.findViewById(R.id.userList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Greek myths", text(list, 0, R.id.textview_title));
        assertEquals("0 / 3", text(list, 0, R.id.textview_count));
        assertEquals("0 / 2", text(list, 1, R.id.textview_count));
        assertNull(((ImageView) row(list, 0).findViewById(R.id.image_ads)).getDrawable());
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.image_ads)).getDrawable());
        assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.textview_title)).getCurrentTextColor());
    }

    /**
     * Writes settings.txt in the format Story reads, size then light flag. Pause and resume make
     * the screen read it again, so false gives white titles on black rows.
     */
    @Test
    public void mainTakesDarkColoursFromSettingsFile() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        FileOutputStream out = controller.get().openFileOutput("settings.txt", 0);
        out.write("20\nfalse\n".getBytes());
        out.close();
        controller.pause().resume();
        View row = row((ListView) controller.get().findViewById(R.id.userList), 0);
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.textview_title)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.mainLinearLayout).getBackground()).getColor());
    }

    /**
     * Idling the main looper lets pending layout and posted scroll runs finish before the first
     * visible row is read.
     */
    static int firstVisible(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(R.id.userList)).getFirstVisiblePosition();
    }

    /**
     * The 150dp height leaves room for only part of the list, so a first visible row other than 0
     * can be shown. Pausing writes the current row, 0, over the stored 7; a new screen then
     * restores row 1 from a stored 1.
     */
    @Test
    @Config(qualifiers = "h150dp")
    public void mainSavesAndRestoresScrollPosition() {
        ActivityController<MainActivity> controller = startMain();
        exec(controller.get(), "UPDATE Settings SET Position = ?;", 7);
        controller.pause();
        assertEquals(0, query(controller.get(), "SELECT Position FROM Settings;"));
        exec(controller.get(), "UPDATE Settings SET Position = ?;", 1);
        assertEquals(1, firstVisible(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * Tapping row 0 shows the waiting dialog and asks for a result with code 0, carrying id 1 and
     * the title. Once ListStories is up the dialog is gone. A story flagged 2 then counts on
     * return, so 0 / 3 becomes 1 / 3; RESULT_CANCELED is what Back yields.
     */
    @Test
    public void tappingCategoryOpensItsListAndRecountsOnReturn() {
        MainActivity main = startMain().get();
        ListView list = main.findViewById(R.id.userList);
        shadowOf(list).performItemClick(0);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("idOfMenu", 0));
        assertEquals("Greek myths", started.intent.getStringExtra("Title"));

        ListStories stories = follow(main, ListStories.class).get();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        exec(stories, "UPDATE ListStories SET Flag = ? WHERE _id = ?;", 2, 1);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1 / 3", text(list, 0, R.id.textview_count));
    }

    /**
     * Row 1 launches the very Other.intent_basic object rather than a new intent, and it names
     * category 2.
     */
    @Test
    public void tappingAdsCategoryOpensItWithoutVideo() {
        MainActivity main = startMain().get();
        shadowOf((ListView) main.findViewById(R.id.userList)).performItemClick(1);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertSame(Other.intent_basic, started.intent);
        assertEquals(2, started.intent.getIntExtra("idOfMenu", 0));
    }

    /**
     * Story 2 flagged 3 shows the star icon and its read time in minutes. Tapping row 1 passes its
     * id, its place in the list (1), the list size (3) and the category, which Story uses to move
     * between neighbours. After Flag 1 is set, the result rebuilds the row with the process icon.
     */
    @Test
    public void categoryListShowsFlagsAndReadTimeAndOpensStory() {
        MainActivity main = startMain().get();
        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id = ?;", 3, 2);
        shadowOf((ListView) main.findViewById(R.id.userList)).performItemClick(0);
        ActivityController<ListStories> controller = follow(main, ListStories.class);
        ListView list = controller.get().findViewById(R.id.userList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pandora's Jar", text(list, 1, R.id.textview_title));
        assertEquals("1 min", text(list, 1, R.id.textview_readtime));
        ImageView icon = row(list, 1).findViewById(R.id.imageview_icon);
        assertEquals(R.drawable.star, shadowOf(icon.getDrawable()).getCreatedFromResId());

        shadowOf(list).performItemClick(1);
        IntentForResult story = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Story.class.getName(), story.intent.getComponent().getClassName());
        assertEquals(2, story.intent.getIntExtra("idOfStory", 0));
        assertEquals(1, story.intent.getIntExtra("numOfStory", -1));
        assertEquals(3, story.intent.getIntExtra("countStories", 0));
        assertEquals(1, story.intent.getIntExtra("idOfMenu", 0));

        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id = ?;", 1, 2);
        shadowOf(controller.get()).receiveResult(story.intent, Activity.RESULT_CANCELED, null);
        list = controller.get().findViewById(R.id.userList);
        icon = row(list, 1).findViewById(R.id.imageview_icon);
        assertEquals(R.drawable.process, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * Menu.Position 1 restores the category list to row 1; after scrolling back to 0, pausing
     * stores 0 for that category.
     */
    @Test
    @Config(qualifiers = "h150dp")
    public void categoryListKeepsScrollPositionInMenu() {
        MainActivity main = startMain().get();
        exec(main, "UPDATE Menu SET Position = ? WHERE Id = ?;", 1, 1);
        shadowOf((ListView) main.findViewById(R.id.userList)).performItemClick(0);
        ActivityController<ListStories> controller = follow(main, ListStories.class);
        assertEquals(1, firstVisible(controller.get()));
        ((ListView) controller.get().findViewById(R.id.userList)).setSelection(0);
        assertEquals(0, firstVisible(controller.get()));
        controller.pause();
        assertEquals(0, query(main, "SELECT Position FROM Menu WHERE Id = ?;", 1));
    }

    /**
     * With stories 1 and 4 read, five of seven are unread and the first is story 2. A story opened
     * from this list gets no numOfStory, so Story falls back to -1. With every story read, the
     * list opens empty.
     */
    @Test
    public void unreadListsStoriesWithFlagZeroOnly() {
        MainActivity main = startMain().get();
        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id IN (?, ?);", 1, 1, 4);
        main.navigationView.getMenu().performIdentifierAction(Other.ID_NOREAD, 0);
        ActivityController<ListStories> controller = follow(main, ListStories.class);
        ListView list = controller.get().findViewById(R.id.userList);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Pandora's Jar", text(list, 0, R.id.textview_title));
        shadowOf(list).performItemClick(0);
        Intent story = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(2, story.getIntExtra("idOfStory", 0));
        assertFalse(story.hasExtra("numOfStory"));

        exec(main, "UPDATE ListStories SET Flag = ?;", 1);
        controller.get().navigationView.getMenu().performIdentifierAction(Other.ID_NOREAD, 0);
        ListStories allRead = follow(controller.get(), ListStories.class).get();
        assertEquals(0, ((ListView) allRead.findViewById(R.id.userList)).getAdapter().getCount());
    }

    /**
     * Without the ReadTime column, the category and favourites lists still open and the read time
     * field stays empty.
     */
    @Test
    public void listsOpenWithoutReadTimeColumn() {
        MainActivity main = startMain().get();
        exec(main, "ALTER TABLE ListStories DROP COLUMN ReadTime;");
        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id = ?;", 3, 2);
        shadowOf((ListView) main.findViewById(R.id.userList)).performItemClick(0);
        ListStories stories = follow(main, ListStories.class).get();
        ListView list = stories.findViewById(R.id.userList);
        assertEquals("Pandora's Jar", text(list, 1, R.id.textview_title));
        assertEquals("", text(list, 1, R.id.textview_readtime));

        stories.navigationView.getMenu().performIdentifierAction(Other.ID_LIKE, 0);
        list = follow(stories, Likes.class).get().findViewById(R.id.userList);
        assertEquals("", text(list, 0, R.id.textview_readtime));
    }

    /**
     * With nothing flagged 3, Likes finishes at once with the no_likes toast. The same queued
     * intent is followed again after stories 3 and 7 are flagged, giving two rows with story 7
     * second.
     */
    @Test
    public void favouritesListStarredStoriesOrCloseWithToast() {
        MainActivity main = startMain().get();
        main.navigationView.getMenu().performIdentifierAction(Other.ID_LIKE, 0);
        Likes empty = follow(main, Likes.class).get();
        assertTrue(empty.isFinishing());
        assertEquals(main.getString(R.string.no_likes), ShadowToast.getTextOfLatestToast());

        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id IN (?, ?);", 3, 3, 7);
        Likes likes = follow(main, Likes.class).get();
        ListView list = likes.findViewById(R.id.userList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Isis and Osiris", text(list, 1, R.id.textview_title));
        shadowOf(list).performItemClick(1);
        assertEquals(7, shadowOf(likes).getNextStartedActivity().getIntExtra("idOfStory", 0));
    }

    /**
     * The drawer toggle consumes the home button. The drawer holds Home, three categories, Unread,
     * Favourites, Search and Rate, eight items in all, so index 2 is the second category. Category
     * 3 opens with code 10, and its screen checks item 3. Rate starts a market link and stores
     * NeedRate 0.
     */
    @Test
    public void drawerListsScreensChecksCurrentAndOpensThem() {
        MainActivity main = startMain().get();
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Menu menu = main.navigationView.getMenu();
        assertEquals(8, menu.size());
        assertEquals("Norse myths", menu.getItem(2).getTitle().toString());
        assertTrue(menu.findItem(Other.ID_HOME).isChecked());

        menu.performIdentifierAction(3, 0);
        IntentForResult category = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(10, category.requestCode);
        assertEquals("Egyptian myths", category.intent.getStringExtra("Title"));
        ListStories stories = follow(main, ListStories.class).get();
        assertTrue(stories.navigationView.getMenu().findItem(3).isChecked());

        stories.navigationView.getMenu().performIdentifierAction(Other.ID_SEARCH, 0);
        assertEquals(Search.class.getName(), shadowOf(stories).getNextStartedActivity().getComponent().getClassName());
        stories.navigationView.getMenu().performIdentifierAction(Other.ID_HOME, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(stories).getNextStartedActivity().getComponent().getClassName());
        stories.navigationView.getMenu().performIdentifierAction(Other.ID_RATE, 0);
        assertTrue(shadowOf(stories).getNextStartedActivity().getData().toString().startsWith("market://"));
        assertEquals(0, query(main, "SELECT NeedRate FROM Settings;"));
    }

    /**
     * Setting user_version to 71 makes the relaunch treat the file as old; afterwards it is 72 and
     * story 5 has its bundled name again. Its flag and position, the menu position and ads, and
     * the stars all survive. The open connection is closed first so the relaunch opens the file
     * anew.
     */
    @Test
    public void databaseUpdateSwapsInAssetAndKeepsUserData() {
        MainActivity main = startMain().get();
        exec(main, "UPDATE ListStories SET Flag = ?, Position = ?, Name = ? WHERE _id = ?;", 3, 40, "Old", 5);
        exec(main, "UPDATE Menu SET Position = ? WHERE Id = ?;", 1, 3);
        exec(main, "UPDATE Menu SET Ads = ? WHERE Id = ?;", 0, 2);
        exec(main, "UPDATE Settings SET Stars = ?;", 42);
        exec(main, "PRAGMA user_version = 71;");
        main.mDb.close();

        MainActivity updated = startMain().get();
        assertEquals(72, query(updated, "PRAGMA user_version;"));
        assertEquals(1, query(updated, "SELECT COUNT(*) FROM ListStories WHERE _id = ? AND Flag = ? AND Position = ? AND Name = ?;", 5, 3, 40, "Odin's Eye"));
        assertEquals(1, query(updated, "SELECT Position FROM Menu WHERE Id = ?;", 3));
        assertEquals(0, query(updated, "SELECT Ads FROM Menu WHERE Id = ?;", 2));
        assertEquals(42, query(updated, "SELECT Stars FROM Settings;"));
    }
}
