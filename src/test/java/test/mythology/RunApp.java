package test.mythology;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command. Launches Start under Robolectric as Android would,
 * follows the intent it starts to MainActivity and prints what the main screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() {
        MainActivity main = MainTest.startMain().get();
        System.out.println(main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.userList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = MainTest.row(list, i);
            ImageView ads = row.findViewById(R.id.image_ads);
            System.out.println("  " + MainTest.text(list, i, R.id.textview_title) + "  "
                    + MainTest.text(list, i, R.id.textview_count) + (ads != null && ads.getDrawable() != null ? "  [ad]" : ""));
        }
    }
}
