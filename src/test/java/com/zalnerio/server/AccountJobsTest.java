/*
 * Walks each account and settings job from its first screen to its end state. Each step takes the
 * intent the previous activity started and builds the next activity from it. Server answers come
 * back on OkHttp threads and are handled on the main looper, so every check that depends on them
 * waits through AppTestBase's idle helpers. The static helpers at the top are shared with
 * AccountChecksTest. Operator posts change server state partway through a test, for example a
 * newer version or an approval.
 */
package com.zalnerio.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerio.server.activity.AboutUsActivity;
import com.zalnerio.server.activity.ChangePasswordActivity;
import com.zalnerio.server.activity.ChangePhone;
import com.zalnerio.server.activity.ForgetPassActivity;
import com.zalnerio.server.activity.LoginActivity;
import com.zalnerio.server.activity.MainActivity;
import com.zalnerio.server.activity.MyInfoActivity;
import com.zalnerio.server.activity.ReGinsterActivity;
import com.zalnerio.server.activity.ReginNameActivity;
import com.zalnerio.server.activity.ReginPhotoActivity;
import com.zalnerio.server.activity.SettingActivity;
import com.zalnerio.server.activity.ShengMingActivity;
import com.zalnerio.server.utils.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;

/** Account and settings jobs 1-9, each from its start as a user goes through it. */
public class AccountJobsTest extends AppTestBase {

    // ---- helpers shared with AccountChecksTest ----

    /** The code the server sent by SMS, as the screen keeps it. */
    static String smsCode(Activity a) {
        // mYZM is filled only once the server's answer is handled, so this idles until the private
        // field is non-null and then reads it by reflection; without a code it fails after five
        // seconds.
        assertTrue(idleUntil(() -> ReflectionHelpers.getField(a, "mYZM") != null, 5000));
        return ReflectionHelpers.getField(a, "mYZM");
    }

    /**
     * Each call builds a new LoginActivity and clicks login without waiting, leaving the outcome
     * to the caller's popup or started check.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.mPutPhone, phone);
        type(login, R.id.mPutPass, password);
        click(login, R.id.mBTLogin);
        return login;
    }

    /**
     * Passes only if the login screen goes on to start MainActivity within the wait.
     */
    static void loginOk(String phone, String password) {
        LoginActivity login = login(phone, password);
        started(login, MainActivity.class);
    }

    static Dialog dialog() {
        // Requires the latest dialog to be showing as well, because a dismissed dialog remains the
        // latest one.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    // ---- the jobs ----

    /** 1: a newer version on the server: the launcher shows its upgrade note; OK hands the apk to DownloadManager. */
    @Test
    public void newerVersionOffersDownload() {
        // A version above the installed one makes MainActivity's start-up check show the upgrade
        // dialog with the posted note.
        post("/operator/version", "version_id", "2.0", "upgrade_point", "修复已知问题", "apk_url", "/files/driver-2.0.apk");
        MainActivity main = start(MainActivity.class, new Intent());
        Dialog d = dialog();
        assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.msgContentViewup)).getText().toString());
        d.findViewById(R.id.btnOKPerMsgup).performClick();
        assertFalse(d.isShowing());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(System.getProperty(URL_KEY) + "/files/driver-2.0.apk",
                c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        // Unlike cancel, OK leaves MainActivity running.
        assertFalse(main.isFinishing());
    }

    /** 2: the seeded approved driver logs in; phone, the password's md5 and token are kept in "Login". */
    @Test
    public void approvedDriverLogsIn() {
        loginOk("13800000001", "123456");
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE);
        assertEquals("13800000001", sp.getString("mPhone", ""));
        // The stored password is the MD532 of the typed one, and the token matches
        // AppTestBase.token for the same phone and password.
        assertEquals(MD5Utils.MD532("123456"), sp.getString("mPassword", ""));
        assertEquals(token("13800000001", "123456"), sp.getString("token", ""));
    }

    /** 3: code, agreement, details, six camera photos and the car photo, upload; pending until the operator approves. */
    @Test
    public void newDriverRegistersAndLogsInOnceApproved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set only around the register screen and cleared in finally, so later tests in the same
        // JVM run without it.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        ReGinsterActivity reg = start(ReGinsterActivity.class, new Intent());
        try {
            type(reg, R.id.putPhone, "13800000009");
            click(reg, R.id.getYanzhengma);
            type(reg, R.id.putYanzhengma, smsCode(reg));
            assertFalse(reg.findViewById(R.id.getYanzhengma).isEnabled()); // the countdown runs
            type(reg, R.id.putPassword, "abc123");
            click(reg, R.id.reAgrenn);
            click(reg, R.id.mNext);
        } finally {
            System.clearProperty("robolectric.useRealCountDownTimer");
        }
        // The register screen starts the details page directly; the details page then starts the
        // photo page for a result.
        ReginNameActivity name = start(ReginNameActivity.class, started(reg, ReginNameActivity.class));
        click(name, R.id.teChooseFast);
        type(name, R.id.putName, "钱师傅");
        type(name, R.id.putIDNumber, "110101199001011234");
        type(name, R.id.putCarNumber, "京F67890");
        click(name, "下一步");
        IntentForResult toPhotos = shadowOf(name).getNextStartedActivityForResult();
        // The photo page is opened with request code 110.
        assertEquals(110, toPhotos.requestCode);
        ReginPhotoActivity photos = Robolectric.buildActivity(ReginPhotoActivity.class, toPhotos.intent).setup().get();
        // Six slots go straight to the camera intent; the car photo below goes through a camera or
        // gallery menu.
        for (int slot : new int[]{R.id.liPhotoHeader, R.id.liSZ, R.id.liSF, R.id.liJiaShi, R.id.liXingShi, R.id.liZhengPai}) {
            takePhoto(photos, slot);
        }
        // the car photo, through the camera / gallery menu: the camera writes 5.jpg, the screen shows it
        click(photos, R.id.liZhengChe);
        popup().getContentView().findViewById(R.id.buttonCamera).performClick();
        IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        // The app chooses the camera's output file, and the test writes an 8 by 8 JPEG there
        // before answering RESULT_OK so the screen can load it into the car image view.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) photos.findViewById(R.id.carpositive)).getDrawable());
        // A complete upload for a new phone starts LoginActivity and finishes the photo page.
        click(photos, R.id.btnTiJiao);
        started(photos, LoginActivity.class);
        assertTrue(photos.isFinishing());

        // A new account stays under review until the operator route approves it; after that the
        // same password logs in.
        login("13800000009", "abc123");
        popup("正在审核中!");
        post("/operator/review", "phone", "13800000009", "state", "approved");
        loginOk("13800000009", "abc123");
    }

    /** 4: the legal statement, opened from the register screen, shows the server's text. */
    @Test
    public void statementShowsServerText() {
        ReGinsterActivity reg = start(ReGinsterActivity.class, new Intent());
        click(reg, R.id.teShengMing);
        ShengMingActivity sm = start(ShengMingActivity.class, started(reg, ShengMingActivity.class));
        // The statement text is fetched from the server, so the test idles until the view starts
        // with the expected text.
        assertTrue(idleUntil(() -> ((TextView) sm.findViewById(R.id.teMain)).getText().toString()
                .startsWith("法律声明与隐私政策：司机须如实提交"), 5000));
    }

    /** 5: about us, opened from the settings, shows the server's text and the version name. */
    @Test
    public void aboutUsShowsServerTextAndVersion() {
        saveLogin("13800000001", "123456");
        SettingActivity set = start(SettingActivity.class, new Intent());
        click(set, "关于我们");
        AboutUsActivity about = start(AboutUsActivity.class, started(set, AboutUsActivity.class));
        // The version name is already there after setup, while the about text arrives later from
        // the server.
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.cuurentVerson)).getText().toString());
        assertTrue(idleUntil(() -> ((TextView) about.findViewById(R.id.te_about)).getText().toString()
                .startsWith("司机端是为出租车和网约车司机提供"), 5000));
    }

    /** 6: a new password by SMS code; LoginActivity gets phone and password back and logs in; the old one fails. */
    @Test
    public void forgottenPasswordComesBackToLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.mForgetPass);
        IntentForResult toForget = shadowOf(login).getNextStartedActivityForResult();
        // LoginActivity opens the forgot-password screen with request code 102 so that it can read
        // the result.
        assertEquals(102, toForget.requestCode);
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, toForget.intent).setup().get();
        type(forget, R.id.putPhone, "13800000001");
        click(forget, R.id.getYanzhengma);
        type(forget, R.id.putYanzhengma, smsCode(forget));
        type(forget, R.id.putPassword, "abc123");
        type(forget, R.id.mPutPassAgin, "abc123");
        click(forget, R.id.btFindPass);
        // The screen finishes only after the server accepts the new password.
        assertTrue(idleUntil(forget::isFinishing, 5000));
        // Hands the finished screen's result code and intent back to LoginActivity, as the system
        // would deliver them, and that fills in the phone and password fields.
        shadowOf(login).receiveResult(toForget.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        assertEquals("13800000001", ((TextView) login.findViewById(R.id.mPutPhone)).getText().toString());
        assertEquals("abc123", ((TextView) login.findViewById(R.id.mPutPass)).getText().toString());
        click(login, R.id.mBTLogin);
        started(login, MainActivity.class);
        // The old password is refused afterwards.
        login("13800000001", "123456");
        popup("密码错误!");
    }

    /** 7: settings -> change password; then only the new password logs in. */
    @Test
    public void passwordChangedFromSettings() {
        saveLogin("13800000001", "123456");
        SettingActivity set = start(SettingActivity.class, new Intent());
        click(set, "修改密码");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, started(set, ChangePasswordActivity.class));
        type(change, R.id.putJiuMiMa, "123456");
        type(change, R.id.putXinMiMa, "abc123");
        type(change, R.id.putChongFuXinMiMa, "abc123");
        click(change, "确认修改");
        // Success starts LoginActivity, shows a toast and finishes the change screen.
        started(change, LoginActivity.class);
        toast("修改成功!");
        assertTrue(change.isFinishing());
        login("13800000001", "123456");
        popup("密码错误!");
        loginOk("13800000001", "abc123");
    }

    /** 8: log out: "exit_app" closes the open screens and LoginActivity shows. */
    @Test
    public void logOutClosesScreensAndShowsLogin() {
        saveLogin("13800000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        SettingActivity set = start(SettingActivity.class, new Intent());
        click(set, "退出登录");
        // Confirming the settings dialog closes both open screens, including the MainActivity
        // started earlier.
        dialog().findViewById(R.id.btnOKset).performClick();
        assertTrue(idleUntil(() -> main.isFinishing() && set.isFinishing(), 5000));
        assertTrue(start(LoginActivity.class, started(set, LoginActivity.class)).findViewById(R.id.mBTLogin).isShown());
    }

    /** 9: profile -> change phone: code for a free number, then the account logs in with it. */
    @Test
    public void phoneChangedFromProfile() {
        saveLogin("13800000001", "123456");
        MyInfoActivity info = start(MyInfoActivity.class, new Intent());
        click(info, "绑定手机号");
        ChangePhone change = start(ChangePhone.class, started(info, ChangePhone.class));
        type(change, R.id.putNewPhone, "13800000009");
        click(change, R.id.getNewYZM);
        type(change, R.id.putChangeYZM, smsCode(change));
        click(change, R.id.QRModify);
        started(change, LoginActivity.class);
        toast("恭喜您，修改成功!");
        // The old number no longer exists, and the new one logs in with the unchanged password.
        login("13800000001", "123456");
        popup("账号不存在!");
        loginOk("13800000009", "123456");
    }

    /** The camera stand-in's round trip: a picture in fileImagePath, answered RESULT_OK. */
    static void takePhoto(Activity a, int slot) throws Exception {
        // Clicks the slot, checks that it asks for ACTION_IMAGE_CAPTURE, writes an 8 by 8 JPEG
        // where the app expects the picture, then answers RESULT_OK.
        click(a, slot);
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", RxGalleryFinalApi.fileImagePath);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }
}
