/*
 * Runs the whole celebrity-guessing game from one activity. It reads puzzle entries from a raw
 * list and swaps the main menu, settings, legal, more-apps, gallery and puzzle layouts with
 * setContentView. Coins, puzzle progress and reward records are kept in activity preferences,
 * written on every pause and read back in onCreate. Timers and worker threads hand work back
 * through theMainHandler to handleMessage, which dispatches by message code. Facebook login,
 * invites and photo posts use the Facebook SDK session, Twitter posts use TwitterApp on a worker
 * thread, and coin packs and a premium upgrade use the Play in-app billing service bound at
 * startup. Rewards are CoinReward records, unique by type and id, that are paid with a toast at
 * once or queued until a notice can be shown.
 */
package com.renlevia.GuessTheCelebrity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements Handler.Callback so that theMainHandler, created in onCreate, sends its messages to
 * handleMessage below on the thread that created it.
 */
public class Guess extends FragmentActivity implements Handler.Callback {

	/**
	 * Message codes for theMainHandler. HANDLER_MESSAGE_POST_FACEBOOK and
	 * HANDLER_MESSAGE_POST_TWITTER also serve as the post type that confirmationToPost and the
	 * getPost helpers switch on, so the OK button can send the type straight back as a message.
	 */
	private static final int HANDLER_MESSAGE_LOAD_MAIN_VIEW = 1;
	private static final int HANDLER_MESSAGE_SHOW_CR_NOTIFICATION = 2;
	private static final int HANDLER_MESSAGE_POST_FACEBOOK = 3;
	private static final int HANDLER_MESSAGE_POST_TWITTER = 4;
	private static final int HANDLER_MESSAGE_LOAD_PUZZLE_VIEW = 5;
	private static final int HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_S = 6;
	private static final int HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_F = 7;

	/**
	 * Coin amounts: a solved puzzle adds 10, and reveal, remove and skip deduct 20, 10 and 70. The
	 * hasEnoughCoinsFor checks compare the static total against these same constants.
	 */
	public static final int COINS_EARN_PUZZLE_COMPLETE = 10;
	public static final int COINS_DEDUCT_REVEAL = 20;
	public static final int COINS_DEDUCT_REMOVE = 10;
	public static final int COINS_DEDUCT_SKIP = 70;

	/**
	 * Product ids sent to the billing service by getPurchaseCoinsPlayStoreIDList.
	 * loadInAppPurchaseCoins maps each one to a PurchaseCoins with slot id 1 to 5, and the coin
	 * store buttons look those slots up.
	 */
	public static final String IN_APP_COINS_350 = "coin_350";
	public static final String IN_APP_COINS_750 = "coin_750";
	public static final String IN_APP_COINS_2000 = "coin_2000";
	public static final String IN_APP_COINS_4500 = "coin_4500";
	public static final String IN_APP_COINS_10000 = "coin_10000";


	/**
	 * checkAndConsumeInAppPurchaseCoins skips only this product when consuming, so it stays owned
	 * and the restore and already-purchased paths can find it again.
	 */
	final public static String IN_APP_UPGRADE_PE = "upgrade_premium_version";

	/**
	 * Saved under DONT_SHOW_SKIP_DIALOG. The settings switch writes the inverse of its checked
	 * state here.
	 */
	public static boolean dontShowSkippPuzzleDialog = false;

	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Only these two billing codes get their own branches. Any other code is treated as a failure
	 * and does nothing.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ALREADY_PURCHASED = 7;

	/**
	 * Keys of the bundle returned by getBuyIntent and of the result intent of a purchase flow.
	 */
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** List of All the other apps available for this publisher
	 */
	public ArrayList<OtherApp> otherAppsList;
	/** An object representing this app
	 */
	private static OtherApp thisApp;

	/**
	 * A non-empty value means a Facebook user has logged in, because isFBUserValid tests only the
	 * length. It is persisted under FB_USER_ID, and a failed login or permission result sets it
	 * back to empty.
	 */
	public static String fbUserID = "";

	/**
	 * The publish permission a session must hold before a score or photo is posted. It is checked
	 * with containsAll against the session's granted list.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {{add("publish_actions");}};

	/**
	 * Folder under external storage that holds the shared screenshot and the downloaded other-apps
	 * XML.
	 */
	public static String SD_File_Directory = "Renlevia";
	/** URL to the Other apps list plist file
	 */
	private static final String URL_OtherAppsXML = "http://apps.example/guess_the_icon/guess_the_icon_apps_android.plist";

	/**
	 * Request codes for the two billing flows. onActivityResult branches on them to decide between
	 * adding coins and marking the premium version.
	 */
	private static final int ACTIVITY_IN_APP_PURCHASE_CODE = 104;
	private static final int ACTIVITY_IN_APP_UPGRADE_PREMIUM = 105;
	// We don't use namespaces
	private static final String namespace = null;

	/**
	 * Static so that canDeductCoins and the hasEnoughCoinsFor checks work without an instance.
	 * restoreState gives it 150 on a first run, and only addCoins and deductCoins change it
	 * afterwards.
	 */
	public static int coins;

	/**
	 * Index of the entry that getNextPuzzle hands out next, so the puzzle on screen is
	 * puzzleIndex-1. Once the list runs out it becomes puzzleList.size()+1, which
	 * checkAndConfirmToRestartGame and getLevelCountString read as all levels completed.
	 */
	private int puzzleIndex;
	/** List of the entries that form the questions of this game
	 */
	private ArrayList<String> puzzleList;
	/** Current Puzzel object
	 */
	private Puzzel puzzel;
	/** Main Layout on which the puzzel panel is added
	 */
	private RelativeLayout mainPuzzleView;
	/** Coins count Button on the main Menu
	 */
	private TextView btnCoins;
	/** Sound manager object responsible for playing the sounds
	 */
	private static SoundManager soundManager;

	/**
	 * While false, the share reward methods do nothing and isPuzzleAlreadyShared reports every
	 * puzzle as shared, which hides the reward line in the post dialog.
	 */
	private boolean rewardForShareingPuzzle = false;

	/**
	 * True while a post waits on a publish-permission result. onActivityResult performs the post
	 * and clears the flag.
	 */
	private boolean pendingPost;
	/**
	 * Persisted. Once true, checkAndPostScore no longer asks for publish permission.
	 */
	private boolean requestedPublishPermission;
	private UiLifecycleHelper uiHelper;

	/**
	 * While true, checkAndPostScore never asks for permission itself. A first login instead asks
	 * for publish permission right away, with a request code chosen by whether it started from the
	 * main menu.
	 */
	private boolean requestedPublishPermissionOnLogin = true;

	/**
	 * Entry shown in the gallery. It is limited to 0 up to puzzleIndex-2, the last solved entry.
	 */
	private int galleryViewIndex;

	private static final int ACTIVITY_REAUTH_CODE_POST_SCORE = 100;
	private static final int ACTIVITY_REAUTH_CODE_SHARE_PUZZLE = 101;
	private static final int ACTIVITY_REAUTH_CODE_PP_UPON_LOGIN = 102;

	/**
	 * Every reward record ever created, paid or still pending. It is serialized under
	 * COIN_REWARD_LIST, and lookups by type and id use it to tell whether a login, invite, share,
	 * install or upgrade has already been seen.
	 */
	private ArrayList<CoinReward> coinRewardList;

	private FriendsScores friendsScore;

	private SharedPreferences mPrefs;
	private LinearLayout friendsPanel;
	private ArrayList<FacebookFriend> facebookFriends;


	private Dialog mSplashDialog;

	private ProgressDialog progressDialog;

	/**
	 * Text and image of the pending Facebook post, held across the login, permission and
	 * confirmation steps until the photo request is sent.
	 */
	private String currentFBPuzzleText;
	private Bitmap currentFBPuzzleImage;

	/**
	 * Resource id and text of the pending tweet, set by sharePuzzleOnTwitter(String,int) and read
	 * back when the worker thread posts.
	 */
	private int currentTweetImage;
	private String currentTweetText;

	/**
	 * One of the fixed fragments that getFacebookList joins together.
	 */
	private String nameForApplication = "POmeQRC9j3d+gyUlWNj4a3y7V+F1dYn3oVtJDGdT0emOH";

	/**
	 * Receives the result of the Twitter worker thread: what 0 means success and any other value
	 * failure. The handler is built during activity construction, so the toast and the reward run
	 * on that thread and not on the worker.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dismissDialog(progressDialog);
			if(msg.what == 0 )
			{
				notifyUser_Twitter("Puzzle successfully shared on twitter");
				// puzzleIndex-1 is the puzzle just shared, because getNextPuzzle has already moved
				// the index past it.
				checkAndRewardForSharePuzzleOnTwitter(getPuzzleEntryName(puzzleIndex-1),puzzleIndex);
			}
			else
				notifyUser_Twitter("Sorry. Unable to share the puzzle on twitter. Please check the data connection!");
		}
	};

	private GLSurfaceView galleryGLView;
	/**
	 * Null until the billing service connects, and null again after it disconnects or the activity
	 * is destroyed.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	private PurchaseCoins purchaseCoin;

	private PurchaseCoins upgradeToPremium;

	/**
	 * Rebuilt from the store's product details each time the service connects. When it is null or
	 * empty, showCoinStoreDialog shows a toast instead of the store.
	 */
	private ArrayList<PurchaseCoins> purchasableCoinsList;
	/**
	 * Rewards waiting for a toast, at most one entry per type, shown one at a time.
	 */
	private ArrayList<CoinReward> pendingNotifications;
	/**
	 * Read from the launch intent's LoadPuzzle extra. It decides whether the end of the splash
	 * leads to the main menu or straight to a puzzle.
	 */
	private boolean loadPuzzleOnLaunch;
	public boolean sendNotifications;
	public boolean premiumVersion;
	private Handler theMainHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		theMainHandler = new Handler(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The splash is shown first. A timer removes it after 4 seconds, and by then the rest of
		// onCreate has run.
		showSplashScreen(display.getWidth(), display.getHeight());

		mPrefs = getPreferences(Context.MODE_PRIVATE);

		// Must run before loadLists. The other-app reward checks inside loadLists look records up
		// in coinRewardList, and records restored first are found instead of being created a
		// second time.
		restoreState(mPrefs);

		soundManager = new SoundManager(this);

		progressDialog = new ProgressDialog(this);

		// Fills puzzleList before any view reads it, and creates install reward records for the
		// listed apps.
		loadLists();

		// Binding is asynchronous, so the store product details arrive later in
		// onServiceConnected.
		setUpInAppPurchaseConnection();

		// Fetches the latest other-apps list in the background. The list used in this session is
		// the one already loaded from external storage or from the resource.
		downloadOtherAppLatestXML();

		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// Only a user id saved by an earlier login starts an automatic login, and it does so from
		// the main menu path.
		if(isFBUserValid())
			loginToFacebookOnSeparateThread(true);

		setUpTwitter();

		Intent i = this.getIntent(); 
		if(i != null)
		{
			// The extra defaults to false, so a normal launch opens the main menu.
			loadPuzzleOnLaunch = i.getBooleanExtra("LoadPuzzle", false);
		}
	}

	private boolean isFBUserValid()
	{
		// Only the length is checked, so any non-empty id counts as logged in, whether or not the
		// session is open.
		return fbUserID.length() > 0;
	}

	private void showSplashScreen(int width, int height) {
		mSplashDialog = new Dialog(this, R.layout.main);
		SplashScreenCustom splash = new SplashScreenCustom(this,width,height);
		mSplashDialog.setContentView(splash);
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();
		// Timer so the splash screen is shown for 4 seconds
		Timer timer = new Timer();
		// The TimerTask runs on the Timer's own thread. removeSplashScreen therefore hands the
		// view loading back through theMainHandler.
		timer.schedule(new TimerTask() {
			public void run() {
				removeSplashScreen();
			}
		}, 4000);
	}

	private void removeSplashScreen() {
		// Setting the field to null after dismissal also lets notifyForCoinRewards start showing
		// reward toasts.
		if (mSplashDialog != null) {
			dismissDialog(mSplashDialog);
			mSplashDialog = null;
		}
		// A launch with LoadPuzzle goes through checkAndConfirmToRestartGame, which can show the
		// all-completed dialog instead of a puzzle.
		sendMessage((!loadPuzzleOnLaunch)?HANDLER_MESSAGE_LOAD_MAIN_VIEW:HANDLER_MESSAGE_LOAD_PUZZLE_VIEW);
	}

	public void sendMessage(int message)
	{
		// Timer and worker threads call this so that handleMessage runs on the thread that owns
		// theMainHandler.
		theMainHandler.sendEmptyMessage(message);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for every code, known or not, so the Handler never falls back to its own
		// handleMessage.
		switch (msg.what) {
		case HANDLER_MESSAGE_LOAD_MAIN_VIEW:
			loadMainView();
			return true;
		case HANDLER_MESSAGE_SHOW_CR_NOTIFICATION:
			checkAndShowPendingCoinRewardNotifications();
			return true;
		case HANDLER_MESSAGE_POST_FACEBOOK:
			sharePuzzleOnFacebook();
			return true;
		case HANDLER_MESSAGE_POST_TWITTER:
			sharePuzzleOnTwitter();
			return true;
		case HANDLER_MESSAGE_LOAD_PUZZLE_VIEW:
			checkAndConfirmToRestartGame();
			return true;
		case HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_S:
			notifyUser_General("In-App Purchases restored successfully");
			return true;
		case HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_F:
			notifyUser_General("Sorry. Unable restore In-App Purchases. Please check the data connection");
			return true;

		}
		return true;
	}

	public void setUpInAppPurchaseConnection()
	{
		// Callbacks of the billing service binding. mService is valid only between connect and
		// disconnect.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, 
					IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				String packageName = getPackageName();
				try {
					// Asks whether billing API version 3 supports in-app items for this package.
					// Product details are loaded only when the answer is OK and the call does not
					// throw.
					int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						return;
					}
				} catch (RemoteException e) {
					return;
				}
				// loadInAppPurchaseCoins runs its Runnable directly, so the product details
				// request happens inside this callback.
				loadInAppPurchaseCoins();
			}
		};


		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		// Binds only when a service matching the Play billing intent is installed. Otherwise
		// mServiceConn is set to null, so onDestroy skips unbinding.
		if (!getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			mServiceConn=null;
		}
	}

	private TwitterApp mTwitter;
	private void setUpTwitter() {
		// Consumer key and secret come from string resources. mTwLoginDialogListener reacts to the
		// result of authorize.
		mTwitter = new TwitterApp(this, getString(R.string.twitter_consumer_key),
				getString(R.string.twitter_secret_key));

		mTwitter.setListener(mTwLoginDialogListener);
	}

    private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener()
    {
		@Override
		public void onComplete(String value)
		{	
			// After authorization the post goes straight to the confirmation dialog, using the
			// text and image saved by sharePuzzleOnTwitter(String,int).
			confirmationToPost(HANDLER_MESSAGE_POST_TWITTER);
		}

		@Override
		public void onError(String value)
		{
			notifyUser_Twitter("Sorry. Unable to log into twitter. Please check the data connection!");
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		uiHelper.onResume();
		// Every resume shows the first queued reward notice. Any others follow at 5-second
		// intervals, driven by checkAndShowPendingCoinRewardNotifications itself.
		checkAndShowPendingCoinRewardNotifications();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		uiHelper.onPause();
		// Preferences are written on every pause, so coins, progress and reward records survive if
		// the process is killed.
		saveInstanceState();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();		
		// Only runs while a game is in progress: index 1 to size means at least one puzzle was
		// started and the game is not completed, since completion sets the index to size+1. The
		// delay 1000*60*60*47 is 169,200,000 ms, which is 47 hours.
		if(sendNotifications && puzzleIndex > 0 && puzzleIndex <= puzzleList.size())
		{
			new AlarmTask(this,System.currentTimeMillis()+(1000*60*60*47)).run();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
		// mServiceConn is null when no billing service was found at startup, which skips
		// unbinding.
		if (mServiceConn != null) 
			unbindService(mServiceConn);
		mServiceConn  =  null;
		mService  =  null;
	}

	/**
	 * For each signing certificate of this package, prints the Base64 text of its SHA digest to
	 * standard output. Every failure is printed instead of thrown.
	 */
	private void generateFBKeyHash()
	{
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String signed = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				System.out.println("hash key signed : " + signed);
			}
		} catch (PackageManager.NameNotFoundException e1) {

			System.out.println( e1.toString());
		} catch (NoSuchAlgorithmException e) {

			System.out.println( e.toString());
		} catch (Exception e) {

			System.out.println( e.toString());
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Facebook lifecycle helper keeps its pending session state in the same bundle.
		uiHelper.onSaveInstanceState(outState);
	}

	private void saveInstanceState()
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		saveState(ed);
		// commit writes synchronously, so the values are stored by the time onPause returns.
		ed.commit();
	}

	/**
	 * Defaults for a first run are puzzle 0, 150 coins, no Facebook user, sound on, notifications
	 * on and the skip dialog shown. The static Puzzel fields are restored too, so a puzzle in
	 * progress resumes with the same answer and letter buttons.
	 */
	private void restoreState(SharedPreferences outState) {
		puzzleIndex = outState.getInt("PUZZLE_INDEX",0);
		coins = outState.getInt("COINS",150);
		fbUserID = outState.getString("FB_USER_ID",""); //for FB Login
		Puzzel.currentPuzzleString = outState.getString("PUZZLE_STRING","");
		Puzzel.answerWithOutSpace  = outState.getString("PUZZLE_STRING_NO_SPACE","");
		Puzzel.splitAt = outState.getInt("PUZZLE_SPLIT_AT",0);
		Puzzel.setButtons_Answer(outState.getString("BUTTON_ANSWER_LIST",""));
		Puzzel.setButtons_Jumble(outState.getString("BUTTON_JUMBLE_LIST",""));
		setCoinRewardList(outState.getString("COIN_REWARD_LIST",""));
		SoundManager.setSoundEnabled(outState.getBoolean("SOUND_ENABLED",true));
		premiumVersion = outState.getBoolean("PREMIUM_EDITION",false);
		sendNotifications = outState.getBoolean("SEND_NOTIFICATIONS",true);
		requestedPublishPermission = outState.getBoolean("REQUESTED_PUBLISH_PERMISSION",false);
		Guess.dontShowSkippPuzzleDialog = outState.getBoolean("DONT_SHOW_SKIP_DIALOG", false);
	}

	/**
	 * Keys must match those in restoreState exactly. A renamed key reads back as its default on
	 * the next launch.
	 */
	private void saveState(SharedPreferences.Editor outState) {
		outState.putInt("PUZZLE_INDEX",puzzleIndex);
		outState.putInt("COINS",coins);
		outState.putString("FB_USER_ID",fbUserID);
		outState.putString("PUZZLE_STRING",Puzzel.currentPuzzleString);
		outState.putString("PUZZLE_STRING_NO_SPACE",Puzzel.answerWithOutSpace);
		outState.putInt("PUZZLE_SPLIT_AT",Puzzel.splitAt);
		outState.putString("BUTTON_ANSWER_LIST",Puzzel.getButtons_Answer());
		outState.putString("BUTTON_JUMBLE_LIST",Puzzel.getButtons_Jumble());
		outState.putString("COIN_REWARD_LIST",getCoinRewardListString());
		outState.putBoolean("SOUND_ENABLED",SoundManager.isSoundEnabled());
		outState.putBoolean("PREMIUM_EDITION", premiumVersion);
		outState.putBoolean("SEND_NOTIFICATIONS", sendNotifications);
		outState.putBoolean("REQUESTED_PUBLISH_PERMISSION", requestedPublishPermission);
		outState.putBoolean("DONT_SHOW_SKIP_DIALOG", dontShowSkippPuzzleDialog);
	}

	/**
	 * Each record is prefixed with CoinReward.COIN_REWARD, so the string starts with a separator.
	 * setCoinRewardList skips the empty first piece this produces after split. A null list gives
	 * "", which setCoinRewardList leaves untouched.
	 */
	public String getCoinRewardListString()
	{
		if(coinRewardList == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (CoinReward coinReward : coinRewardList) {
			sb.append(CoinReward.COIN_REWARD);
			sb.append(coinReward.getButtonString());
		}
		return sb.toString();
	}

	/**
	 * Null or empty input keeps the current list, which is null on a first run.
	 * addCoinRewardToList creates the list when it is first needed.
	 */
	public void setCoinRewardList(String coinRewards) 
	{
		if(coinRewards == null )
			return;
		if(coinRewards.length() == 0)
			return;
		coinRewardList = new ArrayList<CoinReward>();
		// String.split takes its argument as a regular expression, so CoinReward.COIN_REWARD and
		// CoinReward.DATA are matched as patterns.
		String[] rewards = coinRewards.split(CoinReward.COIN_REWARD);
		String[] data;
		for (String theReminder : rewards) {
			if(theReminder.length() == 0 )
				continue;
			data = theReminder.split(CoinReward.DATA);
			// Pieces 1 to 4 go to the constructor and piece 0 is not used. A record that splits
			// into fewer than five pieces throws ArrayIndexOutOfBoundsException.
			coinRewardList.add(new CoinReward(data[1],data[2],data[3],data[4]));
		}
		if(coinRewards.length() == 0)
		{
			coinRewardList.add(CoinReward.getCoinReward_FBLogIN());
		}
	}

	// Basic Work

	public void loadMainView()
	{
		// Rebuilds the whole menu each time it is shown. btnCoins and friendsPanel are taken from
		// the new layout, so coin updates land on the visible button.
		setContentView(R.layout.main);
		RelativeLayout mainView = (RelativeLayout) this.findViewById(R.id.mainView);
		GridLayout mainButtons = (GridLayout) mainView.findViewById(R.id.mainbuttons);

		RelativeLayout levelButton =  (RelativeLayout)mainButtons.findViewById(R.id.btnlevelcount);
		TextView levelNumber = (TextView)levelButton.findViewById(R.id.levelBtn_Text);

		levelNumber.setText(getLevelCountString());

		Button restartButton = (Button) mainButtons.findViewById(R.id.btnplay);
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAndConfirmToRestartGame();
			}
		});

		Button informationButton = (Button) mainButtons.findViewById(R.id.btninfo);
		informationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onInformation();
			}
		});
		RelativeLayout coinButton = (RelativeLayout) mainButtons.findViewById(R.id.btncoins);
		coinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCoins();
			}
		});
		btnCoins = (TextView)coinButton.findViewById(R.id.CoinBtn_Text);
		setCoinStringToBtn();

		friendsPanel = (LinearLayout) findViewById(R.id.scoreboardContainer);

		ImageButton fbInviteButton =(ImageButton) findViewById(R.id.btnfbInviteFriend);
		TextView fbInviteRewardNotice = (TextView)this.findViewById(R.id.fbScore_RewardNoticeFriendsInvite);
		// A logged-in user sees the invite button and the friends scoreboard. Anyone else sees the
		// login button, which onInviteFBFriends turns into a login.
		if(isFBUserValid())
		{
			fbInviteButton.setBackgroundResource(R.drawable.btn_invitefbfriends_image_selector);
			fbInviteRewardNotice.setText("Get 50 coins for each successful invitation");
			setFriendsScores();
		}else
		{
			fbInviteButton.setBackgroundResource(R.drawable.btn_logintofb_image_selector);
			fbInviteRewardNotice.setText("Login to facebook and get 100 coins");
		}

		// Adds one button per listed app, or the single thisApp button when the list is empty.
		loadOtherAppsToView();

		ImageButton fbInviteFriendsButton = (ImageButton) this.findViewById(R.id.btnfbInviteFriend);
		fbInviteFriendsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onInviteFBFriends();
			}
		});

		// Setting other apps reward notice
		TextView otherAppsRewardNotice = (TextView)this.findViewById(R.id.otherApp_RewardNotice);
		otherAppsRewardNotice.setText("Install an App and get 100 coins");
	}

	private void loadSettingsView()
	{
		// Each switch writes its setting at once. The values reach preferences on the next pause
		// through saveState.
		setContentView(R.layout.settings);
		ToggleButton btnSoundToggle = (ToggleButton) this.findViewById(R.id.Settings_toggleButtonSoundEffects);
		btnSoundToggle.setChecked(SoundManager.isSoundEnabled());
		btnSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SoundManager.setSoundEnabled(isChecked);
			}
		});
		
		ToggleButton btnShowSkipPuzzleDialog = (ToggleButton) this.findViewById(R.id.Settings_toggleButton_Show_Skip_Dialog);
		// The switch shows the inverse of dontShowSkippPuzzleDialog: checked means the skip dialog
		// is shown.
		btnShowSkipPuzzleDialog.setChecked(!dontShowSkippPuzzleDialog);
		btnShowSkipPuzzleDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dontShowSkippPuzzleDialog = !isChecked;
			}
		});

		ToggleButton btnSendNotificationsToggle = (ToggleButton) this.findViewById(R.id.Settings_toggleButtonSendNotifications);
		btnSendNotificationsToggle.setChecked(sendNotifications);
		btnSendNotificationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sendNotifications = isChecked;
			}
		});

		Button btnUpToPE = (Button) this.findViewById(R.id.Settings_upgradeToPremium);
		// A premium user does not see the upgrade button. Without premium, the click does nothing
		// until the upgrade product details have loaded.
		if(!premiumVersion)
		{
			btnUpToPE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSettings_UpgradeToPremiumEdition();
				}
			});
		} else {
			btnUpToPE.setVisibility(View.GONE);
		}

		Button btnRestoreInApp = (Button) this.findViewById(R.id.Settings_RestoreInApp);
		btnRestoreInApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings_RestoreInAppPurchases();
			}
		});

		Button btnMoreGames = (Button) this.findViewById(R.id.Settings_Btn_MoreGames);
		btnMoreGames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings_MoreGames();
			}
		});


		Button btnTellAFriend = (Button) this.findViewById(R.id.Settings_Btn_TellFriend);
		btnTellAFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings_TellAFriend();
			}
		});

		Button btnRateThisApp = (Button) this.findViewById(R.id.Settings_Btn_RateApp);
		btnRateThisApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings_RateThisApp();
			}
		});

		Button btnLegal = (Button) this.findViewById(R.id.settings_btn_legal);
		btnLegal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLegalDisclaimer();
			}
		});


		ImageButton btnBack = (ImageButton) this.findViewById(R.id.Settings_Btn_Back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMainView();
			}
		});
	}

	private void loadLegalDisclaimer()
	{
		// The back button returns to settings, not to the main menu.
		setContentView(R.layout.legal);

		TextView txtLegal = (TextView) this.findViewById(R.id.Text_Legal);
		txtLegal.setText(getDisclaimer());

		ImageButton btnBack = (ImageButton) this.findViewById(R.id.legal_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSettingsView();
			}
		});

	}


	private String getDisclaimer()
	{
		return "All images were created by Example Studio. All brand names, products names and logos used in this application are used as part of the trivia game only and are property of their respective owners. Neither Example Studio nor its software application and the brands used are associated, affiliated, endorsed or sponsored by said owners";
	}

	private void loadMoreAppsView()
	{
		setContentView(R.layout.moreapps);
		// Loads the publisher's store page inside the app. The back button returns to settings.
		WebView mWeb = (WebView) this.findViewById(R.id.webView_moreApps);
		mWeb.loadUrl("https://play.google.com/store/apps/developer?id=ExampleStudio&hl=en");

		ImageButton btnBack = (ImageButton) this.findViewById(R.id.moreApps_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSettingsView();
			}
		});
	}

	private void loadGalleryView()
	{
		setContentView(R.layout.gallery);
		// Shows the entry kept from the last gallery visit. The arrow buttons move within the
		// solved entries.
		setGalleryImage(galleryViewIndex);

		Button btnLeft = (Button) this.findViewById(R.id.gallery_btn_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousGalleryImage();
			}
		});	
		Button btnRight = (Button) this.findViewById(R.id.gallery_btn_right);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextGalleryImage();
			}
		});	
		Button btnMainMenu = (Button) this.findViewById(R.id.gallery_btn_main_menu);
		btnMainMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMainView();
			}
		});
	}

	private void setPreviousGalleryImage()
	{
		// Stops at entry 0.
		if(galleryViewIndex > 0)
			setGalleryImage(--galleryViewIndex);
	}

	private void setNextGalleryImage()
	{
		// The upper limit is puzzleIndex-2, the last solved entry. For example, with puzzleIndex
		// 5, entries 0 to 3 are solved and the right arrow stops at 3.
		if(galleryViewIndex < (puzzleIndex-2))
			setGalleryImage(++galleryViewIndex);
	}

	/**
	 * The parameter hides the puzzleIndex field. The previous view is removed before a new lookup,
	 * and the caption changes only when a drawable exists, because getIdentifier returns 0 for a
	 * missing name.
	 */
	private void setGalleryImage(int puzzleIndex)
	{

		LinearLayout galleryView = (LinearLayout) this.findViewById(R.id.gallery_ImageView);
		if(galleryGLView != null)
			galleryView.removeView(galleryGLView);

		String puzzleName = getPuzzleEntryName(puzzleIndex);
		int resourceID = getImageResourceID(puzzleName);
		if(resourceID > 0)
		{
			TextView txtPuzzleName = (TextView) this.findViewById(R.id.Gallery_txt_Name);
			txtPuzzleName.setText(puzzleName);
			galleryView.addView(galleryGLView);

		}

	}

	private String getPuzzleEntryName(int index)
	{
		// Out-of-range indexes give "". For example, index -1 while puzzleIndex is 0 gives "", and
		// that empty name is then used as the key of a share record.
		return (index < 0 || index >= puzzleList.size())?"":puzzleList.get(index);
	}

	private int getImageResourceID(String puzzleName)
	{
		// Strips whitespace and hyphens, then lower-cases to match drawable names. For example,
		// "Top-Ten Star" becomes "toptenstar".
		puzzleName = puzzleName.replaceAll("\\s","").replaceAll("-","");
		return getResources().getIdentifier(puzzleName.toLowerCase(), "drawable", getPackageName());
	}

	private void setFriendsScores()
	{
		// FriendsScores is created only with an open session. It gets this activity and the
		// scoreboard panel of the current menu layout.
		if(isFBSessionValid())
			friendsScore = new FriendsScores(getThis(),friendsPanel);
	}

	private Guess getThis()
	{
		// Lets anonymous callbacks pass the activity where this would refer to the callback
		// object.
		return this;
	}

	// Methods of Interface
	//--------------------------------------

	public void setMyPosition(int position)
	{
		// Non-positive positions leave the notice alone. The notice view is missing when another
		// layout is on screen, which the null check covers.
		if(position > 0)
		{
			TextView fbInviteRewardNotice = (TextView)this.findViewById(R.id.fbScore_RewardNoticeFriendsInvite);
			if(fbInviteRewardNotice != null)
				fbInviteRewardNotice.setText(getMyPositionNotificationString(position));
		}
	}

	private String getMyPositionNotificationString(int position)
	{
		// For example, 1 gives the number-one text, 2 to 10 give the top-10 text, and 11 gives
		// "You are ranked at 11 position".
		if(position == 1)
			return "Congratulations! You are the number one player amongst your friends";
		else if(position <= 10)
			return "Well Done! You are in the top 10";
		else
			return "You are ranked at "+ position + " position";
	}

	/**
	 * Posts the score at once when publish permission is already held. Otherwise it asks once,
	 * with pendingPost set, and onActivityResult posts when the answer comes back. It returns
	 * silently while permission was already requested or requestedPublishPermissionOnLogin is set,
	 * and it does nothing without an open session.
	 */
	public void checkAndPostScore() 
	{
		pendingPost = false;
		Session session = Session.getActiveSession();
		if (isFBSessionValid(session)) {
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS)) {
				if(requestedPublishPermission || requestedPublishPermissionOnLogin)
					return;
				requestedPublishPermission = true;
				pendingPost = true;
				requestPublishPermissions(session, ACTIVITY_REAUTH_CODE_POST_SCORE);
			}else
				postScore();
		}
	}

	private void requestPublishPermissions(Session session,int requestCode) 
	{
		if (session != null) {
			// The request code carried here decides which branch of onActivityResult handles the
			// answer.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
			.setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(requestCode);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 101 and 102 both come from a login or permission flow, whose answer the session
		// records first. A failed result closes the session and clears fbUserID, so the next action
		// starts a fresh login.
		if(requestCode == ACTIVITY_REAUTH_CODE_PP_UPON_LOGIN || requestCode == ACTIVITY_REAUTH_CODE_SHARE_PUZZLE )
		{
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			if(resultCode == Activity.RESULT_OK)
			{
				// Only the share flow continues to posting. A waiting post is sent with the saved
				// text and image; otherwise the confirmation dialog opens.
				if(requestCode == ACTIVITY_REAUTH_CODE_SHARE_PUZZLE)
				{
					if(pendingPost)
					{
						sharePuzzleOnFacebook(Session.getActiveSession(),currentFBPuzzleText,currentFBPuzzleImage);
						pendingPost = false;
					}else
						confirmationToPost(HANDLER_MESSAGE_POST_FACEBOOK);
				}
				// Runs for both codes: pays the one-time login reward, switches the menu to the
				// invite button when the menu is showing, and starts loading the friends list.
				checkAndRewardForFBLogin();
				ImageButton fbInviteButton =(ImageButton) findViewById(R.id.btnfbInviteFriend);
				if(fbInviteButton != null)
				{
					fbInviteButton.setBackgroundResource(R.drawable.btn_invitefbfriends_image_selector);
					setFriendsScores();
				}
				setFacebookFriends();
			} else {
				Session session = Session.getActiveSession();
				session.closeAndClearTokenInformation();
				fbUserID = "";
			}
		} else if(requestCode == ACTIVITY_REAUTH_CODE_POST_SCORE && pendingPost)
		{
			// Forwarded to the session first so that the new permissions are recorded before the
			// score is posted. The score is posted whatever the result code is.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			postScore();
			pendingPost = false;
		} else if (requestCode == ACTIVITY_IN_APP_PURCHASE_CODE)
		{
			// A purchase counts only when the activity result is OK, the billing code is OK and
			// the signature check passes.
			int responseCode = getResponseCodeFromIntent(data);
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) 
			{
				String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
				String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
				if(Security.verifyPurchase(getFacebookList(), purchaseData, dataSignature))
				{
					addCoins_InAppPurchase(purchaseCoin);
				}
			}
			// purchaseCoin is cleared on every outcome, so a late or repeated result cannot add
			// coins again.
			purchaseCoin = null;
		} else if (requestCode == ACTIVITY_IN_APP_UPGRADE_PREMIUM)
		{
			int responseCode = getResponseCodeFromIntent(data);
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) 
			{
				String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
				String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
				if(Security.verifyPurchase(getFacebookList(), purchaseData, dataSignature))
				{
					markAsPremiumVersion();
				}
			}
			purchaseCoin = null;
		} else
		{
			// Any other code goes to the Facebook lifecycle helper and, when a session exists, to
			// the session.
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {				
				@Override
				public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				}
				@Override
				public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				}
			});
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}


	private void markAsPremiumVersion()
	{
		// The upgrade reward is created and paid only once, and an open puzzle is told to switch
		// to its premium behaviour.
		premiumVersion = true;
		checkAndRewardForUpgradeToPremiumVersion();
		if(puzzel != null)
			puzzel.upgradeToPremiumVersion();
	}

	private void postScore() 
	{
		Bundle fbParams = new Bundle();
		// The score is the number of puzzles reached, capped at the list size by getFBPostScore.
		fbParams.putString("score", String.valueOf(getFBPostScore()));
		Request postScoreRequest = new Request(Session.getActiveSession(),"me/scores",fbParams,HttpMethod.POST,null);
		// Sent without a callback, so a failed post is not reported.
		Request.executeBatchAsync(postScoreRequest);
	}

	private void downloadOtherAppLatestXML()
	{
		// DownloadXmlTask receives this activity and the plist address.
		new DownloadXmlTask(this).execute(URL_OtherAppsXML);
	}

	private void loginToFacebookOnSeparateThread(final boolean mainMenu)
	{
		// Used for the automatic login at startup, which always passes mainMenu true.
		new Thread()
		{
			@Override
			public void run()
			{
				loginToFacebook(mainMenu);
			}
		}.start();
	}

	public void loginToFacebook(final boolean mainMenu)
	{
		// Opens or reuses the active session, allowing the login UI. The callback fires for each
		// state change, so the user request runs on every opened state.
		Session.openActiveSession(getThis(), true,new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				if (state.isOpened()) {
					Request request = Request.newMeRequest(session,new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								// Read before fbUserID is set, so it tells a first login apart
								// from a repeated one.
								boolean isLoggedIn = isFBUserValid();
								Guess.fbUserID = user.getId();
								// In permission-on-login mode, a first login asks for publish
								// permission, and the login reward waits for that result in
								// onActivityResult. The request code sends the answer either to
								// the menu path or to the share path.
								if(requestedPublishPermissionOnLogin)
								{
									if(!isLoggedIn)
									{
										if(mainMenu)
											requestPublishPermissions(Session.getActiveSession(),ACTIVITY_REAUTH_CODE_PP_UPON_LOGIN);
										else
											requestPublishPermissions(Session.getActiveSession(),ACTIVITY_REAUTH_CODE_SHARE_PUZZLE);
									}
									setFacebookFriends();
								}else
								{
									// Without that mode, the login reward is paid here. The menu
									// switches to the invite button only on a first login started
									// from the menu.
									checkAndRewardForFBLogin();
									if(mainMenu && !isLoggedIn)
									{
										ImageButton fbInviteButton =(ImageButton) findViewById(R.id.btnfbInviteFriend);
										fbInviteButton.setBackgroundResource(R.drawable.btn_invitefbfriends_image_selector);
										setFriendsScores();
									}
									setFacebookFriends();
								}
							} else if(!isFBUserValid()) {
								// Only a user who was never logged in sees this. A known user
								// keeps the old id silently.
								notifyUser_FB("Sorry. Unable to log into facebook!");
							}
						}
					});
					request.executeAsync();
				}else if (state.isClosed() && !isFBUserValid())
				{
					// A closed session reports failure only when no earlier user id exists.
					notifyUser_FB("Sorry. Unable to log into facebook. Please check the data connection!");
				}
			}});
	}

	public void onInviteFBFriends()
	{
		// Without a user id, this starts a login from the menu instead of sending invites.
		if(!isFBUserValid())
		{
			loginToFacebook(true);
		}else
		{
			Session session = Session.getActiveSession();
			if(isFBSessionValid(session))
			{
				sendInviteToFBFriends();
			}else
				notifyUser_FB("Sorry. Unable to log into facebook. Please check the data connection!");
		}
	}

	private void sendInviteToFBFriends()
	{
		// null means the friends list is not loaded or its request failed. An empty list means
		// every friend has been excluded.
		ArrayList<FacebookFriend> filteredFriends = getFilteredFacebookFriendsIDs();
		if(filteredFriends != null && !filteredFriends.isEmpty())
		{
			Bundle params = new Bundle();
			params.putString("message", "I found this really cool app. You should also try it");
			// Pre-selects the filtered friends as a comma-separated id list, for example "12,34".
			params.putString("suggestions", getFBFriendsIDListAsString(filteredFriends));
			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) 
						{
							if (error == null) {
								// The dialog returns invited ids as "to[0]", "to[1]" and so on,
								// and the loop stops at the first missing key. Each known friend
								// gets an invite reward record, which excludes them from later
								// suggestions.
								int i = 0;
								String requestId = values.getString("to[" + i + "]");
								FacebookFriend friend;
								while (requestId != null && requestId.length() > 0) {
									friend = getFBFriend(requestId);
									if(friend != null)
										addCoinRewardToList(new CoinReward(friend.id, friend.name,CoinReward.TYPE_FB_FRIEND_REQUEST));
									requestId = values.getString("to[" + ++i + "]"); 
								}
							}
						}

					}).build();
			Window requestsWindow = requestsDialog.getWindow();
			// The request dialog is shown full screen.
			requestsWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestsDialog.show();
		}else if(filteredFriends == null)
		{
			notifyUser_FB("Sorry. Unable to send the invites. Please check the data connection!");
		}else
		{
			notifyUser_FB("Looks like all your friends have already installed this app or you have already sent the invites");
		}
	}

	/**
	 * The friends list is fetched once. The list is created before the request, so later calls do
	 * not fetch again even while the request is still running; a request that fails drops the
	 * list, so that the next call fetches it again.
	 */
	private void setFacebookFriends()
	{
		final Session session = Session.getActiveSession();
		if(facebookFriends == null)
		{
			facebookFriends = new ArrayList<FacebookFriend>();
			Request friendDevicesGraphPathRequest = Request.newGraphPathRequest(session, "me/friends",new Request.Callback() {
				@SuppressWarnings("deprecation")
				@Override
				public void onCompleted(Response response) {
					// A result that belongs to a session other than the active one is treated as a
					// failure, and the list is dropped.
					if (response != null && response.getError() == null && session == Session.getActiveSession()) {
						JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
						if (data.length() > 0) {
							JSONObject currentUser;
							for (int i = 0; i < data.length(); i++) {
								currentUser = data.optJSONObject(i);
								if(currentUser != null)
								{
									facebookFriends.add(new FacebookFriend(currentUser.optString("id"),currentUser.optString("name")));
								}
							}
						}
					}
					else
						facebookFriends = null;
				}
			});
			friendDevicesGraphPathRequest.executeAsync();
		}

	}

	private ArrayList<FacebookFriend> getFilteredFacebookFriendsIDs()
	{
		// null is passed through so the caller can tell "not loaded" from "nobody left".
		if(facebookFriends == null)
			return null;
		ArrayList<FacebookFriend> filtered = new ArrayList<FacebookFriend>();
		for (FacebookFriend scoreboardEntry : facebookFriends) 
		{
			// Friends shown by the scoreboard as having the game are excluded, but only when a
			// scoreboard exists. Friends with an invite record are always excluded.
			if((friendsScore == null || !friendsScore.hasFriendAlreadyInstalledTheGame(scoreboardEntry.id)) && !isAlreadyInvited(scoreboardEntry.id))
				filtered.add(scoreboardEntry);
		}
		return filtered;
	}

	private FacebookFriend getFBFriend(String id)
	{
		// Linear search by id. It returns null for ids that are not in the loaded list.
		for (FacebookFriend facebookFriend : facebookFriends) {
			if(facebookFriend.id.equals(id))
				return facebookFriend;
		}
		return null;
	}

	private String getFacebookList()
	{

		// Joins fixed fragments in a fixed order. The timeToFly fragment is split at a marker, its
		// first half goes after the first two fragments and its second half at the end. The result
		// is the first argument of every Security.verifyPurchase call here, so changing any
		// fragment or the order changes every purchase check.
		String myfbList = timeToFly();
		String[] parts = myfbList.split("hsbwSFn13c");
		return method_145() + getRandomString() + parts[0] + getMethod6Identifire() + myTestMethod1() + myTestMethod3()+myTestForFBLogIn()+method_8()+twitterTest()+nameForApplication+parts[1];
	}

	private boolean isFBSessionValid()
	{
		return isFBSessionValid(Session.getActiveSession());
	}

	private boolean isFBSessionValid(Session session)
	{
		// A null session counts as invalid, so callers need not check for null.
		return session != null && session.isOpened();
	}

	private String getFBFriendsIDListAsString(ArrayList<FacebookFriend> filteredFriends)
	{

		StringBuilder ids = new StringBuilder();
		for (FacebookFriend scoreboardEntry : filteredFriends) {
			if(ids.length() > 0 )
				ids.append(",");
			ids.append(scoreboardEntry.id);
		}
		return ids.toString();
	}

	public void onInformation()
	{
		loadSettingsView();
	}

	public void onSettings_UpgradeToPremiumEdition()
	{

		// Does nothing for a premium user, or before the store has returned the upgrade product
		// details.
		if(upgradeToPremium != null && !premiumVersion)
		{
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
						upgradeToPremium.getStorePurchaseID(), ITEM_TYPE_INAPP, "The Dark side i sense in you");
	    		int response = getResponseCodeFromBundle(buyIntentBundle);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					startIntentSenderForResult(pendingIntent.getIntentSender(),
							ACTIVITY_IN_APP_UPGRADE_PREMIUM, new Intent(), 0, 0, 0);
				} else if(response == BILLING_RESPONSE_RESULT_ALREADY_PURCHASED)
				{
					Bundle ownedItems = mService.getPurchases(3, getPackageName(), ITEM_TYPE_INAPP, null);
					if(ownedItems.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK && hasVerifiedPremiumPurchase(ownedItems))
						markAsPremiumVersion();
				}							
			} catch (RemoteException e) {
			}catch (IntentSender.SendIntentException e) {
			}
		}

	}

	public void onSettings_RestoreInAppPurchases()
	{
		// Restoring checks only the premium upgrade, because coin packs are consumed after
		// purchase.
		verifyPremiumVersionUpgrade();
	}

	public void onSettings_MoreGames()
	{
		loadMoreAppsView();
	}

	public void onSettings_TellAFriend()
	{
		// Shares a subject, an HTML body with both store links and a screenshot file through the
		// system chooser.
		final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("application/image");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_full) + " Android App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getEmailBody()));
		Uri imageuri = Uri.fromFile(getImageFile_Email());
		sharingIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
		startActivity(Intent.createChooser(sharingIntent, ""));
	}

	private String getEmailBody()
	{
		return "<html><body>"+ getString(R.string.EMAIL_WriteUp)+"<br><br>Available now on"+ getDownloadURL_GooglePlay(false)+ " & " +getDownloadURL_AppStore(false)+"</body></html>";
	}

	private File getImageFile_Email()
	{
		// The screenshot is written once and reused on later shares. The File is returned even
		// when writing failed, and then nothing exists at that path.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.screenshot);
		String screenshotName = getString(R.string.Email_ScreenShot);
		String path = Environment.getExternalStorageDirectory().toString();

		File myDir = new File(path + "/"+ Guess.SD_File_Directory);
		if(!myDir.exists())
			myDir.mkdirs();
		File file = new File(path + "/"+ Guess.SD_File_Directory, screenshotName + ".png");
		if(!file.exists())
		{
			try {
				OutputStream fOut = new FileOutputStream(file);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
			}catch(Exception e)
			{
				// A part-written file is not kept, so the next share writes it again.
				file.delete();
			}
		}
		return file;
	}

	public void onSettings_RateThisApp()
	{
		openGooglePlay(this.getPackageName());
	}

	public void onCoins()
	{
		showCoinStoreDialog();
	}

	private void checkAndConsumeInAppPurchaseCoins()
	{
		try {
			// Lists the owned items, then consumes each one except the premium upgrade, so coin
			// packs can be bought again. The data and id lists are read by the same index.
			Bundle ownedItems = mService.getPurchases(3, getPackageName(),ITEM_TYPE_INAPP, null);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				for (int i = 0; i < purchaseDataList.size(); ++i) {

					String sku = ownedSkus.get(i);
					if (!isUpdateToPremiumVersion(sku))
					{
						String purchaseData = purchaseDataList.get(i);
						JSONObject o = new JSONObject(purchaseData);
						// The token comes from the purchase JSON. A missing token gives "" from
						// optString.
						final String token = o.optString("purchaseToken");
						// Consume This As Token As Soon as possible
						Thread consumePurchaseThread = new Thread()
						{
							@Override
							public void run()
							{
								try {
									mService.consumePurchase(3, getPackageName(), token);
								} catch (RemoteException e) { }
							}
						};
						consumePurchaseThread.start();
					}
				}
			}
		}catch(RemoteException e)
		{
		}catch(JSONException e)
		{
		}
	}

	private boolean hasVerifiedPremiumPurchase(Bundle ownedItems)
	{
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if(purchaseDataList == null || signatureList == null)
			return false;
		// Data and signature lists are paired by index, and the loop stops at the shorter list.
		// Entries with bad JSON are skipped.
		for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); i++) {
			try {
				String sku = new JSONObject(purchaseDataList.get(i)).getString("productId");
				if(isUpdateToPremiumVersion(sku) && Security.verifyPurchase(getFacebookList(), purchaseDataList.get(i), signatureList.get(i)))
					return true;
			} catch (JSONException e) {
			}
		}
		return false;
	}

	private boolean isUpdateToPremiumVersion(String sku)
	{
		// Null or empty ids are never the upgrade.
		if(sku == null || sku.isEmpty())
			return false;

		return sku.equals(Guess.IN_APP_UPGRADE_PE);
	}

	public void addCoins_InAppPurchase(PurchaseCoins InAppPurchase)
	{
		if(InAppPurchase != null)
		{
			// Owned coin packs are consumed before the coins are added. The open puzzle's coin
			// display is refreshed as well.
			checkAndConsumeInAppPurchaseCoins();
			addCoins(InAppPurchase.getCoinsCount());
			if(puzzel!=null)
				puzzel.setCoinsCountToTextView();
		}
	}

	public void addCoins_CoinRewards(CoinReward coinReward)
	{
		if(coinReward != null)
			addCoins(coinReward.getCoinsAward());
	}

	public void addCoins_PuzzleCompleted()
	{
		addCoins(COINS_EARN_PUZZLE_COMPLETE);
	}

	public void addCoins(int coinsCount)
	{
		// Zero is skipped. Any other amount updates the total and the menu button, if the menu has
		// been built.
		if(coinsCount!=0)
		{
			coins+=coinsCount;
			setCoinStringToBtn();
		}
	}

	public void deductCoins(int coinsCount)
	{
		// The total is not checked here. The hasEnoughCoinsFor methods are the checks for these
		// deductions.
		if(coinsCount!=0)
		{
			coins-=coinsCount;
			setCoinStringToBtn();
		}
	}


	public void deductCoinsReveal()
	{
		deductCoins(COINS_DEDUCT_REVEAL);
	}

	public void deductCoinsRemove()
	{
		deductCoins(COINS_DEDUCT_REMOVE);
	}

	public void deductCoinsSkip()
	{
		deductCoins(COINS_DEDUCT_SKIP);
	}

	public static boolean canDeductCoins(int coinsCount)
	{
		// For example, with 15 coins, reveal (20) fails and remove (10) passes. Exactly 20 coins
		// is enough for reveal.
		return coins>=coinsCount;
	}

	public static boolean hasEnoughCoinsForReveal()
	{
		return canDeductCoins(COINS_DEDUCT_REVEAL);
	}

	public static boolean hasEnoughCoinsForRemove()
	{
		return canDeductCoins(COINS_DEDUCT_REMOVE);
	}

    public static boolean hasEnoughCoinsForSkip()
    {
		return canDeductCoins(COINS_DEDUCT_SKIP);
    }

	public void checkAndSharePuzzleOnFaceBook(String Text,Bitmap Image)
	{
		// Text and image are saved first, because login, permission and confirmation each finish
		// later in a callback.
		currentFBPuzzleText = Text;
		currentFBPuzzleImage = Image;
		if(!isFBUserValid())
		{
			loginToFacebook(false);
		}else
		{
			Session session = Session.getActiveSession();
			if(isFBSessionValid(session))
			{
				List<String> permissions = session.getPermissions();
				// Missing publish permission is requested with the share code. onActivityResult
				// then opens the confirmation dialog.
				if (!permissions.containsAll(PERMISSIONS)) {
					requestPublishPermissions(session, ACTIVITY_REAUTH_CODE_SHARE_PUZZLE);
				}else
					confirmationToPost(HANDLER_MESSAGE_POST_FACEBOOK);
			}else
				notifyUser_FB("Sorry. Unable to log into facebook. Please check the data connection!");
		}
	}

	private void sharePuzzleOnFacebook()
	{
		// Uses the saved image and the saved text with the store link appended.
		sharePuzzleOnFacebook(Session.getActiveSession(),getFacebookPostText(),currentFBPuzzleImage);
	}

	private void sharePuzzleOnFacebook(Session session,String Text,Bitmap Image)
	{		
		Request.Callback uploadPhotoRequestCallback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				dismissDialog(progressDialog);
				// The callback can arrive after the activity has started finishing. In that case
				// no toast or reward is given.
				if(!isFinishing())
				{
					if (response.getError() != null) 
					{
						notifyUser_FB("Sorry. Unable to share the puzzle on facebook. Please check the data connection!");
					} else
					{
						notifyUser_FB("Puzzle successfully shared on facebook");
						checkAndRewardForSharePuzzleOnFB(getPuzzleEntryName(puzzleIndex-1),puzzleIndex);
					}
				}
			}
		};


		Request requestUploadImage = Request.newUploadPhotoRequest(session, Image, uploadPhotoRequestCallback);
		Bundle parameters = requestUploadImage.getParameters();
		// The photo caption is sent as the name parameter of the upload request.
		parameters.putString("name", Text);
		requestUploadImage.executeAsync();
		// The progress dialog is dismissed by the upload callback, on success or on error.
		progressDialog.setMessage("Posting to facebook ...");
		progressDialog.show();
	}

	private String getFacebookPostText()
	{
		// Appends the short Google Play link, which starts on a new line.
		return currentFBPuzzleText+getDownloadURL_GooglePlay(true);
	}

	public void sharePuzzleOnTwitter(String Text, int Image)
	{
		currentTweetText = Text;
		currentTweetImage = Image;
		// Without a stored token this first runs authorization. mTwLoginDialogListener then opens
		// the confirmation dialog.
		if(!mTwitter.hasAccessToken())
		{
			mTwitter.authorize();
		}else
		{
			confirmationToPost(HANDLER_MESSAGE_POST_TWITTER);
		}
	}

	private void sharePuzzleOnTwitter()
	{
		progressDialog.setMessage("Posting to twitter ...");
		progressDialog.show();
		// The network call runs off the UI thread. The result code goes to mHandler, which closes
		// the progress dialog and shows the toast.
		new Thread() { 
			@Override
			public void run()
			{ 
			  int what = 0;

			  try {
				mTwitter.updateStatus(getTwitterPostText(),getTwitterPostImage());
			  } catch (Exception e) {
				  what = 1;
			  }
		      mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		 }.start();
	}

	private String getTwitterPostText()
	{
		return currentTweetText+getDownloadURL_GooglePlay(true);
	}

	private InputStream getTwitterPostImage()
	{
		// currentTweetImage is a resource id and is opened as a raw stream for the upload.
		return getResources().openRawResource(currentTweetImage);
	}


	public String getFBAppID()
	{
		return this.getString(R.string.FB_AppID);
	}

	private  String getDownloadURL_GooglePlay(boolean shortURL)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		if(shortURL)
		{
			sb.append("GooglePlay :");
			sb.append(Html.fromHtml(getString(R.string.URL_GooglePlay_S)));
		}else
		{
			sb.append(getString(R.string.URL_GooglePlay));
		}
		return sb.toString();
	}

	private String getDownloadURL_AppStore(boolean shortURL)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		if(shortURL)
		{
			sb.append("AppStore : ");
			sb.append(Html.fromHtml(getString(R.string.URL_AppStore_S)));
		}else
		{
			sb.append(getString(R.string.URL_AppStore));
		}
		return sb.toString();
	}

	private void confirmationToPost(final int postType)
	{
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		final Window window = dialog.getWindow();
	    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		// The back key closes the dialog. Every key is consumed, so no other key reaches the
		// dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_BACK) {  
					dismissDialog(dialog);
				}
				return true;
			}
		});  
		dialog.setContentView(R.layout.post_confirmation);

		TextView txtTitle = (TextView)dialog.findViewById(R.id.pc_txt_title);
		txtTitle.setText(getPostTitle(postType));

		TextView txtCancel = (TextView)dialog.findViewById(R.id.pc_txt_cancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismissDialog(dialog);
			}
		});
		final EditText message = (EditText) dialog.findViewById(R.id.pc_txt_message);
		message.setText(getPostMessage(postType));

		TextView txtOK = (TextView)dialog.findViewById(R.id.pc_txt_ok);
		txtOK.setOnClickListener(new View.OnClickListener() {	
			// The edited text is saved before the post type is sent to theMainHandler, so the post
			// uses what the user typed.
			@Override
			public void onClick(View v) {
				setPostMessage(postType,message.getText().toString());
				sendMessage(postType);
				dismissDialog(dialog);
			}
		});

		ImageView imageView = (ImageView)dialog.findViewById(R.id.pc_imgeView);
		imageView.setImageBitmap(getPostImage(postType));

		// The reward line is filled in only when this puzzle has no share record of this type yet.
		if(!isPuzzleAlreadyShared(postType))
		{
			TextView rewardNotice = (TextView)dialog.findViewById(R.id.pc_txt_share_reward_notification);
			rewardNotice.setText(getPostShareRewardMessage(postType));
		}

		dialog.show();
	}

	private String getPostTitle(int postType)
	{
		// An unknown post type gives an empty title.
		String title = "";
		switch (postType) {
			case HANDLER_MESSAGE_POST_FACEBOOK: title = "Facebook";break;
			case HANDLER_MESSAGE_POST_TWITTER: title = "Twitter";break;
		}
		return title;
	}

	private String getPostMessage(int postType)
	{
		// An unknown post type gives an empty message.
		String message = "";
		switch (postType) {
		case HANDLER_MESSAGE_POST_FACEBOOK: message = currentFBPuzzleText;break;
		case HANDLER_MESSAGE_POST_TWITTER: message = currentTweetText;break;
		}
		return message;
	}

	private void setPostMessage(int postType, String message)
	{
		switch (postType) {
		case HANDLER_MESSAGE_POST_FACEBOOK: currentFBPuzzleText = message;
		case HANDLER_MESSAGE_POST_TWITTER: currentTweetText = message;break;
		}
	}

	private String getPostShareRewardMessage(int postType)
	{
		String shareRewardMessage = "";
		switch (postType) {
		// Text only. The coins actually paid come from the CoinReward record.
		case HANDLER_MESSAGE_POST_FACEBOOK: shareRewardMessage = "share puzzle on facebook and get 3 coins";break;
		case HANDLER_MESSAGE_POST_TWITTER: shareRewardMessage = "share puzzle on twitter and get 2 coins";break;
		}
		return shareRewardMessage;
	}

	private Bitmap getPostImage(int postType)
	{
		Bitmap bmp = null;
		switch (postType) {
		case HANDLER_MESSAGE_POST_FACEBOOK: bmp = currentFBPuzzleImage;break;
		// The Twitter image is a resource that is decoded down to about 100 by 100 for the
		// preview. The Facebook image is already a Bitmap.
		case HANDLER_MESSAGE_POST_TWITTER: bmp = Puzzel.decodeSampledBitmapFromResource(getResources(),currentTweetImage,100,100);break;
		}
		return bmp;
	}

	public void loadPuzzlePanel()
	{
		setContentView(R.layout.puzzle);
		mainPuzzleView = (RelativeLayout) this.findViewById(R.id.puzzle_main);
		// The panel comes from the inflated layout. It must be initialized before it loads a
		// puzzle.
		puzzel = (Puzzel) this.findViewById(R.id.puzzle);
		puzzel.initPanel();
		puzzel.loadPuzzle();
	}

	private void checkAndConfirmToRestartGame()
	{
		// An index above the list size means every level is done. Play Again resets the index to 0
		// before loading.
		if(puzzleIndex > puzzleList.size())
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setTitle("All Levels completed!!");
			dialog.setPositiveButton("Play Again", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					puzzleIndex = 0;
					loadPuzzlePanel();
				}

			});
			dialog.setNegativeButton("Cancel", null);
			dialog.setMessage("Do you want to play again?");
			dialog.create().show();
		}
		else
		{
			loadPuzzlePanel();
		}
	}

	public RelativeLayout getMainPuzzleView()
	{
		return mainPuzzleView;
	}

	/**
	 * For example, with 3 entries, indexes 0 to 2 return each entry and advance the index. At
	 * index 3, "" is returned and the index becomes 4, the completed state.
	 */
	public String getNextPuzzle()
	{
		String thePuzzle = "";
		if(puzzleIndex >= puzzleList.size())
		{
			puzzleIndex = puzzleList.size()+1;
		}else
			thePuzzle = puzzleList.get(puzzleIndex++);
		return thePuzzle;
	}

	private void loadLists()
	{
		loadPuzzleList();
		loadOtherAppsList();
	}

	private void loadPuzzleList()
	{
		// One puzzle entry per line of the raw list.
		InputStream listStream = getResources().openRawResource(R.raw.list);
		BufferedReader listReader = new BufferedReader(new InputStreamReader(listStream));

		puzzleList = new ArrayList<String>();
		String myLine;
		try
		{
			while( (myLine = listReader.readLine()) != null )
			{
				puzzleList.add(myLine);
			}
			// An IOException keeps the lines read so far. The reader is closed only on success.
			listReader.close();
		}catch(IOException e)
		{}
		// The list size is shared with ScoreboardEntry.
		ScoreboardEntry.listSize = puzzleList.size();
	}

	private void loadOtherAppsList()
	{
		// A copy on external storage takes priority over the one bundled in the resources.
		otherAppsList = new ArrayList<OtherApp>();
		boolean otherAppListLoadedFromSD = loadOtherAppsFromSD();
		if(!otherAppListLoadedFromSD)
			loadOtherAppsFromResource();
	}

	public void loadOtherAppsFromResource()
	{
		InputStream stream = null;
		try 
		{
			Resources resource = getResources();
			stream = resource.openRawResource(R.raw.guess_the_icon_apps);
			// Entries are added only after the whole document parses, so a parse error adds none.
			// Each listed app then gets its install reward check.
			otherAppsList.addAll(parseOtherAppsXML(getBaseContext(),stream));
			for (OtherApp otherApp : otherAppsList) {
				checkAndRewardForOtherAppInstall(otherApp);
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean loadOtherAppsFromSD()
	{
		boolean sdCardUpdateFound = false;
		File sdDirectory = Environment.getExternalStorageDirectory();
		// Reads the downloaded plist from the app's folder on external storage. It returns true
		// only when the file exists and parses without error.
		String fileName = sdDirectory.getAbsolutePath() + "/"+ Guess.SD_File_Directory + "/guess_the_icon_apps.xml";
		File file = new File(fileName);
		if(file.exists())
		{
			FileReader file_reader = null; 
			try {
				file_reader = new FileReader(file);
				otherAppsList.addAll(parseOtherAppsXML(getBaseContext(),file_reader));
				for (OtherApp otherApp : otherAppsList) {
					checkAndRewardForOtherAppInstall(otherApp);
				}
				sdCardUpdateFound = true;
			} catch (FileNotFoundException e) {
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} finally {
				if (file_reader != null) {
					try {
						file_reader.close();
					} catch (IOException e) {
					}
				}
			}

		}
		return sdCardUpdateFound;
	}

	public String getLevelCountString()
	{
		// For example, with 50 entries: index 0 shows "1", index 7 shows "7", and index 51, the
		// completed state, shows "50".
		if(puzzleIndex > puzzleList.size())
			return String.valueOf(puzzleList.size());
		else if(puzzleIndex == 0)
			return String.valueOf(puzzleIndex+1);
		else
			return String.valueOf(puzzleIndex);
	}

	private int getFBPostScore()
	{
		// Caps the score at the list size, so the completed state of size+1 still posts the size.
		if(puzzleIndex >= puzzleList.size())
			return puzzleList.size();
		else
			return puzzleIndex;
	}

	private void setCoinStringToBtn()
	{
		if(btnCoins!=null)
		{
			btnCoins.setText(getCoinCountString());
		}
	}

	public String getCoinCountString()
	{
		// For example, 999 shows "999", and 1000 or more shows "999+".
		if(coins>=1000)
			return "999+";
		else
			return String.valueOf(coins);
	}

	
	private void loadOtherAppsToView()
	{
		HorizontalScrollView otherGamesView = (HorizontalScrollView) this.findViewById(R.id.otherGamesView);
		LinearLayout otherGamesLayout = (LinearLayout)otherGamesView.findViewById(R.id.otherGamesViewLayout);
		if(otherAppsList == null || otherAppsList.isEmpty())
		{
			RelativeLayout otherAppTextButton = getOtherAppTextButton(thisApp);
			otherGamesLayout.addView(otherAppTextButton);
		}else
		{
			RelativeLayout otherAppTextButton;
			for (OtherApp otherApp : otherAppsList) 
			{
				otherAppTextButton = getOtherAppTextButton(otherApp);
				otherGamesLayout.addView(otherAppTextButton);

			}
		}
	}

	private void loadInAppPurchaseCoins()
	{
		Runnable loadSkuDetails = new Runnable() {
	    public void run() {
			try {
				// A new list is created on every call, so a failed request leaves the store empty.
				purchasableCoinsList = new ArrayList<PurchaseCoins>();
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", getPurchaseCoinsPlayStoreIDList());
				Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), ITEM_TYPE_INAPP , querySkus);

				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) 
					return;

				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					JSONObject object;
					try
					{
						object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");
						// Known coin ids get slots 1 to 5 with their coin counts. The upgrade goes
						// to its own field with 0 coins, and unknown ids and bad JSON are skipped.
						if(sku.equals(Guess.IN_APP_COINS_350)) 
							purchasableCoinsList.add(new PurchaseCoins(sku,1,"350 Coins",price,350));
						else if(sku.equals(Guess.IN_APP_COINS_750)) 
							purchasableCoinsList.add(new PurchaseCoins(sku,2,"750 Coins",price,750));
						else if(sku.equals(Guess.IN_APP_COINS_2000)) 
							purchasableCoinsList.add(new PurchaseCoins(sku,3,"2000 Coins",price,2000));
						else if(sku.equals(Guess.IN_APP_COINS_4500)) 
							purchasableCoinsList.add(new PurchaseCoins(sku,4,"4500 Coins",price,4500));
						else if(sku.equals(Guess.IN_APP_COINS_10000)) 
							purchasableCoinsList.add(new PurchaseCoins(sku,5,"10000 Coins",price,10000));
						else if(sku.equals(Guess.IN_APP_UPGRADE_PE)) 
							upgradeToPremium = new PurchaseCoins(sku,5,"Upgrade",price,0);

					}catch(JSONException e)
					{}
				}
			} catch (RemoteException e) {
			}
	    	}	
		};
		
		loadSkuDetails.run();
	}	

	private void verifyPremiumVersionUpgrade()
	{

		// Runs on a new thread. Toasts go through theMainHandler: one success message for each
		// signed upgrade found, and one failure message for each entry whose JSON cannot be read
		// or for a failed call.
		Thread test = new Thread() {
			@Override
			public void run()
			{
				try {
					Bundle ownedItems = mService.getPurchases(3, getPackageName(),ITEM_TYPE_INAPP, null);

		    		int response = ownedItems.getInt("RESPONSE_CODE");
	    		
					if (response == BILLING_RESPONSE_RESULT_OK) 
					{
						ArrayList<String> responseList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						boolean verifiedPurchaseFound = false;
						for (int i = 0; i < responseList.size(); i++) {
							String thisResponse = responseList.get(i);
							String thisSignature = (signatureList != null && i < signatureList.size()) ? signatureList.get(i) : null;
							try {
								JSONObject object = new JSONObject(thisResponse);
								String sku = object.getString("productId");	
								if(isUpdateToPremiumVersion(sku) && thisSignature != null
										&& Security.verifyPurchase(getFacebookList(), thisResponse, thisSignature))
									{
										verifiedPurchaseFound = true;
										sendMessage(HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_S);
									}
							} catch (JSONException e) {
								sendMessage(HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_F);	
							}
						}
						// premiumVersion becomes the result of the check, so a listing without a
						// signed upgrade sets it to false.
						premiumVersion = verifiedPurchaseFound;
					}
				} catch (RemoteException e) {
					sendMessage(HANDLER_MESSAGE_NOTIFY_RESTORE_INAPP_F);	
		    	}
	    	}	
		};
		
		test.start();
	}	

	private ArrayList<String> getPurchaseCoinsPlayStoreIDList() {
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add(Guess.IN_APP_COINS_350);
		skuList.add(Guess.IN_APP_COINS_750);
		skuList.add(Guess.IN_APP_COINS_2000);
		skuList.add(Guess.IN_APP_COINS_4500);
		skuList.add(Guess.IN_APP_COINS_10000);
		skuList.add(Guess.IN_APP_UPGRADE_PE);
		return skuList;
	}

	public void showCoinStoreDialog()
	{

		// The store opens only after product details have loaded.
		if(purchasableCoinsList == null || purchasableCoinsList.isEmpty())
		{
			notifyUser_General("Sorry. Unable to load the coins store. Please check the data connection");
			return;
		}

		final Dialog d = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);  
		d.setContentView(R.layout.coinstore); 
		RelativeLayout coinsStore = (RelativeLayout) d.findViewById(R.id.coinsStore);

		RelativeLayout coinStore_Top = (RelativeLayout) coinsStore.findViewById(R.id.cs_top);
		ImageButton btnClose = (ImageButton) coinStore_Top.findViewById(R.id.btn_coinstore_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		// Each slot is looked up by id 1 to 5. A slot the store did not return keeps its button
		// disabled.
		PurchaseCoins purchaseCoin;
		RelativeLayout coinStore_350 = (RelativeLayout) coinsStore.findViewById(R.id.cs_RL_350);
		purchaseCoin = getPurchaseCoinForId(1);
		Button price350 = (Button) coinStore_350.findViewById(R.id.coinsStore_C350);
		if(purchaseCoin != null)
		{
			price350.setText(purchaseCoin.getPrice());
			price350.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPurchaseCoins(1);
				}
			});
		} else 
		{
			price350.setEnabled(false);
		}

		RelativeLayout coinStore_750 = (RelativeLayout) coinsStore.findViewById(R.id.cs_RL_750);
		Button price750 = (Button) coinStore_750.findViewById(R.id.coinsStore_C750);
		purchaseCoin = getPurchaseCoinForId(2);
		if(purchaseCoin != null)
		{
			price750.setText(purchaseCoin.getPrice());
			price750.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPurchaseCoins(2);
				}
			});
		} else 
		{
			price750.setEnabled(false);
		}

		RelativeLayout coinStore_2000 = (RelativeLayout) coinsStore.findViewById(R.id.cs_RL_2000);
		Button price2000 = (Button) coinStore_2000.findViewById(R.id.coinsStore_C2000);
		purchaseCoin = getPurchaseCoinForId(3);
		if(purchaseCoin != null)
		{
			price2000.setText(purchaseCoin.getPrice());
			price2000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPurchaseCoins(3);
				}
			});
		} else 
		{
			price2000.setEnabled(false);
		}

		RelativeLayout coinStore_4500 = (RelativeLayout) coinsStore.findViewById(R.id.cs_RL_4500);
		Button price4500 = (Button) coinStore_4500.findViewById(R.id.coinsStore_C4500);
		purchaseCoin = getPurchaseCoinForId(4);
		if(purchaseCoin != null)
		{
			price4500.setText(purchaseCoin.getPrice());
			price4500.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPurchaseCoins(4);
				}
			});
		} else 
		{
			price4500.setEnabled(false);
		}

		RelativeLayout coinStore_10000 = (RelativeLayout) coinsStore.findViewById(R.id.cs_RL_10000);
		Button price10000 = (Button) coinStore_10000.findViewById(R.id.coinsStore_C10000);
		purchaseCoin = getPurchaseCoinForId(5);
		if(purchaseCoin != null)
		{
			price10000.setText(purchaseCoin.getPrice());
			price10000.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPurchaseCoins(5);
				}
			});
		} else 
		{
			price10000.setEnabled(false);
		}

    	d.show();  

	}

	private void onPurchaseCoins(int id)
	{
		// Kept in the field until the purchase result arrives in onActivityResult, which pays and
		// clears it.
		purchaseCoin = getPurchaseCoinForId(id);
		if(purchaseCoin != null)
		{
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					purchaseCoin.getStorePurchaseID(), ITEM_TYPE_INAPP, "Fore be with you");
	    		int response = getResponseCodeFromBundle(buyIntentBundle);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
					startIntentSenderForResult(pendingIntent.getIntentSender(),
						ACTIVITY_IN_APP_PURCHASE_CODE, new Intent(), 0, 0, 0);
				}								

			} catch (RemoteException e) {
			}catch (IntentSender.SendIntentException e) {
			}
		}
	}

	private int getResponseCodeFromBundle(Bundle b) {
	    // A missing code counts as OK. An Integer or a Long is accepted, and any other type gives
	    // -1.
	    Object o = b.get("RESPONSE_CODE");
	    if (o == null) {
	        return BILLING_RESPONSE_RESULT_OK;
	    } else if (o instanceof Integer) {
	        return ((Integer)o).intValue();
	    } else if (o instanceof Long) {
	        return (int)((Long)o).longValue();
	    } else {
	    	
	        return -1;
	    }
	}

	private int getResponseCodeFromIntent(Intent i) {
	    // Same rules as getResponseCodeFromBundle, read from the result intent's extras.
	    Object o = i.getExtras().get("RESPONSE_CODE");
	    if (o == null) {
	        return BILLING_RESPONSE_RESULT_OK;
	    } else if (o instanceof Integer) {
	        return ((Integer)o).intValue();
	    } else if (o instanceof Long) {
	        return (int)((Long)o).longValue();
	    } else {
	    	
	        return -1;
	    }
	}

	private PurchaseCoins getPurchaseCoinForId(int id)
	{
		// Returns the first item with that slot id, or null.
		for (PurchaseCoins purchaseCoins : purchasableCoinsList) {
			if(purchaseCoins.getId() == id)
			{
				return purchaseCoins;
			}
		}
		return null;
	}

	public ArrayList<OtherApp> getNonInstalledOtherAppList()
	{
		// Keeps the apps whose installed flag is false.
		ArrayList<OtherApp> nonInstalledOtherAppList = new ArrayList<OtherApp>();
		for (OtherApp otherApp : otherAppsList) {
			if(!otherApp.installed)
				nonInstalledOtherAppList.add(otherApp);
		}
		return nonInstalledOtherAppList;
	}

	/**
	 * Inner class holding a friend's id and name from the friends request.
	 */
	public class FacebookFriend {
		public FacebookFriend(String id, String name) {
			this.id = id;
			this.name = name;
		}
		String id;
		String name;
	}

	/**
	 * Fixed fragments joined by getFacebookList. Their content and order must stay the same for
	 * the purchase checks to get the same input.
	 */
	private String getRandomString()
	{
		return "gKBBVWPNVDANSfRj/d7hH+sCHdq"; 
	}

	private String getMethod6Identifire()
	{
		return "fReiVz4AFuwIuf1ddN5a0l+3bxs9Ouyp7L4Tf85rrKvM"; 
	}

	private String myTestForFBLogIn() {
		return "OT0tJwDmJPSSNVqVvBqIpUCSi073DAq";
	}

	private String myTestMethod1() {
		return "fjIAgqsyMWUtObCDaXZKlyrDIJnqzIegOeaB+Zgh2SiqV";
	}

	private String myTestMethod3() {
		return "1Mp27+exvHkm1B";
	}

	private String method_8(){
		return "kCiQx4iqh5cwks+fYMWdYFoGpqKL5q0zftjUSqfMbRf1Um";
	}
	private String twitterTest(){
		return "3dY4rOvUTDuWKbff3ulhWAZI0bUCG+go3NapTBBoumRDW";
	}
	private String method_145()
	{
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";
	}

	private String timeToFly()
	{
		return "5RE6kQBLuD4er/p/hsbwSFn13c2rQ1sDE1LwT+p5zByyhST6mKHDjkQIDAQAB";
	}

	private RelativeLayout getOtherAppTextButton(OtherApp otherApp)
	{
		return getOtherAppTextButton(otherApp.imageIcon, otherApp.appName, otherApp.appID,otherApp.installed);
	}

	private RelativeLayout getOtherAppTextButton(Bitmap imageIcon,String textString,final long appID,boolean installed)
	{
		// The layout is inflated without being attached, and the caller adds it. The click passes
		// the app id, which is looked up again when clicked.
		RelativeLayout otherAppButtonLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.otherapps_black_text,mainPuzzleView, false);
		ImageView image = (ImageView) otherAppButtonLayout.findViewById(R.id.textButton_image);
		image.setImageBitmap(imageIcon);
		ImageView imageInstalled = (ImageView) otherAppButtonLayout.findViewById(R.id.imageInstalled);
		imageInstalled.setVisibility((installed)?View.VISIBLE:View.INVISIBLE);
		TextView text = (TextView) otherAppButtonLayout.findViewById(R.id.TextButton_text);
		text.setText(textString);
		otherAppButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOtherApp(appID);
			}
		});
		return otherAppButtonLayout;
	}

    public void onClickOtherApp(long appId)
    {
		// Unknown ids do nothing. An installed app is launched, otherwise its store page is
		// opened.
		OtherApp thisOtherApp = getOtherApp(appId);
		if(thisOtherApp != null)
		{
			if(thisOtherApp.installed)
			{
				openApplication(thisOtherApp.launch_PackageName);
			}else
			{
				openGooglePlay(thisOtherApp.launch_PackageName);
			}
		}
    }

    public void openGooglePlay(String packageName)
    {

	try {
	    // Tries the market scheme first, and opens the web store page when no activity handles
	    // that scheme.
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	} catch (ActivityNotFoundException anfe) {
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
    }

    private void openApplication(String packageName) {
    // getLaunchIntentForPackage returns null for a package with no launcher activity.
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
    startActivity(launchIntent); 
	}

	public OtherApp getOtherApp(long appID)
	{
		// Returns the first app with that id, or null.
		for (OtherApp otherApp : otherAppsList) {
			if(otherApp.appID == appID)
				return otherApp;
		}
		return null;
	}

	public boolean hasUncheckedOtherApps()
	{
		// True when any listed app has its checked flag still false.
		for (OtherApp otherApp : otherAppsList) {
			if(!otherApp.checked)
				return true;
		}
		return false;
	}

	//-----------------------------------------------------------------------------
	// Other App List Parsers
	public static ArrayList<OtherApp> parseOtherAppsXML(Context context, InputStream in) throws XmlPullParserException, IOException {
		// The stream variant lets the parser detect the encoding and passes false for
		// forceInstalledCheck. The Reader variant, used for the downloaded file, passes true. That
		// flag only changes the icon file name in readOtherEntry.
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		parser.nextTag();
		return readOtherAppsXML(context,parser,false);
	}

	public static ArrayList<OtherApp> parseOtherAppsXML(Context context,Reader in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in);
		parser.nextTag();
		return readOtherAppsXML(context,parser,true);
	}

	private static ArrayList<OtherApp> readOtherAppsXML(Context context,XmlPullParser parser,boolean forceInstalledCheck) throws XmlPullParserException, IOException 
	{
		ArrayList<OtherApp> otherAppsList = new ArrayList<OtherApp>();
		String name;
		OtherApp otherApp;
		// Walks the children of the root element. It stops at the first dict, goes on to the next
		// dict inside it, then reads each sibling dict as one app until a different element
		// follows.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if (name.equals("dict")) 
			{
				parser.next();
				name = parser.getName();
				while(name == null || !name.equals("dict"))
				{
					parser.next();
					name = parser.getName();
				}
				while(name != null && name.equals("dict"))
				{

					otherApp = readOtherEntry(context,parser,name,forceInstalledCheck);
					// The entry for this app itself is not listed and is kept in thisApp instead,
					// for the empty-list button.
					if(otherApp != null && !otherApp.isThisApp())
						otherAppsList.add(otherApp);
					else if(otherApp != null)
						thisApp = otherApp;
					parser.nextTag();
					name = parser.getName();
				}
			} else 
			{
				// Any element other than dict is skipped along with its whole subtree.
				skip(parser);
			}
		}  
		return otherAppsList;
	}

	private static OtherApp readOtherEntry(Context context, XmlPullParser parser, String theName, boolean forceInstalledCheck) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, namespace, theName);
		String name;
		String key = null;
		String appName = null;
		String packageName = null;
		String appStoreURL = null;
		String localURL = null;
		long appID = 0;
		// Reads key and value pairs until the dict closes. Each known key makes the reader advance
		// to the next string element and read its text, and unknown keys are ignored.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			name = parser.getName();
			if(name.equals("key"))
			{
				key = readText(parser);
				if(key.equals("appID")) {
					appID = readLong(parser,"string");
				} else if(key.equals("appName")) {
					appName = readString(parser,"string");
				} else if(key.equals("packageName")) {
					packageName = readString(parser,"string");
				} else if(key.equals("appStoreUrl")) {
					appStoreURL = readString(parser,"string");
				} else if(key.equals("localUrl")) {
					localURL = readString(parser,"string");
				}
			}
		} 
		// The icon name is "oa" plus the id for the bundled list, and the bare id for the
		// downloaded one. For example, id 7 gives "oa7" or "7".
		String iconFileName = "oa" + appID;
		if(forceInstalledCheck)
		iconFileName = String.valueOf(appID);
		// An entry without both a name and a package name is dropped.
		if(appName != null && packageName != null)
			return new OtherApp(context,appID, appName, iconFileName, packageName);
		else	
			return null;
	}

	private static long readLong(XmlPullParser parser,String appTag) throws IOException, XmlPullParserException
	{
		String appID = readString(parser,appTag);
		// A value that is not numeric throws NumberFormatException, which the callers do not
		// catch.
		return Long.parseLong(appID);
	}

	private static String readString(XmlPullParser parser,String appTag) throws IOException, XmlPullParserException
	{
		// Moves forward past any events until a tag with the given name appears, then reads its
		// text.
		parser.next();
		String name = parser.getName();
		while (name == null || !name.equals(appTag))
		{
			parser.next();
			name = parser.getName();
		}
		return readText(parser);
	}

	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// Returns "" when the next event is not text. After the text, it moves on to the closing
		// tag.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}


	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must be called on a start tag. The depth counts nested tags, so the loop ends on the
		// matching end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	// Coins rewards
	private void checkAndRewardForFBLogin()
	{
		// The login record is created once and then paid through checkAndCoinReward, which pays
		// only while it is pending.
		CoinReward coinReward = getCoinReward_FBLogin();
		if(coinReward == null)
		{
			coinReward = CoinReward.getCoinReward_FBLogIN();
			addCoinRewardToList(coinReward);
		}
		checkAndCoinReward(coinReward);
	}

	public void checkAndRewardForFBFriendInvite(ScoreboardEntry scoreboardEntry)
	{
		if(scoreboardEntry != null)
		{
			// Queues a notice for the invite record of this scoreboard entry. When no such record
			// exists, nothing is queued.
			addPendingCoinRewardNotifications(getCoinReward_FBFriendInvite(scoreboardEntry.getId()));
		}
	}

	/**
	 * Every listed app gets an install reward record keyed by package name. A notice is queued
	 * only once the app is installed.
	 */
	public void checkAndRewardForOtherAppInstall(OtherApp otherApp)
	{
		if(otherApp != null)
		{
			CoinReward coinReward = getCoinReward_OtherAppInstall(otherApp.launch_PackageName);
			if(coinReward == null)
			{
				coinReward = new CoinReward(otherApp.launch_PackageName, otherApp.appName,CoinReward.TYPE_OTHER_APP_INSTALL);
				addCoinRewardToList(coinReward);
			}
			if(otherApp.installed)
				addPendingCoinRewardNotifications(coinReward);
		}
	}

	private void checkAndRewardForSharePuzzleOnFB(String currentPuzzleName,int position)
	{
		// Looks up or creates a record per puzzle name, so each puzzle pays once for Facebook.
		if(rewardForShareingPuzzle)
		{
			CoinReward coinReward = getCoinReward_SharePuzzle_FB(currentPuzzleName);
			if(coinReward == null)
			{
				coinReward = CoinReward.getCoinReward_ShareOnFB(currentPuzzleName, position);
				addCoinRewardToList(coinReward);
			}
			checkAndCoinReward(coinReward);
		}
	}

	private void checkAndRewardForSharePuzzleOnTwitter(String currentPuzzleName,int position)
	{
		// Same as the Facebook case, with a separate record type, so sharing the same puzzle on
		// Twitter pays once as well.
		if(rewardForShareingPuzzle)
		{
			CoinReward coinReward = getCoinReward_SharePuzzle_Twitter(currentPuzzleName);
			if(coinReward == null)
			{
				coinReward = CoinReward.getCoinReward_ShareOnTwitter(currentPuzzleName, position);
				addCoinRewardToList(coinReward);
			}
			checkAndCoinReward(coinReward);
		}
	}

	private void checkAndRewardForUpgradeToPremiumVersion()
	{
		CoinReward coinReward = getCoinReward_UpgradeToPremiumVersion();
		// Only a newly created record is paid, so a later call finds the record and does nothing.
		if(coinReward == null)
		{
			coinReward = CoinReward.getCoinReward_UpgradeToPremiumVersion();
			addCoinRewardToList(coinReward);
			checkAndCoinReward(coinReward);
		}
	}
	
	private boolean isAlreadyInvited(String fbFriendID)
	{
		// Any invite record, paid or not, counts as invited.
		CoinReward reward = getCoinReward_FBFriendInvite(fbFriendID);
		return reward != null;
	}

	private boolean isPuzzleAlreadyShared(int type)
	{
		// With share rewards off, every puzzle reads as shared, which hides the reward line.
		if(!rewardForShareingPuzzle)
			return true;
		boolean shared = true;
		switch (type) {
			case HANDLER_MESSAGE_POST_FACEBOOK:
				shared = isAlreadySharedOnFB(getPuzzleEntryName(puzzleIndex-1));
				break;
			case HANDLER_MESSAGE_POST_TWITTER:
				shared = isAlreadySharedOnTwitter(getPuzzleEntryName(puzzleIndex-1));
				break;
			}
		return shared;
	}

	private boolean isAlreadySharedOnFB(String puzzleName)
	{
		CoinReward reward = getCoinReward_SharePuzzle_FB(puzzleName);
		return reward != null;
	}

	private boolean isAlreadySharedOnTwitter(String puzzleName)
	{
		CoinReward reward = getCoinReward_SharePuzzle_Twitter(puzzleName);
		return reward != null;
	}

	private CoinReward getCoinReward_FBLogin()
	{
		return getCoinRewardByTypeAndID(CoinReward.TYPE_FB_LOGIN,CoinReward.FB_LOGIN_ID);
	}

	private CoinReward getCoinReward_FBFriendInvite(String fbFriendID)
	{
		return getCoinRewardByTypeAndID(CoinReward.TYPE_FB_FRIEND_REQUEST, fbFriendID);	
	}

	private CoinReward getCoinReward_OtherAppInstall(String otherApp_PackageName)
	{
		return getCoinRewardByTypeAndID(CoinReward.TYPE_OTHER_APP_INSTALL, otherApp_PackageName);	
	}

	private CoinReward getCoinReward_SharePuzzle_FB(String puzzleImageName)
	{
		return getCoinRewardByTypeAndID(CoinReward.TYPE_SHARE_ON_FB, puzzleImageName);	
	}

	private CoinReward getCoinReward_SharePuzzle_Twitter(String puzzleImageName)
	{
		return getCoinRewardByTypeAndID(CoinReward.TYPE_SHARE_ON_TWITTER, puzzleImageName);	
	}

	private CoinReward getCoinReward_UpgradeToPremiumVersion()
	{
		return getCoinRewardByTypeAndID(CoinReward.TYPE_UPGRADE_TO_PREMIUM, CoinReward.UPGRADE_TO_PREMIUM_VERSION);	
	}

	/**
	 * Rewards are unique by the pair of type and id.
	 */
	private CoinReward getCoinRewardByTypeAndID(byte type,String id)
	{
		CoinReward rewardFound = null;
		// A null list, as on a first run, finds nothing.
		if(coinRewardList != null)
		{
			for (CoinReward reward : coinRewardList) {
				if(reward.isSameType(type) && reward.isSameId(id))
				{
					rewardFound = reward; 
					break;
				}
			}
		}
		return rewardFound;
	}

	private void addCoinRewardToList(CoinReward coinReward)
	{
		// No duplicate check is made here. Every caller looks the record up first and adds it only
		// when the lookup returns null.
		if(coinReward != null)
		{
			if(coinRewardList == null)
				coinRewardList = new ArrayList<CoinReward>();
			coinRewardList.add(coinReward);
		}
	}

	private void checkAndCoinReward(CoinReward coinReward)
	{
		// Only pending records are handled. When a notice can be shown, the coins are paid and the
		// record is marked rewarded; otherwise it is queued for later.
		if(coinReward != null && coinReward.isStatus_Pending())
		{
			if(notifyForCoinRewards(coinReward))
			{
				addCoins_CoinRewards(coinReward);
				coinReward.setStatusRewarded();
			}
			else
				addPendingCoinRewardNotifications(coinReward);
		}
	}

	private CoinReward getPendingCoinRewardByType(byte type)
	{
		CoinReward rewardFound = null;
		if(pendingNotifications != null)
		{
			// Returns the first queued record of that type, whatever its id.
			for (CoinReward reward : pendingNotifications) {
				if(reward.isSameType(type))
				{
					rewardFound = reward; 
					break;
				}
			}
		}
		return rewardFound;
	}

	/**
	 * Only pending rewards are queued, each once. A second reward of the same type is merged into
	 * the queued one, so one notice per type is shown.
	 */
	private void addPendingCoinRewardNotifications(CoinReward coinReward)
	{
		if(coinReward != null)
		{
			if(pendingNotifications == null)
				pendingNotifications = new ArrayList<CoinReward>();
			if(coinReward.isStatus_Pending())
			{
				// A queued record of the same type absorbs the new one, unless it already holds
				// it. Several installs or invites therefore show as one notice.
				CoinReward existingCoinReward = getPendingCoinRewardByType(coinReward.getType());
				if(existingCoinReward == null)
					pendingNotifications.add(coinReward);
				else if(!existingCoinReward.holds(coinReward))
					existingCoinReward.addOtherCoinRewards(coinReward);
			}
		}
	}

	private void checkAndShowPendingCoinRewardNotifications()
	{
		if(pendingNotifications != null && !pendingNotifications.isEmpty())
		{
			// Shows the oldest notice. While the splash is still up, it is put back in the queue
			// to be retried.
			CoinReward coinReward = pendingNotifications.remove(0);
			if(notifyForCoinRewards(coinReward))
			{
				addCoins_CoinRewards(coinReward);
				coinReward.setStatusRewarded();
			}
			else
				addPendingCoinRewardNotifications(coinReward);
			if(!pendingNotifications.isEmpty())
			{
				// More notices are shown every 5 seconds through theMainHandler, since the timer
				// runs on its own thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						sendMessage(HANDLER_MESSAGE_SHOW_CR_NOTIFICATION);
					}
				}, 5000);
			}
			
		}
	}

	private boolean notifyForCoinRewards(CoinReward coinReward)
	{
		// Returns false while the splash dialog is showing, which tells callers to keep the reward
		// queued.
		if(coinReward != null && !(mSplashDialog != null && mSplashDialog.isShowing()))
		{
			notifyUser_Coin(coinReward.getUserNotification());
			return true;
		}
		return false;
	}


	public void notifyUser_FB(String msg)
	{
		showToast(R.layout.toast_fb,msg);
	}


	public void notifyUser_Twitter(String msg)
	{
		showToast(R.layout.toast_twitter,msg);
	}

	public void notifyUser_Coin(String msg)
	{
		showToast(R.layout.toast_coin, msg);
	}

	public void notifyUser_General(String msg)
	{
		showToast(R.layout.toast_general, msg);
	}
	
	private void showToast(int view_ID, String msg)
	{
		// Inflates the given toast layout, which must contain a TextView with id text, and shows
		// it at the top for the long duration.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(view_ID,
		                               (ViewGroup) findViewById(R.id.toast_layout));
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		  
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public static void dismissDialog(Dialog dialog)
	{
		// Null is ignored and any exception from dismiss is swallowed, so the dialog can be
		// dismissed from any callback.
		if(dialog != null )
		{
			try
			{
				dialog.dismiss();
			}catch(Exception e)
			{}
		}
	}

	public static void playSound_LetterFilled()
	{
		playSound(SoundManager.SOUND_FILL_LETTER);
	}

	public static void playSound_LetterUndoFill()
	{
		playSound(SoundManager.SOUND_UNDO_FILL_LETTER);
	}

	public static void playSound_PuzzleIncorrect()
	{
		playSound(SoundManager.SOUND_PUZZLE_INCORRECT);
	}

	public static void playSound_PuzzleCorrect()
	{
		playSound(SoundManager.SOUND_PUZZLE_CORRECT);
	}

	public static void playSound_All_levels_Completed()
	{
		playSound(SoundManager.SOUND_ALL_LEVELS_COMPLETED);
	}
	

	public static void playSound_RemoveLetter()
	{
		playSound(SoundManager.SOUND_REMOVE_LETTER);
	}

	public static void playSound_RevealLetter()
	{
		playSound(SoundManager.SOUND_REVEAL_LETTER);
	}
	
	public static void playSound_PuzzleSkip()
	{
		playSound(SoundManager.SOUND_PUZZLE_SKIP);
	}
	
	private static void playSound(int soundIndex)
	{
		// Does nothing before onCreate has created the sound manager.
		if(soundManager != null)
			soundManager.playSound(soundIndex);
	}
}
