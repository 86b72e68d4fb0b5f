package unnamed;

/** One entry of the player's playlist. */
public class QueueItem {

    public final Track track;

    public QueueItem(Track track) {
        this.track = track;
    }
}
