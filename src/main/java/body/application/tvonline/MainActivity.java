/*
 * Runs the app's main screen: a two-page ViewPager with the channel menu at index 0 and the player
 * at index 1, plus the public onClick handlers that take a View. Settings are read from the
 * "options" SharedPreferences into fields at start and changed through the options dialog.
 * savePreferences writes them back, and applyWindowSettings applies them to the window after both
 * loading and saving. Much of the state lives in static fields such as channels, currentIndex,
 * player and channelStore, so the handlers share one channel list and one current position.
 * Channel navigation sets player.mediaItem from channels and starts playback. Screen recording
 * asks for system capture consent and continues in onActivityResult under request code 123.
 */
package body.application.tvonline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import body.application.tv.R;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
	/**
	 * These three arrays feed the filter spinners, and a selected position indexes straight back
	 * into the same array, so each adapter and its array must stay in step.
	 */
	static String[] countries;
	static String[] languages;
	static String[] types;
	/**
	 * Loaded as true by default; onCreate shows the first-start message once, then clears the flag
	 * and saves it.
	 */
	static boolean firstStart;
	boolean autoRotate;
	boolean openInApp;
	boolean keepScreenOn;
	boolean hideStatusbar;
	static boolean volumeControl;
	static boolean lightControl;
	/**
	 * Whenever it is taken from the dialog, spaces are removed first. It defaults to an empty
	 * string when nothing is stored.
	 */
	static String purchaseNumber;
	/**
	 * A value of -1 means no channel has been chosen yet. From -1, onClickNext moves to index 0
	 * and onClickPrev moves to the last channel.
	 */
	static int currentIndex = -1;

	/**
	 * Width and height default to 0 and the frame value to 25. The audio source and output format
	 * are stored as spinner positions into the label arrays built in onClickOptions.
	 */
	static int recordWidth;
	static int recordHeight;
	static int recordFrame;
	static int recordAudioSource;
	static int recordOutputFormat;

	/**
	 * When true, many menu handlers return early, Back is ignored, and the options dialog starts
	 * with some controls hidden.
	 */
	static boolean childMode;
	@SuppressLint("StaticFieldLeak") static RecyclerView recyclerView;
	@SuppressLint("StaticFieldLeak") 	static PlayerController player;
	@SuppressLint("StaticFieldLeak") static View videoView;
	@SuppressLint("StaticFieldLeak") static ChannelManager channelStore;
	/**
	 * Set in onCreate from whether the package name ends in "pro". It decides whether a
	 * ScreenRecorder is created and whether a capture result is passed on.
	 */
	static boolean isPro;
	/**
	 * True only while channels refers to the favorites list.
	 */
	static boolean showFavorites;
	/**
	 * The list being shown and navigated. It is reassigned to channelStore.channels or
	 * channelStore.favorites rather than copied, so currentIndex and the row positions read from
	 * itemPosition always index whichever list is current.
	 */
	static ArrayList<Channel> channels;
	@SuppressLint("StaticFieldLeak") static SwipeTouchListener gestureController;
	/**
	 * Attached to recyclerView only while favorites are shown. Every other list view detaches it
	 * by passing null.
	 */
	static ItemTouchHelper touchHelper;

	@SuppressLint("StaticFieldLeak") static ViewGroup background1Layout;
	@SuppressLint("StaticFieldLeak") static ViewGroup background2Layout;
	private MediaInterruptHandler mediaInterruptHandler;

	/**
	 * Stays null unless the build is pro and the device runs Lollipop or later, which is why
	 * onDestroy and onClickRecord check it for null.
	 */
	ScreenRecorder screenRecorder;
	ViewPager viewPager;
	private BannerAds bannerAds = null;
	/**
	 * Created only on Android O and later, the same version check that guards its use in
	 * onUserLeaveHint.
	 */
	private PictureInPictureParams.Builder pipBuilder = null;

	/**
	 * Applies the theme before super.onCreate so that it is in effect when the layout is inflated.
	 * The order of the steps matters: preferences load before the gesture listener exists, which
	 * is why applyWindowSettings checks gestureController for null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		isPro = getApplicationContext().getPackageName().endsWith("pro");

		loadPreferences();
		requestPermissions();

		gestureController = new SwipeTouchListener(this);

		if (isPro && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			screenRecorder = new ScreenRecorder(this, getWindowManager(), this);
		}

		channels = new ArrayList<>();

		// Permits everything on this thread, so network or disk calls made on the main thread are
		// not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		mediaInterruptHandler = new MediaInterruptHandler(this);
		bannerAds = new BannerAds(this, findViewById(R.id.adView));
		viewPager = findViewById(R.id.viewPager);
		// The pager has two pages, so a limit of 2 keeps both the menu and the player page alive
		// while switching between them.
		viewPager.setOffscreenPageLimit(2);
		// The page order fixes index 0 as the menu and index 1 as the player. setCurrentItem(0)
		// and setCurrentItem(1) elsewhere rely on this order.
		viewPager.setAdapter(new PlayerPagerAdapter(this, new int[]{R.layout.page_menu, R.layout.page_player}));

		touchHelper = new ItemTouchHelper(new ChannelTouchCallback());
		// The helper starts detached, and onClickGetPref attaches it later.
		touchHelper.attachToRecyclerView(null);

		channelStore = new ChannelManager(this);
		if (firstStart) {
			MessageDialog.showMessage(this, AppInfo.getInfoText("FIRSTSTART", this));
			// savePreferences stores the cleared flag so the message is not shown again. It also
			// re-applies the window settings.
			firstStart = false;
			savePreferences();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			pipBuilder = new PictureInPictureParams.Builder();
		}
	}

	/**
	 * Entering picture-in-picture hides the banner and the player bars. Leaving it shows them
	 * again and pauses playback if it is still running.
	 */
	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
		if (isInPictureInPictureMode) {
			if (bannerAds != null) bannerAds.setVisibility(View.GONE);
		} else {
			if (player != null && player.isPlaying()) {
				// The toggle runs only while the player is playing, so here it always pauses.
				player.togglePlayPause();
			}

			if (bannerAds != null) bannerAds.setVisibility(View.VISIBLE);
		}
		PlayerController.topBar.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
		PlayerController.bottomBar.setVisibility(isInPictureInPictureMode ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onUserLeaveHint() {
		// Runs only while the player is playing and not already in picture-in-picture. The pager
		// switches to the player page first so that the video is what gets shrunk.
		if (!isInPictureInPictureMode() && player != null && player.isPlaying()) {
			viewPager.setCurrentItem(1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// A video view that is GONE gives no usable size, so the window stays out of
				// picture-in-picture.
				if (videoView.getVisibility() == View.GONE) return;
				// The ratio comes from the view's current pixel size. For example, a view of 1920
				// by 1080 gives the shape 16:9.
				Rational aspectRatio = new Rational(videoView.getWidth(), videoView.getHeight());
				pipBuilder.setAspectRatio(aspectRatio);
				enterPictureInPictureMode(pipBuilder.build());
			}
		}
	}

	/**
	 * Re-applies the orientation, keep-screen-on and fullscreen flags from the fields each time it
	 * is called, so turning an option off clears its flag instead of leaving it set.
	 */
	void applyWindowSettings() {
		setRequestedOrientation(autoRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (hideStatusbar) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// loadPreferences calls this method before onCreate creates the gesture listener, hence
		// the null check.
		if (gestureController != null) {
			// Passes the current volumeControl flag so the gesture listener follows the saved
			// choice.
			gestureController.resetVerticalMode(volumeControl);
		}
	}

	/**
	 * The keys must match those read in loadPreferences exactly. apply() writes in the background,
	 * and the window settings are then re-applied so that saved changes show at once.
	 */
	private void savePreferences() {
		SharedPreferences.Editor editor = getSharedPreferences("options", MODE_PRIVATE).edit();
		editor.putBoolean("rezhimRebinka", childMode);
		editor.putBoolean("avtoRotate", autoRotate);
		editor.putBoolean("openInApp", openInApp);
		editor.putBoolean("screenTimeOut", keepScreenOn);
		editor.putBoolean("hideStatusbar", hideStatusbar);
		editor.putString("nomerPokupki", purchaseNumber);
		editor.putBoolean("isFirstStart", firstStart);
		editor.putBoolean("controlLight", lightControl);
		editor.putBoolean("controlVolume", volumeControl);
		editor.putInt("recordFrame", recordFrame);
		editor.putInt("recordHeight", recordHeight);
		editor.putInt("recordWidth", recordWidth);
		editor.putInt("recordAudioSource", recordAudioSource);
		editor.putInt("recordOutputFormat", recordOutputFormat);
		editor.apply();
		applyWindowSettings();
	}

	/**
	 * Missing keys fall back to the defaults given here: openInApp, keepScreenOn and lightControl
	 * default to true, recordFrame to 25, and the other settings to false, 0 or an empty string.
	 */
	private void loadPreferences() {
		SharedPreferences pref = getSharedPreferences("options", MODE_PRIVATE);
		childMode = pref.getBoolean("rezhimRebinka", false);
		autoRotate = pref.getBoolean("avtoRotate", false);
		openInApp = pref.getBoolean("openInApp", true);
		keepScreenOn = pref.getBoolean("screenTimeOut", true);
		hideStatusbar = pref.getBoolean("hideStatusbar", false);
		purchaseNumber = pref.getString("nomerPokupki", "");
		firstStart = pref.getBoolean("isFirstStart", true);
		volumeControl = pref.getBoolean("controlVolume", false);
		lightControl = pref.getBoolean("controlLight", true);
		recordFrame = pref.getInt("recordFrame", 25);
		recordHeight = pref.getInt("recordHeight", 0);
		recordWidth = pref.getInt("recordWidth", 0);
		recordAudioSource = pref.getInt("recordAudioSource", 0);
		recordOutputFormat = pref.getInt("recordOutputFormat", 0);
		applyWindowSettings();
	}

	/**
	 * Checks each permission on its own. For each one not granted it requests the whole array
	 * under its own request code, so one call can start several requests.
	 */
	void requestPermissions() {
		String[] permissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.INTERNET,
				Manifest.permission.RECORD_AUDIO
		};
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, permissions, 444);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, permissions, 555);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, permissions, 666);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, permissions, 222);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, permissions, 999);
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, permissions, 777);
		}
	}

	/**
	 * Request code 123 matches the capture-consent intent started in onClickRecord. A result other
	 * than OK shows a message instead of starting to record.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 123:
				if (resultCode == RESULT_OK) {
					// screenRecorder is created only for pro builds, so a non-pro build stops
					// here.
					if (!isPro) return;
					screenRecorder.onProjectionResult(resultCode, intent);
				} else {
					MessageDialog.showMessage(this, getString(R.string.record_block_screen));
				}
		}
	}

	/**
	 * Stops any recording that is running before releasing the recorder, then releases the
	 * interrupt handler and the player.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (screenRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (screenRecorder.isRecording()) {
				screenRecorder.stopRecording();
			}
			screenRecorder.releaseResources();
		}
		if (mediaInterruptHandler != null) mediaInterruptHandler.release();
		if (player != null) player.releasePlayer();
	}

	public void onClickPlayPause(View v) {
		if (player == null) return;
		player.togglePlayPause();
	}

	/**
	 * Wraps from the last channel back to the first. With 3 channels and currentIndex 2, the test
	 * 3 <= 2 fails and playback moves to index 0. From -1 it moves to 0.
	 */
	public void onClickNext(View v) {
		if (channels.size() < 1) return;
		currentIndex = currentIndex + 1 <= channels.size() - 1 ? currentIndex + 1 : 0;
		bannerAds.onUserAction();
		player.mediaItem = channels.get(currentIndex);
		player.startPlayback();
	}

	public void onClickPrev(View v) {
		if (channels.size() < 1) return;
		// Wraps from the first channel to the last. With 3 channels at index 0, the test fails, so
		// the index becomes 3 and is then lowered to 2. At index 2 it stays 2 and is lowered to 1.
		// With a single channel the index is always set to the size and lowered back to 0.
		currentIndex = currentIndex - 1 >= 0 && channels.size() - 1 > 0 ? currentIndex : channels.size();
		--currentIndex;
		bannerAds.onUserAction();
		player.mediaItem = channels.get(currentIndex);
		player.startPlayback();
	}

	/**
	 * Any failure here is caught, such as a non-numeric position or an index outside channels, and
	 * is shown as a short toast instead of ending the activity.
	 */
	public void onClickChannel(View v) {
		try {
			if (player == null) return;
			if (channels.size() < 1) return;
			bannerAds.onUserAction();
			// The row's position is read from its itemPosition TextView, so that text must hold
			// the row's index in channels.
			currentIndex = Integer.parseInt(((TextView) v.findViewById(R.id.itemPosition)).getText().toString());
			if (openInApp) {
				player.mediaItem = channels.get(currentIndex);
				player.startPlayback();
				viewPager.setCurrentItem(1);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(channels.get(currentIndex).streamUrl), "video/*");
				startActivity(intent);
			}
		} catch (Exception ex) {
			Log.e("ASDAEWEWQ", ex.toString());
			Toast.makeText(this, ex.getMessage() + "", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switches the list to favorites and enables drag and swipe handling on it. It does nothing in
	 * childMode or when there are no favorites.
	 */
	public void onClickGetPref(View v) {
		if (childMode) return;
		if (channelStore.favorites.size() < 1) return;
		// Shares the favorites list itself, so changes made through channels also change
		// channelStore.favorites.
		channels = channelStore.favorites;
		showFavorites = true;
		refreshChannelList();
		touchHelper.attachToRecyclerView(recyclerView);
	}

	/**
	 * The View argument is not read, which lets applyOptions call this method with null.
	 */
	public void onClickAllChannel(View v) {
		if (childMode) {
			// In childMode this button shows showBabyChannels instead of the full list.
			channelStore.showBabyChannels();
		} else {
			if (channelStore.channels.size() < 1) return;
			channels = channelStore.channels;
			showFavorites = false;
			refreshChannelList();
		}
		touchHelper.attachToRecyclerView(null);
	}

	/**
	 * Builds a filter dialog with a name field and three spinners, whose choices are kept in the
	 * filter fields until OK hands them to applyFilter.
	 */
	public void onClickGetFiltred(View v) {
		if (childMode) return;
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.filter, null);
		ImageButton btnCancel = dialogLayout.findViewById(R.id.btnCancel);
		ImageButton btnOk = dialogLayout.findViewById(R.id.btnOk);
		EditText input = dialogLayout.findViewById(R.id.filerName);
		// The fields are reset so that choices from an earlier dialog do not carry over.
		filterCountry = "";
		filterLanguage = "";
		filterType = "";

		Spinner spinnerCountry = dialogLayout.findViewById(R.id.filerCountry);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, countries);
		spinnerCountry.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				filterCountry = countries[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner spinnerLanguage = dialogLayout.findViewById(R.id.filerLanguage);
		adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, languages);
		spinnerLanguage.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				filterLanguage = languages[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Spinner spinnerType = dialogLayout.findViewById(R.id.filerType);
		adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, types);
		spinnerType.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				filterType = types[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogLayout);
		AlertDialog dialog = dialogBuilder.create();

		btnCancel.setOnClickListener(v2 -> dismissFilterDialog(dialog, v2));
		btnOk.setOnClickListener(v2 -> applyFilter(input, dialog, v2));
		dialog.show();
	}

	/**
	 * Fills the dialog with the current settings. Checkboxes and text fields take effect only
	 * through OK and applyOptions.
	 */
	@SuppressLint("InflateParams")
	public void onClickOptions(View v) {
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.options, null);
		EditText eTframe = dialogLayout.findViewById(R.id.recordFrame);
		eTframe.setText(String.valueOf(recordFrame));
		eTframe.setOnLongClickListener(MessageDialog.longClickListener);
		EditText eTwidth = dialogLayout.findViewById(R.id.recordWidth);
		eTwidth.setText(String.valueOf(recordWidth));
		eTwidth.setOnLongClickListener(MessageDialog.longClickListener);
		EditText eTheight = dialogLayout.findViewById(R.id.recordHeight);
		eTheight.setText(String.valueOf(recordHeight));
		eTheight.setOnLongClickListener(MessageDialog.longClickListener);

		// The order of these labels sets the meaning of the stored recordAudioSource number, so
		// reordering them changes what saved values select.
		String[] audioSource_label = new String[]{
				getString(R.string.audio_source_default),
				getString(R.string.audio_source_mic),
				getString(R.string.audio_source_voice_iplink),
				getString(R.string.audio_source_voice_downlink),
				getString(R.string.audio_source_voice_call),
				getString(R.string.audio_source_camcorder),
				getString(R.string.audio_source_voice_recognition),
				getString(R.string.audio_source_voice_communication),
				getString(R.string.audio_source_remote_submix),
				getString(R.string.audio_source_unprocessed)};

		String[] outputFormat_label = new String[]{
				getString(R.string.output_format_default),
				getString(R.string.output_format_three_gpp),
				getString(R.string.output_format_mpeg_4),
				getString(R.string.output_format_amr_nb),
				getString(R.string.output_format_amr_wb)};

		Spinner spinnerPCM = dialogLayout.findViewById(R.id.recordAudioSource);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, audioSource_label);
		spinnerPCM.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The stored value is used directly as a spinner position, so it has to be from 0 to 9 for
		// these ten labels.
		spinnerPCM.setSelection(recordAudioSource);
		spinnerPCM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The choice is written to the static field as soon as it is picked, before OK,
				// and Cancel does not restore it. The same happens for the output format.
				recordAudioSource = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinnerPCM.setOnLongClickListener(MessageDialog.longClickListener);

		Spinner spinnerFormat = dialogLayout.findViewById(R.id.recordOutputFormat);
		adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, outputFormat_label);
		spinnerFormat.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The stored value is used directly as a position into the five output format labels.
		spinnerFormat.setSelection(recordOutputFormat);
		spinnerFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				recordOutputFormat = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinnerFormat.setOnLongClickListener(MessageDialog.longClickListener);

		ImageButton btnCancel = dialogLayout.findViewById(R.id.btnCancel);
		ImageButton btnOk = dialogLayout.findViewById(R.id.btnOk);
		CheckBox childModeBox = dialogLayout.findViewById(R.id.rezhimRebinka);
		childModeBox.setChecked(childMode);
		childModeBox.setOnLongClickListener(MessageDialog.longClickListener);
		CheckBox autoRotateBox = dialogLayout.findViewById(R.id.avtoRotate);
		autoRotateBox.setChecked(autoRotate);
		autoRotateBox.setOnLongClickListener(MessageDialog.longClickListener);
		CheckBox openInAppBox = dialogLayout.findViewById(R.id.openInApp);
		openInAppBox.setChecked(openInApp);
		openInAppBox.setOnLongClickListener(MessageDialog.longClickListener);
		CheckBox keepScreenOnBox = dialogLayout.findViewById(R.id.screenTimeOut);
		keepScreenOnBox.setChecked(keepScreenOn);
		keepScreenOnBox.setOnLongClickListener(MessageDialog.longClickListener);
		CheckBox hideStatusbarBox = dialogLayout.findViewById(R.id.hideStatusbar);
		hideStatusbarBox.setChecked(hideStatusbar);
		hideStatusbarBox.setOnLongClickListener(MessageDialog.longClickListener);
		CheckBox volumeControlBox = dialogLayout.findViewById(R.id.controlVolume);
		volumeControlBox.setChecked(volumeControl);
		volumeControlBox.setOnLongClickListener(MessageDialog.longClickListener);
		CheckBox lightControlBox = dialogLayout.findViewById(R.id.controlLight);
		lightControlBox.setChecked(lightControl);
		lightControlBox.setOnLongClickListener(MessageDialog.longClickListener);
		// Brightness and volume gestures exclude each other
		lightControlBox.setOnCheckedChangeListener((buttonView, isChecked) -> setLightOpposite(volumeControlBox, buttonView, isChecked));
		// For example, ticking light unticks volume. The volume listener then sets light to true,
		// which it already is, so no further change event fires and exactly one box stays ticked.
		volumeControlBox.setOnCheckedChangeListener((buttonView, isChecked) -> setVolumeOpposite(lightControlBox, buttonView, isChecked));

		EditText purchaseNumberInput = dialogLayout.findViewById(R.id.nomerPokupki);
		purchaseNumberInput.setText(purchaseNumber);
		purchaseNumberInput.setOnLongClickListener(MessageDialog.longClickListener);
		LinearLayout layoutPRO = dialogLayout.findViewById(R.id.layoutPRO);
		Button btnUpdate = dialogLayout.findViewById(R.id.btnUpdate);
		// Takes the purchase number from the field and starts a channel update from the drive at
		// once, without pressing OK.
		btnUpdate.setOnClickListener(v2 -> startUpdate(MainActivity.this, purchaseNumberInput, v2));
		btnUpdate.setOnLongClickListener(MessageDialog.longClickListener);

		// In childMode these controls start hidden. A long press on Cancel reveals them again.
		if (childMode) {
			btnUpdate.setVisibility(View.GONE);
			hideStatusbarBox.setVisibility(View.GONE);
			childModeBox.setVisibility(View.GONE);
			layoutPRO.setVisibility(View.GONE);
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogLayout);
		AlertDialog dialog = dialogBuilder.create();

		// Cancel discards the checkbox and text edits, since those are copied to the fields only
		// in applyOptions.
		btnCancel.setOnClickListener(v2 -> dismissOptionsDialog(dialog, v2));
		btnOk.setOnClickListener(v2 -> applyOptions(childModeBox, autoRotateBox, openInAppBox, keepScreenOnBox, hideStatusbarBox, lightControlBox, volumeControlBox, eTwidth, eTheight, eTframe, purchaseNumberInput, dialog, v2));

		// A long press on Cancel brings back the controls hidden in childMode.
		btnCancel.setOnLongClickListener(v2 -> showProOptions(hideStatusbarBox, btnUpdate, childModeBox, layoutPRO, v2));
		dialog.show();
	}

	/**
	 * Shows the program page of the channel now playing, with JavaScript enabled and the app's
	 * user agent. It is ignored in childMode or when nothing is playing.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void onClickProgram(View v) {
		if (childMode) return;
		if (player == null) return;
		if (!player.isPlaying()) return;
		bannerAds.onUserAction();

		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.program, null);
		ImageButton btnOk = dialogLayout.findViewById(R.id.btnOk);
		WebView webView = dialogLayout.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString(AppInfo.getUserAgent());
		webView.loadUrl(player.mediaItem.programUrl);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogLayout);
		AlertDialog dialog = dialogBuilder.create();
		btnOk.setOnClickListener(v2 -> dismissProgramDialog(dialog, v2));
		dialog.show();
	}

	/**
	 * Opens the store's search dialog and detaches drag and swipe handling, since the results are
	 * not the favorites list.
	 */
	public void onClickSearch(View v) {
		if (childMode) return;
		if (channelStore == null) return;
		channelStore.showSearchDialog();
		touchHelper.attachToRecyclerView(null);
	}

	public void onClickFullScreen(View v) {
		if (player == null) return;
		bannerAds.onUserAction();
		player.toggleFullscreen();
	}

	/**
	 * The row index is read from the itemPosition view in the button's parent row. It toggles that
	 * channel in whichever list is current, then redraws the whole list so the favorite mark
	 * updates.
	 */
	public void onClickAddRemovePref(View v) {
		if (childMode) return;
		int position = Integer.parseInt(((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.itemPosition)).getText().toString());
		channelStore.toggleFavorite(channels.get(position));
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	public void onClickSocial(View v) {
		if (childMode) return;
		// The view's content description is the key that AppInfo turns into the URL to open.
		Uri uri = Uri.parse(AppInfo.getSocialUrl(v.getContentDescription().toString()));
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void onBackPressed() {
		if (childMode) return;
		// Back first returns from the player page to the menu, and only leaves the activity from
		// the menu. In childMode it is ignored.
		if (viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Swaps both background drawables to match the new orientation. Any other orientation value
	 * leaves them as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			background1Layout.setBackground(getResources().getDrawable(R.drawable.ic_player_back_1_horizont));
			background2Layout.setBackground(getResources().getDrawable(R.drawable.ic_player_back_2_horizont));
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			background1Layout.setBackground(getResources().getDrawable(R.drawable.ic_player_back_1));
			background2Layout.setBackground(getResources().getDrawable(R.drawable.ic_player_back_2));
		}
		super.onConfigurationChanged(configuration);
	}

	public void onClickResize(View v) {
		if (player == null) return;
		// Raises the mode by one and passes it to setResizeMode, which is left to decide what each
		// value means.
		player.resizeMode++;
		player.setResizeMode(player.resizeMode);
	}

	/**
	 * Pressing this while recording stops the recording. When not recording, it asks for
	 * screen-capture consent, but only while something is playing. The result continues in
	 * onActivityResult.
	 */
	@SuppressLint("NewApi")
	public void onClickRecord(View v) {
		if (childMode) return;
		if (screenRecorder != null) {
			if (screenRecorder.isRecording()) {
				screenRecorder.stopRecording();
			} else {
				if (player != null && player.isPlaying()) {
					Intent permissionIntent = screenRecorder.getProjectionManager().createScreenCaptureIntent();
					startActivityForResult(permissionIntent, 123);
				}
			}
		}
	}

	/**
	 * Integer.parseInt throws on empty or non-numeric size and frame fields. That is caught before
	 * any option changes, so the dialog stays open and no value is changed or stored.
	 */
	private void applyOptions(CheckBox childModeBox, CheckBox autoRotateBox, CheckBox openInAppBox, CheckBox keepScreenOnBox, CheckBox hideStatusbarBox, CheckBox lightControlBox, CheckBox volumeControlBox, EditText eTwidth, EditText eTheight, EditText eTframe, EditText purchaseNumberInput, AlertDialog dialog, View v) {
		int width, height, frame;
		try {
			width = Integer.parseInt(eTwidth.getText().toString());
			height = Integer.parseInt(eTheight.getText().toString());
			frame = Integer.parseInt(eTframe.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		childMode = childModeBox.isChecked();
		autoRotate = autoRotateBox.isChecked();
		openInApp = openInAppBox.isChecked();
		keepScreenOn = keepScreenOnBox.isChecked();
		hideStatusbar = hideStatusbarBox.isChecked();
		lightControl = lightControlBox.isChecked();
		volumeControl = volumeControlBox.isChecked();
		recordWidth = width;
		recordHeight = height;
		recordFrame = frame;
		// Spaces are removed, so an entry of "12 34" is stored as "1234".
		purchaseNumber = purchaseNumberInput.getText().toString().replace(" ", "");

		// childMode always forces the status bar hidden and switches to the list shown by
		// onClickAllChannel.
		if (childMode) {
			hideStatusbar = true;
			onClickAllChannel(null);
		}
		// Saving both persists the values and re-applies the window flags. The dialog closes only
		// after that.
		savePreferences();
		dialog.cancel();
	}

	private static void dismissProgramDialog(AlertDialog dialog, View v2) {
		dialog.cancel();
	}

	private static void dismissOptionsDialog(AlertDialog dialog, View v) {
		dialog.cancel();
	}

	/**
	 * Brings back the hidden controls only while childMode is on. It returns false so the long
	 * press is not reported as consumed.
	 */
	private static boolean showProOptions(CheckBox hideStatusbarBox, Button btnUpdate, CheckBox childModeBox, LinearLayout layoutPRO, View v) {
		if (childMode) {
			hideStatusbarBox.setVisibility(View.VISIBLE);
			btnUpdate.setVisibility(View.VISIBLE);
			childModeBox.setVisibility(View.VISIBLE);
			layoutPRO.setVisibility(View.VISIBLE);
		}
		return false;
	}

	/**
	 * These two listeners keep the brightness and volume boxes opposite to each other, as traced
	 * at the volume listener in onClickOptions.
	 */
	private static void setLightOpposite(CheckBox volumeControlBox, CompoundButton buttonView, boolean isChecked) {
		volumeControlBox.setChecked(!isChecked);
	}

	private static void setVolumeOpposite(CheckBox lightControlBox, CompoundButton buttonView, boolean isChecked) {
		lightControlBox.setChecked(!isChecked);
	}

	private static void dismissFilterDialog(AlertDialog dialog, View v2) {
		dialog.cancel();
	}

	/**
	 * Empty text and filters that were never chosen are passed to filterChannels as null. The list
	 * leaves favorites mode and drag handling is detached, and the dialog closes even when there
	 * is no channel store.
	 */
	private void applyFilter(EditText input, AlertDialog dialog, View v2) {
		if (MainActivity.channelStore != null) {
			MainActivity.showFavorites = false;
			String name = input.getText().toString().equals("") ? null : input.getText().toString();
			String country = filterCountry.equals("") ? null : filterCountry;
			String language = filterLanguage.equals("") ? null : filterLanguage;
			String type = filterType.equals("") ? null : filterType;
			MainActivity.channelStore.filterChannels(name, country, language, type);
			MainActivity.touchHelper.attachToRecyclerView(null);
		}
		dialog.cancel();
	}

	/**
	 * The new purchase number is kept only in memory here. It is saved to preferences only when
	 * the options dialog is confirmed with OK.
	 */
	private void startUpdate(Context context, EditText purchaseNumberInput, View v2) {
		Toast.makeText(context, getResources().getString(R.string.update_start), Toast.LENGTH_SHORT).show();
		purchaseNumber = purchaseNumberInput.getText().toString().replace(" ", "");
		channelStore.updateFromDrive();
		refreshChannelList();
	}

	private void refreshChannelList() {
		// A fresh adapter is set so the list reflects whichever list channels now refers to.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(new ChannelAdapter(this));
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * An empty string means no choice. onClickGetFiltred resets these fields each time it opens,
	 * and the spinner listeners fill them.
	 */
	String filterCountry = "";
	String filterLanguage = "";
	String filterType = "";
}
