/*
 * Runs one timed typing test: it picks a paragraph from SampleDatabaseHelper by the saved level,
 * shows it a page of wordsPerLine words at a time, and checks each word typed into a single-line
 * field. A TextWatcher on that field does the scoring: it colours the current word's typed prefix,
 * counts a word when a trailing space arrives, turns the page, and recomputes accuracy and words
 * per minute. A one-second Handler loop counts the timer down from the saved duration. When time
 * runs out, or Stop is pressed, the counters and texts are inserted as a record and TestResult
 * opens; Reset returns to TestActivity instead.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class StartTest extends AppCompatActivity {
	TextView timeView;
	EditText inputField;
	TextView enteredView;
	TextView paragraphView;
	
	SampleDatabaseHelper databaseHelper;

	String testTime;
	String testType;
	String paragraphText;
	
	private String highlightBackgroundColor;

	String correctColor;
	String wrongColor;
	String currentWordColor;

	/**
	 * Expected words completed so far, each followed by one space; null until the first word is
	 * submitted, then rebuilt after every word and saved with the record.
	 */
	String typedSoFar;
	/**
	 * Every submitted word, each ending in the space that submitted it; compared with typedSoFar
	 * to colour mistakes.
	 */
	String enteredText = new String();
	
	/**
	 * Words shown per page; after every multiple of this many completed words the paragraph view
	 * is replaced by the text that follows.
	 */
	int wordsPerLine = 7;

	/**
	 * paragraphWords splits the whole paragraphText, while typedWords splits only the page
	 * currently shown, so page positions are indexed with wordIndex % wordsPerLine.
	 */
	String[] paragraphWords;
	String[] typedWords;
	Random random;

	boolean pageJustChanged;
	/**
	 * Recomputed on every edit: currentLineOffset is where the current word starts on the page,
	 * paragraphCharOffset where the next word starts in paragraphText, and currentWordStart to
	 * nextWordEnd spans the next word on the page.
	 */
	int currentLineOffset;
	int paragraphCharOffset;
	int currentWordStart;
	int nextWordEnd;

	SharedPreferences preferences;
	int highlightEnd;
	/**
	 * 0 until the first edit, which stamps the start time; later edits only move the end time.
	 */
	int started = 0;
	/**
	 * 1 while the last non-space edit did not match the current word, so a word wrong at its last
	 * keystroke is counted wrong.
	 */
	int lastWordWrong = 0;
	int firstSecond;
	int lastSecond;
	int firstMinute;
	int lastMinute;
	int firstHour;
	int lastHour;
	int firstMillis;
	int lastMillis;
	
	/**
	 * Bound to the thread that creates the activity, so countdown ticks run on the same thread as
	 * the text watcher and read its counters directly.
	 */
	Handler handler = new Handler();
	int correctWords = 0;
	boolean finished = false;
	/**
	 * Count of completed words, which is also the index in paragraphWords of the word being typed.
	 */
	int wordIndex = 0;
	int wordsPerMinute;
	int wrongWords = 0;
	int accuracyPercent;
	int remainingMillis;
	int randomIndex;

	ColorStateList inputTint;
	LinearLayout resetButton;
	LinearLayout stopButton;
	

	
	int stopRequested = 0;

	
	/**
	 * Elapsed seconds run from the start to the last edit, across minutes, hours and midnight.
	 * Any value up to 60 returns wordCount unchanged, so 30 words after 45 s gives 30.
	 */
	private int scaleToPerMinute(int wordCount) {
		// Adding 86400 before the modulo keeps the result in 0 to 86399 past midnight: from
		// 23:59:50 to 00:01:20 gives (-82800 - 3480 + 20 - 50 + 86400) % 86400 = 90.
		int elapsedSeconds = ((lastHour - firstHour) * 3600 + (lastMinute - firstMinute) * 60
				+ lastSecond - firstSecond + 86400) % 86400;

		// Past one minute the count is scaled with integer division, so 30 words in 90 s gives
		// 60*30/90 = 20.
		if (elapsedSeconds <= 60)
			return wordCount;
		else if (elapsedSeconds > 60)
			return 60*wordCount/elapsedSeconds;
		else 
			return 0;
	}

	/**
	 * Formats epoch milliseconds in the default time zone and locale, then upper-cases the whole
	 * string, which capitalises the month abbreviation.
	 */
	public static String getPrettyDate(long time) {
		return (new SimpleDateFormat("dd-MMM-yyyy HH:mm")).format(new Date(time)).toUpperCase();
	}
	
	/**
	 * Ticks once a second by reposting itself. Each tick subtracts 1000 before showing the time,
	 * so a 60000 ms test shows 00:59 on the first tick. Once the time reaches 0, the next tick
	 * saves the record and moves on to TestResult. Ticks stop once the screen finishes (Stop,
	 * Reset or Back), so nothing is saved twice.
	 */
	public void startCountdown() {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isFinishing()) return;
				if (remainingMillis > 0 && !finished) {

					// Show the remaining time as mm:ss
					remainingMillis -= 1000;
					// Minutes are whole minutes and seconds the remainder: 119000 ms gives 1 and
					// 119 - 60 = 59, shown as 01:59.
					timeView.setText(String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(remainingMillis),
							TimeUnit.MILLISECONDS.toSeconds(remainingMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMillis))));
					startCountdown();
				} else {
					finished = true;

					paragraphView.setVisibility(View.GONE);
					inputField.setVisibility(View.GONE);

					try {

						// Saves counts, WPM, accuracy, player name, time stamp, expected and typed
						// text, duration and level; an exception here is swallowed, so the result
						// screen still opens.
						databaseHelper.insertRecord(correctWords + "",
								wrongWords + "", wordsPerMinute + " WPM", accuracyPercent
								+ "", TestActivity.playerName,
								getPrettyDate(System.currentTimeMillis()),
								typedSoFar, enteredView.getText() + "",
								testTime, testType);
						Toast t = Toast.makeText(getApplicationContext(), "Record Save", Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					} catch (Exception e) {
						e.toString();
					}
					startActivity(new Intent(getApplicationContext(),TestResult.class));
					finish();
				}
			}

		}, 1000);
	}

	/**
	 * Colours red each of the first wordCount words of userPerformance that differs from the word
	 * at the same index in expectedText; matching words keep the default colour. Both texts must
	 * split into at least wordCount words.
	 */
	public void highlightErrors(int wordCount, String expectedText,
			String userPerformance) {

		SpannableStringBuilder builder = new SpannableStringBuilder();
		SpannableString str = new SpannableString(userPerformance);
		
		int pos0 = 0;
		int pos1;

		String[] expectedWords = expectedText.split("\\s+");
		String[] userPerformanceWords = userPerformance.split("\\s+");

		for (int i = 0; i < wordCount; i++) {
			if (i == 0) {
				pos0 = 0;
				pos1 = userPerformanceWords[i].length();
			} else {
				// Word starts assume one space between words, as enteredText has: in "teh cat "
				// the second word starts at 0 + 3 + 1 = 4 and ends at 7.
				pos0 = pos0 + userPerformanceWords[i-1].length() + 1;
				pos1 = pos0 + userPerformanceWords[i].length();
			}
			if (!expectedWords[i].equals(userPerformanceWords[i])) {
				str.setSpan(new ForegroundColorSpan(Color.parseColor(wrongColor)), pos0,
						pos1,
						0);
			} 
		}

		builder.append(str);
		enteredView.setText(builder, TextView.BufferType.SPANNABLE);

	}

	/**
	 * Replaces the paragraph view's content with plain pageText plus one coloured,
	 * background-tinted range, so any earlier highlight is dropped; pos0 to pos1 must lie inside
	 * pageText or setSpan throws.
	 */
	public void highlightRange(String color, String pageText, int pos0,
			int pos1) {

		SpannableStringBuilder builder = new SpannableStringBuilder();
		SpannableString str = new SpannableString(pageText);
		str.setSpan(new ForegroundColorSpan(Color.parseColor(color)), pos0, pos1,
				0);
		str.setSpan(new BackgroundColorSpan(
				Color.parseColor(highlightBackgroundColor)), pos0, pos1,
				0);
		builder.append(str);
		paragraphView.setText(builder, TextView.BufferType.SPANNABLE);

	}
	
	public void hideKeyboard(View v) {
	    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
	    if (inputMethodManager != null)
	        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // setStatusBarColor exists only from API 21, hence the version check.
		 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			 Window window = getWindow();
			  
			    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			    window.setStatusBarColor(getResources().getColor(R.color.header));
			}
		setContentView(R.layout.activity_start_test);
		
		ImageView back = findViewById(R.id.backimage);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		random = new Random();
		correctColor = "#49a554";
		wrongColor = "#a54955";
		highlightBackgroundColor = "#00afffcf";
		currentWordColor = "#f0bb55";

		stopButton = findViewById(R.id.stop);
		resetButton = findViewById(R.id.reset);
		

		timeView = findViewById(R.id.time);
		paragraphView = findViewById(R.id.tvParagraph);
		inputField = findViewById(R.id.etUserInput);
		enteredView = findViewById(R.id.tvEnteredString);
		inputField.setSingleLine();
		inputField.requestFocus();
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		                inputField.clearFocus();
		                hideKeyboard(v);
		            }
		            return false;
		        }
		    });
	
		// Row number from 1 to 100 inclusive, passed to the paragraph lookups.
		randomIndex = random.nextInt(100) + 1;
		databaseHelper = new SampleDatabaseHelper(getBaseContext());
		
		try {
		
		
			databaseHelper.prepareDatabase();		
			databaseHelper.openExistingDatabase();		
			
			
			preferences = getSharedPreferences("TypingSpeedTest", Context.MODE_PRIVATE);
			// Missing preferences default to a one-minute Easy test.
			testTime = preferences.getString("rox_test_time","1 Minute");
			testType = preferences.getString("rox_test_type","Easy");

		
		if (testType.equals("Easy"))
			paragraphText = databaseHelper.getEasyParagraph(randomIndex);
		if (testType.equals("Medium"))
			paragraphText = databaseHelper.getMediumParagraph(randomIndex);
		if (testType.equals("Hard"))
			paragraphText = databaseHelper.getHardParagraph(randomIndex);

		// With an unrecognised duration remainingMillis stays 0, so the first tick ends the test
		// at once.
		if (testTime.equals("1 Minute")) {
			timeView.setText("01:00");
			remainingMillis = 1000 * 60 * 1;
		}
		if (testTime.equals("2 Minutes")) {
			timeView.setText("02:00");
			remainingMillis = 1000 * 60 * 2;
		}

		if (testTime.equals("5 Minutes")) {
			timeView.setText("05:00");
			remainingMillis = 1000 * 60 * 5;
		}

		if (testTime.equals("10 Minutes")) {
			timeView.setText("10:00");
			remainingMillis = 1000 * 60 * 10;
		}

		if (testTime.equals("15 Minutes")) {
			timeView.setText("15:00");
			remainingMillis = 1000 * 60 * 15;
		}

		if (testTime.equals("20 Minutes")) {
			timeView.setText("20:00");
			remainingMillis = 1000 * 60 * 20;
		}
		
		if (testTime.equals("25 Minutes")) {
			timeView.setText("25:00");
			remainingMillis = 1000 * 60 * 25;
		}
		
		if (testTime.equals("30 Minutes")) {
			timeView.setText("30:00");
			remainingMillis = 1000 * 60 * 30;
		}

		finished = false;

		
// Stop ends the test early with the current counts; its wrong count, completed minus correct
// words, equals wrongWords since each completed word adds to exactly one of the two.
stopButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
						stopRequested = 1;
						finished = true;

						paragraphView.setVisibility(View.GONE);
						inputField.setVisibility(View.GONE);

						try {
							databaseHelper.insertRecord(correctWords + "", (" " + (wordIndex - correctWords)), wordsPerMinute + " WPM", accuracyPercent
									+ "", TestActivity.playerName,
									getPrettyDate(System.currentTimeMillis()),
									typedSoFar, enteredView.getText() + "",
									testTime, testType);
							Toast.makeText(getApplicationContext(), "Record Saved", Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
							e.toString();
						}
						startActivity(new Intent(getApplicationContext(),TestResult.class));
						finish();
				}

			});
	// Reset discards this run unsaved and returns to TestActivity.
	resetButton.setOnClickListener(new View.OnClickListener() {
	public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),TestActivity.class));
				finish();
				}});
			

	
		paragraphView.setText(paragraphText);
		highlightRange(currentWordColor, paragraphView.getText().toString(), 0, paragraphText.split("\\s+")[0].length());


inputField.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String text = s.toString();

				int typedLength = text.length();
				
				String pageText = paragraphView.getText().toString();
				
				paragraphWords = paragraphText.split("\\s+");
				typedWords = pageText.split("\\s+");
				String inputText = inputField.getText().toString();
					if (inputText.length() != 0) {
						// If a space ends up inside the word, all whitespace is removed and the
						// cursor goes to the end. setText calls this watcher again with the
						// cleaned text, and that call does the work, so this one stops.
						if (inputText.contains(" ") && !inputText.endsWith(" ")) {				
							inputText = inputText.replaceAll("\\s", "");
							inputField.setText(inputText);
							inputField.setSelection(inputField.getText().length());
							return;
						}
					}
				
			
			
				// The first edit stamps start and end with the same instant, so elapsed time
				// begins at 0.
				if (started == 0) {
					started = 1;
					Calendar now = Calendar.getInstance();
					firstMillis = now.get(Calendar.MILLISECOND);
					firstSecond = now.get(Calendar.SECOND);
					firstMinute = now.get(Calendar.MINUTE);
					firstHour = now.get(Calendar.HOUR_OF_DAY);

					lastMillis = now.get(Calendar.MILLISECOND);
					lastSecond = now.get(Calendar.SECOND);
					lastMinute = now.get(Calendar.MINUTE);
					lastHour = now.get(Calendar.HOUR_OF_DAY);

				
				} else {
					Calendar now = Calendar.getInstance();
					lastMillis = now.get(Calendar.MILLISECOND);
					lastSecond = now.get(Calendar.SECOND);
					lastMinute = now.get(Calendar.MINUTE);
					lastHour = now.get(Calendar.HOUR_OF_DAY);
					
				}

				// An empty field, as after a word is cleared, skips scoring and only updates the
				// end time and the figures below.
				if (typedLength != 0) {
					currentLineOffset = 0;
					highlightEnd = text.length();
					paragraphCharOffset = 0;
					currentWordStart = 0;
					nextWordEnd = 0;

					// Sums word lengths plus one separator through the current word, giving the
					// next word's start in paragraphText: for "the cat sat" with wordIndex 1 this
					// is 4 + 4 = 8.
					for (int i = 0; i <= wordIndex; i++) {
						paragraphCharOffset = paragraphCharOffset + paragraphWords[i].length();
						paragraphCharOffset++;
					}

					if (wordIndex != 0) {
						// Walks the page words before the current one: on page "the cat sat" at
						// position 1 with "ca" typed, the offset is 4 and highlightEnd 4 + 2 = 6.
						for (int k = 0; k < wordIndex % wordsPerLine; k++) {
							currentLineOffset = currentLineOffset + typedWords[k].length();
							currentLineOffset++;
							highlightEnd = currentLineOffset + typedLength;
						}
					} else {
						currentLineOffset = 0;
						highlightEnd = typedLength;
					}

					currentWordStart = currentLineOffset + typedWords[wordIndex % wordsPerLine].length();
					currentWordStart++;

					// Reads the page word after the current one, so the page must hold at least
					// one more word than the current position.
					nextWordEnd = currentWordStart + typedWords[(wordIndex % wordsPerLine) + 1].length();


					// When fewer than 100 characters remain after the next word, a random Easy
					// paragraph is appended, whatever level was chosen.
					if (paragraphCharOffset + 100 > paragraphText.length()) {
						randomIndex =  random.nextInt(100) + 1;
						paragraphText = paragraphText.concat(" " + databaseHelper.getEasyParagraph(randomIndex));
					}

					// A prefix of the expected word without a trailing space is on track; an edit
					// ending in a space falls through both branches, leaving lastWordWrong as the
					// previous keystroke set it.
					if (typedWords[wordIndex % wordsPerLine].startsWith(text) && !text.endsWith(" ")) {
						highlightRange(correctColor, pageText, currentLineOffset, highlightEnd);
						inputTint = ColorStateList.valueOf(Color.parseColor(correctColor));
						ViewCompat.setBackgroundTintList(inputField, inputTint);
						lastWordWrong = 0;
					} else {
						if (!text.endsWith(" ")) {
							// Red covers the typed length but is clipped to the word's length once
							// the user types past it, keeping the span inside the word.
							if (typedLength <= typedWords[wordIndex % wordsPerLine].length()) {
								highlightRange(wrongColor, pageText,
										currentLineOffset, highlightEnd);
							} else {
								highlightRange(wrongColor, pageText,
										currentLineOffset, currentLineOffset
												+ typedWords[wordIndex
														% wordsPerLine].length());
							}
							inputTint = ColorStateList.valueOf(Color.RED);
							ViewCompat.setBackgroundTintList(inputField, inputTint);
							lastWordWrong = 1;
						}
					}

					// A trailing space submits the word only when something precedes the first
					// space.
					if (text.endsWith(" ") && text.indexOf(" ") > 0) {

						// Correct only if the last keystroke was on track and the text before the
						// space equals the page word exactly.
						if (lastWordWrong == 0 && typedWords[wordIndex % wordsPerLine].equals(text.substring(0, typedLength-1))) {
							correctWords++;
						} else {
							wrongWords++;
						}

						wordIndex++;
						
						// Clearing the field re-enters this watcher with empty text, which only
						// refreshes the end time, accuracy and WPM.
						inputField.setText("");
						pageJustChanged = false;

						// Every wordsPerLine words the page restarts at the next word's start in
						// paragraphText with that word highlighted; otherwise the next word on the
						// same page is highlighted.
						if (wordIndex % wordsPerLine == 0) {
							paragraphView.setText(paragraphText.substring(paragraphCharOffset));
							highlightRange(currentWordColor, paragraphView.getText().toString(), 0, paragraphView.getText().toString().split("\\s+")[0].length());
							pageJustChanged = true;
						}

						if (!pageJustChanged) {
							highlightRange(currentWordColor, paragraphView.getText().toString(), currentWordStart, nextWordEnd);
						}
						// Rebuilt from expected words, so it holds exactly wordIndex words for
						// highlightErrors.
						typedSoFar = new String();

						for (int i = 0; i < wordIndex; i++) {
							typedSoFar = typedSoFar.concat(paragraphWords[i] + " ");
						}
							
						enteredText = enteredText.concat(text);

						highlightErrors(wordIndex, typedSoFar, enteredText);
						inputTint = ColorStateList.valueOf(Color.parseColor("#555555"));
						ViewCompat.setBackgroundTintList(inputField, inputTint);
					}
					
					// A lone space cannot submit a word because indexOf returns 0, so it is just
					// cleared.
					if (text.equals(" "))
						inputField.setText("");
				}

				
				
				// Integer percentage of completed words that were correct: 7 of 9 gives 700/9 =
				// 77.
				if (wordIndex > 0)
					accuracyPercent = correctWords*100/wordIndex;
				else if (wordIndex == 0)
					accuracyPercent = 0;

				
				// WPM counts every completed word, wrong ones included.
				wordsPerMinute = scaleToPerMinute(wordIndex);

			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		// The countdown begins as the screen opens, whereas WPM time starts at the first edit.
		startCountdown();
		}
		catch (Exception e) {
			// Rethrowing lets the inner catch print an IOException; any unchecked exception from
			// the block leaves onCreate.
			try {
				throw e;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

	
}
