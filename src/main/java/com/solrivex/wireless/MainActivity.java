/*
 * Runs the startup splash screen: it logs in in the background from stored credentials, fetches
 * startup info from a server, checks for a newer app version, then shows either an MP4 ad video or
 * an ad image before moving on. init starts three timers on the shared static handler:
 * initRunnable counts down the progress message, timeoutRuntime ends the wait for the request, and
 * runnable is the three-second redirect countdown. The server reply flows through checkIsUpdate to
 * playOrLoadImage. Playback end, the countdown and the skip text all end in redirect, which opens
 * the main screen or the login screen depending on isLogin.
 */
package com.solrivex.wireless;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.login.LoginActivity_2;
import com.solrivex.wireless.activity.login.LoginBiz;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.Data;
import com.solrivex.wireless.model.InitBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.imageload_2.ImageLoader;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.util.update.VersionUtil;
import com.solrivex.wireless.view.Player;

@SuppressLint("DefaultLocale")
public class MainActivity extends BaseActivity {
	private ImageView welcome_imageview;
	private LoginBiz loginBiz;
	private SurfaceView video_surfceview;
	private Player mplayer;
	private ProgressBar progressbar;
	private WifiUtils wifiUtils;

	/**
	 * Static so other code can post to it; messages -3, -1, 1 and 0 are handled in initHandler,
	 * and the three Runnables below reschedule themselves on it.
	 */
	public static Handler handler;
	private boolean isOpenWifi;
	boolean playComplate, imageloadComplate;
	InitBean bean;
	private TextView time_textview;
	private TextView pass_textview;
	/**
	 * Set once the request countdown runs out, so a late server reply is ignored instead of being
	 * parsed or prompting again.
	 */
	boolean isRequestTimeout;
	/**
	 * Written by the login callback and read only in redirect; it starts false, so a redirect that
	 * comes before a successful login reply goes to the login screen.
	 */
	private boolean isLogin;
	public static boolean isExistUpdate; // true, exist update, false no
											// update.

	int requestTime = 5;
	/**
	 * Request watchdog: posted one second after the request starts, it ticks requestTime from 5 to
	 * 0 and on the sixth tick, about six seconds in, flags the timeout and sends message 1 to show
	 * the no-network dialog.
	 */
	Runnable timeoutRuntime = new Runnable() {
		@Override
		public void run() {
			if (requestTime > 0) {
				requestTime--;
				handler.postDelayed(timeoutRuntime, 1000);
			} else {
				isRequestTimeout = true;
				handler.sendEmptyMessage(1);
			}
		}
	};

	int initTime = 5;

	/**
	 * Updates the progress dialog once a second with the counts 5, 4, 3, 2, 1, then stops itself
	 * when initTime reaches 0.
	 */
	Runnable initRunnable = new Runnable() {

		@Override
		public void run() {
			if (initTime > 0) {
				if (progressDialog != null) {
					progressDialog.setMessage(getString(R.string.init_prompt)
							+ initTime);
				}
				initTime--;
				handler.postDelayed(initRunnable, 1000);
			} else {
				handler.removeCallbacks(initRunnable);
			}
		}
	};
	ProgressDialog progressDialog;

	int time = 3;
	/**
	 * Redirect countdown: from time = 3 it shows 2, 1, 0 a second apart and calls redirect on the
	 * next tick, about three seconds after countDown posts it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (time > 0) {
				time--;
				time_textview.setText(time + "");
				handler.postDelayed(runnable, 1000);
			} else {
				redirect();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
		setContentView(R.layout.activity_main);
		MyApplication.getScreenSize(this);

		welcome_imageview = (ImageView) findViewById(R.id.welcome_iimageview);
		video_surfceview = (SurfaceView) findViewById(R.id.video_surfceview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		time_textview = getView(R.id.time_textview);
		pass_textview = getView(R.id.pass_textview);

		// The handler must exist before initWifi, because init posts its timers on it.
		initHandler();
		initAd();
		isOpenWifi = getIntent().getBooleanExtra("isOpenWifi", false);
		initWifi(isOpenWifi);

		pass_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the countdown first so it cannot call redirect a second time after the
				// skip.
				handler.removeCallbacks(runnable);
				redirect();
			}
		});
	}

	private void initWifi(boolean isOpenWifi) {
		// The listener reruns init with the dialog it is given, so that dialog shows the init
		// countdown and is closed when the request ends.
		wifiUtils = new WifiUtils(this, new WifiUtils.OnNetConnectListener() {

			@Override
			public void onNetConnect(ProgressDialog progressDialog) {
				init(progressDialog);
			}
		});
		init(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return after a network reset, the no-connection case goes to WifiUtils' handler;
		// otherwise init restarts.
		if (WifiUtils.isResetNet) {
			checkWifiAndRedirect();
		}
	}

	private void checkWifiAndRedirect() {
		// network state 0: no connection
		if (NetTools.getInstance().getNetworkState(this) == 0) {
			wifiUtils.handler.sendEmptyMessage(WifiUtils.NOUSEABLEWIFI);
		} else {
			init(null);
		}
	}

	/**
	 * Can run more than once (at start, after a Wi-Fi connect, on resume); each timer is removed
	 * and its counter reset before reposting, so no two copies tick at once.
	 */
	private void init(ProgressDialog progressDialog) {
		if (loginBiz == null) {
			loginBiz = new LoginBiz();
		}
		String telvalue = MyApplication.obtainData(this,
				"tel", null);
		String passvalue = MyApplication.obtainData(this,
				"pass", null);
		// The background login runs only when DevUtils.checkStringIsNull accepts both stored
		// values; otherwise isLogin keeps its current value.
		if (DevUtils.checkStringIsNull(telvalue)
				&& DevUtils.checkStringIsNull(passvalue)) {
			loginBiz.login(this, telvalue, passvalue,
					new LoginBiz.OnLoginListener() {

						@Override
						public void onLoginSuccess(String value) {
							isLogin = true;

						}

						@Override
						public void onLoginFaild(String value) {
							isLogin = false;
						}
					});

		}

		this.progressDialog = progressDialog;

		if (progressDialog != null)
			progressDialog.setMessage(getString(R.string.init_prompt));

		initPlayerAndPlay();
		handler.removeCallbacks(initRunnable);
		initTime = 5;
		handler.post(initRunnable);

		handler.removeCallbacks(timeoutRuntime);
		requestTime = 5;
		isRequestTimeout = false;
		obtainIndexInfo(progressDialog);
	}

	/**
	 * Shows the last saved ad image while the server request is pending; the stored value is read
	 * in doInBackground and used on the UI thread.
	 */
	private void initAd() {
		video_surfceview.setVisibility(View.INVISIBLE);

		new AsyncTask<String, Integer, String>() {

			String ad;

			@Override
			protected String doInBackground(String... params) {
				ad = MyApplication.obtainData(MainActivity.this, "ad", null);

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (DevUtils.checkStringIsNull(ad)) {
					welcome_imageview.setVisibility(View.VISIBLE);
					new ImageLoader(MainActivity.this,
							MyApplication.imageloadCache,
							MyApplication.imageloadFileCache, true)
							.setStub_id(R.drawable.login).DisplayImage(ad,
									MainActivity.this, welcome_imageview);
				} else {
					welcome_imageview.setVisibility(View.VISIBLE);
					welcome_imageview.setBackgroundResource(R.drawable.login);
				}

				super.onPostExecute(result);
			}

		}.execute("");
	}

	@SuppressLint("DefaultLocale")
	private void obtainIndexInfo(final ProgressDialog progressDialog) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The watchdog starts together with the request; both callbacks remove it and initRunnable
		// and close the dialog.
		handler.postDelayed(timeoutRuntime, 1000);
		httpClient.get("http://tv.service.example:8080/Solrivex/Manage/GetStart", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				handler.removeCallbacks(timeoutRuntime);
				handler.removeCallbacks(initRunnable);
				close(progressDialog);

				// When the watchdog has already fired, message 1 has shown the dialog, so it is
				// not shown twice.
				if (!isRequestTimeout)
					timeoutPrompt();

				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				handler.removeCallbacks(timeoutRuntime);
				handler.removeCallbacks(initRunnable);
				close(progressDialog);
				if (!isRequestTimeout) {
					bean = ParseUtil.getInstance().obtainInitInfo(content);
					checkIsUpdate();

				}

			}
		});

	}

	/**
	 * Shown only while the activity is not finishing; OK opens ConnectActivity, passing whether
	 * Wi-Fi is active, and closes this screen.
	 */
	private void timeoutPrompt() {
		if (!isFinishing())
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.prompt)
					.setMessage(R.string.nonet)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									startActivity(new Intent(
											MainActivity.this,
											ConnectActivity.class)
											.putExtra(
													"isOpenWifi",
													NetTools.getInstance()
															.isWifiActive(
																	MainActivity.this)));
									finish();

								}
							}).create().show();
	}

	/**
	 * A null bean means the reply could not be parsed. With version info, releasePlayer runs
	 * before the version check and the callback decides: forced update quits the app, NEXT_UPDATE
	 * and 2 set isExistUpdate and fall through into NULL_UPDATE to show the ad, and any other flag
	 * does nothing.
	 */
	private void checkIsUpdate() {
		if (bean != null) {
			if (bean.versionInfoBean != null) {
				releasePlayer(bean);
				VersionUtil.getInstance().compareAndUpdateWithVer(this,
						bean.versionInfoBean, Data.PROJECT_DIR,
						new VersionUtil.OnVersionCheckListener() {

							@Override
							public void onVersionCheck(int updateFlag) {
								switch (updateFlag) {
								case VersionUtil.QUIT_ON_FORCEUPDATE:
									stopPlay();
									MyApplication.exit(MainActivity.this);
									break;
								case VersionUtil.NEXT_UPDATE:
								case 2:
									MainActivity.isExistUpdate = true;
								case VersionUtil.NULL_UPDATE:
									playOrLoadImage();
									break;

								default:
									break;
								}

							}
						});

			} else {
				playOrLoadImage();
			}
		} else {
			// 启动信息无法解析：同无广告，倒计时后跳转
			countDown();
		}
	}

	/**
	 * Type mp4 in any case plays bean.url as video and redirects when playback ends. Any other
	 * type shows bean.url as an image, saves it under ad for initAd on the next launch, shows the
	 * skip text and starts the countdown. A missing type or url just counts down.
	 */
	@SuppressLint("DefaultLocale")
	private void playOrLoadImage() {
		if (bean.type != null) {
			if ("mp4".equals(bean.type.toLowerCase())) {
				video_surfceview.setVisibility(View.VISIBLE);
				welcome_imageview.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				if (bean != null)
					mplayer.playUrl(this, bean.url, handler);
			} else {
				stopPlay();
				video_surfceview.setVisibility(View.GONE);
				welcome_imageview.setVisibility(View.VISIBLE);
				if (DevUtils.checkStringIsNull(bean.url)) {
					MyApplication.saveData(this, "ad", bean.url);

					pass_textview.setVisibility(View.VISIBLE);
					countDown();
					new ImageLoader(this, MyApplication.imageloadCache,
							MyApplication.imageloadFileCache, true).setStub_id(
							R.drawable.login).DisplayImage(bean.url, this,
							welcome_imageview, handler);
				} else {

					countDown();
				}
			}
		} else {

			countDown();
		}
	}

	/**
	 * 3秒倒计时后跳转
	 */
	private void countDown() {
		time = 3;
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}

	/**
	 * Creates the player once and reuses it on later init calls; event 1 means playback finished
	 * and leads to redirect.
	 */
	private void initPlayerAndPlay() {
		if (mplayer == null)
			mplayer = new Player(video_surfceview, new Player.OnPlayListener() {

				@Override
				public void onPlayEvent(int what) {

					progressbar.setVisibility(View.GONE);
					if (1 == what) {// 播放完毕
						playComplate = true;
						redirect();
					}
				}
			});

	}

	/**
	 * Example: local 1.2 and server 1.5 with an image ad stops playback and shows the image view;
	 * with an mp4 ad, or an equal or newer local version, nothing changes.
	 */
	private void releasePlayer(InitBean bean) {
		String localVersion = VersionUtil.obtainCurrentVersion(this);
		if (DevUtils.checkStringIsNull(localVersion)) {
			double version = Double.parseDouble(localVersion);
			if (version < bean.versionInfoBean.version
					&& (bean.type == null || !"mp4".equals(bean.type.toLowerCase()))) {
				stopPlay();
				video_surfceview.setVisibility(View.GONE);
				welcome_imageview.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * -3 stops the player, -1 ends playback and redirects, 1 shows the timeout dialog, and 0 marks
	 * the image as loaded.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case -3:
					if (mplayer != null)
						mplayer.stop();
					break;
				case -1:// 播放完毕
					progressbar.setVisibility(View.GONE);
					playComplate = true;
					redirect();
					break;

				case 1:

					timeoutPrompt();

					break;

				case 0:
					imageloadComplate = true;
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * The transition is set after startActivity and finish so that it applies to this switch.
	 */
	protected void redirect() {
		if (isLogin) {
			startActivity(new Intent(this, MainFragmentActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity_2.class));
		}
		stopPlay();
		finish();
		overridePendingTransition(R.anim.activity_fadein, R.anim.activity_out);
	}

	/**
	 * Back is ignored, so the splash is left only through redirect, the dialogs or an exit.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Removes every pending timer so none calls redirect or touches views after destruction; the
	 * static handler itself outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(timeoutRuntime);
			handler.removeCallbacks(initRunnable);
			handler.removeCallbacks(runnable);
		}
		stopPlay();
		super.onDestroy();
	}

	private void stopPlay() {
		if (mplayer != null)
			mplayer.stop();
		playComplate = true;

	}
}
