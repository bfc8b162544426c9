/*
 * Drives the bookkeeping application through its phone screens with the statically imported Phone
 * helpers, covering expense and income entry, the POS batch, browsing, editing and deleting
 * entries, each search way, subject totals and the expense rules. Each test starts from menu() on
 * a cleared main menu. Entries made by earlier tests stay stored, so the tests read balances and
 * month totals first and then assert differences. balance reads an account off 存款管理 in cents, and
 * monthTotal reads MonthReport, where the tests expect expenses under code 2 and income under code
 * 1.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.MonthReport;
import finance.state.AppState;
import finance.ui.FormController;
import finance.ui.ItemScreen;
import finance.ui.RecordListScreen;
import finance.ui.Reportable;
import finance.util.CalendarDate;
import java.util.Date;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.Test;

/** Jobs 5-10: expense, income, POS batch, browse/edit/delete, search and subject totals. */
public class BookkeepingTest {
    /**
     * Static so it outlives the per-test instances JUnit creates; once set, later tests in the
     * same run skip opening 工资卡.
     */
    private static boolean card;

    /** Main menu with an empty view stack, as 回菜单 leaves it; a second account 工资卡 exists. */
    @Before
    public void menu() {
        boot();
        // what 回菜单 and 返回 clear on their way to the menu
        AppState.viewStack.removeAllElements();
        FormController.reset();
        RecordListScreen.reset();
        ItemScreen.clearState();
        home();
        // home() may return while the old menu is still shown; wait for the one just built
        for (int i = 0; i < 250 && screen() != Reportable.listScreen; i++) pause(20);
        // The account is opened through the screens with 2000 in item 1 and the name in item 3,
        // and menu() is then called again with the flag set to land on a clean main menu.
        if (!card) {
            card = true;
            pick("存款管理");
            waitFor("现金");
            press("开户");
            waitFor("[新增账户]");
            type(1, "2000");
            type(3, "工资卡");
            press("确定");
            waitFor("工资卡[2000.00]");
            menu();
        }
    }

    private static void has(String s) {
        assertTrue("no " + s + " in\n" + text(), text().indexOf(flat(s)) >= 0);
    }

    private static void hasNot(String s) {
        assertTrue(s + " in\n" + text(), text().indexOf(flat(s)) < 0);
    }

    /**
     * Waits for the text and for the handler thread that showed it to end: commands pressed while
     * it runs are dropped, as on a phone.
     */
    private static Displayable done(String text) {
        Displayable d = waitFor(text);
        idle();
        return d;
    }

    /** Waits for an alert's text and dismisses it with its OK. */
    private static void ok(String msg) {
        Displayable alert = done(msg);
        press("OK");
        // Polls up to 250 times at 20 ms, about five seconds, until the alert is no longer the
        // current screen, so the next step does not act on it.
        for (int i = 0; i < 250 && screen() == alert; i++) pause(20);
    }

    /** Balance of a deposit account in cents, read off 存款管理; ends on the main menu. */
    private long balance(String name) {
        menu();
        pick("存款管理");
        waitFor(name + "[");
        String t = text();
        int i = t.indexOf(name + "[");
        // The balance is the text between name[ and the next ]; for example 工资卡[2000.00] gives
        // 2000.00, and Math.round turns 2000.00 * 100 into 200000 without truncating a double that
        // falls just below it.
        String v = t.substring(i + name.length() + 1, t.indexOf(']', i));
        menu();
        return Math.round(Double.parseDouble(v) * 100);
    }

    private static int monthTotal(int code) {
        return new MonthReport(CalendarDate.today()).getValue(code);
    }

    private static String yuan(long cents) {
        // Formats cents as the screens show money: 1250 gives 12.50 and 5 gives 0.05.
        return cents / 100 + "." + String.format("%02d", cents % 100);
    }

    /** Highlights a list row without selecting it, for the list's own commands. */
    private static void highlight(String row) {
        List l = (List) screen();
        // Sets the selection on each row whose text contains row, comparing after flat.
        for (int i = 0; i < l.size(); i++) if (flat(l.getString(i)).indexOf(row) >= 0) l.setSelectedIndex(i, true);
    }

    private static Date daysAgo(int n) {
        // n may be negative for a future day, so daysAgo(-1) is tomorrow; the long constant keeps
        // n * 86400000 from overflowing int.
        return new Date(System.currentTimeMillis() - n * 86400000L);
    }

    /**
     * Most ledger steps start from this list, titled [收支流水].
     */
    private static void ledger() {
        pick("记帐查询");
        waitFor("[收支流水]");
    }

    @Test
    public void expenseFromMenuAndFromLedger() {
        // Starting figures are read first because other tests may already have saved entries.
        long cash = balance("现金"), card = balance("工资卡");
        int spent = monthTotal(2);
        press("支出记账");
        waitFor("[支出记账]");
        press("确定");
        // An empty form is refused before any field is filled.
        ok("输入不能为空！");
        waitFor("[支出记账]");
        choose(0, "生活费用");
        choose(1, "水电煤");
        type(2, "12.50");
        type(4, "电费");
        press("确定");
        done("操作成功完成!");
        press("继续记账");
        waitFor("[支出记账]");
        // the amount is cleared and the account shows its new balance
        has("金额(元)：=\n");
        has("现金" + yuan(cash - 1250));
        home();
        ledger();
        press("支出记账");
        waitFor("[支出记账]");
        choose(0, "生活费用");
        choose(1, "宽带");
        type(2, "30");
        choose(3, "工资卡");
        press("确定");
        done("操作成功完成!");
        press("返回");
        waitFor("宽带30.00");
        has("水电煤12.50");
        pick("水电煤12.50");
        waitFor("[流水信息]");
        has("生活费用->水电煤");
        has("说明：电费");
        // Only the first 12.50 comes from 现金; the 30.00 goes to 工资卡, while the month's spending
        // grows by both, 1250 + 3000 = 4250 cents.
        assertEquals(cash - 1250, balance("现金"));
        assertEquals(card - 3000, balance("工资卡"));
        assertEquals(spent + 4250, monthTotal(2));
    }

    @Test
    public void incomeFromMenuAndFromLedger() {
        long cash = balance("现金");
        int earned = monthTotal(1);
        press("收入记账");
        waitFor("[收入记账]");
        type(1, "0");
        press("确定");
        ok("金额输入错误！");
        waitFor("[收入记账]");
        choose(0, "福利");
        type(1, "1000");
        type(3, "过节费");
        press("确定");
        done("操作成功完成!");
        // Saved from the main menu, the form returns to [主菜单]; opened from the ledger, the next
        // one returns to the ledger list.
        waitFor("[主菜单]");
        ledger();
        press("收入记账");
        waitFor("[收入记账]");
        choose(0, "补贴");
        type(1, "120.30");
        press("确定");
        waitFor("补贴120.30");
        has("福利1000.00");
        List l = (List) screen();
        // Starting at row 1, each row holding one of the two new entries must carry an image.
        for (int i = 1; i < l.size(); i++) {
            String row = flat(l.getString(i));
            if (row.indexOf("福利1000.00") >= 0 || row.indexOf("补贴120.30") >= 0) assertNotNull(row, l.getImage(i));
        }
        // 1000.00 + 120.30 is 112030 cents, all into 现金.
        assertEquals(cash + 112030, balance("现金"));
        assertEquals(earned + 112030, monthTotal(1));
    }

    @Test
    public void posBatchSavedTogetherAndDiscardAsks() {
        long cash = balance("现金");
        // The batch is dated yesterday below, so its total is read from yesterday's month, which
        // differs from today's on the first of a month.
        MonthReport yesterday = new MonthReport(new CalendarDate(daysAgo(1)));
        int spent = yesterday.getValue(2);
        press("pos记账");
        waitFor("[pos支出记账]");
        has("共0笔,金额合计：0.00");
        // Saving with no amount only alerts, and 返回 goes back to the form.
        press("保存");
        done("请输入金额！");
        press("返回");
        waitFor("[pos支出记账]");
        choose(0, "物品购置");
        choose(1, "家具");
        type(2, "10.50");
        type(3, "凳子");
        press("保存");
        done("已经记录,请选择下一步操作");
        press("继续");
        waitFor("共1笔,金额合计：10.50");
        choose(0, "物品购置");
        choose(1, "工具");
        type(2, "4");
        press("保存");
        done("已经记录");
        press("继续");
        waitFor("共2笔,金额合计：14.50");
        // 放弃 asks first, and 返回记帐 keeps both queued entries.
        press("放弃");
        waitFor("您要放弃录入数据并退出吗？");
        press("返回记帐");
        waitFor("共2笔,金额合计：14.50");
        press("保存");
        done("请输入金额！");
        press("返回");
        waitFor("[pos支出记账]");
        press("保存");
        done("请输入金额！");
        // 结束保存 opens the save-all step, marked by <全部保存>.
        press("结束保存");
        waitFor("<全部保存>");
        // back to the entry form: its save-all and return commands go away
        press("返回记帐");
        waitFor("说明：");
        // the same form is shown again a moment later; an alert shown before that would be covered
        pause(300);
        hasNot("<全部保存>");
        hasNot("<返回记帐>");
        press("保存");
        done("请输入金额！");
        press("结束保存");
        waitFor("<全部保存>");
        has("共2笔,金额合计：14.50");
        choose(0, "现金");
        // a future date is refused and the form still saves afterwards
        date(1, daysAgo(-1));
        press("全部保存");
        ok("日期不能大于今天！");
        waitFor("<全部保存>");
        date(1, daysAgo(1));
        press("全部保存");
        done("操作成功完成!");
        waitFor("[主菜单]");
        // 10.50 + 4.00 is 1450 cents, taken from 现金 only when 全部保存 succeeds.
        assertEquals(cash - 1450, balance("现金"));
        assertEquals(spent + 1450, new MonthReport(new CalendarDate(daysAgo(1))).getValue(2));
        ledger();
        press("查询流水");
        waitFor("[查询流水]");
        choose(0, "按日期");
        date(1, daysAgo(1));
        press("确定");
        waitFor("家具10.50");
        has("工具4.00");
        pick("家具10.50");
        waitFor("说明：凳子");

        // from the ledger: discarding asks, then drops the queue and saves nothing
        menu();
        ledger();
        press("pos支出");
        waitFor("[pos支出记账]");
        // Only the amount is typed, so subject and account keep what the form offers.
        type(2, "99.99");
        press("保存");
        done("已经记录");
        press("继续");
        waitFor("共1笔");
        press("放弃");
        waitFor("您要放弃录入数据并退出吗？");
        press("确认放弃");
        waitFor("[收支流水]");
        // The discarded 99.99 reaches neither the ledger nor the balance.
        hasNot("99.99");
        assertEquals(cash - 1450, balance("现金"));
    }

    @Test
    public void browseEditAndDeleteEntries() {
        long cash = balance("现金"), card = balance("工资卡");
        int spent = monthTotal(2), earned = monthTotal(1);
        press("支出记账");
        waitFor("[支出记账]");
        choose(0, "休闲娱乐");
        choose(1, "旅游");
        type(2, "61.50");
        type(4, "门票");
        press("确定");
        done("操作成功完成!");
        press("返回");
        waitFor("[主菜单]");
        press("收入记账");
        waitFor("[收入记账]");
        choose(0, "年终奖");
        type(1, "500");
        press("确定");
        waitFor("[主菜单]");

        // edit the expense: other subject, amount and account (mode 1025)
        ledger();
        pick("旅游61.50");
        waitFor("[流水信息]");
        has("金额：61.50");
        press("修改");
        waitFor("[修改流水]");
        has("金额(元)：=61.50");
        // Emptying the amount makes the edit refuse with 请输入金额！.
        type(2, "");
        press("确定");
        ok("请输入金额！");
        waitFor("[修改流水]");
        choose(1, "健身");
        type(2, "80");
        choose(3, "工资卡");
        press("确定");
        ok("操作成功完成!");
        waitFor("健身");
        has("金额：80.00");
        // After the edit, 现金 shows only the +500.00 income, and 工资卡 carries the 80.00 expense.
        assertEquals(cash + 50000, balance("现金"));
        assertEquals(card - 8000, balance("工资卡"));
        // the search by the new subject finds the entry
        query("按科目", "支出", "休闲娱乐", "健身");
        waitFor("健身80.00");
        menu();

        // edit the income (mode 1026)
        ledger();
        pick("年终奖500.00");
        waitFor("[流水信息]");
        press("修改");
        waitFor("[修改收入流水]");
        type(1, "450");
        press("确定");
        ok("操作成功完成!");
        waitFor("金额：450.00");
        // The income cut to 450 leaves 现金 up 45000 cents; the month's spending counts the edited
        // 80.00, not 61.50.
        assertEquals(cash + 45000, balance("现金"));
        assertEquals(spent + 8000, monthTotal(2));
        assertEquals(earned + 45000, monthTotal(1));

        // delete the expense: asks first, then the money goes back
        ledger();
        pick("健身80.00");
        waitFor("[流水信息]");
        press("删除");
        waitFor("确认要删除流水吗？");
        // 取消 keeps the entry; only 确认 deletes it.
        press("取消");
        waitFor("[流水信息]");
        press("删除");
        waitFor("确认要删除流水吗？");
        press("确认");
        waitFor("[收支流水]");
        hasNot("健身80.00");
        has("年终奖450.00");
        // Deleting gives the 80.00 back to 工资卡 and takes it off the month's spending.
        assertEquals(card, balance("工资卡"));
        assertEquals(spent, monthTotal(2));
    }

    /** Each search way; entries made here differ in subject, date, account, amount and memo. */
    @Test
    public void searchEachWay() {
        // Three entries with distinct amounts: 31.11 from 工资卡 dated two days ago, 42.22 from 现金
        // today, and income 53.33 with memo 红包, so each search way should find exactly one of
        // them.
        press("支出记账");
        waitFor("[支出记账]");
        choose(1, "干果零食");
        type(2, "31.11");
        choose(3, "工资卡");
        type(4, "瓜子");
        date(5, daysAgo(2));
        press("确定");
        done("操作成功完成!");
        press("继续记账");
        waitFor("[支出记账]");
        choose(0, "出行交通");
        choose(1, "停车费");
        type(2, "42.22");
        choose(3, "现金");
        type(4, "停车");
        date(5, new Date());
        press("确定");
        done("操作成功完成!");
        press("返回");
        waitFor("[主菜单]");
        press("收入记账");
        waitFor("[收入记账]");
        choose(0, "礼金");
        type(1, "53.33");
        type(3, "红包");
        press("确定");
        waitFor("[主菜单]");

        search("按科目", "31.11", "支出", "日常费用", "干果零食");
        search("按科目", "42.22", "支出", "出行交通");
        search("按科目", "53.33", "收入");
        search("按日期", "31.11", daysAgo(2));
        // The range from three days ago to yesterday holds only the entry dated two days ago.
        search("按时间段", "31.11", daysAgo(3), daysAgo(1));
        search("按支付账户", "31.11", "工资卡");
        search("按金额", "42.22", "42", "43");
        search("按说明", "53.33", "红包");
        // Yesterday to today under 出行交通 leaves out the 31.11 entry, which is older, and the 53.33
        // income.
        search("按时间+科目", "42.22", daysAgo(1), new Date(), "支出", "出行交通");

        // Each refused query checks its own message: a future date, a reversed range, a minimum
        // above the maximum, a missing amount and an empty memo.
        query("按日期", daysAgo(-1));
        ok("不能查询未来日期");
        query("按时间段", daysAgo(1), daysAgo(3));
        ok("结束日期必须大于开始日期");
        query("按金额", "43", "42");
        ok("最小金额不能大于最大金额！");
        query("按金额", "", "42");
        ok("请输入金额！");
        query("按说明", "");
        ok("输入不能为空！");
        waitFor("[查询流水]");
        // the refused query leaves nothing behind: the same form then finds the memo
        type(1, "停车");
        press("确定");
        waitFor("42.22");
        has("[查询流水]");
    }

    /** Fills 查询流水 with the way and its inputs (dates, texts, then subject choices) and confirms. */
    private void query(String way, Object... in) {
        menu();
        ledger();
        press("查询流水");
        waitFor("[查询流水]");
        choose(0, way);
        int item = 1;
        for (Object o : in) {
            // Each argument fills the next item from 1: dates through date(), any text for 按金额 or
            // 按说明 through type(), and anything else as a choice.
            if (o instanceof Date) date(item, (Date) o);
            else if (way.equals("按金额") || way.equals("按说明")) type(item, (String) o);
            else choose(item, (String) o);
            item++;
        }
        press("确定");
    }

    /** The search shows the entry of this amount and none of the other two made above. */
    private void search(String way, String amount, Object... in) {
        query(way, in);
        waitFor(amount);
        has("[查询流水]");
        // The other two amounts must be absent, so a way that matches too much fails.
        for (String a : new String[] {"31.11", "42.22", "53.33"}) if (!a.equals(amount)) hasNot(a);
    }

    @Test
    public void subjectTotalsDrillToEntries() {
        press("支出记账");
        waitFor("[支出记账]");
        choose(0, "教育培训");
        choose(1, "培训");
        type(2, "88");
        press("确定");
        done("操作成功完成!");
        press("继续记账");
        waitFor("[支出记账]");
        choose(0, "教育培训");
        choose(1, "考证");
        type(2, "12");
        press("确定");
        done("操作成功完成!");
        press("返回");
        waitFor("[主菜单]");
        ledger();
        press("科目统计");
        waitFor("[科目统计]");
        // Confirming the form as offered gives the summary with income, spending and 净收入 rows.
        press("确定");
        waitFor("[科目汇总]");
        has("收入");
        has("净收入");
        pick("支出");
        // 88 + 12 makes the subject total 100.00, and picking it lists both sub-subjects.
        waitFor("教育培训100.00");
        hasNot("净收入");
        pick("教育培训100.00");
        waitFor("考证12.00");
        has("培训88.00");
        // highlight leaves the sub-subject list open, so 科目流水 acts on 考证 alone.
        highlight("考证12.00");
        press("科目流水");
        waitFor("[科目流水]");
        has("考证12.00");
        hasNot("培训88.00");
        pick("考证12.00");
        waitFor("教育培训->考证");
        // Each 返回 steps back one level: entry, 科目流水, sub-subject list, subject list.
        press("返回");
        waitFor("[科目流水]");
        press("返回");
        waitFor("培训88.00");
        press("返回");
        waitFor("教育培训100.00");

        menu();
        ledger();
        press("科目统计");
        waitFor("[科目统计]");
        choose(0, "统计单个科目");
        choose(3, "支出");
        choose(4, "教育培训");
        press("确定");
        // 统计单个科目 shows its total inside the form itself.
        waitFor("统计金额=100.00");
        // An end date of tomorrow is refused, then a start of yesterday with an end three days ago
        // is refused as reversed.
        date(2, daysAgo(-1));
        press("确定");
        ok("不能查询未来日期");
        date(1, daysAgo(1));
        date(2, daysAgo(3));
        press("确定");
        ok("结束日期必须大于开始日期");
        waitFor("[科目统计]");
    }

    /** The checks an expense passes: balance, date, and the monthly plan limit's warning. */
    @Test
    public void expenseRulesAndPlanLimit() {
        long card = balance("工资卡");
        press("支出记账");
        waitFor("[支出记账]");
        // 99999 yuan exceeds the balance of 工资卡; neither this nor the future date saves anything,
        // as the balance check after them confirms.
        type(2, "99999");
        choose(3, "工资卡");
        press("确定");
        ok("账户余额不足!");
        waitFor("[支出记账]");
        type(2, "1");
        date(5, daysAgo(-1));
        press("确定");
        ok("日期不能大于今天！");
        waitFor("[支出记账]");
        assertEquals(card, balance("工资卡"));

        pick("账务字典");
        waitFor("理财计划");
        pick("理财计划");
        waitFor("[支出监控]");
        // A monthly limit of 100.00 is set on 物品购置 and 电器.
        press("增加");
        waitFor("[增加监控]");
        choose(0, "物品购置");
        choose(1, "电器");
        type(2, "100");
        press("确定");
        waitFor("电器100.00");
        menu();
        press("支出记账");
        waitFor("[支出记账]");
        choose(0, "物品购置");
        choose(1, "电器");
        type(2, "60");
        press("确定");
        // 60 within the limit reports what was spent so far and the limit; a second 60 makes
        // 120.00, shown as over budget.
        done("本月已经支出:60.00");
        has("计划限额：100.00");
        press("继续记账");
        waitFor("[支出记账]");
        choose(0, "物品购置");
        choose(1, "电器");
        type(2, "60");
        press("确定");
        waitFor("本月支出(超支):120.00");
    }
}
