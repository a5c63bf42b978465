/*
 * Shows one saved test result chosen before launch. Every field is read from TestResult's static
 * arrays at TestResult.selectedIndex, so the arrays and the index must be filled before this
 * screen starts. The duration text is shortened for display. The delete button removes the record
 * through TestResult.databaseHelper and returns to MainActivity. The share button sends a
 * plain-text summary of the shown values through a chooser.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import telvalin.typingtest.speedtest.typingmaster.Telvalin.AdActivity;

public class DetailRecord extends AppCompatActivity {


    TextView nameView, speedView, accuracyView, correctView, wrongView, originalDataView, enteredDataView;
    TextView timeView, levelView;
    LinearLayout shareButton, deleteButton;
    String timeText;
    private LinearLayout adContainer;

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
        setContentView(R.layout.detail_record);
        adContainer = findViewById(R.id.ll_ad_container);
        // The ad goes into a container found in the layout, so it can only be placed after
        // setContentView.
        AdActivity.showBannerOrNative(this, adContainer);


        ImageView backImage = (ImageView) findViewById(R.id.backimage);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameView = (TextView) findViewById(R.id.txt_name);
        timeView = (TextView) findViewById(R.id.txt_time);
        levelView = (TextView) findViewById(R.id.txt_level);
        correctView = (TextView) findViewById(R.id.rwords);
        wrongView = (TextView) findViewById(R.id.wwords);
        speedView = (TextView) findViewById(R.id.speed);
        accuracyView = (TextView) findViewById(R.id.accuracy);

        originalDataView = (TextView) findViewById(R.id.originalData);
        enteredDataView = (TextView) findViewById(R.id.enteredData);

        shareButton = (LinearLayout) findViewById(R.id.share);
        deleteButton = (LinearLayout) findViewById(R.id.delete);

        // All arrays are read at the same selectedIndex, so they must stay parallel: entry i of
        // each array describes the same record.
        nameView.setText(TestResult.testNames[TestResult.selectedIndex]);
        speedView.setText(TestResult.typingSpeeds[TestResult.selectedIndex]);
        accuracyView.setText(TestResult.accuracies[TestResult.selectedIndex]);

        correctView.setText(TestResult.correctWords[TestResult.selectedIndex]);
        wrongView.setText(TestResult.wrongWords[TestResult.selectedIndex]);
        originalDataView.setText(TestResult.originalData[TestResult.selectedIndex]);
        enteredDataView.setText(TestResult.enteredData[TestResult.selectedIndex]);
        timeText = TestResult.testDurations[TestResult.selectedIndex];
        // "Minutes" is checked first because replacing "Minute" inside it would leave "Mins". So
        // "2 Minutes" becomes "2 Min" and "1 Minute" becomes "1 Min".
        boolean haveMinutes = timeText.contains("Minutes");

        if (!haveMinutes) {
            timeText = timeText.replace("Minute", "Min");
        } else {
            timeText = timeText.replace("Minutes", "Min");
        }

        timeView.setText(timeText);
        levelView.setText(TestResult.testModes[TestResult.selectedIndex]);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletes by the stored record key, then starts MainActivity and closes this screen.
                TestResult.databaseHelper.deleteRecord(TestResult.rowIds[TestResult.selectedIndex]);

                startActivity(new Intent(DetailRecord.this, MainActivity.class));
                finish();

            }
        });

        // Built once, after the views are filled. The shared text therefore uses the shortened
        // time and the values as shown, and the final local is captured by the click listener.
        final String shareText = nameView.getText().toString() + "\n Speed : " + speedView.getText().toString() +
                "\n Accuracy : " + accuracyView.getText().toString() + "\n Time : " + timeText + "\n Mode : " +
                TestResult.testModes[TestResult.selectedIndex] + "\n Correct : " + correctView.getText().toString() +
                "\n Wrong : " + wrongView.getText().toString();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SEND with the text/plain type lets any app that accepts plain text
                // receive the subject and the summary. The chooser asks the user to pick one each
                // time.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                final String subject = "Test Typing Speed";

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                DetailRecord.this.startActivity(Intent.createChooser(shareIntent, "Share using"));

            }
        });
    }
}
