/*
 * Tracks how far the driver has gone for an order and reports it. onCreate starts the trace client
 * through aboutYing, records a start time and builds the track listener. A main-thread handler
 * then asks the client every 5 seconds for the processed distance from that start time to now.
 * Each reply covers everything since creation, so the callback adds only the change since the
 * previous reply to a running total kept in the "palced" preferences. It then saves that total and
 * posts it with the order's ids on a worker thread. onDestroy releases the client and ends the
 * polling loop.
 */
package com.zalnerio.server.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.baidu.trace.OnEntityListener;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.OnTrackListener;
import com.baidu.trace.TraceLocation;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.maps.yinyan.DateUtils;
import com.zalnerio.server.maps.yinyan.MonitorService;
import com.zalnerio.server.maps.yinyan.TrackReceiver;
import com.zalnerio.server.otherviews.banner.MyApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDistanceService extends Service {

	/**
	 * Latest running total as text; each successful distance callback overwrites it and then hands
	 * it to sendDistance.
	 */
	String mDistance = "0";
	/**
	 * Set once in onCreate and used as the fixed start of every distance query, so each reply
	 * measures everything since the service was created.
	 */
	private int startTime = 0;
	private int endTime = 0;
	private int distance;
	private int nowDistance;
	/**
	 * These static listeners and power objects are shared by every instance in the process;
	 * initListener builds the trace listeners only while they are still null, so later instances
	 * reuse the first ones.
	 */
	protected static OnTrackListener trackListener = null;
	protected static OnStartTraceListener startTraceListener = null;
	protected static OnStopTraceListener stopTraceListener = null;
	private static OnEntityListener entityListener = null;
	/**
	 * Static, so the wake-lock and receiver setup in init happens at most once per process, even
	 * if the service is created again.
	 */
	private static boolean isRegister = false;
	protected static PowerManager pm = null;
	public static PowerManager.WakeLock wakeLock = null;
	/**
	 * lastDistance holds the previous cumulative reply (0 until the first one); backDistace is the
	 * change between two replies.
	 */
	int lastDistance, backDistace;
	TrackUploadHandler mHandler = null;

	boolean isTraceStarted = false;

	private MyApplication trackApp = null;

	/**
	 * Formats in the device's default time zone with a fixed-width pattern; the getters below cut
	 * their fields out of this string by position.
	 */
	public static String timeStampToDate(long timeStamp) {
		Date date = new Date(timeStamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateStr = simpleDateFormat.format(date);
		return dateStr;
	}

	public static int getYearByTimeStamp(long timeStamp) {
		// Characters 0 to 3 of the pattern are the year; the other getters take positions 5–6,
		// 8–9, 11–12, 14–15 and 17–18, and parseInt drops leading zeros, so "07" becomes 7.
		String year = timeStampToDate(timeStamp).substring(0, 4);
		return Integer.parseInt(year);
	}

	public static int getMonthByTimeStamp(long timeStamp) {
		String month = timeStampToDate(timeStamp).substring(5, 7);
		return Integer.parseInt(month);
	}

	public static int getDayByTimeStamp(long timeStamp) {
		String day = timeStampToDate(timeStamp).substring(8, 10);
		return Integer.parseInt(day);
	}

	public static int getHourByTimeStamp(long timeStamp) {
		String hour = timeStampToDate(timeStamp).substring(11, 13);
		return Integer.parseInt(hour);
	}

	public static int getMinuteByTimeStamp(long timeStamp) {
		String minute = timeStampToDate(timeStamp).substring(14, 16);
		return Integer.parseInt(minute);
	}

	public static int getSecondByTimeStamp(long timeStamp) {
		String second = timeStampToDate(timeStamp).substring(17, 19);
		return Integer.parseInt(second);
	}

	/**
	 * Splits the current time into fields, joins them with unit characters, passes that text to
	 * DateUtils.getTimeToStamp and parses the result as an int; startTime and endTime both come
	 * from here, so they share one scale.
	 */
	public int gettime() {

		long times = System.currentTimeMillis();

		int year = getYearByTimeStamp(times);
		int intMon = getMonthByTimeStamp(times);
		int intDay = getDayByTimeStamp(times);
		int hours = getHourByTimeStamp(times);
		int minutes = getMinuteByTimeStamp(times);
		int miao = getSecondByTimeStamp(times);
		String st = year + "年" + intMon + "月" + intDay + "日" + hours + "时"
				+ minutes + "分" + miao + "秒";
		int Times = Integer.parseInt(DateUtils.getTimeToStamp(st));
		Log.e("tag", "时间打印" + st);
		return Times;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// aboutYing must run first, because its startTrace assigns trackApp, which queryDistance
		// later dereferences.
		aboutYing();

		startTime = gettime();
		// The track listener must exist before the first poll, because queryDistance hands
		// trackListener to the client.
		initOnTrackListener();

		mHandler = new TrackUploadHandler();
		// Only queues the first poll; getHandlerDistance then re-queues itself every 5 seconds.
		getHandlerDistance.sendEmptyMessage(0);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Restarted after the system stops it, the service gets its intent (and the order's ids) again.
		return START_REDELIVER_INTENT;
	}

	String ids;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Reached through super.onStartCommand; the ids extra is what sendDistance posts as "id".
		ids = intent.getStringExtra("ids");
	}

	/**
	 * Asks the client for the distance of the entity named by the saved "mPhone" value (empty if
	 * none is saved); the reply arrives in trackListener.onQueryDistanceCallback.
	 */
	private void queryDistance(int processed, String processOption) {
		SharedPreferences mPref = getSharedPreferences("Login", Context.MODE_PRIVATE);
		String entityName = mPref.getString("mPhone", "");
		String supplementMode = "driving";
		// endTime moves forward on each poll while startTime stays fixed, so the queried window
		// keeps growing.
		endTime = gettime();

		Log.e("tag", "开始时间" + startTime + "结束时间" + endTime);

		trackApp.getClient().queryDistance(trackApp.getServiceId(), entityName,
				processed, processOption, supplementMode, startTime, endTime,
				trackListener);
	}

	private void initOnTrackListener() {

		trackListener = new OnTrackListener() {

			// 请求失败回调接口
			@Override
			public void onRequestFailedCallback(String arg0) {
				Log.e("==================>", "轨迹回调接口失败" + arg0);
			}

			@Override
			public void onQueryHistoryTrackCallback(String arg0) {
				super.onQueryHistoryTrackCallback(arg0);
			}

			// 里程回调函数
			@Override
			public void onQueryDistanceCallback(String arg0) {
				Log.e("onQueryDistanceCallback", arg0);
				try {
					JSONObject dataJson = new JSONObject(arg0);

					if (dataJson != null && dataJson.has("status")
							&& dataJson.getInt("status") == 0) {

						// Cumulative distance for the whole window, truncated to int, e.g. 1234.9
						// becomes 1234.
						distance = (int) dataJson.getDouble("distance");

						SharedPreferences mPref = getSharedPreferences(
								"palced", Context.MODE_PRIVATE);
						// The running total is read back from storage each time, starting at "0",
						// so it carries over when the service is recreated.
						nowDistance = Integer.parseInt(mPref.getString(
								"mDistance", "0"));
						// Example: stored total 1200, previous reply 300, new reply 450 gives
						// backDistace 150 and a new total of 1350. On the first reply lastDistance
						// is 0, so the whole reply is added. Because of Math.abs, a reply lower
						// than the last one also adds the difference.
						backDistace = Math.abs(lastDistance - distance);
						nowDistance += backDistace;

						Log.e("------------>", lastDistance + "------------>"
								+ nowDistance + "------------>" + backDistace
								+ "------------>" + distance);

						// Kept so the next reply contributes only its increase.
						lastDistance = distance;

						Log.e("-----", lastDistance + "----" + nowDistance
								+ "----" + backDistace + "----" + distance);

						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
							}
						});

						mDistance = String.valueOf(nowDistance);
						Log.e("tag", ids + "像素米" + mDistance + "原始"
								+ distance);

						// Saving and the network post run on a new thread, away from the thread
						// that delivers the callback.
						new Thread(new Runnable() {
							@Override
							public void run() {
								sendDistance(mDistance);
							}
						}).start();

					}

				} catch (JSONException e) {
					Log.e("onQueryDistanceCallback", "里程解析失败" + e);
				}
			}

			@Override
			public Map<String, String> onTrackAttrCallback() {
				System.out.println("onTrackAttrCallback");
				return null;
			}
		};
	};

	public void sendDistance(String mDistance) {

		// Stores the total before posting, so the next callback builds on it; commit writes
		// synchronously, and "finish" is reset to false on every update.
		SharedPreferences mSharedPreferences = getSharedPreferences("palced", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("mDistance", mDistance);
		editor.putBoolean("finish", false);

		editor.commit();

		Log.e("tag", "发送执行" + ids + "距离" + mDistance);
		// Posts the order id and total to Constant.DRIVERSENDDISTANCE; failures are only logged,
		// and the next successful reply sends a newer total.
		OkHttpUtils.post().addParams("id", ids)
				.addParams("distance", "" + mDistance)
				.url(Constant.DRIVERSENDDISTANCE).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						Log.e("tag", "发送距离错误输出" + e);
					}

					@Override
					public void onResponse(String response, int id) {
						Log.e("tag", "司机实时距离发送" + response);
					}
				});

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the trace client and removes the pending poll message, which ends the 5-second
		// chain.
		trackApp.getClient().onDestroy();
		getHandlerDistance.removeMessages(0);

	}

	/**
	 * Created while the service object is constructed on the main thread, so polls run on the main
	 * looper. Each message queries once and re-queues itself 5000 ms later; only onDestroy's
	 * removeMessages breaks the chain.
	 */
	private Handler getHandlerDistance = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			queryDistance(1, "need_denoise=1,need_vacuate=1,need_mapmatch=1");
			getHandlerDistance.sendEmptyMessageDelayed(0, 5000);
		}
	};

	/**
	 * The order matters: the listeners are built before init starts the trace with them, and init
	 * (which assigns trackApp) must run before setInterval and setRequestType use the client.
	 */
	public void aboutYing() {
		initListener();
		init();
		setInterval();
		setRequestType();
	}

	protected RefreshThread refreshThread = null;
	/**
	 * Both intervals go to the client in setInterval; gatherInterval is also the RefreshThread
	 * pause in seconds, 5 × 1000 = 5000 ms.
	 */
	private int packInterval = 15;
	private int gatherInterval = 5;
	private Intent serviceIntent = null;
	private TrackReceiver trackReceiver = new TrackReceiver();

	private void setInterval() {

		trackApp.getClient().setInterval(gatherInterval, packInterval);

	}

	protected void setRequestType() {
		int type = 0;

		trackApp.getClient().setProtocolType(type);

	}

	/**
	 * Shows a Toast, so it needs a thread with a looper. On the first call in the process it also
	 * creates the power manager and a partial wake lock, and registers trackReceiver on the
	 * application context for screen on/off and GPS status broadcasts.
	 */
	public void init() {


		Toast.makeText(this, "正在开启轨迹服务，请稍候", Toast.LENGTH_SHORT).show();

		// Runs before the block below because startTrace is what assigns trackApp.
		startTrace();

		if (!isRegister) {
			if (pm == null) {
				pm = (PowerManager) trackApp
						.getSystemService(Context.POWER_SERVICE);
			}
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "track upload");
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction("com.baidu.trace.action.GPS_STATUS");

			trackApp.registerReceiver(trackReceiver, filter);
			isRegister = true;
		}

	}

	/**
	 * Creates each static listener only if it is still null, so repeated aboutYing calls from
	 * RefreshThread reuse them.
	 */
	private void initListener() {
		if (startTraceListener == null) {
			initOnStartTraceListener();
		}
		if (stopTraceListener == null) {
			initOnStopTraceListener();
		}

		if (entityListener == null) {
			initOnEntityListener();
		}

	}

	private void initOnStartTraceListener() {
		// 实例化开启轨迹服务回调接口
		startTraceListener = new OnStartTraceListener() {
			// 开启轨迹服务回调接口（arg0 : 消息编码，arg1 : 消息内容）
			@Override
			public void onTraceCallback(int arg0, String arg1) {
			}

			// 轨迹服务推送接口（用于接收服务端推送消息，arg0 : 消息类型，arg1 : 消息内容）
			@Override
			public void onTracePushCallback(byte arg0, String arg1) {
				try {
					// Only push types 0x03 and 0x04 are parsed; other types are ignored, and a
					// malformed payload throws JSONException, which is swallowed.
					if (0x03 == arg0 || 0x04 == arg0) {
						JSONObject dataJson = new JSONObject(arg1);
						if (dataJson != null) {
							dataJson.getString("monitored_person");
							if (dataJson.getInt("action") == 1) {

							}
							DateUtils.getDate(dataJson.getInt("time"));
							dataJson.getLong("fence_id");
						}
					}
				} catch (JSONException e) {
				}
			}
		};
	}

	// 初始化停止轨迹服务监听器
	private void initOnStopTraceListener() {
		// 实例化停止轨迹服务回调接口
		stopTraceListener = new OnStopTraceListener() {
			// 轨迹服务停止成功
			@Override
			public void onStopTraceSuccess() {
				// Success stops the refresh loop and releases the client; failure below stops only
				// the loop.
				startRefreshThread(false);
				trackApp.getClient().onDestroy();
			}

			// 轨迹服务停止失败（arg0 : 错误编码，arg1 : 消息内容）
			@Override
			public void onStopTraceFailed(int arg0, String arg1) {
				startRefreshThread(false);
			}
		};
	}

	/**
	 * With true, creates the thread if needed and starts it unless it is already alive. With
	 * false, clears refresh so the loop ends after its current sleep, then drops the reference; a
	 * Thread starts only once, so a later true call builds a new one.
	 */
	protected void startRefreshThread(boolean isStart) {
		if (null == refreshThread) {
			refreshThread = new RefreshThread();
		}
		refreshThread.refresh = isStart;
		if (isStart) {
			if (!refreshThread.isAlive()) {
				refreshThread.start();
			}
		} else {
			refreshThread = null;
		}
	}

	private void queryRealtimeLoc() {
		trackApp.getClient().queryRealtimeLoc(trackApp.getServiceId(),
				entityListener);
	}

	private void initOnEntityListener() {
		entityListener = new OnEntityListener() {

			// 添加entity回调接口
			@Override
			public void onAddEntityCallback(String arg0) {
			}

			// 查询entity列表回调接口
			@Override
			public void onQueryEntityListCallback(String message) {
				TraceLocation entityLocation = new TraceLocation();
				try {
					JSONObject dataJson = new JSONObject(message);
					// Needs status 0 and a non-empty list; from the first entity's
					// realtime_point.location, element 0 is read as longitude and element 1 as
					// latitude.
					if (dataJson.has("status")
							&& dataJson.getInt("status") == 0) {
						if (dataJson.has("size")
								&& dataJson.getInt("size") > 0) {
							JSONArray entityArray = dataJson
									.getJSONArray("entities");
							JSONObject entityJson = entityArray
									.getJSONObject(0);
							JSONObject locJson = entityJson
									.getJSONObject("realtime_point");
							JSONArray location = locJson.getJSONArray("location");
							entityLocation.setLongitude(location.getDouble(0));
							entityLocation.setLatitude(location.getDouble(1));
						}
					}
				} catch (JSONException e) {
				}
			}

			// 请求失败回调接口
			@Override
			public void onRequestFailedCallback(String arg0) {
			}

			@Override
			public void onReceiveLocation(TraceLocation location) {

			}
		};
	}

	// 开启轨迹服务
	private void startTrace() {
		// Every method that touches trackApp depends on this assignment.
		trackApp = (MyApplication) getApplicationContext();
		// 开启轨迹服务
		trackApp.getClient()
				.startTrace(trackApp.getTrace(), startTraceListener);

		// 开启服务
		if (!MonitorService.isRunning) {
			// The static flags are set before the start, so any later startTrace in the process
			// skips launching MonitorService again.
			MonitorService.isCheck = true;
			MonitorService.isRunning = true;
			startMonitorService();
		}
	}

	public void startMonitorService() {
		serviceIntent = new Intent(trackApp, MonitorService.class);
		trackApp.startService(serviceIntent);
	}

	/**
	 * Maps message codes to isTraceStarted: 0, 10006, 10008 and 10009 set it, 1 and 10004 clear
	 * it, and other codes leave it unchanged.
	 */
	class TrackUploadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 10006:
			case 10008:
			case 10009:
				isTraceStarted = true;
				Log.e("tag", "轨迹服务开启成功");
				break;
			case 1:
			case 10004:
				isTraceStarted = false;
				break;
			default:
				break;
			}
		}
	}

	protected class RefreshThread extends Thread {
		protected boolean refresh = true;

		@Override
		public void run() {
			// Gives this worker thread a looper, which the Toast in init needs. While refresh
			// holds, every gatherInterval seconds it reruns aboutYing and a realtime location
			// query whenever isTraceStarted is false.
			Looper.prepare();
			while (refresh) {
				if (!isTraceStarted) {
					aboutYing();
					queryRealtimeLoc();
				}

				try {
					Thread.sleep(gatherInterval * 1000);
				} catch (InterruptedException e) {
					System.out.println("线程休眠失败");
				}
			}
			Looper.loop();
		}
	}
}
