/*
 * Shows the chapters of one track in a list, plays a downloaded chapter through the shared player
 * service, offers to download chapters that are missing, and handles deleting selected chapters,
 * deleting the whole track, and replace or update prompts. onCreate reads the track id, caller and
 * album id from the launching intent, loads the album info and any pending download state, then
 * wires the row click and multi-choice listeners. onResume calls refreshChapters, which reloads
 * the chapters from AppDataStore and rebuilds the adapter, or launches the download screen for
 * request 333 when no chapters are stored. A broadcast on the update-UI action, or RESULT_OK for
 * request 333, runs refreshChapters again. Static fields here and on the download manager
 * activities are shared with other screens, and onCreate stores this instance in
 * DownloadManagerNewActivity.currentActivity.
 */
package com.renmebex.kalangan;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renmebex.kalangan.musicplayer.MusicPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AlbumInfo;
import unnamed.AppConstants;
import unnamed.AppDataStore;
import unnamed.BaseActivity;
import unnamed.ChapterAdapter;
import unnamed.CustomDialogBuilder;
import unnamed.DialogHelper;
import unnamed.DownloadPermissionChecker;
import unnamed.MusicPlayerService2;
import unnamed.PurchaseInfo;
import unnamed.StateHolder;
import unnamed.Track;

public class ChapterListActivity extends BaseActivity {
    /**
     * Static, so every instance shares it: each refreshChapters call replaces it with a new
     * adapter over this instance's chapterItems, and the most recent call wins.
     */
    public static ChapterAdapter chapterAdapter;
    /**
     * Static copy of the EXTRA_ALBUM_ID extra, set in onCreate and passed on to every download
     * intent this screen builds.
     */
    public static String albumId;
    /**
     * Static; set through setSelectedChapter just before the single-chapter download screen is
     * started from promptDownload, and read back through getSelectedChapter.
     */
    public static Track selectedChapter;
    public Intent intent;
    /**
     * Taken from EXTRA_TRACK_ID; onCreate calls contains on it straight away, so the launching
     * intent must carry this extra.
     */
    public String trackId;
    /**
     * Filled from AppDataStore.getChapters in refreshChapters, and that same array fills
     * chapterItems, so chapters[i] and chapterItems.get(i) describe the same list row.
     */
    public Track chapters[];
    public ListView chapterList;
    public MusicPlayerService2 playerService = MainActivity.playerService; // Needed to check if current chapter is
                                                                            // playing
    public ArrayList<Track> chapterItems = new ArrayList<>();
    /**
     * Tracks gathered from the checked rows when the delete action is chosen; cleared before each
     * gathering and again after a confirmed deletion.
     */
    public ArrayList<Track> selectedItems = new ArrayList<>();
    public AppDataStore chapterDb;
    public Boolean ready;
    /**
     * Per-track folder under the app's external files directory; chapter files in it are named
     * getFileName() plus FILE_EXTENSION, and it is computed lazily where it is used.
     */
    public File chapterDir;
    /**
     * Defaults to -1 when EXTRA_REQUESTED_INDEX is absent; the click handler compares the clicked
     * row with the playing chapter only while it is -1.
     */
    public int requestedIndex = -1;
    public RelativeLayout downloadOptionLayout, downloadOptionLayoutUpdate;
    public Dialog loadingDialog;
    /**
     * callerName comes from EXTRA_CALLER and is dereferenced with equals in several places, so it
     * must be present; pendingAction records ACTION_UPDATE or ACTION_REPLACE when the matching
     * button is pressed.
     */
    public String callerName, pendingAction;
    public Toolbar toolbar;
    public View updateNotice;
    public boolean matchesPlaying = false;
    /**
     * Mirrors whether the update banner is currently shown; toggleUpdateNotice reads and flips it,
     * and it starts false to match the banner being hidden in onCreate.
     */
    public boolean updateNoticeVisible = false;
    public ImageButton titleBackButton, titleMenuButton;
    public TextView windowTitle;
    public Animation openAnimation, closeAnimation;
    /**
     * Used only for isMediaScanRunning checks before a download or update is started.
     */
    public StateHolder fileUtils = new StateHolder();
    public String sourceScreen;

    public Button positiveButton, neutralButton, negativeButton;
    public TextView dialogMessage;
    /**
     * Supplies the toolbar, the pending download status, network availability and the isReady
     * check used before download screens are launched.
     */
    public DialogHelper downloadUtils;
    /**
     * Album info loaded in onCreate; setupUpdateButtons reads its track key and promptReplace
     * passes it to the permission check.
     */
    public AlbumInfo trackInfo;
    public DownloadPermissionChecker permissionChecker;
    // Variable to store the state of download
    public String downloadState = null;
    /**
     * chapterDownloaded is recomputed on every row click from the chapter's stored status.
     */
    public boolean chapterDownloaded = false, hasPendingChange = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // Receiver to update UI on download status change
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ChapterListActivity", "Received a broadcast to update UI");
            refreshChapters();
        }
    };
    // Receiver to update UI on download status change
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ChapterListActivity", "Received a broadcast to update Download UI");
            refreshChapters();
        }
    };

    /**
     * Activity result call back function
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333 && resultCode == RESULT_OK) {
            refreshChapters();
        }

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setupToolbar and getDownloadStatus are called on it below, so this line
        // has to stay first.
        downloadUtils = new DialogHelper();
        setContentView(R.layout.list_layout);
        chapterList = findViewById(R.id.list);
        toolbar = downloadUtils.setupToolbar(ChapterListActivity.this, R.id.toolbar_home);
        downloadOptionLayout = findViewById(R.id.download_option_layout);
        dialogMessage = findViewById(R.id.download_dialog_msg_update);
        positiveButton = findViewById(R.id.btn_positive_update);
        neutralButton = findViewById(R.id.btn_nutral_update);
        negativeButton = findViewById(R.id.btn_negative_update);
        downloadOptionLayoutUpdate = findViewById(R.id.download_option_layout_update);
        updateNotice = findViewById(R.id.chapterlist_updatenotif);
        // Hidden at start to match updateNoticeVisible being false, so the first
        // toggleUpdateNotice call shows the banner.
        updateNotice.setVisibility(View.GONE);
        // The open and close animations are played by toggleUpdateNotice as the banner is shown or
        // hidden.
        openAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.open_drawer);
        closeAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.close_drawer);
        chapterDb = new AppDataStore(this);
        Log.d("ChapterListActivity", "ChapterListActivity started");
        // Other screens and the download flows below reach this screen through this static, using
        // it for dialogs, network checks and startActivityForResult.
        DownloadManagerNewActivity.currentActivity = this;
        intent = getIntent();
        permissionChecker = new DownloadPermissionChecker(getApplicationContext());
        trackId = intent.getStringExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID);
        sourceScreen = getIntent().getStringExtra(AppConstants.IntentExtras.EXTRA_SOURCE_SCREEN);

        /* Fetch AlbumInfo for a sample or a full track */
        if (trackId.contains(AppConstants.ButtonConstants.SAMPLE_SUFFIX)) { // Sample
            // track
            trackInfo = chapterDb.loadAlbumInfo(trackId, true);
        } else { // Full Track
            trackInfo = chapterDb.loadAlbumInfo(trackId, false);
        }

        //Check if there's any pending download for this Track.
        downloadState = downloadUtils.getDownloadStatus(trackInfo);
        // A non-null status means a download is pending, so the banner is shown and its buttons
        // are set up for that status.
        if (downloadState != null) {
            toggleUpdateNotice(false);
            setupUpdateButtons(downloadState, trackId);
        } else {
            // The "normal" fallback is what refreshChapters sends as the download option when no
            // pending status was found.
            downloadState = "normal";
        }
        // The folder path is built from trackId, so each track keeps its chapter files apart;
        // getExternalFilesDir creates the folder when it can.
        if (chapterDir == null) {
            chapterDir = getExternalFilesDir(".system data/SO/android/secured/" + trackId);
        }

        // callerName must be set before setupTitleBar, which calls equalsIgnoreCase on it; the
        // order of these lines matters.
        callerName = intent.getStringExtra(AppConstants.IntentExtras.EXTRA_CALLER);
        albumId = intent.getStringExtra(AppConstants.IntentExtras.EXTRA_ALBUM_ID);
        // Defaults to -1 when the extra is missing, which turns on the currently-playing check in
        // the click handler.
        requestedIndex = intent.getIntExtra(AppConstants.IntentExtras.EXTRA_REQUESTED_INDEX, -1);

        // Access Title bar
        setupTitleBar();

        // Without the list view no listeners are attached and only a toast reports that no tracks
        // were found.
        if (chapterList != null) {
            // A row click plays the chapter when it is downloaded, and otherwise offers a download
            // unless a chapter download is already pending.
            chapterList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int cindex, long arg3) {

                    if (ready = true) {
                        try {
                            //First check if this chapter is downloaded or not.
                            chapterDownloaded = chapterDb.getChapterStatus(chapterItems.get(cindex).getChapterId()) != 0;
                            // getChapterStatus returns 0 for a chapter that is not downloaded; any
                            // other value counts as downloaded.
                            if (chapterDownloaded) {
                                Log.d("ChapterListActivity", "chapter status" + chapterDb.getChapterStatus(chapterItems.get(cindex).getChapterId()));
                                try {
                                    // When isKeepPlaying reports true, keep-playing is turned off,
                                    // and the repeat mode cycled, before the new play request is made.
                                    if (getPlayerService(ChapterListActivity.this).isKeepPlaying()) {
                                        getPlayerService(ChapterListActivity.this).setKeepPlaying(false);
                                        getPlayerService(ChapterListActivity.this).cycleRepeatMode();
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // Stays false unless requestedIndex is -1, the service reports a
                                // ready playlist that is playing, and both the track id and the
                                // track number match the clicked row.
                                boolean isCurrentChapter = false;
                                // not loading any other album
                                if (requestedIndex == -1) {
                                    String[] currentPlaylist;
                                    if (getPlayerService(ChapterListActivity.this).isPlaylistReady() && getPlayerService(ChapterListActivity.this).isPlaying()) {
                                        currentPlaylist = getPlayerService(ChapterListActivity.this).getTrackInfo();
                                        if (currentPlaylist != null) {
                                            // The track info returned by the service is read
                                            // by position: index 1 is the track number, 2 the
                                            // track id, and (see the currently-playing menu) 0 the
                                            // list position, 3 the track title and 4 the album
                                            // title. Both the track id and the track number must
                                            // match, ignoring case, to flag the clicked row as the
                                            // one already playing.
                                            if (trackId.equalsIgnoreCase(currentPlaylist[2])) {
                                                // For example, with trackId "ab12", a clicked row
                                                // numbered "03" and service info whose index 2 is
                                                // "AB12" and index 1 is "03", both checks pass
                                                // ignoring case and the row is flagged as playing.
                                                if (chapters[cindex].getTrackNumber().equalsIgnoreCase(currentPlaylist[1])) {
                                                    isCurrentChapter = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                // play returns false when the playlist can't be built, which shows
                                // the error toast; on true the player screen gets the clicked
                                // position, the track id, this caller's name and the playing flag.
                                if (getPlayerService(ChapterListActivity.this).play(trackId, chapters[cindex].getTrackNumber(), 0, 0, 0, 0)) {
                                    Intent nextActivity = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                                    nextActivity.putExtra(AppConstants.IntentExtras.EXTRA_POSITION, cindex);
                                    nextActivity.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID, trackId);
                                    nextActivity.putExtra(AppConstants.IntentExtras.EXTRA_CALLER, "ChapterListActivity");
                                    nextActivity.putExtra(AppConstants.IntentExtras.EXTRA_MATCHES_PLAYING, isCurrentChapter);
                                    // When the player screen opened this list, the intent goes
                                    // back as a RESULT_FIRST_USER result and this screen closes,
                                    // so no second player screen is stacked.
                                    if (callerName.equals(AppConstants.IntentExtras.CALLER_PLAYER_SCREEN)) {
                                        setResult(RESULT_FIRST_USER, nextActivity);
                                        finish();
                                    } else {
                                        startActivity(nextActivity);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A single-chapter download is offered only while
                                // DownloadManagerActivity has no pending chapter download;
                                // otherwise a toast reports the one in progress.
                                if (DownloadManagerActivity.pendingChapterDownload == null) {
                                    promptDownload(cindex);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_error_for_audio_files), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Modal multi-choice lets a long press start an action mode whose menu holds the
            // delete action.
            chapterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            chapterList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onActionItemClicked(final android.view.ActionMode mode, MenuItem item) {
                    // The checked positions are read before the dialog is built and before
                    // mode.finish below, which ends the selection.
                    final SparseBooleanArray checkedItemPositions = getChapterList(ChapterListActivity.this).getCheckedItemPositions();
                    final Dialog dialog = new Dialog(ChapterListActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.layout_popup);
                    TextView dialogTitle = dialog.findViewById(R.id.download_dialog_title);
                    TextView downloadMessage = dialog.findViewById(R.id.download_dialog_msg);
                    dialogTitle.setText(getResources().getString(R.string.txt_delete_title));
                    downloadMessage.setText(getResources().getString(R.string.txt_delete_message));
                    Button positiveButton = dialog.findViewById(R.id.btn_positive);
                    Button neutralButton = dialog.findViewById(R.id.btn_nutral);
                    Button negativeButton = dialog.findViewById(R.id.btn_negative);
                    // Specifying what buttons needs to be displayed
                    positiveButton.setText(getResources().getString(R.string.button_yes));
                    neutralButton.setVisibility(View.GONE);
                    negativeButton.setText(getResources().getString(R.string.button_No));
                    dialog.setCancelable(true);
                    // A selection whose dialog was cancelled or refused is not carried over.
                    selectedItems.clear();
                    // Each checked position adds its track to selectedItems and installs the
                    // button listeners again, so the listeners from the last checked row are the
                    // ones that run, with that row's key.
                    if (checkedItemPositions != null) {
                        for (int i = 0; i < checkedItemPositions.size(); i++) {
                            final int key = checkedItemPositions.keyAt(i);
                            if (checkedItemPositions.get(key)) {
                                Track selectedTrack = (Track) getChapterList(ChapterListActivity.this).getItemAtPosition(key);
                                selectedItems.add(selectedTrack);
                                if (selectedTrack != null) {
                                    positiveButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The status check uses key, the position captured by
                                            // the listener that was installed last; when that
                                            // chapter reads 0, a toast is shown and nothing is
                                            // deleted.
                                            if (chapterDb.getChapterStatus(chapterItems.get(key).getChapterId()) == 0) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_seletec_chapter_not_downloaded), Toast.LENGTH_SHORT).show();
                                            } else {
                                                // For each selected track, the player is stopped and
                                                // destroyed when its chapter title equals the
                                                // track's number, then the file and database row are
                                                // removed when the download flag is 1.
                                                for (int index = 0; index < selectedItems.size(); index++) {
                                                    if (getPlayerService(ChapterListActivity.this) != null) {
                                                        try {
                                                            if (getPlayerService(ChapterListActivity.this).isPlaylistReady() && getPlayerService(ChapterListActivity.this).getChapterTitle().equals(selectedItems.get(index).getTrackNumber()) && (getPlayerService(ChapterListActivity.this).isPlaylistReady())) {
                                                                getPlayerService(ChapterListActivity.this).stop();
                                                                getPlayerService(ChapterListActivity.this).destroy();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    if (selectedItems.get(index).getDownloadFlag() == 1) {
                                                        // The file path is chapterDir plus the track's file
                                                        // name plus FILE_EXTENSION, the same naming the
                                                        // downloaded chapter files use.
                                                        File trackFile = new File(chapterDir.getAbsolutePath() + "/" + selectedItems.get(index).getFileName().concat(AppConstants.FileConstants.FILE_EXTENSION));
                                                        StateHolder mediaUtils = new StateHolder();
                                                        mediaUtils.deleteFile(trackFile);
                                                        chapterDb.removeChapter(selectedItems.get(index), trackId);
                                                    }
                                                }
                                                // After deletion the selection is emptied, the
                                                // static active download is cleared, and the list is
                                                // reloaded from the database so deleted rows show
                                                // their new status.
                                                selectedItems.clear();
                                                DownloadManagerNewActivity.activeDownload = null; //clear the pending download
                                                refreshChapters();
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_data_clean_suceess), Toast.LENGTH_SHORT).show();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    negativeButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // The dialog is shown and the action mode closed at once; the selection has
                    // already been read into selectedItems, so the handlers don't rely on the
                    // list's checked state.
                    dialog.show();
                    mode.finish();
                    return true;
                }

                @Override
                public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                    // Inflates the contextual menu whose item leads to onActionItemClicked.
                    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(android.view.ActionMode mode) {
                }

                @Override
                public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                    // The title shows the count of checked rows, for example "3 Selected" after
                    // three rows are checked.
                    mode.setTitle(getChapterList(ChapterListActivity.this).getCheckedItemCount() + " Selected");
                }

                @Override
                public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                    // Returning false reports that the menu needed no change.
                    return false;
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_traks_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only writes the track's details to the database through updateTrack; promptReplace calls it
     * to rewrite the track from purchase data before launching the download screen.
     */
    public void startDownload(final String trackId, String albumTitle, Integer price, String currency, String description, Integer quantity, Integer purchaseStatus, Integer count) {
        chapterDb.updateTrack(trackId, albumTitle, price, currency, description, quantity, purchaseStatus, count);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DESTROYED", "ChapterList Destroyed");
        // Requests a garbage collection, then closes the loading dialog if it is still on screen
        // while the activity goes away.
        System.gc();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /*
     * Setting Up the title bar for the Current Album Activity
     */

    public void setupTitleBar() {
        titleBackButton = findViewById(R.id.title_back_button);
        titleMenuButton = findViewById(R.id.title_menu_button);
        windowTitle = findViewById(R.id.window_title);

        // A DownloadManagerActivity caller, compared ignoring case, gets the download prompt as
        // title; every other caller gets the play prompt.
        if (callerName.equalsIgnoreCase("DownloadManagerActivity")) {
            windowTitle.setText("Click to download");
        } else {
            windowTitle.setText("Select a " + "Track".toLowerCase() + " to play");
        }

        titleBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When opened from the player screen the menu button is hidden and gets no listener,
        // matching onCreateOptionsMenu returning false for that caller.
        if (callerName.equals(AppConstants.IntentExtras.CALLER_PLAYER_SCREEN)) {
            titleMenuButton.setVisibility(View.INVISIBLE);
        } else {
            titleMenuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOptionsMenu();
                }
            });
        }
    }

    /*
     * In this Screen we need to Dynamically Update UI based on Download status.
     * This method just provides methods to listen to broadcast Updates from Pending Downloads & Update the UI
     * OnResume & Disconnect them OnPause
     */
    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are registered in onResume and unregistered here, one pair per resume and
        // pause; unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made on other screens show up before
        // the receivers start listening again.
        refreshChapters();
        registerReceiver(updateReceiver, new IntentFilter("com.renmebex.kalangan.updateui"));
        registerReceiver(downloadReceiver, new IntentFilter("com.renmebex.kalangan.updateui"));
    }

    /**
     * Shows the banner with the open animation when updateNoticeVisible is false and hides it with
     * the close animation when it is true, flipping the flag either way; a call from onCreate
     * followed by a button press therefore shows and then hides it.
     */
    public void toggleUpdateNotice(Boolean status) {
        if (!updateNoticeVisible) {
            updateNotice.startAnimation(openAnimation);
            updateNotice.setVisibility(View.VISIBLE);
            updateNoticeVisible = true;
        } else {
            updateNotice.startAnimation(closeAnimation);
            updateNotice.setVisibility(View.GONE);
            updateNoticeVisible = false;
        }
    }

    /**
     * Both branches load the chapters for trackId from AppDataStore; a null result means nothing
     * is stored and sends the flow to the download branch.
     */
    public void refreshChapters() {
        if (callerName.equals("AlbumDetailsActivity")) {
            chapters = chapterDb.getChapters(trackId);
        } else {
            chapters = chapterDb.getChapters(trackId);
        }
        // On success chapterItems is refilled and a new adapter is built and attached, so the rows
        // always reflect the latest database contents.
        if (chapters != null) {
            if (chapterItems != null) {
                chapterItems.clear();
            }
            chapterItems.addAll(Arrays.asList(chapters));
            chapterAdapter = new ChapterAdapter(this, R.layout.chapterlist_row_layout, chapterItems);
            chapterList.setAdapter(chapterAdapter);
            chapterAdapter.notifyDataSetChanged();
            Log.d("Success : ", "Chapter List View created");
        } else {
            // With no stored chapters and neither static pending download set, the DownloadManager
            // screen is launched with the track id, the download option and the album id;
            // otherwise a toast is shown and this screen closes.
            if (DownloadManagerActivity.pendingDownload == null && DownloadManagerActivity.pendingChapterDownload == null) {
                // No download is active, so start one
                /*If Progress Dialog is not dismissed then Show Alert & wait for user to come back*/
                if (!downloadUtils.isReady()) {
                    // When downloadUtils is not ready a wait message is shown, but the download
                    // screen is still launched below.
                    DialogHelper.showMessage(DownloadManagerNewActivity.currentActivity, getResources().getString(R.string.alert_please_wait_screen));
                }

                Intent startDownload = new Intent(getApplicationContext(), DownloadManager.class);
                startDownload.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID, trackId).putExtra(AppConstants.IntentExtras.EXTRA_DOWNLOAD_OPTION, downloadState).putExtra(AppConstants.IntentExtras.EXTRA_ALBUM_ID, albumId);
                // Launched through currentActivity with request 333, so the result comes back to
                // that activity's onActivityResult, which reloads the list on RESULT_OK.
                DownloadManagerNewActivity.currentActivity.startActivityForResult(startDownload, 333);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_download_progress), Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown when the player screen is the caller.
        if (callerName.equals(AppConstants.IntentExtras.CALLER_PLAYER_SCREEN)) {
            return false;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_booklist_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_bookmarks:
                // Opens the bookmark list and names this screen as its caller.
                intent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
                intent.putExtra(AppConstants.IntentExtras.EXTRA_CALLER, "ChapterListActivity");
                startActivity(intent);
                return true;
            case R.id.menu_highlights:
                intent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
                intent.putExtra(AppConstants.IntentExtras.EXTRA_CALLER, AppConstants.ButtonConstants.ACTION_HIGHLIGHTS);
                intent.putExtra(AppConstants.IntentExtras.EXTRA_CALLER, "ChapterListActivity");
                startActivity(intent);
                return true;
            case R.id.menu_delete:
                showDeleteDialog();
                return true;
            case R.id.menu_home:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and clears
                // the activities above it, and this screen is finished as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            case R.id.menu_currently_playing:
                try {
                    // When the playlist is ready, its track info supplies the
                    // position (parsed with Integer.parseInt, so it must be numeric), the track id
                    // and both titles for the player screen.
                    if (MainActivity.playerService.isPlaylistReady()) {
                        String[] currentPlaylist = MainActivity.playerService.getTrackInfo();
                        if (currentPlaylist != null) {
                            Intent intentMsg = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                            intentMsg.putExtra(AppConstants.IntentExtras.EXTRA_POSITION, Integer.parseInt(currentPlaylist[0]));
                            intentMsg.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID, currentPlaylist[2]);
                            intentMsg.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_TITLE, currentPlaylist[3]);
                            intentMsg.putExtra(AppConstants.IntentExtras.EXTRA_ALBUM_TITLE, currentPlaylist[4]);
                            intentMsg.putExtra(AppConstants.IntentExtras.EXTRA_CALLER, "SHORTCUT-MENU");
                            startActivity(intentMsg);
                        }
                    } else {
                        // Reached when the service's playlist is not ready, so there is nothing to
                        // return to.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_chapter_playing), Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Confirms deletion of the whole track with a sample or full-track warning, then stops the
     * player if it is playing this track, removes every file in the track folder and the album's
     * database data, resets download state when the album is downloading, and closes this screen.
     */
    public final void showDeleteDialog() {
        CustomDialogBuilder userDialog = new CustomDialogBuilder(ChapterListActivity.this);
        final Dialog dialog = new Dialog(ChapterListActivity.this);
        String warningMessage;
        if (trackId.contains(AppConstants.ButtonConstants.SAMPLE_SUFFIX)) {
            warningMessage = getResources().getString(R.string.txt_delete_sample_track_message);
        } else {
            warningMessage = getResources().getString(R.string.txt_delete_full_track_message);
        }
        userDialog.showDialog(getResources().getString(R.string.txt_delete_title), warningMessage, getResources().getString(R.string.button_yes), null, getResources().getString(R.string.button_No), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // chapterDir is computed here when still null, using the same trackId-based path
                // as onCreate.
                if (chapterDir == null) {
                    chapterDir = getExternalFilesDir(".system data/SO/android/secured/" + trackId);
                }
                if (getPlayerService(ChapterListActivity.this) != null) {
                    try {
                        // Playback is stopped and the service destroyed only when the player's
                        // file path equals this trackId and the player is playing. Exceptions are
                        // swallowed so the deletion still continues.
                        if (getPlayerService(ChapterListActivity.this).getBookName().equals(trackId) && getPlayerService(ChapterListActivity.this).isPlayerPlaying()) {
                            getPlayerService(ChapterListActivity.this).stop();
                            getPlayerService(ChapterListActivity.this).destroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each entry listed directly in the track folder is deleted in turn before the
                // database data is removed.
                if (chapterDir.isDirectory()) {
                    String[] chapterListFiles = chapterDir.list();
                    for (int i = 0; i < chapterListFiles.length; i++) {
                        new File(chapterDir, chapterListFiles[i]).delete();
                    }
                }
                // The album's database rows go after its files, so the folder and the database are
                // cleared in the same confirm action.
                chapterDb.deleteAlbumData(trackId);
                // When this album is being downloaded, a new DownloadManagerNewActivity object is
                // used to clear the download state and finish the download.
                if (DownloadManagerNewActivity.isAlbumDownloading(trackId)) {
                    DownloadManagerNewActivity updateDownload = new DownloadManagerNewActivity();
                    updateDownload.clearDownloadState();
                    updateDownload.finishDownload();
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_data_clean_suceess), Toast.LENGTH_SHORT).show();
                // The screen closes because the track it listed no longer has data.
                finish();
            }
        }, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, dialog);

    }

    /**
     * Ask user to download any chapter for playing
     */
    public final void promptDownload(final int index) {
        final CustomDialogBuilder userDialog = new CustomDialogBuilder(ChapterListActivity.this);
        final Dialog dialog = new Dialog(ChapterListActivity.this);

        userDialog.showDialog("This Track is not downloaded.", getResources().getString(R.string.txt_custom_download_message), getResources().getString(R.string.button_positive_onlythis), getResources().getString(R.string.button_nuetral_all), getResources().getString(R.string.button_cancel), new OnClickListener() {
            // download only this one onClick
            @Override
            public void onClick(View v) {
                // While a media scan runs, a toast is shown and this screen closes instead of
                // starting a download.
                if (fileUtils.isMediaScanRunning(ChapterListActivity.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (downloadUtils.isNetworkAvailable(DownloadManagerNewActivity.currentActivity)) {
                        // A single-chapter download starts only when no download is active and
                        // isAlbumDownloading(trackId) is true; otherwise the dialog closes with an
                        // in-progress toast.
                        if (DownloadManagerNewActivity.activeDownload == null && DownloadManagerNewActivity.isAlbumDownloading(trackId)) {
                            Intent startDownload = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
                            startDownload.putExtra(AppConstants.IntentExtras.EXTRA_ONLY_THIS, true);
                            startDownload.putExtra(AppConstants.IntentExtras.EXTRA_CALLER, "ChapterListActivity");
                            startDownload.putExtra(AppConstants.IntentExtras.EXTRA_ALBUM_ID, albumId);
                            // The clicked chapter is stored in the static selectedChapter before
                            // the download screen starts.
                            setSelectedChapter(chapterItems.get(index));
                            startActivity(startDownload);
                            dialog.dismiss();
                        } else { // some other chapter is getting downloaded. So we can't start another download as of now
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_event_list_no_interNet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // if this button is clicked, complete Update
                pendingAction = AppConstants.ButtonConstants.ACTION_UPDATE;
                if (fileUtils.isMediaScanRunning(ChapterListActivity.this)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (downloadUtils.isNetworkAvailable(DownloadManagerNewActivity.currentActivity)) {
                        // The same two conditions as the single-chapter branch gate the full
                        // download, here checked in the other order.
                        if (DownloadManagerNewActivity.isAlbumDownloading(trackId) && DownloadManagerNewActivity.activeDownload == null) { //no other download in progress
                            Intent startDownload = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
                            // EXTRA_ONLY_THIS false together with the track id asks the download
                            // screen for the whole track rather than one chapter.
                            startDownload.putExtra(AppConstants.IntentExtras.EXTRA_ONLY_THIS, false);
                            startDownload.putExtra(AppConstants.IntentExtras.EXTRA_ALBUM_ID, albumId);
                            startDownload.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID, trackId);
                            startActivity(startDownload);
                            dialog.dismiss();
                        } else { // some other chapter is getting downloaded. So we can't start another download as of now
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_event_list_no_interNet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) { // this is for Cancel Button. So just dismiss the dialog
                dialog.dismiss();
            }
        }, dialog);
    }

    /*Setup Update Screen*/
    public void setupUpdateButtons(final String action, final String targetTrackId) {
        /*
         * Determine the action type.
         * Action Type 1: Replace
         * Action Type 2: Update
         */
        if (action.equalsIgnoreCase(AppConstants.ButtonConstants.ACTION_REPLACE)) {
            negativeButton.setText(getResources().getString(R.string.button_negative_dialog));
            positiveButton.setText(getString(R.string.txt_replace));
            dialogMessage.setText(getResources().getString(R.string.txt_dialog_replace_message));
            neutralButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingAction = AppConstants.ButtonConstants.ACTION_REPLACE;
                    // Prompt user before replacing tracks.
                    if (DownloadManagerNewActivity.downloadStatus == 0) {
                        // The sample suffix is removed before the purchase lookup, so a sample key
                        // such as "id1" plus the suffix looks up purchase info stored under "id1".
                        String track_id = trackInfo.getTrackKey();
                        if (track_id.contains(AppConstants.ButtonConstants.SAMPLE_SUFFIX)) {
                            // Strip the sample suffix
                            track_id = track_id.replace(AppConstants.ButtonConstants.SAMPLE_SUFFIX, "");
                        }
                        PurchaseInfo purchaseList = chapterDb.findPurchaseInfo(track_id);
                        promptReplace(action, purchaseList);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner is showing at this point, so toggling it hides it without
                    // starting anything.
                    toggleUpdateNotice(true);
                }
            });

        } else if (action.equalsIgnoreCase(AppConstants.ButtonConstants.ACTION_UPDATE)) {
            negativeButton.setText(getResources().getString(R.string.button_negative_dialog));
            positiveButton.setText(getString(R.string.txt_update));
            dialogMessage.setText(getResources().getString(R.string.txt_update_dialog_message));
            neutralButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The media scan check and its toast use currentActivity, the static that
                    // onCreate points at this instance.
                    if (fileUtils.isMediaScanRunning(DownloadManagerNewActivity.currentActivity)) {
                        Toast.makeText(DownloadManagerNewActivity.currentActivity, getResources().getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
                    } else {
                        /*If Progress Dialog is not dismissed then Show Alert & wait for user to come back*/
                        if (!downloadUtils.isReady()) {
                            DialogHelper.showMessage(DownloadManagerNewActivity.currentActivity, getResources().getString(R.string.alert_please_wait_screen));
                            // After the wait message, the pending flag in DialogHelper is reset
                            // before the download screen is launched.
                            DialogHelper.resetPending();
                        }
                        Intent startDownload = new Intent(getApplicationContext(), DownloadManager.class);
                        startDownload.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID, trackId).putExtra(AppConstants.IntentExtras.EXTRA_ALBUM_ID, albumId).putExtra(AppConstants.IntentExtras.EXTRA_DOWNLOAD_OPTION, action);
                        DownloadManagerNewActivity.currentActivity.startActivityForResult(startDownload, 333);
                        // Launching the update hides the banner, since the pending status is being
                        // handled.
                        toggleUpdateNotice(true);
                    }
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleUpdateNotice(true);
                }
            });
        }

    }

    /**
     * Ask for confirmation to replace any chapter of particular track
     */
    public final void promptReplace(final String action, final PurchaseInfo purchaseList) {
        // Asks for confirmation before replacing the track's chapters, with Yes and No buttons
        // only.
        CustomDialogBuilder userDialog = new CustomDialogBuilder(ChapterListActivity.this);
        final Dialog dialog = new Dialog(ChapterListActivity.this);
        userDialog.showDialog(getResources().getString(R.string.txt_replace_dialog_title), getResources().getString(R.string.txt_replace_dialog_message), getResources().getString(R.string.button_yes), null, getResources().getString(R.string.button_No), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replace runs in this order: clear stored chapters and the in-memory list,
                // rewrite the track from purchase data, stop a playing player, then launch the
                // download for result 333. It proceeds only when DownloadManagerActivity has no
                // pending download and isAlbumDownloading(trackId) is true.
                if (DownloadManagerActivity.pendingDownload == null && DownloadManagerNewActivity.isAlbumDownloading(trackId)) {
                    chapterDb.clearChapters(trackId);
                    chapterItems.clear();
                    // startDownload only rewrites the track row from the purchase info; the actual
                    // download screen is launched further down.
                    startDownload(purchaseList.getTrackId(), purchaseList.getTitle(), purchaseList.getPrice(), purchaseList.getCurrency(), purchaseList.getDescription(), purchaseList.getQuantity(), purchaseList.getStatus(), purchaseList.getCount());
                    try {
                        // The player is stopped only when the service exists and reports it is
                        // playing, so the replaced files are not in use while the download runs.
                        if (getPlayerService(ChapterListActivity.this) != null && getPlayerService(ChapterListActivity.this).isPlayerPlaying()) {
                            if (getPlayerService(ChapterListActivity.this).isPlayerPlaying()) {
                                getPlayerService(ChapterListActivity.this).stop();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    /*If Progress Dialog is not dismissed then Show Alert & wait for user to come back*/
                    if (!downloadUtils.isReady()) {
                        DialogHelper.showMessage(DownloadManagerNewActivity.currentActivity, getResources().getString(R.string.alert_please_wait_screen));
                        DialogHelper.resetPending();
                    }
                    Intent startDownload = new Intent(getApplicationContext(), DownloadManager.class);
                    startDownload.putExtra(AppConstants.IntentExtras.EXTRA_TRACK_ID, trackId).putExtra(AppConstants.IntentExtras.EXTRA_ALBUM_ID, albumId).putExtra(AppConstants.IntentExtras.EXTRA_DOWNLOAD_OPTION, action);
                    DownloadManagerNewActivity.currentActivity.startActivityForResult(startDownload, 333);
                    toggleUpdateNotice(true);
                    // The download permission check runs for trackInfo after the download screen
                    // is launched and the banner is hidden.
                    permissionChecker.checkPermission(DownloadManagerNewActivity.currentActivity, trackInfo);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                }

            }
        }, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, dialog);

    }

    /**
     * Returns the static selection, shared by every instance of this screen.
     */
    public Track getSelectedChapter() {
        return selectedChapter;
    }

    /**
     * Static, so it can be called without an instance; it returns its argument.
     */
    public static Track setSelectedChapter(Track currentSelected) {
        selectedChapter = currentSelected;
        return currentSelected;
    }

    /**
     * Static accessor for an instance's list view, used by the multi-choice listener.
     */
    public static ListView getChapterList(ChapterListActivity chapterListActivity) {
        return chapterListActivity.chapterList;
    }

    /**
     * Returns the service captured from MainActivity when the given instance was constructed.
     */
    public static MusicPlayerService2 getPlayerService(ChapterListActivity screenCalled) {
        return screenCalled.playerService;
    }

    /**
     * Ask user to download any chapter for playing
     */
    public static void requestDownload(ChapterListActivity screen, int index) {
        // Static entry point that shows the download prompt for the given row on the given screen.
        screen.promptDownload(index);
    }

    /**
     * Ask for confirmation to replace any chapter of particular track
     */
    public static void requestReplace(ChapterListActivity screen, String action, PurchaseInfo purchaseList) {
        // Static entry point that shows the replace confirmation on the given screen with the
        // given action and purchase info.
        screen.promptReplace(action, purchaseList);
    }

}
