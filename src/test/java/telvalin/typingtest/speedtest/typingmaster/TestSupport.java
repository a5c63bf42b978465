/*
 * Gives the Robolectric tests a polling wait that keeps the main looper running, and a reset of
 * AdActivity's static fields and Connectivity's links so that one test's ad state does not leak
 * into the next.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import telvalin.typingtest.speedtest.typingmaster.Telvalin.AdActivity;
import telvalin.typingtest.speedtest.typingmaster.Telvalin.Connectivity;

/**
 * Shared by the tests: waits for work done on other threads, and clears the ads' static state
 * that outlives one test in Robolectric's sandbox.
 */
public final class TestSupport {

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give about five seconds, and the looper is idled before each check
        // so that posted callbacks run first.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void resetAds() throws Exception {
        // Walks every static field of AdActivity: ints become 0, ArrayLists are cleared in place
        // so existing references stay valid, and every other field becomes null.
        for (Field field : AdActivity.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            if (field.getType() == int.class) {
                field.setInt(null, 0);
            } else if (field.getType() == ArrayList.class) {
                ((ArrayList<?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        // adApps gets a fresh list after the loop, so it is never left null.
        AdActivity.adApps = new ArrayList<>();
        Connectivity.acLink = null;
        Connectivity.privacyLink = null;
    }
}
