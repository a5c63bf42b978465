/*
 * Receives push messages. The sender of each message is logged, a non-empty data payload enqueues
 * a one-time MyWorker job through WorkManager, and a notification payload has its body logged. A
 * refreshed registration token is logged and passed to sendTokenToServer.
 */
package telvalin.typingtest.speedtest.typingmaster;

import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            // Create a scheduled job
            scheduleWorker();
        }

        // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);
        sendTokenToServer(token);
    }

    private void scheduleWorker() {
        OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        // Each data message enqueues a separate new request with no constraints, using the
        // no-argument WorkManager instance.
        WorkManager.getInstance().beginWith(myWorkRequest).enqueue();
    }

    private void sendTokenToServer(String token) {
        // Not implemented; the token is only logged.
    }
}
