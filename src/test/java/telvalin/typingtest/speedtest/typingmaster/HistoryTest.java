/*
 * Drives the history flow end to end. Records go straight into the database through
 * SampleDatabaseHelper, and then the list, detail, share and delete screens are opened and tapped
 * as a user would. Each screen is reached through Screens.fromHome and Screens.started, so it gets
 * the same intent the app sends.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telvalin.typingtest.speedtest.typingmaster.Screens.count;
import static telvalin.typingtest.speedtest.typingmaster.Screens.fromHome;
import static telvalin.typingtest.speedtest.typingmaster.Screens.started;
import static telvalin.typingtest.speedtest.typingmaster.Screens.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        // TestResult keeps the helper and the selected index in statics that outlive a test within
        // the JVM, and resetting both keeps one test's state out of the next.
        TestResult.databaseHelper = null;
        TestResult.selectedIndex = 0;
    }

    @Test
    public void withoutRecordsTheNoHistoryTextShowsInsteadOfTheList() {
        TestResult history = fromHome(R.id.lin_testresult, TestResult.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_nohistory).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void historyListsOneRowARecordNewestFirstAndATapOpensIt() throws Exception {
        save("Ann", "05-MAR-2024 09:15", "1 Minute", "Easy");
        save("Bo", "05-MAR-2024 10:40", "2 Minutes", "Hard");
        TestResult history = fromHome(R.id.lin_testresult, TestResult.class);
        assertEquals(View.GONE, history.findViewById(R.id.txt_nohistory).getVisibility());
        // The later insert comes first, and each row shows the time shortened, 2 Minutes as 2 Min.
        assertEquals("Bo 2 Min Hard|Ann 1 Min Easy", rows(history));

        ListView list = history.findViewById(R.id.list);
        // Position 1 is the older record. The tap stores 1 in the static selectedIndex, finishes
        // the list and starts DetailRecord showing that record.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, TestResult.selectedIndex);
        assertTrue(history.isFinishing());
        assertEquals("Ann", text(started(history, DetailRecord.class), R.id.txt_name));
    }

    @Test
    public void detailShowsTheRecordAndSharesItThroughAChooser() throws Exception {
        save("Ann", "05-MAR-2024 09:15", "5 Minutes", "Medium");
        DetailRecord detail = openDetail(0);
        int[] fields = {R.id.txt_name, R.id.speed, R.id.accuracy, R.id.rwords, R.id.wwords,
                R.id.originalData, R.id.enteredData, R.id.txt_time, R.id.txt_level};
        StringBuilder shown = new StringBuilder();
        for (int id : fields) {
            shown.append(text(detail, id)).append('|');
        }
        // One bar follows each field, in the order of the ids array; the speed keeps its WPM text
        // and the time is shortened as in the list.
        assertEquals("Ann|27 WPM|90|27|3|the cat sat |the cat sit |5 Min|Medium|", shown.toString());

        detail.findViewById(R.id.share).performClick();
        // Sharing starts a chooser that wraps the ACTION_SEND intent, which travels as the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text starts with the name, then one field per line with each line led by a
        // space, and the correct and wrong counts come last.
        assertEquals("Ann\n Speed : 27 WPM\n Accuracy : 90\n Time : 5 Min\n Mode : Medium\n Correct : 27\n Wrong : 3",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recordRoundTripsFromInsertToDelete() throws Exception {
        save("Ann", "05-MAR-2024 09:15", "1 Minute", "Easy");
        save("Bo", "05-MAR-2024 10:40", "2 Minutes", "Hard");
        // Index 1 is the first record saved, since the list shows newest first.
        DetailRecord detail = openDetail(1);
        assertEquals("Ann", text(detail, R.id.txt_name));

        detail.findViewById(R.id.delete).performClick();
        // Delete must lead back to MainActivity, and started fails if any other screen opens.
        started(detail, MainActivity.class);
        // Checked in the table itself; then the reopened list must still show the other record.
        assertEquals(0, count("select count(*) from testRecords where name = 'Ann'"));
        assertEquals("Bo 2 Min Hard", rows(fromHome(R.id.lin_testresult, TestResult.class)));
    }

    private static void save(String name, String date, String time, String level) throws Exception {
        SampleDatabaseHelper helper = new SampleDatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        // As the detail test shows, the arguments map to correct count, wrong count, speed,
        // accuracy, name, date, original text, entered text, time and level. The test needs
        // insertRecord to return true.
        assertTrue(helper.insertRecord("27", "3", "27 WPM", "90", name, date,
                "the cat sat ", "the cat sit ", time, level));
    }

    /** Opens the history from home and taps its row at {@code position}. */
    private static DetailRecord openDetail(int position) {
        TestResult history = fromHome(R.id.lin_testresult, TestResult.class);
        ListView list = history.findViewById(R.id.list);
        // The row view is taken from the list's created children, and the position doubles as the
        // id.
        list.performItemClick(list.getChildAt(position), position, position);
        return started(history, DetailRecord.class);
    }

    /** Each shown row as "name time level", rows joined by "|". */
    private static String rows(TestResult history) {
        ListView list = history.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        // Reads only the child views the ListView has created, which is every row while the list
        // fits on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.txt_name)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.txt_time)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.txt_level)).getText());
        }
        return rows.toString();
    }
}
