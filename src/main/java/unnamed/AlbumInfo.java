package unnamed;

/**
 * An album as the details and chapter screens hold it: the library fields, the album key (its id
 * as text) and the download state stored for it.
 */
public class AlbumInfo extends Album {

    /** Pending download action stored for the album (update, replace, pending) or null. */
    public String downloadStatus;

    public AlbumInfo(int id, String albumName, String authorName, String releaseDate, String category,
                     String imageUrl, String largeImageUrl, String information, String type,
                     String fullTracksUrl, String sampleTracksUrl, String googleSku, String buyCdLink,
                     int imagesAvailable, String imagesUrl, String imagesXmlVersion, String fullXmlVersion,
                     String demoXmlVersion, String imagesXmlVersionAlt, String fullXmlVersionAlt,
                     String demoXmlVersionAlt, String adUnitId, String narratorName, String keywords,
                     String albumDisplayName, String mrpAndroid, String mrpIos) {
        super(id, albumName, authorName, releaseDate, category, imageUrl, largeImageUrl, information, type,
                fullTracksUrl, sampleTracksUrl, googleSku, buyCdLink, imagesAvailable, imagesUrl,
                imagesXmlVersion, fullXmlVersion, demoXmlVersion, imagesXmlVersionAlt, fullXmlVersionAlt,
                demoXmlVersionAlt, adUnitId, narratorName, keywords, albumDisplayName, mrpAndroid, mrpIos);
    }

    public String getAlbumKey() { return "" + id; }
    public String getAlbumId() { return "" + id; }
    public String getSku() { return googleSku; }
    /** The track key is the album's name, under which its tracks and purchase are stored. */
    public String getTrackKey() { return albumName; }
}
