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

    String getArtist() throws RemoteException;

    void setShuffle(boolean shuffle) throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int getRepeatState() throws RemoteException;

    void clearQueue() throws RemoteException;

    int getVolume() throws RemoteException;

    boolean isLoading() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isPlayerPlaying() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    String[] getPlaylist() throws RemoteException;

    boolean play(String s, String selection, long pos, long end, int part, int quality) throws RemoteException;

    String getTitle() throws RemoteException;

    String getLyrics() throws RemoteException;

    long getPosition() throws RemoteException;

    void previous() throws RemoteException;

    String getAlbum() throws RemoteException;

    void seekTo(long valueAt) throws RemoteException;

    void flush() throws RemoteException;

    boolean moveTrack(int currentPosition, int no) throws RemoteException;

    boolean setLoop(long start, long end, int no) throws RemoteException;

    void rewind() throws RemoteException;

    boolean isMuted() throws RemoteException;

    void setCurrentIndex(int i) throws RemoteException;

    void setRange(long start, long end) throws RemoteException;

    long getOffset(long index) throws RemoteException;

    void release() throws RemoteException;

    int getSampleRate() throws RemoteException;

    int getBitrate() throws RemoteException;

    void setEnabled(boolean state) throws RemoteException;

    long getLength() throws RemoteException;

    boolean enqueue(String title, String chapter, int pos) throws RemoteException;

    int getDuration() throws RemoteException;

    long getTrackId() throws RemoteException;

    long getStartTime() throws RemoteException;

    long getEndTime() throws RemoteException;

    long getBufferedPosition() throws RemoteException;

    int getSize() throws RemoteException;

    int indexOfTrack(long index) throws RemoteException;

    String getTrackNameAt(long index) throws RemoteException;

    void stop() throws RemoteException;

    void fastForward() throws RemoteException;

    void fadeOut() throws RemoteException;

    void resume() throws RemoteException;

    void updateNotification() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void destroy() throws RemoteException;

    void next() throws RemoteException;

    void pause() throws RemoteException;

    String getFilePath() throws RemoteException;

    String getGenre() throws RemoteException;

    MediaInfo getCurrentTrack() throws RemoteException;

    /** Local binder: the service extends it, and a bound client gets it back from asInterface. */
    public static abstract class Stub extends Binder implements MusicPlayerService2 {

        public static final String DESCRIPTOR = "unnamed.MusicPlayerService2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's Stub behind obj, or null when obj is null or not a local Stub. */
        public static MusicPlayerService2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MusicPlayerService2) {
                return (MusicPlayerService2) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
