/*
 * Home screen that starts and binds the music player service, wires the home buttons, and routes
 * to another screen based on intent extras or a dynamic link. onCreate checks storage and counts
 * launches before building the layout, and it skips routing when it is rebuilding from saved
 * state. The service connection fills the static playerService, which the currently playing
 * button, logOut and shutdownServices read. Quitting from the exit dialog, losing storage in
 * onResume, and a finishing onDestroy all call shutdownServices. That method encodes the app
 * folder, cancels the download tasks kept as statics on the download activities, and stops the
 * player. Request codes 777 and 888 link startActivityForResult calls to onActivityResult.
 */
package com.renmebex.kalangan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renmebex.kalangan.event.EventListActivity;
import com.renmebex.kalangan.loginModule.ChangePasswordActivity;
import com.renmebex.kalangan.loginModule.LoginActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerActivity;
import com.renmebex.kalangan.musicplayer.MusicPlayerService;
import com.renmebex.kalangan.tab.AlbumDetailsActivity;
import com.renmebex.kalangan.tab.OnlineLibraryActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ActivityRouter;
import unnamed.AdManager;
import unnamed.AppDataStore;
import unnamed.BaseActivity;
import unnamed.CacheCleaner;
import unnamed.DialogHelper;
import unnamed.DynamicLinkClient;
import unnamed.MusicPlayerService2;
import unnamed.PendingLinkData;
import unnamed.ProviderInfo;
import unnamed.StateHolder;
import unnamed.UserSession;
import unnamed.ViewRegistry;

/**
 * Uses the view setup and setupActionBar from BaseActivity. Every field is public, and
 * playerService is static.
 */
public class MainActivity extends BaseActivity
{
    /**
     * Static, so it is shared by every instance. It is null until onServiceConnected runs and is
     * set back to null in onServiceDisconnected; callers check for null before use.
     */
    public static MusicPlayerService2 playerService;
    public Intent navigationIntent;
    public FirebaseAuth                firebaseAuth;
    public DialogHelper           dialogHelper;
    /**
     * Only encodeFiles uses it, on the app's private home directory.
     */
    public ViewRegistry fileEncoder = new ViewRegistry();
    public AppDataStore sessionManager;
    /**
     * Created in onCreate and queried again in onResume. The download button uses it to block work
     * while media is scanning.
     */
    public StateHolder storageChecker;
    /**
     * Never prepared or played here; onDestroy releases it on every destroy.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Dialog                      exitDialog;
    /**
     * loggedIn is read again from sessionManager on each options-item tap. storageAvailable is set
     * in onCreate and onResume and decides whether the layout is built and whether
     * shutdownServices encodes.
     */
    public boolean loggedIn, storageAvailable;
    public ServiceConnection serviceConnection;
    public String launchSource;
    public Toolbar toolbar;
    public MenuItem changePasswordMenuItem, loginMenuItem;
    public AlertDialog alertDialog = null;
    public GoogleSignInClient    googleSignInClient;
    /**
     * True only when onCreate gets a bundle written by onSaveInstanceState. It stops a recreated
     * activity from running routeIntent and reopening the same target screen, and it is reset to
     * false at the end of onCreate and in onResume.
     */
    public boolean stateRestored = false;
    public ImageButton downloadButton;
    public ImageButton currentlyPlayingButton;
    public ImageButton bookmarksButton;
    public ImageButton highlightsButton;
    public ImageButton libraryButton;
    public ImageButton myAlbumsButton;
    public ImageButton infoButton;
    public ImageButton eventButton;

    /**
     * Builds one connection per instance. Because playerService is static, whichever instance
     * connects or disconnects last decides its value.
     */
    public MainActivity() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                playerService = MusicPlayerService2.Stub.asInterface(arg1);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                playerService = null;
            }
        };
    }

    /**
     * The completion listener is empty, so the result of the sign-out is ignored. Because the
     * listener is tied to this activity, it is dropped if the activity stops first.
     */
    public final void signOutGoogle() {
        googleSignInClient.signOut()
                .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    public final void startChangePassword() {
        Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
        // Code 777 matches the onActivityResult branch that shows the message returned by the
        // password screen.
        startActivityForResult(intent, 777);
    }

    /**
     * Removes the stored session key, goes through the current Firebase user's provider entries
     * (skipping null ones), stops the player, and halts downloads. It shows a toast but does not
     * finish or recreate the activity.
     */
    public final void logOut(){
        sessionManager.removeKey(AppConstants.SessionKeys.sessionKey);
        if(firebaseAuth.getCurrentUser() != null) {
            List<? extends ProviderInfo> providerInfo = firebaseAuth.getCurrentUser().getProviderData();
            if(providerInfo.size() != 0) {
                for (ProviderInfo info : providerInfo) {
                    if(info != null) {
                        if(info.getProviderId().equalsIgnoreCase(AppConstants.AccountKeys.googleProviderId)) {
                            AdManager.getInstance().release();
                        } else {
                            signOutGoogle();
                        }
                    }
                }
            }
        }

        if(playerService != null){
            try {
                // Stop and destroy run only while something is playing; a paused player is left as
                // it is.
                if(playerService.isPlaying()){
                    playerService.stop();
                    playerService.destroy();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        new DownloadManagerNewActivity().stopDownloads();
        if(DownloadManagerActivity.pendingTask!=null){
            DownloadManagerActivity.pendingTask.cancel(true);
        }
        // Cleared after cancelling so that the download button and the exit dialog, which test
        // this static for null, no longer report a download in progress.
        DownloadManagerActivity.pendingTask = null;
        Toast.makeText(MainActivity.this, R.string.toast_logout_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Routing table. A splash launch with no action opens the online library. The album route
     * opens album details for albumName. The action "notification" opens the event list. Any other
     * input leaves the user on the home screen. launchSource always comes from getIntent(), which
     * onNewIntent here does not replace.
     */
    public final void routeIntent(String action, String albumName){
        launchSource = getIntent().getStringExtra(AppConstants.IntentExtras.launchSourceExtra);
        Intent intent;
        // The splash branch needs action to be null, so a splash launch that carries an action
        // falls through to the album and notification checks.
        if(launchSource != null && launchSource.equals("SplashScreenActivity") && action == null){
            navigationIntent = new Intent(getApplicationContext(), OnlineLibraryActivity.class);
            intent = navigationIntent;
        } else if (action != null && action.equalsIgnoreCase(AppConstants.ButtonConstants.albumRoute)){
            intent = new Intent(getApplicationContext(), AlbumDetailsActivity.class);
            intent.putExtra(AppConstants.IntentExtras.albumNameExtra, albumName);
            // Tags the album screen as if it were opened from the event list.
            intent.putExtra(AppConstants.IntentExtras.launchSourceExtra, "EventListActivity");
        }else if (action != null && action.equalsIgnoreCase("notification")){
            intent = new Intent(getApplicationContext(), EventListActivity.class);
            intent.putExtra("action", action);
        }else {
            return;
        }
        startActivity(intent);
    }


    /**
     * Called from both onCreate and onResume. The pending link is fetched asynchronously, and both
     * listeners are bound to this activity, so they are removed if it stops before the task
     * completes.
     */
    public final void handleDynamicLink() {

        // The success listener opens the screen the deep link points to.
        DynamicLinkClient.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingLinkData>() {
                    @Override
                    public void onSuccess(PendingLinkData pendingDynamicLinkData) {

                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if(deepLink == null){
                            return;
                        }
                        // A link is acted on once: later calls, from onResume among them, find
                        // none in the intent.
                        getIntent().setData(null);
                        // Path is /<route>[/<album_name>], underscores standing for spaces
                        String []pathSegments = deepLink.getPath().split("/");
                        if (pathSegments == null){
                            return;
                        }
                        try {
                            String prefix = null;
                            String name = null;

                            // Because the path starts with "/", split yields an empty first
                            // element. For example, "/route/My_Book" gives ["", "route",
                            // "My_Book"], so prefix is "route" and name is "My Book". A
                            // two-segment path such as "/route" leaves name null.
                            if(pathSegments.length >= 3){
                                prefix = pathSegments[1];
                                name = pathSegments[2].replace("_", " ");
                            } else {
                                // A path with nothing after the slash has no element 1. The
                                // exception is thrown here and absorbed by the surrounding catch,
                                // so no screen opens.
                                prefix = pathSegments[1];
                            }

                            Intent intent;
                            // The prefix is compared case-insensitively against the album and
                            // library route constants; any other prefix opens nothing.
                            if (prefix.equalsIgnoreCase(AppConstants.ButtonConstants.albumRoute)) {
                                intent = new Intent(getApplicationContext(), AlbumDetailsActivity.class);
                                intent.putExtra(AppConstants.IntentExtras.albumNameExtra, name);
                                intent.putExtra(AppConstants.IntentExtras.launchSourceExtra, "EventListActivity");
                            } else if(prefix.equalsIgnoreCase(AppConstants.ButtonConstants.libraryRoute)){
                                navigationIntent = new Intent(getApplicationContext(), OnlineLibraryActivity.class);
                                intent = navigationIntent;
                            } else {
                                return;
                            }
                            startActivity(intent);
                        } catch (Exception e){
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures to read the link are only logged, and the home screen stays as
                        // it is.
                        Log.w("AllAlbumsActivity", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * For each signing certificate of the app's package, computes the digest with the "SHA"
     * algorithm (SHA-1 in the JDK) and logs it as Base64 at debug level. Base64.DEFAULT adds a
     * trailing newline to the logged value.
     */
    public final void logKeyHash(){
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.renmebex.kalangan",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("KeyHash:", e.toString());
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e("KeyHash:", e.toString());
        }
    }

    /**
     * Requires that all eight button fields are already assigned; onCreate looks them up just
     * before calling this method. Each listener opens a screen, most of them through the shared
     * navigationIntent field.
     */
    public final void setupClickListeners() {
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationIntent = new Intent(getApplicationContext(), OnlineLibraryActivity.class);
                startActivity(navigationIntent);

            }
        });
        myAlbumsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationIntent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
                startActivity(navigationIntent);
            }
        });
        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationIntent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
                // The launch source extra tells the bookmark list which screen opened it; the
                // highlights button below sends the same tag.
                navigationIntent.putExtra(AppConstants.IntentExtras.launchSourceExtra, "AllAlbumsActivity");
                startActivity(navigationIntent);
            }
        });
        highlightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationIntent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
                navigationIntent.putExtra(AppConstants.IntentExtras.launchSourceExtra, "AllAlbumsActivity");
                startActivity(navigationIntent);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decision order. While media is scanning, show a toast only. If either old-style
                // download task exists, show a toast and open DownloadManagerActivity. If the new
                // manager has a nonzero pendingDownloads count, open it with the alert tag.
                // Otherwise report that no download is running.
                if(!storageChecker.isMediaScanning(MainActivity.this)){
                    if(DownloadManagerActivity.downloadTask !=null || DownloadManagerActivity.pendingTask!=null){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), DownloadManagerActivity.class);
                        intent.putExtra("TAG", "AllAlbumsActivity-DownloadInProgress");
                        startActivity(intent);
                        return;
                    }
                    if(DownloadManagerNewActivity.pendingDownloads != 0){
                        // This local variable hides the field, so this branch leaves the field
                        // unchanged.
                        Intent navigationIntent = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
                        navigationIntent.putExtra("TAG", "AllAlbumsActivity-SHOW_ALERT");
                        startActivity(navigationIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_no_currently_donwload), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_media_scaning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        currentlyPlayingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Before the service binds, or after it disconnects, nothing is playing.
                    if(playerService != null && playerService.isPlaying()){
                        // The playlist entry holds the chapter index as decimal text at index 0,
                        // then the book name at 2 and the bookmark and highlight positions at 3
                        // and 4. Index 1 (the chapter title) is not read here.
                        String []track = playerService.getTrackInfo();
                        if(track != null) {
                            Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                            // Element 0 is parsed as a decimal int for the album id extra.
                            // Elements 2, 3 and 4 become the title, author and narrator extras.
                            intent.putExtra(AppConstants.IntentExtras.albumIdExtra, Integer.parseInt(track[0]));
                            intent.putExtra(AppConstants.IntentExtras.titleExtra, track[2]);
                            intent.putExtra(AppConstants.IntentExtras.authorExtra, track[3]);
                            intent.putExtra(AppConstants.IntentExtras.narratorExtra, track[4]);
                            intent.putExtra(AppConstants.IntentExtras.launchSourceExtra, "SHORTCUT-MENU-ON-HOME-SCREEN");
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_track_playing), Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info button opens the same options menu that onCreateOptionsMenu inflates.
                openOptionsMenu();
            }
        });
        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationIntent = new Intent(getApplicationContext(), EventListActivity.class);
                startActivity(navigationIntent);
            }
        });
    }

    /**
     * A new dialog is built on each back press and is not stored in exitDialog. Quit shuts
     * everything down and finishes, minimise sends the task to the back, cancel only dismisses,
     * and the rate-us row opens the store listing.
     */
    public void showExitDialog(){
        final Dialog dialog = new Dialog(MainActivity.this);
        // The no-title feature must be requested before setContentView; Android rejects the
        // request once content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_exit_with_ratus);
        dialog.setCancelable(true);
        TextView    title     = dialog.findViewById(R.id.download_dialog_title);
        TextView    message   = dialog.findViewById(R.id.download_dialog_msg);
        TextView rateUs = dialog.findViewById(R.id.textviewRateUs);
        RelativeLayout layoutRateUs = dialog.findViewById(R.id.layoutRateUs);

        title.setText(getResources().getString(R.string.txt_title_exit_app));
        dialogHelper.getPrefInt(getApplicationContext(), AppConstants.RatePrefKeys.launchCountKey,0);
        layoutRateUs.setVisibility(View.VISIBLE);
        // With no download task and no pending task, the normal exit text is shown. If either
        // exists, the other string is shown instead, because quitting cancels them through
        // shutdownServices.
        message.setText(DownloadManagerActivity.downloadTask == null && DownloadManagerActivity.pendingTask== null? getResources().getString(R.string.text_download_message): getResources().getString(R.string.txt_donwloading_cancel));
        Button btnPositive = dialog.findViewById(R.id.btn_positive);
        Button btnNutral = dialog.findViewById(R.id.btn_nutral);
        Button btnNagative = dialog.findViewById(R.id.btn_negative);
        btnPositive.setText(getResources().getString(R.string.quit_button));
        btnNutral.setText(getResources().getString(R.string.button_minimise));
        btnNagative.setText(getResources().getString(R.string.button_cancel));
        btnPositive.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        // Runs before finish() while the application context is still in use.
                        // onDestroy runs shutdownServices again because isFinishing() is then
                        // true.
                        shutdownServices();
                        System.gc();
                        Log.d("AllAlbumsActivity", "Exited From Audio Book App");
                        finish();
                    }
                });
        btnNutral.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        // Passing true moves the whole task to the back without finishing it, so
                        // the activity, the binding and playback all stay alive.
                        moveTaskToBack(true);
                    }
                });
        btnNagative.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rated flag is saved before the store listing opens, so it is recorded even
                // if no store app handles the intent.
                dialogHelper.markRated(getApplicationContext(), AppConstants.RatePrefKeys.rateUsKey, true);
                String appPackageName = "com.renmebex.kalangan";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the session user's first name, last name and email, each appended to a label string. A
     * null email is shown as the text "null". The buttons log out, open change-password, or
     * cancel.
     */
    public final void showUserInfoDialog(){
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_user_info);
        dialog.setCancelable(true);
        TextView    title     = dialog.findViewById(R.id.textViewTitle);
        TextView    firstName   = dialog.findViewById(R.id.textViewFirstName);
        TextView    lastName   = dialog.findViewById(R.id.textViewLastName);
        TextView    email   = dialog.findViewById(R.id.textViewEmail);

        title.setText(R.string.txt_userInfo);
        Button btnPositive = dialog.findViewById(R.id.btn_positive);
        Button btnNutral = dialog.findViewById(R.id.btn_nutral);
        Button btnNagative = dialog.findViewById(R.id.btn_negative);
        btnPositive.setText(getResources().getString(R.string.btn_logout));
        btnNutral.setText(getResources().getString(R.string.btn_changePassword));
        btnNagative.setText(getResources().getString(R.string.button_cancel));
        UserSession userSession = sessionManager.getUserSession();
        String username = "";
        if(userSession.getEmail() != null){
            username = userSession.getEmail();
        } else {
            username = "null";
        }
        firstName.setText(getResources().getString(R.string.txt_name).concat(userSession.getFirstName()));
        lastName.setText(getResources().getString(R.string.txt_lastName).concat(userSession.getLastName()));
        email.setText(getResources().getString(R.string.txt_email).concat(username));
        btnPositive.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // logOut runs before the dismiss, so its toast appears while the dialog is
                        // closing.
                        logOut();
                        dialog.dismiss();
                    }
                });
        btnNutral.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startChangePassword();
                        dialog.dismiss();
                    }
                });
        btnNagative.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 777 || requestCode == 888) {
            if (requestCode == 777 && resultCode == RESULT_OK) {
                String message = data.getStringExtra(AppConstants.IntentExtras.messageExtra);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if (requestCode == 888 && resultCode == RESULT_OK) {
                String message = data.getStringExtra(AppConstants.IntentExtras.messageExtra);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The default back behaviour is replaced, so back never finishes the activity directly;
        // leaving always goes through the exit dialog.
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        storageChecker = new StateHolder();
        dialogHelper = new DialogHelper();
        storageAvailable = storageChecker.isStorageAvailable();
        if(savedInstanceState != null) {
            stateRestored = savedInstanceState.getBoolean(AppConstants.ButtonConstants.stateRestoredKey);
        }

        firebaseAuth = FirebaseAuth.getInstance();
        // Create GoogleSignInOptions
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.google_request_token))
                        .requestEmail()
                        .build());

        // The launch counter is read, passed through incrementPrefInt, and the returned value is
        // saved under the same key.
        int launchCount = dialogHelper.getPrefInt(MainActivity.this, AppConstants.RatePrefKeys.launchCountKey, 0);
        launchCount = dialogHelper.incrementPrefInt(MainActivity.this, AppConstants.RatePrefKeys.launchCountKey, launchCount);
        dialogHelper.savePrefInt(MainActivity.this, AppConstants.RatePrefKeys.launchCountKey, launchCount);
        /* Load Ads */
        MobileAds.initialize(this);
        // Starting the service before binding keeps it running as a started service after this
        // activity unbinds.
        startService(new Intent(getApplicationContext(), MusicPlayerService.class));
        // Without storage, the layout, buttons, sessionManager and service binding are all
        // skipped, and onResume then shows a toast and finishes the activity.
        if(storageAvailable) {
            setContentView(R.layout.home_screen_layout);
            toolbar = dialogHelper.findToolbarById(MainActivity.this, R.id.toolbar_home);
            toolbar.setNavigationIcon(R.drawable.ic_alert);
            setupActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.startActivity(new Intent(MainActivity.this.getApplicationContext(), EventListActivity.class));
                }
            });
            sessionManager = new AppDataStore(MainActivity.this);
            // The open-events extra puts the event list on top of the home screen.
            boolean isOpenEvents = getIntent().getBooleanExtra(AppConstants.IntentExtras.openEventsExtra, false);
            if(isOpenEvents){
                Intent notificationIntent = new Intent(getApplicationContext(), EventListActivity.class);
                notificationIntent.putExtra(AppConstants.IntentExtras.openEventsExtra, true);
                startActivity(notificationIntent);
            }
            logKeyHash();

            // The topic subscription and unsubscription are repeated on every create.
            FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.TopicNames.subscribeTopic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConstants.TopicNames.unsubscribeTopic);
            String action = getIntent().getStringExtra("action");
            String albumName = getIntent().getStringExtra("albumName");
            // Routing is skipped when rebuilding from saved state, so the screen it would open is
            // not stacked a second time.
            if(!stateRestored) {
                routeIntent(action, albumName);
            }

            downloadButton = findViewById(R.id.button_download);
            currentlyPlayingButton = findViewById(R.id.button_currently_playing);
            bookmarksButton = findViewById(R.id.button_bookmarks);
            highlightsButton = findViewById(R.id.button_highlights);
            infoButton = findViewById(R.id.image_button_info);
            eventButton = findViewById(R.id.image_button_event);
            libraryButton = findViewById(R.id.button_library);
            myAlbumsButton = findViewById(R.id.button_my_albums);
            // The directory is created before encodeFiles, which works on the same path.
            createAppDirectory();
            encodeFiles();
            // The binding is made on the application context, so unbinding in onDestroy and
            // shutdownServices must also use the application context.
            getApplicationContext().bindService(new Intent(getApplicationContext(), MusicPlayerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
            setupClickListeners();

        }
        // Runs whether or not storage is available.
        handleDynamicLink();
        stateRestored = false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (exitDialog != null && exitDialog.isShowing())
        {
            exitDialog.dismiss();
        }
        // isFinishing() tells a real exit apart from a configuration-change destroy. Only a real
        // exit shuts services down and clears the router and the cache.
        if(isFinishing()){
            Log.d("AllAlbumsActivity", "on AllAlbumsActivity Destroy.");
            shutdownServices();
            new ActivityRouter(MainActivity.this.getApplicationContext()).clearAll();
            new CacheCleaner(getApplicationContext()).clean();
            if(alertDialog != null){
                alertDialog.dismiss();
            }
        } else if (sessionManager != null) {
            // sessionManager is set in the onCreate block that binds. A recreated instance binds
            // its own connection, so this one is released.
            getApplicationContext().unbindService(serviceConnection);
        }
        // Released on every destroy, whether the activity is finishing or being recreated.
        mediaPlayer.release();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Action and album are read from the new intent, but routeIntent still reads the launch
        // source from the original intent.
        String action = intent.getStringExtra("action");
        String albumName = intent.getStringExtra("albumName");
        routeIntent(action, albumName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent = null;
        // Read again on every tap, so the menu reflects logins and logouts made since the menu was
        // built.
        loggedIn = sessionManager.isLoggedIn();
        switch (item.getItemId())
        {
            case R.id.menuItemLogin:
                // The login item does nothing when the user is already logged in.
                if (!loggedIn) {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivityForResult(intent, 888);
                }
                break;
            case R.id.menu_about:
                intent =new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_more_app:
                // Opens the store's publisher search through the market scheme.
                CharSequence strAppName = "Sonic Octaves Pvt. Ltd.";
                intent = new Intent(Intent.ACTION_VIEW);
                String url = "market://search?q=pub:" + strAppName;
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.menu_help:
                String link = "http://helpdesk.example/support";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
                break;
            case R.id.privacy_policy:
                String privacyUrl = "http://www.listenapp.example/support/agreement/privacypolicy.html";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(privacyUrl));
                startActivity(intent);
                break;
            case R.id.termsAndConditions:
                String termsUrl = "http://www.listenapp.example/support/agreement/terms.html";
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(termsUrl));
                startActivity(intent);
                break;
            case R.id.publisherLogin:
                // Appends the current time in milliseconds after "?=", so the URL is different on
                // every tap.
                String publisheUrl = AppConstants.publisherUrl.concat("?=" + System.currentTimeMillis());
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(publisheUrl));
                startActivity(intent);
                break;
            case R.id.action_userinfo:
                // When logged in, shows the user info dialog; otherwise starts login with code
                // 888.
                if (loggedIn) {
                    showUserInfoDialog();
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivityForResult(intent, 888);
                }
                break;
            case R.id.menuItemChangePassword:
                if (loggedIn) {
                     intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                     startActivityForResult(intent, 777);
                }
                break;
            case R.id.shear_app:
                String shearBody;
                shearBody = "\nHi!\nRight now I am using " + getResources().getString(R.string.app_label) +" \nI liked it very much and thought I should share it with you as I know you would like it too.\n\nCheck it out & download at: \nhttp://play.google.com/store/apps/details?id=com.renmebex.kalangan";

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Superb Audio App from Harbor Tone");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shearBody);
                sharingIntent.putExtra("sms_body", shearBody);
                // The chooser lets the user pick the app that sends the share text.
                intent = Intent.createChooser(sharingIntent, "Share what you are listening !");
                startActivity(intent);
                break;
            case R.id.rateUs:
                dialogHelper.markRated(getApplicationContext(), AppConstants.RatePrefKeys.rateUsKey, true);
                String appPackageName = "com.renmebex.kalangan";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ids that no case handles.
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // These references are stored but not changed here; the menu keeps the items as inflated.
        loginMenuItem = menu.findItem(R.id.menuItemLogin);
        changePasswordMenuItem = menu.findItem(R.id.menuItemChangePassword);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks storage again on every resume. If storage is gone, it shows a toast, shuts services
     * down and finishes the activity, then still resets stateRestored and checks for a dynamic
     * link.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.getCurrentUser();
        storageAvailable = storageChecker.isStorageAvailable();
        if(!storageAvailable) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_external_storage_not_avalibale), Toast.LENGTH_SHORT).show();
            shutdownServices();
            System.gc();
            Log.d("AllAlbumsActivity", "Exited From Audio Book App");
            finish();
        }
        stateRestored = false;
        handleDynamicLink();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("AllAlbumsActivity", "onSave instace state");
        // Writing true makes the next onCreate skip routeIntent for the recreated activity.
        savedInstanceState.putBoolean(AppConstants.ButtonConstants.stateRestoredKey, true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.getCurrentUser();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        Log.d("AllAlbumsActivity", "onUserLeaveHint is call");
    }

    /**
     * Makes sure the private external home directory exists and contains a .nomedia file, which
     * keeps media scanners out of it. If getExternalFilesDir returns null, the exception is caught
     * and only printed.
     */
    public final void createAppDirectory(){
        try {

            File home=getExternalFilesDir(".system data/SO/android/secured");
            if(!home.exists()){
                home.mkdir();
                Log.d("AllAlbumsActivity", "App Home Directory created (AUTO-DELETE ON UNINSTALL)");
            }
            File noMedia=new File(home,".nomedia");
            if(!noMedia.exists()){
                noMedia.createNewFile();
                Log.d("AllAlbumsActivity", ".nomedia created");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs encodeFolder twice on the home directory, once with each name and key pair from
     * AppConstants. The two boolean results are only logged. This runs at create time and again
     * during shutdown.
     */
    public final void encodeFiles(){
        File home = getExternalFilesDir(".system data/SO/android/secured");
        Log.d("AllAlbumsActivity", "Encoding Files Inside : "+ home.getAbsolutePath());

        boolean sofEncoded =	fileEncoder.encodeFolder(home,
                AppConstants.EncodingKeys.sofName, AppConstants.EncodingKeys.sofKey);
        Log.d("AllAlbumsActivity", "SOF Encoding - "+sofEncoded);

        boolean soxEncoded =fileEncoder.encodeFolder(home,
                AppConstants.EncodingKeys.soxName, AppConstants.EncodingKeys.soxKey);
        Log.d("AllAlbumsActivity", "SOX Encoding - "+soxEncoded);
    }

    /**
     * Shuts down in order: set the shutdown flag, encode if storage is present, stop the new
     * download manager, cancel and clear both old download tasks, clear the download router, then
     * stop, destroy and unbind the player. An exception at any step is printed and skips every
     * step after it.
     */
    public final void shutdownServices()
    {
        try
        {
            // Set before any other step, so it stays true even if a later step throws.
            AppConstants.shuttingDown = true;
            if(storageAvailable) {
                encodeFiles();
            }
            DownloadManagerNewActivity downloadManager = new DownloadManagerNewActivity();
            downloadManager.stopDownloads();
            downloadManager.releaseResources();
            if (DownloadManagerActivity.downloadTask != null)
            {
                DownloadManagerActivity.downloadTask.cancel(true);
            }
            if (DownloadManagerActivity.pendingTask != null)
            {
                DownloadManagerActivity.pendingTask.cancel(true);
            }
            DownloadManagerActivity.downloadTask = null;
            DownloadManagerActivity.pendingTask = null;
            if (DownloadManagerActivity.activityRouter != null)
            {
                DownloadManagerActivity.activityRouter.clear();
            }


            Log.d("AllAlbumsActivity", "Attempting Music Player to Stop");
            // Unbinding only happens when playerService is non-null, which means the connection
            // had delivered the service.
            if (playerService != null)
            {
                playerService.stop();
                playerService.destroy();
                Log.d("AllAlbumsActivity", serviceConnection.toString());
                if (serviceConnection != null)
                {
                    getApplicationContext().unbindService(serviceConnection);
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        } catch (IllegalStateException exception)
        {
            exception.printStackTrace();
        } catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
