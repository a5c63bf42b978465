/*
 * Runs a timed reading drill: a random paragraph is loaded from SampleDatabaseHelper, split into
 * words and flashed in readingText in groups of one to five words. startTimer drives a
 * CountDownTimer whose every tick stores the remaining time in timeLimit and calls updateDisplay,
 * which shows the next group and the mm:ss clock; wordIndex is the shared position in the passage.
 * Two dialogs change wordGroupSize and tickInterval. The start, reset, size and speed buttons are
 * wired only after the database opens without an IOException. A separate image opens
 * Connectivity.url in a Chrome custom tab when online.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import telvalin.typingtest.speedtest.typingmaster.Telvalin.Connectivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class ReadingPractice extends AppCompatActivity {
    TextView readingText, watText, wpmText, timeText;

    LinearLayout startLayout, wpmLayout, watLayout, resetLayout;

    SampleDatabaseHelper textSource;
    String  currentText;

    FirebaseAnalytics analytics;

    ImageView qurekaImage;

    /**
     * Remaining countdown in milliseconds; 600000 ms is ten minutes, shown as 10:00, and
     * resetTimer restores that same value.
     */
    public long timeLimit = 600000 ;
    /**
     * wordIndex is the index in words of the first word of the next group; tickInterval is the
     * countdown period in ms and so the time between word groups; cursor is scratch space for
     * updateDisplay; randomIndex selects the paragraph.
     */
    int wordIndex = 0, tickInterval = 1000, cursor = 0, randomIndex;
    /**
     * Words per displayed group, 1 to 5, set from showWordCountDialog and read by updateDisplay on
     * every call.
     */
    int wordGroupSize = 1;

    String passage;
    Random random = new Random();
    public boolean running;
    String[] words;
    CountDownTimer timer;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.header));
        }
        setContentView(R.layout.reading_practice);
        analytics = FirebaseAnalytics.getInstance(this);
        // Logs one analytics event, with no parameters, each time this screen is created.
        analytics.logEvent("ReadingPractice", new Bundle());

        ImageView imageView = findViewById(R.id.backimage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        readingText = findViewById(R.id.txt_reading);
        timeText = findViewById(R.id.txt_readingtime);

        startLayout = findViewById(R.id.lin_strat);
        wpmLayout = findViewById(R.id.lin_wpm);
        watLayout = findViewById(R.id.lin_wat);
        resetLayout = findViewById(R.id.lin_reset);

        watText = findViewById(R.id.txt_wat);
        wpmText = findViewById(R.id.txt_wpm);

        qurekaImage=findViewById(R.id.ivqureka);

        qurekaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown; online, a separate analytics event is logged and
                // Connectivity.url opens in a custom tab whose toolbar uses colorPrimary.
                if (Connectivity.isOnline(ReadingPractice.this)) {
                    analytics=FirebaseAnalytics.getInstance(ReadingPractice.this);
                    analytics.logEvent("ReadingPracticeQureka",new Bundle());
                    String url = Connectivity.url;
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(ReadingPractice.this, R.color.colorPrimary));
                    CustomTabsIntent intent = builder.build();
                    intent.intent.setPackage("com.android.chrome");
                    intent.launchUrl(ReadingPractice.this, Uri.parse(url));
                } else {
                    Toast.makeText(ReadingPractice.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // nextInt(100) returns 0 to 99, so randomIndex runs from 1 to 100, the key passed to
        // getHardParagraph.
        randomIndex = random.nextInt(100) + 1;

        textSource = new SampleDatabaseHelper(getBaseContext());
        // If any step here throws IOException the trace is printed and none of the button
        // listeners below are attached, so start, reset and both dialogs do nothing and passage
        // stays null.
        try {
            textSource.prepareDatabase();
            textSource.openExistingDatabase();
            passage = textSource.getHardParagraph(randomIndex);

            startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTimer();
                }
            });
            resetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rewinds before resetTimer, because resetTimer's updateDisplay shows the
                    // group at wordIndex at once; from 0 the passage restarts at its first group
                    // and wordIndex ends equal to wordGroupSize.
                    wordIndex = 0;
                    resetTimer();
                }
            });

            wpmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpeedDialog();
                }
            });
            watLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWordCountDialog();

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks, which would otherwise keep calling updateDisplay on the views of
        // this destroyed screen.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Stops the countdown, restores the full 600000 ms (10:00), shows Start again and refreshes
     * the display, which also moves on to the next word group.
     */
    public void resetTimer() {
        if (timer != null) timer.cancel();
        timeLimit = 600000 ;
        startLayout.setVisibility(View.VISIBLE);
        updateDisplay();
    }

    /**
     * Counts down from whatever time is left, because onTick stores the remaining milliseconds
     * back into timeLimit. tickInterval is read only here, so a new speed takes effect on the next
     * start. A countdown already running is stopped first, so only one runs.
     */
    public void startTimer() {
        if (timer != null) timer.cancel();
        // onTick fires roughly every tickInterval ms and each tick advances one group: at 250 ms
        // that is four groups per second, at 1500 ms one group every 1.5 seconds.
        timer = new CountDownTimer(timeLimit, tickInterval) {

            @Override
            public void onFinish() {
                // Reached only when all of the remaining time has run out; showing the reset
                // button lets the drill be restarted from the beginning.
                running = false;
                resetLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onTick(long millisUntilFinished) {
                timeLimit = millisUntilFinished;
                updateDisplay();
            }
        }.start();
    }

    /**
     * Called on every tick and by resetTimer. The clock uses whole seconds, truncated: a timeLimit
     * of 125400 gives 125 s, so 2 minutes and 5 seconds, shown as 02:05.
     */
    public void updateDisplay() {
        int time = (int) (timeLimit / 1000);
        int minutes = time / 60;
        int seconds = time % 60;

        // show the next group of words, or the reset prompt after about 50 words
        words = passage.split("\\s+");
        // wordIndex is tested before the group is taken, so a group may still start at index 50.
        // With wordGroupSize 3, groups start at 0, 3, up to 48; wordIndex then becomes 51 and the
        // next call shows Tap to Reset, hides Start and shows Reset.
        if (wordIndex <= 50) {

            if (wordGroupSize == 1) {
                currentText = words[wordIndex];
                wordIndex++;
                readingText.setText(currentText);
            }
            if (wordGroupSize == 2) {
                cursor = 0;
                cursor = wordIndex;
                // cursor starts at the group's first word and each ++cursor steps forward before
                // indexing, so from wordIndex 4 this joins words[4] and words[5] and wordIndex
                // becomes 6.
                currentText = words[cursor] + " " + words[++cursor];
                wordIndex += 2;
                readingText.setText(currentText);
            }
            if (wordGroupSize == 3) {
                cursor = 0;
                cursor = wordIndex;
                currentText = words[cursor] + " " + words[++cursor] + " " + words[++cursor];
                wordIndex += 3;
                readingText.setText(currentText);
            }
            if (wordGroupSize == 4) {
                cursor = 0;
                cursor = wordIndex;
                currentText = words[cursor] + " " + words[++cursor] + " " + words[++cursor] + " " + words[++cursor];
                wordIndex += 4;
                readingText.setText(currentText);
            }
            if (wordGroupSize == 5) {
                cursor = 0;
                cursor = wordIndex;
                currentText = words[cursor] + " " + words[++cursor] + " " + words[++cursor] + " " + words[++cursor] + " " + words[++cursor];
                wordIndex += 5;
                readingText.setText(currentText);
            }
        } else {
            // Further ticks keep landing in this branch until the countdown ends or a reset
            // rewinds wordIndex.
            readingText.setText("Tap to Reset");
            startLayout.setVisibility(View.GONE);
            resetLayout.setVisibility(View.VISIBLE);
        }

        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));

    }

    /**
     * Offers group sizes 1 to 5 and echoes the choice in watText; since updateDisplay reads
     * wordGroupSize on each call, a new size applies from the next group even while the countdown
     * runs.
     */
    public void showWordCountDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customwatdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        // The options are looked up after show(); each one sets the size, updates the label and
        // closes the dialog.
        LinearLayout lin1 = dialog.findViewById(R.id.lin1);
        lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordGroupSize = 1;
                watText.setText(String.valueOf(wordGroupSize));
                dialog.dismiss();
            }
        });
        LinearLayout lin2 = dialog.findViewById(R.id.lin2);
        lin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordGroupSize = 2;
                watText.setText(String.valueOf(wordGroupSize));
                dialog.dismiss();
            }
        });
        LinearLayout lin3 = dialog.findViewById(R.id.lin3);
        lin3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordGroupSize = 3;
                watText.setText(String.valueOf(wordGroupSize));
                dialog.dismiss();
            }
        });
        LinearLayout lin4 = dialog.findViewById(R.id.lin4);
        lin4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordGroupSize = 4;
                watText.setText(String.valueOf(wordGroupSize));
                dialog.dismiss();
            }
        });
        LinearLayout lin5 = dialog.findViewById(R.id.lin5);
        lin5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordGroupSize = 5;
                watText.setText(String.valueOf(wordGroupSize));
                dialog.dismiss();
            }
        });

        }
    /**
     * Offers tick periods of 250, 500, 700, 1000 and 1500 ms and echoes the chosen number in
     * wpmText; the value reaches the countdown only through startTimer.
     */
    public void showSpeedDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customwpmdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        LinearLayout t250 = dialog.findViewById(R.id.lin250);
        t250.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickInterval = 250;
                wpmText.setText(String.valueOf(tickInterval));
                dialog.dismiss();
            }
        });
        LinearLayout t500 = dialog.findViewById(R.id.lin500);
        t500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickInterval = 500;
                wpmText.setText(String.valueOf(tickInterval));
                dialog.dismiss();
            }
        });
        LinearLayout t700 = dialog.findViewById(R.id.lin750);
        t700.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option found under lin750 stores 700, and 700 is the number wpmText then
                // shows.
                tickInterval = 700;
                wpmText.setText(String.valueOf(tickInterval));
                dialog.dismiss();
            }
        });
        LinearLayout t1000 = dialog.findViewById(R.id.lin1000);
        t1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickInterval = 1000;
                wpmText.setText(String.valueOf(tickInterval));
                dialog.dismiss();
            }
        });
        LinearLayout t1500 = dialog.findViewById(R.id.lin1500);
        t1500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickInterval = 1500;
                wpmText.setText(String.valueOf(tickInterval));
                dialog.dismiss();
            }
        });

    }
}
