/*
 * Runs the jigsaw game's host activity: onCreate builds a view tree with a game view above an ad
 * strip, starts a one-second play timer and background music state, and fires HTTP tracking
 * requests on worker threads. Ad listeners set the shared tracking fields (task, zone, banner,
 * campaign) and then start impressionCount, which reads them into a URL template. Static fields
 * and methods (layouts, player, timer value, sound flag, connection manager) let other game
 * classes swap views, read the elapsed seconds or toggle music, so they assume onCreate has
 * already run.
 */
package com.renleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;
import com.qwapi.adclient.android.data.Ad;
import com.qwapi.adclient.android.data.Status;
import com.qwapi.adclient.android.requestparams.AdRequestParams;
import com.qwapi.adclient.android.requestparams.AnimationType;
import com.qwapi.adclient.android.requestparams.DisplayMode;
import com.qwapi.adclient.android.requestparams.MediaType;
import com.qwapi.adclient.android.requestparams.Placement;
import com.qwapi.adclient.android.view.AdEventsListener;
import com.qwapi.adclient.android.view.QWAdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class Jigsaw_Game extends Activity implements ConnectManagerAsync.OnConnectCompleteListener, ConnectManagerAsync.OnConnectConnectListener, ConnectManagerAsync.OnConnectErrorListener {

	/**
	 * Shared by every instance and static accessor; loaded from the "sound" preference in onCreate
	 * and saved back only when the exit dialog is confirmed.
	 */
	private static boolean		sound = true;
	public static MediaPlayer	media;
	SharedPreferences			sharedata;
	public Timer				t;
	TimerTask					task;
	/**
	 * time counts elapsed seconds and is advanced on the UI thread by the timer's handler; stime
	 * holds the value saved at onPause so onResume can restore it.
	 */
	private static int			stime = 0;
	private static int			time = 0;

	int							imgid = -1;
	private static AbsoluteLayout	aLayout;
	private LinearLayout			lLayout1;
	private static LinearLayout		lLayout2;
	private GameBitmap				gb;
	int								level = 0;
	int								rotation = 1;
	/**
	 * Static so visitUrl can reach it; it exists only after onCreate.
	 */
	static ConnectManagerAsync		manager;
	private AdView					adview;
	private QWAdView				QadView;
	public String					trackingTask = "imp";
	public String					zoneid = "";
	private String					campaignId = "";
	private String					uuid = "";
	private String					bannerId = "";
	AsyncQueryHandler				queryHandler;

	/**
	 * Sends one play-count request per activity creation; the response body is read to the end and
	 * thrown away, and any error is silently ignored.
	 */
	private Thread					countPlay	= new Thread() {

													public void run() {
														Log.v("AdPlusPlayCount", "after create before try");
														// uuid starts empty and is filled once from the
														// telephony device ID, then reused by both request
														// threads.
														if (uuid == "") {
															TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
															uuid = mTelephonyMgr.getDeviceId();
														}
														try {
															Random rnd = new Random();
															// nextDouble is in [0,1), so the value lies in [1,
															// 100001); for example 0.25 gives 25001.0, which is
															// appended as a double string.
															double dbl_rnd = ((rnd.nextDouble()) * 100000) + 1;
															URL countURL = new URL("http://svc1.tracker.example/a.aspx?TASK=GAMECNT&zoneid=789&advertiserid=39&gameid=GAME_ID&siteid=12&random="
																+ dbl_rnd + "&uuid=" + uuid);
															URLConnection conn = countURL.openConnection();
															Log.v("ADPlusPlayCount", countURL.toString());
															InputStream is = conn.getInputStream();

															BufferedInputStream bis = new BufferedInputStream(is);
															ByteArrayBuffer baf = new ByteArrayBuffer(50);
															int current = 0;
															while ((current = bis.read()) != -1) {
																baf.append((byte) current);
															}
															bis.close();
														} catch (Exception e) {
														}
													}
												};

	/**
	 * Builds its URL from the ADURL1 string resource at run time, so the tracking fields are read
	 * when the thread runs, not when it is started.
	 */
	public Thread					impressionCount		= new Thread() {

															public void run() {
																Log.v("ADPlusImpression", "after create before try");
																if (uuid == "") {
																	TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
																	uuid = mTelephonyMgr.getDeviceId();
																}
																try {
																	Random rnd = new Random();
																	double dbl_rnd = ((rnd.nextDouble()) * 1000000000) + 1;
																	// Each bracketed placeholder in the template is
																	// replaced with the matching field; a placeholder
																	// absent from the template is left unchanged.
																	String tempUrl = Jigsaw_Game.this.getString(R.string.ADURL1);
																	tempUrl = tempUrl.replace("[TASKTYPE]", trackingTask);
																	tempUrl = tempUrl.replace("[ZONEID]", zoneid);
																	tempUrl = tempUrl.replace("[BANNERID]", bannerId);
																	tempUrl = tempUrl.replace("[UUID]", "" + uuid);
																	tempUrl = tempUrl.replace("[CAMPAIGNID]", campaignId);
																	// The int cast drops the fraction; for example
																	// nextDouble 0.5 gives 500000001.0 and then
																	// "500000001", which still fits in an int.
																	String random = Integer.toString((int) dbl_rnd);
																	tempUrl = tempUrl.replace("[RANDOM]", random);
																	URL countURL = new URL(tempUrl);
																	Log.v("ADPlusImpression", tempUrl);
																	URLConnection conn = countURL.openConnection();
																	InputStream is = conn.getInputStream();

																	BufferedInputStream bis = new BufferedInputStream(is);
																	ByteArrayBuffer baf = new ByteArrayBuffer(50);
																	int current = 0;
																	while ((current = bis.read()) != -1) {
																		baf.append((byte) current);
																	}
																	bis.close();
																} catch (Exception e) {
																	Log.v("ADPlusImpression", "Impression Exception " + e.getMessage());
																}
															}
														};

	/**
	 * Sets the task name used by the next impression request.
	 */
	public void setTask(String inTask) {

		this.trackingTask = inTask;

	}

	public void setZoneId(String inZoneid) {

		this.zoneid = inZoneid;

	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// imgid -1, level 0 and rotation 1 are the starting values handed to the game view.
		gb = new GameBitmap(this, imgid, level, rotation, true);
		media = new MediaPlayer();
		sharedata = getSharedPreferences("data", 0);
		sound = sharedata.getBoolean("sound", true);

		// The request runs on its own thread, so onCreate goes on without waiting for it.
		countPlay.start();
		Random rnd = new Random();
		// Gives a value in [1, 101) used below to pick the ad view; 50 or less, for example 31
		// from nextDouble 0.30, picks AdView, which happens for a little under half of all
		// launches.
		double dbl_rnd = ((rnd.nextDouble()) * 100) + 1;

		String M5ID = getString(R.string.M5AdMobId);

		// Daemon timer, so it does not keep the process alive on its own.
		t = new Timer(true);
		// Created on the UI thread, so time is only ever changed there even though the timer fires
		// on its own thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						time += 1;
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First tick after one second, then one tick per second, each adding 1 to time.
		t.schedule(task, 1000, 1000);

		// Only the completion listener is registered, and its handler here does nothing.
		manager = new ConnectManagerAsync();
		manager.setOnConnectCompleteListener(this);
        aLayout = new AbsoluteLayout(this);  
        lLayout1 = new LinearLayout(this);
        // Ad strip is 320 by 50 pixels at x 0, y 412, below the game area.
        lLayout1.setLayoutParams(new AbsoluteLayout.LayoutParams(320,50,0,412));
        lLayout2 = new LinearLayout(this);

        AdEventsListener listener = new QuattroAdEventListener();
        adview = new AdView(this);

		if (dbl_rnd <= 50) {
			Log.v("AdPick", "AdMob");
			M5ID = getString(R.string.M5AdMobId);
			adview.setWillNotDraw(false);
			adview.setRequestInterval(Integer.parseInt(getResources().getString(R.string.AdInterval)));
			adview.setAdListener(new AdListener());
			lLayout1.addView(adview);
		} 
		else
		{
			Log.v("AdPick", "QuattroWireless");
			M5ID = getString(R.string.M5QuattroId);
			// If building the QWAdView throws, the catch falls back to the same AdView setup as
			// the other branch, so an ad view is always added.
			try {
				QadView = new QWAdView(this, getString(R.string.Quattro_Application_Id), 
						getString(R.string.Quattro_PubAccountId), 
						MediaType.banner, 
						Placement.top, 
						DisplayMode.autoRotate, 
						Integer.parseInt(getResources().getString(R.string.AdInterval)), 
						AnimationType.slide, 
						listener,
						true);
				lLayout1.addView(QadView);
			} catch (Exception qAdEx) {
				QadView = null;
				Log.v("Quattro Exception", "" + qAdEx.getMessage());
				M5ID = getString(R.string.M5AdMobId);
				adview.setWillNotDraw(false);
				adview.setRequestInterval(Integer.parseInt(getResources().getString(R.string.AdInterval)));
				adview.setAdListener(new AdListener());
				lLayout1.addView(adview);
			}
		}
		lLayout2.addView(gb);
        aLayout.addView(lLayout2);
        // The ad layout is added after the game layout, so it is drawn above it where they
        // overlap.
        aLayout.addView(lLayout1);
    	setContentView(aLayout);
	}

	/**
	 * Saves the timer value; the timer keeps ticking while paused, but onResume puts back the
	 * saved value, so paused time is dropped (paused at 30, resumed at 30 even if time reached
	 * 40).
	 */
	@Override
	protected void onPause() {
		try {
			stime = time;
			if (sound) {
				media.pause();
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Player errors are swallowed so resuming never fails because of the player state.
	 */
	@Override
	protected void onResume() {
		try {
			time = stime;
			if (sound) {
				media.start();
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	// However the activity goes, its timer and player go with it.
	@Override
	protected void onDestroy() {
		t.cancel();
		media.release();
		super.onDestroy();
	}

	/**
	 * Replaces the shared player with one playing the looping background track at one tenth
	 * volume; exceptions from prepare are ignored so setup continues to looping, volume and start.
	 */
	static void InitSound(Context con) {
		media = MediaPlayer.create(con, R.raw.background_music);
		try {
			media.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		media.setLooping(true);
		media.setVolume(0.1f, 0.1f);
		media.start();
	}

	static void startSound() {
		media.start();
	}

	/**
	 * Null check allows calling this before any player exists.
	 */
	static void pauseSound() {
		if (media != null)
			media.pause();
	}

	/**
	 * Starts an asynchronous request on the shared manager; needs onCreate to have created it.
	 */
	static final void visitUrl(String URL) {
	      manager.download(URL);
	}

	/**
	 * Reports ad clicks and successful loads to the tracker by setting the shared tracking fields
	 * and starting impressionCount; the other callbacks only log.
	 */
	private class QuattroAdEventListener implements AdEventsListener {
		public QuattroAdEventListener() {
		}

		// Capture the Ad Clicks

		public void onAdClick(Context context, Ad _ad) {

			// Click events send the "click" task instead of "imp".
			Log.i("SAS", "onAdClick for Ad: " + _ad.getAdType() + " : " + _ad.getId());
			trackingTask = "click";
			zoneid = getString(R.string.inGameZone);
			bannerId = getString(R.string.quattroBannerId);
			campaignId = getString(R.string.inGamecampaignId);
			new Thread(impressionCount).start();
		}

		// Capture the Ad Requests

		public void onAdRequest(Context context, AdRequestParams _adRequestParams) {

			Log.i("SAS", "onAdRequest for RequestParams: " + _adRequestParams.toString());
		}

		// Capture the Ad failed to load

		public void onAdRequestFailed(Context context, AdRequestParams _adRequestParams, Status status) {

			Log.i("SAS", "onAdRequestFailed for RequestParams: " + _adRequestParams.toString() + " : " + status);
		}

		// Capture the Ad Loaded Successfully

		public void onAdRequestSuccessful(Context context, AdRequestParams _adRequestParams, Ad _ad) {

			Log.i("SAS", "onAdRequestSuccessful for RequestParams: " + _adRequestParams.toString() + " : " + "Ad: "
					+ _ad.getAdType() + " : " + _ad.getId());
			trackingTask = "imp";
			zoneid = getString(R.string.inGameZone);
			bannerId = getString(R.string.quattroBannerId);
			campaignId = getString(R.string.inGamecampaignId);
			new Thread(impressionCount).start();
		}

		// Ad display start

		public void onDisplayAd(Context context, Ad _ad) {

			Log.i("SAS", "onDisplayAd for Ad: " + _ad.getAdType() + " : " + _ad.getId());
		}
	}

	/**
	 * Back opens a yes or no exit dialog and consumes the key; other keys take the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setMessage(R.string.exit_ques)
				.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Stores the sound setting under the same "data" preferences that onCreate
						// reads.
						SharedPreferences.Editor sharedata = getSharedPreferences("data", 0).edit();
						sharedata.putBoolean("sound", sound);
						sharedata.commit();
						t.cancel();
						media.release();
						// Clearing sound makes onPause skip the player, which was released on the
						// line above.
						sound = false;
						finish();
					}
				}).setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	public static boolean getSound() {
		return sound;
	}

	public static void setSound(boolean type) {
		sound = type;
	}

	public static int getTime() {
		return time;
	}

	/**
	 * Resets both the live and the saved counter, so a later onResume does not bring back an old
	 * value.
	 */
	public static void setTime() {
		stime = 0;
		time = stime;
	}

	/**
	 * Replaces whatever the game area shows; lLayout2 must already exist from onCreate.
	 */
	public static void ChangeView(View view) {
        lLayout2.removeAllViews();
        lLayout2.addView(view);
	}

	public static AbsoluteLayout getLayout() {
		return aLayout;
	}
	
	public static LinearLayout getLayout2() {
		return lLayout2;
	}

	
	/**
	 * AdView listener: receiving an ad sends an impression with the banner ID for that view;
	 * failures are ignored.
	 */
	private class AdListener extends SimpleAdListener {
		@Override
		public void onReceiveAd(AdView adView) {
			trackingTask = "imp";
			zoneid = getString(R.string.inGameZone);
			bannerId = getString(R.string.adMobBannerId);
			campaignId = getString(R.string.inGamecampaignId);
			new Thread(impressionCount).start();
		}

		@Override
		public void onFailedToReceiveAd(AdView adView) {
		}

	
		public void onNewAd() {
			trackingTask = "imp";
			zoneid = getString(R.string.inGameZone);
			bannerId = getString(R.string.adMobBannerId);
			campaignId = getString(R.string.inGamecampaignId);
			new Thread(impressionCount).start();
		}
	}

	/**
	 * These three callbacks from ConnectManagerAsync take no action.
	 */
	@Override
	public void onConnectError(ConnectManagerAsync client, Exception e) {

	}

	@Override
	public void onConnectConnect(ConnectManagerAsync client) {

	}

	@Override
	public void onConnectComplete(ConnectManagerAsync client, Object obj) {

	}
}
