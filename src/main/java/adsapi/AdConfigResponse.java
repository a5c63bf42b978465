/*
 * Gson builds this object tree from the server's JSON. The top level holds two flags, the
 * advertised apps, the ad unit sets and several link and priority strings, and each AdsDetail
 * nests a list of AdsData key/value pairs. Everything is read through getters, and nothing here
 * parses or validates.
 */
package adsapi;

import java.util.List;

/**
 * The ad-config server's answer. Field names are the JSON names.
 */
public class AdConfigResponse {
    /**
     * A key absent from the JSON leaves its field at the Java default, false for the flags and
     * null for strings and lists, so a list needs a null check before use.
     */
    private boolean status;
    private boolean adsstatus;
    private List<AdApp> data;
    private List<AdsDetail> adsdetails;
    private String ads_priority;
    private String ads_priority_text;
    private String adsrates;
    private String ac_link;
    private String privacy_link;

    public boolean getStatus() {
        return status;
    }

    public boolean getAdsstatus() {
        return adsstatus;
    }

    public List<AdApp> getData() {
        return data;
    }

    public List<AdsDetail> getAdsdetails() {
        return adsdetails;
    }

    public String getAds_priority() {
        return ads_priority;
    }

    public String getAds_priority_text() {
        return ads_priority_text;
    }

    public String getAdsrates() {
        return adsrates;
    }

    public String getAc_link() {
        return ac_link;
    }

    public String getPrivacy_link() {
        return privacy_link;
    }

    /**
     * One set of ad unit ids; is_approve "1" turns it on.
     */
    public static class AdsDetail {
        private String is_approve;
        private List<AdsData> adsdata;

        public String getIs_approve() {
            return is_approve;
        }

        public List<AdsData> getAdsdata() {
            return adsdata;
        }
    }

    /**
     * An ad format (Banner, Native, Interstitial, Open, Rewarded) and its ad unit id.
     */
    public static class AdsData {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
