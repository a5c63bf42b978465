/*
 * Each test starts from scratch. setUp clears the static singletons kept by WorkManager and
 * androidx.startup, registers the startup provider so it initializes WorkManager again, and only
 * then creates the messaging service. One test expects a data message to enqueue a MyWorker job
 * that succeeds; the other expects a message without data to enqueue nothing and a new token to be
 * logged.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The host's part, done here: each test starts like a new process (androidx.startup's provider
 * initializes WorkManager) and hands the service a message, as Firebase would.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // Both fields are process-wide and survive between Robolectric tests, so left set, the
        // provider would find an earlier test's instance.
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        clearStatic(AppInitializer.class, "sInstance");
        // The authority is the application id followed by .androidx-startup, the form the startup
        // library uses in the manifest.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "telvalin.typingtest.speedtest.typingmaster.androidx-startup");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static List<WorkInfo> myWork() throws Exception {
        // WorkManager tags each request with its worker's class name, so this lists MyWorker jobs
        // only.
        return WorkManager.getInstance().getWorkInfosByTag(MyWorker.class.getName()).get();
    }

    @Test
    public void dataMessageQueuesMyWorkerWhichSucceeds() throws Exception {
        int before = myWork().size();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("job", "sync").build());
        // Work runs on WorkManager's own threads, so this polls until exactly one more job exists
        // and every tagged job has succeeded.
        assertTrue(TestSupport.waitFor(() -> {
            try {
                List<WorkInfo> work = myWork();
                return work.size() == before + 1
                        && work.stream().allMatch(info -> info.getState() == WorkInfo.State.SUCCEEDED);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void messageWithoutDataQueuesNothingAndNewTokenIsLogged() throws Exception {
        int before = myWork().size();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").build());
        // Checked at once, since a message without data must enqueue nothing at all.
        assertEquals(before, myWork().size());
        service.onNewToken("token-1");
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(item -> item.msg.equals("Refreshed token: token-1")));
    }
}
