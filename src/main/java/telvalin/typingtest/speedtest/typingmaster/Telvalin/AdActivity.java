/*
 * Fetches an ad configuration from a server once, sorts its ad unit ids into two groups of lists,
 * and fills interstitial, native and banner-sized slots from them one id after another.
 * fetchAdConfig, started from onCreate, stores the response in the static adConfig and calls
 * loadAdIds. Every static show method reads that shared config and the shared id lists and
 * indices, so none of them places anything before the response has arrived. For each ad kind, a
 * character index walks a priority text whose entries sit two characters apart. Each entry picks a
 * group, whose ids are tried in order, moving to the next entry when the list runs out. When
 * native or banner rotation passes the last entry, it falls back to a card built from the config's
 * own app list, loaded with Glide.
 */
package telvalin.typingtest.speedtest.typingmaster.Telvalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adsapi.AdApp;
import adsapi.AdConfigResponse;
import adsapi.AdsApiClient;
import adsapi.AdsApiService;

import telvalin.typingtest.speedtest.typingmaster.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its onCreate starts the config fetch, while all ad placement lives in static methods that take
 * any Context and a container, so they can run outside this activity instance.
 */
public class AdActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before fetchAdConfig runs, because the fetch reads its base URL from
     * this application object.
     */
    private MyApplication app;
    /**
     * Shared by every static method and null until the first successful fetch. While it is null,
     * those methods throw a NullPointerException inside their own try blocks, the catch drops it,
     * and the slot is left unchanged.
     */
    public static AdConfigResponse adConfig;
    /**
     * A separate copy of the config's app list, made after a successful fetch, so the in-place
     * shuffles done by the house-app cards do not reorder it. It keeps its previous contents when
     * the response carries a null or empty list.
     */
    public static List<AdApp> adApps = new ArrayList<>();
    /**
     * Counts calls to showInterstitialWithRate that reached the rate check. An ad is offered only
     * when the count is a multiple of the configured rate, so the starting value 0 makes the very
     * first call eligible.
     */
    public static int adRateCounter = 0;

    /**
     * Fills layout with a large card for one app from the config's own list. It runs only with a
     * network, a true status flag and a non-empty list, and otherwise leaves the layout as it is.
     * It is also where native rotation ends when every priority entry has been tried.
     */
    public static void showDevAppsNative(final Context context, LinearLayout layout) {
        try {
            if (Connectivity.isNetworkAvailable(context)) {
                if (adConfig.getStatus()) {
                    if (adConfig.getData() != null && adConfig.getData().size() > 0) {
                        // Shuffles adConfig's own list in place. The click handler keeps the app
                        // this card shows, so a later shuffle does not change where it leads.
                        Collections.shuffle(adConfig.getData());
                        // Inflated with layout as parent only to get its layout params, and not
                        // attached (false), so it is added by hand after the old content is
                        // removed.
                        LinearLayout adView = (LinearLayout) LayoutInflater
                                .from(context)
                                .inflate(R.layout.devappsnative, layout, false);
                        if (layout != null) {
                            // Removes whatever the container showed before, so repeated calls
                            // replace the card instead of stacking cards.
                            layout.removeAllViews();
                        }
                        layout.addView(adView);

                        ImageView adAppIcon = (ImageView) adView.findViewById(R.id.ad_app_icon);
                        ImageView adMedia = (ImageView) adView.findViewById(R.id.ad_media);
                        TextView adHeadline = (TextView) adView.findViewById(R.id.ad_headline);
                        TextView adBody = (TextView) adView.findViewById(R.id.ad_body);
                        Button adCallToAction = (Button) adView.findViewById(R.id.ad_call_to_action);
                        // Each image load has its own try block, so a failing icon request does
                        // not stop the media, text and button from being filled.
                        try {
                            ((RequestBuilder) Glide.with(context)
                                    .l()
                                    .load(adConfig.getData().get(0).getIcon_link())
                                    .d())
                                    .into(adAppIcon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // An empty banner link hides the media view with GONE, so the card
                            // shrinks to icon and text. Any other link makes it visible and loads
                            // the image into it.
                            if (!adConfig.getData().get(0).getBanner_link().equals("")) {
                                adMedia.setVisibility(View.VISIBLE);
                                ((RequestBuilder) Glide.with(context)
                                        .l()
                                        .load(adConfig.getData().get(0).getBanner_link())
                                        .j())
                                        .into(adMedia);
                            } else {
                                adMedia.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null name or description leaves whatever text the inflated layout
                        // already holds.
                        if (adConfig.getData().get(0).getApplication_name() != null) {
                            adHeadline.setText(adConfig.getData().get(0).getApplication_name());
                        }
                        if (adConfig.getData().get(0).getShortdescription() != null) {
                            adBody.setText(adConfig.getData().get(0).getShortdescription());
                        }
                        // Falls back to the label Install when the config gives no action text.
                        adCallToAction.setText(adConfig.getData().get(0).getActiontext() != null ? adConfig.getData().get(0).getActiontext() : "Install");
                        final AdApp shownApp = adConfig.getData().get(0);
                        adCallToAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The stored link is opened with ACTION_VIEW, so whichever
                                    // installed app handles that URI receives it. When none does,
                                    // ActivityNotFoundException is caught and a long toast appears
                                    // instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownApp.getApplication_link())));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compact form of showDevAppsNative for banner-sized slots: the same checks and the same
     * shuffle, but no media image. showBannerOrNative and rotateBanner use it as their last
     * fallback.
     */
    public static void showDevAppsNativeSmall(final Context context, LinearLayout layout) {
        try {
            if (Connectivity.isNetworkAvailable(context)) {
                if (adConfig.getStatus()) {
                    if (adConfig.getData() != null && adConfig.getData().size() > 0) {
                        // Shuffles the same list in place, so this call also changes which app
                        // showDevAppsNative would pick next.
                        Collections.shuffle(adConfig.getData());
                        LinearLayout adView = (LinearLayout) LayoutInflater
                                .from(context)
                                .inflate(R.layout.devappsnativesmall, layout, false);
                        if (layout != null) {
                            layout.removeAllViews();
                        }
                        layout.addView(adView);

                        ImageView adAppIcon = (ImageView) adView.findViewById(R.id.ad_app_icon);
                        TextView adHeadline = (TextView) adView.findViewById(R.id.ad_headline);
                        TextView adBody = (TextView) adView.findViewById(R.id.ad_body);
                        Button adCallToAction = (Button) adView.findViewById(R.id.ad_call_to_action);
                        try {
                            ((RequestBuilder) Glide.with(context)
                                    .l()
                                    .load(adConfig.getData().get(0).getIcon_link())
                                    .d())
                                    .into(adAppIcon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (adConfig.getData().get(0).getApplication_name() != null) {
                            adHeadline.setText(adConfig.getData().get(0).getApplication_name());
                        }
                        if (adConfig.getData().get(0).getShortdescription() != null) {
                            adBody.setText(adConfig.getData().get(0).getShortdescription());
                        }
                        // Same Install fallback as the large card.
                        adCallToAction.setText(adConfig.getData().get(0).getActiontext() != null ? adConfig.getData().get(0).getActiontext() : "Install");
                        final AdApp shownApp = adConfig.getData().get(0);
                        adCallToAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownApp.getApplication_link())));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * First-group ad unit ids, one list per kind, filled from adsdetails entry 0 by loadAdIds. The
     * priority character '0' selects this group.
     */
    public static ArrayList<String> interstitialIds = new ArrayList<>();
    public static ArrayList<String> nativeIds = new ArrayList<>();
    public static ArrayList<String> rewardedIds = new ArrayList<>();
    public static ArrayList<String> openIds = new ArrayList<>();
    public static ArrayList<String> bannerIds = new ArrayList<>();
    /**
     * Second-group ids, filled from adsdetails entry 2. The priority character '2' selects this
     * group.
     */
    public static ArrayList<String> secondInterstitialIds = new ArrayList<>();
    public static ArrayList<String> secondNativeIds = new ArrayList<>();
    public static ArrayList<String> secondRewardedIds = new ArrayList<>();
    public static ArrayList<String> secondOpenIds = new ArrayList<>();
    public static ArrayList<String> secondBannerIds = new ArrayList<>();

    /**
     * Character position of the current interstitial entry in the priority text. It moves in steps
     * of two and goes back to 0 once it passes the end. fetchAdConfig also sets it to 0 before the
     * first preload.
     */
    public static int interstitialPriorityIndex = 0;
    /**
     * Same position for native slots. It advances after each successful native load and on every
     * rotateNative call.
     */
    private static int nativePriorityIndex = 0;
    /**
     * Same position for banner-sized slots. Banner and small-native loads of both groups share it,
     * so any success in that slot moves it.
     */
    private static int bannerPriorityIndex = 0;
    /**
     * Position in the current interstitial id list during one waterfall. Each load failure adds 1,
     * and a dismissal, an exhausted list or a newly chosen entry sets it back to 0.
     */
    private static int interstitialIdIndex = 0;
    private static int nativeIdIndex = 0;
    /**
     * Shared by the banner and small-native waterfalls, because showBannerOrNative fills one slot
     * with one or the other.
     */
    private static int bannerIdIndex = 0;

    /**
     * Sorts the config's ad units into the id lists by their key, ignoring keys other than the
     * five handled. The lists are appended to, not replaced, so every call adds its ids again.
     * fetchAdConfig calls this only once, right after adConfig was null.
     */
    public static void loadAdIds(Activity activity){
        try {
            if (adConfig.getAdsstatus()){
                // Entry 0 is used only when its is_approve string is exactly 1. Otherwise the
                // first-group lists are emptied, which sends every '0' priority entry straight to
                // rotation.
                if (adConfig.getAdsdetails().get(0).getIs_approve().equals("1")){
                    for(int i = 0; i<adConfig.getAdsdetails().get(0).getAdsdata().size(); i++) {
                        switch (adConfig.getAdsdetails().get(0).getAdsdata().get(i).getKey()) {
                            case "Banner":
                                bannerIds.add(adConfig.getAdsdetails().get(0).getAdsdata().get(i).getValue());
                                break;
                            case "Native":
                                nativeIds.add(adConfig.getAdsdetails().get(0).getAdsdata().get(i).getValue());
                                break;
                            case "Interstitial":
                                interstitialIds.add(adConfig.getAdsdetails().get(0).getAdsdata().get(i).getValue());
                                break;
                            case "Open":
                                openIds.add(adConfig.getAdsdetails().get(0).getAdsdata().get(i).getValue());
                                break;
                            case "Rewarded":
                                rewardedIds.add(adConfig.getAdsdetails().get(0).getAdsdata().get(i).getValue());
                                break;
                        }
                    }
                } else {
                    interstitialIds.clear();
                    nativeIds.clear();
                    rewardedIds.clear();
                    openIds.clear();
                    bannerIds.clear();
                }
                // Entry 2 feeds the second group in the same way. If adsdetails has fewer than
                // three entries, get(2) throws after the first group is filled, and the catch
                // leaves the second-group lists as they were.
                if (adConfig.getAdsdetails().get(2).getIs_approve().equals("1")){
                    for(int i = 0; i<adConfig.getAdsdetails().get(2).getAdsdata().size(); i++) {
                        switch (adConfig.getAdsdetails().get(2).getAdsdata().get(i).getKey()) {
                            case "Banner":
                                secondBannerIds.add(adConfig.getAdsdetails().get(2).getAdsdata().get(i).getValue());
                                break;
                            case "Native":
                                secondNativeIds.add(adConfig.getAdsdetails().get(2).getAdsdata().get(i).getValue());
                                break;
                            case "Interstitial":
                                secondInterstitialIds.add(adConfig.getAdsdetails().get(2).getAdsdata().get(i).getValue());
                                break;
                            case "Open":
                                secondOpenIds.add(adConfig.getAdsdetails().get(2).getAdsdata().get(i).getValue());
                                break;
                            case "Rewarded":
                                secondRewardedIds.add(adConfig.getAdsdetails().get(2).getAdsdata().get(i).getValue());
                                break;
                        }
                    }
                } else {
                    secondInterstitialIds.clear();
                    secondNativeIds.clear();
                    secondRewardedIds.clear();
                    secondOpenIds.clear();
                    secondBannerIds.clear();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each of these four helpers compares the single character at index with one digit. For
     * example, with the text 0,2, index 0 reads '0' and index 2 reads '2'. An index at or past the
     * end throws, and the callers' catch blocks absorb it.
     */
    public static boolean isPriorityZero(String priorities, int index) {
        return priorities.charAt(index) == '0';
    }

    public static boolean isPriorityOne(String priorities, int index) {
        return priorities.charAt(index) == '1';
    }

    public static boolean isPriorityTwo(String priorities, int index) {
        return priorities.charAt(index) == '2';
    }

    public static boolean isPriorityThree(String priorities, int index) {
        return priorities.charAt(index) == '3';
    }

    /**
     * Preloads an interstitial from the group chosen by the current priority entry; it only loads,
     * and showInterstitialWithRate does the showing. ads_priority values 0 and 1 follow identical
     * steps, and any other value returns without loading.
     */
    public static void showInterstitial(Activity activity) {
        if (Connectivity.isNetworkAvailable(activity)) {
            try {
                if (adConfig.getAdsstatus()) {
                    if (adConfig.getAds_priority().equals("0")) {
                        // Character '0' loads from the first group and '2' from the second, each
                        // starting at id 0. '1' and '3' return without loading or rotating. Any
                        // other character, or an empty list for the chosen group, falls through to
                        // rotateInterstitial.
                        if (isPriorityZero(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            interstitialIdIndex = 0;
                            if (interstitialIds.size()>0) {
                                showInterstitialAd(activity);
                                return;
                            }
                        } else if (isPriorityOne(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            return;
                        } else if (isPriorityTwo(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            interstitialIdIndex = 0;
                            if (secondInterstitialIds.size()>0) {
                                showInterstitialAdx(activity);
                                return;
                            }
                        } else if (isPriorityThree(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            return;
                        }
                        // Reached only when the chosen group had no ids or the character was none
                        // of 0 to 3.
                        rotateInterstitial(activity);
                    } else if (adConfig.getAds_priority().equals("1")) {
                        if (isPriorityZero(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            interstitialIdIndex = 0;
                            if (interstitialIds.size()>0) {
                                showInterstitialAd(activity);
                                return;
                            }
                        } else if (isPriorityOne(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            return;
                        } else if (isPriorityTwo(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            interstitialIdIndex = 0;
                            if (secondInterstitialIds.size()>0) {
                                showInterstitialAdx(activity);
                                return;
                            }
                        } else if (isPriorityThree(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            return;
                        }
                        rotateInterstitial(activity);
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Moves on to the next entry of the priority text; entries are two characters apart.
    public static void rotateInterstitial(Activity activity) {
        interstitialPriorityIndex = interstitialPriorityIndex + 2;
        try {
            // Resets only when the index goes beyond the length. With text 0,2 (length 3), moving
            // from 2 to 4 resets to 0 and stops, while moving from 0 to 2 calls showInterstitial
            // again for the next entry. So one rotation pass tries each later entry at most once.
            if (adConfig.getAds_priority_text().length() < interstitialPriorityIndex) {
                interstitialPriorityIndex = 0;
            } else {
                showInterstitial(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads a full native ad into layout from the group picked by the native priority entry. '1'
     * and '3' leave the layout untouched, and other characters or empty lists rotate. When the ads
     * switch is off but status is on, the house-app card is shown instead.
     */
    public static void showNativeAd(final Context context, LinearLayout layout) {
        try {
            if (Connectivity.isNetworkAvailable(context)) {
                if (adConfig.getAdsstatus()) {
                    if (isPriorityZero(adConfig.getAds_priority_text(), nativePriorityIndex)) {
                        nativeIdIndex = 0;
                        if (nativeIds.size()>0) {
                            loadNativeAd(context, layout);
                            return;
                        }
                    } else if (isPriorityOne(adConfig.getAds_priority_text(), nativePriorityIndex)) {
                        return;
                    } else if (isPriorityTwo(adConfig.getAds_priority_text(), nativePriorityIndex)) {
                        nativeIdIndex = 0;
                        if (secondNativeIds.size()>0) {
                            loadNativeAdxSecond(context, layout);
                            return;
                        }
                    } else if (isPriorityThree(adConfig.getAds_priority_text(), nativePriorityIndex)) {
                        return;
                    }
                    rotateNative(context, layout);
                } else {
                    if (adConfig.getStatus()){
                        showDevAppsNative(context, layout);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next native entry. Passing the end resets to 0 and shows the house card, so
     * a slot whose entries all fail still gets content. For example, with text 0,2 at index 2 the
     * index becomes 4, which exceeds length 3, so the house card appears.
     */
    public static void rotateNative(final Context context, LinearLayout layout) {
        nativePriorityIndex = nativePriorityIndex + 2;
        try {
            if (adConfig.getAds_priority_text().length() < nativePriorityIndex) {
                nativePriorityIndex = 0;
                showDevAppsNative(context, layout);
            } else {
                showNativeAd(context, layout);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills a banner-sized slot: for the chosen group it prefers that group's banner ids and falls
     * back to its native ids as small native ads. Unlike the interstitial and native paths,
     * character '1' here rotates to the next entry instead of returning.
     */
    public static void showBannerOrNative(final Context context, LinearLayout layout) {
        try {
            if (Connectivity.isNetworkAvailable(context)) {
                if (adConfig.getAdsstatus()) {
                    if (isPriorityZero(adConfig.getAds_priority_text(), bannerPriorityIndex)) {
                        bannerIdIndex = 0;
                        if (bannerIds.size()>0) {
                            showBannerAdUnit(context, layout);
                            return;
                        } else if (nativeIds.size()>0) {
                            loadNativeSmallAd(context, layout);
                            return;
                        }
                    } else if (!isPriorityOne(adConfig.getAds_priority_text(), bannerPriorityIndex)) {
                        if (isPriorityTwo(adConfig.getAds_priority_text(), bannerPriorityIndex)) {
                            bannerIdIndex = 0;
                            if (secondBannerIds.size()>0) {
                                loadBannerSecond(context, layout);
                                return;
                            } else if (secondNativeIds.size()>0) {
                                loadNativeSmallAdxSecond(context, layout);
                                return;
                            }
                        } else {
                            isPriorityThree(adConfig.getAds_priority_text(), bannerPriorityIndex);
                        }
                    }
                    // Reached when the entry was skipped or its group had neither banner nor
                    // native ids.
                    rotateBanner(context, layout);
                } else {
                    if (adConfig.getStatus()){
                        showDevAppsNativeSmall(context, layout);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Past the end of the priority text the index returns to 0 and the small house card fills the
     * slot. Otherwise the next entry is tried at once.
     */
    public static void rotateBanner(final Context context, LinearLayout layout) {
        bannerPriorityIndex = bannerPriorityIndex + 2;
        try {
            if (adConfig.getAds_priority_text().length() < bannerPriorityIndex) {
                bannerPriorityIndex = 0;
                showDevAppsNativeSmall(context, layout);
            } else {
                showBannerOrNative(context, layout);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tries first-group banner ids one by one, starting at bannerIdIndex. The view is added to
     * layout only after it loads, so a failed attempt never replaces the current content.
     */
    public static void showBannerAdUnit(final Context ctx, final LinearLayout layout) {
        if (bannerIdIndex < bannerIds.size()) {
            final AdView adView = new AdView(ctx);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerIds.get(bannerIdIndex));
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    // On success the slot's old view is swapped for this banner, and the next fill
                    // starts again from the first id.
                    layout.removeAllViews();
                    layout.addView(adView);
                    bannerIdIndex = 0;
                    try {
                        // Advances the banner entry so the next fill starts at the following
                        // entry. On the last entry (length equals index + 1) it is set to -2, so
                        // the +2 below wraps it to 0. With text 0,2, a success at 0 moves to 2,
                        // and a success at 2 moves back to 0.
                        if (adConfig.getAds_priority_text().length() == bannerPriorityIndex + 1) {
                            bannerPriorityIndex = -2;
                        }
                    } catch (Exception e) {
                    }
                    bannerPriorityIndex = bannerPriorityIndex + 2;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // A failure moves to the next id and retries. With ids a and b, two failures
                    // bring the index to 2, which is not below the size, so the else branch resets
                    // it and rotates.
                    bannerIdIndex++;
                    showBannerAdUnit(ctx, layout);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            bannerIdIndex = 0;
            rotateBanner(ctx, layout);
        }
    }

    /**
     * Second-group twin of showInterstitialAd. It loads the id at interstitialIdIndex, stores the
     * result in the shared interstitialAd field and chains to the next id on failure, without
     * showing anything.
     */
    public static void showInterstitialAdx(final Activity activity) {
        if (interstitialIdIndex < secondInterstitialIds.size()) {
            InterstitialAd.load(activity, secondInterstitialIds.get(interstitialIdIndex), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("Adx", loadAdError.getMessage());
                    // Null tells showInterstitialWithRate that nothing is ready, so a call
                    // arriving during the waterfall rotates instead of showing.
                    interstitialAd = null;
                    interstitialIdIndex++;
                    showInterstitialAdx(activity);
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    Log.e("Adx", "onAdLoaded");
                    // Stored in the static field both groups share, so whichever group loaded last
                    // supplies the next ad shown.
                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.e("Adx", "The ad was dismissed.");
                            // After the user closes the ad, the id index restarts and the priority
                            // moves on. On the last entry, the -2 makes rotateInterstitial land on
                            // 0, and because 0 lies within the text it immediately preloads a new
                            // ad.
                            interstitialIdIndex = 0;
                            try {
                                if (adConfig.getAds_priority_text().length() == interstitialPriorityIndex + 1) {
                                    interstitialPriorityIndex = -2;
                                }
                            } catch (Exception e) {
                            }
                            rotateInterstitial(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("Adx", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared once shown, so the same ad object is never offered again;
                            // the next one comes from the preload started on dismissal.
                            interstitialAd = null;
                            Log.e("Adx", "The ad was shown.");
                        }
                    });
                }
            });
        } else {
            interstitialIdIndex = 0;
            rotateInterstitial(activity);
        }
    }

    /**
     * Second-group version of loadNativeAd. It uses secondNativeIds and the ad_native layout, and
     * success, failure and exhaustion update the same native indices.
     */
    public static void loadNativeAdxSecond(Context context, LinearLayout layout) {
        if (nativeIdIndex < secondNativeIds.size()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, secondNativeIds.get(nativeIdIndex));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Inflated with a null parent because it is attached to layout by hand, and
                    // only after every asset view is bound.
                    NativeAdView adView = (NativeAdView) ((LayoutInflater) context
                            .getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.ad_native, null);

                    // The asset views are registered with the NativeAdView before setNativeAd is
                    // called, as the Mobile Ads SDK requires, so that view can track interaction
                    // with them.
                    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setPriceView(adView.findViewById(R.id.ad_price));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setStoreView(adView.findViewById(R.id.ad_store));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    // The headline is set unconditionally, while each later asset is checked and
                    // hidden when the ad lacks it.
                    adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

                    // INVISIBLE keeps the view's space so the card keeps its shape; only the icon
                    // uses GONE and collapses.
                    if (nativeAd.getBody() == null) {
                        adView.getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                    }

                    if (nativeAd.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    }

                    if (nativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getPrice() == null) {
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                    }

                    if (nativeAd.getStore() == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                    }

                    if (nativeAd.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(nativeAd.getStarRating().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }

                    // setNativeAd comes after every asset is filled, and the view replaces the
                    // layout's content only now, so a failed load leaves the previous ad showing.
                    adView.setNativeAd(nativeAd);
                    layout.removeAllViews();
                    layout.addView(adView);
                    Log.e("Adx", "The ad native show.");
                    // Same advance-and-wrap on the native priority as in the banner path, so
                    // consecutive successful loads cycle through the entries.
                    nativeIdIndex = 0;
                    try {
                        if (adConfig.getAds_priority_text().length() == nativePriorityIndex + 1) {
                            nativePriorityIndex = -2;
                        }
                    } catch (Exception e) {
                    }
                    nativePriorityIndex = nativePriorityIndex + 2;
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.e("Adx", "The ad native failed.");
                    // Tries the next second-group id. When the ids run out, the else branch resets
                    // the index and rotates the native priority.
                    nativeIdIndex++;
                    loadNativeAdxSecond(context, layout);
                }
            });

            // Default native options; no extra preferences are requested.
            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            nativeIdIndex = 0;
            rotateNative(context, layout);
        }
    }

    /**
     * Small native ad from the second group for banner-sized slots. It shares bannerIdIndex and
     * bannerPriorityIndex with the banner loaders and rotates the banner priority when its ids run
     * out.
     */
    public static void loadNativeSmallAdxSecond(final Context context, LinearLayout layout) {
        if (bannerIdIndex < secondNativeIds.size()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, secondNativeIds.get(bannerIdIndex));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    NativeAdView adView = (NativeAdView) ((LayoutInflater) context
                            .getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.ad_native_small, null);
                    // Only headline, body, action, icon, rating and advertiser are bound here; no
                    // media, price or store view is registered.
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

                    if (nativeAd.getBody() == null) {
                        adView.getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                    }

                    if (nativeAd.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    }

                    if (nativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(nativeAd.getStarRating().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }

                    adView.setNativeAd(nativeAd);
                    layout.removeAllViews();
                    layout.addView(adView);
                    // Restarts the waterfall and advances the banner entry with the same wrap rule
                    // as showBannerAdUnit.
                    bannerIdIndex = 0;
                    try {
                        if (adConfig.getAds_priority_text().length() == bannerPriorityIndex + 1) {
                            bannerPriorityIndex = -2;
                        }
                    } catch (Exception e) {
                    }
                    bannerPriorityIndex = bannerPriorityIndex + 2;
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    bannerIdIndex++;
                    loadNativeSmallAdxSecond(context, layout);
                }
            });

            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            bannerIdIndex = 0;
            rotateBanner(context, layout);
        }
    }

    /**
     * Banner waterfall over the second group's ids, otherwise the same as showBannerAdUnit.
     */
    public static void loadBannerSecond(final Context ctx, final LinearLayout layout) {
        if (bannerIdIndex < secondBannerIds.size()) {
            final AdView adView = new AdView(ctx);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(secondBannerIds.get(bannerIdIndex));
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    layout.removeAllViews();
                    layout.addView(adView);
                    bannerIdIndex = 0;
                    try {
                        if (adConfig.getAds_priority_text().length() == bannerPriorityIndex + 1) {
                            bannerPriorityIndex = -2;
                        }
                    } catch (Exception e) {
                    }
                    bannerPriorityIndex = bannerPriorityIndex + 2;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    bannerIdIndex++;
                    loadBannerSecond(ctx, layout);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            // All second-group banner ids failed, so the index restarts and the next banner entry
            // is tried. The second-group small native is not tried as a fallback, because
            // showBannerOrNative picks it only when this banner list is empty.
            bannerIdIndex = 0;
            rotateBanner(ctx, layout);
        }
    }

    /**
     * Last interstitial loaded by either group. It is set on load, cleared on a load failure or
     * once shown, and read by showInterstitialWithRate to decide between showing and rotating.
     */
    private static InterstitialAd interstitialAd;

    /**
     * First-group waterfall: loads the id at interstitialIdIndex, tries the next id on failure,
     * and when all have failed resets the index and rotates to the next priority entry.
     */
    public static void showInterstitialAd(final Activity activity) {
        if (interstitialIdIndex < interstitialIds.size()) {
            InterstitialAd.load(activity, interstitialIds.get(interstitialIdIndex), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("Ad", loadAdError.getMessage());
                    interstitialAd = null;
                    interstitialIdIndex++;
                    // The retry is chained from the failure callback, so the ids are requested one
                    // after another, never at the same time.
                    showInterstitialAd(activity);
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    Log.e("Ad", "onAdLoaded");
                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.e("Ad", "The ad was dismissed.");
                            // Same dismissal handling as the second group, so a new ad is already
                            // loading from the following entry when the next show is due.
                            interstitialIdIndex = 0;
                            try {
                                if (adConfig.getAds_priority_text().length() == interstitialPriorityIndex + 1) {
                                    interstitialPriorityIndex = -2;
                                }
                            } catch (Exception e) {
                            }
                            rotateInterstitial(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("Ad", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                            Log.e("Ad", "The ad was shown.");
                        }
                    });
                }
            });
        } else {
            interstitialIdIndex = 0;
            rotateInterstitial(activity);
        }
    }

    /**
     * Loads a first-group native ad into layout with the same id-by-id waterfall as the
     * interstitial. The layout keeps its old content until a load succeeds.
     */
    public static void loadNativeAd(final Context context, LinearLayout layout) {
        if (nativeIdIndex < nativeIds.size()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, nativeIds.get(nativeIdIndex));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    NativeAdView adView = (NativeAdView) ((LayoutInflater) context
                            .getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.ad_native, null);

                    adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setPriceView(adView.findViewById(R.id.ad_price));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setStoreView(adView.findViewById(R.id.ad_store));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                    adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

                    if (nativeAd.getBody() == null) {
                        adView.getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                    }

                    if (nativeAd.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    }

                    if (nativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getPrice() == null) {
                        adView.getPriceView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getPriceView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                    }

                    if (nativeAd.getStore() == null) {
                        adView.getStoreView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getStoreView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                    }

                    if (nativeAd.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(nativeAd.getStarRating().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }

                    adView.setNativeAd(nativeAd);
                    layout.removeAllViews();
                    layout.addView(adView);
                    Log.e("Ad", "The ad native show.");
                    nativeIdIndex = 0;
                    try {
                        if (adConfig.getAds_priority_text().length() == nativePriorityIndex + 1) {
                            nativePriorityIndex = -2;
                        }
                    } catch (Exception e) {
                    }
                    nativePriorityIndex = nativePriorityIndex + 2;
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Log.e("Ad", "The ad native failed.");
                    // Retries with the next first-group id. With three ids that all fail, loads
                    // run for 0, 1 and 2, then 3 reaches the else branch, which resets and
                    // rotates.
                    nativeIdIndex++;
                    loadNativeAd(context, layout);
                }
            });

            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            nativeIdIndex = 0;
            rotateNative(context, layout);
        }
    }

    /**
     * Fallback for banner slots when the first group has native ids but no banner ids. It indexes
     * nativeIds with bannerIdIndex, the banner waterfall's counter.
     */
    public static void loadNativeSmallAd(final Context context, LinearLayout layout) {
        if (bannerIdIndex < nativeIds.size()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, nativeIds.get(bannerIdIndex));
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    NativeAdView adView = (NativeAdView) ((LayoutInflater) context
                            .getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.ad_native_small, null);
                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setBodyView(adView.findViewById(R.id.ad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

                    if (nativeAd.getBody() == null) {
                        adView.getBodyView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getBodyView().setVisibility(View.VISIBLE);
                        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                    }

                    if (nativeAd.getCallToAction() == null) {
                        adView.getCallToActionView().setVisibility(View.INVISIBLE);
                    } else {
                        adView.getCallToActionView().setVisibility(View.VISIBLE);
                        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    }

                    if (nativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getStarRating() == null) {
                        adView.getStarRatingView().setVisibility(View.INVISIBLE);
                    } else {
                        ((RatingBar) adView.getStarRatingView())
                                .setRating(nativeAd.getStarRating().floatValue());
                        adView.getStarRatingView().setVisibility(View.VISIBLE);
                    }

                    if (nativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }

                    adView.setNativeAd(nativeAd);
                    layout.removeAllViews();
                    layout.addView(adView);
                    bannerIdIndex = 0;
                    try {
                        if (adConfig.getAds_priority_text().length() == bannerPriorityIndex + 1) {
                            bannerPriorityIndex = -2;
                        }
                    } catch (Exception e) {
                    }
                    bannerPriorityIndex = bannerPriorityIndex + 2;
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    bannerIdIndex++;
                    loadNativeSmallAd(context, layout);
                }
            });

            builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            // Exhausted small native ids hand the slot back to the banner rotation.
            bannerIdIndex = 0;
            rotateBanner(context, layout);
        }
    }

    /**
     * Shows the preloaded interstitial on every Nth call, where N is adsrates parsed as an
     * integer. With adsrates 3, counter values 0, 3 and 6 try to show, while 1, 2, 4 and 5 only
     * count. A non-numeric rate throws before the counter moves, and the catch drops it.
     */
    public static void showInterstitialWithRate(final Activity activity) {
        if (Connectivity.isNetworkAvailable(activity)) {
            try {
                if (adConfig.getAdsstatus()) {
                    if (adConfig.getAds_priority().equals("0")) {
                        // The rate check comes before any priority test, so calls that are not due
                        // never rotate the priority.
                        if (adRateCounter % Integer.parseInt(adConfig.getAdsrates()) == 0) {
                            if (isPriorityZero(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                                // With no ad ready, the priority moves on through
                                // rotateInterstitialShow. A loaded ad is shown, and its dismissal
                                // callback preloads the next one.
                                if (interstitialAd == null) {
                                    Log.e("Ad", "The interstitial ad wasn't ready yet.");
                                    rotateInterstitialShow(activity);
                                } else {
                                    interstitialAd.show(activity);
                                }
                            } else if (isPriorityOne(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            } else if (isPriorityTwo(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                                if (interstitialAd == null) {
                                    Log.e("Adx", "The interstitial ad wasn't ready yet.");
                                    rotateInterstitialShow(activity);
                                } else {
                                    interstitialAd.show(activity);
                                }
                            } else {
                                // Any character other than 0, 1 or 2 rotates, just as a missing ad
                                // does.
                                isPriorityThree(adConfig.getAds_priority_text(), interstitialPriorityIndex);
                                rotateInterstitialShow(activity);
                            }
                        }
                    } else if (adConfig.getAds_priority().equals("1")) {
                        if (adRateCounter % Integer.parseInt(adConfig.getAdsrates()) == 0) {
                            if (isPriorityZero(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                                if (interstitialAd == null) {
                                    Log.e("Ad", "The interstitial ad wasn't ready yet.");
                                    rotateInterstitialShow(activity);
                                } else {
                                    interstitialAd.show(activity);
                                }
                            } else if (isPriorityOne(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                            } else if (isPriorityTwo(adConfig.getAds_priority_text(), interstitialPriorityIndex)) {
                                if (interstitialAd == null) {
                                    Log.e("Adx", "The interstitial ad wasn't ready yet.");
                                    rotateInterstitialShow(activity);
                                } else {
                                    interstitialAd.show(activity);
                                }
                            } else {
                                isPriorityThree(adConfig.getAds_priority_text(), interstitialPriorityIndex);
                                rotateInterstitialShow(activity);
                            }
                        }
                    } else {
                        // Other ads_priority values return before the counter is incremented.
                        return;
                    }
                    // Counts every call that reached the rate check, whether or not an ad was
                    // shown.
                    adRateCounter++;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Moves to the next interstitial entry at show time. Beyond the end it resets to 0 and starts
     * a preload with showInterstitial; otherwise it repeats the show attempt for the new entry.
     */
    public static void rotateInterstitialShow(Activity activity) {
        interstitialPriorityIndex = interstitialPriorityIndex + 2;
        try {
            if (adConfig.getAds_priority_text().length() < interstitialPriorityIndex) {
                interstitialPriorityIndex = 0;
                showInterstitial(activity);
            } else {
                showInterstitialWithRate(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the config only while none is held, so after one success later calls do nothing.
     * Retrofit runs the request in the background and, on Android, delivers the callback on the
     * main thread.
     */
    public void fetchAdConfig() {
        if (Connectivity.isNetworkAvailable(this)) {
            try {
                if (adConfig == null) {
                    AdsApiService apiService = AdsApiClient.createService(AdsApiService.class, app.getBaseUrl());
                    Call<AdConfigResponse> call = apiService.getResponseBia(Connectivity.requestKey);
                    call.enqueue(new Callback<AdConfigResponse>() {
                        @Override
                        public void onResponse(Call<AdConfigResponse> call, Response<AdConfigResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    // The config must be stored before loadAdIds and
                                    // showInterstitial run, since both read the static field. The
                                    // ids must also be loaded before the preload, so the '0' and
                                    // '2' lists are already filled.
                                    adConfig = response.body();
                                    Connectivity.acLink = adConfig.getAc_link();
                                    Connectivity.privacyLink = adConfig.getPrivacy_link();
                                    loadAdIds(AdActivity.this);
                                    interstitialPriorityIndex = 0;
                                    // Starts the first interstitial preload from entry 0, so an ad
                                    // can be ready by the first showInterstitialWithRate call.
                                    showInterstitial(AdActivity.this);
                                    if (adConfig.getData() != null && adConfig.getData().size() > 0) {
                                        // A new list replaces the old one rather than clearing it,
                                        // so holders of the previous list keep its contents.
                                        adApps = new ArrayList<>();
                                        adApps.addAll(adConfig.getData());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // A failed request changes nothing and leaves adConfig null, so a later
                        // fetchAdConfig call tries again.
                        @Override
                        public void onFailure(Call<AdConfigResponse> call, Throwable t) {
                        }
                    });
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before fetchAdConfig, which reads the base URL from this application object.
        app = (MyApplication) getApplication();
        fetchAdConfig();
    }
}
