/*
 * Checks the home screen's wiring: all nine buttons are shown and clickable, and the six feature
 * buttons start their own screens with FLAG_ACTIVITY_CLEAR_TOP. The three quiz buttons open
 * Connectivity.url in a custom tab when online, but only show a toast when the shadow
 * ConnectivityManager reports no network.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import telvalin.typingtest.speedtest.typingmaster.Telvalin.Connectivity;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        // A fresh home screen for every test, built through create, start and resume, so listeners
        // exist before any click and no earlier intents are queued.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenShowsItsNineButtons() {
        int[] buttons = {R.id.lin_charpractice, R.id.lin_wordpratice, R.id.lin_sentencepratice, R.id.lin_test,
                R.id.lin_testresult, R.id.lin_reading, R.id.lin_qureka, R.id.lin_qureka1, R.id.lin_qureka2};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            // isShown also requires every parent to be visible, so a hidden container fails the
            // check too.
            assertTrue(button.isShown() && button.hasOnClickListeners());
        }
        // The label is the container's first child.
        assertEquals("Character Practice", ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.lin_charpractice)).getChildAt(0)).getText().toString());
    }

    @Test
    public void eachFeatureButtonStartsItsScreenWithClearTop() {
        int[] buttons = {R.id.lin_charpractice, R.id.lin_wordpratice, R.id.lin_sentencepratice, R.id.lin_test,
                R.id.lin_testresult, R.id.lin_reading};
        Class<?>[] screens = {CharacterPractice.class, WordPractice.class, SentencePractice.class, TestActivity.class,
                TestResult.class, ReadingPractice.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Read right after each click, so the intent pairs with the button of the same index.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the CLEAR_TOP bit is checked, and other flags may be set too.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void quizButtonsOpenTheLinkInChromeWhenOnline() {
        for (int id : new int[]{R.id.lin_qureka, R.id.lin_qureka1, R.id.lin_qureka2}) {
            activity.findViewById(id).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Connectivity.url, started.getDataString());
            // A fixed browser package plus the custom-tabs session extra mark the intent as built
            // by CustomTabsIntent.
            assertEquals("com.android.chrome", started.getPackage());
            assertTrue(started.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        }
    }

    @Test
    public void quizButtonOfflineShowsAToastAndOpensNothing() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes Connectivity.isNetworkAvailable return false.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.lin_qureka1).performClick();
        // Null here means the click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
