/*
 * Runs a single-character typing drill. onCreate loads a random paragraph from
 * SampleDatabaseHelper, splits it on whitespace and shows one word at a time in paragraphView. A
 * TextWatcher on the single-line input does all later work: it stamps the start and latest times,
 * judges each one- or two-character entry against the shown word, moves wordIndex forward, appends
 * more text before the words run out, and refreshes the original and typed panels, the counts,
 * accuracy and speed. Each judged entry is cleared 275 ms later, which fires the watcher again
 * with empty text, so that pass only refreshes the time stamp and the stats.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class CharacterPractice extends AppCompatActivity {
    EditText inputField;
    TextView enteredTextView;
    TextView originalTextView;
    SampleDatabaseHelper dataSource;
    Random random;

    /**
     * Index of the next word to show. The word on screen, the one being judged, is
     * originalWords[wordIndex - 1], because every display is followed by an increment.
     */
    int wordIndex = 0;
    int accuracy;
    int speed;
    /**
     * Number of judged entries, right plus wrong. It drives accuracy, speed and the prefix lengths
     * of the original and typed panels.
     */
    int typedWordCount = 0;
    int colorIndex;
    int paragraphIndex;
    String[] originalWords;
    String originalText;
    /**
     * Collects each judged entry that is not a space or newline, each followed by a space, for the
     * typed-text panel.
     */
    String enteredString = new String();

    TextView paragraphView;
    TextView rightCountView;
    TextView wrongCountView;
    TextView accuracyView;
    TextView speedView;
    LinearLayout analysisLayout;

    /**
     * Stays 0 until the first text change, then becomes 1. It decides whether the start time is
     * stamped or only the latest time.
     */
    int started = 0;
    int rightCount = 0;
    int wrongCount = 0;

    int startHour;
    int startMinute;
    int startSecond;
    int startMillis;

    int lastHour;
    int lastMinute;
    int lastSecond;
    int lastMillis;

    /**
     * Returns words per minute. The duration runs from the start to the last stamp, across
     * minutes, hours and midnight. Any duration up to 60 s, including 0, returns the raw count.
     * Above 60 s the count is scaled to a minute: 30 words in 90 s gives 30*60/90 = 20.
     */
    private int computeSpeed(int typedWords) {

        // Seconds only; the millisecond fields are not read here. Adding 86400 before the modulo
        // handles midnight: a start of 23:59:50 and a last stamp of 00:00:40 give (-82800 - 3540 -
        // 10 + 86400) % 86400 = 50 s.
        int duration = ((lastHour - startHour) * 3600 + (lastMinute - startMinute) * 60
                + lastSecond - startSecond + 86400) % 86400;

        if (duration <= 60) {
            return typedWords;
        } else if (duration > 60) {
            return (typedWords * 60) / duration;
        } else {
            return 0;
        }
    }

    // Shows the entered text, marking each character that differs from the original.
    public void showTypedText(int wordCount, String originalString, String enteredString) {

        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        SpannableString spannableStr = new SpannableString(enteredString);

        // Compares position by position up to wordCount, so both strings must be at least that
        // long. Each mismatch gets a one-character foreground span in the wrong_ans color.
        for (int i = 0; i < wordCount; i++) {

            if (enteredString.charAt(i) != originalString.charAt(i)) {
                ForegroundColorSpan colorspan;

                colorspan = new ForegroundColorSpan(getResources().getColor(R.color.wrong_ans));

                spannableStr.setSpan(colorspan, i, i + 1, 0);

            }

        }

        strBuilder.append(spannableStr);
        enteredTextView.setText(strBuilder, TextView.BufferType.SPANNABLE);
    }

    public void resetTextColor(int index) {

        // for whole text to white

        paragraphView.setTextColor(getResources().getColor(R.color.White));

    }

    /**
     * On the keyboard's Done action it drops focus and hides the soft keyboard. It returns false
     * in every case, so the event is not consumed and the framework's default handling still runs.
     */
    class EditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // To clear the focus
                    inputField.clearFocus();
                    hideKeyboard(v);
                    return false;
            }
            return false;
        }
    }

    /**
     * Hide soft keyboard
     *
     * @param view input view
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.header));
        }
        setContentView(R.layout.character_practice);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("CharacterPractice", bundle);


        ImageView backImage = findViewById(R.id.backimage);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // initialization
        random = new Random();

        rightCountView = findViewById(R.id.tvRightCharacterCount);
        wrongCountView = findViewById(R.id.tvWrongCharacterCount);
        accuracyView = findViewById(R.id.tvShowAccuracy);
        speedView = findViewById(R.id.tvShowSpeed);
        paragraphView = findViewById(R.id.tvParagraph);
        inputField = findViewById(R.id.etUserInput);
        TextView org_txt = findViewById(R.id.org_txt);
        originalTextView = findViewById(R.id.tvOriginalString);
        TextView typed_txt = findViewById(R.id.typed_txt);

        enteredTextView = findViewById(R.id.tvEnteredString);

        analysisLayout = findViewById(R.id.llAnalysis);
        analysisLayout.setVisibility(View.GONE);

        inputField.setSingleLine();
        inputField.requestFocus();
        inputField.setOnEditorActionListener(new EditorActionHandler());

        // Paragraph number from 1 to 10 inclusive. The same range is used when more text is
        // appended.
        paragraphIndex = random.nextInt(10) + 1;

        dataSource = new SampleDatabaseHelper(getBaseContext());

        try {
            dataSource.prepareDatabase();

            dataSource.openExistingDatabase();
            originalText = dataSource.getCharStr(paragraphIndex);
            originalWords = originalText.split("\\s+");

            colorIndex = random.nextInt(15) + 1;
            resetTextColor(colorIndex);

            // Shows the first word and moves wordIndex to 1, so the first entry is judged against
            // originalWords[0].
            paragraphView.setText(originalWords[wordIndex]);
            wordIndex++;

            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String typedText = s.toString();
                    int length = typedText.length();

                    // On the first change the start and last stamps are equal, so computeSpeed
                    // sees 0 s and returns the raw count until a minute has passed.
                    if (started == 0) {

                        Calendar calendar = Calendar.getInstance();
                        startMillis = calendar.get(Calendar.MILLISECOND);
                        startSecond = calendar.get(Calendar.SECOND);
                        startMinute = calendar.get(Calendar.MINUTE);
                        startHour = calendar.get(Calendar.HOUR_OF_DAY);

                        lastMillis = calendar.get(Calendar.MILLISECOND);
                        lastSecond = calendar.get(Calendar.SECOND);
                        lastMinute = calendar.get(Calendar.MINUTE);
                        lastHour = calendar.get(Calendar.HOUR_OF_DAY);

                        started = 1;
                    } else {

                        Calendar calendar = Calendar.getInstance();
                        lastMillis = calendar.get(Calendar.MILLISECOND);
                        lastSecond = calendar.get(Calendar.SECOND);
                        lastMinute = calendar.get(Calendar.MINUTE);
                        lastHour = calendar.get(Calendar.HOUR_OF_DAY);

                    }
                    // Split again on every change because the append below may have made
                    // originalText longer. Words appended during this call only reach
                    // originalWords on the next change.
                    originalWords = originalText.split("\\s+");

                    // only non-empty input shorter than 3 characters is evaluated
                    if (length != 0 && length < 3) {

                        // Adds more text when fewer than five words remain ahead. With 20 words
                        // and wordIndex 16, 16 + 5 > 20, so another random paragraph is appended
                        // after a space.
                        if ((wordIndex + 5) > originalWords.length) {
                            paragraphIndex = random.nextInt(10) + 1;
                            originalText = originalText.concat(" " + dataSource.getCharStr(paragraphIndex));

                        }

                        boolean moveToNextWord = false;


                        // A lone space or newline neither counts nor advances. Any other mismatch
                        // counts as wrong and still moves on to the next word.
                        if (originalWords[wordIndex - 1].equals(typedText)) {
                            paragraphView.setTextColor(Color.parseColor("#0c9816"));
                            moveToNextWord = true;
                            rightCount++;
                        } else if (!typedText.equals("\n") && !typedText.equals(" ")) {
                            paragraphView.setTextColor(Color.RED);
                            moveToNextWord = true;
                            wrongCount++;
                        }

                        if (moveToNextWord == true) {
                            colorIndex = random.nextInt(15) + 1;
                            resetTextColor(colorIndex);

                            paragraphView.setText(originalWords[wordIndex]);

                            wordIndex++;

                            typedWordCount++;
                        }

                        if (typedText.equals(" ") || typedText.contains("\n")) {

                        } else {


                            // The prefix is 2 × typedWordCount characters, one word character and
                            // one space per judged entry. After 3 entries it shows the first 6
                            // characters.
                            originalTextView.setText(originalText.substring(0, (typedWordCount << 1)));

                            enteredString = enteredString.concat(typedText + " ");

                            int index = typedWordCount << 1;


                            // Passes the same 2 × typedWordCount length, so only that many
                            // positions of enteredString are compared and colored.
                            showTypedText(index, originalText.substring(0, index), enteredString);

                        }
                        // delay to clear text field
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Setting empty text calls afterTextChanged again with length 0.
                                // The evaluation block is skipped, but the last stamp, accuracy
                                // and speed are refreshed.
                                inputField.setText("");
                            }
                        }, 275);
                        try {
                            rightCountView.setText(rightCount + "");
                            wrongCountView.setText(wrongCount + "");
                        } catch (Exception e) {

                        }
                    }


                    // Integer percentage of right entries: 7 right out of 9 judged gives 700 / 9 =
                    // 77%. With nothing judged it shows 0%.
                    if (typedWordCount > 0) {
                        accuracy = 100 * rightCount / typedWordCount;
                        accuracyView.setText(accuracy + "%");
                    } else if (typedWordCount == 0) {
                        accuracy = 0;
                        accuracyView.setText(accuracy + "%");
                    }


                    // Recomputed on every change, including the clearing one, using the latest
                    // stamp set above.
                    speed = computeSpeed(typedWordCount);

                    speedView.setText(speed + " ");

                    // The analysis panel, hidden in onCreate, appears on the first text change and
                    // then stays visible.
                    if (analysisLayout.getVisibility() == View.GONE) {
                        analysisLayout.setVisibility(View.VISIBLE);
                    }

                }


            });

        } catch (Exception e) {
            // Rethrowing here means only an IOException from the database block is caught and
            // printed. Unchecked exceptions leave onCreate.
            try {
                throw e;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

}
