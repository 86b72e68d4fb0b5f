/*
 * Groups string keys and settings into nested classes. Many constants are assigned from another
 * constant, so each such group shares one string. A value written under any name in a group can be
 * read under any other, and changing a literal changes the whole group.
 */
package unnamed;

/**
 * Keys, names and settings shared by the screens. Where one screen puts a value under one name and
 * another reads it under a second name, both names hold the same string.
 */
public class AppConstants {

    /** Base of the app's web service; the system property "kalangan.baseUrl" sets another. */
    public static String BASE_URL = System.getProperty("kalangan.baseUrl", "https://api.listenapp.example/");
    /**
     * Built from BASE_URL when the class initializes; reassigning BASE_URL later leaves these URLs
     * with the value read at that moment.
     */
    public static String SERVICE_URL = BASE_URL + "library";
    public static String sliderUrl = BASE_URL + "slider";
    public static String albumApiUrl = BASE_URL + "album";
    public static String purchaseApiUrl = BASE_URL + "purchase";
    public static String IMAGE_BASE_URL = BASE_URL + "images/categories/";
    /**
     * Unlike the other URLs, this one is not built from BASE_URL, so the base-URL property does
     * not move it.
     */
    public static String publisherUrl = "http://www.listenapp.example/publisher/login";

    /** Cleared once the splash has handed over to MainActivity. */
    public static boolean splashEnabled = true;
    public static boolean shuttingDown = false;
    public static int refreshIntervalDays = 3;

    /**
     * Intent extra names. All six source names resolve to the string source, so a screen reading
     * EXTRA_CALLER sees what another screen put under launchSourceExtra.
     */
    public static class IntentExtras {
        public static final String extraSource = "source";
        public static final String launchSourceExtra = extraSource;
        public static final String sourceKey = extraSource;
        public static final String SOURCE_SCREEN = extraSource;
        public static final String EXTRA_SOURCE_SCREEN = extraSource;
        public static final String EXTRA_CALLER = extraSource;
        public static final String extraFlag = "openEvents";
        public static final String openEventsExtra = extraFlag;

        /**
         * All five names here resolve to one extra. One intent cannot carry two different values
         * under them: putting one overwrites the other.
         */
        public static final String albumNameExtra = "albumKey";
        public static final String eventAlbumKey = albumNameExtra;
        public static final String ALBUM_KEY = albumNameExtra;
        public static final String albumKeyExtra = albumNameExtra;
        public static final String EXTRA_ALBUM_ID = albumNameExtra;
        /**
         * EXTRA_TRACK_ID and titleExtra share the album-name string. This matches AppDataStore,
         * which stores chapters under the album name as their track id.
         */
        public static final String albumNameKey = "albumName";
        public static final String ALBUM_NAME = albumNameKey;
        public static final String EXTRA_TRACK_ID = albumNameKey;
        public static final String titleExtra = albumNameKey;
        public static final String ALBUM_DATA = "albumData";
        public static final String albumFieldsKey = ALBUM_DATA;
        public static final String coverBytesKey = "coverBytes";

        /**
         * albumIdExtra and TRACK_ID are the same extra as EXTRA_POSITION, so an intent that puts a
         * position and an album id under these names keeps only the last one put.
         */
        public static final String EXTRA_POSITION = "position";
        public static final String albumIdExtra = EXTRA_POSITION;
        public static final String TRACK_ID = EXTRA_POSITION;
        /**
         * Likewise, the author and the track title share one string, and the narrator, release and
         * album title share another.
         */
        public static final String EXTRA_TRACK_TITLE = "trackTitle";
        public static final String authorExtra = EXTRA_TRACK_TITLE;
        public static final String ALBUM_AUTHOR = EXTRA_TRACK_TITLE;
        public static final String EXTRA_ALBUM_TITLE = "albumTitle";
        public static final String narratorExtra = EXTRA_ALBUM_TITLE;
        public static final String ALBUM_RELEASE = EXTRA_ALBUM_TITLE;
        /**
         * MusicPlayerActivity reads this extra with a default of true, so only an explicit false
         * starts the selected chapter.
         */
        public static final String EXTRA_MATCHES_PLAYING = "matchesPlaying";
        public static final String EXTRA_REQUESTED_INDEX = "requestedIndex";
        public static final String CALLER_PLAYER_SCREEN = "MusicPlayerActivity";

        public static final String EXTRA_DOWNLOAD_OPTION = "option";
        public static final String purchaseOptionExtra = EXTRA_DOWNLOAD_OPTION;
        public static final String EXTRA_ONLY_THIS = "onlyThis";
        public static final String chapterNumbersKey = "chapterNumbers";

        public static final String messageExtra = "message";
        public static final String loginMessageKey = messageExtra;
        public static final String errorMessageKey = "errorMessage";
        public static final String successKey = "success";
        public static final String purchaseDataKey = "purchaseData";
        public static final String imageUrlKey = "imageUrl";
        public static final String skuKey = "sku";

        public static final String SECTION_TITLE = "CATEGORIES";
        public static final String FILTER_KEY = "filter";
        public static final String CATEGORIES = "categories";
        public static final String SHOW_SEARCH = "showSearch";
        public static final String EVENT_TARGET = "eventTarget";

        /**
         * NotificationBroadcastReceiver copies these three extras from its broadcast into the
         * service intent; PhoneStateReceiver sends extraAction alone, carrying actionPause.
         */
        public static final String extraAction = "mediaAction";
        public static final String extraButton = "notificationButton";
        public static final String extraFromNotification = "fromNotification";

        public static final String prefLastSyncDate = "prefLastSyncDate";
        public static final String PREF_KEY = prefLastSyncDate;

        /* Request parameters of the web service. */
        public static final String PARAM_SEARCH = "tag";
        /**
         * For request parameters, the literal string is what the service receives, not the
         * constant name: PARAM_PAGE sends count and PARAM_LIMIT sends type.
         */
        public static final String PARAM_PAGE = "count";
        public static final String keyCount = PARAM_PAGE;
        public static final String PARAM_LIMIT = "type";
        public static final String keyType = PARAM_LIMIT;
        public static final String PARAM_CATEGORIES = "purchased";
        public static final String fullDataKey = "full_data";
        public static final String versionKey = "version";
        public static final String bookNameKey = "book_name";
        public static final String albumIdKey = "user_id";
        public static final String optionKey = "option";
        public static final String sourceTypeKey = "source_type";
        public static final String firstInfoKey = "product_id";
        public static final String secondInfoKey = "token";
        public static final String priceKey = "price";
    }

    /**
     * Button, route and status strings. SAMPLE_SUFFIX is what AppDataStore.loadAlbumInfo strips
     * from a sample's track id to find its album, so X_DEMO looks up X.
     */
    public static class ButtonConstants {
        public static final String albumRoute = "album";
        public static final String libraryRoute = "library";
        public static final String stateRestoredKey = "stateRestored";
        public static final String ALL = "ALL";
        public static final String FREE = "FREE";
        public static final String PAID = "PAID";
        public static final String albumNameSuffix = "_DEMO";
        public static final String SAMPLE_SUFFIX = albumNameSuffix;
        /**
         * These are download states that AlbumInfo.downloadStatus may hold, next to pendingStatus,
         * which equals the value markPending writes.
         */
        public static final String ACTION_UPDATE = "update";
        public static final String ACTION_REPLACE = "replace";
        public static final String ACTION_HIGHLIGHTS = "highlights";
        public static final String blankString = "-";
        public static final String freeType = "free";
        public static final String paidType = "paid";
        /**
         * Option numbers. AppDataStore keys a purchase by album name plus option, so a demo
         * purchase (0) and a paid purchase (1) of one album are two rows.
         */
        public static final int demoOption = 0;
        public static final int paidOption = 1;
        public static final String typeKey = "type";
        public static final String demoPurchaseType = "demo";
        public static final String paidPurchaseType = "paid";
        public static final String successStatus = "success";
        public static final String pendingStatus = "pending";
    }

    /* Keys of the purchase response. */
    public static class ResponseKeys {
        /**
         * For response fields too, the strings differ from the constant names: transactionIdKey
         * reads userId and receiptKey reads orderId.
         */
        public static final String statusKey = "status";
        public static final String messageKey = "message";
        public static final String transactionIdKey = "userId";
        public static final String purchaseTokenKey = "bookName";
        public static final String priceResponseKey = "purchaseStatus";
        public static final String currencyKey = "productId";
        public static final String receiptKey = "orderId";
        public static final String discountResponseKey = "discount";
        public static final String shippingResponseKey = "quantity";
        public static final String dataKey = "data";
    }

    public static class AlbumResponseKeys {
        public static final String albumsKey = "albums";
    }

    public static class LibraryConstants {
        public static final String LAUNCH_COUNT = "launchCount";
        public static final String RATE_APP_FLAG = "rateUs";
        public static final int RATE_PROMPT_COUNT = 5;
    }

    public static class RatePrefKeys {
        /**
         * Repeats the two LibraryConstants preference names, so both classes address the same
         * stored values.
         */
        public static final String launchCountKey = LibraryConstants.LAUNCH_COUNT;
        public static final String rateUsKey = LibraryConstants.RATE_APP_FLAG;
    }

    public static class SessionKeys {
        public static final String sessionKey = "session";
    }

    public static class AccountKeys {
        public static final String googleProviderId = "google.com";
    }

    public static class TopicNames {
        public static final String subscribeTopic = "albums";
        public static final String unsubscribeTopic = "test";
    }

    public static class EncodingKeys {
        /**
         * sofName and FileConstants.FILE_EXTENSION are the same string written twice rather than
         * aliased, so both must change together.
         */
        public static final String sofName = ".sof";
        public static final String sofKey = "sof";
        public static final String soxName = ".sox";
        public static final String soxKey = "sox";
    }

    public static class FileConstants {
        public static final String FILE_EXTENSION = ".sof";
    }

    public static class Assets {
        public static final String SO_ASSETS = "assets/";
    }

    public static class MediaActions {
        /**
         * actionPause is the value PhoneStateReceiver sends under IntentExtras.extraAction.
         */
        public static final String actionPause = "pause";
        public static final String actionToggle = "toggle";
        public static final String actionUpdate = "update";
    }

    public static class NotificationActions {
        public static final String actionPrevious = "previous";
        public static final String actionPlayPause = "playPause";
        public static final String actionNext = "next";
    }
}
