/*
 * Shows a splash screen with four bouncing logos and a timed loading message while it refreshes a
 * cached slider JSON, then opens MainActivity or, on a first launch, a terms overlay. onCreate
 * starts the animations and the countdown, builds the overlay when terms are not yet accepted,
 * clears the caches once enough days have passed since the last sync, and starts FetchSliderTask.
 * The task's result either posts delayedLaunch on uiHandler or launches directly. delayedLaunch
 * stops the animators and picks the overlay or a launch by the stored first-launch flag.
 * launchMainActivity is the only place that starts MainActivity: it clears the static
 * AppConstants.splashEnabled flag, drops the task and the pending callback, and forwards the
 * incoming extras.
 */
package com.renmebex.kalangan;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.DialogHelper;
import unnamed.FileStore;
import unnamed.IntroOverlay;
import unnamed.IntroOverlayBuilder;

public class SplashScreenActivity extends Activity{

    /**
     * Milliseconds that delayedLaunch waits after being posted, read through getSplashDelay();
     * being static, a change applies to every later post from any instance.
     */
    public static int splashDelayMs = 2000;

    public FileStore fileStore;
    /**
     * The fetch in flight, if any; startSliderFetch replaces it, and the launch, back and destroy
     * paths cancel it so its result cannot post or start a launch afterwards.
     */
    public FetchSliderTask sliderTask;
    /**
     * Supplies currentDate() strings and parses them back with parseDate(), both for the stored
     * last-sync date and for the refresh-interval check in onCreate.
     */
    public ApiConfig dateFormatter;

    public ImageView logoImageOne;
    public ImageView logoImageTwo;
    public ImageView logoImageThree;
    public ImageView logoImageFour;
    public TextView loadingText;
    public TextView versionText;
    public CountDownTimer loadingTimer;
    /**
     * Created while the activity is constructed on the main thread, so delayedLaunch runs there;
     * removeCallbacks drops every pending post of it, including a second one added by
     * onPostExecute.
     */
    public Handler uiHandler = new Handler();
    public String pendingNotice = "";
    /**
     * Set once the overlay has appeared, so a GONE report before it was ever shown does not close
     * the splash.
     */
    public Boolean overlayVisible = false;
    public TextView messageText;
    public Context activityContext;
    public RelativeLayout agreementLayout;

    public ObjectAnimator logoAnimatorOne;
    public ObjectAnimator logoAnimatorTwo;
    public ObjectAnimator logoAnimatorThree;
    public ObjectAnimator logoAnimatorFour;

    public DialogHelper preferenceHelper;
    public IntroOverlay introOverlay;

    /**
     * Posted after the splash delay. The four logo animators must already exist, which holds
     * because onCreate starts them before anything posts this; any failure ends the splash with a
     * toast instead of leaving it on screen.
     */
    public Runnable delayedLaunch = new Runnable() {
        @Override
        public void run() {
            try {
                // Stops the bounce before either the overlay appears or the activity leaves.
                cancelLogoAnimators();

                // Terms not yet accepted: show the overlay, which onCreate builds only in this
                // same case, so it is never null here.
                if (!preferenceHelper.getBoolean(getApplicationContext(),
                        "prefFirstLaunch"))  {
                    introOverlay.show();
                }
                else {
                    launchMainActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();

                finish();
            }
        }
    };

    /**
     * Records acceptance before launching, so later starts skip the overlay and onPostExecute may
     * launch directly.
     */
    public void agreeTermsAndConditions(View v) {
        preferenceHelper.putBoolean(getApplicationContext(),
                "prefFirstLaunch",
                true);

        launchMainActivity();
    }

    /**
     * Refusing only closes the splash; the flag stays unset, so the overlay returns on the next
     * start.
     */
    public void denyTermsAndConditions(View v) {
        finish();
    }

	/**
	 * Downloads the slider JSON only when no cached copy exists, then stores it together with the
	 * sync date; a null result falls back to the timed launch.
	 */
	public class FetchSliderTask extends AsyncTask <String , String, JSONObject>{

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
         * the main thread.
         */
        public boolean sliderCached;

		@Override
	    public JSONObject doInBackground(String... params) {
            Log.d("doInBackground" , "doInBackground is call");
            // A cached copy skips the network entirely; returning null routes onPostExecute to the
            // delayed launch.
            sliderCached = fileStore.exists("SliderJson.txt");

            if (!sliderCached) {
                ApiClient apiClient = new ApiClient();
                HashMap<String, String> sliderPostData = new HashMap<>();
                sliderPostData.put("tag", "");
                sliderPostData.put(AppConstants.IntentExtras.keyCount, "1");
                sliderPostData.put(AppConstants.IntentExtras.keyType, "1");

                return apiClient.post(AppConstants.sliderUrl, sliderPostData);
            }
            else {
                return null;
            }
		}

		@Override
        public void onPostExecute(JSONObject json) {
            Log.d("OnPost Execute" , "post execute is call");
            try {
                // Null covers the cached case. While the splash is still enabled the launch waits
                // splashDelayMs, e.g. 2000 ms; otherwise it launches at once.
                if (json == null) {
                    if (AppConstants.splashEnabled) {
                        uiHandler.postDelayed(delayedLaunch, SplashScreenActivity.getSplashDelay());
                    } else {
                        launchMainActivity();
                    }
                }
                else {
                    Log.e("JSON RESPONSE", "\n\n\n" + json.toString() + "\n\n\n");
                    // Always true here, because a cached copy makes doInBackground return null, so
                    // a non-null result means nothing was cached.
                    if (!sliderCached) {
                        // Saving before recording the date means a failed save leaves the old sync
                        // date, which onCreate compares against refreshIntervalDays.
                        fileStore.save(json, "SliderJson.txt");

                        SharedPreferences preferences =
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                        SharedPreferences.Editor updateInfo = preferences.edit();

                        //setup SharedPreferences
                        updateInfo.putString(AppConstants.IntentExtras.prefLastSyncDate, dateFormatter.currentDate());

                        // commit() writes synchronously, so the date is stored before MainActivity
                        // starts below.
                        updateInfo.commit();

                        // Only users who already accepted the terms go straight on; on a first
                        // launch the delayedLaunch posted by setupIntroOverlay later shows the
                        // overlay instead.
                        if (preferenceHelper.getBoolean(activityContext,"prefFirstLaunch")) {
                            launchMainActivity();
                        }
                    }
                }

                super.onPostExecute(json);
            }
            catch (Exception error) {
                // A failure while handling the result, e.g. while saving the file, shows the fetch
                // error toast and does not launch.
                error.printStackTrace();

                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.toast_cant_fetch_data),
                        Toast.LENGTH_SHORT).show();
            }
		}

		@Override
	    public void onPreExecute() {
	    	super.onPreExecute();
            Log.d("onPreExecute" , "onPreExecute is call");
		}
	}

    /**
     * Cancelling the previous task means at most one result is delivered, since AsyncTask does not
     * call onPostExecute for a cancelled task.
     */
    public final void startSliderFetch() {
        if (sliderTask != null) {
            sliderTask.cancel(true);
        }

        sliderTask = new FetchSliderTask();
        sliderTask.execute();
    }

    public final void setLogosVisible(boolean isVisible) {
        if (isVisible) {
            logoImageOne.setVisibility(View.VISIBLE);
            logoImageTwo.setVisibility(View.VISIBLE);
            logoImageThree.setVisibility(View.VISIBLE);
            logoImageFour.setVisibility(View.VISIBLE);
        }
        else {
            logoImageOne.setVisibility(View.GONE);
            logoImageTwo.setVisibility(View.GONE);
            logoImageThree.setVisibility(View.GONE);
            logoImageFour.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the static flag makes any later decision here launch at once instead of posting
     * another delay; the task and callback are dropped so neither can trigger a second launch
     * after this one.
     */
    public final void launchMainActivity() {
        AppConstants.splashEnabled = false;

        if (sliderTask != null) {
            sliderTask.cancel(true);
        }

        uiHandler.removeCallbacks(delayedLaunch);

        // Passes on the extras this activity was started with; missing strings arrive as null and
        // a missing flag as false.
        String intentAction = getIntent().getStringExtra("action");
        String intentAlbumName = getIntent().getStringExtra("albumName");

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        intent.putExtra(AppConstants.IntentExtras.extraFlag,
                    getIntent().getBooleanExtra(AppConstants.IntentExtras.extraFlag, false));

        intent.putExtra("action", intentAction);
        intent.putExtra("albumName", intentAlbumName);
        // Tells MainActivity it was opened from the splash, by the class's simple name.
        intent.putExtra(AppConstants.IntentExtras.extraSource,
                SplashScreenActivity.class.getSimpleName());

        startActivity(intent);

        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    public void setupIntroOverlay() {
        // Built hidden; delayedLaunch shows it after the splash delay.
        introOverlay = new IntroOverlayBuilder(agreementLayout)
                .setState(IntroOverlay.OverlayState.HIDDEN)
                .setRadius(80)
                .setFocusable(false)
                .setListener(new IntroOverlay.OverlayCallback.SimpleOverlayCallback() {
                    @Override
                    public void onVisibilityChanged(int showing) {
                        // Hiding the overlay after it was shown finishes this activity, so
                        // dismissing it without agreeing closes the splash.
                        if (showing == View.VISIBLE) {
                            overlayVisible = true;
                        } else if (showing == View.GONE && overlayVisible) {
                            finish();
                        }
                    }
                })
                .build();

        // On a first launch this schedules the overlay; onCreate goes on to start the fetch as
        // well.
        if (AppConstants.splashEnabled) {
            uiHandler.postDelayed(delayedLaunch, SplashScreenActivity.getSplashDelay());
        } else {
            launchMainActivity();
        }
    }

    public final void cancelLogoAnimators() {
        cancelAnimator(logoAnimatorOne);
        cancelAnimator(logoAnimatorTwo);
        cancelAnimator(logoAnimatorThree);
        cancelAnimator(logoAnimatorFour);
    }

    /**
     * Removing listeners first keeps end() and cancel() from running any registered animation
     * callbacks; the animator must exist, so startLogoAnimations has to have run.
     */
    public final void cancelAnimator(final ObjectAnimator animator) {
        animator.removeAllListeners();
        animator.end();
        animator.cancel();
    }

    public void startLogoAnimations() {
        // Each logo moves 40 px up and back, 300 ms each way and reversing forever, so one bounce
        // takes 600 ms; start delays of 0, 100, 200 and 300 ms stagger the four into a wave.
        PropertyValuesHolder animatorFrameTranslationY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40);
        // Translation X is held at 0, so the movement is purely vertical.
        PropertyValuesHolder animatorFrameTranslationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);

        logoAnimatorOne = ObjectAnimator.ofPropertyValuesHolder(
                logoImageOne, animatorFrameTranslationX, animatorFrameTranslationY);

        logoAnimatorOne.setRepeatCount(ValueAnimator.INFINITE);
        logoAnimatorOne.setRepeatMode(ValueAnimator.REVERSE);
        logoAnimatorOne.setDuration(300);
        logoAnimatorOne.start();

        PropertyValuesHolder animatorFrameTranslationY2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40);
        PropertyValuesHolder animatorFrameTranslationX2 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);

        logoAnimatorTwo = ObjectAnimator.ofPropertyValuesHolder(
                logoImageTwo, animatorFrameTranslationX2, animatorFrameTranslationY2);

        logoAnimatorTwo.setRepeatCount(ValueAnimator.INFINITE);
        logoAnimatorTwo.setRepeatMode(ValueAnimator.REVERSE);
        logoAnimatorTwo.setDuration(300);
        logoAnimatorTwo.setStartDelay(100);
        logoAnimatorTwo.start();

        PropertyValuesHolder animatorFrameTranslationY3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40);
        PropertyValuesHolder animatorFrameTranslationX3 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);

        logoAnimatorThree = ObjectAnimator.ofPropertyValuesHolder(
                logoImageThree, animatorFrameTranslationX3, animatorFrameTranslationY3);

        logoAnimatorThree.setRepeatCount(ValueAnimator.INFINITE);
        logoAnimatorThree.setRepeatMode(ValueAnimator.REVERSE);
        logoAnimatorThree.setDuration(300);
        logoAnimatorThree.setStartDelay(200);
        logoAnimatorThree.start();

        PropertyValuesHolder animatorFrameTranslationY4 = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -40);
        PropertyValuesHolder animatorFrameTranslationX4 = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0);

        logoAnimatorFour = ObjectAnimator.ofPropertyValuesHolder(
                logoImageFour, animatorFrameTranslationX4, animatorFrameTranslationY4);

        logoAnimatorFour.setRepeatCount(ValueAnimator.INFINITE);
        logoAnimatorFour.setRepeatMode(ValueAnimator.REVERSE);
        logoAnimatorFour.setDuration(300);
        logoAnimatorFour.setStartDelay(300);
        logoAnimatorFour.start();
    }

    @Override
    public void onBackPressed() {
        // Drops the pending launch and the running fetch, whose result would post or start one,
        // so MainActivity does not open after the user backed out.
        if (sliderTask != null) {
            sliderTask.cancel(true);
        }
        uiHandler.removeCallbacks(delayedLaunch);

        finish();
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SplashScreenActivity", "ON CREATE");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);

        fileStore = new FileStore(this);
        dateFormatter = new ApiConfig();

        logoImageOne = findViewById(R.id.hangoutTvOne);
        logoImageTwo = findViewById(R.id.hangoutTvTwo);
        logoImageThree = findViewById(R.id.hangoutTvThree);
        logoImageFour = findViewById(R.id.hangoutTvFour);

        logoImageOne.setVisibility(View.VISIBLE);
        logoImageTwo.setVisibility(View.VISIBLE);
        logoImageThree.setVisibility(View.VISIBLE);
        logoImageFour.setVisibility(View.VISIBLE);

        versionText = findViewById(R.id.txt_app_version);
        activityContext = this;

        messageText = findViewById(R.id.txt_message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            // A failed lookup only skips setting the version text.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            versionText.setText(appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        preferenceHelper = new DialogHelper();

        setLogosVisible(true);

        agreementLayout = findViewById(R.id.layoutAgreement);

        loadingText = findViewById(R.id.txt_loading);
        loadingText.setText(R.string.txt_initalizing);
        // Counts down 16 s in 1 s ticks. Above 12000 ms left the initializing text stays,
        // 9000–12000 shows please-wait, 5000–8000 loading and 1000–4000 almost-done. Between
        // ranges, e.g. at 8500 ms, the previous text stays, and onFinish changes nothing, so the
        // last message holds.
        loadingTimer = new CountDownTimer(16000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                Log.d(SplashScreenActivity.class.getSimpleName(), "" + millisUntilFinished);
                if (millisUntilFinished >= 1000 && millisUntilFinished <= 4000) {
                    loadingText.setText(R.string.txt_loading_almost_done);
                }
                if (millisUntilFinished >= 5000 && millisUntilFinished <= 8000) {
                    loadingText.setText(R.string.txt_loading);
                }
                if (millisUntilFinished >= 9000 && millisUntilFinished <= 12000) {
                    loadingText.setText(R.string.txt_please_wait);
                }
                if (millisUntilFinished < 12000) {
                }
                if (millisUntilFinished == 12000) {
                }
            }

            @Override
            public void onFinish() {

            }
        };
        loadingTimer.start();

        startLogoAnimations();

        // Building the overlay also posts delayedLaunch, which is why this must come after
        // startLogoAnimations above.
        if (!preferenceHelper.getBoolean(getApplicationContext(),
                "prefFirstLaunch"))  {
            setupIntroOverlay();
        }

       // In this class only launchMainActivity clears the flag, so false means a launch already
       // happened and the splash is skipped.
       if (AppConstants.splashEnabled) {
            try {
                // Whole days between the two dates, across months and years: a sync on 30
                // November and a start on 3 December give 3, which triggers a refresh once it
                // reaches AppConstants.refreshIntervalDays. Rounding absorbs a daylight-saving
                // hour. Without a stored sync date the cache counts as synced today.
                Calendar currentDay = dateFormatter.parseDate(
                        dateFormatter.currentDate());

                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                Calendar lastSyncDay = dateFormatter.parseDate(
                        preferences.getString(AppConstants.IntentExtras.prefLastSyncDate, dateFormatter.currentDate()));

                int daysSinceLastSync = (int) Math.round((currentDay.getTimeInMillis()
                        - lastSyncDay.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));

                // Deleting both caches makes the fetch below go to the network and then store a
                // fresh sync date; the deletion has to finish before startSliderFetch checks for
                // the file.
                if (daysSinceLastSync >= AppConstants.refreshIntervalDays) {
                    Log.d(SplashScreenActivity.class.getSimpleName(), "" + lastSyncDay.getTime());
                    if (fileStore.exists("SliderJson.txt")) {
                        fileStore.delete("SliderJson.txt");
                    }

                    if (fileStore.exists("TabData.txt")) {
                        fileStore.delete("TabData.txt");
                    }

                    // The timer's next tick that falls inside one of its ranges replaces this
                    // message.
                    loadingText.setText(R.string.toast_library_refresh);
                    preferenceHelper.clearLibraryCache(activityContext);
                }
            } catch (ParseException e) {
                // An unparsable date skips the refresh but still starts the fetch.
                e.printStackTrace();
            }

            startSliderFetch();
        } else {
            launchMainActivity();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("SplashScreenActivity", "ON DESTROY");

        super.onDestroy();

        // Drops a pending launch, the running fetch that could post one and the loading
        // countdown, so none of them runs after the activity is gone.
        if (sliderTask != null) {
            sliderTask.cancel(true);
        }
        uiHandler.removeCallbacks(delayedLaunch);
        loadingTimer.cancel();
    }

    public static int getSplashDelay() {
        return splashDelayMs;
    }
}
