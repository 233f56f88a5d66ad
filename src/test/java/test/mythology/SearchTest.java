/*
 * Opens Search through the drawer of a freshly started main screen, using MainTest's static
 * helpers. It checks the full list, filtering by name with case ignored, and opening a story from
 * a result.
 */
package test.mythology;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static test.mythology.MainTest.*;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Search screen, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Goes through the drawer item rather than building Search directly, so the screen gets the
     * intent the app itself sends.
     */
    private static Search openSearch() {
        MainActivity main = startMain().get();
        main.navigationView.getMenu().performIdentifierAction(Other.ID_SEARCH, 0);
        return follow(main, Search.class).get();
    }

    /** Types text into the search field and waits for the filter's results. */
    private static ListView type(Search search, String text, int expected) throws InterruptedException {
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        // Filtering runs on another thread, so this polls up to 200 times, 10 ms apart, idling the
        // main looper each time to deliver results. If the count never matches, the list is
        // returned as it is and the assertion fails.
        ListView list = search.findViewById(R.id.searchList);
        for (int i = 0; i < 200 && list.getAdapter().getCount() != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void searchListsEveryStoryWithItsCategory() {
        ListView list = openSearch().findViewById(R.id.searchList);
        // All seven stories appear in _id order, and row 3 is a Norse story.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Thor's Hammer", text(list, 3, R.id.tvName));
        assertEquals("Norse myths", text(list, 3, R.id.tvCategory));
    }

    @Test
    public void typingFiltersByNameIgnoringCase() throws InterruptedException {
        Search search = openSearch();
        // ZEU matches one name and THE two, with case ignored; an empty filter shows all seven
        // again.
        ListView list = type(search, "ZEU", 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Zeus and the Titans", text(list, 0, R.id.tvName));
        assertEquals(2, type(search, "THE", 2).getAdapter().getCount());
        assertEquals(7, type(search, "", 7).getAdapter().getCount());
        assertEquals(0, type(search, "Loki", 0).getAdapter().getCount());
    }

    @Test
    public void tappingResultOpensStory() throws InterruptedException {
        Search search = openSearch();
        ListView list = type(search, "odin", 1);
        // Clicking the row's inner container starts Story with that result's id and name.
        row(list, 0).findViewById(R.id.llContainer).performClick();
        Intent story = shadowOf(search).getNextStartedActivity();
        assertEquals(Story.class.getName(), story.getComponent().getClassName());
        assertEquals(5, story.getIntExtra("idOfStory", 0));
        assertEquals("Odin's Eye", story.getStringExtra("nameOfStory"));
    }
}
