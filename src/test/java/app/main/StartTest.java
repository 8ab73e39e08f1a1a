package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valneren.app.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsDrawerEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        assertEquals("Website", menu.getItem(0).getTitle().toString());
        assertFalse(activity.isFinishing());
    }
}
