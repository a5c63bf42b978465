/*
 * Lists saved typing-test results and opens a detail screen for the one tapped. onCreate prepares
 * and opens the database through SampleDatabaseHelper, then loadResults copies every row from
 * getAllRecords into eleven parallel static arrays, one per column, where index i of each array
 * belongs to the same row. The names, durations and modes arrays feed the list adapter, and a tap
 * records its position in selectedIndex before switching to DetailRecord. When no rows exist, the
 * empty-history text is shown instead of the list.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;

public class TestResult extends AppCompatActivity
{


    /**
     * Parallel arrays filled by loadResults; being static, they and selectedIndex stay set after
     * this activity finishes.
     */
    public static String[] rowIds;
    public static String[] correctWords;
    public static String[] wrongWords;
    public static String[] typingSpeeds;
    public static String[] accuracies;
    public static String[] testNames;
    public static String[] dates;
    public static String[] originalData;
    public static String[] enteredData;
    public static String[] testDurations;
    public static String[] testModes;
    public static int selectedIndex = 0;
    ListView resultList;
    TextView emptyView;
    ResultListAdapter resultAdapter;
    /**
     * Static, but replaced with a new helper on every onCreate.
     */
    public static SampleDatabaseHelper databaseHelper = null;
    Cursor cursor = null;
    int currentRow;

    /**
     * Sizes each array to the cursor's row count, then walks the cursor from the first row,
     * writing columns 0 through 10 into the arrays at currentRow; with 3 rows, currentRow runs 0,
     * 1, 2 and every array has length 3. With no rows the arrays stay at length 0, which onCreate
     * uses to show the empty view. Any exception is caught and its text discarded, so no error
     * reaches the caller.
     */
    public void loadResults() {
        try
        {
            cursor = databaseHelper.getAllRecords();
            rowIds = new String[cursor.getCount()];
            correctWords = new String[cursor.getCount()];
            wrongWords = new String[cursor.getCount()];
            typingSpeeds = new String[cursor.getCount()];
            accuracies = new String[cursor.getCount()];
            testNames = new String[cursor.getCount()];
            dates = new String[cursor.getCount()];
            originalData = new String[cursor.getCount()];
            enteredData = new String[cursor.getCount()];
            testDurations = new String[cursor.getCount()];
            testModes = new String[cursor.getCount()];
            if (cursor.getCount() > 0)
            {
                currentRow = 0;
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // Columns are read by position, getString(0) as the row id through
                        // getString(10) as the mode, so each array's contents depend on the column
                        // order that getAllRecords returns.
                        rowIds[currentRow] = cursor.getString(0);
                        correctWords[currentRow] = cursor.getString(1);
                        wrongWords[currentRow] = cursor.getString(2);
                        typingSpeeds[currentRow] = cursor.getString(3);
                        accuracies[currentRow] = cursor.getString(4);
                        testNames[currentRow] = cursor.getString(5);
                        dates[currentRow] = cursor.getString(6);
                        originalData[currentRow] = cursor.getString(7);
                        enteredData[currentRow] = cursor.getString(8);
                        testDurations[currentRow] = cursor.getString(9);
                        testModes[currentRow] = cursor.getString(10);
                        currentRow++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e)
        {
            e.toString();
        }
    }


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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.header));
        }
        setContentView(R.layout.test_result);

        // Firebase Analytics Events
        FirebaseAnalytics.getInstance(this).logEvent("TestResult", new Bundle());

        ImageView backButton = (ImageView) findViewById(R.id.backimage);
        backButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        emptyView = (TextView) findViewById(R.id.txt_nohistory);
        databaseHelper = new SampleDatabaseHelper(this);

        // prepareDatabase and openExistingDatabase run in this order and before loadResults, which
        // reads through the opened helper. An IOException skips the rest of the block, so the list
        // gets neither an adapter nor a click handler.
        try
        {
            databaseHelper.prepareDatabase();
            databaseHelper.openExistingDatabase();
            resultList = (ListView) findViewById(R.id.list);
            TextView title = (TextView) findViewById(R.id.title);
            resultList.setOnItemClickListener(new OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The list position is stored as an index into the static arrays; finishing
                    // here removes this list from the back stack behind the detail screen.
                    selectedIndex = position;
                    startActivity(new Intent(TestResult.this, DetailRecord.class));
                    finish();
                }
            });

            loadResults();
            // A zero-length testNames means the query returned no rows.
            if (testNames.length != 0)
            {
                emptyView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                resultAdapter = new ResultListAdapter(TestResult.this,
                        testNames,
                        testDurations,
                        testModes);
                resultList.setAdapter(resultAdapter);
            } else
                {
                    emptyView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
