/*
 * Runs a word-by-word typing drill: a paragraph loaded from SampleDatabaseHelper is shown, the
 * word to type is highlighted, and a text watcher on the single-line input checks each edit
 * against that word. A space after a word scores it correct or wrong, adds it to a running history
 * and shows the expected and typed words below the drill. After every seventh completed word the
 * paragraph view is refilled with the rest of the text, and more paragraphs are appended while
 * fewer than 100 characters remain past the current word. All progress lives in the activity's
 * fields, and each edit recomputes accuracy and words per minute from clock readings taken at the
 * first and latest edit.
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
import android.text.style.BackgroundColorSpan;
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
import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class SentencePractice extends AppCompatActivity {
    private String backgroundColor;
    int accuracy;
    int startMillis;
    EditText inputField;
    LinearLayout analysisLayout;
    TextView rightCountView;
    String[] typedWords;
    int inputLength;
    String highlightColor;
    /**
     * Hour, minute and second of the first and latest text change; calculateSpeed reads only
     * these, not the millisecond fields.
     */
    int startSecond, endSecond, startMinute, endMinute, startHour, endHour, endMillis;
    SampleDatabaseHelper provider;
    TextView originalText, wrongCountView, speedView, accuracyView, enteredText, paragraphView;
    /**
     * Character positions within the paragraph view, recomputed on each non-empty edit: wordOffset
     * is where the current word starts, and wordStart and nextWordEnd bound the word after it.
     */
    int wordOffset, wordStart, nextWordEnd;
    String correctColor, wrongColor, sentenceText;
    /**
     * The paragraph view is refilled after every seventh completed word, so wordIndex %
     * wordsPerLine is the current word's position within the displayed text.
     */
    int wordsPerLine = 7;
    ColorStateList inputTint;
    String[] targetWords;
    int correctWords;
    Random random;
    /**
     * 0 until the first text change records the start time, then 1 for the rest of the activity.
     */
    int typingStarted = 0;
    /**
     * wordIndex counts completed words and is also the current word's index in targetWords;
     * wordError is 1 when the latest non-space edit did not match the current word; charCount is
     * the sentenceText offset just past the current word and its space.
     */
    int wrongWords, speed, randomNumber, wordIndex, wordError = 0,
            charCount;
    /**
     * Set when completing a word refilled the paragraph view, so the old line's next-word offsets
     * are not applied to the new text.
     */
    boolean paragraphReset;
    /**
     * Every completed word with its trailing space, in order, which gives highlightMistakes the
     * single-space separation it needs.
     */
    String typedHistory = new String();

    /**
     * Turns a completed-word count into words per minute from the hour, minute and second fields.
     */
    private int calculateSpeed(int wordCount) {
        int wpm;
        int elapsedSeconds;
        // Elapsed seconds from the start to the end, across minutes, hours and midnight
        elapsedSeconds = ((this.endHour - this.startHour) * 3600 + (this.endMinute - this.startMinute) * 60
                + this.endSecond - this.startSecond + 86400) % 86400;
        // Up to one minute the raw count is reported, so 12 words after 40 seconds gives 12; past
        // a minute it scales, so 30 words after 90 seconds gives 30 * 60 / 90 = 20.
        if (elapsedSeconds <= 60) {
            wpm = wordCount;
        } else if (elapsedSeconds > 60) {
            wpm = (wordCount * 60) / elapsedSeconds;
        } else {
            wpm = 0;
        }
        return wpm;
    }

    /**
     * Colors each of the first wordCount typed words that differs from the expected word at the
     * same position. Both strings need at least wordCount whitespace-separated words, and typed
     * words must be separated by exactly one space or the computed offsets drift.
     */
    public void highlightMistakes(int wordCount, String original, String entered) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(entered);
        String[] originalWords = original.split("\\s+");
        String[] enteredWords = entered.split("\\s+");
        int end = 0;
        int start = 0;
        for (int index = 0; index < wordCount; index++) {
            if (index == 0) {
                start = 0;
                end = enteredWords[index].length();
            } else {
                // Offsets come from the typed words alone: for "the cta " word 1 starts at 0 + 1 +
                // 3 = 4 and ends at 7.
                start = start + 1 + enteredWords[index - 1].length();
                end = start + enteredWords[index].length();
            }
            // Only mismatches get a span; matching words keep the default text color.
            if (!originalWords[index].equals(enteredWords[index])) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(this.wrongColor)), start, end, 0);
            }
        }
        spannableStringBuilder.append((CharSequence) spannableString);
        // Setting fresh text drops spans from earlier calls, so every call recolors the whole
        // history.
        this.enteredText.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Replaces the whole paragraph text, so only this one range stays colored and earlier
     * highlights are dropped. Needs 0 <= start <= end <= text.length() or setSpan throws.
     */
    public void highlightRange(String color, String text, int start, int end) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, 0);
        spannableString.setSpan(new BackgroundColorSpan(Color.parseColor(this.backgroundColor)), start, end, 0);
        spannableStringBuilder.append((CharSequence) spannableString);
        this.paragraphView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Hides the soft keyboard of the window holding the given view; the input's Done action calls
     * this.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service the call does nothing.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Runs the default back handling, then finishes this activity; the header's back image calls
     * this too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Wires the views, loads a random first paragraph and attaches the watcher that runs the
     * drill; nothing is counted until the user types.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStatusBarColor exists from API 21, and the translucent-status flag must be cleared
        // for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.header));
        }
        setContentView(R.layout.sentence_practice);
        ((ImageView) findViewById(R.id.backimage)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.random = new Random();
        // correctColor marks matching input, wrongColor mismatches and highlightColor the word to
        // type next; backgroundColor goes behind every highlighted range.
        this.correctColor = "#49a554";
        this.wrongColor = "#a54955";
        this.backgroundColor = "#00afffcf";
        this.highlightColor = "#f0bb55";
        this.rightCountView = (TextView) findViewById(R.id.tvRightCharacterCount);
        this.wrongCountView = (TextView) findViewById(R.id.tvWrongCharacterCount);
        this.accuracyView = (TextView) findViewById(R.id.tvShowAccuracy);
        this.speedView = (TextView) findViewById(R.id.tvShowSpeed);
        this.paragraphView = (TextView) findViewById(R.id.tvParagraph);
        this.inputField = (EditText) findViewById(R.id.etUserInput);
        TextView textView = (TextView) findViewById(R.id.org_txt);
        this.originalText = findViewById(R.id.tvOriginalString);
        TextView textView2 = (TextView) findViewById(R.id.typed_txt);
        this.enteredText = findViewById(R.id.tvEnteredString);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llAnalysis);
        this.analysisLayout = linearLayout;
        // The analysis panel stays hidden until the first word is completed.
        linearLayout.setVisibility(View.GONE);
        this.inputField.setSingleLine();
        this.inputField.requestFocus();
        // On Done, focus is dropped and the keyboard hidden; returning false still lets the
        // default editor action run.
        this.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                SentencePractice.this.inputField.clearFocus();
                SentencePractice.this.hideKeyboard(textView);
                return false;
            }
        });
        // The first paragraph comes from ids 1 to 10; paragraphs appended while typing come from
        // ids 1 to 100.
        this.randomNumber = this.random.nextInt(10) + 1;
        this.provider = new SampleDatabaseHelper(getBaseContext());
        // The database is prepared before it is opened; if either step throws, the trace is
        // printed and the watcher below is never attached, so typing then changes nothing.
        try {
            this.provider.prepareDatabase();
            this.provider.openExistingDatabase();
            String easyParagraph = this.provider.getEasyParagraph(this.randomNumber);
            this.sentenceText = easyParagraph;
            this.paragraphView.setText(easyParagraph);
            // Highlights the first word so the user sees where to start.
            highlightRange(this.highlightColor, this.paragraphView.getText().toString(), 0, this.sentenceText.split("\\s+")[0].length());
            this.inputField.addTextChangedListener(new TextWatcher() {
                // Runs after every edit, including the setText calls it makes itself, so each pass
                // rebuilds positions from the fields and the current text.
                public void afterTextChanged(Editable editable) {
                    int i;
                    String typed = editable.toString();
                    int length = typed.length();
                    String shownText = SentencePractice.this.paragraphView.getText().toString();
                    // targetWords splits the whole accumulated text and typedWords only the
                    // displayed paragraph, whose word j is word 7 * (wordIndex / 7) + j of
                    // targetWords.
                    SentencePractice.this.targetWords = SentencePractice.this.sentenceText.split("\\s+");
                    SentencePractice.this.typedWords = shownText.split("\\s+");
                    String current = SentencePractice.this.inputField.getText().toString();
                    // A space inside the text, such as a paste of "ab c", is removed instead of
                    // being taken as a word end.
                    if (current.length() != 0 && current.contains(" ") && !current.endsWith(" ")) {
                        // Calling setText inside afterTextChanged runs this watcher again on the
                        // new text before this call returns; that pass has done all the work, so
                        // this call, holding the old text, stops here.
                        SentencePractice.this.inputField.setText(current.replaceAll("\\s", ""));
                        SentencePractice.this.inputField.setSelection(SentencePractice.this.inputField.getText().length());
                        return;
                    }
                    // The first edit sets start and end to the same moment; later ones move only
                    // the end, so speed covers the first keystroke to the latest edit.
                    if (SentencePractice.this.typingStarted == 0) {
                        Calendar instance = Calendar.getInstance();
                        SentencePractice.this.startMillis = instance.get(Calendar.MILLISECOND);
                        SentencePractice.this.startSecond = instance.get(Calendar.SECOND);
                        SentencePractice.this.startMinute = instance.get(Calendar.MINUTE);
                        SentencePractice.this.startHour = instance.get(Calendar.HOUR_OF_DAY);
                        SentencePractice.this.endMillis = instance.get(Calendar.MILLISECOND);
                        SentencePractice.this.endSecond = instance.get(Calendar.SECOND);
                        SentencePractice.this.endMinute = instance.get(Calendar.MINUTE);
                        SentencePractice.this.endHour = instance.get(Calendar.HOUR_OF_DAY);
                        SentencePractice.this.typingStarted = 1;
                    } else {
                        Calendar instance2 = Calendar.getInstance();
                        SentencePractice.this.endMillis = instance2.get(Calendar.MILLISECOND);
                        SentencePractice.this.endSecond = instance2.get(Calendar.SECOND);
                        SentencePractice.this.endMinute = instance2.get(Calendar.MINUTE);
                        SentencePractice.this.endHour = instance2.get(Calendar.HOUR_OF_DAY);
                    }
                    // An empty field, after a word is cleared or a backspace, skips all matching
                    // and only refreshes accuracy and speed below.
                    if (length != 0) {
                        SentencePractice.this.wordOffset = 0;
                        SentencePractice.this.inputLength = length;
                        SentencePractice.this.charCount = 0;
                        SentencePractice.this.wordStart = 0;
                        SentencePractice.this.nextWordEnd = 0;
                        int i2 = 0;
                        // Sums each word up to and including the current one plus one space each;
                        // for "the cat sat" at wordIndex 1 that is 4 + 4 = 8, the start of "sat".
                        while (true) {
                            if (i2 > SentencePractice.this.wordIndex) {
                                break;
                            }
                            SentencePractice.this.charCount += SentencePractice.this.targetWords[i2].length();
                            SentencePractice.this.charCount++;
                            i2++;
                        }
                        // Offset of the current word within the displayed line
                        if (SentencePractice.this.wordIndex != 0) {
                            // Adds each earlier word on the line plus its space: with "the cat sat
                            // on" at position 2 and "sa" typed, wordOffset is 8 and inputLength
                            // 10; at a nonzero multiple of 7 nothing is added, so the offset stays
                            // 0 and inputLength keeps the typed length.
                            int i4 = 0;
                            while (true) {
                                if (i4 >= SentencePractice.this.wordIndex % SentencePractice.this.wordsPerLine) {
                                    i = i4;
                                    break;
                                }
                                SentencePractice.this.wordOffset += SentencePractice.this.typedWords[i4].length();
                                SentencePractice.this.inputLength = ++SentencePractice.this.wordOffset + length;
                                i4++;
                            }
                        } else {
                            SentencePractice.this.wordOffset = 0;
                            i = 0;
                            SentencePractice.this.inputLength = length;
                        }
                        // In the example above the next word "on" spans 12 to 14; the displayed
                        // text needs a word at i + 1 for this lookup.
                        SentencePractice.this.wordStart = SentencePractice.this.wordOffset + SentencePractice.this.typedWords[i].length();
                        SentencePractice.this.wordStart++;
                        SentencePractice.this.nextWordEnd = SentencePractice.this.typedWords[i + 1].length() + SentencePractice.this.wordStart;
                        // Appends another paragraph while fewer than 100 characters follow the
                        // current word, keeping words ahead for the seventh-word refill.
                        if (SentencePractice.this.charCount + 100 > SentencePractice.this.sentenceText.length()) {
                            SentencePractice.this.randomNumber = SentencePractice.this.random.nextInt(100) + 1;
                            SentencePractice.this.sentenceText += " " + SentencePractice.this.provider.getEasyParagraph(SentencePractice.this.randomNumber);
                        }
                        // A correct prefix colors just the typed part of the current word and
                        // clears wordError; a trailing space skips both branches, so wordError
                        // keeps the value from the edit before it.
                        if (SentencePractice.this.typedWords[SentencePractice.this.wordIndex % SentencePractice.this.wordsPerLine].startsWith(typed) && !typed.endsWith(" ")) {
                            SentencePractice.this.highlightRange(SentencePractice.this.correctColor, shownText, SentencePractice.this.wordOffset, SentencePractice.this.inputLength);
                            SentencePractice.this.inputTint = ColorStateList.valueOf(Color.parseColor(SentencePractice.this.correctColor));
                            ViewCompat.setBackgroundTintList(SentencePractice.this.inputField, SentencePractice.this.inputTint);
                            SentencePractice.this.wordError = 0;
                        } else if (!typed.endsWith(" ")) {
                            // Input longer than the word clamps the wrong-color range at the
                            // word's end so it does not spill into the next word.
                            if (length <= SentencePractice.this.typedWords[SentencePractice.this.wordIndex % SentencePractice.this.wordsPerLine].length()) {
                                SentencePractice.this.highlightRange(SentencePractice.this.wrongColor, shownText, SentencePractice.this.wordOffset, SentencePractice.this.inputLength);
                            } else {
                                SentencePractice.this.highlightRange(SentencePractice.this.wrongColor, shownText, SentencePractice.this.wordOffset, SentencePractice.this.typedWords[SentencePractice.this.wordIndex % SentencePractice.this.wordsPerLine].length() + SentencePractice.this.wordOffset);
                            }
                            SentencePractice.this.inputTint = ColorStateList.valueOf(Color.RED);
                            ViewCompat.setBackgroundTintList(SentencePractice.this.inputField, SentencePractice.this.inputTint);
                            SentencePractice.this.wordError = 1;
                        }
                        String str = "";
                        // A space after at least one character completes the word; a lone space
                        // fails indexOf(" ") > 0 and is cleared further down.
                        if (typed.endsWith(" ") && typed.indexOf(" ") > 0) {
                            // Scored wrong if the previous edit was flagged or the text before the
                            // space differs from the word, such as "cat" typed for "cart".
                            if (SentencePractice.this.wordError != 0 || !SentencePractice.this.typedWords[SentencePractice.this.wordIndex % SentencePractice.this.wordsPerLine].equals(typed.substring(0, length - 1))) {
                                SentencePractice.this.wrongWords++;
                            } else {
                                SentencePractice.this.correctWords++;
                            }
                            SentencePractice.this.wordIndex++;
                            // Clearing the field re-enters this watcher with empty text, which
                            // updates accuracy and speed with the new wordIndex before this pass
                            // continues.
                            SentencePractice.this.inputField.setText(str);
                            SentencePractice.this.paragraphReset = false;
                            // After every seventh word the view shows sentenceText from charCount,
                            // just past the word completed, and its first word is highlighted.
                            if (SentencePractice.this.wordIndex % SentencePractice.this.wordsPerLine == 0) {
                                SentencePractice.this.paragraphView.setText(SentencePractice.this.sentenceText.substring(SentencePractice.this.charCount));
                                SentencePractice.this.highlightRange(SentencePractice.this.highlightColor, SentencePractice.this.paragraphView.getText().toString(), 0, SentencePractice.this.paragraphView.getText().toString().split("\\s+")[0].length());
                                SentencePractice.this.paragraphReset = true;
                            }
                            // highlightRange rebuilds the whole paragraph, so this also removes
                            // the current word's match or mismatch coloring.
                            if (!SentencePractice.this.paragraphReset) {
                                SentencePractice.this.highlightRange(SentencePractice.this.highlightColor, SentencePractice.this.paragraphView.getText().toString(), SentencePractice.this.wordStart, SentencePractice.this.nextWordEnd);
                            }
                            // str lists the expected words completed so far; with typedHistory it
                            // feeds highlightMistakes, which colors each typed word that differs
                            // from the expected one.
                            for (int i5 = 0; i5 < SentencePractice.this.wordIndex; i5++) {
                                str = str.concat(SentencePractice.this.targetWords[i5] + " ");
                            }
                            SentencePractice.this.originalText.setText(str);
                            SentencePractice.this.typedHistory = SentencePractice.this.typedHistory.concat(typed);
                            SentencePractice.this.highlightMistakes(SentencePractice.this.wordIndex, str, SentencePractice.this.typedHistory);
                            if (SentencePractice.this.analysisLayout.getVisibility() == View.GONE) {
                                SentencePractice.this.analysisLayout.setVisibility(View.VISIBLE);
                            }
                            // Resets the input tint, which the checks above set per edit, for the
                            // next word.
                            SentencePractice.this.inputTint = ColorStateList.valueOf(Color.parseColor("#555555"));
                            ViewCompat.setBackgroundTintList(SentencePractice.this.inputField, SentencePractice.this.inputTint);
                        }
                        // A lone space is discarded; str is still empty here because the
                        // completion block did not run.
                        if (typed.equals(" ")) {
                            SentencePractice.this.inputField.setText(str);
                        }
                        SentencePractice.this.rightCountView.setText(SentencePractice.this.correctWords + "");
                        SentencePractice.this.wrongCountView.setText(SentencePractice.this.wrongWords + "");
                    }
                    // Integer share of completed words that were correct: 7 of 9 gives 700 / 9 =
                    // 77; with no completed words it shows 0 without a percent sign.
                    if (SentencePractice.this.wordIndex > 0) {
                        SentencePractice.this.accuracy = (SentencePractice.this.correctWords * 100) / SentencePractice.this.wordIndex;
                        SentencePractice.this.accuracyView.setText(SentencePractice.this.accuracy + "%");
                    } else if (SentencePractice.this.wordIndex == 0) {
                        SentencePractice.this.accuracy = 0;
                        SentencePractice.this.accuracyView.setText("" + SentencePractice.this.accuracy);
                    }
                    // Speed counts only completed words, so a partly typed word adds nothing.
                    SentencePractice.this.speed = SentencePractice.this.calculateSpeed(SentencePractice.this.wordIndex);
                    SentencePractice.this.speedView.setText(SentencePractice.this.speed + " ");
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
