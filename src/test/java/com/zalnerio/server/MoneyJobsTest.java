/*
 * Drives the driver app's money screens end to end against the test backend: binding a bank card,
 * Alipay and WeChat, reading and withdrawing the balance, and listing transaction records. Each
 * test first stores a login with saveLogin and then starts one screen at a time with the shared
 * helpers. Later screens are started fresh to show that the server kept what earlier steps saved.
 * Withdrawal tests set Robolectric's clock before each balance screen, since the weekday decides
 * whether the withdraw button leads on.
 */
package com.zalnerio.server;

import static com.zalnerio.server.DrivingJobsTest.api;
import static com.zalnerio.server.MeJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;

import com.zalnerio.server.activity.BalanceActivity;
import com.zalnerio.server.activity.BalanceMoneyActivity;
import com.zalnerio.server.activity.BindAcountActivity;
import com.zalnerio.server.activity.BindAlipay;
import com.zalnerio.server.activity.BindKaActivity;
import com.zalnerio.server.activity.BindWeixin;
import com.zalnerio.server.activity.TransactionRecordActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Money jobs: bank card, Alipay / WeChat, balance and withdrawal, transaction records.
 * BalanceActivity is instrumented so that its System.currentTimeMillis() reads Robolectric's clock.
 */
@Config(instrumentedPackages = "com.zalnerio.server.activity.BalanceActivity")
public class MoneyJobsTest extends AppTestBase {
    /** 1970-01-07 12:00 UTC, a Wednesday in every time zone; the next day a Thursday. */
    static final long WEDNESDAY = (6 * 24 + 12) * 3600_000L, THURSDAY = WEDNESDAY + 24 * 3600_000L;

    @Test
    public void bankCardSavedThenPrefilled() {
        // The card form must come up empty for this driver, so the prefill checked further down
        // can only come from the save made here.
        saveLogin("13800000001", "123456");
        BindKaActivity ka = start(BindKaActivity.class, new Intent());
        assertTrue(answered());
        assertEquals("", text(ka, R.id.edPutNummber));
        type(ka, R.id.edPutName, "张师傅");
        type(ka, R.id.edPutNummber, "6222020200112233445");
        type(ka, R.id.edPutAdress, "工商银行北京西单支行");
        ka.findViewById(R.id.btnBindYin).performClick();
        toast("修改成功");
        assertTrue(ka.isFinishing());

        // A new instance has to load the saved card again, so its fields fill asynchronously and
        // the test polls for up to 3000 ms.
        BindKaActivity again = start(BindKaActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(again, R.id.edPutNummber).equals("6222020200112233445"), 3000));
        assertEquals("张师傅", text(again, R.id.edPutName));
        assertEquals("工商银行北京西单支行", text(again, R.id.edPutAdress));
    }

    @Test
    public void bankCardChecksNameNumberAndBank() {
        saveLogin("13800000001", "123456");
        BindKaActivity ka = start(BindKaActivity.class, new Intent());
        // Each row is name, card number, bank, expected toast, and only one field is wrong per
        // row. The third row's number has 15 digits and is rejected as malformed, while the
        // 19-digit number in the other rows passes.
        String[][] cases = {{"", "6222020200112233445", "工行", "请输入姓名"}, {"张师傅", "", "工行", "请输入银行卡号"},
                {"张师傅", "622202020011223", "工行", "请输入正确的银行卡号"}, {"张师傅", "6222020200112233445", "", "请输入开户行地址"}};
        for (String[] c : cases) {
            type(ka, R.id.edPutName, c[0]);
            type(ka, R.id.edPutNummber, c[1]);
            type(ka, R.id.edPutAdress, c[2]);
            ka.findViewById(R.id.btnBindYin).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the four invalid submissions may close the form.
        assertTrue(!ka.isFinishing());
    }

    @Test
    public void alipayAndWeixinBoundFromAccountScreen() {
        saveLogin("13800000005", "123456");
        BindAcountActivity accounts = start(BindAcountActivity.class, new Intent());

        accounts.findViewById(R.id.bindAlipay).performClick();
        ShadowActivity.IntentForResult toAlipay = shadowOf(accounts).getNextStartedActivityForResult();
        // 301 is the request code that the account screen uses for the Alipay form.
        assertEquals(301, toAlipay.requestCode);
        BindAlipay alipay = start(BindAlipay.class, toAlipay.intent);
        type(alipay, R.id.putZhiFubao, "sun.shifu@example.com");
        click(alipay, "立即绑定");
        toast("绑定成功!");
        assertTrue(alipay.isFinishing());
        // Robolectric does not pass setResult from a separately built activity back to its caller,
        // so receiveResult hands the form's result code and intent to the account screen here.
        shadowOf(accounts).receiveResult(toAlipay.intent, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
        assertEquals("已绑定", text(accounts, R.id.isBindZhiFuBao));

        accounts.findViewById(R.id.bindWeixin).performClick();
        ShadowActivity.IntentForResult toWeixin = shadowOf(accounts).getNextStartedActivityForResult();
        BindWeixin weixin = start(BindWeixin.class, toWeixin.intent);
        type(weixin, R.id.putWeixin, "wx_sun");
        click(weixin, "立即绑定");
        toast("绑定成功!");
        shadowOf(accounts).receiveResult(toWeixin.intent, shadowOf(weixin).getResultCode(), shadowOf(weixin).getResultIntent());
        assertEquals("已绑定", text(accounts, R.id.isBindWeixin));

        // A fresh account screen reads both bindings back from the server rather than from the
        // results delivered above.
        BindAcountActivity again = start(BindAcountActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(again, R.id.isBindWeixin).equals("已绑定"), 3000));
        assertEquals("已绑定", text(again, R.id.isBindZhiFuBao));
    }

    @Test
    public void accountsOfOtherDriversOrEmptyRefused() {
        // Driver 13800000001 binds wx_zhang first, so that driver 13800000005 can then be refused
        // the same account.
        saveLogin("13800000001", "123456");
        BindWeixin mine = start(BindWeixin.class, new Intent());
        type(mine, R.id.putWeixin, "wx_zhang");
        click(mine, "立即绑定");
        toast("绑定成功!");

        saveLogin("13800000005", "123456");
        BindAlipay alipay = start(BindAlipay.class, new Intent());
        // An empty field shows an error on the EditText instead of a toast and sends nothing.
        click(alipay, "立即绑定");
        assertEquals("支付宝账户不能为空!", error(alipay, R.id.putZhiFubao));
        type(alipay, R.id.putZhiFubao, "zhang.shifu@example.com");
        click(alipay, "立即绑定");
        toast("此账号已经被绑定!");
        // A refused binding leaves the form open so the driver can enter a different account.
        assertTrue(!alipay.isFinishing());

        BindWeixin weixin = start(BindWeixin.class, new Intent());
        click(weixin, "立即绑定");
        assertEquals("微信账户不能为空!", error(weixin, R.id.putWeixin));
        type(weixin, R.id.putWeixin, "wx_zhang");
        click(weixin, "立即绑定");
        toast("此账号已经被绑定!");
        assertTrue(!weixin.isFinishing());
    }

    @Test
    public void balanceShownAndWithdrawnOnWednesday() {
        saveLogin("13800000001", "123456");
        // The clock must be set before the screen starts, because the weekday is read when the
        // withdraw button is tapped.
        SystemClock.setCurrentTimeMillis(WEDNESDAY);
        BalanceActivity balance = start(BalanceActivity.class, new Intent());
        // With 320.50 available, withdrawing 150 leaves 170.50, which the balance screen started
        // below has to show.
        assertTrue(idleUntil(() -> text(balance, R.id.currentMoney).equals("320.50"), 3000));
        balance.findViewById(R.id.teTiXian).performClick();
        BalanceMoneyActivity cash = start(BalanceMoneyActivity.class, next(balance));
        type(cash, R.id.cashDrawalamount, "150");
        cash.findViewById(R.id.teCash).performClick();
        assertTrue(idleUntil(() -> popup() != null && popup().isShowing(), 3000));
        // The withdrawal is confirmed only through the popup's button, and the popup must be
        // dismissed afterwards.
        popup().getContentView().findViewById(R.id.te_ok_konw).performClick();
        assertTrue(!popup().isShowing());

        BalanceActivity after = start(BalanceActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(after, R.id.currentMoney).equals("170.50"), 3000));
    }

    @Test
    public void withdrawalRules() {
        // A wrong password means the balance screen gets a refusal rather than a balance, and the
        // withdraw tap then starts nothing.
        saveLogin("13800000001", "000000"); // no balance comes back
        SystemClock.setCurrentTimeMillis(WEDNESDAY);
        BalanceActivity refused = start(BalanceActivity.class, new Intent());
        toast("非法请求!");
        refused.findViewById(R.id.teTiXian).performClick();
        assertNull(next(refused));
        saveLogin("13800000001", "123456");
        // The open request of 100 lowers the shown balance from 320.50 to 220.50.
        api("sijitixian1", "13800000001", "balance", "100"); // a request still open
        SystemClock.setCurrentTimeMillis(WEDNESDAY);
        BalanceActivity balance = start(BalanceActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(balance, R.id.currentMoney).equals("220.50"), 3000));
        balance.findViewById(R.id.teTiXian).performClick();
        BalanceMoneyActivity cash = start(BalanceMoneyActivity.class, next(balance));
        // Expected toasts for an empty amount, an amount under the 100 minimum and 400, which is
        // more than 220.50.
        String[][] cases = {{"", "提现金额不能为空"}, {"50", "提现金额不能低于100"}, {"400", "现金余额不足!"}};
        for (String[] c : cases) {
            type(cash, R.id.cashDrawalamount, c[0]);
            cash.findViewById(R.id.teCash).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // 100 passes all three checks but is still refused, because the request filed above is
        // still open.
        type(cash, R.id.cashDrawalamount, "100");
        cash.findViewById(R.id.teCash).performClick();
        toast("已提交申请，请不要重复提交!");

        // On Thursday the weekday check comes before opening the withdrawal screen, so nothing is
        // started.
        SystemClock.setCurrentTimeMillis(THURSDAY);
        balance.findViewById(R.id.teTiXian).performClick();
        assertEquals("只有周三才能够提现哟！！", ShadowToast.getTextOfLatestToast());
        assertNull(next(balance));

        post("/operator/pay", "id", "8");
        saveLogin("13800000005", "123456");
        // THURSDAY plus six days is epoch day 13, the next Wednesday, so the weekday check passes
        // for the second driver.
        SystemClock.setCurrentTimeMillis(THURSDAY + 6 * 24 * 3600_000L);
        BalanceActivity other = start(BalanceActivity.class, new Intent());
        assertTrue(idleUntil(() -> text(other, R.id.currentMoney).equals("109.00"), 3000));
        other.findViewById(R.id.teTiXian).performClick();
        // The form opens, but the submission is refused because driver 13800000005 has no bound
        // account.
        BalanceMoneyActivity unbound = start(BalanceMoneyActivity.class, next(other));
        type(unbound, R.id.cashDrawalamount, "100");
        unbound.findViewById(R.id.teCash).performClick();
        toast("未绑定账号!");
    }

    @Test
    public void transactionRecordsSignIncomeAndExpense() {
        saveLogin("13800000001", "123456");
        // The "ids" extra selects which records are listed.
        TransactionRecordActivity records = start(TransactionRecordActivity.class, new Intent().putExtra("ids", "1"));
        ListView list = records.findViewById(R.id.mUserJiao);
        assertTrue(idleUntil(() -> list.getAdapter() != null, 3000));
        // The list has four rows. The sign is applied per row: order income is shown with "+" and
        // a withdrawal with "-".
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("订单收入 201806111400005", row(list, 1, R.id.contentMain));
        assertEquals("+40.00", row(list, 1, R.id.blanceMain));
        assertEquals("提现", row(list, 3, R.id.contentMain));
        assertEquals("-100.00", row(list, 3, R.id.blanceMain));
    }
}
