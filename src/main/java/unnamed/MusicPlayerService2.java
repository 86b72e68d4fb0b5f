/*
 * Declares the operations a bound client calls on the player service, plus a Stub that the service
 * subclasses to implement them. The Stub registers itself under DESCRIPTOR when it is constructed,
 * and asInterface later finds it through queryLocalInterface on the binder a client receives.
 * Calls then go straight to the service object with no marshalling, so each method runs on the
 * caller's thread.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the player service. The service always runs in the app's own process, so
 * {@link Stub#asInterface} hands back the service's own Stub and no remote proxy exists.
 */
public interface MusicPlayerService2 extends IInterface {

    /**
     * Each method declares RemoteException, as binder interfaces do, so callers must catch it.
     */
    String getArtist() throws RemoteException;

    void setKeepPlaying(boolean keep) throws RemoteException;

    void playChapterAt(int index) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int getRepeatState() throws RemoteException;

    void applyVolume() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    boolean isPlaylistReady() throws RemoteException;

    boolean resume() throws RemoteException;

    boolean isPlayerPlaying() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    String[] getTrackInfo() throws RemoteException;

    boolean play(String book, String selection, long pos, long end, int id, int part) throws RemoteException;

    String getTitle() throws RemoteException;

    String getChapterTitle() throws RemoteException;

    long getBookmarkPosition() throws RemoteException;

    void previous() throws RemoteException;

    String getChapterFilePath() throws RemoteException;

    void usePreset(long preset) throws RemoteException;

    void resetEqualizer() throws RemoteException;

    boolean addBookmark(int currentPosition, int no) throws RemoteException;

    boolean addHighlight(long start, long end, int no) throws RemoteException;

    void cycleRepeatMode() throws RemoteException;

    boolean isKeepPlaying() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void setBandLevel(long band, long level) throws RemoteException;

    long getBandLevel(long index) throws RemoteException;

    void applyCustomPreset() throws RemoteException;

    int getBookPart() throws RemoteException;

    int getBookId() throws RemoteException;

    void setEqualizerEnabled(boolean state) throws RemoteException;

    long getHighlightPosition() throws RemoteException;

    boolean playBookmark(String book, String chapter, int pos) throws RemoteException;

    int getDuration() throws RemoteException;

    long getNumberOfBands() throws RemoteException;

    long getMinBandLevel() throws RemoteException;

    long getMaxBandLevel() throws RemoteException;

    long getPresetCount() throws RemoteException;

    int getChapterId() throws RemoteException;

    int getCenterFreq(long index) throws RemoteException;

    String getPresetName(long index) throws RemoteException;

    void stop() throws RemoteException;

    void toggleRepeatChapter() throws RemoteException;

    void skipForward() throws RemoteException;

    void skipBack() throws RemoteException;

    void updateNotification() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void destroy() throws RemoteException;

    void next() throws RemoteException;

    void pause() throws RemoteException;

    String getBookName() throws RemoteException;

    String getHighlightNote() throws RemoteException;

    MediaInfo getCurrentHighlight() throws RemoteException;

    /** Local binder: the service extends it, and a bound client gets it back from asInterface. */
    public static abstract class Stub extends Binder implements MusicPlayerService2 {

        /**
         * The same string must be used by attachInterface and queryLocalInterface; if the two
         * differed, asInterface would find nothing and return null.
         */
        public static final String DESCRIPTOR = "unnamed.MusicPlayerService2";

        public Stub() {
            // Registers this object so that queryLocalInterface with DESCRIPTOR returns it; a
            // subclass constructor runs this through super(), so any service Stub can be found
            // this way.
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's Stub behind obj, or null when obj is null or not a local Stub. */
        public static MusicPlayerService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // For a binder proxy from another process this lookup yields null, so such a binder
            // ends in the final null return.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MusicPlayerService2) {
                return (MusicPlayerService2) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the service can hand it out when bound and clients
            // get the same object back.
            return this;
        }
    }
}
