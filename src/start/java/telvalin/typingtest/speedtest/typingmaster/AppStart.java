/*
 * Runs as one Robolectric test with native graphics, so drawing the window yields real pixels. The
 * HTTP server serves files from stubs/server/adconfig on the port named in the app's own config
 * URL, so the app's requests reach it unchanged. After setup the main looper is drained until
 * AdActivity.adConfig is set. The screen is then paused and resumed, its visible texts printed and
 * its decor view drawn to a PNG, and the server stops in finally even when a step fails.
 */
package telvalin.typingtest.speedtest.typingmaster;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Paths;

import adconfig.AdConfigServer;
import telvalin.typingtest.speedtest.typingmaster.Telvalin.AdActivity;

/**
 * The start: Android's part is played by Robolectric. Brings up the ad-config stand-in where the
 * app's setting points, runs MainActivity through its lifecycle, prints the texts on screen and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.ad_config_url));
        HttpServer server = AdConfigServer.start(base.getPort(), Paths.get("stubs/server/adconfig").toAbsolutePath());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // At most 100 rounds of 50 ms, about five seconds, and each round drains the main
            // looper so the callbacks Retrofit posted there can run. If the config never arrives,
            // the loop ends and the test goes on without failing.
            for (int i = 0; i < 100 && AdActivity.adConfig == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The home screen asks for its native ad on each resume.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            printTexts(root);
            // createBitmap throws if the decor view has zero width or height, so layout must have
            // run by now.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks depth first, and a view that is not VISIBLE skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
