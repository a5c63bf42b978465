/*
 * Lets the user pick a test duration and a difficulty level and enter a name before a typing test
 * begins. Duration and level are chosen in dialogs whose options write their own label text into
 * the "TypingSpeedTest" preferences under rox_test_time and rox_test_type, and onCreate reads
 * those keys back to fill the two labels. The start button opens StartTest only after the name
 * dialog has set nameEntered; otherwise it reopens that dialog. The shared preferences editor is
 * created in onCreate, so the dialog methods rely on onCreate having run first.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TestActivity extends AppCompatActivity
{
    LinearLayout setTimeLayout;
    LinearLayout levelLayout;
    LinearLayout startTestLayout;
    /**
     * Opened in onCreate; the single editor below is reused by every dialog option, and each
     * option commits at once.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TextView testTimeView;
    TextView testTypeView;
    /**
     * Read only in onCreate to seed the labels; later dialog choices update the preferences and
     * labels but not these fields.
     */
    String savedTestType;
    String savedTestTime;
    /**
     * Static, so the last name typed stays readable from other classes after this activity
     * finishes.
     */
    public static String playerName;
    /**
     * Gate for the start button: set only by a non-empty name in the name dialog, and cleared in
     * onCreate and after the test is launched.
     */
    boolean nameEntered = false;
    private LinearLayout adContainer;


    /**
     * Shows the duration picker; each of the eight options stores its label as the value of
     * rox_test_time, so the stored string, for example "5 Minutes", is exactly what onCreate later
     * puts back into testTimeView. The transparent background removes the default dialog window
     * background so only the layout's content is drawn.
     */
    public void showTimeDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customtimmerdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout min1 = (LinearLayout) dialog.findViewById(R.id.min1);
        min1.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // commit() writes synchronously, so the choice is saved before the dialog closes;
                // its boolean result is ignored.
                prefsEditor.putString("rox_test_time", "1 Minute");
                prefsEditor.commit();
                testTimeView.setText("1 Minute");
                dialog.dismiss();
            }
        });

        LinearLayout min2 = (LinearLayout) dialog.findViewById(R.id.min2);
        min2.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "2 Minutes");
                prefsEditor.commit();
                testTimeView.setText("2 Minutes");
                dialog.dismiss();
            }
        });

        LinearLayout min5 = (LinearLayout) dialog.findViewById(R.id.min5);
        min5.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "5 Minutes");
                prefsEditor.commit();
                testTimeView.setText("5 Minutes");
                dialog.dismiss();
            }
        });

        LinearLayout min10 = (LinearLayout) dialog.findViewById(R.id.min10);
        min10.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "10 Minutes");
                prefsEditor.commit();
                testTimeView.setText("10 Minutes");
                dialog.dismiss();
            }
        });
        LinearLayout min15 = (LinearLayout) dialog.findViewById(R.id.min15);
        min15.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "15 Minutes");
                prefsEditor.commit();
                testTimeView.setText("15 Minutes");
                dialog.dismiss();
            }
        });
        LinearLayout min20 = (LinearLayout) dialog.findViewById(R.id.min20);
        min20.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "20 Minutes");
                prefsEditor.commit();
                testTimeView.setText("20 Minutes");
                dialog.dismiss();
            }
        });
        LinearLayout min25 = (LinearLayout) dialog.findViewById(R.id.min25);
        min25.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "25 Minutes");
                prefsEditor.commit();
                testTimeView.setText("25 Minutes");
                dialog.dismiss();
            }
        });

        LinearLayout min30 = (LinearLayout) dialog.findViewById(R.id.min30);
        min30.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_time", "30 Minutes");
                prefsEditor.commit();
                testTimeView.setText("30 Minutes");
                dialog.dismiss();
            }
        });
    }

    /**
     * Same pattern as the time picker for the three levels, stored under rox_test_type with the
     * label as the value; onCreate falls back to "Easy" when nothing has been stored.
     */
    public void showLevelDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customleveldialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout easyLevel = (LinearLayout) dialog.findViewById(R.id.easy);
        easyLevel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_type", "Easy");
                prefsEditor.commit();
                testTypeView.setText("Easy");
                dialog.dismiss();
            }
        });

        LinearLayout mediumLevel = (LinearLayout) dialog.findViewById(R.id.medium);
        mediumLevel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_type", "Medium");
                prefsEditor.commit();
                testTypeView.setText("Medium");
                dialog.dismiss();
            }
        });

        LinearLayout hardLevel = (LinearLayout) dialog.findViewById(R.id.hard);
        hardLevel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prefsEditor.putString("rox_test_type", "Hard");
                prefsEditor.commit();
                testTypeView.setText("Hard");
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the player name. Save with empty text marks the field with an error and returns
     * early so the dialog stays open; any non-empty text, even only spaces such as "  " (length
     * 2), is accepted, sets nameEntered and closes the dialog. Cancel closes it without touching
     * nameEntered, so the next tap on start shows this dialog again.
     */
    public void showNameDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customnamedialog);
        final EditText nameInput = dialog.findViewById(R.id.entername);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout saveName = dialog.findViewById(R.id.save);
        saveName.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // playerName is assigned before the length check, so a rejected empty entry still
                // replaces any earlier name with "".
                playerName = nameInput.getText().toString();
                if (playerName.length() > 0)
                {
                    nameEntered = true;
                } else
                    {
                        nameInput.setError("Invalid Value");
                        return;
                    }
                dialog.dismiss();
            }
        });
        LinearLayout cancelNameInput = dialog.findViewById(R.id.cancel);
        cancelNameInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * Calls finish() after the default back handling; the header's back arrow is routed here as
     * well.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop (API 21) on, and it needs the system-bar
        // drawing flag set and translucent status cleared to take effect; older devices keep the
        // theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.header));
        }
        setContentView(R.layout.activity_test);

        // Logs an event named after this screen, with no parameters, each time the activity is
        // created.
        FirebaseAnalytics.getInstance(this).logEvent("TestActivity", new Bundle());

        // Load ad
        adContainer = findViewById(R.id.ll_ad_container);
        telvalin.typingtest.speedtest.typingmaster.Telvalin.AdActivity.showNativeAd(TestActivity.this,adContainer);

        // A freshly created screen never starts with a confirmed name, so the user goes through
        // the name dialog again.
        nameEntered = false;
        ImageView backButton = findViewById(R.id.backimage);
        backButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        levelLayout = findViewById(R.id.lin_level);
        setTimeLayout = findViewById(R.id.lin_settime);
        startTestLayout = findViewById(R.id.lin_strattest);
        testTypeView = findViewById(R.id.testtype);
        testTimeView = findViewById(R.id.testtime);
        // Both reads carry defaults, so a first run shows "1 Minute" and "Easy" before anything
        // has been written.
        prefs = getSharedPreferences("TypingSpeedTest", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        savedTestTime = prefs.getString("rox_test_time", "1 Minute");
        savedTestType = prefs.getString("rox_test_type", "Easy");
        testTimeView.setText(savedTestTime);
        testTypeView.setText(savedTestType);
        startTestLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With a name, launch the test and finish this screen so it is removed from the
                // back stack; without one, prompt for the name.
                if (nameEntered == true)
                {
                    startActivity(new Intent(getApplicationContext(), StartTest.class));
                    finish();
                    nameEntered = false;
                } else
                    {
                        showNameDialog();
                    }
            }
        });
        setTimeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTimeDialog();
            }
        });
        levelLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLevelDialog();
            }
        });
        // Prompts for the name as soon as the screen opens, so the start button usually finds
        // nameEntered already set.
        showNameDialog();
    }
}
