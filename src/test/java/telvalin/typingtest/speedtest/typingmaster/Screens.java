/*
 * Static helpers shared by the screen tests. fromHome clicks a home button and passes the home
 * screen to started, which takes the intent that screen recorded, checks its target class and
 * builds the target from that same intent, so extras arrive as in the app. The rest type into
 * inputs, read labels and ForegroundColorSpans, advance the main looper's clock and run counting
 * queries on the app's database.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Reaches screens as the home screen opens them, types, and reads what the screens mark. */
final class Screens {

    static <T extends Activity> T fromHome(int button, Class<T> screen) {
        // A new home screen on every call, so no earlier intents are waiting in its queue.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return started(main, screen);
    }

    /** Builds the screen that {@code from} started last, checking its class. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // When nothing was started the intent is null, and this line fails with a
        // NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types one character at a time, as a keyboard does. */
    static void type(EditText input, String keys) {
        for (char key : keys.toCharArray()) {
            // append fires the text listeners once per character, so the screen sees every prefix.
            input.append(String.valueOf(key));
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The coloured stretches of a view's text, joined by "|". */
    static String marks(TextView view) {
        CharSequence text = view.getText();
        if (!(text instanceof Spanned)) {
            // Plain text has no spans, so an unmarked view gives an empty string.
            return "";
        }
        Spanned spanned = (Spanned) text;
        StringBuilder marks = new StringBuilder();
        for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marks.append(marks.length() == 0 ? "" : "|")
                    .append(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
        }
        return marks.toString();
    }

    static int markColor(TextView view) {
        Spanned spanned = (Spanned) view.getText();
        // Only the first span's colour is read, and text with no spans throws.
        return spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    static void idle(Duration duration) {
        // Moves the paused looper's clock forward and runs every task due by then, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Counts the shipped file's rows that match, e.g. to find a shown text among the data. */
    static int count(String sql, String... args) throws Exception {
        SampleDatabaseHelper helper = new SampleDatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args)) {
            // Only the first column of the first row is read, so the query must return one number.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
