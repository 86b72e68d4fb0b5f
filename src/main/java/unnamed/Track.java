package unnamed;

/**
 * One chapter (track) of an album as stored in the local database. The title doubles as the
 * track number that the chapter list hands to the player.
 */
public class Track {

    public int id;
    public String bookName, title, fileName, fileId, artist;
    public int downloadFlag;

    public Track(int id, String bookName, String title, String fileName, String fileId, String artist, int downloadFlag) {
        this.id = id;
        this.bookName = bookName;
        this.title = title;
        this.fileName = fileName;
        this.fileId = fileId;
        this.artist = artist;
        this.downloadFlag = downloadFlag;
    }

    public int getId() { return id; }
    public int getChapterId() { return id; }
    public String getTitle() { return title; }
    public String getTrackNumber() { return title; }
    public String getFileName() { return fileName; }
    public String getFileId() { return fileId; }
    public String getArtist() { return artist; }
    public int getDownloadFlag() { return downloadFlag; }

    @Override
    public String toString() { return title; }
}
