/*
 * Drives the typing test end to end under Robolectric through the Screens helpers: the name dialog
 * and the time and level choices on the setup screen, then the countdown, word marking and paging
 * of a running test, and the records it saves to the database. startTest reaches a running
 * StartTest through home, the name dialog and the start button. lastRecord reads the newest
 * testRecords row back as a "|"-joined string that the assertions compare. setUp clears the ad
 * state and the static player name, so every test starts by being asked for a name.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvalin.typingtest.speedtest.typingmaster.Screens.count;
import static telvalin.typingtest.speedtest.typingmaster.Screens.fromHome;
import static telvalin.typingtest.speedtest.typingmaster.Screens.idle;
import static telvalin.typingtest.speedtest.typingmaster.Screens.markColor;
import static telvalin.typingtest.speedtest.typingmaster.Screens.marks;
import static telvalin.typingtest.speedtest.typingmaster.Screens.started;
import static telvalin.typingtest.speedtest.typingmaster.Screens.text;
import static telvalin.typingtest.speedtest.typingmaster.Screens.type;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TypingTestTest {
    /**
     * The colour that marks the word to type next.
     */
    private static final int CURRENT = Color.parseColor("#f0bb55");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        TestActivity.playerName = null;
    }

    @Test
    public void setupAsksForANameBeforeTheTestStarts() {
        // Opening the setup screen shows the name dialog straight away.
        TestActivity setup = fromHome(R.id.lin_test, TestActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.save).performClick();
        // Saving an empty name sets an error on the field and keeps the dialog open.
        assertEquals("Invalid Value", ((EditText) dialog.findViewById(R.id.entername)).getError().toString());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());

        // With no saved name, pressing start opens a new dialog and starts nothing.
        setup.findViewById(R.id.lin_strattest).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(setup).getNextStartedActivity());
        ((EditText) again.findViewById(R.id.entername)).setText("Ann");
        again.findViewById(R.id.save).performClick();
        assertFalse(again.isShowing());
        assertEquals("Ann", TestActivity.playerName);

        // Once playerName is set, start opens the test and finishes the setup screen.
        setup.findViewById(R.id.lin_strattest).performClick();
        started(setup, StartTest.class);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void timeAndLevelChoicesShowAndOutlastTheScreen() {
        TestActivity setup = fromHome(R.id.lin_test, TestActivity.class);
        assertEquals("1 Minute", text(setup, R.id.testtime));
        assertEquals("Easy", text(setup, R.id.testtype));
        setup.findViewById(R.id.lin_settime).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        time.findViewById(R.id.min5).performClick();
        assertFalse(time.isShowing());
        setup.findViewById(R.id.lin_level).performClick();
        Dialog level = ShadowDialog.getLatestDialog();
        level.findViewById(R.id.hard).performClick();
        assertFalse(level.isShowing());
        assertEquals("5 Minutes", text(setup, R.id.testtime));
        assertEquals("Hard", text(setup, R.id.testtype));

        // The choices are stored, so a newly opened setup screen shows them.
        TestActivity relaunched = fromHome(R.id.lin_test, TestActivity.class);
        assertEquals("5 Minutes", text(relaunched, R.id.testtime));
        assertEquals("Hard", text(relaunched, R.id.testtype));
    }

    @Test
    public void timedTestCountsDownColoursWordsAndSavesOnStop() throws Exception {
        // Presets the preference file and keys that hold the setup choices, here 2 Minutes and
        // Medium.
        RuntimeEnvironment.getApplication().getSharedPreferences("TypingSpeedTest", Context.MODE_PRIVATE).edit()
                .putString("rox_test_time", "2 Minutes").putString("rox_test_type", "Medium").commit();
        StartTest test = startTest("Ann");
        TextView paragraph = test.findViewById(R.id.tvParagraph);
        EditText input = test.findViewById(R.id.etUserInput);
        String[] words = paragraph.getText().toString().split(" ");
        // With Medium chosen, the paragraph matches exactly one paraStrMedium row of sampleData.
        assertEquals(1, count("select count(*) from sampleData where paraStrMedium = ?", paragraph.getText().toString()));
        assertEquals(words[0], marks(paragraph));
        assertEquals(CURRENT, markColor(paragraph));
        assertEquals("02:00", text(test, R.id.time));
        // After 1.5 s the clock has dropped by one second.
        idle(Duration.ofMillis(1500));
        assertEquals("01:59", text(test, R.id.time));

        // A correct first letter marks just the typed prefix, in green.
        type(input, words[0].substring(0, 1));
        assertEquals(words[0].substring(0, 1), marks(paragraph));
        assertEquals(Color.parseColor("#49a554"), markColor(paragraph));
        type(input, words[0].substring(1) + " ");
        assertEquals(words[1], marks(paragraph));
        // A wrong letter turns the mark red over the same prefix length.
        type(input, "9");
        assertEquals(words[1].substring(0, 1), marks(paragraph));
        assertEquals(Color.parseColor("#a54955"), markColor(paragraph));
        type(input, " ");

        test.findViewById(R.id.stop).performClick();
        assertEquals("Record Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
        assertEquals(TestResult.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
        // One right word and one wrong word give accuracy 50, and both texts end with a trailing
        // space.
        assertEquals("1|1|2 WPM|50|Ann|" + words[0] + " " + words[1] + " |" + words[0] + " 9 |2 Minutes|Medium", lastRecord());
        // After two more seconds there is still a single row, so stop saved it only once.
        idle(Duration.ofSeconds(2));
        assertEquals(1, count("select count(*) from testRecords"));

        StartTest again = startTest("Bo");
        // Reset returns to setup without saving, and even after 61 s no record is added.
        again.findViewById(R.id.reset).performClick();
        started(again, TestActivity.class);
        assertTrue(again.isFinishing());
        idle(Duration.ofSeconds(61));
        assertEquals(1, count("select count(*) from testRecords"));
    }

    @Test
    public void whenTimeRunsOutTheRecordIsSavedAndHistoryOpens() throws Exception {
        StartTest test = startTest("Bo");
        assertEquals("01:00", text(test, R.id.time));
        // At 58 s the test is still running and has saved nothing.
        idle(Duration.ofSeconds(58));
        assertFalse(test.isFinishing());
        assertEquals(0, count("select count(*) from testRecords"));

        // By 63 s the minute is over: the input is hidden, the record is saved and the history
        // opens.
        idle(Duration.ofSeconds(5));
        assertTrue(test.isFinishing());
        assertEquals("00:00", text(test, R.id.time));
        assertEquals(View.GONE, test.findViewById(R.id.etUserInput).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record Save"));
        assertEquals(1, count("select count(*) from testRecords where name = 'Bo' and testDuration = '1 Minute' and testMode = 'Easy'"));
        started(test, TestResult.class);
    }

    @Test
    public void afterSevenWordsTheNextPageShowsAndScoresAreKept() throws Exception {
        StartTest test = startTest("Cy");
        TextView paragraph = test.findViewById(R.id.tvParagraph);
        EditText input = test.findViewById(R.id.etUserInput);
        String text = paragraph.getText().toString();
        String[] words = text.split(" ");
        String line = "";
        String typed = "";
        // Seven words are typed, the third with an extra "x" so that it counts as wrong.
        for (int i = 0; i < 7; i++) {
            assertEquals(words[i], marks(paragraph));
            String word = i == 2 ? words[i] + "x" : words[i];
            type(input, word);
            if (i == 0) {
                // The test runs four minutes: 7 words make 1 WPM.
                test.firstMinute -= 4;
            } else if (i == 3) {
                // A space slipped into the word is dropped and the word still counts right.
                input.getText().insert(0, " ");
            }
            type(input, " ");
            line += words[i] + " ";
            typed += word + " ";
        }

        // After seven words the paragraph drops the finished line and continues with the next
        // words.
        assertTrue(paragraph.getText().toString().startsWith(text.substring(line.length())));
        assertEquals(words[7], marks(paragraph));
        assertEquals(CURRENT, markColor(paragraph));
        TextView entered = test.findViewById(R.id.tvEnteredString);
        assertEquals(typed, entered.getText().toString());
        // Only the wrong third word is marked in the entered text.
        assertEquals(words[2] + "x", marks(entered));
        test.findViewById(R.id.stop).performClick();
        // Six right words out of seven gives 85.7, which is stored as 85.
        assertEquals("6|1|1 WPM|85|Cy|" + line + "|" + typed + "|1 Minute|Easy", lastRecord());
    }

    /** Opens the setup from home, saves the name and starts the test. */
    private static StartTest startTest(String name) {
        TestActivity setup = fromHome(R.id.lin_test, TestActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.entername)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        setup.findViewById(R.id.lin_strattest).performClick();
        return started(setup, StartTest.class);
    }

    /** The newest record's columns after recordID and date, joined by "|", the wrong count trimmed. */
    private static String lastRecord() throws Exception {
        SampleDatabaseHelper helper = new SampleDatabaseHelper(RuntimeEnvironment.getApplication());
        // Sorted newest first, so the first row is the last saved record.
        try (Cursor c = helper.getReadableDatabase().rawQuery("select * from testRecords order by recordID desc", null)) {
            c.moveToFirst();
            StringBuilder row = new StringBuilder();
            // Starts at column 1 to skip recordID, and skips column 6, the date, so rows compare
            // without time-dependent values.
            for (int i = 1; i < c.getColumnCount(); i++) {
                if (i != 6) {
                    // Column 2, the wrong count, is trimmed before joining.
                    row.append(row.length() == 0 ? "" : "|").append(i == 2 ? c.getString(i).trim() : c.getString(i));
                }
            }
            return row.toString();
        }
    }
}
