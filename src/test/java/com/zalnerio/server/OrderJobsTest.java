/*
 * Runs the order jobs of the driver app end to end: accepting pushed orders, refusing them, taking
 * nearby orders, opening navigation and browsing the my-orders tabs. Orders are created and
 * accepted on the test backend through DrivingJobsTest's helpers, and results are checked both on
 * screen and against the server's order list. pushOrders reaches PushOrders through the map, taken
 * reads one order's status back from the server, and rows, count, details and pull work the
 * my-orders tab pages. The @Before method fetches the application and calls
 * DrivingJobsTest.grantAll before each test.
 */
package com.zalnerio.server;

import static com.zalnerio.server.DrivingJobsTest.P1;
import static com.zalnerio.server.DrivingJobsTest.P5;
import static com.zalnerio.server.DrivingJobsTest.api;
import static com.zalnerio.server.DrivingJobsTest.fix;
import static com.zalnerio.server.DrivingJobsTest.goOut;
import static com.zalnerio.server.DrivingJobsTest.later;
import static com.zalnerio.server.DrivingJobsTest.order;
import static com.zalnerio.server.DrivingJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalnerio.server.activity.AboutUserActivity;
import com.zalnerio.server.activity.MainActivity;
import com.zalnerio.server.activity.NearOrderDetailActivity;
import com.zalnerio.server.activity.NearOrdersActivity;
import com.zalnerio.server.activity.OrderDetailsActivity;
import com.zalnerio.server.activity.PushOrders;
import com.zalnerio.server.fragments.MyOrderFragment;
import com.zalnerio.server.fragments.OrderAll;
import com.zalnerio.server.fragments.Ordered;
import com.zalnerio.server.fragments.Ordering;
import com.zalnerio.server.maps.NavQian;
import com.zalnerio.server.services.QueryDistanceService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12, 13, 14 and 16: pushed orders, nearby orders, navigation, the my-orders tab. */
public class OrderJobsTest extends AppTestBase {
    /**
     * Shared with the tests for permission changes and for reading services started by the app.
     */
    Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        DrivingJobsTest.grantAll();
    }

    /** P1 has taken the orders; the map's unfinished-order entry opens PushOrders with them. */
    static PushOrders pushOrders(String... ids) {
        // Every id is accepted by P1 on the server before the map opens, so PushOrders lists
        // exactly those orders along with any P1 already holds.
        for (String id : ids) api("ordereciverequestpath", P1, "id", id);
        MainActivity main = goOut(P1);
        View having = main.findViewById(R.id.teHavingOrder);
        // The location fix comes before waiting for the unfinished-order entry, which is polled
        // for up to 3000 ms.
        fix(30.27, 120.15);
        assertTrue(idleUntil(having::isShown, 3000));
        having.performClick();
        // started returns the intent that the map launched, and PushOrders is then built from that
        // intent.
        return start(PushOrders.class, started(main, PushOrders.class));
    }

    /**
     * Returns the first "id":"<id>" in P1's status-3 order list up to the nearest following
     * single-digit "status", by replacing the whole response with that capture. For example,
     * {"id":"12",…,"status":"6"} yields "id":"12"…"status":"6". Because the id is matched with its
     * quotes, id 1 does not match "12". Without DOTALL the response has to be on one line, and
     * when nothing matches the whole response comes back unchanged.
     */
    static String taken(String id) {
        return api("orderwholerequestpath", P1, "status", "3").replaceAll(".*?(\"id\":\"" + id + "\".*?\"status\":\"\\d\").*", "$1");
    }

    /** Two orders; each action of the popup acts on the tapped (second) one. */
    @Test
    public void pushOrdersActsOnTheTappedRow() {
        String a = order("1", "西湖", "13911110001"), b = order("1", "断桥", "13911110002");
        PushOrders push = pushOrders(a, b);
        ListView list = push.findViewById(R.id.mapPassengerInformation);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        View pop = popup().getContentView();
        assertEquals("断桥", text(pop, R.id.mapStart));

        // The phone button must still work with CALL_PHONE denied, because it starts ACTION_DIAL.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE); // dialing needs none
        pop.findViewById(R.id.mapPhone).performClick();
        // The confirm dialog's OK button leads to the dial intent for the tapped row's phone
        // number.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOKP1).performClick();
        Intent dial = shadowOf(push).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911110002", dial.getDataString());

        pop.findViewById(R.id.mJieChengKe).performClick();
        Intent nav = shadowOf(push).getNextStartedActivity();
        // Picking up the passenger sends the "PassAdapter" action with the tapped row's index.
        assertEquals("PassAdapter", nav.getAction());
        assertEquals(1, nav.getIntExtra("position", -1));

        View over = pop.findViewById(R.id.teOver);
        // The finish button stays disabled until later(3) has run.
        assertFalse(over.isEnabled());
        later(3);
        assertTrue(over.isEnabled());
        over.performClick();
        nav = started(push, NavQian.class);
        assertEquals(1, nav.getIntExtra("CurPosition", -1));
        assertTrue(push.isFinishing());
        // Finishing starts QueryDistanceService for order b alone.
        Intent distance = shadowOf(app).getNextStartedService();
        assertEquals(QueryDistanceService.class.getName(), distance.getComponent().getClassName());
        assertEquals(b, distance.getStringExtra("ids"));
        // Only the finished order b moves to status 6, and order a keeps status 3.
        assertTrue(taken(b).endsWith("\"status\":\"6\""));
        assertTrue(taken(a).endsWith("\"status\":\"3\""));
    }

    @Test
    public void refusingEveryOrderClosesPushOrders() {
        String a = order("1", "西湖"), b = order("1", "断桥");
        PushOrders push = pushOrders(a, b);
        ListView list = push.findViewById(R.id.mapPassengerInformation);
        tap(list, 1);
        popup().getContentView().findViewById(R.id.mapRefuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOKP0).performClick();
        assertTrue(idleUntil(() -> "拒绝成功!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // After the refusal, b is gone from P1's taken orders, but PushOrders stays open because a
        // is still listed.
        assertFalse(api("orderwholerequestpath", P1, "status", "3").contains("\"id\":\"" + b + "\""));
        assertFalse(push.isFinishing());

        tap(list, 0);
        popup().getContentView().findViewById(R.id.mapRefuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOKP0).performClick();
        // Refusing the last remaining order shows this toast and closes PushOrders.
        assertTrue(idleUntil(() -> "您已经拒绝全部订单!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(push.isFinishing());
        assertFalse(api("orderwholerequestpath", P1, "status", "3").contains("\"id\":\"" + a + "\""));
    }

    /** Two nearby orders (route 2 leaves the nearby-orders entry in place): take the second; the first is gone. */
    @Test
    public void nearbyOrderIsTakenFromItsDetail() {
        String a = order("2", "西湖"), b = order("2", "断桥");
        MainActivity main = goOut(P1);
        fix(30.27, 120.15);
        // The unfinished-order entry becoming visible is used as the sign that the map has its
        // location before the nearby list is opened.
        assertTrue(idleUntil(main.findViewById(R.id.teHavingOrder)::isShown, 3000));
        main.findViewById(R.id.teNearOrder).performClick();
        NearOrdersActivity near = start(NearOrdersActivity.class, started(main, NearOrdersActivity.class));
        ListView list = near.findViewById(R.id.mapPassengerInformation);
        // The nearby list loads asynchronously, so the test waits until the adapter holds both
        // orders.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 3000));

        tap(list, 1);
        NearOrderDetailActivity detail = start(NearOrderDetailActivity.class, started(near, NearOrderDetailActivity.class));
        assertEquals("断桥", text(detail.findViewById(android.R.id.content), R.id.startDetails));
        detail.findViewById(R.id.incomeDetails).performClick();
        started(detail, MainActivity.class);
        assertTrue(detail.isFinishing());
        // Taking b from its detail screen returns to the map, and the server lists b as taken by
        // P1.
        assertTrue(taken(b).endsWith("\"status\":\"3\""));

        tap(list, 0);
        detail = start(NearOrderDetailActivity.class, started(near, NearOrderDetailActivity.class));
        // P5 takes order a first, so P1's attempt is refused with a toast and the detail screen
        // stays open.
        api("ordereciverequestpath", P5, "id", a);
        detail.findViewById(R.id.incomeDetails).performClick();
        assertTrue(idleUntil(() -> "附近司机已接单!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertFalse(detail.isFinishing());

        saveLogin(P1, "654321"); // a stale token: refused without data, no rows
        // This run checks the empty case: after the refused request the adapter exists but has no
        // rows.
        near = start(NearOrdersActivity.class, new Intent(app, NearOrdersActivity.class));
        assertTrue(answered());
        assertEquals(0, ((ListView) near.findViewById(R.id.mapPassengerInformation)).getAdapter().getCount());
    }

    /**
     * Builds NavQian through its whole startup with the given launch intent and checks the start,
     * end and passenger fields. The end is 灵隐寺 for every launch in this class.
     */
    static void assertNav(Intent launch, String start, String passenger) {
        View nav = Robolectric.buildActivity(NavQian.class, launch).setup().get().findViewById(android.R.id.content);
        assertEquals(start, text(nav, R.id.teNavStart));
        assertEquals("灵隐寺", text(nav, R.id.teNavEnd));
        assertEquals(passenger, text(nav, R.id.teNavPassenger));
    }

    /** NavQian from PushOrders' pick up ("PassAdapter"), PushOrders' next and the map's order on its trip. */
    @Test
    public void navigationShowsTheChosenOrderForEachLaunch() {
        String a = order("1", "西湖", "13911110001"), b = order("1", "断桥", "13911110002");
        PushOrders push = pushOrders(a, b);
        tap(push.findViewById(R.id.mapPassengerInformation), 1);
        popup().getContentView().findViewById(R.id.mJieChengKe).performClick();
        assertNav(started(push, NavQian.class), "断桥", "13911110002");

        post("/api/soundsplay", "id", b);
        // With no ids, nothing new is accepted, and the screen lists the orders P1 already holds.
        push = pushOrders();
        tap(push.findViewById(R.id.mapPassengerInformation), 1);
        popup().getContentView().findViewById(R.id.teNext).performClick();
        assertNav(started(push, NavQian.class), "断桥", "13911110002");
        // The next button hands over to navigation and closes PushOrders.
        assertTrue(push.isFinishing());

        post("/api/soundsplay", "id", a);
        MainActivity main = goOut(P1);
        fix(30.27, 120.15);
        assertTrue(idleUntil(main.findViewById(R.id.teHavingOrder)::isShown, 3000));
        main.findViewById(R.id.teHavingOrder).performClick();
        // The map's unfinished-order entry now opens navigation directly, for order a.
        assertNav(started(main, NavQian.class), "西湖", "13911110001");
    }

    /**
     * Tab pages are children of a top-level fragment, so the search goes one level down into each
     * child fragment manager. It returns the list from the first page of the given class, and if
     * no page matches it fails with an AssertionError naming that class.
     */
    static ListView rows(MainActivity main, Class<?> tab, int list) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (tab.isInstance(page)) return page.getView().findViewById(list);
            }
        }
        throw new AssertionError(tab);
    }

    static boolean count(ListView list, int n) {
        // Polls for up to 3000 ms until the adapter reports n rows.
        return idleUntil(() -> list.getAdapter().getCount() == n, 3000);
    }

    /**
     * Taps the row and builds the OrderDetailsActivity that the main screen launched for it.
     */
    static OrderDetailsActivity details(MainActivity main, ListView list, int row) {
        tap(list, row);
        return start(OrderDetailsActivity.class, started(main, OrderDetailsActivity.class));
    }

    /** A finger drags the list down 400 px and lets go. */
    static void pull(View spring) {
        // Every event shares one down time and one event time. The y values 0, 50, 400, 400 give a
        // 400 px downward drag at x = 100, and the up event releases it.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    /** Seed: 13800000001 has order 7 to be paid, 6 cancelled, 5 rated both ways (status 7) and 4 finished, not rated. */
    @Test
    public void myOrdersListRefreshAndRate() {
        saveLogin(P1, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.myOder).performClick();
        // Running the main looper completes pending fragment transactions, so the tab pages exist
        // before rows searches for them.
        shadowOf(Looper.getMainLooper()).idle();
        ListView all = rows(main, OrderAll.class, R.id.listView), ing = rows(main, Ordering.class, R.id.listViewing);
        // Order 7, which is still to be paid, is the only in-progress row. The other three seeded
        // orders are all in the finished tab.
        assertTrue(count(all, 4));
        assertTrue(count(ing, 1));
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView done = rows(main, Ordered.class, R.id.listViewed);
        assertTrue(count(done, 3));
        // Finished row 2 is order 4.
        assertEquals("西单", text(done.getAdapter().getView(2, null, done), R.id.start));

        // Pulling the all-orders list down reloads it with the newly accepted order. The
        // in-progress list shows the new order only after later(3).
        api("ordereciverequestpath", P1, "id", order("1", "西湖"));
        pull((View) all.getParent());
        assertTrue(count(all, 5));
        later(3);
        assertTrue(count(ing, 2));

        // Finished row 1 is order 5, which was rated both ways, so the detail shows the user's
        // rating of the driver.
        View v = details(main, done, 1).findViewById(android.R.id.content);
        assertEquals("已完成", text(v, R.id.stateDetails));
        assertEquals("用户对我的评价：师傅开车很稳", text(v, R.id.te_me));
        assertEquals("用户对我的评分：5颗星", text(v, R.id.te_me_score));

        OrderDetailsActivity order4 = details(main, done, 2);
        v = order4.findViewById(android.R.id.content);
        assertEquals("待评价", text(v, R.id.stateDetails));
        assertEquals("30.00  元", text(v, R.id.incomeDetails));
        v.findViewById(R.id.btnPin).performClick();
        AboutUserActivity rate = start(AboutUserActivity.class, started(order4, AboutUserActivity.class));
        // The fourth star gives a rating of 4, which the detail later shows as 4颗星.
        rate.findViewById(R.id.imFour).performClick();
        ((EditText) rate.findViewById(R.id.edSuggest)).setText("乘客很礼貌");
        rate.findViewById(R.id.btnUp).performClick();
        assertTrue(idleUntil(rate::isFinishing, 3000));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        pull((View) done.getParent());
        // Right after release the list is still shifted down, and it springs back to 0 within 3000
        // ms.
        assertTrue(done.getTranslationY() > 0);
        assertTrue(idleUntil(() -> done.getTranslationY() == 0, 3000));
        // After the refresh, order 4 shows as finished and carries the rating just sent.
        v = details(main, done, 2).findViewById(android.R.id.content);
        assertEquals("已完成", text(v, R.id.stateDetails));
        assertEquals("我对用户的评价：乘客很礼貌", text(v, R.id.te_uer));
        assertEquals("我对用户的评分：4颗星", text(v, R.id.te_user_score));
    }

    /** After a configuration change the my-orders tab that a tap shows still has its pages. */
    @Test
    public void myOrdersPagesShowAfterRecreate() {
        saveLogin(P1, "123456");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.myOder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity with a configuration change, and the my-orders tab is
        // opened again on the new instance.
        c.recreate().get().findViewById(R.id.myOder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = null;
        // The last MyOrderFragment found is kept. If none were found, shown would be null and the
        // next line would fail.
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof MyOrderFragment) shown = f;
        assertTrue(shown.getView().findViewById(R.id.listView) != null);
    }
}
