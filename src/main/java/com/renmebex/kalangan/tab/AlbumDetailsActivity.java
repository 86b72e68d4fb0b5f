/*
 * Shows one album's details and runs the path from a paid or demo button press through purchase
 * validation and download to the chapter list. Album data comes either from a string array in the
 * launching intent or, when the event list launched the screen, from a background server fetch
 * (AlbumFetchTask). Both paths build the same Album and AlbumInfo pair. A button press checks the
 * local purchase record, and unpurchased albums go through PurchaseValidationTask, whose server
 * status decides whether to save and download or to open the purchase screen. Later steps chain
 * through startActivityForResult with request codes 222, 333, 111 and 555, and the shared fields
 * albumName, albumKey and chapterTabMode carry the album between those steps.
 */
package com.renmebex.kalangan.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.renmebex.kalangan.ChapterListActivity;
import com.renmebex.kalangan.ChapterListTabActivity;
import com.renmebex.kalangan.DownloadManager;
import com.renmebex.kalangan.DownloadManagerActivity;
import com.renmebex.kalangan.MainActivity;
import com.renmebex.kalangan.R;
import com.renmebex.kalangan.images.ImageXmlDownloaderActivity;
import com.renmebex.kalangan.loginModule.LoginActivity;
import com.renmebex.kalangan.purchase.PurchaseActivityNew;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityRouter;
import unnamed.ImageRequestBuilder;
import unnamed.CacheStrategy;
import unnamed.DialogHelper;
import unnamed.AlbumInfo;
import unnamed.DownloadPermissionChecker;
import unnamed.Track;
import unnamed.PurchaseInfo;
import unnamed.Album;
import unnamed.LoadError;
import unnamed.ImageLoadListener;
import unnamed.UserSession;
import unnamed.CacheHelper;
import unnamed.MusicPlayerService2;
import unnamed.DataSource;
import unnamed.AppConstants;
import unnamed.AppConstants.ButtonConstants;
import unnamed.AppConstants.IntentExtras;
import unnamed.AppConstants.ResponseKeys;
import unnamed.BaseActivity;
import unnamed.ViewRegistry;
import unnamed.NetworkUtil;
import unnamed.ToastHelper;
import unnamed.ImageLoader;
import unnamed.AppDataStore;
import unnamed.ApiConfig;
import unnamed.StateHolder;
import unnamed.ApiClient;
import unnamed.ImageTarget;

public class AlbumDetailsActivity extends BaseActivity {

	/**
	 * The album being shown. It is null when setupToolbar runs from onCreate, so the toolbar first
	 * shows the wait text until bindAlbumDetails or the fetch result sets the real title.
	 */
	public Album album;
	public ProgressDialog progressDialog;
	public TextView albumTitle;
	public AppDataStore dataStore;
	public Context context;
	public TextView txtalbum_info;
	public Button paidButton, demoButton;
	/**
	 * Copies every field of album. The purchase and download code reads names, keys and type from
	 * this object, so it must be rebuilt whenever album is.
	 */
	public AlbumInfo albumInfo;
	/**
	 * handlePaidDownload and handleDemoDownload overwrite albumKey and albumName, and
	 * onActivityResult cases 222 and 333 reuse them to start the next step for the same album.
	 * sourceActivity comes from the intent and picks both the loading path and the download
	 * branch.
	 */
	public String albumKey, albumName, sourceActivity;
	public byte[] coverBytes;
	/**
	 * Set by the button listeners to the paid or demo option constant before the purchase check,
	 * and passed on as the option for validation and storage.
	 */
	public int selectedOption;
	public String[] albumFields;
	public AlbumFetchTask loadTask;
	public TextView txtAlbumType,txt_authorName,txt_Narrator_name,txt_Keywords,txt_book_Display_Name,txtmrp;
	public TextView tmrp,txt_buy_cd;
	public RelativeLayout rel_download_options;
	/**
	 * String passed as the purchase-option extra to DownloadManager. It is reset to "normal" on
	 * each button press and after a purchase result.
	 */
	public String purchaseOption;
	/**
	 * Holds the last validation result. The request 111 handler reads its status, discount, token
	 * and quantity, so that handler depends on the pending branch of PurchaseValidationTask having
	 * set it before the purchase screen opened.
	 */
	public PurchaseInfo purchaseInfo;
	public StateHolder stateHolder = new StateHolder();
	public boolean loadCancelled = false;
	public DialogHelper dialogHelper;
	public Button btnPositive, btnNutral, btnNegative;
	public MusicPlayerService2 playerService = MainActivity.playerService;
	public DownloadPermissionChecker permissionHelper = new DownloadPermissionChecker(this);
	public RelativeLayout albumInfoLayout;
	public ViewRegistry viewRegistry = new ViewRegistry();

	public LinearLayout email_version_layout, version_buttton_layout;
	public Animation slide_up, slide_down;
	public ImageView imgAlbum;
	public ProgressBar progressBar;
	public CacheHelper cacheHelper;
	public Intent intentData;
	public TextView txtDialogMsg;
	public Button erroeSignInButton;
	public DownloadPermissionChecker downloadHelper;
	public ScrollView scrollViewCustom;
	public ToastHelper toastHelper;
	public AdView adView;
	public Toolbar toolbar;
	public ActivityRouter router;

	public boolean isCategory = false;

	/**
	 * While false, the request 333 handler adds a false chapter-numbers extra to the chapter list
	 * intent.
	 */
	public boolean showChapterNumbers = false;
	/**
	 * Copied from album.getImagesAvailable() in bindAlbumDetails. Nonzero sends downloads through
	 * the image XML step and chapter lists to the tab activity. It stays null until
	 * bindAlbumDetails runs, and the unboxing in openChapterList and the download methods needs it
	 * set.
	 */
	public Integer chapterTabMode;

	/**
	 * Loads the album's small image into imgAlbum with full disk caching. Both listener callbacks
	 * hide the progress bar and return false, so the loader still applies the resource, or the
	 * ic_empty error drawable, to the view. Requires album to be set.
	 */
	public void loadCoverImage() {
		ImageRequestBuilder<Drawable> loadRequest =
			ImageLoader.with(context).load(album.getImageUrl());

		loadRequest = loadRequest.diskCacheStrategy(CacheStrategy.ALL);
		loadRequest.listener(new ImageLoadListener<Drawable>() {
			@Override
			public boolean onLoadFailed(LoadError loadError, Object model, ImageTarget<Drawable> target,
				boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target,
				DataSource dataSource, boolean isFirstResource) {
				progressBar.setVisibility(View.GONE);
				return false;
			}
		}).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(imgAlbum);
	}

	/**
	 * Looks up every view, then branches on the source extra. When launched from the event list it
	 * fetches the album by event key, or shows the offline message. Any other source rebuilds the
	 * album from the intent array. The source extra must be present because it is compared with
	 * equals. The button listeners are attached after both branches, but they read albumInfo,
	 * which the event-list path fills only once the fetch succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_album);
		dialogHelper = new DialogHelper();
		toolbar = dialogHelper.inflateToolbar(this, R.id.toolbar_home);
		albumTitle = toolbar.findViewById(R.id.window_title_toolbar);
		albumTitle.setVisibility(View.VISIBLE);
		router = new ActivityRouter(this);
		btnPositive = findViewById(R.id.btn_positive);
		btnNutral = findViewById(R.id.btn_nutral);
		btnNegative = findViewById(R.id.btn_negative);
		txtalbum_info = findViewById(R.id.txt_album_info);
		txtDialogMsg = findViewById(R.id.download_dialog_msg);
		paidButton = findViewById(R.id.btn_paid_version);
		demoButton = findViewById(R.id.btn_demo_version);
		rel_download_options = findViewById(R.id.download_option_layout);
		scrollViewCustom = findViewById(R.id.info_scroll_view);
		slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_drawer);
		slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.close_drawer);
		txt_buy_cd = findViewById(R.id.title_buy_cd);
		txt_buy_cd.setVisibility(View.GONE);
		erroeSignInButton = findViewById(R.id.btn_sign_in);
		txt_authorName = findViewById(R.id.txt_author_name);
		txtAlbumType = findViewById(R.id.txt_type);
		txt_Narrator_name = findViewById(R.id.txt_Narrator_name);
		txt_Keywords = findViewById(R.id.txt_Keywords);
		txt_book_Display_Name = findViewById(R.id.txt_book_Display_Name);
		email_version_layout = findViewById(R.id.layout_version_email_buttton);
		version_buttton_layout = findViewById(R.id.layout_version_button);
		downloadHelper = new DownloadPermissionChecker(getApplicationContext());
		imgAlbum = findViewById(R.id.imgAlbum);
		albumInfoLayout = findViewById(R.id.album_info_layout);
		txtmrp = findViewById(R.id.txt_mrp_name);
		tmrp = findViewById(R.id.txt_mrp);
		progressBar = findViewById(R.id.progressBar1);
		cacheHelper = new CacheHelper(getApplicationContext());
		// Set before dataStore and toastHelper take it. Later code casts this field to Activity to
		// start screens for a result.
		context = this;
		dataStore = new AppDataStore(context);
		toastHelper = new ToastHelper(this, R.id.album_info_layout);
		progressDialog = new ProgressDialog(this);
		intentData = getIntent();
		sourceActivity = intentData.getStringExtra(IntentExtras.sourceKey);
		albumName = intentData.getStringExtra(IntentExtras.albumNameKey);
		setupToolbar();
		setupAdView();
		// In the event-list path both purchase buttons stay invisible until the fetch succeeds and
		// showAlbumInfo makes them visible again.
		if (sourceActivity.equals("EventListActivity")) {
			txtalbum_info.setText(getResources().getString(R.string.toast_txt_album_info));
			paidButton.setVisibility(View.INVISIBLE);
			demoButton.setVisibility(View.INVISIBLE);
			setupSignInButton();
			if (NetworkUtil.isNetworkAvailable(this)) {
				loadTask = new AlbumFetchTask();
				// Runs on the thread pool executor rather than AsyncTask's default serial
				// executor, so the fetch is not queued behind other tasks.
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[]{intentData.getStringExtra(IntentExtras.eventAlbumKey)});
			} else {
				toastHelper.show(getResources().getString(R.string.toast_event_list_no_interNet_connection), false);

				txtalbum_info.setText(getResources().getString(R.string.toast_event_list_no_interNet_connection));
				albumTitle.setText("");
				progressBar.setVisibility(View.GONE);
			}
		} else {
			// The array must hold at least 27 entries in Album constructor order. Entries 0 and 13
			// (id and images available) must parse as integers, or parseInt throws.
			albumFields = intentData.getStringArrayExtra(IntentExtras.albumFieldsKey);
			coverBytes = intentData.getByteArrayExtra(IntentExtras.coverBytesKey);
			album = new Album(Integer.parseInt(albumFields[0]), albumFields[1], albumFields[2], albumFields[3],
				albumFields[4], albumFields[5], albumFields[6], albumFields[7], albumFields[8], albumFields[9],
				albumFields[10], albumFields[11], albumFields[12], Integer.parseInt(albumFields[13]), albumFields[14],
				albumFields[15], albumFields[16], albumFields[17], albumFields[18], albumFields[19], albumFields[20],
				albumFields[21], albumFields[22], albumFields[23], albumFields[24], albumFields[25], albumFields[26]);
			applyFreeLabel(album.getType());
			albumInfo = new AlbumInfo(album.getId(), album.getAlbumName(), album.getAuthorName(), album.getReleaseDate(),
				album.getCategory(), album.getImageUrl(), album.getLargeImageUrl(), album.getInformation(),
				album.getType(), album.getFullTracksUrl(), album.getSampleTracksUrl(), album.getGoogleSku(),
				album.getBuyCdLink(), album.getImagesAvailable(), album.getImagesUrl(), album.getImagesXmlVersion(),
				album.getFullXmlVersion(), album.getDemoXmlVersion(), album.getImagesXmlVersionAlt(),
				album.getFullXmlVersionAlt(), album.getDemoXmlVersionAlt(), album.getAdUnitId(), album.getNarratorName(),
				album.getKeywords(), album.getAlbumDisplayName(), album.getMrpAndroid(), album.getMrpIos());
			// albumInfo is built first because bindAlbumDetails reads albumInfo's name for the
			// purchased-label check.
			bindAlbumDetails();
			setupSignInButton();
			showAlbumInfo();
		}
		// Free albums go through onPaidPressed with type 0. Paid albums repeat the same check with
		// type 1, which makes a pending server reply open the purchase screen instead of saving
		// and downloading directly. A type matching neither constant does nothing.
		paidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				purchaseOption = "normal";
				selectedOption = ButtonConstants.paidOption;
				if (albumInfo.getType().equalsIgnoreCase(ButtonConstants.freeType)) {

					onPaidPressed(selectedOption);

				} else if (albumInfo.getType().equalsIgnoreCase(ButtonConstants.paidType)) {
					if (!dataStore.isPurchased(albumInfo.getAlbumName(), selectedOption)) {
						paidButton.setEnabled(false);
						startPurchaseValidation(albumInfo.getAlbumName(), 1, "", "", 0, 1, ButtonConstants.demoPurchaseType,
							selectedOption);
					} else {
						// Already purchased paid album: the data store marks it pending first,
						// then the download or chapter list flow starts without revalidation.
						dataStore.markPending(albumInfo.getAlbumName());
						handlePaidDownload(albumInfo.getAlbumName(), albumInfo.getAlbumKey(), 1, "", "", 0, 1, false,
							selectedOption);
					}

				}

			}
		});
		// Demo presses always go through onDemoPressed, which keeps demo tracks under the suffixed
		// album name.
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				purchaseOption = "normal";
				selectedOption = ButtonConstants.demoOption;
				onDemoPressed(selectedOption);

			}
		});
	}

	/**
	 * The back button cancels any running fetch before finishing. A cancelled AsyncTask skips
	 * onPostExecute, so no view updates arrive after the screen closes.
	 */
	public void setupToolbar() {
		ImageButton back = findViewById(R.id.title_back_button);
		if (album != null) {
			albumTitle.setText(album.getAlbumName());
		} else {
			albumTitle.setText(getResources().getString(R.string.txt_wait_message));
		}
		albumTitle.setSelected(true);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				finish();
			}
		});
	}

	/**
	 * The ad view stays hidden until an ad loads. On failure the views are hidden only when the
	 * network is up; an offline failure leaves their visibility unchanged.
	 */
	public final void setupAdView() {
		final LinearLayout layout_ad_view = findViewById(R.id.layout_ad_view);
		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			/*
			 * Called when an advertisement is received from AdMob.
			 */
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				layout_ad_view.setVisibility(View.VISIBLE);
			}

			/*
			 * Called when the AdMob ad fails to load.
			 */
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				super.onAdFailedToLoad(error);
				boolean isNetworkConnected = NetworkUtil.isNetworkAvailable(AlbumDetailsActivity.this);
				if (isNetworkConnected) {
					adView.setVisibility(View.GONE);
					Log.d("AlbumDetailsActivity", "ad loading fail" + error);
					layout_ad_view.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Posts album_name (the event album key from the intent) with full-data and version flags set
	 * to "1". onPostExecute builds the album from the first element of the albums array.
	 */
	public class AlbumFetchTask extends AsyncTask<String, String, JSONObject> {

		@Override
		public JSONObject doInBackground(String... param) {
			ApiClient jsonParser = new ApiClient();
			HashMap<String, String> params = new HashMap<>();
			params.put("album_name", param[0]);
			params.put(IntentExtras.fullDataKey, "1");
			params.put(IntentExtras.versionKey, "1");

			return jsonParser.request(AppConstants.albumApiUrl, params);
		}

		@Override
		public void onPostExecute(JSONObject json) {
			try {
				if (json != null) {
					// A missing albums key, or an empty array at getJSONObject(0), throws
					// JSONException. The catch below turns that into the same coming-soon message
					// as a null response.
					JSONArray serverDataArray = json
						.getJSONArray(AppConstants.AlbumResponseKeys.albumsKey);
					if (serverDataArray != null) {
						JSONObject jsonObject = serverDataArray.getJSONObject(0);
						// Index 0 of the array supplies every field. id and imagesAvailable must
						// parse as integers, and any missing key throws into the catch.
						album = new Album(Integer.parseInt(jsonObject.getString("id")),
							jsonObject.getString("albumName"),
							jsonObject.getString("authorName"),
							jsonObject.getString("releaseDate"),
							jsonObject.getString("category"),
							jsonObject.getString("smallImageUrl"),
							jsonObject.getString("largeImageUrl"),
							jsonObject.getString("information"), jsonObject.getString("type"),
							jsonObject.getString("fullTracksDownloadUrl"),
							jsonObject.getString("sampleTracksDownloadUrl"),
							jsonObject.getString("googleInAppSKU"),
							jsonObject.getString("buyCDLink"),
							Integer.parseInt(jsonObject.getString("imagesAvailable")),
							jsonObject.getString("imagesUrl"),
							jsonObject.getString("imagesXmlVersion"),
							jsonObject.getString("fullXmlVersion"),
							jsonObject.getString("demoXmlVersion"),
							jsonObject.getString("imagesXmlVersion"),
							jsonObject.getString("fullXmlVersion"),
							jsonObject.getString("demoXmlVersion"),
							jsonObject.getString("adUnitId"),
							jsonObject.getString("narratorName"),
							jsonObject.getString("keywords"),
							jsonObject.getString("albumDisplayName"),
							jsonObject.getString("mrpAndroid"),
							jsonObject.getString("mrpIos"));

						albumInfo = new AlbumInfo(album.getId(), album.getAlbumName(), album.getAuthorName(),
							album.getReleaseDate(), album.getCategory(), album.getImageUrl(),
							album.getLargeImageUrl(), album.getInformation(), album.getType(), album.getFullTracksUrl(),
							album.getSampleTracksUrl(), album.getGoogleSku(), album.getBuyCdLink(),
							album.getImagesAvailable(), album.getImagesUrl(), album.getImagesXmlVersion(),
							album.getFullXmlVersion(), album.getDemoXmlVersion(), album.getImagesXmlVersionAlt(),
							album.getFullXmlVersionAlt(), album.getDemoXmlVersionAlt(), album.getAdUnitId(),
							album.getNarratorName(), album.getKeywords(), album.getAlbumDisplayName(),
							album.getMrpAndroid(), album.getMrpIos());

						albumTitle.setText(album.getAlbumName());
						showAlbumInfo();

						bindAlbumDetails();
						applyFreeLabel(album.getType());

					}
				} else {
					toastHelper.show(getResources().getString(R.string.txt_coming_soon_title), false);
					txtalbum_info.setText(getResources().getString(R.string.txt_comming_soon_message));
					albumTitle.setText("");
					progressBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				toastHelper.show(getResources().getString(R.string.txt_coming_soon_title), false);
				txtalbum_info.setText(getResources().getString(R.string.txt_comming_soon_message));
				albumTitle.setText("");
				progressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(json);

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Exact comparisons against the free constant, "free" and "FREE". For example, "Free" matches
	 * only if it equals the constant. A free album loses the demo button and its paid button reads
	 * as full track. Nothing is restored for other types, so callers reset visibility first.
	 */
	public void applyFreeLabel(String albumType) {
		if (albumType.equals(ButtonConstants.freeType) || albumType.equals("free") || albumType.equals("FREE")) {

			demoButton.setVisibility(View.GONE);
			paidButton.setText(getResources().getString(R.string.button_full_track));

		}
	}

	/**
	 * position is the option constant. If no purchase is stored, the button is disabled and
	 * validation starts with type 0. Otherwise the paid download flow runs with validate false.
	 * The button is re-enabled by the validation result, the offline branch, or
	 * handlePaidDownload.
	 */
	public final void onPaidPressed(int position) {

				if (!dataStore.isPurchased(albumInfo.getAlbumName(), position)) {
					paidButton.setEnabled(false);
					startPurchaseValidation(albumInfo.getAlbumName(), 0, "", "", 0, 1, ButtonConstants.demoPurchaseType,
							position);

				} else {
					handlePaidDownload(albumInfo.getAlbumName(), albumInfo.getAlbumKey(), 0, "", "", 0, 1, false,
							position);

				}

	}

	/**
	 * Same check as onPaidPressed, but the stored purchase leads to the demo download flow, which
	 * uses the suffixed album name.
	 */
	public final void onDemoPressed( int position) {

			if (!dataStore.isPurchased(albumInfo.getAlbumName(), position)) {
				demoButton.setEnabled(false);
				startPurchaseValidation(albumInfo.getAlbumName(), 0, "", "", 0, 1, ButtonConstants.demoPurchaseType,
						position);

			} else {

				handleDemoDownload(albumInfo.getAlbumName(), albumInfo.getAlbumId(), 0, "", "", 0, 1, false, position);
			}

	}

	/**
	 * Makes both buttons visible, then lets applyFreeLabel hide the demo button for free albums.
	 * The order matters because applyFreeLabel only hides and never shows.
	 */
	public void showAlbumInfo() {
		paidButton.setVisibility(View.VISIBLE);
		demoButton.setVisibility(View.VISIBLE);
		applyFreeLabel(album.getType());
		txtalbum_info.setText(escapeNewlines(album.getInformation()));

	}

	/**
	 * Fills the detail views and sets chapterTabMode from the album, and loads the cover image.
	 * Keywords are hidden when they equal the blank constant or "". The narrator line is cleared
	 * only for the blank constant. The price row appears only for the paid type.
	 */
	public void bindAlbumDetails() {
		loadCoverImage();
		chapterTabMode=album.getImagesAvailable();
		albumTitle.setText(album.getAlbumName());
		txt_authorName.setText(album.getAuthorName());
		txt_book_Display_Name.setText(album.getAlbumDisplayName());
		if (album.getKeywords().equals(ButtonConstants.blankString) || album.getKeywords().equals(""))
			txt_Keywords.setVisibility(View.GONE);
		else
			txt_Keywords.setText(album.getKeywords());
		if (album.getNarratorName().equals(ButtonConstants.blankString))
			txt_Narrator_name.setText("");
		else
			txt_Narrator_name.setText(album.getNarratorName());
		txtAlbumType.setVisibility(View.VISIBLE);
		// The type is shown upper-cased, with a rounded background for paid and a free-style
		// background otherwise.
		txtAlbumType.setText(album.getType().toUpperCase());
		if(album.getType().equals(ButtonConstants.paidType))
		{
			txtAlbumType.setBackgroundResource(R.drawable.rounded_textview);
		if (album.getMrpAndroid().equalsIgnoreCase("") || album.getMrpAndroid() .equalsIgnoreCase(null)) {
			txtmrp.setText("");
		} else {
			txtmrp.setVisibility(View.VISIBLE);
			tmrp.setVisibility(View.VISIBLE);
			// Example: an Android price of "499" shows as the rupee symbol string, a tab, then
			// "499".
			String mrpText = getResources().getString(R.string.txtRupeesSysmbol) .concat("\t").concat(album.getMrpAndroid());
			txtmrp.setText(mrpText

			);		}
		} else {
			txtAlbumType.setBackgroundResource(R.drawable.txt_free_type_xml);


		}
		// A stored paid-option purchase relabels the paid button to the purchased text, even for
		// free albums.
		if (dataStore.isPurchased(albumInfo.getAlbumName(),ButtonConstants.paidOption)) {

			paidButton.setText(getResources().getString(R.string.popup_paid_btn_text));
		}

	}

	// Turns literal "\n" sequences from the album text into real line breaks.
	public final String escapeNewlines(String str) {
		// The Java literal is backslash-backslash-n, a regex matching a literal backslash followed
		// by n. In the replacement, the backslash escapes a real newline. For example, the text
		// a\nb with a literal backslash becomes a, a line break, then b.
		final String ESCAPED_NEWLINES = "\\\\n";
		return str.replaceAll(ESCAPED_NEWLINES, "\\\n");
	}

	/**
	 * Arguments follow the order used in startPurchaseValidation: book name, user id, type,
	 * product id, token, price, quantity, purchase mode, option. bookId therefore holds the book
	 * name and sku holds the user id.
	 */
	public class PurchaseValidationTask extends AsyncTask<String, String, JSONObject> {

		public Integer purchaseType, purchaseOption;

		public String sku, bookId, purchaseMode;
		public Context context;

		@Override
		public JSONObject doInBackground(String... param) {
			new ApiConfig();
			purchaseType=Integer.parseInt(param[2]);
			bookId = param[0];
			purchaseMode = param[7];
			sku= param[1];
			purchaseOption = Integer.parseInt(param[8]);
			ApiClient jsonParser = new ApiClient();
			HashMap<String, String> params = new HashMap<>();
			// Demo mode sends type, name, user id and option. Paid mode also sends source type,
			// product id, token and price. Both modes send the version flag.
			if (purchaseMode.equalsIgnoreCase(ButtonConstants.demoPurchaseType)) {
				params.put(ButtonConstants.typeKey, ButtonConstants.demoPurchaseType);
				params.put(IntentExtras.bookNameKey, bookId);
				params.put(IntentExtras.albumIdKey, sku);
				params.put(IntentExtras.optionKey, param[8]);
			} else {
				params.put(ButtonConstants.typeKey, ButtonConstants.paidPurchaseType);
				params.put(IntentExtras.bookNameKey, bookId);
				params.put(IntentExtras.albumIdKey, sku);
				params.put(IntentExtras.sourceTypeKey, param[2]);
				params.put(IntentExtras.firstInfoKey, param[3]);
				params.put(IntentExtras.secondInfoKey, param[4]);
				params.put(IntentExtras.priceKey, param[5]);
				params.put(IntentExtras.optionKey, param[8]);

			}
			params.put(IntentExtras.versionKey, "1");
			JSONObject json = jsonParser.request(AppConstants.purchaseApiUrl, params);
			return json;
		}

		@Override
		public void onPostExecute(JSONObject json) {
			// Both buttons are re-enabled before the response is examined, so every outcome,
			// including a JSON error, leaves them clickable.
			super.onPostExecute(json);
			paidButton.setEnabled(true);
			demoButton.setEnabled(true);

			if (json != null) {
				try {
					String status = json.getString(ResponseKeys.statusKey);
					String message = json.getString(ResponseKeys.messageKey);
					// Success applies only to demo-mode requests. The PurchaseInfo is built from
					// the response, and its status decides the next step: nonzero relabels the
					// button, saves and downloads the paid version; zero saves and downloads by
					// option. All of these run with validate false.
					if (status.equalsIgnoreCase(ButtonConstants.successStatus)
						&& purchaseMode.equalsIgnoreCase(ButtonConstants.demoPurchaseType)) {

							purchaseInfo = new PurchaseInfo(json.getString(ResponseKeys.transactionIdKey),
								json.getString(ResponseKeys.purchaseTokenKey),
								Integer.parseInt(json.getString(ResponseKeys.priceResponseKey)),
								json.getString(ResponseKeys.currencyKey),
								json.getString(ResponseKeys.receiptKey),
								Integer.parseInt(json.getString(ResponseKeys.discountResponseKey)),
								Integer.parseInt(json.getString(ResponseKeys.shippingResponseKey)), purchaseOption);
							if (purchaseInfo.getStatus().intValue() != 0) {
									paidButton.setText(getResources().getString(R.string.popup_paid_btn_text));

									saveAlbumPurchase(purchaseInfo.getBookId(), purchaseInfo.getUserId(),
										purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
										purchaseInfo.getOrderId(), purchaseInfo.getDiscountPercent(),
										purchaseInfo.getQuantity(), purchaseOption);
									handlePaidDownload(purchaseInfo.getBookId(), albumInfo.getAlbumKey(),
										purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
										purchaseInfo.getOrderId(), purchaseInfo.getDiscountPercent(),
										purchaseInfo.getQuantity(), false, purchaseOption);

							} else {
								if (purchaseOption.intValue() == ButtonConstants.demoOption) {
									saveAlbumPurchase(purchaseInfo.getBookId(), purchaseInfo.getUserId(),
										purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
										purchaseInfo.getOrderId(), purchaseInfo.getDiscountPercent(),
										purchaseInfo.getQuantity(), purchaseOption);

									handleDemoDownload(bookId, albumInfo.getAlbumId(), purchaseInfo.getStatus(),
										purchaseInfo.getPurchaseToken(), purchaseInfo.getOrderId(),
										purchaseInfo.getDiscountPercent(), purchaseInfo.getQuantity(), false,
										purchaseOption);
								} else {
									saveAlbumPurchase(purchaseInfo.getBookId(), purchaseInfo.getUserId(),
										purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
										purchaseInfo.getOrderId(), purchaseInfo.getDiscountPercent(),
										purchaseInfo.getQuantity(), purchaseOption);
									handlePaidDownload(purchaseInfo.getBookId(), albumInfo.getAlbumKey(),
										purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
										purchaseInfo.getPurchaseToken(), purchaseInfo.getDiscountPercent(),
										purchaseInfo.getQuantity(), false, purchaseOption);
								}

							}

					} else if (status.equalsIgnoreCase(ButtonConstants.pendingStatus)) {
						purchaseInfo = new PurchaseInfo(sku, bookId, purchaseType, "", "", 0, 1, purchaseOption);

						if (purchaseType.intValue() != 0) {
							startPurchaseActivity(bookId, albumInfo.getSku());
							DialogHelper.hideProgress();
						} else {
							if (purchaseOption.intValue() == ButtonConstants.demoOption) {
								saveAlbumPurchase(purchaseInfo.getBookId(), purchaseInfo.getUserId(),
									purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
									purchaseInfo.getOrderId(), purchaseInfo.getDiscountPercent(),
									purchaseInfo.getQuantity(), purchaseOption);
								handleDemoDownload(bookId, albumInfo.getAlbumId(), purchaseInfo.getStatus(),
									purchaseInfo.getPurchaseToken(), purchaseInfo.getOrderId(),
									purchaseInfo.getDiscountPercent(), purchaseInfo.getQuantity(), true,
									purchaseOption);
							} else {
								saveAlbumPurchase(purchaseInfo.getBookId(), purchaseInfo.getUserId(),
									purchaseInfo.getStatus(), purchaseInfo.getPurchaseToken(),
									purchaseInfo.getOrderId(), purchaseInfo.getDiscountPercent(),
									purchaseInfo.getQuantity(), purchaseOption);
								handlePaidDownload(bookId, albumInfo.getAlbumKey(), purchaseInfo.getStatus(),
									purchaseInfo.getPurchaseToken(), purchaseInfo.getOrderId(),
									purchaseInfo.getDiscountPercent(), purchaseInfo.getQuantity(), true,
									purchaseOption);
							}

						}

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				// A null response from the request shows a generic error and hides the progress
				// dialog.
				Toast.makeText(AlbumDetailsActivity.this.context, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
				DialogHelper.hideProgress();
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Captures the activity context before showing progress. The dialog is shown only when
			// dialogHelper reports no load in progress, so a chained validation does not open a
			// second dialog.
			context = AlbumDetailsActivity.this.context;
			if (!dialogHelper.isLoading()) {
				DialogHelper.showProgress(context, getResources().getString(R.string.txt_please_wait));
				DialogHelper.startLoading();
			}
		}
	}

	/**
	 * Passes the purchase record straight to the data store, keyed by book name and option.
	 */
	public void saveAlbumPurchase(String bookName, String userId, Integer status, String productId, String orderId,
								Integer discountPercent, Integer quantity, Integer purchaseOption) {

		dataStore.savePurchase(bookName, userId, status, productId, orderId, discountPercent, quantity, purchaseOption);
	}

	/**
	 * Strips the demo suffix so demo and paid requests validate under the same base name. The user
	 * id comes from the stored session. When offline, the buttons that callers disabled are
	 * re-enabled, and no task runs.
	 */
	public void startPurchaseValidation(String bookName, Integer type, String productId, String purchaseToken,
										Integer price, Integer quantity, String purchaseMode, Integer purchaseOption) {

		UserSession userSession = dataStore.getUserSession();
		if (bookName.contains(ButtonConstants.albumNameSuffix)) {
			bookName = bookName.replace(ButtonConstants.albumNameSuffix, "");
		}
		if (dialogHelper.isOnline(context)) {
			PurchaseValidationTask purchaseValidationTask = new PurchaseValidationTask();
			purchaseValidationTask.execute(bookName, userSession.getUserId(), type.toString(), productId, purchaseToken,
				price.toString(), quantity.toString(), purchaseMode, purchaseOption.toString());
		} else {
			paidButton.setEnabled(true);
			demoButton.setEnabled(true);
			Toast.makeText(context, R.string.toast_event_list_no_interNet_connection, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Records key and name for the result handlers, then strips the suffix so paid tracks use the
	 * base name. For the listed sources: stored tracks open the chapter list unless a download is
	 * running. No stored tracks means the method may validate, then checks download permission and
	 * starts either the image XML step (222) or the download manager (333). A non-null but empty
	 * track array does nothing. Other sources open the chapter list directly.
	 */
	public void handlePaidDownload(String bookName, String bookId, Integer type, String productId, String purchaseToken,
								Integer price, Integer quantity, boolean validate, Integer purchaseOption) {
		this.albumKey = bookId;
		this.albumName = bookName;
		paidButton.setEnabled(true);

		if (albumName.contains(ButtonConstants.albumNameSuffix)) {
			albumName = albumName.replace(ButtonConstants.albumNameSuffix, "");
		}
		if (sourceActivity.equals(AllAlbumsActivity.ALL_ALBUMS_ACTIVITY_NAME)
			|| sourceActivity.equals("OnlineLibraryActivity")
			|| sourceActivity.equals("EventListActivity")
			|| sourceActivity.equals("MyAlbumsActivity")
			|| sourceActivity.equals("MusicPlayerActivity")) {
			Track[] records = dataStore.getDownloadedTracks(albumName);
			if (records != null) {
				if (records.length > 0) {
					if (DownloadManagerActivity.currentDownload == null) {
						// Tracks are already downloaded, open the chapter list directly
						openChapterList(albumName,albumKey);

					} else {
						Toast.makeText(context, getResources().getString(R.string.toast_download_progress), Toast.LENGTH_SHORT)
							.show();

					}
				}

			} else {
				// A download already in progress blocks a new one with a toast.
				if (DownloadManagerActivity.currentDownload == null) {
					if (validate) {
						startPurchaseValidation(albumName, type, productId, purchaseToken, price, quantity,
							ButtonConstants.paidPurchaseType, purchaseOption);

					}

					if (downloadHelper.canDownload(context, albumInfo)) {

						Intent intent=null;
						Activity activity;
						int requestCode;
						// Image albums fetch their image XML first. An OK result in request 222
						// then starts the download manager with the same name and key.
						if(chapterTabMode.intValue() != 0) {
							intent = new Intent(context, ImageXmlDownloaderActivity.class);
							intent.putExtra("intentAction", "updateImages");
							intent.putExtra("selectedBookName", albumName);
							intent.putExtra(IntentExtras.sourceKey, "AlbumDetailsActivity");
							activity=(Activity) context;
							requestCode=222;
						}else {
							// The extra uses this.purchaseOption, the String field, not the
							// Integer parameter of the same name.
							intent = new Intent(getApplicationContext(), DownloadManager.class)
								.putExtra(IntentExtras.albumNameKey, albumName)
								.putExtra(IntentExtras.albumKeyExtra, albumKey)
								.putExtra(IntentExtras.purchaseOptionExtra, this.purchaseOption);
							activity=(Activity) context;
							requestCode=333;
						}
						activity.startActivityForResult(intent,
							requestCode);
					}

				} else {

					Toast.makeText(context, getResources().getString(R.string.toast_download_progress), Toast.LENGTH_SHORT)
						.show();
					return;
				}

			}
		}else{
			openChapterList(albumName,albumKey);

		}
	}

	/**
	 * Mirrors handlePaidDownload, but appends the suffix so demo tracks are stored and looked up
	 * under a separate name. For example, "Gita" becomes "Gita" plus the suffix. The MyAlbums and
	 * MusicPlayer source checks here ignore case.
	 */
	public void handleDemoDownload(String bookName, String bookId, Integer type, String productId, String purchaseToken,
								Integer price, Integer quantity, boolean validate, Integer purchaseOption) {
		this.albumKey = bookId;
		this.albumName = bookName;
		demoButton.setEnabled(true);

		if (!albumName.contains(ButtonConstants.albumNameSuffix)) {
			albumName = albumName + ButtonConstants.albumNameSuffix;
		}
		if (sourceActivity.equals(AllAlbumsActivity.ALL_ALBUMS_ACTIVITY_NAME)
			|| sourceActivity.equals("OnlineLibraryActivity")
			|| sourceActivity.equals("EventListActivity")
			|| sourceActivity.equalsIgnoreCase("MyAlbumsActivity")
			|| sourceActivity.equalsIgnoreCase("MusicPlayerActivity")) {
			Track[] records = dataStore.getDownloadedTracks(albumName);
			if (records != null) {
				if (records.length > 0) {
					if (DownloadManagerActivity.currentDownload == null) {
						// Tracks are already downloaded, open the chapter list directly
						openChapterList(albumName,albumKey);

					} else {
						Toast.makeText(context, getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT)
							.show();

					}
				}

			} else {
				if (DownloadManagerActivity.currentDownload == null) {
					if (validate) {
						// Passes the unsuffixed bookName. startPurchaseValidation would strip the
						// suffix anyway.
						startPurchaseValidation(bookName, type, productId, purchaseToken, price, quantity,
							ButtonConstants.paidPurchaseType, purchaseOption);

					}
					if (downloadHelper.canDownload(context, albumInfo)) {
						Intent intent=null;
						Activity activity = null;
						int requestCode;
						if(chapterTabMode.intValue() != 0) {
							 intent = new Intent(context, ImageXmlDownloaderActivity.class);
							intent.putExtra("intentAction", "updateImages");
							intent.putExtra("selectedBookName", albumName);
							intent.putExtra(IntentExtras.sourceKey, "AlbumDetailsActivity");
							activity=(Activity) context;
							requestCode=222;
						}else {
							intent = new Intent(getApplicationContext(), DownloadManager.class)
								.putExtra(IntentExtras.albumNameKey, albumName)
								.putExtra(IntentExtras.albumKeyExtra, albumKey)
								.putExtra(IntentExtras.purchaseOptionExtra, this.purchaseOption);
							activity=(Activity) context;
							requestCode=333;
						}

						activity.startActivityForResult(intent,
							requestCode);
					}

				} else {

					Toast.makeText(context, getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT)
						.show();
					return;
				}

			}
		}
		else{
			openChapterList(albumName,albumKey);

		}
	}

	/**
	 * Opens the purchase screen for request 111 and passes the source, name, small image URL and
	 * SKU. The sku argument comes from albumInfo.getSku().
	 */
	public final void startPurchaseActivity(String bookName, String sku) {
		Intent intent = new Intent(context, PurchaseActivityNew.class);
		intent.putExtra(IntentExtras.sourceKey, AllAlbumsActivity.ALL_ALBUMS_ACTIVITY_NAME);
		intent.putExtra(IntentExtras.albumNameKey, bookName);
		intent.putExtra(IntentExtras.imageUrlKey, album.getImageUrl());
		intent.putExtra(IntentExtras.skuKey, sku);
		((Activity) context).startActivityForResult(intent, 111);
	}

	/**
	 * chapterTabMode 0 opens the plain chapter list, and any other value opens the tab version.
	 * The Integer is unboxed here, so bindAlbumDetails must have run.
	 */
	public final void openChapterList(String albumName,String albumKey){
		Intent intent;
		if(chapterTabMode==0){
			 intent = new Intent(context, ChapterListActivity.class);
		}else{
			intent = new Intent(context, ChapterListTabActivity.class);
		}

		intent.putExtra(IntentExtras.sourceKey,"AlbumDetailsActivity");
		intent.putExtra(IntentExtras.albumNameKey,albumName);
		intent.putExtra(IntentExtras.albumKeyExtra, albumKey);
		context.startActivity(intent);
	}

	/**
	 * Its result arrives in onActivityResult under request code 555.
	 */
	public final void openLoginScreen() {
		startActivityForResult(new Intent(context, LoginActivity.class), 555);
	}

	/**
	 * Continues the flows started above. 555 is login, 222 is image XML done, 333 is download
	 * done, 111 is the purchase screen, and 123 is an account sign-in.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 555:
				if (resultCode == RESULT_OK) {
					// data must be non-null on an OK login result, since the message is read from
					// it directly.
					String msg = data.getStringExtra(IntentExtras.loginMessageKey);
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					setupSignInButton();
					version_buttton_layout.startAnimation(slide_up);
					version_buttton_layout.setVisibility(View.VISIBLE);

				}
				break;
			case 222:
				if (resultCode == RESULT_OK){
					// The chain is 222, then 333, then the chapter list, using the albumName and
					// albumKey stored by the last download call.
					Intent downloadIntent = new Intent(getApplicationContext(), DownloadManager.class)
						.putExtra(IntentExtras.albumNameKey, albumName)
						.putExtra(IntentExtras.albumKeyExtra, albumKey)
						.putExtra(IntentExtras.purchaseOptionExtra, purchaseOption);

					((Activity) context).startActivityForResult(downloadIntent, 333);

				}else if(resultCode == RESULT_CANCELED){
					// Backing out of the downloader returns no data and so no message.
					if (data != null) {
						String message =  data.getStringExtra(IntentExtras.errorMessageKey);
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
					// A cancelled image step clears the stored download state for the album.
					dataStore.clearDownload(albumName);

				}

			break;
			case 333:
				if (resultCode == RESULT_OK) {

					Intent chapterIntent;
					// Mirrors openChapterList, but also adds the chapter-numbers extra and starts
					// the screen from this activity.
					if(chapterTabMode==0) {
						chapterIntent = new Intent(getApplicationContext(), ChapterListActivity.class);
						chapterIntent.putExtra(IntentExtras.sourceKey, "AlbumDetailsActivity");
						chapterIntent.putExtra(IntentExtras.albumNameKey, albumName);
						chapterIntent.putExtra(IntentExtras.albumKeyExtra, albumKey);
						if (!showChapterNumbers) {
							chapterIntent.putExtra(IntentExtras.chapterNumbersKey, false);
						}
					}else {
						chapterIntent = new Intent(getApplicationContext(), ChapterListTabActivity.class);
						chapterIntent.putExtra(IntentExtras.sourceKey, "AlbumDetailsActivity");
						chapterIntent.putExtra(IntentExtras.albumNameKey, albumName);
						chapterIntent.putExtra(IntentExtras.albumKeyExtra, albumKey);
						if (!showChapterNumbers) {
							chapterIntent.putExtra(IntentExtras.chapterNumbersKey, false);
						}
					}

					startActivity(chapterIntent);

				}
				break;
			case 123:
				if (resultCode == RESULT_OK) {
					// The account extra is read but not kept. The OK path continues to the shared
					// sign-in refresh and animation below.
					data.getStringExtra("authAccount");
				} else {
					// A non-OK result sets result code 2 with the source extra, refreshes the
					// sign-in state and skips the slide-in.
					this.setResultCode(2);
					setupSignInButton();
					break;
				}
				setupSignInButton();
				version_buttton_layout.startAnimation(slide_up);
				version_buttton_layout.setVisibility(View.VISIBLE);
				break;
			// The status defaults to 3 when the purchase data lacks the data key, and otherwise
			// comes from purchaseInfo. A discount strictly between 0 and 100 (for example 20)
			// stores the purchase token as the product id. A discount of 0 or 100 uses the data
			// value, or "". validate true makes the download step send a paid-mode validation.
			case 111:
				if (resultCode == RESULT_OK) {
					boolean success = data.getBooleanExtra(IntentExtras.successKey, false);
					if (success) {
						String purchaseData = data.getStringExtra(IntentExtras.purchaseDataKey);
						try {
							JSONObject purchaseInfoJson = new JSONObject(purchaseData);
							String productId = "";
							Integer status = 3;
							if (purchaseInfoJson.has(ResponseKeys.dataKey)) {
								productId = purchaseInfoJson.getString(ResponseKeys.dataKey);
								status = purchaseInfo.getStatus();
							}
							purchaseOption = "normal";
							paidButton.setText(R.string.popup_paid_btn_text);
							if (purchaseInfo.getDiscountPercent() > 0 && purchaseInfo.getDiscountPercent() < 100) {
								saveAlbumPurchase(albumInfo.getAlbumName(), purchaseInfo.getUserId(), status,
									purchaseInfo.getPurchaseToken(), purchaseData, purchaseInfo.getDiscountPercent(),
									purchaseInfo.getQuantity(), ButtonConstants.paidOption);

								handlePaidDownload(albumInfo.getAlbumName(), albumInfo.getAlbumKey(), status,
									purchaseInfo.getPurchaseToken(), purchaseData, purchaseInfo.getDiscountPercent(),
									purchaseInfo.getQuantity(), true, ButtonConstants.paidOption);
							} else {
								saveAlbumPurchase(albumInfo.getAlbumName(), purchaseInfo.getUserId(), status,
									productId, purchaseData, purchaseInfo.getDiscountPercent(),
									purchaseInfo.getQuantity(), ButtonConstants.paidOption);
								handlePaidDownload(albumInfo.getAlbumName(), albumInfo.getAlbumKey(), status,
									productId, purchaseData, purchaseInfo.getDiscountPercent(),
									purchaseInfo.getQuantity(), true, ButtonConstants.paidOption);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.txt_purchase_validate_error), Toast.LENGTH_SHORT).show();

					}

				} else {
					// A cancelled or failed purchase screen re-enables the paid button that the
					// press disabled.
					paidButton.setEnabled(true);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Only finishes. The fetch task is cancelled in onDestroy.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from updating the views of a destroyed screen.
		if (null != loadTask) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * When purchasing is enabled, the email layout is hidden and the version buttons are shown.
	 * Otherwise the visibility is left as it was. The sign-in button always opens the login
	 * screen.
	 */
	public void setupSignInButton() {
		if (dataStore.isPurchaseEnabled()) {
			email_version_layout.setVisibility(View.GONE);
			version_buttton_layout.setVisibility(View.VISIBLE);
		}

		erroeSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				openLoginScreen();

			}
		});

	}

	/**
	 * Sets the given result code with an intent carrying this screen's source name, for whichever
	 * screen started this one.
	 */
	public void setResultCode(int value)
	{
		Intent data=new Intent();
		data.putExtra(IntentExtras.sourceKey, "AlbumDetailsActivity");
		this.setResult(value,data);
	}

}
