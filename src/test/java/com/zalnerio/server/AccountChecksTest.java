/*
 * Drives each account screen through its refusals and checks where each one stops the flow: a
 * field error set on the EditText, a toast, a PopInfo popup, or an activity that never starts. It
 * reuses the login, SMS code, dialog and photo helpers of AccountJobsTest and the wait-and-click
 * helpers of AppTestBase. AppTestBase's @Before reset gives every case the same seeded accounts.
 * Several cases end by logging in with the seed password, which shows that the refused action
 * changed nothing on the server.
 */
package com.zalnerio.server;

import static com.zalnerio.server.AccountJobsTest.dialog;
import static com.zalnerio.server.AccountJobsTest.login;
import static com.zalnerio.server.AccountJobsTest.smsCode;
import static com.zalnerio.server.AccountJobsTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.zalnerio.server.activity.ChangePasswordActivity;
import com.zalnerio.server.activity.ChangePhone;
import com.zalnerio.server.activity.ForgetPassActivity;
import com.zalnerio.server.activity.LoginActivity;
import com.zalnerio.server.activity.MainActivity;
import com.zalnerio.server.activity.ReGinsterActivity;
import com.zalnerio.server.activity.ReginNameActivity;
import com.zalnerio.server.activity.ReginPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The error paths and checks that the account jobs rest on. */
public class AccountChecksTest extends AppTestBase {

    /** 1: the same version shows nothing; cancel on the update dialog closes the app, downloading nothing. */
    @Test
    public void versionCheckSameVersionAndCancel() {
        // With the server's seeded version the start-up check ends without a dialog; answered()
        // waits until OkHttp has no running calls, so the null dialog is not merely early.
        MainActivity same = start(MainActivity.class, new Intent());
        assertTrue(answered());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(same.isFinishing());

        // Raising the server's version makes the next launch offer an update.
        post("/operator/version", "version_id", "1.1", "upgrade_point", "新版本", "apk_url", "/files/driver-1.1.apk");
        MainActivity main = start(MainActivity.class, new Intent());
        Dialog d = dialog();
        d.findViewById(R.id.btnCancelup).performClick();
        assertFalse(d.isShowing());
        // Cancel finishes MainActivity and enqueues nothing, so the DownloadManager shadow counts
        // zero requests.
        assertTrue(main.isFinishing());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    /** 2: codes 202-205 each show their popup; an empty phone or a short password stops before the server. */
    @Test
    public void loginRefusals() {
        // Each seeded phone gets its own refusal and popup text: an unknown number, a wrong
        // password, an account under review, and a rejected one.
        login("13900000009", "123456");
        popup("账号不存在!");
        login("13800000001", "654321");
        popup("密码错误!");
        login("13800000002", "123456");
        popup("正在审核中!");
        LoginActivity rejected = login("13800000003", "123456");
        popup("未通过审核!");
        // A rejected login starts no activity, so the user stays on LoginActivity.
        assertNull(next(rejected));

        // An empty phone is caught on the device: the field gets an error and the loading
        // animation never shows.
        LoginActivity empty = login("", "123456");
        assertEquals("请输入11位正确的手机号!", error(empty, R.id.mPutPhone));
        assertFalse(empty.findViewById(R.id.animation_ivLogin).isShown());
        // Five characters is one short of the six-character minimum.
        LoginActivity shortPass = login("13800000001", "12345");
        assertEquals("请输入正确的6-18位正确的密码!", error(shortPass, R.id.mPutPass));
    }

    /** 3: a short phone is refused on the device, an existing one by REGIYZM; the code sent, the password and the agreement are required. */
    @Test
    public void registerCodeAndAgreement() {
        ReGinsterActivity reg = start(ReGinsterActivity.class, new Intent());
        // Asking for a code with no phone, and then with a seven-digit one, puts two different
        // errors on the phone field.
        click(reg, R.id.getYanzhengma);
        assertEquals("手机号不能为空!", error(reg, R.id.putPhone));
        type(reg, R.id.putPhone, "1380000");
        click(reg, R.id.getYanzhengma);
        assertEquals("请输入正确的手机号码!", error(reg, R.id.putPhone));

        type(reg, R.id.putPhone, "13800000009");
        type(reg, R.id.putPassword, "abc123");
        // The agreement is checked first: the toast fires even though the code field is still
        // empty.
        click(reg, R.id.mNext);
        assertEquals("同意法律声明与隐私政策才能注册", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.reAgrenn);
        click(reg, R.id.mNext);
        assertEquals("请输入验证码!", error(reg, R.id.putYanzhengma));
        click(reg, R.id.getYanzhengma);
        String code = AccountJobsTest.smsCode(reg);
        // Picks a code that surely differs from the sent one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        type(reg, R.id.putYanzhengma, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.mNext);
        assertNull(shadowOf(reg).getNextStartedActivity());
        type(reg, R.id.putYanzhengma, code);
        // With the right code, a three-character password is still refused by the six-to-eighteen
        // rule.
        type(reg, R.id.putPassword, "abc");
        click(reg, R.id.mNext);
        assertEquals("请输入6-18位字符或数字密码!", error(reg, R.id.putPassword));
        assertNull(shadowOf(reg).getNextStartedActivity());

        // A seeded phone is refused when the code is requested, and the register screen finishes.
        type(reg, R.id.putPhone, "13800000002");
        click(reg, R.id.getYanzhengma);
        toast("账号已存在，请登陆!");
        assertTrue(reg.isFinishing());
    }

    /** 3: the details page's checks in order; missing photos are named; an existing phone is refused (206). */
    @Test
    public void registerDetailsAndPhotos() throws Exception {
        // Starts the details page as the register screen would, with phone and mPass extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReginNameActivity.class)
                .putExtra("phone", "13800000001").putExtra("mPass", "e10adc3949ba59abbe56e057f20f883e");
        ReginNameActivity name = Robolectric.buildActivity(ReginNameActivity.class, i).setup().get();
        // Each click shows the first unmet rule, so the order of these toasts is the order of the
        // page's checks.
        refused(name, "请选择注册类型");
        click(name, R.id.teChooseOnly);
        refused(name, "请输入名字");
        type(name, R.id.putName, "钱师傅");
        refused(name, "请填写身份证号");
        // A ten-digit ID is refused; the eighteen-digit one below passes.
        type(name, R.id.putIDNumber, "1101011990");
        refused(name, "请填写正确的身份证号");
        type(name, R.id.putIDNumber, "110101199001011234");
        refused(name, "请填写车牌号");
        // Until every field passes, nothing is started for a result.
        assertNull(shadowOf(name).getNextStartedActivityForResult());
        type(name, R.id.putCarNumber, "京F67890");
        click(name, "下一步");

        // started returns the intent the details page sent, and start checks that it names the
        // photo page.
        ReginPhotoActivity photos = start(ReginPhotoActivity.class, started(name, ReginPhotoActivity.class));
        // Submitting with no photos names the first missing one; once the first slot is filled,
        // the next missing slot is named instead.
        click(photos, R.id.btnTiJiao);
        assertEquals("本人头像为空,请重新上传!", ShadowToast.getTextOfLatestToast());
        takePhoto(photos, R.id.liPhotoHeader);
        click(photos, R.id.btnTiJiao);
        assertEquals("驾驶证正面照为空,请重新上传!", ShadowToast.getTextOfLatestToast());
        // Fills the remaining five camera slots so the upload can go out.
        for (int slot : new int[]{R.id.liSZ, R.id.liSF, R.id.liJiaShi, R.id.liXingShi, R.id.liZhengPai}) {
            takePhoto(photos, slot);
        }
        click(photos, R.id.btnTiJiao);
        click(photos, R.id.btnTiJiao); // before the answer: no second upload, and no taps until it comes
        // The second tap shows the repeat-click popup, and the button stays unclickable until the
        // server answers.
        assertEquals("正在上传，请勿重复点击!", text(popup().getContentView(), R.id.tePopMsg));
        assertFalse(photos.findViewById(R.id.btnTiJiao).isClickable());
        // The seeded phone makes the server refuse the upload; after OK the page stays open and
        // the button is clickable again.
        popup("账号已存在，请登录");
        assertFalse(photos.isFinishing());
        assertTrue(photos.findViewById(R.id.btnTiJiao).isClickable());
    }

    /**
     * Clicks the next button, found by its label because it has no id, and compares the latest
     * toast.
     */
    static void refused(Activity name, String toast) {
        click(name, "下一步");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** 6: unknown phone; wrong code; short or mismatched new password; a phone other than the one coded. */
    @Test
    public void forgottenPasswordChecks() {
        ForgetPassActivity forget = start(ForgetPassActivity.class, new Intent());
        // A blank phone is caught on the device, while an unknown phone is refused by the server
        // with a toast.
        click(forget, R.id.getYanzhengma);
        assertEquals("手机号不能为空!", error(forget, R.id.putPhone));
        type(forget, R.id.putPhone, "13900000009");
        click(forget, R.id.getYanzhengma);
        toast("手机号不存在!");

        type(forget, R.id.putPhone, "13800000001");
        click(forget, R.id.getYanzhengma);
        String code = smsCode(forget);
        // Every other field is valid, so the only error is the wrong code.
        type(forget, R.id.putYanzhengma, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.putPassword, "abc123");
        type(forget, R.id.mPutPassAgin, "abc123");
        click(forget, R.id.btFindPass);
        assertEquals("验证码不正确!", error(forget, R.id.putYanzhengma));
        type(forget, R.id.putYanzhengma, code);
        // With the right code, a short new password still fails the six-to-eighteen rule.
        type(forget, R.id.putPassword, "abc");
        click(forget, R.id.btFindPass);
        assertEquals("请输入6-18位字符或数字密码!", error(forget, R.id.putPassword));
        type(forget, R.id.putPassword, "abc123");
        // The repeat differs only in its last character, which is enough to trigger the mismatch
        // error.
        type(forget, R.id.mPutPassAgin, "abc124");
        click(forget, R.id.btFindPass);
        assertEquals("密码不一致，请重新输入", error(forget, R.id.mPutPassAgin));
        type(forget, R.id.mPutPassAgin, "abc123");
        // With everything else valid, a phone other than the one the code was sent to flags the
        // phone field.
        type(forget, R.id.putPhone, "13800000005");
        click(forget, R.id.btFindPass);
        assertEquals("请输入11位正确的手机号!", error(forget, R.id.putPhone));
        assertFalse(forget.isFinishing());
        // The seed password still logs in, so no refused step changed it.
        AccountJobsTest.loginOk("13800000001", "123456");
    }

    /** 7: a wrong old password (202) and a mismatched repeat leave the password as it was. */
    @Test
    public void changePasswordChecks() {
        // Stores a login in the "Login" preferences so the screen has a token without going
        // through LoginActivity.
        saveLogin("13800000001", "123456");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent());
        type(change, R.id.putJiuMiMa, "654321");
        type(change, R.id.putXinMiMa, "abc123");
        type(change, R.id.putChongFuXinMiMa, "abc123");
        click(change, "确认修改");
        toast("原密码错误!");
        type(change, R.id.putJiuMiMa, "123456");
        type(change, R.id.putChongFuXinMiMa, "abc124");
        click(change, "确认修改");
        // With the right old password, a repeat that differs from the new one is flagged on the
        // repeat field.
        assertEquals("请输入正确的重复密码!", error(change, R.id.putChongFuXinMiMa));
        assertFalse(change.isFinishing());
        AccountJobsTest.loginOk("13800000001", "123456");
    }

    /** 9: a taken number gets no code (204); a wrong code is refused before QRMODIFY. */
    @Test
    public void changePhoneChecks() {
        saveLogin("13800000001", "123456");
        ChangePhone change = start(ChangePhone.class, new Intent());
        type(change, R.id.putNewPhone, "13800000002");
        click(change, R.id.getNewYZM);
        // The taken-number error comes with the server's answer, so the test idles until it is set
        // rather than checking once.
        assertTrue(idleUntil(() -> "号码已存在!".equals(error(change, R.id.putNewPhone)), 5000));

        type(change, R.id.putNewPhone, "13800000009");
        click(change, R.id.getNewYZM);
        String code = smsCode(change);
        type(change, R.id.putChangeYZM, code.equals("000000") ? "111111" : "000000");
        click(change, R.id.QRModify);
        assertEquals("验证码不正确!", error(change, R.id.putChangeYZM));
        assertFalse(change.isFinishing());
        // The old phone and password still log in, so no change took place.
        AccountJobsTest.loginOk("13800000001", "123456");
    }
}
