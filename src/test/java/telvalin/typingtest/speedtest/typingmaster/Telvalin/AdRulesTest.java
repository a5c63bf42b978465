/*
 * Calls AdActivity's static rules directly on a configuration that Gson parses into
 * AdActivity.adConfig, with no server involved. Each helper resets the static state, sets a config
 * with the given priority text and rate, adds only the non-null ids to the id lists, and calls one
 * AdActivity method on a plain Activity. It then idles the main looper and reads the outcome
 * through AdConfigTest's shown or interstitialAd. Together these check how the priority text,
 * approval flags and rate decide which ad is picked.
 */
package telvalin.typingtest.speedtest.typingmaster.Telvalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.List;

import adsapi.AdConfigResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telvalin.typingtest.speedtest.typingmaster.TestSupport;

/** The rules behind the ads, called directly on a configuration set in AdActivity.adConfig. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * A bare Activity that hosts the views and loads the rules need.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAds();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadAdIdsFillsTheApprovedSetsAndEmptiesAnUnapprovedOne() {
        // Set 0 is approved and has every key, including a "Video" key, set 1 is approved with a
        // banner, and set 2 is unapproved.
        configure("{'adsstatus':true,'adsdetails':["
                + "{'is_approve':'1','adsdata':[{'key':'Banner','value':'b'},{'key':'Native','value':'n'},"
                + "{'key':'Interstitial','value':'i'},{'key':'Open','value':'o'},{'key':'Rewarded','value':'r'},"
                + "{'key':'Video','value':'v'}]},"
                + "{'is_approve':'1','adsdata':[{'key':'Banner','value':'entry-1'}]},"
                + "{'is_approve':'0','adsdata':[{'key':'Banner','value':'entry-2'}]}]}");
        // The second lists are pre-filled with a stale entry so the test can show that loadAdIds
        // empties them.
        for (List<String> second : List.of(AdActivity.secondBannerIds, AdActivity.secondNativeIds,
                AdActivity.secondInterstitialIds, AdActivity.secondOpenIds, AdActivity.secondRewardedIds)) {
            second.add("stale");
        }
        AdActivity.loadAdIds(activity);
        assertEquals(List.of("b"), AdActivity.bannerIds);
        assertEquals(List.of("n"), AdActivity.nativeIds);
        assertEquals(List.of("i"), AdActivity.interstitialIds);
        assertEquals(List.of("o"), AdActivity.openIds);
        assertEquals(List.of("r"), AdActivity.rewardedIds);
        // The second lists are taken from set 2, which is unapproved, so they end up empty, and
        // set 1's banner appears in neither group of lists checked here.
        assertTrue(AdActivity.secondBannerIds.isEmpty() && AdActivity.secondNativeIds.isEmpty()
                && AdActivity.secondInterstitialIds.isEmpty() && AdActivity.secondOpenIds.isEmpty()
                && AdActivity.secondRewardedIds.isEmpty());
    }

    @Test
    public void nativePriorityOneAndThreeShowNothingOthersMoveOnAndPastTheLastComesTheDevAppCard() throws Exception {
        // Priority entries 1 and 3 show nothing in the container.
        assertNull(nativeFor("1", "n1", "n2"));
        assertNull(nativeFor("3", "n1", "n2"));
        // The entry "x" shows nothing and the rule moves on to entry 2.
        assertEquals("native:n2", nativeFor("x,2", "n1", "n2"));
        // Entry 0 has no native id, so the rule moves on to entry 2.
        assertEquals("native:n2", nativeFor("0,2", null, "n2"));
        // Entry 2 has no id, which is past the last usable entry, so the developer app card from
        // the config's data is shown.
        assertEquals("devapp:Word Quiz", nativeFor("2", "n1", null));
    }

    @Test
    public void bannerPriorityPicksBannerOrSmallNativeOfTheSetAndPastTheLastTheSmallDevAppCard() throws Exception {
        assertEquals("banner:b1", bannerFor("0", "b1", "n1", null, null));
        // Set 2 has only a native id, so a small native ad takes the banner's place.
        assertEquals("small:n2", bannerFor("2", null, null, null, "n2"));
        // Set 0 is empty and entry 2 is not in the priority, so set 2's ids go unused and the
        // small developer card is shown.
        assertEquals("devappsmall:Word Quiz", bannerFor("0", null, null, "b2", "n2"));
    }

    @Test
    public void interstitialLoadFollowsThePriorityAndPastTheLastEntryLoadsNothing() throws Exception {
        // Entry 1 loads nothing and the index stays at 0.
        assertNull(interstitialFor("1", "i1", "i2"));
        assertEquals(0, AdActivity.interstitialPriorityIndex);
        // Entry 0 has no id, so the load comes from set 2 and the index records 2.
        assertNotNull(interstitialFor("0,2", null, "i2"));
        assertEquals(2, AdActivity.interstitialPriorityIndex);
        // Only entry 0 is listed and it has no id, so nothing loads even though set 2 has one.
        assertNull(interstitialFor("0", null, "i2"));
        assertEquals(0, AdActivity.interstitialPriorityIndex);
    }

    @Test
    public void rateCounterShowsEveryNthCallAndRateZeroShowsNothing() throws Exception {
        // An interstitial is loaded first, so showWithRate has an ad to show.
        assertNotNull(interstitialFor("0", "i1", null));
        // With rate 3 the ad is shown on calls 1 and 4 out of four.
        AdActivity.adConfig = config("0", "3");
        boolean[] shown = new boolean[4];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = showWithRate();
        }
        assertArrayEquals(new boolean[]{true, false, false, true}, shown);
        assertEquals(4, AdActivity.adRateCounter);

        // With rate 0 nothing is shown and the counter does not advance.
        AdActivity.adConfig = config("0", "0");
        assertFalse(showWithRate());
        assertEquals(4, AdActivity.adRateCounter);
    }

    /** Whether the call showed the interstitial: shown, dismissed and replaced by the next load. */
    private boolean showWithRate() {
        Object before = AdConfigTest.interstitialAd();
        AdActivity.showInterstitialWithRate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Object after = AdConfigTest.interstitialAd();
        // An ad is loaded after every call, whether or not one was shown.
        assertNotNull(after);
        return after != before;
    }

    private String nativeFor(String text, String first, String second) throws Exception {
        prepare(text);
        add(AdActivity.nativeIds, first);
        add(AdActivity.secondNativeIds, second);
        // A fresh layout for each call, so shown() sees only this call's result.
        LinearLayout layout = new LinearLayout(activity);
        AdActivity.showNativeAd(activity, layout);
        shadowOf(Looper.getMainLooper()).idle();
        return AdConfigTest.shown(layout);
    }

    private String bannerFor(String text, String banner, String nativeId, String secondBanner, String secondNative)
            throws Exception {
        prepare(text);
        add(AdActivity.bannerIds, banner);
        add(AdActivity.nativeIds, nativeId);
        add(AdActivity.secondBannerIds, secondBanner);
        add(AdActivity.secondNativeIds, secondNative);
        LinearLayout layout = new LinearLayout(activity);
        AdActivity.showBannerOrNative(activity, layout);
        shadowOf(Looper.getMainLooper()).idle();
        return AdConfigTest.shown(layout);
    }

    private Object interstitialFor(String text, String first, String second) throws Exception {
        prepare(text);
        add(AdActivity.interstitialIds, first);
        add(AdActivity.secondInterstitialIds, second);
        AdActivity.showInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return AdConfigTest.interstitialAd();
    }

    private static void prepare(String text) throws Exception {
        TestSupport.resetAds();
        // Rate 2 here, which the rate test overrides after its first load.
        AdActivity.adConfig = config(text, "2");
    }

    private static void add(List<String> ids, String id) {
        if (id != null) {
            ids.add(id);
        }
    }

    /**
     * The config has one developer app with empty icon and banner links, so its card shows without
     * images.
     */
    private static AdConfigResponse config(String text, String rates) {
        return configure("{'status':true,'adsstatus':true,'ads_priority':'0','ads_priority_text':'" + text
                + "','adsrates':'" + rates + "','data':[{'application_name':'Word Quiz','icon_link':'','banner_link':''}]}");
    }

    private static AdConfigResponse configure(String json) {
        // Single quotes are swapped for double quotes before parsing, so the literals in this file
        // can be written without escapes.
        AdActivity.adConfig = new Gson().fromJson(json.replace('\'', '"'), AdConfigResponse.class);
        return AdActivity.adConfig;
    }
}
