/*
 * Plays an audiobook's chapters in an Android Service, with a binder that lets clients load a
 * playlist from the data store, change chapters, seek, set a repeat mode, add bookmarks and
 * highlights, and drive an Equalizer bound to the player's audio session. play() builds the
 * playlist and sets playlistReady. playChapter() then finds the chapter file in app external
 * storage, prepares and starts the shared MediaPlayer, and sets mediaReady. onCompletion picks the
 * next chapter from repeatMode, and onSeekComplete repeats a bookmark seek until it lands near the
 * stored position. The playlist, chapterIndex, playlistReady and bookmarks are static fields, and
 * onStartCommand handles pause, toggle and notification-button intents.
 */
package com.renmebex.kalangan.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.renmebex.kalangan.ChapterListActivity;
import com.renmebex.kalangan.R;
import com.renmebex.kalangan.images.FullScreenViewActivity;
import com.renmebex.kalangan.receivers.NotificationBroadcastReceiver;
import com.renmebex.kalangan.receivers.PhoneStateReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.Notifier;
import unnamed.DialogHelper;
import unnamed.Track;
import unnamed.MediaInfo;
import unnamed.QueueItem;
import unnamed.MusicPlayerService2;
import unnamed.AppConstants;
import unnamed.TimeConverter;
import unnamed.AppDataStore;
import unnamed.StateHolder;
import unnamed.HeadsetReceiver;

public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

	
	/**
	 * True only after playChapter has prepared and started a chapter. reset, stop, a missing file,
	 * destroy and storage failure clear it, and most binder getters return 0, -1 or false while it
	 * is false.
	 */
	public boolean mediaReady = false;
	public Notifier notifier;
	/**
	 * Index into playlist of the current chapter. It is boxed, so destroy() and the
	 * storage-failure paths can set it to null.
	 */
	public static Integer chapterIndex=0;
	public boolean hasExternalStorage;
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Track currentChapter;
    public Track[] chapters;
    public MediaInfo currentHighlight;
	public static QueueItem[] playlist;
	public String bookName;
	public AppDataStore database = new AppDataStore(this);
	/**
	 * Start position of a bookmark. When it is positive, every playChapter call seeks there and
	 * tags the notification.
	 */
	public long bookmarkPosition=0;
	/**
	 * End position of a highlight. When it and bookmarkPosition are both positive, the
	 * notification is tagged as a highlight instead of a bookmark.
	 */
	public long highlightPosition=0;
	/** True from the bookmark seek of a chapter start until a seek lands at the bookmark. */
	public boolean seekingBookmark = false;
	public StateHolder storageChecker = new StateHolder();
	public static boolean playlistReady;
	public int bookId;
	public int bookPart;
	public MusicPlayerActivity playerActivity = new MusicPlayerActivity();
	public boolean prepared = false;
	/**
	 * Bookmark and highlight records for the current chapter, reloaded by each playChapter call
	 * and searched by the highlight lookups.
	 */
	public static ArrayList<MediaInfo> bookmarks = new ArrayList<MediaInfo>();
	public boolean keepPlaying = false;
	/**
	 * 0 stops after the last chapter, 1 wraps around the whole playlist, and 2 replays the current
	 * chapter. cycleRepeatMode steps 0, 1, 2, 0, and toggleRepeatChapter switches between 0 and 2.
	 */
	public int repeatMode = 0;
	public Equalizer equalizer;
	public BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
	public BroadcastReceiver headsetReceiver = new HeadsetReceiver();
	public BroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
	/**
	 * Broadcast by onCompletion after it advances to the next chapter, so listeners can refresh
	 * their views.
	 */
	public Intent updateIntent = new Intent("com.renmebex.kalangan.updateui");
	public boolean fromNotification = false;
	public boolean paused = false;
	public TimeConverter timeConverter = new TimeConverter();
	public DialogHelper preferences = new DialogHelper();
	/**
	 * Set true by previous() and false by next(). playChapter reads it to choose whether a missing
	 * or unusable file skips backward or forward.
	 */
	public boolean isGoingBack = false;
	/** Set while playChapter skips past the end of the list, so a list without any track file wraps only once. */
	public boolean wrapped = false;
	
	/**
	 * Returned by onBind for every client. Its methods read and change the service fields
	 * directly, so a call here acts on the same player and playlist as the service callbacks.
	 */
	public final   MusicPlayerService2.Stub binder = new MusicPlayerService2.Stub() {
	
		@Override
		public String getArtist(){
			try {
				// Any exception, such as an index outside the playlist, gives null, the same as a
				// playlist that is not ready.
				return playlistReady?playlist[chapterIndex].track.getArtist():null;
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : "+e);
				return null;
			}		
		}
	
		@Override
		public void setKeepPlaying(boolean keep) {
			keepPlaying = keep;			
		}
	
		@Override
		public void playChapterAt (int index) {
			if(playlistReady){
				playChapter(index);
			}else{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();				
			}
		}

		@Override
		public boolean isPlaying(){
			// Reports mediaReady rather than asking the player, so it stays true while playback is
			// paused. isPlayerPlaying asks the player.
			return mediaReady;
		}

		@Override
		public int getRepeatState(){
			return repeatMode;
		}
	
		@Override
		public void applyVolume() {
			// Both channels get the music stream's volume as a fraction of its maximum, from
			// getCurrentVolume.
			mediaPlayer.setVolume(getCurrentVolume(),getCurrentVolume());
		}

		@Override
		public int getCurrentPosition(){
			if(mediaReady){
			return mediaPlayer.getCurrentPosition();
			}else{
				return 0;
			}
		}
	
		@Override
		public boolean isPlaylistReady() {
			if(playlistReady){
				return true;
			}else{
				return false;
			}
		}
		
		@Override
		public boolean resume() {
			boolean returnValue = false;
			try{
				// Does nothing while the player is already running or before a playlist exists,
				// and then returns false.
				if(!mediaPlayer.isPlaying() && playlistReady){
	
					if(mediaReady){
					
						int currentPos = mediaPlayer.getCurrentPosition();
					
						// On the last chapter with the position at the full duration, the book
						// counts as finished, so it only shows a toast and returns false.
						if(chapterIndex == playlist.length-1 && currentPos == mediaPlayer.getDuration()){
							Toast.makeText(getApplicationContext(),"Last Track", Toast.LENGTH_SHORT).show();
						}else{
							// Seeks to the position the player already reports before starting
							// again.
							mediaPlayer.seekTo(currentPos);
							mediaPlayer.start();
							paused = false;
							returnValue = true;
						}				
				
					}

					else if (playlistReady){
						// Nothing prepared yet: start the current chapter afresh
						playChapter(chapterIndex);
						paused= false;
						returnValue = true;
					}
				
				}

				}catch(Exception e){
				
					Log.d("Music Player Service","1 Unexpected Error : "+e.getMessage());
				
				}
			
				// True only when playback restarted or a chapter was requested. Exceptions are
				// logged and also give false.
				return returnValue;
		}

		@Override
		public boolean isPlayerPlaying() {
			try {
				return mediaPlayer.isPlaying();
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION: "+e.getMessage());
				return false;
			}
		}
	
		@Override
		public int getCurrentIndex(){
			if(playlistReady){
				return chapterIndex;
			}else{
				// -1 tells callers that no playlist is loaded.
				return -1;
			}
		}
		
		@Override
		public String[] getTrackInfo(){
			try {
				// Six entries: chapter index, chapter title, book name, bookmark position,
				// highlight position, and a null last slot. Numbers are sent as decimal strings.
				return playlistReady?new String[]{chapterIndex+"",playlist[chapterIndex].track.getTitle(),bookName,bookmarkPosition+"",""+highlightPosition,null}:null;
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : "+e);
				return null;
			}
		
		}

		@Override
		public boolean play(String book, String selection, long pos, long end, int id, int part){

			try {
					bookName = book;
					// Bookmark mode applies when either position is positive. The playlist then
					// holds only the track found by selection, and id and part are stored as
					// given.
					if(pos >0 || end>0){
												
						// Bookmark mode looks up one track by selection and book name. The
						// playlist then has that single track, so chapterIndex is 0 and next or
						// previous have nowhere to go unless repeatMode wraps.
						Track t = database.findTrack(selection, bookName);
						if(t != null){
							playlist = new QueueItem[1];
							playlist[0] = new QueueItem(t);
							chapterIndex = 0;
							Log.d("Music Player Service","Got playlist:"+playlist[0].track.getTitle() +"...."+playlist[playlist.length-1].track.getTitle());
							playlistReady=true;
							bookId = id;							
							bookPart = part;
						}else{
							playlistReady=false;
						}
					}else{
						// Every occurrence of AppConstants.Assets.SO_ASSETS is removed from
						// bookName before the lookup, and the stored bookName keeps the shortened
						// form. Bookmark mode does not strip it.
						bookName = bookName.replace(AppConstants.Assets.SO_ASSETS,"");
						chapters = database.getTracks(bookName);
						// Outside bookmark mode the stored positions are cleared
						pos = 0;
						end = 0;
						if(chapters != null && chapters.length >0){
							playlist = new QueueItem[chapters.length];
							for(int x=0;x<chapters.length;x++){
								playlist[x] = new QueueItem(chapters[x]);
								// Titles match without regard to case, and the last match wins. If
								// no title matches, chapterIndex keeps whatever value it had
								// before.
								if(selection.equalsIgnoreCase(chapters[x].getTitle())){
									chapterIndex=x;
								}
							}
							Log.d("Music Player Service","Got playlist:"+playlist[0].track.getTitle()+"...."+playlist[playlist.length-1].track.getTitle());
							playlistReady=true;						
						}else{
							playlistReady=false;
						}
					}
			} catch (Exception e) {
				Log.d("Music Player Service", "Error : "+e.getMessage());
				// A failure while building the playlist leaves the playlist unusable, so the flag
				// is cleared.
				playlistReady=false;
			}
			
			// Stored after either branch, so outside bookmark mode both positions become 0. For
			// example, play(book, title, 60000, 0, id, part) leaves bookmarkPosition at 60000,
			// which playChapter later seeks to.
			bookmarkPosition=pos;
			highlightPosition = end;
			return playlistReady;
	}
	
	@Override
		public String getTitle() {
			try {
				return playlistReady?playlist[chapterIndex].track.getTitle():null;
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : "+e);
				return null;
			}
		}

	@Override
		public String getChapterTitle() {
		try {
			// Gives "" when no playlist is ready but null on an exception, while getTitle gives
			// null in both cases.
			return playlistReady?playlist[chapterIndex].track.getTitle():"";
		} catch (Exception e) {
			Log.d("Music Player Service", "EXCEPTION : "+e);
			return null;
		}
		}
	
		@Override
		public long getBookmarkPosition(){
			return bookmarkPosition;
		}
	
		@Override
		public void previous(){
			// Set before playChapter so that missing files are skipped toward the start, not the
			// end.
			isGoingBack = true;
			if(chapterIndex>0){
				playChapter(chapterIndex-1);
				Log.d("Success","Playing previous Chapter... Index no : "+chapterIndex);
			}
			else{

				if(repeatMode==1){
					// At the first chapter, only repeatMode 1 wraps to the last one. Other modes
					// show a toast.
					playChapter(playlist.length-1);					
				}else{
					Toast.makeText(getApplicationContext(), "First Track", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public String getChapterFilePath(){
			
			// Returns the full path of the current chapter's track file.
			// This path must match the one built in playChapter, and currentChapter must already
			// be set.
			File file = getExternalFilesDir(".system data/SO/android/secured/"+bookName+"/"+currentChapter.getFileName()+".sof");

			if(file.exists()){

					// A directory at the track path is deleted, playback flags are cleared, and
					// null is returned, the same as when nothing exists at the path.
					boolean isBuggyFileDirectory = file.isDirectory();

					 if(isBuggyFileDirectory){
							
							Toast.makeText(getApplicationContext(),R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
							Log.d("Music Player Service","Buggy File(Directory) Found And Cleaned: "+file.getAbsolutePath());
							file.delete();
							mediaReady=false;
							prepared = false;
					
							return null;
					  }else{
						  return file.getAbsolutePath();
					  }
				}
			
			return null;

			
		}	

		@Override
		public void usePreset( long preset) {

			// The long preset index is narrowed to short, as Equalizer expects.
			equalizer.usePreset((short)preset);
		
		}

		@Override
		public void resetEqualizer() {
			
			// The previous Equalizer is released, and a new one with priority 0 is attached to the
			// current audio session and replaces the field.
			equalizer.release();
			equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());

			// The equalizer is only enabled when the prefEnableEqualizer preference is set.
			// Otherwise the new instance stays in the Equalizer's default disabled state.
			boolean enableEqualizer =  preferences.getBoolean(getApplicationContext(),"prefEnableEqualizer");
			if (enableEqualizer) {
				equalizer.setEnabled(true);
				boolean useCustomPreset = preferences.getBoolean(getApplicationContext(), "prefCustomEqPreset");
				if (useCustomPreset) {
					this.applyCustomPreset();
				}
				else {
					int equalizerPreset = preferences.getInt(getApplicationContext(), "prefEqualizzerSetting", -1);
					// -1 is the default for an unset preference and maps to preset 0.
					if (equalizerPreset == -1) {
						equalizerPreset = 0;
					}
					equalizer.usePreset((short)equalizerPreset);
				}
			}
		}
		
		@Override
		public boolean addBookmark(int currentPosition, int no) {
			// Needs both a playlist and a started chapter. The index no comes from the caller and
			// is not checked against chapterIndex.
			if(playlistReady && mediaReady){
				// A bookmark with the same track id and position already stored is refused with a
				// toast, so duplicates are not written.
				if(database.hasBookmark(playlist[no].track.getId(), currentPosition)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_bookmark_exits),Toast.LENGTH_SHORT).show();
					return false;
				};
				// The result is whatever the data store reports for the insert.
				return database.addBookmark(playlist[no].track.getId(), currentPosition, playlist[no].track.getTitle(), playlist[no].track.getFileId());
			}else{
				return false;
			}
		}

		@Override
		public boolean addHighlight(long start, long end, int no) {
			try {
			
				if(playlistReady && mediaReady){
		
					// Stores a start and end position for the track at index no, and any exception
					// gives false.
					return database.addHighlight(playlist[no].track.getId(),playlist[no].track.getFileId(), start, end);
		
				}else{
					return false;
				}
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : "+e.getMessage());
				return false;
			}
		}

		@Override
		public void cycleRepeatMode() {

			if(repeatMode==0){
				repeatMode=1;
			}else if(repeatMode ==1){
				repeatMode =2;
			}else if(repeatMode ==2){
				repeatMode =0;
			}
		}

		@Override
		public boolean isKeepPlaying() {
			return keepPlaying;
		}

		@Override
		public void seekTo(int position) {
			// Ignored until a chapter has started, because seeking an unprepared player is not
			// allowed.
			if(mediaReady){
				mediaPlayer.seekTo(position);
			}
			
		}

		@Override
		public void setBandLevel(long band, long level) {

			equalizer.setBandLevel((short)band, (short) level);
			
		}

		@Override
		public long getBandLevel(long index) {

			return equalizer.getBandLevel((short)index);
		}

		@Override
		public void applyCustomPreset() {

				// Each stored value is an offset above the lowest band level, with a default of
				// 1000. For example, a lower limit of -1500 millibels and the default offset give
				// a band level of -500.
				short lowestAllowedLevel = equalizer.getBandLevelRange()[0];
				short numberOfBands = equalizer.getNumberOfBands();
				
				for (short i = 0; i < numberOfBands; i++) {
					Integer customLevel = preferences.getInt(getApplicationContext(), "prefCustomBandValue" + i, 1000);   
					equalizer.setBandLevel(i, (short) (lowestAllowedLevel + customLevel));
					}
				
		}

		@Override
		public int getBookPart() {

			return bookPart;
		}

		@Override
		public int getBookId() {

			return bookId;
		}

		@Override
		public void setEqualizerEnabled(boolean state) {

			
			equalizer.setEnabled(state);
		}

		@Override
		public long getHighlightPosition() {

			return highlightPosition;
		}

		@Override
		public boolean playBookmark(String book, String chapter,int pos){
			
			if(playlistReady){
				if(book.equalsIgnoreCase(bookName)){
					// The bookmark is for the loaded book. If no chapter has started yet, or the
					// bookmark's chapter is a different one, the playlist is searched by exact
					// title and that chapter is played.
					if(currentChapter == null || !chapter.equals(currentChapter.getTitle().toString())){
						for(int x=0;x<playlist.length;x++){
							if(chapter.equals(playlist[x].track.getTitle())){
								playChapter(x);
								// Success is judged by mediaReady, because playChapter may have
								// skipped to another chapter or failed.
								if(mediaReady){
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_playing_bookmark)+playlist[x].track.getTitle(), Toast.LENGTH_SHORT).show();
									return true;
								}
								return false;
							}
						}
						// No chapter in the playlist has the bookmark's title.
						return false;
					}else{
						// Same chapter: it is restarted through playChapter, then sent to pos.
						playChapter(chapterIndex);
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.start();
						}
						mediaPlayer.seekTo(pos);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_playing_bookmark)+currentChapter.getTitle(), Toast.LENGTH_SHORT).show();
						return true;
					}
					
				}else{
					// A different book name: the first chapter of the loaded playlist is played.
					playChapter(0);
				}
				if(mediaReady){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_playing_bookmark)+playlist[chapterIndex].track.getTitle(), Toast.LENGTH_SHORT).show();
					return true;
				}else{
					return false;
				}
			}
			else
		{
			// With no playlist, playChapter(0) normally reaches its not-ready or storage branch,
			// and both clear mediaReady, so this usually returns false.
			playChapter(0);
			if(mediaReady){
				return true;
			}else{
				return false;
			}
		}
		}
		
		@Override
		public int getDuration(){
			int value = 0;
			try {
				// The duration can also be read after a prepared chapter stopped, as long as
				// playlistReady and prepared are both still set.
				if(mediaReady){
	
					value = mediaPlayer.getDuration();
				
				}else if(playlistReady && prepared){

						value = mediaPlayer.getDuration();
			
				}

				} catch (Exception e) {
				Log.d("Music Player Service","*** Unexpected Error : "+e.getMessage());
				value = 0;
			}
			return value;
		}
		
		@Override
		public long getNumberOfBands() {
			return equalizer.getNumberOfBands();
		}

		@Override
		public long getMinBandLevel() {
			short[] limit = equalizer.getBandLevelRange();
			return limit[0];
		}

		@Override
		public long getMaxBandLevel() {
			short[] limit = equalizer.getBandLevelRange();
			return limit[1];
		}

		@Override
		public long getPresetCount() {
			return equalizer.getNumberOfPresets();
		}

		@Override
		public int getChapterId() {
			// -1 means there is no started chapter whose id can be reported.
			if(playlistReady && mediaReady){
				return currentChapter.getId();
			}else{
			
				return -1;
			}
		}

		@Override
		public int getCenterFreq(long index){
			return equalizer.getCenterFreq((short)index);
		}

		@Override
		public String getPresetName(long index) {
			return equalizer.getPresetName((short)index);
		}

		@Override
		public void stop() {
			// The notification is removed even when nothing is playing. The player is only stopped
			// if a chapter had started.
			notifier.cancel();
			if (mediaReady) {
				mediaPlayer.stop();
				mediaReady = false;
				Log.d("Music Player Service", "Music Player Stopped");
			}			
		}

		@Override
		public void toggleRepeatChapter() {
			if(repeatMode==0){
				repeatMode=2;
			}else if(repeatMode ==1||repeatMode ==2){
				repeatMode =0;
			}		
		}

		@Override
		public void skipForward() {
			// Jumps 30 s forward only if the whole jump fits. At 100000 ms with a duration of
			// 120000, the target 130000 is past the end, so nothing happens.
			if(mediaReady && (mediaPlayer.getCurrentPosition()+ 30000 <= mediaPlayer.getDuration())){
				mediaPlayer.seekTo(mediaPlayer.getCurrentPosition()+30000);
			}				
		}

		@Override
		public void skipBack() {
			// Jumps 30 s back only if the target is not negative. At 20000 ms the target would be
			// -10000, so nothing happens.
			if(mediaReady && (mediaPlayer.getCurrentPosition()- 30000 >= 0)){
				mediaPlayer.seekTo(mediaPlayer.getCurrentPosition()-30000);
			}
		}

		@Override
		public void updateNotification() {
			notifier.update(currentChapter.getTitle(), bookName);
		}

		@Override
		public int getAudioSessionId() {
			// -1 marks a missing player.
			if (mediaPlayer != null) {
				return mediaPlayer.getAudioSessionId();
			}
			return -1;
		}

		@Override
		public void destroy() {
			
			// Clears the shared playlist state so that a later start begins empty, then takes the
			// service out of the foreground and stops it.
			playlist=null;
			mediaReady=false;
			currentChapter=null;
			bookName=null;
			chapterIndex=null;
			playlistReady=false;
			stopForeground(true);
			stopSelf();
		}

		@Override
		public void next() {
			isGoingBack = false;
			// A missing file now skips forward. At the last chapter, only repeatMode 1 wraps to
			// the first.
			if(chapterIndex<playlist.length-1){
				playChapter(chapterIndex+1);
				Log.d("Success","Playing next Chapter... Index no : "+chapterIndex);
			}
			else{
				
				if(repeatMode==1){
					playChapter(0);
				}else{
					Toast.makeText(getApplicationContext(), "Last Track", Toast.LENGTH_SHORT).show();
				}
			}
			
		}

		@Override
		public void pause() {
			mediaPlayer.pause();
			// The paused flag lets onStartCommand tell a user pause from a player that never
			// started.
			paused = true;
		}

		@Override
		public String getBookName(){
			
			try {
				return playlistReady?bookName:"";
			} catch (Exception e) {
				Log.d("Music Player Service", "EXCEPTION : "+e);
				return null;
			}
		
		}

		@Override
		public String getHighlightNote() {
			currentHighlight=null;
		   	
	    	if(bookmarks != null){
	    		for(MediaInfo highlight: bookmarks){
	    			// Finds the first record whose start and end, parsed by timeConverter, include
	    			// the player position in milliseconds at either bound, and returns its note.
	    			if(mediaPlayer.getCurrentPosition() >= timeConverter.parseTime(highlight.getStartPosition()) && mediaPlayer.getCurrentPosition() <= timeConverter.parseTime(highlight.getEndPosition())){
	    				currentHighlight = highlight;
	    				return currentHighlight.getNote();
	    			}
	    		}
	    	} 
	    	if (currentHighlight == null) {
	    		// With no match, a blank record with id 0, the book name and the chapter title is
	    		// kept as currentHighlight, and null is returned.
	    		currentHighlight = new MediaInfo(0, bookName, playlist[chapterIndex].track.getTitle(), "", "", "", "");
	    	}
	    	return null;
		}

		@Override
		public MediaInfo getCurrentHighlight() {
			// The stored highlight is refreshed against the current position before it is
			// returned.
			updateCurrentHighlight();
			return currentHighlight;
		}
};

    
    /**
     * Returns the music stream volume divided by its maximum, so 9 of 15 gives 0.6. On any
     * exception it returns 0, which silences the player.
     */
    public final float getCurrentVolume(){
    	float currentVolume=0;
		try {
			AudioManager mgr = (AudioManager)getSystemService(this.AUDIO_SERVICE);
		    currentVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    Log.d("Music Player Service","Current volume---"+currentVolume);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return currentVolume;
    }
    /**
     * Plays the chapter at the given index. External storage must be ready and playlistReady must
     * be true. If the file is missing or is a directory, the next chapter is tried, or the
     * previous one when isGoingBack is set. The calls recurse, and the end of the list wraps only
     * when repeatMode is 1, and once at most.
     */
    public void playChapter(int no){
    	
		try {
			// Storage is checked on every call, including each recursive skip.
			hasExternalStorage = storageChecker.isStorageReady();
			
			if(hasExternalStorage){
			
				
			// Any running chapter is stopped before the switch.
			if(mediaPlayer.isPlaying()){
				Log.d("Music Player Service","PLAYING");
				mediaPlayer.stop();		
			}

				if(playlistReady){				

					// The index is set before the file check, so the skip logic below counts from
					// this chapter.
					chapterIndex = no;
					currentChapter = playlist[chapterIndex].track;
					
					// Relative path inside the app's external files directory, built the same way
					// as in getChapterFilePath.
					File file = getExternalFilesDir(".system data/SO/android/secured/"+bookName+"/"+currentChapter.getFileName()+".sof");

				
					boolean fileExist = file.exists();

				
					// The chapter's bookmarks are loaded even if its file turns out to be missing.
					bookmarks = database.getBookmarks(bookName,currentChapter.getTitle());
					Log.d("Music Player Service","Current bookname with image" +bookmarks);
					if (fileExist){
						
						boolean isFile = !file.isDirectory();

					 if(isFile){

					
						Log.d("Music Player Service","Found valid file : "+file.getAbsolutePath());

								// setDataSource is only accepted in the Idle state, and reset()
								// returns the player there from any earlier state; it is not
								// ready again until the chapter has started.
								mediaPlayer.reset();
								mediaReady = false;
						
								mediaPlayer.setDataSource(file.getAbsolutePath());
			
								Log.d("Music Player Service","Success : Set data source");
		
							
								// prepare() is synchronous, so it blocks until the file is ready.
								// Its IOException is caught at the end of the method.
								mediaPlayer.prepare();

								
								playerActivity.refresh();
								Log.d("Music Player Service","Music Player Prepared");
								
								
								// Bookmark mode: the notification is tagged, and the seek is
								// requested before start.
								if(bookmarkPosition >0){
									
									if(highlightPosition >0){
									
										notifier.update(currentChapter.getTitle()+" - HighLight", bookName);
									}else{
									notifier.update(currentChapter.getTitle()+" - Bookmark", bookName);
									}

									// Set before seekTo so that onSeekComplete checks where this
									// seek lands and can retry.
									seekingBookmark = true;
									mediaPlayer.seekTo((int)bookmarkPosition);
									Log.d("Music Player Service","Bokmark mode --> Starting Chapter from position : "+bookmarkPosition);				
					
								}else{
								
									notifier.update(currentChapter.getTitle(), bookName);								
								}
								
								mediaPlayer.start();
								
								Log.d("Music Player Service","Music Player Started");
								mediaReady = true;
								prepared=true;
								
								// The volume is set after start. onSeekComplete may mute it during
								// a bookmark retry and restore it afterwards.
								mediaPlayer.setVolume(getCurrentVolume(),getCurrentVolume());
								
					  }else{
					
						  Log.d("Music Player Service","Buggy File(Directory) Found And Cleaned: "+file.getAbsolutePath());
						
						// A directory at the track path is removed, and the chapter is treated
						// like a missing file.
						file.delete();
						mediaReady=false;
						prepared = false;

						
							if(!isGoingBack){
							
						  // Skips forward one chapter by calling itself, so several missing files
						  // in a row nest calls.
						  if(chapterIndex<playlist.length-1){
							  
							chapterIndex = chapterIndex+1;
							playChapter(chapterIndex);
						}else{
							
							// wrapped lets the list wrap only once. With three chapters, all
							// missing, and repeatMode 1: 0 skips to 1, then 2, then wraps to 0
							// with wrapped set, runs 1 and 2 again, and at the end shows the toast
							// instead of wrapping again.
							if(repeatMode==1 && !wrapped){
								wrapped = true;
								playChapter(0);							
								// wrapped is cleared as the call stack unwinds, so the next
								// request can wrap again.
								wrapped = false;
							}else{
							Toast.makeText(getApplicationContext(),R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
							}
					  }
					  }else{
					  
						  // Going backward, a missing file tries the previous chapter, and the
						  // list wraps to the end only under repeatMode 1.
						  if(chapterIndex>0){
								playChapter(chapterIndex-1);
								Log.d("Success","Playing previous Chapter... Index no : "+chapterIndex);
						  }
							else{
								if(repeatMode==1 && !wrapped){
									wrapped = true;
									playChapter(playlist.length-1);
									wrapped = false;
								}else{
									Toast.makeText(getApplicationContext(), R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
								}
							}
						  
					  }
					  }
				
					}else{

						// A path with nothing at it gets the same skip logic as a directory:
						// forward unless isGoingBack, and wrapping once under repeatMode 1.
						Log.d("Music Player Service","File Not Found : "+file.getAbsolutePath());
						mediaReady=false;
						prepared = false;
						
						if(!isGoingBack){
					
						if(chapterIndex<playlist.length-1){
							chapterIndex = chapterIndex+1;
							playChapter(chapterIndex);
						}else{
							
							if(repeatMode==1 && !wrapped){
								wrapped = true;
								playChapter(0);
								wrapped = false;
							}else{
							Toast.makeText(getApplicationContext(),"Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it.", Toast.LENGTH_LONG).show();
							}
					  }
					  }else{
					  
						  if(chapterIndex>0){
								playChapter(chapterIndex-1);
								Log.d("Success","Playing previous Chapter... Index no : "+chapterIndex);
						  }
							else{
								if(repeatMode==1 && !wrapped){
									
									wrapped = true;
									playChapter(playlist.length-1);
									wrapped = false;

								}else{
									Toast.makeText(getApplicationContext(), R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
								}
							}
						  
					  }
						
						
					}
					
				}else{
					// Without a playlist nothing is played, and mediaReady is cleared.
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_playlist_not_ready), Toast.LENGTH_SHORT).show();
					mediaReady=false;
				}
		
			
			}else{

				// Unreadable storage stops playback, clears the whole shared playlist state, and
				// stops the service.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_cannot_read_from_external), Toast.LENGTH_SHORT).show();
				
				Log.d("Music Player Service","Exiting Media Player : Problem with External Storage");
				
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaReady = false;
					Log.d("Music Player Service", "Music Player Stopped");
					
				
				}
				
				playlist = null;
				mediaReady = false;
				currentChapter = null;
				bookName=null;
				chapterIndex = null;
				playlistReady = false;
				this.stopSelf();
			
			}
			
		} catch(IllegalArgumentException e){
			e.printStackTrace();
			Log.d("Error 1",""+e.getMessage());			
		}
		catch (IllegalStateException e) {
			Log.d("Error 2",""+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Error 3",""+e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			Log.d("Error ",""+e.getMessage());
			e.printStackTrace();
		}
    }
   
    /**
     * The same search as getHighlightNote, but it keeps the first matching record instead of
     * returning its note.
     */
    public void updateCurrentHighlight(){
    	   	
    	currentHighlight=null;
    	
    	if(bookmarks != null){
    		for(MediaInfo highlight: bookmarks){
    			if(mediaPlayer.getCurrentPosition() >= timeConverter.parseTime(highlight.getStartPosition()) && mediaPlayer.getCurrentPosition() <= timeConverter.parseTime(highlight.getEndPosition())){
    				currentHighlight = highlight;
    				break;
    			}
    		}
    	}

    	if (currentHighlight == null) {
    		// With no match, a blank record for the current chapter is kept, so callers never get
    		// null here.
    		currentHighlight = new MediaInfo(0, bookName, playlist[chapterIndex].track.getTitle(), "", "", "", "");
    	}
    	
    }
  
	@Override
	public IBinder onBind(Intent arg0){
		 return binder;
	}

	 @Override
	    public void onCompletion(MediaPlayer mp) {
		    // Runs when a chapter plays to its end, and chooses what follows from repeatMode.
		    Log.d("Music Player Service","TRACK COMPLETED");
		 
		 
			hasExternalStorage = storageChecker.isStorageReady();
			
			if(hasExternalStorage){
			
		
			if(repeatMode ==0){

		        // Mode 0 moves to the next chapter. After the last chapter nothing is started, and
		        // playback ends.
		        if( chapterIndex<playlist.length-1){
				    playChapter(chapterIndex+1);
				    playerActivity.refresh();
			       	sendBroadcast(updateIntent);
				    Log.d("Music Player Service","Playing next chapter... Index no : "+chapterIndex);
			    }

		        
			}else if(repeatMode ==1){
				
				// Mode 1 wraps: with 5 chapters, index 4 goes back to 0.
				chapterIndex = chapterIndex<playlist.length-1?chapterIndex+1:0;
				
				playChapter(chapterIndex);
				playerActivity.refresh();
				// The chapter list's static adapter is told to redraw only when it exists.
				if (ChapterListActivity.chapterAdapter!=null) {
	    			
					ChapterListActivity.chapterAdapter.notifyDataSetChanged();
				}
				
			}else{

				// Mode 2 replays the same chapter from the start, or from bookmarkPosition if one
				// is set.
				playChapter(chapterIndex);
				playerActivity.refresh();
				if (ChapterListActivity.chapterAdapter!=null) {
	    			
					ChapterListActivity.chapterAdapter.notifyDataSetChanged();
				}

			}
			}else{
				

				// Unreadable storage ends the session the same way playChapter does: playback
				// stops, shared state is cleared, and the service stops.
				Toast.makeText(getApplicationContext(), "Cannot Read From External Storage, Stopping Audiobook Player!", Toast.LENGTH_SHORT).show();
				
				
				Log.d("Music Player Service","Exiting Media Player : Problem with External Storage");
				
				if (mp.isPlaying()) {
					mp.stop();
					mediaReady = false;
					Log.d("Music Player Service", "Music Player Stopped");
					
				
				}
				
				playlist = null;
				mediaReady = false;
				currentChapter = null;
				bookName=null;
				chapterIndex = null;
				playlistReady = false;
				this.stopSelf();
			
			}

	    }

	@Override
    public void onCreate(){
        super.onCreate();
        // The service handles completion and seek completion itself, which drives chapter advance
        // and the bookmark seek retry.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        // Headset and phone-state broadcasts are received for the service's lifetime and
        // unregistered in onDestroy.
        registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        registerReceiver(notificationReceiver, new IntentFilter());
        // The notifier is created here because stop, playChapter and onStartCommand all update
        // through it.
        notifier = new Notifier(this);
        // The equalizer is bound to the player's session at creation, so the binder's equalizer
        // calls work before resetEqualizer() is ever called.
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
    }
	
	@Override
	 public void onDestroy() {
		
		// The foreground notification is removed, the receivers registered in onCreate are
		// unregistered, and the equalizer is released before the player it is attached to.
		stopForeground(true);
		
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(phoneStateReceiver);
		unregisterReceiver(notificationReceiver);
		
		if (equalizer != null) {
			equalizer.release();
		}
		mediaPlayer.release();
		
		
	 super.onDestroy(); 
	 
	 System.gc();
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId){
		
		try {
		
		// The extras say whether the intent came from the notification, which media action it
		// carries, and which notification button was pressed.
		fromNotification = intent.getBooleanExtra(AppConstants.IntentExtras.extraFromNotification, false);
		
		String mediaAction = intent.getStringExtra(AppConstants.IntentExtras.extraAction);
		
		String notificationButton = intent.getStringExtra(AppConstants.IntentExtras.extraButton);
		
		// Pause and toggle both only pause here, and only while a playlist and a started chapter
		// exist.
		if (AppConstants.MediaActions.actionPause.equalsIgnoreCase(mediaAction) || AppConstants.MediaActions.actionToggle.equalsIgnoreCase(mediaAction)) {
			
			if (playlistReady && mediaReady) {
				
				// From the notification: pause, show the play icon in the player screen, and
				// refresh the notification.
				if (fromNotification) {
					
					mediaPlayer.pause();
					
					if (AppConstants.MediaActions.actionToggle.equalsIgnoreCase(mediaAction) || AppConstants.MediaActions.actionPause.equalsIgnoreCase(mediaAction)) {
						MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_play_xml);
						notifier.update(currentChapter.getTitle(), bookName);
					}
					
					if (!paused) {
						paused=true;
					}
					
				}else  if(!mediaPlayer.isPlaying()){
					
					if (!paused) {
						notifier.update(currentChapter.getTitle(), bookName);
					}			
					
				}else{
					
					mediaPlayer.pause();
					
					if (!paused) {
						paused=true;
					}
					
				}
			}
		}else if (AppConstants.MediaActions.actionUpdate.equals(mediaAction)) {
			
			
			// Update action: the notification is refreshed, then the pressed button is handed to
			// the matching binder method.
			notifier.update(currentChapter.getTitle(), bookName);
			
			if (notificationButton.equalsIgnoreCase(AppConstants.NotificationActions.actionPrevious)) {
				try {
					binder.previous();
				
					}catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if (notificationButton.equalsIgnoreCase(AppConstants.NotificationActions.actionPlayPause)) {
				// Play/pause follows the player's real state and sets the static play buttons in
				// both player screens to match.
				if (mediaPlayer.isPlaying()) {
					binder.pause();
					
						MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_play_xml);
						FullScreenViewActivity.playButton.setImageResource(R.drawable.btn_play_xml);
				
				}else{
					binder.resume();
				
						MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_pause_xml);
						FullScreenViewActivity.playButton.setImageResource(R.drawable.btn_pause_xml);
					}
				
			}else if (notificationButton.equalsIgnoreCase(AppConstants.NotificationActions.actionNext)) {
				try {
				binder.next();
				}catch(Exception e){
				e.printStackTrace();	
				}
				
			}

		}
		else{
			
			// Any other action, or none, puts the service in the foreground with a notification
			// titled with the app label.
			startForeground(notifier.notificationId, notifier.buildNotification(getResources().getString(R.string.app_label)));
			
		}
		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// The start mode is whatever the base Service returns.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
public boolean onUnbind(Intent intent){
	
		return super.onUnbind(intent);
	
}

	@Override
	  public boolean bindService(Intent service, ServiceConnection conn, int flags) {
	       return super.bindService(service, conn, flags);
	    
	  }

	@Override
    public void onSeekComplete(MediaPlayer mp) {


		Log.d("Music Player Service","Trying to Seek at-->"+bookmarkPosition+"  Current position-->"+mp.getCurrentPosition());
		
		// This runs after every completed seek. While the bookmark seek of a chapter start is under
		// way, a landing more than 200 ms before bookmarkPosition is muted and sent back to it.
		// For example, with a bookmark at 60000 and a landing at 59500, the gap is 500, so it
		// seeks again. Any other landing restores the volume, and later seeks go where they are sent.
		if(seekingBookmark && bookmarkPosition -200 >mp.getCurrentPosition()){
			mp.setVolume(0,0);
			mp.seekTo((int)bookmarkPosition);	
			Log.d("Music Player Service","Seeked. current pos : "+mp.getCurrentPosition() );
		}else{
			seekingBookmark = false;
			mp.setVolume(getCurrentVolume(),getCurrentVolume());
		}
    }

}
