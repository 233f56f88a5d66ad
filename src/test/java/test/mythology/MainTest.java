package test.mythology;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void freshDatabase() {
        Other.menuId = null;
    }

    @Test
    public void launchOpensMainAndFinishes() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(start.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = main.findViewById(R.id.userList);
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Greek myths", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("0 / 3", ((TextView) row.findViewById(R.id.textview_count)).getText().toString());
    }
}
