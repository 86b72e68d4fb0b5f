/*
 * Opens the database lazily through db(), which builds the helper once and creates every table
 * from SCHEMA on first open. Each method then runs one or a few statements and maps rows to
 * albums, chapters, purchases, the session or MediaInfo objects. Albums are stored as a JSON array
 * of their 27 fields, keyed by album name. Chapters, purchases and download state are keyed by
 * that same name as book_name, which ties the tables together.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The app's SQLite database: stored albums, their download state, chapters (tracks) with their
 * download flag and file name, purchases, bookmarks, highlights and the user session. The
 * constructor only keeps the context; the database opens on first use, so this may be built
 * before the context is attached.
 */
public class AppDataStore {

    public static final String DATABASE_NAME = "kalangan.db";
    /**
     * onCreate runs these statements only when the database file is new, so an edited statement
     * takes effect only on a fresh install.
     */
    public static final String[] SCHEMA = {
            "CREATE TABLE albums (album_name TEXT PRIMARY KEY, fields TEXT)",
            "CREATE TABLE downloads (book_name TEXT PRIMARY KEY, status TEXT)",
            "CREATE TABLE tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT, title TEXT, file_name TEXT,"
                    + " file_id TEXT, artist TEXT, downloaded INTEGER DEFAULT 0)",
            "CREATE TABLE purchases (book_name TEXT, user_id TEXT, status INTEGER, product_id TEXT, order_id TEXT,"
                    + " discount INTEGER, quantity INTEGER, option INTEGER)",
            "CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER, position INTEGER,"
                    + " title TEXT, file_id TEXT)",
            "CREATE TABLE highlights (id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER, file_id TEXT,"
                    + " start_time TEXT, end_time TEXT, note TEXT)",
            "CREATE TABLE session (session_key TEXT PRIMARY KEY, user_id TEXT, first_name TEXT, last_name TEXT,"
                    + " email TEXT)"};
    /**
     * The column order matches the indexes queryTracks passes to the Track constructor, from 0 for
     * id through 6 for downloaded.
     */
    public static final String TRACK_COLUMNS = "id, book_name, title, file_name, file_id, artist, downloaded";

    public Context context;
    public SQLiteOpenHelper helper;
    public TimeConverter timeConverter = new TimeConverter();

    public AppDataStore(Context context) {
        this.context = context;
    }

    /**
     * The helper uses the application context. getWritableDatabase opens the file on first use,
     * running onCreate once, and returns the open database on later calls.
     */
    public SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String statement : SCHEMA) {
                        db.execSQL(statement);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * True when the query yields at least one row; the cursor closes even if moveToFirst throws.
     */
    public final boolean exists(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /* Session */

    public boolean isLoggedIn() {
        // Signed in means a session row exists under the fixed session key.
        return exists("SELECT 1 FROM session WHERE session_key = ?", AppConstants.SessionKeys.sessionKey);
    }

    /** Purchases go through the version buttons only for a signed-in user. */
    public boolean isPurchaseEnabled() {
        return isLoggedIn();
    }

    public void removeKey(String key) {
        db().delete("session", "session_key = ?", new String[]{key});
    }

    /**
     * With no session row, this returns a placeholder with an empty id and names and a null email
     * rather than null. Callers must check isLoggedIn to tell a real user.
     */
    public UserSession getUserSession() {
        Cursor cursor = db().rawQuery("SELECT user_id, first_name, last_name, email FROM session WHERE session_key = ?",
                new String[]{AppConstants.SessionKeys.sessionKey});
        try {
            if (cursor.moveToFirst()) {
                return new UserSession(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
            return new UserSession("", "", "", null);
        } finally {
            cursor.close();
        }
    }

    /* Albums and their download state */

    public void saveAlbums(ArrayList<Album> albums) {
        // Writes each album's fields in constructor order, so loadAlbumInfo can read index i back
        // as parameter i. CONFLICT_REPLACE makes a later album with the same name overwrite the
        // earlier one: saving A twice leaves one A row holding the later fields.
        for (Album a : albums) {
            JSONArray fields = new JSONArray();
            Object[] values = {a.id, a.albumName, a.authorName, a.releaseDate, a.category, a.imageUrl, a.largeImageUrl,
                    a.information, a.type, a.fullTracksUrl, a.sampleTracksUrl, a.googleSku, a.buyCdLink,
                    a.imagesAvailable, a.imagesUrl, a.imagesXmlVersion, a.fullXmlVersion, a.demoXmlVersion,
                    a.imagesXmlVersionAlt, a.fullXmlVersionAlt, a.demoXmlVersionAlt, a.adUnitId, a.narratorName,
                    a.keywords, a.albumDisplayName, a.mrpAndroid, a.mrpIos};
            for (Object value : values) {
                fields.put(value);
            }
            ContentValues row = new ContentValues();
            row.put("album_name", a.albumName);
            row.put("fields", fields.toString());
            // Each album is written in its own statement, not in one transaction, so a failure
            // partway through leaves the earlier albums saved.
            db().insertWithOnConflict("albums", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void clearAlbums() {
        db().delete("albums", null, null);
    }

    /** The stored album of a track id (the album name, with the sample suffix for a sample). */
    public AlbumInfo loadAlbumInfo(String trackId, boolean sample) {
        // For a sample, every occurrence of the suffix is removed, so X_DEMO looks up X. The
        // download status below is still read under the unstripped id.
        String name = sample ? trackId.replace(AppConstants.ButtonConstants.SAMPLE_SUFFIX, "") : trackId;
        Cursor cursor = db().rawQuery("SELECT fields FROM albums WHERE album_name = ?", new String[]{name});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Rebuilds the album by position: indexes 0 and 13 are ints and the rest are strings.
            // A malformed array or a missing index throws, and the catch turns that into null, the
            // same answer as a missing row.
            JSONArray f = new JSONArray(cursor.getString(0));
            AlbumInfo info = new AlbumInfo(f.getInt(0), f.getString(1), f.getString(2), f.getString(3), f.getString(4),
                    f.getString(5), f.getString(6), f.getString(7), f.getString(8), f.getString(9), f.getString(10),
                    f.getString(11), f.getString(12), f.getInt(13), f.getString(14), f.getString(15), f.getString(16),
                    f.getString(17), f.getString(18), f.getString(19), f.getString(20), f.getString(21), f.getString(22),
                    f.getString(23), f.getString(24), f.getString(25), f.getString(26));
            info.downloadStatus = getDownloadStatus(trackId);
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when the album has no download row.
     */
    public String getDownloadStatus(String bookName) {
        Cursor cursor = db().rawQuery("SELECT status FROM downloads WHERE book_name = ?", new String[]{bookName});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void setDownloadStatus(String bookName, String status) {
        ContentValues row = new ContentValues();
        row.put("book_name", bookName);
        row.put("status", status);
        // Replace on conflict keeps at most one status per album, the newest one.
        db().insertWithOnConflict("downloads", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Marks an owned album's download as pending before the download hand-off. */
    public void markPending(String albumName) {
        setDownloadStatus(albumName, "pending");
    }

    public void clearDownload(String albumName) {
        db().delete("downloads", "book_name = ?", new String[]{albumName});
    }

    /* Purchases */

    public void savePurchase(String bookName, String userId, Integer status, String productId, String orderId,
                             Integer discountPercent, Integer quantity, Integer purchaseOption) {
        ContentValues row = new ContentValues();
        row.put("book_name", bookName);
        row.put("user_id", userId);
        row.put("status", status);
        row.put("product_id", productId);
        row.put("order_id", orderId);
        row.put("discount", discountPercent);
        row.put("quantity", quantity);
        row.put("option", purchaseOption);
        // Deleting before inserting keeps one row per album and option: buying the paid option
        // twice leaves one paid row, and any demo row stays.
        db().delete("purchases", "book_name = ? AND option = ?", new String[]{bookName, "" + purchaseOption});
        db().insert("purchases", null, row);
    }

    public boolean isPurchased(String albumName, int option) {
        // The option is passed as text; SQLite's INTEGER affinity on the column makes '1' match a
        // stored 1.
        return exists("SELECT 1 FROM purchases WHERE book_name = ? AND option = ?", albumName, "" + option);
    }

    /** Names of the purchased albums, which the library request sends as the purchased ids. */
    public ArrayList<String> getPurchasedIds() {
        ArrayList<String> ids = new ArrayList<>();
        // DISTINCT collapses the demo and paid rows of one album into one name.
        Cursor cursor = db().rawQuery("SELECT DISTINCT book_name FROM purchases", null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Only the first matching row is returned, and with no ORDER BY, which of a demo row and a
     * paid row comes first is not fixed.
     */
    public PurchaseInfo findPurchaseInfo(String trackId) {
        Cursor cursor = db().rawQuery("SELECT user_id, book_name, status, product_id, order_id, discount, quantity, option"
                + " FROM purchases WHERE book_name = ?", new String[]{trackId});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new PurchaseInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));
        } finally {
            cursor.close();
        }
    }

    /** Rewrites the purchase record of a track with the given values before it is replaced. */
    public void updateTrack(String trackId, String albumTitle, Integer price, String currency, String description,
                            Integer quantity, Integer purchaseStatus, Integer count) {
        // Maps the arguments onto savePurchase by position: albumTitle becomes user_id, currency
        // becomes product_id, description becomes order_id, price goes to the discount column and
        // count becomes the option. The row replaced is therefore the one whose option equals
        // count.
        savePurchase(trackId, albumTitle, purchaseStatus, currency, description, price, quantity, count);
    }

    /* Chapters */

    public Track[] queryTracks(String where, String... args) {
        // The where text is concatenated into the SQL, so callers pass only fixed clauses with ?
        // placeholders and put values in args. Rows come back in id order, which for AUTOINCREMENT
        // is insertion order.
        Cursor cursor = db().rawQuery("SELECT " + TRACK_COLUMNS + " FROM tracks WHERE " + where + " ORDER BY id", args);
        try {
            // Zero rows gives null rather than an empty array, so each caller checks for null, as
            // findTrack and getChapterStatus do.
            if (cursor.getCount() == 0) {
                return null;
            }
            Track[] tracks = new Track[cursor.getCount()];
            // moveToNext starts before the first row, so the loop fills index 0 up to count minus
            // 1.
            for (int i = 0; cursor.moveToNext(); i++) {
                tracks[i] = new Track(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getInt(6));
            }
            return tracks;
        } finally {
            cursor.close();
        }
    }

    /** The chapters of a track id, in order, or null when none are stored. */
    public Track[] getChapters(String trackId) {
        return queryTracks("book_name = ?", trackId);
    }

    public Track[] getTracks(String bookName) {
        return getChapters(bookName);
    }

    public Track[] getDownloadedTracks(String albumName) {
        return queryTracks("book_name = ? AND downloaded = 1", albumName);
    }

    public Track findTrack(String title, String bookName) {
        Track[] tracks = queryTracks("book_name = ? AND title = ?", bookName, title);
        // Several chapters with the same title give the one with the lowest id.
        return tracks == null ? null : tracks[0];
    }

    public int getChapterStatus(int chapterId) {
        Track[] tracks = queryTracks("id = ?", "" + chapterId);
        // An unknown chapter id reads as 0, the column's default.
        return tracks == null ? 0 : tracks[0].getDownloadFlag();
    }

    public void removeChapter(Track chapter, String trackId) {
        // Both the id and the album must match, so a chapter object from another album deletes
        // nothing.
        db().delete("tracks", "id = ? AND book_name = ?", new String[]{"" + chapter.getId(), trackId});
    }

    public void clearChapters(String trackId) {
        db().delete("tracks", "book_name = ?", new String[]{trackId});
    }

    /** Removes every row of an album: chapters, their bookmarks and highlights, download state. */
    public void deleteAlbumData(String trackId) {
        // Bookmarks and highlights are removed first because their subquery finds chapter ids
        // through the tracks rows that clearChapters deletes next. In the other order, they would
        // be left behind.
        String ofAlbum = "track_id IN (SELECT id FROM tracks WHERE book_name = ?)";
        db().delete("bookmarks", ofAlbum, new String[]{trackId});
        db().delete("highlights", ofAlbum, new String[]{trackId});
        clearChapters(trackId);
        clearDownload(trackId);
    }

    /* Bookmarks and highlights */

    public boolean hasBookmark(int trackId, int position) {
        // The bookmarks table has no unique constraint on chapter and position, so this check is
        // what lets callers avoid duplicates.
        return exists("SELECT 1 FROM bookmarks WHERE track_id = ? AND position = ?", "" + trackId, "" + position);
    }

    public boolean addBookmark(int trackId, int position, String title, String fileId) {
        ContentValues row = new ContentValues();
        row.put("track_id", trackId);
        row.put("position", position);
        row.put("title", title);
        row.put("file_id", fileId);
        // insert returns -1 on failure, which becomes false.
        return db().insert("bookmarks", null, row) != -1;
    }

    public boolean addHighlight(int trackId, String fileId, long start, long end) {
        ContentValues row = new ContentValues();
        row.put("track_id", trackId);
        row.put("file_id", fileId);
        // Times are stored as TimeConverter text, not numbers, and the note starts empty.
        row.put("start_time", timeConverter.formatTime(start));
        row.put("end_time", timeConverter.formatTime(end));
        row.put("note", "");
        return db().insert("highlights", null, row) != -1;
    }

    /** The highlights of one chapter, with their positions as TimeConverter text. */
    public ArrayList<MediaInfo> getBookmarks(String bookName, String chapterTitle) {
        ArrayList<MediaInfo> highlights = new ArrayList<>();
        // Joins each highlight to its chapter row to filter by album name and chapter title,
        // oldest first. No match gives an empty list, unlike queryTracks, which returns null.
        Cursor cursor = db().rawQuery("SELECT h.id, h.start_time, h.end_time, h.note, h.file_id FROM highlights h"
                + " JOIN tracks t ON t.id = h.track_id WHERE t.book_name = ? AND t.title = ? ORDER BY h.id",
                new String[]{bookName, chapterTitle});
        while (cursor.moveToNext()) {
            highlights.add(new MediaInfo(cursor.getInt(0), bookName, chapterTitle, cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return highlights;
    }
}
