/*
 * Drives the four practice screens as a user would. Each is reached from the home screen, fed by
 * setText or by Screens.type one key at a time, and judged by its counters, its accuracy and speed
 * labels and the coloured spans it sets. Delays run by advancing the Robolectric main looper
 * instead of sleeping. Speed checks move startMinute back by whole minutes, so the expected rate
 * is the number of entries divided by those minutes, shown truncated.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static telvalin.typingtest.speedtest.typingmaster.Screens.count;
import static telvalin.typingtest.speedtest.typingmaster.Screens.fromHome;
import static telvalin.typingtest.speedtest.typingmaster.Screens.idle;
import static telvalin.typingtest.speedtest.typingmaster.Screens.markColor;
import static telvalin.typingtest.speedtest.typingmaster.Screens.marks;
import static telvalin.typingtest.speedtest.typingmaster.Screens.text;
import static telvalin.typingtest.speedtest.typingmaster.Screens.type;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Looper time advanced after each character, expected to cover the delay before the character
     * screen clears the input and shows a new character.
     */
    private static final Duration CLEAR = Duration.ofMillis(275);

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
    }

    @Test
    public void characterPracticeScoresEachCharacterAndKeepsThemComing() {
        CharacterPractice screen = fromHome(R.id.lin_charpractice, CharacterPractice.class);
        TextView shown = screen.findViewById(R.id.tvParagraph);
        EditText input = screen.findViewById(R.id.etUserInput);
        String first = shown.getText().toString();
        assertEquals(1, first.length());

        // setText enters the whole character at once, as one key press would.
        input.setText(first);
        assertEquals("1", text(screen, R.id.tvRightCharacterCount));
        assertEquals("100%", text(screen, R.id.tvShowAccuracy));
        // Speed carries a trailing space; with no minutes elapsed it equals the entries so far, 1
        // here and 2 after the next.
        assertEquals("1 ", text(screen, R.id.tvShowSpeed));
        assertEquals(first + " ", text(screen, R.id.tvOriginalString));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llAnalysis).getVisibility());
        // The input is cleared after a delay rather than at once, so time must pass before
        // checking.
        idle(CLEAR);
        assertEquals("", input.getText().toString());

        String second = shown.getText().toString();
        // Chosen to differ from the shown character, so this entry is wrong.
        String wrong = second.equals("z") ? "y" : "z";
        input.setText(wrong);
        idle(CLEAR);
        assertEquals("1", text(screen, R.id.tvWrongCharacterCount));
        assertEquals("50%", text(screen, R.id.tvShowAccuracy));
        assertEquals("2 ", text(screen, R.id.tvShowSpeed));
        assertEquals(first + " " + second + " ", text(screen, R.id.tvOriginalString));
        TextView entered = screen.findViewById(R.id.tvEnteredString);
        assertEquals(first + " " + wrong + " ", entered.getText().toString());
        // Only the wrong entry is coloured in the entered string.
        assertEquals(wrong, marks(entered));

        // A row holds at most 30 characters; more are appended before they run out.
        for (int i = 0; i < 40; i++) {
            input.setText(shown.getText());
            idle(CLEAR);
        }
        // The first entry plus these 40 makes 41 right, while the shown text is still a single
        // character.
        assertEquals("41", text(screen, R.id.tvRightCharacterCount));
        assertEquals(1, shown.getText().length());

        // Ten minutes after the first character, 43 characters make 4 a minute.
        screen.startMinute -= 10;
        // The 43rd entry: 41 right, 1 wrong and this one; 43 over ten minutes is 4.3, shown as 4.
        input.setText(shown.getText());
        assertEquals("4 ", text(screen, R.id.tvShowSpeed));
    }

    @Test
    public void wordPracticeColoursThePrefixCommitsOnSpaceAndKeepsWordsComing() {
        WordPractice screen = fromHome(R.id.lin_wordpratice, WordPractice.class);
        TextView shown = screen.findViewById(R.id.tvParagraph);
        EditText input = screen.findViewById(R.id.etUserInput);
        String word = shown.getText().toString();
        // The word screen shows a single word with no space in it.
        assertFalse(word.isEmpty() || word.contains(" "));

        // Two correct keys colour the word's first two letters with right_color and tint the input
        // green.
        type(input, word.substring(0, 2));
        assertEquals(word.substring(0, 2), marks(shown));
        assertEquals(screen.getColor(R.color.right_color), markColor(shown));
        assertEquals(Color.parseColor("#0c9816"), ViewCompat.getBackgroundTintList(input).getDefaultColor());

        // The space commits the word: the input empties and the counts and both strings update.
        type(input, word.substring(2) + " ");
        assertEquals("", input.getText().toString());
        assertEquals("1", text(screen, R.id.tvRightCharacterCount));
        assertEquals("0", text(screen, R.id.tvWrongCharacterCount));
        assertEquals("100%", text(screen, R.id.tvShowAccuracy));
        assertEquals("1 ", text(screen, R.id.tvShowSpeed));
        assertEquals(word + " ", text(screen, R.id.tvOriginalString));
        assertEquals(word + " ", text(screen, R.id.tvEnteredString));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llAnalysis).getVisibility());

        // A space into an empty input commits nothing, so the right count stays 1.
        type(input, " ");
        assertEquals("", input.getText().toString());
        assertEquals("1", text(screen, R.id.tvRightCharacterCount));

        // A row holds at most 18 words; more are appended before they run out.
        for (int i = 0; i < 40; i++) {
            type(input, shown.getText() + " ");
        }
        assertEquals("41", text(screen, R.id.tvRightCharacterCount));
        // After 41 right words the entered string has no coloured stretch, since only wrong
        // entries are marked.
        assertEquals("", marks(screen.findViewById(R.id.tvEnteredString)));

        // Ten minutes after the first key, 42 words make 4 a minute.
        screen.startMinute -= 10;
        // The 42nd committed word; 42 over ten minutes is 4.2, shown as 4.
        type(input, shown.getText() + " ");
        assertEquals("4 ", text(screen, R.id.tvShowSpeed));
    }

    @Test
    public void wordIsRightOnlyWhenItMatchesWholeAtTheSpace() {
        WordPractice screen = fromHome(R.id.lin_wordpratice, WordPractice.class);
        TextView shown = screen.findViewById(R.id.tvParagraph);
        EditText input = screen.findViewById(R.id.etUserInput);

        // A typo shows red and, corrected before the space, still counts right.
        String fixed = shown.getText().toString();
        // A first key that does not match colours the word's first letter with warning_color and
        // tints the input red.
        type(input, "9");
        assertEquals(fixed.substring(0, 1), marks(shown));
        assertEquals(screen.getColor(R.color.warning_color), markColor(shown));
        assertEquals(Color.RED, ViewCompat.getBackgroundTintList(input).getDefaultColor());
        // Clearing and retyping before the space adds no wrong count, as the totals below show.
        input.getText().clear();
        type(input, fixed + " ");

        // A space slipped into the word is dropped and the word still counts right.
        String spaced = shown.getText().toString();
        type(input, spaced);
        // The screen removes the inserted space, leaving the input equal to the word and still
        // marked right.
        input.getText().insert(0, " ");
        assertEquals(spaced, input.getText().toString());
        assertEquals(screen.getColor(R.color.right_color), markColor(shown));
        type(input, " ");

        String cut = shown.getText().toString();
        // Without its last letter the committed word counts as wrong.
        cut = cut.substring(0, cut.length() - 1);
        type(input, cut + " ");
        // An entry unlike the word counts as wrong as well.
        type(input, "9 ");

        // Four commits, two right and two wrong, so 2 of 4 gives 50%.
        assertEquals("2", text(screen, R.id.tvRightCharacterCount));
        assertEquals("2", text(screen, R.id.tvWrongCharacterCount));
        assertEquals("50%", text(screen, R.id.tvShowAccuracy));
        TextView entered = screen.findViewById(R.id.tvEnteredString);
        assertEquals(fixed + " " + spaced + " " + cut + " 9 ", entered.getText().toString());
        // Only the two wrong entries are marked, joined by a bar.
        assertEquals(cut + "|9", marks(entered));
    }

    @Test
    public void sentencePracticeHighlightsEachWordAndShowsTheNextLineAfterSeven() {
        SentencePractice screen = fromHome(R.id.lin_sentencepratice, SentencePractice.class);
        TextView paragraph = screen.findViewById(R.id.tvParagraph);
        EditText input = screen.findViewById(R.id.etUserInput);
        String text = paragraph.getText().toString();
        String[] words = text.split(" ");
        // Before any typing, the paragraph already marks its first word with a fixed colour.
        assertEquals(Color.parseColor("#f0bb55"), markColor(paragraph));

        String line = "";
        String typed = "";
        for (int i = 0; i < 7; i++) {
            assertEquals(words[i], marks(paragraph));
            // The second word is typed as 9, making it the only wrong entry of the seven.
            String word = i == 1 ? "9" : words[i];
            type(input, word);
            if (i == 3) {
                // A space slipped into the word is dropped and the word still counts right.
                input.getText().insert(0, " ");
            }
            type(input, " ");
            line += words[i] + " ";
            typed += word + " ";
        }

        // After seven commits the paragraph drops the finished words and now begins with the text
        // that followed them.
        assertTrue(paragraph.getText().toString().startsWith(text.substring(line.length())));
        assertEquals(words[7], marks(paragraph));
        // 6 right of 7: 6 × 100 / 7 is 85.7, shown truncated as 85%.
        assertEquals("6", text(screen, R.id.tvRightCharacterCount));
        assertEquals("1", text(screen, R.id.tvWrongCharacterCount));
        assertEquals("85%", text(screen, R.id.tvShowAccuracy));
        // Seven words with no minutes elapsed read as 7.
        assertEquals("7 ", text(screen, R.id.tvShowSpeed));
        assertEquals(line, text(screen, R.id.tvOriginalString));
        TextView entered = screen.findViewById(R.id.tvEnteredString);
        assertEquals(typed, entered.getText().toString());
        assertEquals("9", marks(entered));

        // Five minutes after the first key, 8 words make 1 a minute.
        screen.startMinute -= 5;
        // Eight words over five minutes is 1.6, shown as 1.
        type(input, words[7] + " ");
        assertEquals("1 ", text(screen, R.id.tvShowSpeed));
    }

    @Test
    public void readingPracticeShowsTheChosenGroupEachTickUntilReset() throws Exception {
        ReadingPractice screen = fromHome(R.id.lin_reading, ReadingPractice.class);
        TextView reading = screen.findViewById(R.id.txt_reading);
        // Each picker opens a dialog, and picking an option closes it and shows the choice on the
        // screen.
        screen.findViewById(R.id.lin_wat).performClick();
        Dialog words = ShadowDialog.getLatestDialog();
        words.findViewById(R.id.lin5).performClick();
        assertFalse(words.isShowing());
        assertEquals("5", text(screen, R.id.txt_wat));
        screen.findViewById(R.id.lin_wpm).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        speed.findViewById(R.id.lin250).performClick();
        assertFalse(speed.isShowing());
        assertEquals("250", text(screen, R.id.txt_wpm));

        assertEquals("10:00", text(screen, R.id.txt_readingtime));
        screen.findViewById(R.id.lin_strat).performClick();
        List<String> groups = new ArrayList<>();
        // At most 40 steps of 100 ms, four seconds in all. Each group is recorded once however
        // many ticks it stays, and the loop stops at the reset prompt.
        for (int i = 0; i < 40; i++) {
            idle(Duration.ofMillis(100));
            String shown = reading.getText().toString();
            if (shown.equals("Tap to Reset")) {
                break;
            } else if (groups.isEmpty() || !groups.get(groups.size() - 1).equals(shown)) {
                groups.add(shown);
            }
        }
        // Groups of five from word 0 to word 50, then the reset prompt.
        assertEquals(11, groups.size());
        for (String group : groups) {
            assertEquals(5, group.split(" ").length);
        }
        // The joined groups plus a space must begin some stored hard paragraph, so the groups
        // follow that text in order.
        assertTrue(count("select count(*) from sampleData where paraStrHard like ?", String.join(" ", groups) + " %") > 0);
        // At most four seconds have run, so the clock reads between 09:50 and 09:59.
        assertTrue(text(screen, R.id.txt_readingtime).matches("09:5\\d"));
        assertEquals(View.GONE, screen.findViewById(R.id.lin_strat).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_reset).getVisibility());

        screen.findViewById(R.id.lin_reset).performClick();
        assertEquals("10:00", text(screen, R.id.txt_readingtime));
        assertEquals(groups.get(0), reading.getText().toString());
        // Reset stops the countdown and offers Start again; a second Start runs one countdown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_strat).getVisibility());
        // A full second with the clock still at 10:00 shows the countdown has stopped.
        idle(Duration.ofSeconds(1));
        assertEquals("10:00", text(screen, R.id.txt_readingtime));
        screen.findViewById(R.id.lin_strat).performClick();
        screen.findViewById(R.id.lin_strat).performClick();
        // After one tick the second group shows, so the double Start did not make the display
        // advance twice.
        idle(Duration.ofMillis(100));
        assertEquals(groups.get(1), reading.getText().toString());
    }
}
