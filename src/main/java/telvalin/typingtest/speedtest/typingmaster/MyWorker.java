/*
 * Background job enqueued by MyFirebaseMessagingService. doWork only logs a message and reports
 * success, so WorkManager marks it finished without a retry.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MyWorker extends Worker {

    public MyWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Log.d("MyWorker", "Performing long running task in scheduled job");

        return Result.success();
    }
}
