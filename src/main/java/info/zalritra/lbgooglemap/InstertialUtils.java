/*
 * Keeps one shared helper that loads and shows full-screen interstitial ads from Google Mobile
 * Ads, with Audience Network as a fallback. init must run first: it starts both SDKs, opens the
 * preferences that store the last show times and begins loading the Google ad. A first load
 * failure retries after 5 seconds; a failure after that creates and loads the Audience Network ad.
 * Each show method checks that its ad is loaded and that enough seconds have passed since its last
 * show, then displays a countdown dialog and shows the ad when the dialog is dismissed. The
 * caller's listener runs when the ad closes, or at once when no ad is shown.
 */
package info.zalritra.lbgooglemap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class InstertialUtils {
     /**
      * Stays 0 until an ad loads, then becomes 1 after an Audience Network load or 2 after a
      * Google load; the latest load decides, and nothing here resets it.
      */
     public static byte isLoad = 0;

    private static InstertialUtils shareInstance;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    private final String INSTERTITIAL_AD_UNIT = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private final String INSTERTITIAL_AD_UNIT_FB = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    private AdCloseListener adCloseListener;

    private AdCloseListenerFB adCloseListenerfb;

    private Context context;
    private InterstitialAd interstitialAnyPriceFB;
    private SharedPreferences sharedPreferences;

    /**
     * Creates the single instance lazily on the first call; later calls return the same object,
     * whose init must have run before any show call.
     */
    public static InstertialUtils getShareInstance() {
        if (shareInstance == null) {
            shareInstance = new InstertialUtils();
        }

        return shareInstance;
    }

    private boolean canShowInsterstitialAds() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    private boolean canShowInsterstitialAdsFB() {
        return interstitialAnyPriceFB != null && interstitialAnyPriceFB.isAdLoaded();
    }

    /**
     * Starts a load only when the ad exists and is neither loading nor loaded, so repeated calls
     * during a pending request do nothing; before init it is a no-op.
     */
    private void loadInterstitialAds() {
        if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing until init's failure handler has created the fallback ad. A new listener is
     * built for each load request.
     */
    private void loadInterstitialAdsFB() {
        if (interstitialAnyPriceFB != null && !interstitialAnyPriceFB.isAdLoaded()) {

            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (adCloseListenerfb != null) {
                        adCloseListenerfb.onAdClosed();
                    }
                    loadInterstitialAdsFB();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    if (!isReloadedFB) {
                        isReloadedFB = true;
                        final CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                loadInterstitialAdsFB();
                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    isLoad = 1;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            interstitialAnyPriceFB.loadAd(
                    interstitialAnyPriceFB.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        }
    }

    /**
     * Each flag allows one delayed retry per network, and a show of a loaded ad clears it so the
     * next failure can retry again.
     */
    private boolean isReloaded = false;
    private boolean isReloadedFB = false;

    public void init(final Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AudienceNetworkAds.initialize(context);

        // The preferences hold LAST_TIME_INSIDE and LAST_TIME_INSIDE2, written on each show.
        // TIME_SHOW_BETTWEN_IN_APP and TIME_SHOW_BETTWEN_IN_APP2 are only read here and default to
        // 30 seconds.
        sharedPreferences = context.getSharedPreferences("COMPP_PASS", Context.MODE_PRIVATE);
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(INSTERTITIAL_AD_UNIT);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }

                loadInterstitialAds();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On the first failure, the load retries after 5 s. Any failure while isReloaded
                // is still true switches to Audience Network and creates a new fallback ad each
                // time.
                if (!isReloaded) {
                    isReloaded = true;

                    final CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            loadInterstitialAds();
                        }
                    };

                    countDownTimer.start();
                } else {
                    interstitialAnyPriceFB = new InterstitialAd(context, INSTERTITIAL_AD_UNIT_FB);
                    loadInterstitialAdsFB();
                }

            }

            @Override
            public void onAdLoaded() {
               isLoad = 2;
            }
        });
        loadInterstitialAds();
    }

    /**
     * If no Google ad is loaded, a load is started and the listener runs at once, so the caller
     * continues without an ad. The listener also runs at once when the ad is loaded but the
     * minimum interval has not passed.
     */
    public void showInsterstitialAd(AdCloseListener adCloseListener, Context context) {

        if (canShowInsterstitialAds()) {
            isReloaded = false;
            this.adCloseListener = adCloseListener;
            this.context = context;
            // Times are compared in whole seconds. With LAST_TIME_INSIDE at 1 000 000 ms and now
            // at 1 031 500 ms, 1031 - 1000 = 31 > 30, so the ad is shown; at 1 030 900 ms the gap
            // is 30 and the ad is skipped. With no stored time, the default of 0 makes the gap
            // large, so the first show passes.
            if ((System.currentTimeMillis() / 1000 - sharedPreferences.getLong("LAST_TIME_INSIDE", 0 ) / 1000 ) > sharedPreferences.getInt("TIME_SHOW_BETTWEN_IN_APP", 30) ) {

                View waitingView = LayoutInflater.from(context).inflate(R.layout.dialog_waiting_ads, null);
                final TextView tv_time = (TextView) waitingView.findViewById(R.id.tv_time);

                // A full-screen waiting dialog; the ad itself is shown only from the dismiss
                // listener below.
                final Dialog dialog = new Dialog(context,
                        android.R.style.Theme_Light_NoTitleBar_Fullscreen);

                // hide title bar
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(waitingView);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                dialog.show();

                // These calls come after show() but still take effect, so back and outside touches
                // cannot close the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The show time is stored on dismissal, before the ad appears, so the next
                        // interval is counted from this moment.
                        sharedPreferences.edit().putLong("LAST_TIME_INSIDE", System.currentTimeMillis()).apply();
                        interstitialAd.show();
                    }
                });

                // The timer runs about 2.1 s with 1 s ticks, so the label counts down "2s", then
                // "1s". onFinish dismisses the dialog, which triggers the ad.
                final CountDownTimer countDownTimer = new CountDownTimer(2100, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_time.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                };

                countDownTimer.start();

            } else {
                // The interval has not passed yet: no ad is shown, and the listener runs
                // immediately.
                this.adCloseListener = adCloseListener;
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
            }
        } else {
            // No ad is loaded: a load is started for next time, and the caller continues.
            loadInterstitialAds();
            this.adCloseListener = adCloseListener;
            if (adCloseListener != null) {
                adCloseListener.onAdClosed();
            }
        }
    }

    /**
     * The same flow for the fallback ad, with its own LAST_TIME_INSIDE2 and
     * TIME_SHOW_BETTWEN_IN_APP2 keys, so its interval is tracked separately. Before the fallback
     * ad exists, the load is a no-op and the listener runs at once.
     */
    public void showInsterstitialAdFB(AdCloseListenerFB adCloseListenerfb, final Context context) {
        if (canShowInsterstitialAdsFB()) {
            isReloadedFB = false;
            this.adCloseListenerfb = adCloseListenerfb;
            this.context = context;
            if ((System.currentTimeMillis() / 1000 - sharedPreferences.getLong("LAST_TIME_INSIDE2", 0 ) / 1000 ) > sharedPreferences.getInt("TIME_SHOW_BETTWEN_IN_APP2", 30) ) {

                View waitingView = LayoutInflater.from(context).inflate(R.layout.dialog_waiting_ads, null);
                final TextView tv_time = (TextView) waitingView.findViewById(R.id.tv_time);

                final Dialog dialog = new Dialog(context,
                        android.R.style.Theme_Light_NoTitleBar_Fullscreen);

                // hide title bar
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(waitingView);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(wlp);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                dialog.show();

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sharedPreferences.edit().putLong("LAST_TIME_INSIDE2", System.currentTimeMillis()).apply();
                        interstitialAnyPriceFB.show();
                    }
                });

                final CountDownTimer countDownTimer = new CountDownTimer(2100, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_time.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                };

                countDownTimer.start();

            } else {
                this.adCloseListenerfb = adCloseListenerfb;
                if (adCloseListenerfb != null) {
                    adCloseListenerfb.onAdClosed();
                }
            }

        } else {
            loadInterstitialAdsFB();
            this.adCloseListenerfb = adCloseListenerfb;
            if (adCloseListenerfb != null) {
                adCloseListenerfb.onAdClosed();
            }
        }
    }

    /**
     * The caller's continuation, run after the Google ad closes or immediately when no ad is
     * shown.
     */
    public interface AdCloseListener {
        public void onAdClosed();
    }

    /**
     * The same continuation for the Audience Network ad.
     */
    public interface AdCloseListenerFB {
        public void onAdClosed();
    }
}
