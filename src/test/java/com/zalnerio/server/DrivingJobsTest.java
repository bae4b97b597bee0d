/*
 * Drives the map tab, PushOrders and the trip services under Robolectric against the test server
 * that AppTestBase's post helper reaches. A typical case places a passenger order through the
 * operator endpoints, brings a driver out on the map tab with goOut, and feeds a simulated GPS fix
 * with fix. The tests then wait for the grab panel, a dialog, a toast or a started intent. Waits
 * go through idleUntil or later, which advance the main looper's clock, so the app's 30 s grab
 * timeout and 5 s trace timers run in simulated time. State that carries between steps lives on
 * the server, in the "palced" shared preferences and in MonitorService.isRunning.
 */
package com.zalnerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.trace.OnEntityListener;
import com.zalnerio.server.activity.LoginActivity;
import com.zalnerio.server.activity.MainActivity;
import com.zalnerio.server.activity.PushOrders;
import com.zalnerio.server.maps.NavQian;
import com.zalnerio.server.maps.yinyan.MonitorService;
import com.zalnerio.server.services.QueryDistanceService;
import com.zalnerio.server.services.TraceUpService;
import com.zalnerio.server.services.VoiceSynthesisService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 10, 11 and 15: the map tab, orders pushed while out, the trip distance; helpers for OrderJobsTest. */
public class DrivingJobsTest extends AppTestBase {
    /**
     * Two driver phones, both logged in with password 123456; P5 takes an order ahead of P1 in
     * orderTakenByAnotherDriverShowsDialog.
     */
    static final String P1 = "13800000001", P5 = "13800000005";

    @Before
    public void grant() {
        // Runs before every case so that MainActivity finds these permissions already held when it
        // is set up.
        grantAll();
    }

    /** The permissions MainActivity asks for, and the phone. */
    static void grantAll() {
        // Grants them on the application shadow, so every activity built afterwards sees them as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    static String order(String route, String start) {
        // Uses a fixed passenger phone when the caller does not care which passenger places the
        // order.
        return order(route, start, "13911112222");
    }

    /** A passenger places an order by 西湖 (Hangzhou, far from the seed orders); answers its id. */
    static String order(String route, String start, String passenger) {
        // The coordinates are the same for every call, so start only changes the place name the
        // driver sees. The route value decides which flow the driver gets: route 1 shows the grab
        // panel, route 2 shows teHavingOrder, and route 4 is used for the cancel cases.
        String body = post("/operator/order", "phone", passenger, "name", "乘客", "start", start, "end", "灵隐寺",
                "start_lat", "30.26", "start_lng", "120.14", "end_lat", "30.24", "end_lng", "120.10",
                "route", route, "price", "30", "lirun", "5");
        // The leading .* is greedy, so the regex keeps the digits of the last "id":"…" in the
        // body. If nothing matches, the whole body is returned unchanged.
        return body.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }

    static String api(String name, String phone, String... more) {
        // Pairs go phone, token first, then the caller's own pairs. For example, api("closecar",
        // P1, "type", "1") posts phone, P1, token, <token>, type, 1 to /api/closecar.
        String[] kv = new String[more.length + 4];
        // The token is derived with the same password that goOut passes to saveLogin.
        kv[0] = "phone"; kv[1] = phone; kv[2] = "token"; kv[3] = token(phone, "123456");
        System.arraycopy(more, 0, kv, 4, more.length);
        return post("/api/" + name, kv);
    }

    /** Logged in and out (car status 1) on the map tab. */
    static MainActivity goOut(String phone) {
        saveLogin(phone, "123456");
        // Sets the car state on the server before the activity loads, so the first status answer
        // already reads as out.
        api("closecar", phone, "type", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = main.findViewById(R.id.stateCar);
        // 收车 is the label shown while the driver is out; clicking it brings the driver in, as
        // mapTabSendsFixesAndGoesOutAndBack shows.
        assertTrue(idleUntil(() -> "收车".equals(state.getText().toString()), 3000));
        return main;
    }

    static void tap(ListView list, int row) {
        // Builds a row view from the adapter with no view to reuse and clicks it. Position and id
        // are both set to row, which is what item listeners receive.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static void later(long seconds) {
        // Advances the main looper's clock by the given number of seconds and runs every delayed
        // message that falls due in that span. For example, later(30) lets a 30 s grab timeout
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void fix(double lat, double lng) {
        // Marks the fix as a GPS fix.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Stamps the fix with the current time.
        l.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners that the app registered on the shadow
        // LocationManager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
    }

    @Test
    public void mapTabSendsFixesAndGoesOutAndBack() {
        // There is no closecar call here, so the wait below relies on the server's stored state
        // for P5.
        saveLogin(P5, "123456");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added before setup so that the map tab finds it when it
        // registers its listener.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(compass);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView state = controller.get().findViewById(R.id.stateCar);
        assertTrue(idleUntil(() -> "收车".equals(state.getText().toString()), 3000));

        // A heading of 90.7 is sent first; the server is expected below to hold direction "270"
        // for it.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{90.7f, 0, 0}).build());
        fix(30.27, 120.15);
        // The fix reaches the server asynchronously, so the operator view is polled until the
        // latitude appears.
        assertTrue(idleUntil(() -> post("/operator/driver", "phone", P5).contains("\"lat\":30.27"), 3000));
        assertTrue(post("/operator/driver", "phone", P5).contains("\"lng\":120.15,\"direction\":\"270\""));

        // Clicking while out brings the car in: the label turns to 出车 and the server records
        // "out":"0".
        state.performClick();
        assertTrue(idleUntil(() -> "出车".equals(state.getText().toString()), 3000));
        assertEquals("收车成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post("/operator/driver", "phone", P5).contains("\"out\":\"0\""));
        // Clicking again goes out once more, giving the 出车成功 toast.
        state.performClick();
        assertTrue(idleUntil(() -> "收车".equals(state.getText().toString()), 3000));
        assertEquals("出车成功", ShadowToast.getTextOfLatestToast());

        controller.pause().stop(); // no fixes are sent while the map tab is stopped, and again once started
        fix(30.28, 120.16);
        assertTrue(answered());
        // With the looper drained by answered(), the server still holding 30.27 shows that the fix
        // at 30.28 was not sent.
        assertTrue(post("/operator/driver", "phone", P5).contains("\"lat\":30.27"));
        controller.start().resume();
        fix(30.28, 120.16);
        assertTrue(idleUntil(() -> post("/operator/driver", "phone", P5).contains("\"lat\":30.28"), 3000));
    }

    @Test
    public void pushedOrderIsAnnouncedAndGrabbed() {
        // Route 1, so the order appears in the grab panel.
        MainActivity main = goOut(P1);
        String id = order("1", "西湖");
        fix(30.27, 120.15);
        View panel = main.findViewById(R.id.liQiangDan);
        assertTrue(idleUntil(panel::isShown, 3000));
        assertEquals("西湖", text(panel, R.id.teStartPlace));
        assertEquals("灵隐寺", text(panel, R.id.teEndPlace));

        // Robolectric only records startService calls, so the voice service is built and started
        // by hand from the recorded intent.
        Intent voice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoiceSynthesisService.class.getName(), voice.getComponent().getClassName());
        Robolectric.buildService(VoiceSynthesisService.class, voice).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speech text is only checked after onInit is fired by hand with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("您有新的订单，请及时处理", shadowOf(tts).getLastSpokenText());

        main.findViewById(R.id.mQiangDan).performClick();
        // The action is "dingdanxianlu" followed by the order's route, here 1.
        Intent push = started(main, PushOrders.class);
        assertEquals("dingdanxianlu1", push.getAction());
        // After the grab, the order id is listed in P1's status 3 orders.
        assertTrue(api("orderwholerequestpath", P1, "status", "3").contains("\"id\":\"" + id + "\""));
        PushOrders orders = Robolectric.buildActivity(PushOrders.class, push).setup().get();
        tap(orders.findViewById(R.id.mapPassengerInformation), 0);
        // Tapping the first passenger row opens a popup that shows the order's start place.
        assertEquals("西湖", text(popup().getContentView(), R.id.mapStart));
    }

    /** What the server offers P1 by 西湖 now. */
    static String offered() {
        // Uses the same coordinates as the fix in grabPanel, so the server sees P1 where the
        // orders are.
        return api("orderrequest", P1, "lat", "30.27", "lng", "120.15");
    }

    /** P1 out on the map tab, offered orders of one route placed at these starts: the grab panel shows. */
    static View grabPanel(String route, String... starts) {
        MainActivity main = goOut(P1);
        for (String start : starts) order(route, start);
        fix(30.27, 120.15);
        View panel = main.findViewById(R.id.liQiangDan);
        assertTrue(idleUntil(panel::isShown, 3000));
        return panel;
    }

    static boolean refused() {
        // Polls the offer answer until it contains the code "203", for up to 3 s.
        return idleUntil(() -> offered().contains("\"203\""), 3000);
    }

    @Test
    public void cancelRefusesTheOrder() {
        // Route 4: the grab panel shows with a cancel button.
        View panel = grabPanel("4", "西湖");
        panel.findViewById(R.id.imaCancel).performClick();
        assertFalse(panel.isShown());
        assertTrue(refused());
        // gone in: the cancelled order's timeout no longer fetches the next order
        TextView state = panel.getRootView().findViewById(R.id.stateCar);
        state.performClick();
        assertTrue(idleUntil(() -> "出车".equals(state.getText().toString()), 3000));
        order("4", "断桥");
        // A full 30 s passes with the driver in; the new order must not bring the panel back.
        later(30);
        assertTrue(answered());
        assertFalse(panel.isShown());
    }

    @Test
    public void timeoutRefusesTheOrder() {
        View panel = grabPanel("1", "西湖");
        // One second short of the 30 s grab timeout, the panel is still up.
        later(29);
        assertTrue(panel.isShown());
        // runs right after the timeout, before the answers to the refusal and the new poll it sends
        boolean[] shown = {true};
        new Handler(Looper.getMainLooper()).postDelayed(() -> shown[0] = panel.isShown(), 1000);
        later(1);
        assertFalse(shown[0]);
        assertTrue(refused());
    }

    /** Two orders: the timeout refuses the one shown; the other is still offered. */
    @Test
    public void timeoutRefusesTheShownOfTwoOrders() {
        View panel = grabPanel("1", "西湖", "断桥");
        // Which of the two orders shows first is not fixed, so the other start is derived from the
        // one shown.
        String shown = text(panel, R.id.teStartPlace), other = shown.equals("西湖") ? "断桥" : "西湖";
        later(30);
        // After 30 s, only the order that was shown stops being offered.
        assertTrue(idleUntil(() -> !offered().contains(shown), 3000));
        assertTrue(offered().contains(other));
    }

    /** Cancel, then the next order: it keeps its whole 30 s, untouched by the cancelled order's timeout. */
    @Test
    public void cancelledOrdersTimeoutLeavesTheNextOrder() {
        // Worked timing: the first order shows at 0 s and is cancelled at 10 s; the next one shows
        // by 12 s. By 32 s the cancelled order's timeout (due at 30 s) has passed, but the next
        // order is only 20 s into its own 30 s, so it must still show.
        View panel = grabPanel("4", "西湖", "断桥");
        String cancelled = text(panel, R.id.teStartPlace);
        later(10);
        panel.findViewById(R.id.imaCancel).performClick();
        assertTrue(answered());
        later(2);
        assertTrue(idleUntil(() -> panel.isShown() && !cancelled.equals(text(panel, R.id.teStartPlace)), 3000));
        String next = text(panel, R.id.teStartPlace);
        later(20);
        assertTrue(answered());
        assertTrue(panel.isShown());
        assertTrue(offered().contains(next));
    }

    @Test
    public void orderTakenByAnotherDriverShowsDialog() {
        MainActivity main = goOut(P1);
        String id = order("1", "西湖");
        fix(30.27, 120.15);
        assertTrue(idleUntil(main.findViewById(R.id.liQiangDan)::isShown, 3000));
        // P5 takes the order on the server first, so P1's grab click finds it gone.
        api("ordereciverequestpath", P5, "id", id);
        main.findViewById(R.id.mQiangDan).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnOKSJYJD) != null);
        assertEquals("来得太慢，订单没了，请加快手速!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routeTwoOpensPushOrders() {
        MainActivity main = goOut(P1);
        View having = main.findViewById(R.id.teHavingOrder);
        order("2", "西湖");
        fix(30.27, 120.15);
        // Route 2 shows teHavingOrder instead of the grab panel, and clicking it opens PushOrders
        // with action "dingdanxianlu2".
        assertTrue(idleUntil(having::isShown, 3000));
        having.performClick();
        assertEquals("dingdanxianlu2", started(main, PushOrders.class).getAction());
    }

    /** Code 205: a taken order opens PushOrders, one on its trip opens navigation and the distance service. */
    @Test
    public void unfinishedOrderLeadsToPushOrdersOrNavigation() {
        // P1 takes the order before going out, so the poll answers with code 205.
        String id = order("1", "西湖");
        api("ordereciverequestpath", P1, "id", id);
        // First pass: the taken order leads to PushOrders. The soundsplay post then moves the
        // order on, so the second pass leads to NavQian.
        for (Class<?> screen : new Class<?>[]{PushOrders.class, NavQian.class}) {
            MainActivity main = goOut(P1);
            View having = main.findViewById(R.id.teHavingOrder);
            fix(30.27, 120.15);
            assertTrue(idleUntil(having::isShown, 3000));
            having.performClick();
            started(main, screen);
            post("/api/soundsplay", "id", id);
        }
        // The started service carries the order id in its "ids" extra.
        assertEquals(id, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("ids"));
    }

    /** 209 not approved, 208 blocked, 206 no position. */
    @Test
    public void pollCodesShowTheirToasts() {
        // Each pair is a driver phone and the toast it must raise; only P1 gets the zero fix.
        String[][] cases = {{"13800000002", "等待认证!"}, {"13800000004", "车辆封停状态，无法接单!"}, {P1, "坐标错误!"}};
        for (String[] c : cases) {
            goOut(c[0]);
            boolean none = c[0].equals(P1);
            fix(none ? 0 : 30.27, none ? 0 : 120.15);
            assertTrue(c[1], idleUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()), 3000));
        }
    }

    /** 15: a tracking request that the server does not answer with 200 reaches its listener as a failure. */
    @Test
    public void trackingRequestNotAnsweredIsAFailure() {
        // An array is used so that the anonymous listener can write the outcome.
        String[] got = new String[1];
        com.baidu.trace.c.a.c = com.baidu.trace.c.a.a; // http, as the services set it
        // Requests a path the test server does not serve; only the failure and entity-list
        // callbacks are overridden, and got records which of them ran.
        com.baidu.trace.c.a.a(RuntimeEnvironment.getApplication(), System.getProperty(URL_KEY) + "/trace/none", "GET", 1,
                "service_id=1", new OnEntityListener() {
                    @Override
                    public void onRequestFailedCallback(String message) {
                        got[0] = "failed";
                    }

                    @Override
                    public void onQueryEntityListCallback(String message) {
                        got[0] = "answered";
                    }
                });
        // Waits up to 5 s for either callback.
        assertTrue(idleUntil(() -> got[0] != null, 5000));
        assertEquals("failed", got[0]);
    }

    /** The trace stand-in gathers every 5 s and uploads every 15 s; the service queries every 5 s. */
    @Test
    public void tripDistanceIsMeasuredAndPosted() {
        Application app = RuntimeEnvironment.getApplication();
        MonitorService.isRunning = false; // static: an earlier case may have left it set
        // The order is taken and moved on once with soundsplay, so clicking teHavingOrder leads to
        // navigation and the distance service, as in the previous case.
        String id = order("1", "西湖");
        api("ordereciverequestpath", P1, "id", id);
        post("/api/soundsplay", "id", id);
        MainActivity main = goOut(P1);
        fix(30.27, 120.15);
        assertTrue(idleUntil(main.findViewById(R.id.teHavingOrder)::isShown, 3000));
        main.findViewById(R.id.teHavingOrder).performClick();
        // sendDistance clears "finish" when it stores the total: set, it marks a query not yet answered
        SharedPreferences palced = app.getSharedPreferences("palced", 0);
        // The stored total starts at 500 so that the first answer can be seen to replace it.
        palced.edit().putString("mDistance", "500").putBoolean("finish", true).commit();
        // Starts the distance service from the intent the click recorded.
        Robolectric.buildService(QueryDistanceService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> !palced.getBoolean("finish", true), 3000));
        // gathered at 5, 10 and 15 s; uploaded at 15 (the first two) and 30 s; the 20 s and 35 s queries see them
        double[] lats = {30.27, 30.28, 30.29, 30.29, 30.29, 30.29, 30.29};
        // Each step feeds a new fix, marks a query pending, advances 5 s and waits until
        // sendDistance clears the mark again.
        for (int i = 0; i < lats.length; i++) {
            fix(lats[i], 120.15);
            palced.edit().putBoolean("finish", true).commit();
            later(5);
            assertTrue(idleUntil(() -> !palced.getBoolean("finish", true), 3000));
            if (i == 2 || i == 5) { // the upload runs on its own thread: the server holds it before the next query
                // The expected last uploaded point is the fix one step earlier: 30.28 when i is 2,
                // and 30.29 when i is 5.
                String last = "[120.15," + lats[i - 1] + "]";
                assertTrue(idleUntil(() -> post("/trace/entitylist", "service_id", "100001", "entity_names", P1).contains(last), 3000));
            }
            if (i == 3) {
                // At i = 3, the 20 s query, the total is 1611 both locally and on the server.
                assertEquals("1611", palced.getString("mDistance", ""));
                assertTrue(idleUntil(() -> api("orderwholerequestpath", P1, "status", "3").contains("\"distance\":\"1611\""), 3000));
            }
        }
        // After the 35 s query, the total is 2723.
        assertEquals("2723", palced.getString("mDistance", ""));
        assertTrue(idleUntil(() -> api("orderwholerequestpath", P1, "status", "3").contains("\"distance\":\"2723\""), 3000));

        // The next service recorded after the distance service is MonitorService; once created and
        // idled, it starts TraceUpService.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), monitor.getComponent().getClassName());
        Robolectric.buildService(MonitorService.class, monitor).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TraceUpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mapTabWithoutLoginOpensLogin() {
        // No saveLogin here, so clicking the car state opens LoginActivity and finishes the map
        // tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.stateCar).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
