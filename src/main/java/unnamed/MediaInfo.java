package unnamed;

/**
 * One stored bookmark or highlight of a chapter. Start and end positions are time text that
 * {@link TimeConverter#parseTime} reads; the note is the highlight's text.
 */
public class MediaInfo {

    private final int id;
    private final String bookName;
    private final String chapterTitle;
    private final String startPosition;
    private final String endPosition;
    private final String note;
    private final String fileId;

    public MediaInfo(int id, String bookName, String chapterTitle, String startPosition, String endPosition,
            String note, String fileId) {
        this.id = id;
        this.bookName = bookName;
        this.chapterTitle = chapterTitle;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.note = note;
        this.fileId = fileId;
    }

    public int getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public String getEndPosition() {
        return endPosition;
    }

    public String getNote() {
        return note;
    }

    public String getFileId() {
        return fileId;
    }
}
