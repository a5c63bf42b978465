/*
 * Runs a word-by-word typing drill: a random word string is loaded from the sample database, one
 * word at a time is shown, and a text watcher on the single-line input judges each change against
 * that word. Fields carry the state between callbacks: wordIndex points one past the shown word in
 * paragraphWords, the counts of words typed, right and wrong feed accuracy and speed, and a clock
 * captured on the first change times the run. Ending a word with a space scores it, advances the
 * pointer, clears the input and extends a side-by-side record of original and typed text. The word
 * source grows by another random string when fewer than five words follow the current one.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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

import androidx.core.view.ViewCompat;

import java.util.Calendar;
import java.util.Random;

public class WordPractice extends AppCompatActivity
{
    /**
     * Each scored input is appended here with its trailing space, e.g. "the cot ", so word offsets
     * in highlightWrongWords line up.
     */
    String enteredText = new String();
    EditText inputField;
    LinearLayout analysisLayout;
    SampleDatabaseHelper database;
    ColorStateList inputColor;
    Random random;
    TextView accuracyView;
    TextView enteredStringView;
    TextView originalStringView;
    TextView paragraphView;
    TextView rightCountView;
    TextView speedView;
    TextView wrongCountView;
    /**
     * Re-split from paragraph on every change, so words appended to paragraph show up on the next
     * change.
     */
    String[] paragraphWords;
    /**
     * Whitespace-separated word source; it only grows, by a space and another database word
     * string.
     */
    String paragraph;
    int accuracyPercent;
    /**
     * Filled from Calendar on each change; calculateSpeed reads only hour, minute and second, so
     * the millisecond fields do not affect the speed.
     */
    int currentHour;
    int currentMillis;
    int currentMinute;
    int currentSecond;
    int startHour;
    int startMillis;
    int startMinute;
    int startSecond;
    /**
     * One-based pointer: the word on screen and under test is paragraphWords[wordIndex - 1];
     * onCreate sets it to 1 after showing word 0.
     */
    int wordIndex = 0;
    int paragraphSerial;
    int randomDelay;
    int speedWpm;
    /**
     * 0 until the first text change, which records the start time and sets it to 1.
     */
    int timerStarted = 0;
    /**
     * 1 when the last non-space change did not match a prefix of the current word; a word ended by
     * a space is counted wrong whenever this is 1.
     */
    int lastWordWrong = 0;
    int correctWords = 0;
    /**
     * Words finished with a space; it is the divisor for accuracy, the count for speed and the
     * number of original words echoed.
     */
    int wordsTyped = 0;
    int wrongWords = 0;

    /**
     * Elapsed seconds run from the start to the current change, across minutes, hours and
     * midnight.
     */
    private int calculateSpeed(int in_wordCount) {
        int actualwpm;
        int actual_delay = ((this.currentHour - this.startHour) * 3600 + (this.currentMinute - this.startMinute) * 60
                + this.currentSecond - this.startSecond + 86400) % 86400;
        // Runs of a minute or less report the raw word count; longer ones scale to words per
        // minute with integer division, e.g. 30 words in 90 s gives 30*60/90 = 20. Across
        // midnight, 23:59:50 to 00:00:10 yields (-82800 - 3540 - 40 + 86400) % 86400 = 20 seconds.
        if (actual_delay <= 60) {
            actualwpm = in_wordCount;
        } else if (actual_delay > 60) {
            actualwpm = (in_wordCount * 60) / actual_delay;
        } else {
            actualwpm = 0;
        }
        return actualwpm;
    }

    /**
     * Rebuilds enteredStringView from entered, coloring each of the first wordCount words that
     * differs from the original word at the same position. Offsets assume entered words are
     * separated by exactly one space: word i starts at the previous start plus the previous word's
     * length plus one. For "the cot " against "the cat ", word 1 spans 4 to 7 and is colored;
     * split drops the trailing empty piece, so the final space adds no word.
     */
    public void highlightWrongWords(int wordCount, String original, String entered) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(entered);
        String[] originalWords = original.split("\\s+");
        String[] enteredWords = entered.split("\\s+");
        int start = 0;
        for (int index = 0; index < wordCount; index++) {
            int end;
            if (index == 0) {
                end = enteredWords[index].length();
                start = 0;
            } else {
                start = (start + enteredWords[index - 1].length()) + 1;
                end = start + enteredWords[index].length();
            }
            if (!originalWords[index].equals(enteredWords[index])) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.warning_color)), start, end, 0);
            }
        }
        spannableStringBuilder.append(spannableString);
        this.enteredStringView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Replaces paragraphView's text with word, colored over [start, end); only the exact string
     * "RED" picks the warning color, and any other value, such as a hex code, gets right_color.
     */
    public void highlightRange(String color, String word, int start, int end) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(word);
        if (color.equals("RED")) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.warning_color)), start, end, 0);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.right_color)), start, end, 0);
        }
        spannableStringBuilder.append(spannableString);
        this.paragraphView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets the whole paragraph text to white; the argument is not read.
     */
    public void resetParagraphColor(int i) {
        this.paragraphView.setTextColor(getResources().getColor(R.color.White));
    }

    /**
     * Hides the soft keyboard for the window holding view, doing nothing if the service is
     * unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        Window window;
        super.onCreate(bundle);
        // setStatusBarColor takes effect only with the first flag set and the second cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.header));
        }
        setContentView(R.layout.word_practice);

        // Logs one analytics event named after this screen each time the activity is created.
        FirebaseAnalytics.getInstance(this).logEvent("WordPractice", new Bundle());

        ((ImageView) findViewById(R.id.backimage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordPractice.this.onBackPressed();
            }
        });

        random = new Random();
        this.rightCountView = (TextView) findViewById(R.id.tvRightCharacterCount);
        this.wrongCountView = (TextView) findViewById(R.id.tvWrongCharacterCount);
        this.accuracyView = (TextView) findViewById(R.id.tvShowAccuracy);
        this.speedView = (TextView) findViewById(R.id.tvShowSpeed);
        this.paragraphView = (TextView) findViewById(R.id.tvParagraph);
        this.inputField = (EditText) findViewById(R.id.etUserInput);
        TextView originalLabel = (TextView) findViewById(R.id.org_txt);
        this.originalStringView = (TextView) findViewById(R.id.tvOriginalString);
        TextView typedLabel = (TextView) findViewById(R.id.typed_txt);
        this.enteredStringView = (TextView) findViewById(R.id.tvEnteredString);
        this.analysisLayout = (LinearLayout) findViewById(R.id.llAnalysis);
        // The analysis panel appears once the first word is completed.
        this.analysisLayout.setVisibility(View.GONE);
        this.inputField.setSingleLine();
        this.inputField.requestFocus();
        this.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false keeps the default editor handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    WordPractice.this.inputField.clearFocus();
                    WordPractice.this.hideKeyboard(textView);
                    return false;
                }
                return false;
            }
        });
        // A random serial from 1 to 100 selects which sample-data row supplies the words.
        this.paragraphSerial = this.random.nextInt(100) + 1;
        this.database = new SampleDatabaseHelper(getBaseContext());
        try {
            // The bundled database is copied on first run before any query; getWord then returns
            // this serial's word string, or an empty string if no row matches.
            this.database.prepareDatabase();
            this.database.openExistingDatabase();
            this.paragraph = this.database.getWord(this.paragraphSerial);
            String[] words = this.paragraph.split("\\s+");
            // randomDelay, 1 to 15, is only passed to resetParagraphColor, which ignores it.
            this.randomDelay = this.random.nextInt(15) + 1;
            // Shows the first word and moves the pointer to 1 so paragraphWords[wordIndex - 1] is
            // that word.
            this.paragraphView.setText(words[this.wordIndex]);
            this.wordIndex++;
            this.inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    String typed = editable.toString();
                    int length = typed.length();
                    WordPractice.this.paragraphWords = WordPractice.this.paragraph.split("\\s+");
                    String current = WordPractice.this.inputField.getText().toString();
                    // Text with an inner space not at the end has all whitespace stripped and the
                    // cursor moved to the end. This setText runs afterTextChanged again, and that
                    // pass does the work, so this one, holding the old text, stops.
                    if (current.length() != 0 && current.contains(" ") && !current.endsWith(" ")) {
                        WordPractice.this.inputField.setText(current.replaceAll("\\s", ""));
                        WordPractice.this.inputField.setSelection(WordPractice.this.inputField.getText().length());
                        return;
                    }
                    // Once the pointer reaches the second-to-last word it wraps back to the first
                    // word.
                    if (WordPractice.this.wordIndex == WordPractice.this.paragraphWords.length - 1) {
                        WordPractice.this.wordIndex = 1;
                    }
                    WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1].length();
                    // The timer starts on the first change.
                    if (WordPractice.this.timerStarted == 0) {
                        // Start and current time are the same instant here, so the first change
                        // reports zero elapsed seconds.
                        Calendar instance = Calendar.getInstance();
                        WordPractice.this.startMillis = instance.get(Calendar.MILLISECOND);
                        WordPractice.this.startSecond = instance.get(Calendar.SECOND);
                        WordPractice.this.startMinute = instance.get(Calendar.MINUTE);
                        WordPractice.this.startHour = instance.get(Calendar.HOUR_OF_DAY);
                        WordPractice.this.currentMillis = instance.get(Calendar.MILLISECOND);
                        WordPractice.this.currentSecond = instance.get(Calendar.SECOND);
                        WordPractice.this.currentMinute = instance.get(Calendar.MINUTE);
                        WordPractice.this.currentHour = instance.get(Calendar.HOUR_OF_DAY);
                        WordPractice.this.timerStarted = 1;
                    } else {
                        Calendar instance = Calendar.getInstance();
                        WordPractice.this.currentMillis = instance.get(Calendar.MILLISECOND);
                        WordPractice.this.currentSecond = instance.get(Calendar.SECOND);
                        WordPractice.this.currentMinute = instance.get(Calendar.MINUTE);
                        WordPractice.this.currentHour = instance.get(Calendar.HOUR_OF_DAY);
                    }
                    // Empty input, which also arrives from the nested pass that setText("")
                    // triggers below, skips scoring and only refreshes accuracy and speed.
                    if (length != 0) {
                        // Example: with 20 words and wordIndex 16, 16 + 5 > 20, so another word
                        // string is appended; paragraphWords picks it up when the next change
                        // re-splits.
                        if (WordPractice.this.wordIndex + 5 > WordPractice.this.paragraphWords.length) {
                            WordPractice.this.paragraphSerial = WordPractice.this.random.nextInt(100) + 1;
                            WordPractice.this.paragraph = WordPractice.this.paragraph + " " + WordPractice.this.database.getWord(WordPractice.this.paragraphSerial);
                        }
                        // An input with no trailing space that is a prefix of the current word,
                        // e.g. "ca" for "cat", colors those characters, tints the input green and
                        // clears the wrong flag.
                        if (WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1].startsWith(typed) && !typed.endsWith(" ")) {
                            String word = WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1];
                            WordPractice.this.highlightRange("#0c9816", word, 0, length);
                            WordPractice.this.inputColor = ColorStateList.valueOf(Color.parseColor("#0c9816"));
                            ViewCompat.setBackgroundTintList(WordPractice.this.inputField, WordPractice.this.inputColor);
                            WordPractice.this.lastWordWrong = 0;
                        } else if (!typed.endsWith(" ")) {
                            if (length <= WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1].length()) {
                                WordPractice.this.highlightRange("RED", WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1], 0, length);
                            } else {
                                WordPractice.this.highlightRange("RED", WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1], 0, WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1].length());
                            }
                            WordPractice.this.inputColor = ColorStateList.valueOf(Color.RED);
                            ViewCompat.setBackgroundTintList(WordPractice.this.inputField, WordPractice.this.inputColor);
                            WordPractice.this.lastWordWrong = 1;
                        }
                        // A trailing space after at least one character finishes the word; a
                        // leading space has indexOf 0 and is handled below. "cat " after "cat"
                        // counts right, "ca " after "ca" fails the exact check, and a word last
                        // seen red counts wrong without comparison.
                        if (typed.endsWith(" ") && typed.indexOf(" ") > 0) {
                            if (WordPractice.this.lastWordWrong == 0) {
                                if (typed.substring(0, length - 1).equals(WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1])) {
                                    WordPractice.this.correctWords = WordPractice.this.correctWords + 1;
                                } else {
                                    WordPractice.this.wrongWords = WordPractice.this.wrongWords + 1;
                                }
                            } else {
                                WordPractice.this.wrongWords = WordPractice.this.wrongWords + 1;
                            }
                            WordPractice.this.wordsTyped = WordPractice.this.wordsTyped + 1;
                            // The pointer moves before the input is cleared, so the nested pass
                            // triggered by setText("") already sees the next word.
                            WordPractice.this.wordIndex = WordPractice.this.wordIndex + 1;
                            WordPractice.this.inputField.setText("");
                            WordPractice.this.randomDelay = WordPractice.this.random.nextInt(15) + 1;
                            WordPractice.this.resetParagraphColor(WordPractice.this.randomDelay);
                            WordPractice.this.paragraphView.setText(WordPractice.this.paragraphWords[WordPractice.this.wordIndex - 1]);
                            // Rebuilds the original line from the first wordsTyped words, each
                            // followed by a space, e.g. "the cat " after two words.
                            String original = "";
                            for (int i = 0; i < WordPractice.this.wordsTyped; i++) {
                                original = original + WordPractice.this.paragraphWords[i] + " ";
                            }
                            WordPractice.this.originalStringView.setText(original);
                            // typed still carries its trailing space, keeping the single-space
                            // separation that highlightWrongWords counts on.
                            WordPractice.this.enteredText = WordPractice.this.enteredText.concat(typed);
                            WordPractice.this.highlightWrongWords(WordPractice.this.wordsTyped, original, WordPractice.this.enteredText);
                            if (WordPractice.this.analysisLayout.getVisibility() == View.GONE) {
                                WordPractice.this.analysisLayout.setVisibility(View.VISIBLE);
                            }
                            // A neutral gray tint marks the cleared input for the next word.
                            WordPractice.this.inputColor = ColorStateList.valueOf(Color.parseColor("#555555"));
                            ViewCompat.setBackgroundTintList(WordPractice.this.inputField, WordPractice.this.inputColor);
                        }
                        // A lone space is dropped so it cannot begin the next word.
                        if (typed.equals(" ")) {
                            WordPractice.this.inputField.setText("");
                        }
                        WordPractice.this.rightCountView.setText("" + WordPractice.this.correctWords);
                        WordPractice.this.wrongCountView.setText("" + WordPractice.this.wrongWords);
                    }
                    // Integer percentage, e.g. 2 right of 3 typed gives 66; with nothing typed the
                    // view shows 0 with no percent sign.
                    if (WordPractice.this.wordsTyped > 0) {
                        WordPractice.this.accuracyPercent = (WordPractice.this.correctWords * 100) / WordPractice.this.wordsTyped;
                        WordPractice.this.accuracyView.setText(WordPractice.this.accuracyPercent + "%");
                    } else if (WordPractice.this.wordsTyped == 0) {
                        WordPractice.this.accuracyPercent = 0;
                        WordPractice.this.accuracyView.setText("" + WordPractice.this.accuracyPercent);
                    }
                    // Speed is recomputed on every change, including the nested empty pass, from
                    // the count of finished words.
                    WordPractice.this.speedWpm = WordPractice.this.calculateSpeed(WordPractice.this.wordsTyped);
                    WordPractice.this.speedView.setText(WordPractice.this.speedWpm + " ");
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } catch (Exception e) {
            // Nothing is handled here; the exception is passed on unchecked
            throw new RuntimeException(e);
        }
    }
}
