/*
 * Home screen of the app, built on AdActivity: onCreate binds nine buttons and gives each one a
 * click handler. The character, word and sentence practice, test and reading buttons open their
 * activity with FLAG_ACTIVITY_CLEAR_TOP and then call AdActivity.showInterstitialWithRate. The
 * results button opens TestResult with no ad call. The three qureka buttons each log their own
 * analytics event and then call openChromeTab. onResume requests a native ad for the ad container
 * each time the screen comes back to the foreground.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import telvalin.typingtest.speedtest.typingmaster.Telvalin.AdActivity;
import telvalin.typingtest.speedtest.typingmaster.Telvalin.Connectivity;

public class MainActivity extends AdActivity {

    LinearLayout charPracticeButton;    //button for character practice
    LinearLayout wordPracticeButton;    //button for word practice
    LinearLayout sentencePracticeButton;    //button for sentence practice
    LinearLayout testButton;
    LinearLayout testResultButton;
    LinearLayout readingButton;
    /**
     * The three qureka buttons differ only in the analytics event they log. All of them open the
     * same Connectivity.url.
     */
    LinearLayout qurekaButton;
    LinearLayout qureka1Button;
    LinearLayout qureka2Button;


    FirebaseAnalytics analytics;

    /**
     * Shows a toast instead of launching when Connectivity reports no connection. Otherwise it
     * builds a custom tab tinted with colorPrimary and limits the intent to one named browser
     * package, so the URL opens there rather than through a chooser.
     */
    private void openChromeTab() {
        if (Connectivity.isOnline(this)) {
            String url = Connectivity.url;
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setPackage("com.android.chrome");
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.mainbg));
        }
        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Logged once per creation with an empty bundle. Each qureka click logs a separate, named
        // event.
        analytics.logEvent("FeaturesScreen", bundle);

        charPracticeButton = (LinearLayout) findViewById(R.id.lin_charpractice);
        wordPracticeButton = (LinearLayout) findViewById(R.id.lin_wordpratice);
        sentencePracticeButton = (LinearLayout) findViewById(R.id.lin_sentencepratice);

        testButton = (LinearLayout) findViewById(R.id.lin_test);
        testResultButton = (LinearLayout) findViewById(R.id.lin_testresult);
        readingButton = (LinearLayout) findViewById(R.id.lin_reading);

        qurekaButton = (LinearLayout) findViewById(R.id.lin_qureka);
        qureka1Button = (LinearLayout) findViewById(R.id.lin_qureka1);
        qureka2Button = (LinearLayout) findViewById(R.id.lin_qureka2);

        qurekaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the analytics instance for this activity again before logging. Only the
                // event name tells the three qureka buttons apart.
                analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                Bundle bundle = new Bundle();
                analytics.logEvent("FeaturesScreenQurekaPractice", bundle);
                openChromeTab();

            }
        });

        qureka1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                Bundle bundle = new Bundle();
                analytics.logEvent("FeaturesScreenQurekaTT1", bundle);
                openChromeTab();

            }
        });

        qureka2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics = FirebaseAnalytics.getInstance(MainActivity.this);
                Bundle bundle = new Bundle();
                analytics.logEvent("FeaturesScreenQurekaTT2", bundle);
                openChromeTab();

            }
        });


        charPracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mainActivityIntent = new Intent(MainActivity.this, CharacterPractice.class);
                // With CLEAR_TOP, if the target is already in this task, the activities above it
                // are closed rather than a second copy being stacked on top. The word, sentence,
                // test, results and reading buttons use the same flag.
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainActivityIntent);
                // Called after startActivity, so the new screen has already been requested when
                // the interstitial call runs. The same order is used for the word, sentence, test
                // and reading buttons.
                AdActivity.showInterstitialWithRate(MainActivity.this);
            }
        });

        wordPracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mainActivityIntent = new Intent(MainActivity.this, WordPractice.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(mainActivityIntent);
                AdActivity.showInterstitialWithRate(MainActivity.this);
            }
        });

        sentencePracticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent mainActivityIntent = new Intent(MainActivity.this, SentencePractice.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(mainActivityIntent);
                AdActivity.showInterstitialWithRate(MainActivity.this);
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent testIntent = new Intent(MainActivity.this, TestActivity.class);
                testIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(testIntent);
                AdActivity.showInterstitialWithRate(MainActivity.this);
            }
        });

        testResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other screens, opening the results makes no interstitial call.
                Intent resultIntent = new Intent(MainActivity.this, TestResult.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(resultIntent);
            }
        });

        readingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent readingIntent = new Intent(MainActivity.this, ReadingPractice.class);
                readingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                startActivity(readingIntent);
                AdActivity.showInterstitialWithRate(MainActivity.this);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only after creation, so the native ad is requested again
        // whenever the user comes back from another screen.
        AdActivity.showNativeAd(MainActivity.this, (LinearLayout) findViewById(R.id.ll_ad_container));

    }


}
