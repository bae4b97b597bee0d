/*
 * Exercises the me tab and the screens it opens against the test server: profile, messages,
 * complaint, promotion, income and referrals. Most cases log in with saveLogin, build the screen
 * with start or MainActivityTest.launch, and wait with idleUntil for answers to reach views,
 * toasts, dialogs or popups. Pictures are written as PNG files and handed back through
 * receiveResult, and served reads what the server stored back over HTTP to check its width. Cases
 * without login expect each guarded screen to open LoginActivity instead.
 */
package com.zalnerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnerio.server.activity.BalanceActivity;
import com.zalnerio.server.activity.BindKaActivity;
import com.zalnerio.server.activity.IncomeActivity;
import com.zalnerio.server.activity.LoginActivity;
import com.zalnerio.server.activity.MainActivity;
import com.zalnerio.server.activity.MessageCenter;
import com.zalnerio.server.activity.MyExtensionActivity;
import com.zalnerio.server.activity.MyInfoActivity;
import com.zalnerio.server.activity.MyThreeFenActivity;
import com.zalnerio.server.activity.MyTwoFenActivity;
import com.zalnerio.server.activity.MyYaoActivity;
import com.zalnerio.server.activity.MyYaoThreeActivity;
import com.zalnerio.server.activity.MyYaoTwoActivity;
import com.zalnerio.server.activity.SettingActivity;
import com.zalnerio.server.activity.SoldCenterActivity;
import com.zalnerio.server.activity.SpeakCenterActivity;
import com.zalnerio.server.activity.TransactionRecordActivity;
import com.zalnerio.server.fragments.PersonFragment;
import com.zalnerio.server.otherviews.banner.AdvertisementActivity;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Me tab jobs: the tab itself, profile, messages, complaint, promotion, income and referrals. */
public class MeJobsTest extends AppTestBase {

    static View meTab(FragmentActivity main) {
        // Switches to the me tab, waits up to 2 s for PersonFragment to become visible, and
        // returns its root view. If it never shows, getView is called on null.
        main.findViewById(R.id.person).performClick();
        idleUntil(() -> MainActivityTest.shown(main, PersonFragment.class) != null, 2000);
        return MainActivityTest.shown(main, PersonFragment.class).getView();
    }

    static String row(ListView list, int i, int id) {
        // Builds a fresh row view with no view to reuse, then reads one TextView from it.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** A plain PNG picture of the given size in one colour, as a gallery or camera leaves it. */
    static File picture(File file, int w, int h) throws Exception {
        // ARGB_8888 filled with one colour gives a file that decodes back to exactly w by h.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap served(String path) throws Exception {
        // The URL_KEY system property holds the test server's base URL. decodeStream returns null
        // if the body is not an image.
        try (InputStream in = new URL(System.getProperty(URL_KEY) + path).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void meTabShowsMessageNameBannerAndDialsSupport() throws Exception {
        saveLogin("13800000001", "123456");
        // The operator message is posted first, so the me tab has a message to show in its dialog.
        post("/operator/message", "title", "通知", "content", "今晚系统维护");
        FragmentActivity main = (FragmentActivity) MainActivityTest.launch();
        View me = meTab(main);

        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("今晚系统维护", text(dialog.getWindow().getDecorView(), R.id.msgContentView));
        dialog.findViewById(R.id.btnOKPerMsg).performClick();
        assertTrue(!dialog.isShowing());
        // The nickname comes from the profile answer.
        assertTrue(idleUntil(() -> text(me, R.id.nickName).equals("张师傅"), 3000));

        ViewGroup banner = me.findViewById(R.id.auto_play_viewpager);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertTrue(idleUntil(() -> pager.getAdapter() != null, 3000));
        assertEquals(2, pager.getAdapter().getCount());
        // Four seconds of looper time let the banner's auto play move from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("邀请好友赚返利", ((TextView) banner.getChildAt(1)).getText().toString());
        // The pager's children are not kept in page order. The current page is the child whose
        // left edge equals currentItem times the width; for page 1 that is left = width.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) page.performClick();
        }
        Intent ad = next(main);
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(AdvertisementActivity.class, ad).setup().get().findViewById(R.id.wvAdvertisement);
        // The second advertisement opens /files/ad2.html in the web view.
        assertEquals(System.getProperty(URL_KEY) + "/files/ad2.html", shadowOf(web).getLastLoadedUrl());

        me.findViewById(R.id.tabKeFu).performClick();
        TextView call = popup().getContentView().findViewById(R.id.btnKefu);
        // The support popup's button text is the phone number, and clicking it dials "tel:"
        // followed by that number.
        assertEquals("4008001234", call.getText().toString());
        call.performClick();
        Intent dial = next(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getData().toString());
    }

    @Test
    public void meTabRowsOpenScreensOrLoginWithoutLogin() throws Exception {
        // rows and screens are parallel arrays; both tabIncome and tabEwm open
        // MyExtensionActivity.
        int[] rows = {R.id.tabChangeInfo, R.id.tabBlance, R.id.tabBindAcount, R.id.tabIncome, R.id.tabEwm, R.id.tabCenterTell,
                R.id.tabSetting};
        Class<?>[] screens = {MyInfoActivity.class, BalanceActivity.class, BindKaActivity.class, MyExtensionActivity.class,
                MyExtensionActivity.class, SpeakCenterActivity.class, SettingActivity.class};
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        View me = meTab(main);
        // Without login, the drained answers bring no message dialog.
        assertTrue(answered());
        assertNull(ShadowDialog.getLatestDialog());
        for (int row : rows) {
            me.findViewById(row).performClick();
            assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        }
        me.findViewById(R.id.re_message).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        saveLogin("13800000001", "123456");
        // Pausing and resuming lets the tab pick up the login saved just before.
        mc.pause().resume();
        me.findViewById(R.id.tabBlance).performClick();
        assertEquals(BalanceActivity.class.getName(), next(main).getComponent().getClassName());
        // A second launch, logged in from the start, checks every row against its screen.
        FragmentActivity main2 = (FragmentActivity) MainActivityTest.launch();
        View me2 = meTab(main2);
        assertTrue(idleUntil(() -> text(me2, R.id.nickName).equals("张师傅"), 3000));
        for (int i = 0; i < rows.length; i++) {
            me2.findViewById(rows[i]).performClick();
            Intent intent = next(main2);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        me2.findViewById(R.id.re_message).performClick();
        Intent records = next(main2);
        assertEquals(TransactionRecordActivity.class.getName(), records.getComponent().getClassName());
        // The record screen receives "1" in its "ids" extra.
        assertEquals("1", records.getStringExtra("ids"));
    }

    /** 17: answers that come after the me tab has left its activity show nothing and break nothing. */
    @Test
    public void meTabLeftBeforeItsAnswers() {
        saveLogin("13800000001", "123456");
        post("/operator/message", "title", "通知", "content", "今晚系统维护");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.person).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        // Removing synchronously with commitNow makes the fragment gone before answered() delivers
        // the replies.
        fm.executePendingTransactions(); // the me tab sends its requests
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PersonFragment) fm.beginTransaction().remove(f).commitNow(); // before any answer
        }
        assertTrue(answered());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void profileEditedThenShownOnMeTab() throws Exception {
        saveLogin("13800000001", "123456");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View me = meTab(mc.get());
        me.findViewById(R.id.tabChangeInfo).performClick();
        // Builds the profile screen from the intent that the me tab started.
        MyInfoActivity info = start(MyInfoActivity.class, next(mc.get()));
        assertTrue(idleUntil(() -> text(info, R.id.getName).equals("张师傅"), 3000));
        assertEquals("男", text(info, R.id.teSex));
        assertEquals("38", text(info, R.id.getAge));

        info.findViewById(R.id.mChooseSex).performClick();
        // The sex popup only shows after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the popup's default choice turns the shown sex from 男 to 女.
        popup().getContentView().findViewById(R.id.te_ok).performClick();
        assertEquals("女", text(info, R.id.teSex));

        info.findViewById(R.id.portrat).performClick();
        popup().getContentView().findViewById(R.id.buttonLocal).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File png = picture(File.createTempFile("gallery", ".png"), 120, 90);
        // Returns the PNG's file URI as a gallery pick would.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(info, R.id.getName, "张大伟");
        type(info, R.id.getAge, "40");
        click(info, "保存");
        assertTrue(idleUntil(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // A successful save shows 修改成功! and finishes the screen.
        assertTrue(info.isFinishing());

        // Pausing and resuming makes the me tab reload the profile, showing the new name and the
        // uploaded head picture.
        mc.pause().resume();
        assertTrue(idleUntil(() -> text(me, R.id.nickName).equals("张大伟"), 3000));
        ImageView head = me.findViewById(R.id.btnHead);
        // A GlideBitmapDrawable as the current drawable shows that the picture finished loading;
        // this allows up to 5 s.
        assertTrue(idleUntil(() -> head.getDrawable() != null && head.getDrawable().getCurrent() instanceof GlideBitmapDrawable, 5000));
        // A fresh profile screen reads the saved age and sex back from the server.
        MyInfoActivity again = start(MyInfoActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(again, R.id.getAge).equals("40"), 3000));
        assertEquals("女", text(again, R.id.teSex));
    }

    @Test
    public void profileSaveRefusesNoPictureEmptyNameBadAge() throws Exception {
        saveLogin("13800000001", "123456");
        // External storage is reported as mounted before the camera choice, which writes its
        // picture to a file path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyInfoActivity info = start(MyInfoActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(info, R.id.getName).equals("张师傅"), 3000));
        click(info, "保存");
        assertEquals("头像为空,请选择头像!", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.portrat).performClick();
        popup().getContentView().findViewById(R.id.buttonCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries the output URI; the test writes the picture there and returns
        // null data, as a camera does when it is given an output.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), 80, 80);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

        type(info, R.id.getName, "");
        click(info, "保存");
        // Name and age problems show as EditText errors, not toasts.
        assertEquals("昵称不能为空!", ((EditText) info.findViewById(R.id.getName)).getError().toString());
        type(info, R.id.getName, "张大伟");
        // An age of 0 is refused.
        type(info, R.id.getAge, "0");
        click(info, "保存");
        assertEquals("请填写正确的年龄!", ((EditText) info.findViewById(R.id.getAge)).getError().toString());
        // A refused save keeps the screen open.
        assertTrue(!info.isFinishing());
    }

    @Test
    public void messagesListedThenClearedAfterConfirm() {
        saveLogin("13800000001", "123456");
        MessageCenter center = start(MessageCenter.class, new Intent());
        ListView list = center.findViewById(R.id.msgListView);
        // The server holds three messages for this driver.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3, 3000));
        assertEquals("端午节期间订单较多，请注意安全驾驶。", row(list, 0, R.id.msgDetails));
        center.findViewById(R.id.btnClearMsg).performClick();
        // Cancel closes the popup and clears nothing.
        popup().getContentView().findViewById(R.id.teCalcel).performClick();
        assertTrue(!popup().isShowing());
        center.findViewById(R.id.btnClearMsg).performClick();
        popup().getContentView().findViewById(R.id.teOkClear).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 0, 3000));

        // A new screen still lists nothing, so the clearing was stored on the server.
        MessageCenter again = start(MessageCenter.class, new Intent());
        assertTrue(answered());
        assertEquals(0, ((ListView) again.findViewById(R.id.msgListView)).getAdapter().getCount());
    }

    @Test
    public void complaintWithDefaultPictureReachesServer() throws Exception {
        SpeakCenterActivity speak = start(SpeakCenterActivity.class, new Intent());
        type(speak, R.id.putShenShuInformation, "乘客未付款");
        type(speak, R.id.putShenshuPhone, "13800000001");
        click(speak, "提交");
        assertTrue(idleUntil(() -> "反馈成功!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(speak.isFinishing());
        // No picture was picked, so the app sends its default picture, which the server stores as
        // complaint-1.png with a width of 76.
        assertEquals(76, served("/files/complaint-1.png").getWidth());
    }

    @Test
    public void complaintRefusesEmptyContentAndSendsPickedPicture() throws Exception {
        SpeakCenterActivity speak = start(SpeakCenterActivity.class, new Intent());
        // Submitting with empty content is refused with a toast before anything is sent.
        click(speak, "提交");
        assertEquals("输入内容不能为空!", ShadowToast.getTextOfLatestToast());

        speak.findViewById(R.id.putShenShuImg).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(speak).getNextStartedActivityForResult();
        File png = picture(File.createTempFile("gallery", ".png"), 120, 90);
        shadowOf(speak).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(speak, R.id.putShenShuInformation, "乘客未付款");
        click(speak, "提交");
        assertTrue(idleUntil(() -> "反馈成功!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The picked 120 by 90 picture arrives with its width unchanged.
        assertEquals(120, served("/files/complaint-1.png").getWidth());
    }

    @Test
    public void promotionLoadsQrAndSharesInvitationLink() {
        saveLogin("13800000001", "123456");
        // The first screen is created, finished and destroyed before its answers arrive;
        // answered() then delivers them with nothing left to show.
        ActivityController<MyExtensionActivity> left = Robolectric.buildActivity(MyExtensionActivity.class).create();
        left.get().finish();
        left.destroy();
        assertTrue(answered());
        MyExtensionActivity ext = start(MyExtensionActivity.class, new Intent());
        ImageView qr = ext.findViewById(R.id.code_iv);
        assertTrue(idleUntil(() -> qr.getDrawable() != null && qr.getDrawable().getCurrent() instanceof GlideBitmapDrawable, 5000));
        Intent[] chooser = new Intent[1];
        // Clicks share again on every check until an activity is started; a click made before the
        // invitation data arrives may start nothing.
        assertTrue(idleUntil(() -> {
            ext.findViewById(R.id.share_tv).performClick();
            return (chooser[0] = next(ext)) != null;
        }, 3000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("邀请您一起开车赚钱", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the driver's invitation code in the invite link.
        assertTrue(shared, shared.contains("用我的邀请码注册司机端") && shared.endsWith("/invite?code=YQ100001"));
    }

    @Test
    public void incomeShowsTodaysRebateAndSoldCenterCounts() {
        saveLogin("13800000001", "123456");
        IncomeActivity none = start(IncomeActivity.class, new Intent());
        assertTrue(answered());
        // With no rebate, the value shows as 0.00; after 12.5 is posted, it shows as 12.50.
        assertEquals("0.00", text(none, R.id.teFen));
        post("/operator/rebate", "phone", "13800000001", "amount", "12.5");
        IncomeActivity income = start(IncomeActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(income, R.id.teFen).equals("12.50"), 3000));
        SoldCenterActivity sold = start(SoldCenterActivity.class, new Intent());
        // The counts for the three referral levels come from the server's invitation data: 2, 1
        // and 1.
        assertTrue(idleUntil(() -> text(sold, R.id.teFenOne).equals("2"), 3000));
        assertEquals("1", text(sold, R.id.teFenTwo));
        assertEquals("1", text(sold, R.id.teFenThree));
        sold.findViewById(R.id.liMyYao).performClick();
        assertEquals(MyYaoActivity.class.getName(), next(sold).getComponent().getClassName());
        sold.findViewById(R.id.liMyTwo).performClick();
        assertEquals(MyTwoFenActivity.class.getName(), next(sold).getComponent().getClassName());
    }

    @Test
    public void incomeAndSoldCenterSendToLoginWithoutLogin() {
        IncomeActivity income = start(IncomeActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), next(income).getComponent().getClassName());
        SoldCenterActivity sold = start(SoldCenterActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), next(sold).getComponent().getClassName());
        MyYaoActivity yao = start(MyYaoActivity.class, new Intent());
        assertTrue(answered());
        // Without login, the list never gets an adapter.
        assertNull(((ListView) yao.findViewById(R.id.lstMyYao)).getAdapter());
    }

    @Test
    public void referralListsFollowTheInvitations() {
        saveLogin("13800000001", "123456");
        MyYaoActivity yao = start(MyYaoActivity.class, new Intent());
        ListView first = yao.findViewById(R.id.lstMyYao);
        assertTrue(idleUntil(() -> first.getAdapter() != null, 3000));
        assertEquals(2, first.getAdapter().getCount());
        assertEquals("YQ100003", row(first, 1, R.id.teMyTwo));
        // Clicking with a null view at position 0 passes that row's code, YQ100002, as the "iid"
        // extra.
        first.performItemClick(null, 0, 0);
        Intent toTwo = next(yao);
        assertEquals("YQ100002", toTwo.getStringExtra("iid"));
        MyYaoTwoActivity two = start(MyYaoTwoActivity.class, toTwo);
        ListView second = two.findViewById(R.id.lstMyYao);
        assertTrue(idleUntil(() -> second.getAdapter() != null, 3000));
        assertEquals("YQ100004", row(second, 0, R.id.teMyTwo));
        // The second level's first row leads on to the third level, which lists YQ100005.
        second.performItemClick(null, 0, 0);
        MyYaoThreeActivity three = start(MyYaoThreeActivity.class, next(two));
        ListView third = three.findViewById(R.id.lstMyYao);
        assertTrue(idleUntil(() -> third.getAdapter() != null, 3000));
        assertEquals("YQ100005", row(third, 0, R.id.teMyTwo));

        MyTwoFenActivity myTwo = start(MyTwoFenActivity.class, new Intent());
        ListView twos = myTwo.findViewById(R.id.listTwo);
        assertTrue(idleUntil(() -> twos.getAdapter() != null, 3000));
        assertEquals("YQ100004", row(twos, 0, R.id.teMyTwo));
        // Clicking a row of the second-level list opens MyYaoThreeActivity with that row's code as
        // "iid".
        twos.performItemClick(null, 0, 0);
        Intent toThree = next(myTwo);
        assertEquals(MyYaoThreeActivity.class.getName(), toThree.getComponent().getClassName());
        assertEquals("YQ100004", toThree.getStringExtra("iid"));
        MyThreeFenActivity myThree = start(MyThreeFenActivity.class, new Intent());
        ListView threes = myThree.findViewById(R.id.lstMyThree);
        assertTrue(idleUntil(() -> threes.getAdapter() != null, 3000));
        // The third-level list holds a single invitee.
        assertEquals(1, threes.getAdapter().getCount());
        assertEquals("YQ100005", row(threes, 0, R.id.teMyTwo));
    }
}
