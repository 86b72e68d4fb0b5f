/*
 * Holds one album's fields as public values, set once by the constructor and read through getters.
 * AppDataStore writes them to a JSON array in constructor order and rebuilds an album from that
 * array by index. The field order in the constructor and in that array must therefore stay the
 * same.
 */
package unnamed;

/**
 * One album of the library as the web service describes it. Some fields are read under two
 * names (the small image is the image, the full tracks URL the full tracks download URL, the
 * Google SKU the in-app SKU).
 */
public class Album {

    /**
     * Numeric id; AlbumInfo turns it into the album key and the album id as text.
     */
    public int id;
    /**
     * albumName is the primary key of the stored row in AppDataStore, and AlbumInfo returns it as
     * the track key under which chapters and purchases are stored.
     */
    public String albumName, authorName, releaseDate, category, imageUrl, largeImageUrl, information, type;
    public String fullTracksUrl, sampleTracksUrl, googleSku, buyCdLink;
    /**
     * Like id, this is stored as a number in the JSON array and read back with getInt; every other
     * field is read back with getString.
     */
    public int imagesAvailable;
    public String imagesUrl, imagesXmlVersion, fullXmlVersion, demoXmlVersion;
    public String imagesXmlVersionAlt, fullXmlVersionAlt, demoXmlVersionAlt;
    public String adUnitId, narratorName, keywords, albumDisplayName, mrpAndroid, mrpIos;

    /**
     * Takes all 27 values by position, and most share the String type, so swapped arguments still
     * compile. Callers must follow this exact order, which AppDataStore.loadAlbumInfo reads back
     * as indexes 0 to 26.
     */
    public Album(int id, String albumName, String authorName, String releaseDate, String category,
                 String imageUrl, String largeImageUrl, String information, String type,
                 String fullTracksUrl, String sampleTracksUrl, String googleSku, String buyCdLink,
                 int imagesAvailable, String imagesUrl, String imagesXmlVersion, String fullXmlVersion,
                 String demoXmlVersion, String imagesXmlVersionAlt, String fullXmlVersionAlt,
                 String demoXmlVersionAlt, String adUnitId, String narratorName, String keywords,
                 String albumDisplayName, String mrpAndroid, String mrpIos) {
        this.id = id;
        this.albumName = albumName;
        this.authorName = authorName;
        this.releaseDate = releaseDate;
        this.category = category;
        this.imageUrl = imageUrl;
        this.largeImageUrl = largeImageUrl;
        this.information = information;
        this.type = type;
        this.fullTracksUrl = fullTracksUrl;
        this.sampleTracksUrl = sampleTracksUrl;
        this.googleSku = googleSku;
        this.buyCdLink = buyCdLink;
        this.imagesAvailable = imagesAvailable;
        this.imagesUrl = imagesUrl;
        this.imagesXmlVersion = imagesXmlVersion;
        this.fullXmlVersion = fullXmlVersion;
        this.demoXmlVersion = demoXmlVersion;
        this.imagesXmlVersionAlt = imagesXmlVersionAlt;
        this.fullXmlVersionAlt = fullXmlVersionAlt;
        this.demoXmlVersionAlt = demoXmlVersionAlt;
        this.adUnitId = adUnitId;
        this.narratorName = narratorName;
        this.keywords = keywords;
        this.albumDisplayName = albumDisplayName;
        this.mrpAndroid = mrpAndroid;
        this.mrpIos = mrpIos;
    }

    /**
     * The fields are public and mutable, so a getter returns whatever was last assigned, not
     * necessarily the constructor value.
     */
    public int getId() { return id; }
    public String getAlbumName() { return albumName; }
    public String getAuthorName() { return authorName; }
    public String getReleaseDate() { return releaseDate; }
    public String getCategory() { return category; }
    public String getImageUrl() { return imageUrl; }
    /**
     * A second name for imageUrl: both getters return the same field, so there is no separate
     * small image.
     */
    public String getSmallImageUrl() { return imageUrl; }
    public String getLargeImageUrl() { return largeImageUrl; }
    public String getInformation() { return information; }
    public String getType() { return type; }
    public String getFullTracksUrl() { return fullTracksUrl; }
    /**
     * The same field as getFullTracksUrl, so changing one changes both.
     */
    public String getFullTracksDownloadUrl() { return fullTracksUrl; }
    public String getSampleTracksUrl() { return sampleTracksUrl; }
    /**
     * The same field as getSampleTracksUrl.
     */
    public String getSampleTracksDownloadUrl() { return sampleTracksUrl; }
    public String getGoogleSku() { return googleSku; }
    /**
     * The same field as getGoogleSku, which AlbumInfo.getSku also returns.
     */
    public String getGoogleInAppSku() { return googleSku; }
    public String getBuyCdLink() { return buyCdLink; }
    public int getImagesAvailable() { return imagesAvailable; }
    public String getImagesUrl() { return imagesUrl; }
    public String getImagesXmlVersion() { return imagesXmlVersion; }
    public String getFullXmlVersion() { return fullXmlVersion; }
    public String getDemoXmlVersion() { return demoXmlVersion; }
    public String getImagesXmlVersionAlt() { return imagesXmlVersionAlt; }
    public String getFullXmlVersionAlt() { return fullXmlVersionAlt; }
    public String getDemoXmlVersionAlt() { return demoXmlVersionAlt; }
    public String getAdUnitId() { return adUnitId; }
    public String getNarratorName() { return narratorName; }
    public String getKeywords() { return keywords; }
    public String getAlbumDisplayName() { return albumDisplayName; }
    public String getMrpAndroid() { return mrpAndroid; }
    public String getMrpIos() { return mrpIos; }
}
