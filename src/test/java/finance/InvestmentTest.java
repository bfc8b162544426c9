/*
 * Drives the investment screens end to end through the static Phone helpers, filling forms by
 * field index and asserting on the flattened screen text. Each test boots the program, goes in
 * from the main menu and builds the accounts, policies or bonds it needs. It then checks both what
 * the screens show and the cash account's balance, read straight from the ledger in cents. The
 * helpers pause briefly and wait on screen text between steps, so each step assumes the screen
 * from the previous one has settled.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.Account;
import finance.ledger.InvestAccount;
import java.util.Calendar;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs 21, 23, 24 and 27: investment accounts, insurance, bonds and other investment accounts. */
public class InvestmentTest {
    @Before
    public void start() {
        boot();
        menu();
    }

    /** Back to the main menu as a list's 回菜单 does: stack emptied, list and item state cleared. */
    static void menu() {
        pause(300);
        home();
    }

    /**
     * Waits until the row is shown and pauses briefly before picking it, so the pick goes to the
     * list that has just appeared.
     */
    static void open(String row) {
        waitFor(row);
        pause(300);
        pick(row);
    }

    /**
     * The short pause lets the newly shown screen settle before the command is pressed on it.
     */
    static void cmd(String label) {
        pause(300);
        press(label);
    }

    /** Waits for a form (an item screen or an entry form) to be the current screen. */
    static String form() {
        // Polls every 20 ms for at most 10 seconds; on timeout it still returns the text of
        // whatever screen is up, so a wrong screen fails in the caller's assertion instead.
        long end = System.currentTimeMillis() + 10000;
        while (!(screen() instanceof Form) && System.currentTimeMillis() < end) pause(20);
        pause(100);
        return text();
    }

    /** Confirms a form whose handler answers with a waiting alert, and returns to the next screen. */
    static String okAlert(String expected) {
        cmd("确定");
        // The alert must be dismissed with OK before form() can see the screen behind it.
        waitFor(expected);
        press("OK");
        return form();
    }

    /** Confirms a form with an empty field and checks the code's own message. */
    static void refused(String message) {
        cmd("确定");
        // After OK the same entry form is back, so the caller can fill the missing field and
        // confirm again.
        waitFor(message);
        press("OK");
        form();
    }

    static void select(String row) {
        waitFor(row);
        pause(200);
        List l = (List) screen();
        // Both sides are flattened before matching, and every matching row gets
        // setSelectedIndex(true); in a single-choice list the last match is the one left selected.
        for (int i = 0; i < l.size(); i++) if (flat(l.getString(i)).indexOf(flat(row)) >= 0) l.setSelectedIndex(i, true);
    }

    static long cash() {
        // Account 1 is read from the ledger, not from the screen, and amounts are in cents, so
        // 2000.00 moved out lowers it by 200000.
        return new Account(1).getBalance();
    }

    /**
     * With null it stops at the investment account list; otherwise it also opens the named sub
     * list, such as the policy or bond account.
     */
    static void invest(String list) {
        menu();
        open("投资管理");
        waitFor("[投资账户]");
        if (list != null) open(list);
    }

    @Test
    public void openRegisterAndReorderAccounts() {
        invest(null);
        cmd("开户");
        form();
        // Confirming the blank form is refused before the name and the fee rate 0.25 are typed.
        refused("输入不能为空");
        type(1, "华泰A");
        type(4, "0.25");
        cmd("确定");
        waitFor("华泰A股票0.00");
        cmd("登记已有");
        // The registering form starts with the short-name field, shown empty.
        assertTrue(form().indexOf("1:简称：=") >= 0);
        type(1, "国信A");
        type(2, "1000");
        cmd("确定");
        // The registered account is listed after the opened one, with its 1000 as the balance in
        // the row text.
        String l6 = describe(waitFor("国信A股票1000.00"));
        assertTrue(l6.indexOf("华泰A") < l6.indexOf("国信A"));
        select("国信A");
        cmd("上移");
        // 上移 and 下移 redraw the same list without a new screen to wait for, so a fixed pause comes
        // before the order is read.
        pause(1000);
        l6 = text();
        assertTrue(l6, l6.indexOf("国信A") < l6.indexOf("华泰A"));
        select("国信A");
        cmd("下移");
        pause(1000);
        assertTrue(text().indexOf("华泰A") < text().indexOf("国信A"));
        open("国信A");
        waitFor("可用资金：1000.00");
        // No fee was typed for this account, yet its item screen shows 0.10%.
        assertTrue(text().indexOf("手续费:0.10%") >= 0);
    }

    @Test
    public void otherAccountBusinessEditCloseAndDelete() {
        menu();
        open("账务字典");
        open("投资品种");
        cmd("增加");
        form();
        type(0, "黄金");
        cmd("确定");
        waitFor("黄金");
        invest(null);
        cmd("开户");
        form();
        choose(0, "黄金");
        assertEquals(5, ((Form) screen()).size()); // the fee rate is only asked for stock accounts
        type(1, "金店");
        cmd("确定");
        open("金店黄金0.00");
        // The item screen lists its commands in order, the starred delete last.
        assertTrue(form().indexOf("<投资业务><注销帐户><修改信息><**删除账户>") >= 0);
        long before = cash();
        cmd("投资业务");
        form();
        choose(1, "资金转入");
        refused("输入不能为空");
        type(2, "2000");
        assertTrue(okAlert("操作成功").indexOf("市值：2000.00") >= 0);
        // The 2000.00 transferred in comes out of cash: 200000 cents.
        assertEquals(before - 200000, cash());
        cmd("投资业务");
        form();
        type(2, "150"); // 账面盈利
        assertTrue(okAlert("操作成功").indexOf("浮动盈亏：150.00") >= 0);
        cmd("注销帐户");
        waitFor("确认要注销");
        cmd("确认");
        // Closing is refused while the account still holds 2150.00, the 2000 put in plus the 150
        // of booked gain.
        waitFor("帐户余额不为0，不能注销！");
        press("OK");
        form();
        cmd("修改信息");
        form();
        type(0, "金铺");
        assertTrue(okAlert("操作成功").indexOf("帐户名称：金铺") >= 0);
        cmd("投资业务");
        form();
        choose(1, "资金转出");
        // 资金转出 is prefilled with the whole market value, 2000 + 150 = 2150.00, so confirming it
        // empties the account.
        assertTrue(text().indexOf("金额(元)：=2150.00") >= 0);
        assertTrue(okAlert("操作成功").indexOf("市值：0.00") >= 0);
        // Cash ends 15000 cents up: 200000 paid in, 215000 taken out.
        assertEquals(before + 15000, cash());
        cmd("注销帐户");
        waitFor("确认要注销");
        cmd("确认");
        // With a zero balance the close goes through and the account drops out of the list.
        waitFor("[投资账户]");
        pause(300);
        assertTrue(text().indexOf("金铺") < 0);
        cmd("开户");
        form();
        choose(0, "黄金");
        type(1, "银楼");
        cmd("确定");
        open("银楼");
        form();
        // An account that has had no business is removed outright with the starred delete.
        cmd("**删除账户");
        waitFor("确认要删除");
        cmd("确认");
        waitFor("[投资账户]");
        pause(300);
        assertTrue(text().indexOf("银楼") < 0);
    }

    @Test
    public void buyAndRegisterPolicies() {
        invest("保险帐户");
        waitFor("[全部保险]");
        long before = cash();
        cmd("投保");
        form();
        type(0, "意外险");
        type(3, "100000");
        // The premium, field 2, is still blank, so the form is refused.
        refused("输入不能为空");
        type(2, "200");
        cmd("确定");
        // Row text runs name, premium, then sum insured.
        waitFor("意外险200.00100000.00");
        cmd("投保");
        form();
        choose(1, "储蓄型");
        type(0, "养老保险");
        type(2, "1000");
        type(3, "50000");
        type(4, "10");
        choose(5, "年缴");
        type(8, "储蓄型年缴保单");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -2);
        c.add(Calendar.DATE, -1);
        date(9, c.getTime()); // 投保日期 two years and a day ago
        cmd("确定");
        waitFor("养老保险1000.0050000.00");
        // Cash falls by 1200.00: 200 for the first policy and a single 1000 premium for the
        // backdated yearly one, although two anniversaries have passed.
        assertEquals(before - 120000, cash());
        open("养老保险");
        String i6 = form();
        for (String s : new String[] {"保险名称：养老保险", "已缴费：1000.00", "保单价值：1000.00", "缴费方式：年缴",
                "总期数：10", "缴费账户：现金", "备注：储蓄型年缴保单", "<现金价值>"}) {
            assertTrue(s + " in\n" + i6, i6.indexOf(s) >= 0);
        }
        cmd("返回");
        waitFor("[全部保险]");
        cmd("登记已有");
        form();
        choose(1, "储蓄型");
        type(0, "教育金");
        // In the registering form the row ends up showing premium 1000 and sum 60000, while the
        // item shows 3000 paid over 3 of 18 periods.
        type(2, "60000");
        type(3, "3000");
        type(4, "1000");
        choose(5, "年缴");
        type(6, "3");
        type(7, "18");
        cmd("确定");
        open("教育金1000.0060000.00");
        i6 = form();
        assertTrue(i6, i6.indexOf("已缴费：3000.00") >= 0 && i6.indexOf("已缴期数：3") >= 0 && i6.indexOf("总期数：18") >= 0);
        assertEquals(before - 120000, cash()); // registering moves no money
        // Moves the start date to this year's anniversary and, if that has already passed, to next
        // year's; starting two years and a day back, this year's anniversary was yesterday, so the
        // expected memo date is normally next year's.
        c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        if (c.before(Calendar.getInstance())) c.add(Calendar.YEAR, 1);
        menu();
        cmd("财务备忘");
        open("保险缴费养老保险"); // the next yearly payment, not one a year ago
        i6 = form();
        // The memo writes year-month-day with the month made 1-based and no zero padding.
        assertTrue(i6, i6.indexOf("日期：" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE)) >= 0);
    }

    @Test
    public void policyBusinessCashValueTerminateAndDelete() {
        invest("保险帐户");
        waitFor("[全部保险]");
        cmd("投保");
        form();
        choose(1, "储蓄型");
        type(0, "分红险");
        type(2, "1000");
        type(3, "20000");
        type(4, "5");
        choose(5, "年缴");
        cmd("确定");
        open("分红险");
        form();
        // Read after 投保, so the first premium has already left cash.
        long before = cash();
        cmd("保险业务");
        form();
        // 保险业务 is prefilled with one premium.
        assertTrue(text().indexOf("金额：=1000.00") >= 0);
        assertTrue(okAlert("操作成功").indexOf("已缴费：2000.00") >= 0);
        // After this second payment 2000.00 has been paid in total, and cash drops another 100000.
        assertEquals(before - 100000, cash());
        cmd("现金价值");
        // The new cash value starts at the paid total.
        assertTrue(form().indexOf("新现金价值：=2000.00") >= 0);
        type(1, "");
        refused("请输入金额");
        // Investment account 1's market value is read before and after; raising the policy from
        // 2000 to 2500 adds 50000 cents.
        long value = new InvestAccount(1).getMarketValue();
        type(1, "2500");
        assertTrue(okAlert("操作成功").indexOf("保单价值：2500.00") >= 0);
        assertEquals(value + 50000, new InvestAccount(1).getMarketValue());
        cmd("修改信息");
        form();
        type(0, "分红险B");
        assertTrue(okAlert("操作成功").indexOf("保险名称：分红险B") >= 0);
        cmd("终止");
        waitFor("确认要终止");
        cmd("确认");
        // Termination is refused while the policy is still worth more than zero.
        waitFor("保险账户现金价值大于0,不能终止!");
        press("OK");
        form();
        cmd("保险业务");
        form();
        choose(1, "领取");
        type(2, "2500");
        assertTrue(okAlert("操作成功").indexOf("保单价值：0.00") >= 0);
        // Net cash: 100000 paid as premium, 250000 drawn, so +150000.
        assertEquals(before + 150000, cash());
        cmd("终止");
        waitFor("确认要终止");
        cmd("确认");
        waitFor("[全部保险]");
        pause(300);
        assertTrue(text().indexOf("分红险") < 0);
        cmd("交易流水");
        waitFor("[交易流水]");
        String l30 = text();
        // Both flow entries carry the renamed policy name.
        assertTrue(l30, l30.indexOf("保险领取2500.00分红险B") >= 0 && l30.indexOf("缴保费1000.00分红险B") >= 0);
        cmd("返回");
        waitFor("[全部保险]");
        cmd("登记已有");
        form();
        type(0, "医疗险");
        type(2, "300");
        type(3, "20000");
        cmd("确定");
        open("医疗险");
        form();
        // A registered policy with no business is removed with the starred delete.
        cmd("**删除保险");
        waitFor("确认");
        cmd("确认");
        waitFor("[全部保险]");
        pause(300);
        assertTrue(text().indexOf("医疗险") < 0);
    }

    @Test
    public void bondsBuyRegisterInterestEditRedeemAndDelete() {
        invest("债券帐户");
        waitFor("[全部债券]");
        long before = cash();
        cmd("购买");
        form();
        type(0, "10000");
        type(2, "3.5");
        type(3, "36");
        type(6, "国债");
        // The price, field 1, is still blank.
        refused("输入不能为空");
        type(1, "99999999");
        // A price beyond the cash balance is refused before anything is bought.
        refused("账户余额不足!");
        type(1, "9800");
        cmd("确定");
        waitFor("国债10000.003.50");
        // After the two refusals exactly one bond row exists, so neither refused attempt left a
        // bond behind.
        assertEquals(1, countRows("国债"));
        // Only the price paid, 9800, leaves cash, not the 10000 face value.
        assertEquals(before - 980000, cash());
        cmd("登记已有");
        form();
        type(0, "5000");
        type(1, "5000");
        type(2, "100");
        type(3, "4");
        type(4, "12");
        type(6, "企债");
        cmd("确定");
        waitFor("企债5000.004.00");
        open("国债");
        form();
        cmd("计息");
        form();
        type(3, "");
        refused("输入不能为空");
        type(3, "350");
        // The 350 of interest is booked as cashed in.
        assertTrue(okAlert("操作成功").indexOf("已兑现：350.00") >= 0);
        cmd("修改信息");
        form();
        choose(6, "招商银行");
        type(7, "改了");
        String i7 = okAlert("操作成功");
        // Only the institution and the note change; the custody account stays cash.
        assertTrue(i7, i7.indexOf("购买机构：招商银行") >= 0 && i7.indexOf("托管账户：现金") >= 0 && i7.indexOf("备注：改了") >= 0);
        cmd("兑付");
        form();
        type(1, "4000");
        type(2, "4100");
        // A partial redemption: 4000 of face paid out as 4100, which leaves 6000 of face.
        assertTrue(okAlert("操作成功").indexOf("票面金额：6000.00") >= 0);
        cmd("兑付");
        form();
        type(2, "6200");
        // Redeeming the remaining 6000 face for 6200 closes the bond and goes back to the list.
        cmd("确定");
        waitFor("[全部债券]");
        pause(300);
        assertEquals(0, countRows("国债"));
        // Cash: 980000 out, then 35000 of interest and 410000 and 620000 of redemptions back.
        assertEquals(before - 980000 + 35000 + 410000 + 620000, cash());
        cmd("交易流水");
        waitFor("兑付债券6200.00国债");
        assertTrue(text().indexOf("购买债券9800.00国债") >= 0);
        cmd("返回");
        waitFor("[全部债券]");
        cmd("盈亏记录");
        open("国债850.00债券");
        // Profit is 350 + 4100 + 6200 − 9800 = 850, and 850 / 9800 gives 8.67%.
        assertTrue(form().indexOf("收益率(%)：8.67") >= 0);
        cmd("返回");
        waitFor("[盈亏记录]");
        invest("债券帐户");
        open("企债");
        form();
        cmd("**删除债券");
        waitFor("确认");
        cmd("确认");
        waitFor("[全部债券]");
        pause(300);
        assertEquals(0, countRows("企债"));
    }

    /**
     * Unlike select, only the row text is flattened, so the argument must already be in flattened
     * form.
     */
    static int countRows(String row) {
        List l = (List) screen();
        int n = 0;
        for (int i = 0; i < l.size(); i++) if (flat(l.getString(i)).indexOf(row) >= 0) n++;
        return n;
    }
}
