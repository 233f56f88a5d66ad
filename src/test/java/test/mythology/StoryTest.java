/*
 * Each test starts the app, opens a category and then a story from it through the real intents. It
 * then checks the text, flags, settings, scrolling, neighbours and the rating prompt. The fields
 * keep the main screen and the category list, so tests can reopen stories from the list, resume
 * it, or query the database after the story is gone.
 */
package test.mythology;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static test.mythology.MainTest.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Story screen, opened from a category list as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    private MainActivity main;
    private ActivityController<ListStories> list;

    /** Opens the category at row of the main screen, then its story at position. */
    private ActivityController<Story> open(int row, int position) {
        main = startMain().get();
        shadowOf((ListView) main.findViewById(R.id.userList)).performItemClick(row);
        list = follow(main, ListStories.class);
        shadowOf((ListView) list.get().findViewById(R.id.userList)).performItemClick(position);
        // The list is paused before following, as Android pauses it when the story covers it, so
        // its own scroll position is saved first.
        list.pause();
        return follow(list.get(), Story.class);
    }

    /**
     * A fresh MenuBuilder reflects numOfStory at the time of the call, so each check builds the
     * menu again instead of reading the activity's.
     */
    private static Menu menu(Story story) {
        Menu menu = new MenuBuilder(story);
        story.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Story 2 opens at size 16 with black text from the defaults, its Flag 0 becomes 1, and the
     * star count becomes 1.
     */
    @Test
    public void readingShowsStoryInDefaultSettingsAndMarksItRead() {
        Story story = open(0, 1).get();
        TextView text = story.findViewById(R.id.textStory);
        assertEquals("Pandora's Jar", story.getSupportActionBar().getTitle());
        assertTrue(text.getText().toString().startsWith("The gods gave Pandora"));
        assertEquals(16, text.getTextSize(), 0.1);
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(1, query(story, "SELECT Flag FROM ListStories WHERE _id = ?;", 2));
        assertEquals(1, Other.stars);
    }

    /**
     * Opening rewrites only a Flag of 0, so the 2 set beforehand stays.
     */
    @Test
    public void readStoryKeepsItsFlag() {
        main = startMain().get();
        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id = ?;", 2, 2);
        open(0, 1);
        assertEquals(2, query(main, "SELECT Flag FROM ListStories WHERE _id = ?;", 2));
    }

    @Test
    public void menuMarksStory() {
        Story story = open(0, 0).get();
        shadowOf(story).clickMenuItem(R.id.flag_again);
        assertEquals(2, query(story, "SELECT Flag FROM ListStories WHERE _id = ?;", 1));
        shadowOf(story).clickMenuItem(R.id.flag_like);
        assertEquals(3, query(story, "SELECT Flag FROM ListStories WHERE _id = ?;", 1));
        shadowOf(story).clickMenuItem(R.id.flag_read);
        assertEquals(1, query(story, "SELECT Flag FROM ListStories WHERE _id = ?;", 1));
    }

    /**
     * Size 16 + 2 + 2 - 2 gives 18, and the toggle turns to dark, so the text is white. Resuming
     * the list shows its rows in the dark colours, and another story opens at 18 from the saved
     * file.
     */
    @Test
    public void textSizeAndNightAreSavedAndShownOnTheList() {
        Story story = open(0, 0).get();
        shadowOf(story).clickMenuItem(R.id.larger);
        shadowOf(story).clickMenuItem(R.id.larger);
        shadowOf(story).clickMenuItem(R.id.smaller);
        shadowOf(story).clickMenuItem(R.id.day_night);
        TextView text = story.findViewById(R.id.textStory);
        assertEquals(18, text.getTextSize(), 0.1);
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        list.resume();
        ListView stories = list.get().findViewById(R.id.userList);
        assertEquals(Color.WHITE, ((TextView) row(stories, 0).findViewById(R.id.textview_title)).getCurrentTextColor());
        Story again = open(0, 1).get();
        assertEquals(18, ((TextView) again.findViewById(R.id.textStory)).getTextSize(), 0.1);
    }

    /**
     * Story 1's text is made 200 lines long so there is room to scroll, then the story is reopened
     * with it. Idling first lets layout finish so scrollTo(0, 300) is not clamped. Pausing stores
     * 300, and a new Story's posted scroll restores it once the looper runs.
     */
    @Test
    public void scrollPositionIsSavedAndRestored() {
        ActivityController<Story> controller = open(0, 0);
        exec(main, "UPDATE ListStories SET Text = ? WHERE _id = ?;", "Night falls.\n".repeat(200), 1);
        controller = follow(list.get(), Story.class);
        ScrollView scroll = controller.get().findViewById(R.id.scrollStory);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(0, 300);
        controller.pause();
        assertEquals(300, query(main, "SELECT Position FROM ListStories WHERE _id = ?;", 1));

        Story again = follow(list.get(), Story.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, ((ScrollView) again.findViewById(R.id.scrollStory)).getScrollY());
    }

    /**
     * From position 0 of three, previous is hidden. Two nexts reach position 2, Perseus, which is
     * marked read; since 2 equals countStories - 1, next hides. Previous returns to position 1.
     */
    @Test
    public void nextAndPreviousMoveWithinTheCategory() {
        Story story = open(0, 0).get();
        assertFalse(menu(story).findItem(R.id.previous).isVisible());
        assertTrue(menu(story).findItem(R.id.next).isVisible());
        shadowOf(story).clickMenuItem(R.id.next);
        shadowOf(story).clickMenuItem(R.id.next);
        assertEquals("Perseus and Medusa", story.getSupportActionBar().getTitle());
        assertTrue(((TextView) story.findViewById(R.id.textStory)).getText().toString().startsWith("Perseus was sent"));
        assertEquals(1, query(story, "SELECT Flag FROM ListStories WHERE _id = ?;", 3));
        assertTrue(menu(story).findItem(R.id.previous).isVisible());
        assertFalse(menu(story).findItem(R.id.next).isVisible());
        shadowOf(story).clickMenuItem(R.id.previous);
        assertEquals("Pandora's Jar", story.getSupportActionBar().getTitle());
    }

    /**
     * Likes sends no numOfStory, so it is -1 and both arrows stay hidden.
     */
    @Test
    public void storyOutsideCategoryHasNoNeighbours() {
        main = startMain().get();
        exec(main, "UPDATE ListStories SET Flag = ? WHERE _id = ?;", 3, 5);
        main.navigationView.getMenu().performIdentifierAction(Other.ID_LIKE, 0);
        Likes likes = follow(main, Likes.class).get();
        shadowOf((ListView) likes.findViewById(R.id.userList)).performItemClick(0);
        Story story = follow(likes, Story.class).get();
        assertEquals("Odin's Eye", story.getSupportActionBar().getTitle());
        assertFalse(menu(story).findItem(R.id.previous).isVisible());
        assertFalse(menu(story).findItem(R.id.next).isVisible());
    }

    /**
     * Stars start at 0 and opening story 1 adds one. At 99 the resumed list shows no prompt, and
     * one more story makes 100, so the next resume shows it. The negative button stores NeedRate
     * 0.
     */
    @Test
    public void ratingPromptShowsAtHundredStarsAndSavesTheAnswer() {
        Other.stars = 0;
        open(0, 0);
        Other.stars = 99;
        list.resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        follow(list.get(), Story.class);
        list.pause().resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.want_rate), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, query(main, "SELECT NeedRate FROM Settings;"));

        // Resetting the row and nulling menuId so statics reload brings the prompt back. The
        // neutral button keeps NeedRate 1, zeroes Stars and records LastShow, after which no
        // prompt shows.
        exec(main, "UPDATE Settings SET NeedRate = ?, Stars = ?, LastShow = ?;", 1, 100, "");
        Other.menuId = null;
        list.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, query(main, "SELECT COUNT(*) FROM Settings WHERE NeedRate = ? AND Stars = ? AND LastShow != ?;", 1, 0, ""));
        list.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void ratingYesOpensStorePage() {
        open(0, 0);
        Other.stars = 100;
        list.pause().resume();
        // Earlier launches are cleared so the next started activity is the one the positive button
        // fires: a market link, with NeedRate set to 0.
        shadowOf(list.get()).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(list.get()).getNextStartedActivity().getData().toString().startsWith("market://"));
        assertEquals(0, query(main, "SELECT NeedRate FROM Settings;"));
    }
}
