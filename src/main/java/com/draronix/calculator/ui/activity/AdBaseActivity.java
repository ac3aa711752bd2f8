/*
 * Adds advertising to an activity: a consent check, a premium check, a locally built fallback
 * banner, a self-reloading native banner and an optional interstitial. onCreate must run first so
 * umpConsent is set, and the layout must contain R.id.ad_layout before initAd runs. initAd fills
 * that container with the fallback view, initializes the ads SDK once, then loads the native
 * banner and, when enabled, an interstitial. Each native load schedules the next one 45 seconds
 * later on the handler. onPause cancels that cycle and onResume restarts it at once, and premium
 * users get no ads from initAd or showAds.
 */
package com.draronix.calculator.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DeviceConfig;
import app.util.RandomUtil;
import app.util.SystemUtil;

import com.draronix.calculator.R;
import com.draronix.calculator.utils.Application;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import consent.ConsentManager;

import debug.DebugLog;

import premium.PremiumUtil;

import consentform.ConsentFormError;

public abstract class AdBaseActivity extends BaseActivity {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; the refresh and retry runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * Set at the end of loadAds; from then on initAd does nothing and pause and resume control the
     * refresh cycle.
     */
    private boolean adInited = false;
    private boolean initAdsDone = false;
    /**
     * Counts reposts of initAdRunnable; see its run method.
     */
    private int initRetryCount = 0;

    protected NativeAdView nativeAdView;
    protected ViewGroup adContainer;
    private AdEventListener myAdListener;
    protected InterstitialAd interstitialAd;
    /**
     * Makes the request configuration, MobileAds.initialize and the app volume setting run at most
     * once for this activity instance.
     */
    protected boolean nativeAdInited = false;
    protected boolean useInterstitialAd = false;
    /**
     * Starts true, so resumeAdRefresh only restarts the cycle after pauseAdRefresh has set it
     * false.
     */
    protected boolean adRefreshActive = true;
    /**
     * Reposts itself every 500 ms until it has done so ten times, about five seconds. It then
     * starts ads and the refresh cycle and sets initAdsDone.
     */
    private Runnable initAdRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.debug("AdBaseActivity", "[Ads] mInitAdRunnable, run");
            if (initRetryCount < 10) {
                handler.postDelayed(initAdRunnable, 500);
                initRetryCount++;
                return;
            }
            initAd();
            resumeAdRefresh();
            initAdsDone = true;
        }
    };
    /**
     * Posted 45 seconds after each loaded native ad. It loads another only while refresh is
     * active, so a run that fires after a pause does nothing.
     */
    private Runnable refreshAdRunnable = () -> onRefreshTick();
    /**
     * Receives the interstitial's loaded and dismissed events.
     */
    private AdListener adListener = null;
    protected ConsentManager umpConsent = null;

    /**
     * Hook for subclasses: onAdsStarted comes from loadAds, and onAdLoaded follows every native ad
     * that finishes loading.
     */
    public interface AdEventListener {
        void onAdsStarted();
        void onAdLoaded();
    }

    /**
     * A form error is only logged; ads still start if the consent status allows requests. If the
     * first attempt in initConsent already started them, initAd skips this call.
     */
    private void onConsentGathered(ConsentFormError formError) {
        if (formError != null) {
            DebugLog.warn("AdBaseActivity", String.format("gatherConsent, %s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (umpConsent.canRequestAds()) {
            initAd();
        }
    }

    private static void onInitializationComplete(InitializationStatus status) {
        DebugLog.debug("AdBaseActivity", "onInitializationComplete, status: " + status);
    }

    private void onRefreshTick() {
        if (adRefreshActive) {
            loadNativeAdForBanner();
        }
    }

    private void onBackupAdIconClick(String app, View v) {
        Application.openAppPage(this, app);
    }

    private void onBackupAdButtonClick(String app, View v) {
        Application.openAppPage(this, app);
    }

    /**
     * On success the ad is kept in interstitialAd, and a dismiss callback forwards onAdClosed to
     * adListener. On failure the field is cleared, so the next showInterstitialAd counts a miss
     * and loads again.
     */
    private void loadInterstitialAd() {
        DebugLog.info("AdBaseActivity", "loadAdmobInterstitialAd");
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                DebugLog.info("AdBaseActivity", "[Ads] onAdLoaded, interstitial");
                super.onAdLoaded(interstitialAd);
                AdBaseActivity.this.interstitialAd = interstitialAd;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                AdBaseActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        DebugLog.info("AdBaseActivity", "[Ads] onAdDismissedFullScreenContent, interstitial");
                        super.onAdDismissedFullScreenContent();
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DebugLog.info("AdBaseActivity", "[Ads] onAdFailedToLoad, interstitial, loadAdError: " + loadAdError);
                super.onAdFailedToLoad(loadAdError);
                AdBaseActivity.this.interstitialAd = null;
            }
        });
    }

    /**
     * adInited is set last, after the banner load, the optional interstitial load and the listener
     * call have been started.
     */
    private void loadAds() {
        DebugLog.info("AdBaseActivity", "[Ads] loadAds, load native ad");
        loadNativeAdForBanner();
        DebugLog.info("AdBaseActivity", "[Ads] loadAds, mUseInterstitialAd: " + useInterstitialAd);

        if (useInterstitialAd) {
            initInterstitialAd();
        }
        if (myAdListener != null) {
            myAdListener.onAdsStarted();
        }
        adInited = true;
    }

    /**
     * Each loaded ad replaces whatever the container holds with a freshly inflated banner. Load
     * failures are only logged and schedule no refresh.
     */
    private void loadNativeAdForBanner() {
        DebugLog.info("AdBaseActivity", "[Ads] loadNativeAdForBanner");
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/1111111111");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                ResponseInfo responseInfo = nativeAd.getResponseInfo();
                DebugLog.debug("AdBaseActivity", "[Ads][Native] onNativeAdLoaded, mediation class: " + (responseInfo != null ? responseInfo.getMediationAdapterClassName() : null));
                if (adContainer != null) {
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                    nativeAdView = (NativeAdView) LayoutInflater.from(AdBaseActivity.this).inflate(R.layout.native_ad_banner, null);
                    populateNativeAdView(nativeAd, nativeAdView);
                    adContainer.addView(nativeAdView);
                } else {
                    DebugLog.info("AdBaseActivity", "[Ads] onNativeLoad: failed to show. Ad container is null.");
                }

                if (myAdListener != null) {
                    myAdListener.onAdLoaded();
                }
                // Removing the pending run before posting keeps at most one refresh queued.
                handler.removeCallbacks(refreshAdRunnable);
                handler.postDelayed(refreshAdRunnable, 45000L);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DebugLog.debug("AdBaseActivity","[Ads][Native] onAdFailedToLoad: " + loadAdError);
            }

            @Override
            public void onAdLoaded() {
                DebugLog.debug("AdBaseActivity","[Ads][Native] onAdLoaded");
                super.onAdLoaded();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Picks one of three entries according to which of three packages are installed. With none
     * installed, a random value mod 3 gives 0 voice, 1 music, 2 qrcode. With voice installed, odd
     * gives qrcode and even gives music. With voice absent and music installed, odd gives qrcode
     * and even keeps voice. With only qrcode installed, the entry is qrcode.
     */
    private void bindBackupAd(View bannerView) {
        boolean voiceInstalled = SystemUtil.isAppInstalled(this, "com.draronix.voice");
        boolean musicInstalled = SystemUtil.isAppInstalled(this, "com.draronix.music");
        boolean qrcodeInstalled = SystemUtil.isAppInstalled(this, "com.draronix.qrcode");
        String adType = "voice";
        if (voiceInstalled || musicInstalled || qrcodeInstalled) {
            if (!voiceInstalled) {
                if (musicInstalled) {
                    adType = RandomUtil.nextPositiveInt() % 2 != 0 ? "qrcode" : adType;
                } else {
                    adType = "qrcode";
                }
            } else {
                if (RandomUtil.nextPositiveInt() %  2 != 0) {
                    adType = "qrcode";
                } else {
                    adType = "music";
                }
            }
        } else {
            int choice = RandomUtil.nextPositiveInt() % 3;
            adType = choice != 0 ? choice != 1 ? "qrcode" : "music" : "voice";
        }

        // Resource names are built from the entry; for example "music" looks up the strings
        // backup_ad_music and backup_ad_music_desc and the drawable ico_music.
        int titleResId = DeviceConfig.getResId("backup_ad_" + adType, R.string.class);
        // The entry name is also the key that both click handlers pass to Application.openAppPage.
        String app = adType;
        int descResId = DeviceConfig.getResId("backup_ad_" + adType + "_desc", R.string.class);
        int iconResId = DeviceConfig.getResId("ico_" + adType, R.drawable.class);
        ImageView iconView = bannerView.findViewById(R.id.ad_app_icon);
        TextView headlineView = bannerView.findViewById(R.id.ad_headline);
        TextView bodyView = bannerView.findViewById(R.id.ad_body);
        Button actionButton = bannerView.findViewById(R.id.ad_call_to_action);
        bodyView.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconResId);
        headlineView.setText(titleResId);
        bodyView.setText(descResId);
        actionButton.setText(R.string.backup_ad_action);
        iconView.setOnClickListener(v -> onBackupAdIconClick(app, v));
        actionButton.setOnClickListener(v -> onBackupAdButtonClick(app, v));
    }

    /**
     * Before loadAds has run there is no cycle to stop, so the flag stays untouched.
     */
    public void pauseAdRefresh() {
        DebugLog.debug("AdBaseActivity", "[Ads] doOnPause for ad");
        if (adInited) {
            adRefreshActive = false;
            handler.removeCallbacks(refreshAdRunnable);
        }
    }

    /**
     * Posting with no delay reloads the banner right after resume instead of waiting a full 45
     * seconds.
     */
    public void resumeAdRefresh() {
        DebugLog.debug("AdBaseActivity", "[Ads] doOnResume for ad, mInited: " + adInited + ", mIsAdRefreshActive: " + adRefreshActive);
        if (adInited && !adRefreshActive) {
            adRefreshActive = true;
            handler.removeCallbacks(refreshAdRunnable);
            handler.postDelayed(refreshAdRunnable, 0L);
        }
    }

    /**
     * Needs umpConsent from onCreate. Ads start at once if earlier consent already allows
     * requests; otherwise they start from the callback once the form finishes.
     */
    protected void initConsent() {
        umpConsent.gatherConsent(this, formError -> onConsentGathered(formError));
        if (umpConsent.canRequestAds()) {
            initAd();
        }
    }

    /**
     * Returns null for premium users, which leaves the ad container unchanged in setAdView.
     */
    protected View getBackupAdView() {
        DebugLog.info("AdBaseActivity", "[Ads] getBackupAdView");
        if (PremiumUtil.isPremium(this))
            return null;
        View bannerView = LayoutInflater.from(this).inflate(R.layout.native_ad_banner, null);
        bindBackupAd(bannerView);
        return bannerView;
    }

    protected void hideAds() {
        DebugLog.debug("AdBaseActivity", "[Ads] hideAds");
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The consent check passes when umpConsent is null. The fallback banner is placed first so the
     * container shows something until a native ad arrives.
     */
    protected void initAd() {
        if (PremiumUtil.isPremium(this)) {
            DebugLog.debug("AdBaseActivity", "[Ads] initAd: this is premium user");
        } else if (adInited) {
            DebugLog.debug("AdBaseActivity", "[Ads] initAd: already initialized!!");
        } else {
            if (umpConsent != null && !umpConsent.canRequestAds()) {
                DebugLog.debug("AdBaseActivity", "[Ads] initAds: ump consent is not allowed!!");
            } else {
                setAdView(getBackupAdView());
                DebugLog.info("AdBaseActivity", "[Ads] initAd, sNativeAdInited: " + nativeAdInited);
                if (!nativeAdInited) {
                    nativeAdInited = true;
                    DebugLog.debug("AdBaseActivity", "[Ads] initAd, MobileAds.initialize");
                    // Devices listed by DeviceConfig.getTestDeviceIds receive test ads.
                    RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(DeviceConfig.getTestDeviceIds()).build();
                    MobileAds.setRequestConfiguration(configuration);
                    MobileAds.initialize(this, status -> AdBaseActivity.onInitializationComplete(status));
                    MobileAds.setAppVolume(0.5f);
                }
                loadNativeAdForBanner();
                loadAds();
            }
        }
    }

    protected void initInterstitialAd() {
        initInterstitialAdWithListener(null);
    }

    /**
     * An interstitial that is already loaded blocks a new load, and a null listener keeps the
     * previous adListener.
     */
    protected void initInterstitialAdWithListener(AdListener listener) {
        if (interstitialAd != null) {
            DebugLog.warn("AdBaseActivity", "[Ads] initInterstitialAd: failed due to already initialized!!");
            return;
        }
        if (listener != null) {
            adListener = listener;
        }
        DebugLog.info("AdBaseActivity", "[Ads] initInterstitialAd");
        loadInterstitialAd();
    }

    /**
     * Registers the banner's child views as the ad's assets, fills them, then binds the ad. A
     * missing body or call to action becomes INVISIBLE and keeps its space, while a missing icon
     * becomes GONE. The advertiser line is shown only when the ad supplies one.
     */
    protected void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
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

        DebugLog.debug("AdBaseActivity","populateNativeAdView, nativeAd.getAdvertiser(): " + nativeAd.getAdvertiser());
        if (nativeAd.getAdvertiser() != null) {
            TextView textView = adView.findViewById(R.id.ad_fb_subtitle);
            textView.setVisibility(View.VISIBLE);
            textView.setText(nativeAd.getAdvertiser());
            DebugLog.debug("AdBaseActivity", "populateNativeAdView, getAdvertiser: " + nativeAd.getAdvertiser());
        }
        // setNativeAd comes after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * The container is looked up once and reused; a null view changes neither its children nor its
     * visibility.
     */
    protected void setAdView(View view) {
        DebugLog.info("AdBaseActivity", "[Ads] setAdView: " + view);
        if (adContainer == null) {
            adContainer = findViewById(R.id.ad_layout);
        }
        if (view != null) {
            adContainer.setVisibility(View.VISIBLE);
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            adContainer.addView(view);
        }
    }

    protected void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnMyAdListener(AdEventListener adEventListener) {
        DebugLog.debug("AdBaseActivity", "setOnMyAdListener");
        myAdListener = adEventListener;
    }

    protected void setUseInterstitialAd(boolean useAd) {
        DebugLog.info("AdBaseActivity", "setUseInterstitialAd: " + useAd);
        useInterstitialAd = useAd;
    }

    /**
     * Calling initAd is harmless after ads have started, because adInited makes it return. The
     * container and banner are then made visible again after hideAds.
     */
    protected void showAds() {
        if (PremiumUtil.isPremium(getApplicationContext())) {
            return;
        }
        DebugLog.info("AdBaseActivity", "[Ads] showAds");
        initAd();
        if (adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (nativeAdView != null) {
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    protected boolean showInterstitialAd() {
        boolean result;
        if (interstitialAd != null) {
            DebugLog.debug("AdBaseActivity", "[Ads][Interstitial] showInterstitialAd show");
            // Showing counts as a shown interstitial and uses the ad up; a missing ad is counted as
            // missed and a new load is started for next time.
            interstitialAd.show(this);
            // Clearing the field keeps this ad from being shown twice. No reload starts here, so
            // the next call finds null, counts a miss and loads one.
            interstitialAd = null;
            PremiumUtil.onInterstitialShown(getApplicationContext());
            result = true;
        } else {
            PremiumUtil.onInterstitialMissed(getApplicationContext());
            loadInterstitialAd();
            result = false;
        }
        return result;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must be set before initConsent or initAd reads it.
        umpConsent = ConsentManager.getInstance(getApplicationContext());
    }

    protected void onDestroy() {
        nativeAdView = null;
        // Stops a pending refresh from loading an ad after the activity is gone.
        handler.removeCallbacks(refreshAdRunnable);
        super.onDestroy();
    }

    protected void onPause() {
        // Refresh stops before the activity pauses and restarts after it resumes.
        pauseAdRefresh();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        resumeAdRefresh();
    }
}
