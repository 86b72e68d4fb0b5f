/*
 * Shows an online library home screen, with a banner slider at the top and horizontal rows of
 * category and album tiles below it. onCreate calls loadSliderData, which starts LoadSliderTask
 * when the device is online. The task reads SliderJson.txt if it exists; otherwise it posts to
 * serviceUrl and caches the response. onPostExecute turns BANNER into slider pages, then walks six
 * sections in a fixed order. For each section it sets the shared static sliderMode, sectionTitle
 * and the categories or albums list, then calls addAlbumSliders, which reads those fields at once
 * to draw one row. Toolbar buttons open search, My Albums or the player, or clear the caches and
 * restart the screen.
 */
package com.renmebex.kalangan.tab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.renmebex.kalangan.MainActivity;
import com.renmebex.kalangan.MyAlbumsActivity;
import com.renmebex.kalangan.R;
import com.renmebex.kalangan.musicplayer.MusicPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Album;
import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.AppConstants;
import unnamed.AppDataStore;
import unnamed.Banner;
import unnamed.BaseActivity;
import unnamed.CacheStrategy;
import unnamed.ConfirmDialog;
import unnamed.DialogHelper;
import unnamed.ImageLoader;
import unnamed.JsonStorage;
import unnamed.NetworkUtil;
import unnamed.PermissionUtil;
import unnamed.Priority;
import unnamed.SessionHelper;
import unnamed.ToastHelper;

public class OnlineLibraryActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener {

    /**
     * Static, so every instance of this activity posts to the same endpoint.
     */
    public static String serviceUrl = AppConstants.SERVICE_URL;
    /**
     * Static and shared by all instances, so onCreate and onDestroy reset it to 0. addAlbumSliders
     * reads it to choose the title, tile layout, data list and insert position.
     */
    public static int sliderMode = 0; //0 -- Categories, 1 -- Latest, 2 -- Featured, 3 -- Top Free, 4 -- Top Paid, 5 -- My Albums
    public LinearLayout mainLayout;
    public Toolbar toolbar;
    public HorizontalScrollView scrollView;
    public LinearLayout bodyLayout;
    /**
     * Reused buffer: it is cleared and refilled for each album section just before addAlbumSliders
     * reads it.
     */
    public ArrayList<Album> albums = new ArrayList<>();
    /**
     * Category names from the CATEGORIES section. They are also passed whole to AllAlbumsActivity
     * from several listeners.
     */
    public ArrayList<String> categories = new ArrayList<>();
    /**
     * Ends up holding only the last category drawn. Tile clicks read the category from the view
     * tag instead.
     */
    public String currentCategory;
    public String sectionTitle = "";
    public String imageBaseUrl = AppConstants.IMAGE_BASE_URL;
    public int sliderIndex = 0;

    public ProgressBar progressBar;
    public RelativeLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText, messageText;

    public AppDataStore database;
    /**
     * Filled on the background thread in doInBackground, only when no cached JSON exists.
     */
    public ArrayList<String> purchasedIds;
    /**
     * Kept so a running load can be cancelled when an album is opened or the activity is
     * destroyed.
     */
    public LoadSliderTask loadTask;

    public JsonStorage jsonStorage;
    public DialogHelper utils;
    public ImageView searchView;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton myBooksButton;
    public ImageButton currentPlayingButton;

    public SessionHelper sessionHelper = new SessionHelper();
    public Context context;
    public ToastHelper toastHelper;
    public SliderLayout slider;
    public ArrayList<Banner> banners;
    public Intent albumIntent;

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress bar, empty-state views and slider must be looked up before loadSliderData
        // runs, because that method touches them straight away.
        super.onCreate(savedInstanceState);

        // Resets the static mode in case an earlier instance left it at another value.
        sliderMode = 0;
        jsonStorage = new JsonStorage(this);
        utils = new DialogHelper();

        setContentView(R.layout.layout_slider_main_screen);
        toastHelper = new ToastHelper(this, R.id.linear_slider_main_screen);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);

        emptyLayout = findViewById(R.id.empty);
        emptyImage = findViewById(R.id.image_view_empty);
        emptyText = findViewById(R.id.txt_empty);
        messageText = findViewById(R.id.txt_message);

        database = new AppDataStore(getApplicationContext());
        slider = findViewById(R.id.slider);
        banners = new ArrayList<>();

        // Runs before context is assigned. That is fine because onPostExecute, which calls
        // setupBanners and uses context, is posted to the main thread and cannot run until
        // onCreate returns.
        loadSliderData();
        setupToolbar();
        context = this;
        // Request code 2 is matched in onRequestPermissionsResult.
        requestPhonePermission();
    }

    /**
     * Builds one horizontal row for the section named by sliderMode and inserts it into the main
     * layout. In mode 0 it draws one tile per entry in categories; otherwise it draws one tile per
     * entry in albums. The caller must fill the matching list and sectionTitle first, because this
     * method reads them directly. An empty list still adds the row container with no tiles.
     */
    public final void addAlbumSliders() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = findViewById(R.id.main_layout);
        // One row container per call. The loop below adds tiles to its body.
        View albumSlider = inflater.inflate(R.layout.layout_album_slider, mainLayout, false);
        int limit;

        if(sliderMode == 0) {
            limit = categories.size();
        }
        else {
            limit = albums.size();
        }

        // Title and View All setup sits inside the loop and is repeated with the same values for
        // every tile, so a row with zero tiles keeps the layout's default title and View All
        // state.
        for (int i = 0; i < limit; i++) {

            scrollView = albumSlider.findViewById(R.id.scrollview_album_slider);
            bodyLayout = albumSlider.findViewById(R.id.layout_album_slider_body);
            TextView sliderTitle = albumSlider.findViewById(R.id.textview_album_slider_title);
            TextView viewAll = albumSlider.findViewById(R.id.textview_album_view_all);

            // Modes 0, 3 and 4 show View All, opening AllAlbumsActivity filtered by ALL, FREE or
            // PAID. Modes 1 and 2 only set the title. Mode 5 never reaches this method.
            if(sliderMode == 0) {
                sliderTitle.setText(sectionTitle);
                viewAll.setVisibility(View.VISIBLE);

                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
                        intent.putExtra(AppConstants.IntentExtras.SECTION_TITLE, AppConstants.ButtonConstants.ALL);
                        intent.putExtra(AppConstants.IntentExtras.FILTER_KEY, AppConstants.ButtonConstants.ALL);
                        intent.putExtra(AppConstants.IntentExtras.CATEGORIES, categories);
                        startActivity(intent);
                    }
                });
            }
            else if(sliderMode == 1 || sliderMode == 2) {
                sliderTitle.setText(sectionTitle);
            }
            else if(sliderMode == 3) {
                sliderTitle.setText(getResources().getString(R.string.txt_header_free));
                viewAll.setVisibility(View.VISIBLE);

                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
                        intent.putExtra(AppConstants.IntentExtras.SECTION_TITLE, AppConstants.ButtonConstants.ALL);
                        intent.putExtra(AppConstants.IntentExtras.FILTER_KEY, AppConstants.ButtonConstants.FREE);
                        intent.putExtra(AppConstants.IntentExtras.CATEGORIES, categories);
                        startActivity(intent);
                    }
                });
            }
            else if(sliderMode == 4) {
                sliderTitle.setText(getResources().getString(R.string.txt_header_paid));
                viewAll.setVisibility(View.VISIBLE);

                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
                        intent.putExtra(AppConstants.IntentExtras.SECTION_TITLE, AppConstants.ButtonConstants.ALL);
                        intent.putExtra(AppConstants.IntentExtras.FILTER_KEY, AppConstants.ButtonConstants.PAID);
                        intent.putExtra(AppConstants.IntentExtras.CATEGORIES, categories);
                        startActivity(intent);
                    }
                });
            }

            // Category tiles use a separate item layout from album tiles.
            View child = inflater.inflate((sliderMode == 0) ? R.layout.layout_album_slider_item2 : R.layout.layout_album_slider_item, bodyLayout, false);

            TextView txtView = child.findViewById(R.id.textview_album_title);
            ImageView imageView = child.findViewById(R.id.imageview_album_picture);

            if(sliderMode == 0) {
                // Builds the category image URL from the base URL plus the category name, with
                // spaces encoded before ".png" is added. For a category "Kids Songs" this gives
                // base + "Kids%20Songs.png". Any spaces in the base URL are encoded too.
                utils.loadImage(getApplicationContext(), (imageBaseUrl + categories.get(i)).replaceAll(" ", "%20")+".png");

                txtView.setText(categories.get(i));
                currentCategory = categories.get(i);
                // Each tile carries its own category in its tag. The click handler reads the tag,
                // not currentCategory, which would only hold the last category drawn.
                child.setTag(currentCategory);
                imageView.setContentDescription(currentCategory);

                child.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String category = (String) v.getTag();
                        albumIntent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
                        albumIntent.putExtra(AppConstants.IntentExtras.SECTION_TITLE, category);
                        albumIntent.putExtra(AppConstants.IntentExtras.CATEGORIES, categories);
                        startActivity(albumIntent);
                    }
                });
            }
            else {
                utils.loadImage(getApplicationContext(), albums.get(i).getSmallImageUrl().replaceAll(" ", "%20"));

                txtView.setText(albums.get(i).getAlbumName());
                String albumName = albums.get(i).getAlbumName();
                // The whole Album object is stored as the tag, and OnTextClick casts it back.
                child.setTag(albums.get(i));
                imageView.setContentDescription(albumName);

                child.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        OnTextClick(v);
                    }
                });
            }

            if(sliderMode == 0) {
                String imageUrl = (imageBaseUrl + categories.get(i)).replaceAll(" ", "%20")+".png";

                // Category tiles fall back to ic_empty_category while loading or on failure. Both
                // tile kinds cache every image variant on disk.
                ImageLoader.with(OnlineLibraryActivity.this)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_empty_category)
                        .diskCacheStrategy(CacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE)
                        .into(imageView);
            }
            else {
                String imageUrl = albums.get(i).getSmallImageUrl().replaceAll(" ", "%20");

                ImageLoader.with(OnlineLibraryActivity.this)
                        .load(imageUrl)
                        .placeholder(R.drawable.ic_empty)
                        .diskCacheStrategy(CacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE)
                        .into(imageView);
            }

            bodyLayout.addView(child);
        }

        // Inserts the row at position sliderMode + 1 in the main layout, so a row for mode 3 goes
        // at index 4. Rows therefore follow section order after the first child.
        mainLayout.addView(albumSlider, sliderMode+1);
    }

    /**
     * Fills the banner slider in one of two ways. If the rate-app flag is unset and the stored
     * launch count equals RATE_PROMPT_COUNT exactly, the slider holds only the rating banner.
     * Otherwise it gets one page per parsed banner. Slider styling is applied in both cases.
     */
    public void setupBanners() {
        boolean newUser = false;
        int count = utils.getCount(context, AppConstants.LibraryConstants.LAUNCH_COUNT, 0);

        // Show the rate-app banner once the stored count hits the prompt value and the app hasn't been rated
        if(!utils.hasKey(getApplicationContext(), AppConstants.LibraryConstants.RATE_APP_FLAG)) {
            // Equality, not at-least, so a count that has passed the prompt value without matching
            // it never shows the banner.
            if(count == AppConstants.LibraryConstants.RATE_PROMPT_COUNT) {
                newUser = true;
            }
        }

        if(newUser) {
            final DefaultSliderView rate = new DefaultSliderView(OnlineLibraryActivity.this);

            rate.image(R.drawable.ic_rating_banner)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The flag is set before the store page opens, so the banner is not
                            // offered again once the user taps it.
                            utils.setFlag(getApplicationContext(), AppConstants.LibraryConstants.RATE_APP_FLAG, true);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renmebex.kalangan")));
                        }
                    });

            // The count goes back to 0 after the banner is built, so the same count has to be
            // reached again before the next prompt.
            utils.setCount(context, AppConstants.LibraryConstants.LAUNCH_COUNT, 0);
            rate.bundle(new Bundle());
            rate.getBundle().putString(AppConstants.IntentExtras.EVENT_TARGET, "Test");

            // Clears any pages already present, so the rating banner is the only page. The parsed
            // banners are not shown on this pass.
            slider.removeAllSliders();
            slider.addSlider(rate);

        } else {
            for (int i = 0; i < banners.size(); i++) {
                final DefaultSliderView defaultSliderItem = new DefaultSliderView(OnlineLibraryActivity.this);
                defaultSliderItem
                        .image(banners.get(i).getImageUrl().replaceAll(" ", "%20"))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(OnlineLibraryActivity.this);

                // The banner's action travels in the page bundle under EVENT_TARGET. onSliderClick
                // reads it back from there.
                defaultSliderItem.bundle(new Bundle());
                defaultSliderItem.getBundle().putString(AppConstants.IntentExtras.EVENT_TARGET, banners.get(i).getAction());

                Log.d("OnlineLibraryActivity", "Image url: " + banners.get(i).getAction());
                slider.addSlider(defaultSliderItem);
            }
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Milliseconds between automatic page changes.
        slider.setDuration(4000);
    }

    /**
     * Finds the toolbar views and wires their buttons. It must run after setContentView, since it
     * looks up views in the inflated layout.
     */
    public void setupToolbar() {
        toolbar = utils.inflateToolbar(this, R.id.toolbar_library);

        ImageButton back = findViewById(R.id.title_back_button);
        TextView title = toolbar.findViewById(R.id.window_title_toolbar);
        searchView = toolbar.findViewById(R.id.searchView1_toolbar);
        searchView.requestFocus();

        homeButton = toolbar.findViewById(R.id.Button_Home_toolbar);
        refreshButton = toolbar.findViewById(R.id.Button_refresh_toolbar);
        title.setText(getResources().getString(R.string.txt_name_library));
        myBooksButton = toolbar.findViewById(R.id.button_myBooks_toolbar);
        currentPlayingButton = toolbar.findViewById(R.id.Button_Current_playing);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
                intent.putExtra(AppConstants.IntentExtras.SHOW_SEARCH, true);
                intent.putExtra(AppConstants.IntentExtras.CATEGORIES, categories);
                startActivity(intent);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRefresh(OnlineLibraryActivity.this);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home only closes this screen and returns to whatever started it.
                finish();
            }
        });

        myBooksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumIntent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
                startActivity(albumIntent);
            }
        });

        currentPlayingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uses the static player service on MainActivity. isPlaying and getTrackInfo
                    // can throw RemoteException, which is caught below and only printed.
                    if(MainActivity.playerService.isPlaying()) {
                        String[] trackInfo = MainActivity.playerService.getTrackInfo();

                        if(trackInfo != null) {
                            Intent intent =  new Intent(getApplicationContext(),MusicPlayerActivity.class);
                            // trackInfo is read by position: index 0 must be a numeric track id,
                            // and indexes 2 to 4 give album name, author and release. Index 1 is
                            // not used here.
                            intent.putExtra(AppConstants.IntentExtras.TRACK_ID, Integer.parseInt(trackInfo[0]));
                            intent.putExtra(AppConstants.IntentExtras.ALBUM_NAME, trackInfo[2]);
                            intent.putExtra(AppConstants.IntentExtras.ALBUM_AUTHOR, trackInfo[3]);
                            intent.putExtra(AppConstants.IntentExtras.ALBUM_RELEASE, trackInfo[4]);
                            intent.putExtra(AppConstants.IntentExtras.SOURCE_SCREEN, "SHORTCUT-MENU-ON-HOME-SCREEN");
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.No_track_is_playing), Toast.LENGTH_SHORT).show();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens AlbumDetailsActivity for the album stored in the tapped tile's tag. The album is
     * passed as a 27-element string array whose index order the receiver must read in the same
     * way. Numeric fields (id, imagesAvailable) are turned into text by string concatenation.
     */
    public void OnTextClick(View view) {
        Album album = (Album) view.getTag();
        ImageView highlightingImage = view.findViewById(R.id.imageview_album_picture);

        String albumName = album.getAlbumName();

        String[] albumData = new String[27];
        albumData[0] = ""+album.getId();
        albumData[1] = album.getAlbumName();
        albumData[2] = album.getAuthorName();
        albumData[3] = album.getReleaseDate();
        albumData[4] = album.getCategory();
        albumData[5] = album.getSmallImageUrl();
        albumData[6] = album.getLargeImageUrl();
        albumData[7] = album.getInformation();
        albumData[8] = album.getType();
        albumData[9] = album.getFullTracksDownloadUrl();
        albumData[10] = album.getSampleTracksDownloadUrl();
        albumData[11] = album.getGoogleInAppSku();
        albumData[12] = album.getBuyCdLink();
        albumData[13] = ""+album.getImagesAvailable();
        albumData[14] = album.getImagesUrl();
        albumData[15] = album.getImagesXmlVersion();
        albumData[16] = album.getFullXmlVersion();
        albumData[17] = album.getDemoXmlVersion();
        albumData[18] = album.getImagesXmlVersionAlt();
        albumData[19] = album.getFullXmlVersionAlt();
        albumData[20] = album.getDemoXmlVersionAlt();
        albumData[21] = album.getAdUnitId();
        albumData[22] = album.getNarratorName();
        albumData[23] = album.getKeywords();
        albumData[24] = album.getAlbumDisplayName();
        albumData[25] = album.getMrpAndroid();
        albumData[26] = album.getMrpIos();

        Intent intent = new Intent(getApplicationContext(), AlbumDetailsActivity.class);
        intent.putExtra(AppConstants.IntentExtras.ALBUM_DATA, albumData);
        intent.putExtra(AppConstants.IntentExtras.SOURCE_SCREEN, "OnlineLibraryActivity");
        intent.putExtra(AppConstants.IntentExtras.ALBUM_NAME, albumName);
        startActivity(intent);

        // A running slider load is cancelled once details open, which stops its onPostExecute from
        // building rows on this screen.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    /**
     * Handles taps on normal banner pages. The rating banner sets its own listener in
     * setupBanners. An action of "NONE" does nothing. Any action containing ".com" is opened as a
     * URI with ACTION_VIEW, and any other value is sent to AlbumDetailsActivity as an album key.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Concatenating with "" turns a missing bundle value into the text "null". That text is
        // neither "NONE" nor contains ".com", so it takes the album-details branch.
        String action = ""+slider.getBundle().get(AppConstants.IntentExtras.EVENT_TARGET);
        Intent intent;

        if(!action.equals("NONE")) {
            if(action.contains(".com")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
            } else {
                intent = new Intent(getApplicationContext(), AlbumDetailsActivity.class);
                intent.putExtra(AppConstants.IntentExtras.ALBUM_KEY, action);
                intent.putExtra(AppConstants.IntentExtras.SOURCE_SCREEN, "EventListActivity");
            }
            startActivity(intent);
        }
    }

    /**
     * Loads the library JSON off the main thread and builds the screen from it on the main thread.
     * jsonCached is set in doInBackground and read in onPostExecute; AsyncTask runs these two in
     * order.
     */
    public class LoadSliderTask extends AsyncTask<String, String, JSONObject> {
        public boolean jsonCached;

        @Override
        public JSONObject doInBackground(String... params)
        {

            Log.d("doInBackground", "doInBackground is call");

            // The cache file is only removed by the refresh dialog, so once written it is reused
            // on every later launch until a refresh.
            jsonCached = jsonStorage.fileExists("SliderJson.txt");

            if(jsonCached == true) {
                return jsonStorage.readJson("SliderJson.txt");
            } else {
                ApiClient client = new ApiClient();

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put(AppConstants.IntentExtras.PARAM_SEARCH, "");
                postData.put(AppConstants.IntentExtras.PARAM_PAGE, "1");
                // Search is empty, page is 1 and limit is 1.
                postData.put(AppConstants.IntentExtras.PARAM_LIMIT, "1");

                purchasedIds = database.getPurchasedIds();
                String categoryFilter = "";
                // Builds a comma-separated list of single-quoted purchased ids: ids 12 and 40 give
                // "'12','40'", and no purchases give an empty string.
                for(int i=0;i<purchasedIds.size();i++) {
                    if(categoryFilter.equalsIgnoreCase("")) {
                        categoryFilter = "'"+purchasedIds.get(i)+"'";
                    } else {
                        categoryFilter = categoryFilter+",'"+purchasedIds.get(i)+"'";
                    }
                }
                postData.put(AppConstants.IntentExtras.PARAM_CATEGORIES, categoryFilter);

                return client.execute(serviceUrl, postData);
            }

        }

        @Override
        public void onPostExecute(JSONObject json)
        {
            Log.d("OnPost Execute", "post execute is call");
            try
            {
                if (json != null) {
                    Log.e("JSON RESPONSE", "\n\n\n"+json.toString()+"\n\n\n");

                    JSONArray data;

                    // Only a fresh network response is written to disk, along with a timestamp
                    // under PREF_KEY. commit writes the preference synchronously.
                    if (!jsonCached) {
                        //Cache json to disk
                        ApiConfig dateFormatter = new ApiConfig();
                        jsonStorage.writeJson(json, "SliderJson.txt");

                        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(OnlineLibraryActivity.this.getApplicationContext()).edit();
                        prefs.putString(AppConstants.IntentExtras.PREF_KEY, dateFormatter.getTimestamp());
                        prefs.commit();
                    }

                    // org.json's getJSONArray throws when the key is missing. A response without
                    // BANNER therefore jumps to the catch block, and no sections are built.
                    JSONArray array = json.getJSONArray("BANNER");

                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            Banner banner = new Banner(obj.getString("bannerName"), obj.getString("bannerImageUrl"), obj.getString("bannerAction"), obj.getString("bannerTitle"));
                            // banners is appended to, not cleared, so it builds up if this task
                            // runs more than once on the same instance.
                            banners.add(banner);
                        }

                        setupBanners();
                    }

                    // k is both the section index and the sliderMode. 0 is categories, and 1 to 5
                    // use the section name as the JSON key, for example k = 3 reads "TOP FREE". A
                    // missing key throws and stops the remaining sections.
                    for (int k = 0; k < 6; k++) {
                        sliderMode = k;

                        if(k > 0) {
                            switch (k) {
                                case 1:
                                    sectionTitle = "LATEST";
                                    break;
                                case 2:
                                    sectionTitle = "FEATURED";
                                    break;
                                case 3:
                                    sectionTitle = "TOP FREE";
                                    break;
                                case 4:
                                    sectionTitle = "TOP PAID";
                                    break;
                                case 5:
                                    sectionTitle = "MY ALBUMS";
                                    break;
                            }

                            data = json.getJSONArray(sectionTitle);
                        } else {
                            // For categories, sectionTitle takes the constant value and
                            // addAlbumSliders shows it as the row title. The data comes from the
                            // CATEGORIES key.
                            sectionTitle = AppConstants.IntentExtras.SECTION_TITLE;
                            data = json.getJSONArray("CATEGORIES");
                        }

                        // Empty album sections are skipped, but an empty category array still
                        // reaches addAlbumSliders and gets a row with no tiles.
                        if(data == null || (k > 0 && data.length() == 0)) {
                            continue;
                        }

                        if(k>0) {
                            // Clears the shared list so each section holds only its own albums
                            // when addAlbumSliders reads it.
                            albums.clear();

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.getJSONObject(i);

                                // The three alternate version arguments are filled from the same
                                // keys as the primary imagesXmlVersion, fullXmlVersion and
                                // demoXmlVersion. id and imagesAvailable arrive as strings and are
                                // parsed to int; a non-numeric value throws into the catch block.
                                Album album = new Album(Integer.parseInt(obj.getString("id")), obj.getString("albumName"),
                                        obj.getString("authorName"), obj.getString("releaseDate"), obj.getString("category"), obj.getString("smallImageUrl"),
                                        obj.getString("largeImageUrl"), obj.getString("information"), obj.getString("type"),
                                        obj.getString("fullTracksDownloadUrl"), obj.getString("sampleTracksDownloadUrl"), obj.getString("googleInAppSKU"),
                                        obj.getString("buyCDLink"), Integer.parseInt(obj.getString("imagesAvailable")), obj.getString("imagesUrl"),
                                        obj.getString("imagesXmlVersion"), obj.getString("fullXmlVersion"), obj.getString("demoXmlVersion"),
                                        obj.getString("imagesXmlVersion"), obj.getString("fullXmlVersion"), obj.getString("demoXmlVersion"),
                                        obj.getString("adUnitId"), obj.getString("narratorName"), obj.getString("keywords"),
                                        obj.getString("albumDisplayName"), obj.getString("mrpAndroid"), obj.getString("mrpIos"));

                                albums.add(album);
                            }

                            // My Albums is stored in the local database instead of being drawn as
                            // a row.
                            if(sectionTitle.equalsIgnoreCase("MY ALBUMS")) {
                                database.saveAlbums(albums);
                                continue;
                            }
                        } else{
                            categories.clear();

                            for(int j=0;j<data.length();j++) {
                                JSONObject object = data.getJSONObject(j);
                                categories.add(object.getString("category"));
                            }
                        }

                        callBuildSections(OnlineLibraryActivity.this);
                    }

                    // The progress bar is hidden only after all sections succeed. The catch block
                    // hides it on failure.
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A null result, such as a failed request, shows a snackbar whose retry runs
                    // loadSliderData again.
                    utils.showSnackbar(OnlineLibraryActivity.this, getResources().getString(R.string.error_json_null), getResources().getString(R.string.btn_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callLoadContent(OnlineLibraryActivity.this);
                        }
                    }, 0, R.id.linear_slider_main_screen);
                }

                super.onPostExecute(json);
            }
            catch (Exception e)
            {
                // Any failure while parsing or building stops the remaining sections. Rows already
                // added stay on screen, and the error is passed to reportError.
                e.printStackTrace();
                utils.reportError(e, getApplicationContext());
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            Log.d("onPreExecute", "onPreExecute is call");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Resets the shared static mode for the next instance. The load is then cancelled so its
        // result is not applied after the screen is gone.
        sliderMode = 0;

        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public static void callRefresh(OnlineLibraryActivity act) {
        act.showRefreshDialog();
    }

    /**
     * Asks for confirmation, then reloads from the network. The positive action deletes both cache
     * files and calls clearData. It then restarts this activity with its own intent and finishes
     * the current one. Because the cache is gone, the new instance's task fetches fresh JSON. When
     * offline it shows a retry snackbar instead and dismisses the dialog.
     */
    public final void showRefreshDialog() {
        ConfirmDialog confirm = new ConfirmDialog(OnlineLibraryActivity.this);
        // This Dialog is passed to ConfirmDialog.show, and both handlers dismiss it.
        final Dialog dialog = new Dialog(OnlineLibraryActivity.this);

        confirm.show(null, getResources().getString(R.string.txt_refresh_library), getResources().getString(R.string.button_positive), null, getResources().getString(R.string.button_negative), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(utils.isNetworkAvailable(context)) {
                    // Reset before the restart so the new instance does not see a leftover mode,
                    // although onCreate also resets it.
                    sliderMode = 0;

                    if(jsonStorage.fileExists("SliderJson.txt")) {
                        jsonStorage.deleteFile("SliderJson.txt");
                    }

                    if(jsonStorage.fileExists("TabData.txt")) {
                        jsonStorage.deleteFile("TabData.txt");
                    }

                    utils.clearData(context);
                    // Starting the same intent and then finishing gives a fresh instance that runs
                    // onCreate and the load again.
                    startActivity(getIntent());
                    finish();
                } else {
                    utils.showSnackbar(OnlineLibraryActivity.this, getResources().getString(R.string.toast_event_list_no_interNet_connection), getResources().getString(R.string.btn_retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callLoadContent(OnlineLibraryActivity.this);
                        }
                    }, 0, R.id.linear_slider_main_screen);

                    dialog.dismiss();
                }
            }
        }, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }, dialog);
    }

    public static void callLoadContent(OnlineLibraryActivity act) {
        act.loadSliderData();
    }

    /**
     * When online, it shows progress, hides the empty state and starts a new LoadSliderTask. When
     * offline, it shows an empty state that opens My Albums on tap, plus a retry snackbar that
     * calls this method again. A retry replaces loadTask without cancelling any task already
     * running.
     */
    public final void loadSliderData() {
        boolean isConnected = NetworkUtil.isConnected(getApplicationContext());

        if(isConnected) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadTask = new LoadSliderTask();
            // Runs on the thread-pool executor, so the load does not wait behind other AsyncTasks
            // queued on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            emptyImage.setImageResource(R.drawable.btn_home_my_albums_xml);
            emptyText.setText(R.string.toast_event_list_no_interNet_connection);
            messageText.setText(R.string.txt_tap_to_open);
            emptyLayout.setVisibility(View.VISIBLE);

            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
                    startActivity(intent);
                }
            });

            progressBar.setVisibility(View.GONE);
            utils.showSnackbar(OnlineLibraryActivity.this, getResources().getString(R.string.toast_event_list_no_interNet_connection), getResources().getString(R.string.btn_retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callLoadContent(OnlineLibraryActivity.this);
                }
            }, -2, R.id.linear_slider_main_screen);
        }
    }

    public static void callBuildSections(OnlineLibraryActivity act) {
        act.addAlbumSliders();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 2 is the one used by requestPhonePermission. Other request codes are ignored.
        switch(requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // When PermissionUtil reports that no rationale should be shown, a snackbar
                    // offers a SETTINGS action. It opens this app's system details page, where the
                    // permission can be enabled by hand.
                    if (!PermissionUtil.shouldShowRationale(OnlineLibraryActivity.this, android.Manifest.permission.READ_PHONE_STATE)) {
                        utils.showSnackbar(this, "To auto-pause music during phone call need permission to read phone state.", "SETTINGS", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }, 0, R.id.linear_slider_main_screen);

                        return;
                    }
                }
                return;
        }
    }

    /**
     * Asks for READ_PHONE_STATE, and the denial message ties it to pausing music during phone
     * calls. The result arrives in onRequestPermissionsResult under code 2.
     */
    public void requestPhonePermission() {
        PermissionUtil.requestPermissions(OnlineLibraryActivity.this, new String[]{
                android.Manifest.permission.READ_PHONE_STATE
        }, 2);
    }
}
