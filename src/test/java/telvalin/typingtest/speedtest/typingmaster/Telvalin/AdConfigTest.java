/*
 * Runs the real screens under Robolectric against a MockWebServer, so that AdActivity's static ad
 * state is filled from an actual HTTP fetch of the JSON held in config. The dispatcher answers
 * "/ads?" paths with that JSON, answers ".png" paths with a small image, and answers 404 to
 * anything else. Each test sets config first and then builds screens through home(), which waits
 * until AdActivity.adConfig is non-null before it resumes the screen. setUp clears the static
 * state and points the application's baseUrl at the server. shown() turns an ad container into a
 * "kind:headline" string for the assertions, and AdRulesTest reuses it together with
 * interstitialAd().
 */
package telvalin.typingtest.speedtest.typingmaster.Telvalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telvalin.typingtest.speedtest.typingmaster.DetailRecord;
import telvalin.typingtest.speedtest.typingmaster.MainActivity;
import telvalin.typingtest.speedtest.typingmaster.R;
import telvalin.typingtest.speedtest.typingmaster.TestActivity;
import telvalin.typingtest.speedtest.typingmaster.TestResult;
import telvalin.typingtest.speedtest.typingmaster.TestSupport;

/** The ads, run from the screens against a MockWebServer answering the config. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    /**
     * Image bytes served for every path ending in ".png", so the icon and banner loads of
     * developer app cards get a decodable image.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
    /**
     * Ids of the ad set that config() places at index 0 of adsdetails.
     */
    private static final String FIRST = "{'key':'Banner','value':'banner-first'},"
            + "{'key':'Native','value':'native-first'},{'key':'Interstitial','value':'interstitial-first'}";
    /**
     * Ids of the set at index 2, after an unapproved set at index 1 with no ids, so priority text
     * "0,2" names both approved sets.
     */
    private static final String SECOND = "{'key':'Banner','value':'banner-second'},"
            + "{'key':'Native','value':'native-second'},{'key':'Interstitial','value':'interstitial-second'}";

    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Written by the test thread and read by the dispatcher on the server's thread, so it must be
     * set before home() triggers the fetch.
     */
    private volatile String config;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        // Routes each request by its path alone, so the same server serves both the config fetch
        // and the image loads.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The config request, whose query carries the key checked in the first test.
                if (request.getPath().startsWith("/ads?")) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(config);
                }
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
                }
                // Any other path fails, so a request to an unexpected URL shows up as a missing
                // ad.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Pointed at the server before any screen is built, so the very first fetch reaches it.
        useServer(server);
    }

    @After
    public void tearDown() throws Exception {
        // Switches activity resolution checks off again after a test has turned them on to force
        // the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        server.shutdown();
    }

    @Test
    public void configIsFetchedAtStartAndAskedForAgainAfterTheServerWasDown() throws Exception {
        // Ads on, priority entries 0 and 2, and two developer apps, the first with an action text
        // and a banner.
        config = config(true, "0,2", FIRST, SECOND, app("Word Quiz", "Get it", true) + "," + app("Math Drill", null, false));
        home();
        // The first recorded request is the config fetch made when the home screen was created.
        assertEquals("/ads?key=" + Connectivity.requestKey, server.takeRequest().getPath());
        assertEquals("https://ac.example/", Connectivity.acLink);
        assertEquals("https://privacy.example/", Connectivity.privacyLink);
        assertEquals(List.of("banner-first"), AdActivity.bannerIds);
        assertEquals(List.of("native-first"), AdActivity.nativeIds);
        assertEquals(List.of("interstitial-first"), AdActivity.interstitialIds);
        assertEquals(List.of("banner-second"), AdActivity.secondBannerIds);
        assertEquals(List.of("native-second"), AdActivity.secondNativeIds);
        assertEquals(List.of("interstitial-second"), AdActivity.secondInterstitialIds);
        // The interstitial loads asynchronously, so the test polls for it instead of reading it
        // once.
        assertTrue(TestSupport.waitFor(() -> interstitialAd() != null));
        assertEquals(2, AdActivity.adApps.size());
        // The apps keep their JSON order, so index 1 is the second app given to config.
        assertEquals("Math Drill", AdActivity.adApps.get(1).getApplication_name());

        // Server down: the screen works without a configuration.
        TestSupport.resetAds();
        // A second server is started only to get a port and then shut down, leaving baseUrl
        // pointing where nothing listens, so the fetch fails.
        MockWebServer down = new MockWebServer();
        down.start();
        useServer(down);
        down.shutdown();
        // Built with setup() directly rather than home(), because adConfig never becomes non-null
        // here and home() would fail its wait.
        MainActivity withoutServer = Robolectric.buildActivity(MainActivity.class).setup().get();
        withoutServer.findViewById(R.id.lin_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The feature button still opens the setup screen when no configuration is present.
        assertEquals(TestActivity.class.getName(), shadowOf(withoutServer).getNextStartedActivity().getComponent().getClassName());
        assertNull(AdActivity.adConfig);
        // With no configuration, the ad container stays empty.
        assertEquals(0, ads(withoutServer).getChildCount());

        // The next AdActivity asks again.
        useServer(server);
        home();
        // Two requests are counted: the first home fetch and this one, since the failed fetch went
        // to the other server.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void nativeAdFollowsThePriorityOnEachHomeResumeAndOnTheSetupScreen() throws Exception {
        // No developer apps, so only the two configured native ids can appear.
        config = config(true, "0,2", FIRST, SECOND, "");
        ActivityController<MainActivity> home = home();
        // The first resume takes priority entry 0.
        assertEquals("native:native-first", shownAfterWait(ads(home.get())));
        // A pause and resume moves on to the next entry, which is index 2.
        home.pause().resume();
        assertEquals("native:native-second", shownAfterWait(ads(home.get())));
        // Past the last entry it starts again at the first.
        TestActivity setup = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("native:native-first", shownAfterWait(ads(setup)));
    }

    @Test
    public void detailScreenShowsASmallNativeWithoutBannerIdsElseABanner() throws Exception {
        config = config(true, "0,2", "{'key':'Native','value':'native-first'}", SECOND, "");
        home();
        // Set 0 has no banner id, so the detail screen falls back to a small native ad from that
        // set.
        assertEquals("small:native-first", shownAfterWait(ads(detail())));
        // The next detail screen moves on to set 2, which has a banner id, so a banner is shown.
        assertEquals("banner:banner-second", shownAfterWait(ads(detail())));
    }

    @Test
    public void featureButtonsShowTheInterstitialOnEveryNthCallAndLoadTheNextAfterDismissal() throws Exception {
        // Only priority entry 0 is used, and config() fixes adsrates at 2.
        config = config(true, "0", FIRST, "", "");
        MainActivity home = home().get();
        assertTrue(TestSupport.waitFor(() -> interstitialAd() != null));
        int[] buttons = {R.id.lin_charpractice, R.id.lin_wordpratice, R.id.lin_sentencepratice, R.id.lin_test, R.id.lin_reading};
        boolean[] replaced = new boolean[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            // Kept so identity can be compared: a shown ad is replaced by a new load, giving a
            // different object.
            Object before = interstitialAd();
            home.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Shown, dismissed, and a new one loaded in its place.
            replaced[i] = interstitialAd() != before && interstitialAd() != null;
        }
        // With rate 2 the interstitial is shown on the 1st, 3rd and 5th clicks, while the counter
        // still counts all five clicks.
        assertArrayEquals(new boolean[]{true, false, true, false, true}, replaced);
        assertEquals(5, AdActivity.adRateCounter);
    }

    @Test
    public void developerAppCardsShowTheAppAndOpenItsLink() throws Exception {
        // Ads status false, so a developer app card fills the container instead of a network ad.
        config = config(false, "0", FIRST, "", app("Word Quiz", "Get it", true));
        MainActivity home = home().get();
        // Reported as "devapp" because the card has an ad_media view and is not a NativeAdView.
        assertEquals("devapp:Word Quiz", shownAfterWait(ads(home)));
        View card = ads(home).getChildAt(0);
        assertEquals("Word Quiz is fun.", text(card, R.id.ad_body));
        assertEquals("Get it", text(card, R.id.ad_call_to_action));
        ImageView icon = card.findViewById(R.id.ad_app_icon);
        ImageView banner = card.findViewById(R.id.ad_media);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The icon and banner images arrive from the server asynchronously, so the test polls for
        // both drawables.
        assertTrue(TestSupport.waitFor(() -> icon.getDrawable() != null && banner.getDrawable() != null));

        // The call-to-action opens the app's application_link with ACTION_VIEW.
        card.findViewById(R.id.ad_call_to_action).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=example.word-quiz", opened.getDataString());
        // With checks on, nothing resolves the market link, so the next click takes the failure
        // path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // The setup screen gets the large card and the detail screen gets the small one.
        assertEquals("devapp:Word Quiz", shownAfterWait(ads(Robolectric.buildActivity(TestActivity.class).setup().get())));
        assertEquals("devappsmall:Word Quiz", shownAfterWait(ads(detail())));

        // No action text and an empty banner link.
        TestSupport.resetAds();
        // No actiontext and an empty banner_link: the button falls back to "Install" and the media
        // view is GONE.
        config = config(false, "0", FIRST, "", app("Math Drill", null, false));
        // adConfig was reset, so home() fetches again and picks up the new config.
        card = ads(home().get()).getChildAt(0);
        assertEquals("Install", text(card, R.id.ad_call_to_action));
        assertEquals(View.GONE, card.findViewById(R.id.ad_media).getVisibility());
    }

    @Test
    public void aDeveloperAppCardOpensItsOwnAppAfterAnotherCardShowsAnother() throws Exception {
        config = config(false, "0", FIRST, "", app("Word Quiz", "Get it", true) + "," + app("Math Drill", null, false));
        MainActivity home = home().get();
        String first = shownAfterWait(ads(home));
        View card = ads(home).getChildAt(0);
        // Each new card shuffles the apps again; go on until one shows the other app.
        for (int i = 0; i < 100; i++) {
            if (!first.equals(shownAfterWait(ads(Robolectric.buildActivity(TestActivity.class).setup().get())))) {
                break;
            }
        }
        // The first card was clicked after others showed a different app, and it must still open
        // the app it displays.
        card.findViewById(R.id.ad_call_to_action).performClick();
        // The slug is built the same way app() builds its link, so "Word Quiz" becomes
        // "word-quiz".
        String slug = first.substring("devapp:".length()).toLowerCase().replace(' ', '-');
        assertEquals("market://details?id=example." + slug, shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** What a container shows: kind and headline (banner: its ad unit id), or null when empty. */
    static String shown(LinearLayout container) {
        // An empty container reads as null, which the rule tests use for "nothing shown".
        if (container.getChildCount() == 0) {
            return null;
        }
        View child = container.getChildAt(0);
        if (child instanceof AdView) {
            // Reads the text of the banner's first child, which carries the ad unit id.
            return "banner:" + ((TextView) ((ViewGroup) child).getChildAt(0)).getText();
        }
        // Large and small layouts are told apart only by whether an ad_media view is present.
        boolean large = child.findViewById(R.id.ad_media) != null;
        // NativeAdView children are network natives and anything else is a developer app card,
        // giving four kinds.
        String kind = child instanceof NativeAdView ? (large ? "native:" : "small:") : (large ? "devapp:" : "devappsmall:");
        return kind + text(child, R.id.ad_headline);
    }

    /**
     * Reads AdActivity's private static interstitialAd field by reflection, so tests can detect a
     * new load by a change of object identity.
     */
    static Object interstitialAd() {
        try {
            Field field = AdActivity.class.getDeclaredField("interstitialAd");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of reading as null.
            throw new AssertionError(e);
        }
    }

    private static String shownAfterWait(LinearLayout container) throws InterruptedException {
        // The result of the wait is ignored, so a container still empty after the wait makes
        // shown() return null.
        TestSupport.waitFor(() -> container.getChildCount() > 0);
        return shown(container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static LinearLayout ads(Activity activity) {
        // The same container id is used on the home, setup and detail screens.
        return activity.findViewById(R.id.ll_ad_container);
    }

    /**
     * Sets MyApplication.baseUrl to the server's root URL as a string, and only screens built
     * afterwards use it.
     */
    private static void useServer(MockWebServer target) {
        ((MyApplication) RuntimeEnvironment.getApplication()).baseUrl = target.url("/").toString();
    }

    /** Creates the home screen, waits for the config it fetches, then resumes it (showing its ad). */
    private static ActivityController<MainActivity> home() throws InterruptedException {
        // create() alone runs onCreate, which starts the fetch, and the remaining lifecycle steps
        // wait until the config is present so that resume can show an ad.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create();
        // Fails the test if no config arrives within waitFor's limit.
        assertTrue(TestSupport.waitFor(() -> AdActivity.adConfig != null));
        return home.start().postCreate(null).resume().visible();
    }

    /**
     * Fills TestResult's static arrays with a single row, so DetailRecord has a record at
     * selectedIndex 0.
     */
    private static DetailRecord detail() {
        String[] one = {"1"};
        // One shared one-element array backs all these columns, since their value does not matter
        // here.
        TestResult.rowIds = TestResult.correctWords = TestResult.wrongWords = TestResult.typingSpeeds = one;
        TestResult.accuracies = TestResult.dates = TestResult.originalData = TestResult.enteredData = one;
        TestResult.testNames = new String[]{"Ann"};
        TestResult.testDurations = new String[]{"1 Minute"};
        TestResult.testModes = new String[]{"Easy"};
        TestResult.selectedIndex = 0;
        return Robolectric.buildActivity(DetailRecord.class).setup().get();
    }

    /**
     * Builds one entry of the config's data array in single-quote form, which config() later turns
     * into JSON.
     */
    private String app(String name, String action, boolean banner) {
        // The same slug rule that the link test applies, for example "Math Drill" becomes
        // "math-drill".
        String slug = name.toLowerCase().replace(' ', '-');
        return "{'application_name':'" + name + "','shortdescription':'" + name + " is fun.',"
                + (action == null ? "" : "'actiontext':'" + action + "',")
                + "'icon_link':'" + server.url("/icon.png") + "','banner_link':'" + (banner ? server.url("/banner.png") : "")
                + "','application_link':'market://details?id=example." + slug + "'}";
    }

    /**
     * ads_priority is fixed at "0" and adsrates at "2", and the unapproved middle set keeps the
     * chosen sets at indexes 0 and 2.
     */
    private static String config(boolean adsstatus, String priorityText, String first, String second, String apps) {
        // Every single quote becomes a double quote, so names and values passed in must not
        // contain an apostrophe.
        return ("{'status':true,'adsstatus':" + adsstatus + ",'ads_priority':'0','ads_priority_text':'" + priorityText
                + "','adsrates':'2','ac_link':'https://ac.example/','privacy_link':'https://privacy.example/',"
                + "'adsdetails':[{'is_approve':'1','adsdata':[" + first + "]},{'is_approve':'0','adsdata':[]},"
                + "{'is_approve':'1','adsdata':[" + second + "]}],'data':[" + apps + "]}").replace('\'', '"');
    }
}
