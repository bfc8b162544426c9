/*
 * Drives the finance MIDlet's report screens end to end with the statically imported Phone
 * helpers. It books entries, accounts, loans, assets, memos and budgets through the same forms a
 * user fills in, then reads amounts back out of the rendered screen text. Navigation helpers wait
 * until the displayed screen object changes before going on. submit() coordinates with the form
 * handler's thread through the DatabaseBackup class lock and FormController's static mode field,
 * read by reflection. The booking and balance sheet tests read baselines before they book and then
 * assert differences, so data already in the store does not upset the sums.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.MonthReport;
import finance.state.AppState;
import finance.ui.RecordListScreen;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import org.junit.Test;

/** Jobs 11-15: current-month report, month and year reports, balance sheets, memos and budgets. */
public class ReportsTest {
    /**
     * Milliseconds in one day (86,400,000), used to place memo dates relative to the current time.
     */
    private static final long DAY = 24L * 3600 * 1000;

    // ---- helpers ----

    private static Object field(Class<?> c, String name) {
        try {
            // Reads a static field by name, private or not, because get is called with null. Any
            // reflection failure is rethrown unchecked, so the test fails at once.
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the display has handled every screen change queued so far. */
    private static void drain() {
        // The flag is a one-element array so the anonymous Runnable can set it. callSerially runs
        // the Runnable after the events already queued, so the flag turns true only once those
        // have been handled.
        final boolean[] idle = new boolean[1];
        AppState.display.callSerially(new Runnable() {
            public void run() {
                idle[0] = true;
            }
        });
        // Gives up silently after about 1000 × 5 ms = 5 s; the caller's next wait then reports
        // whatever screen is stuck.
        for (int i = 0; i < 1000 && !idle[0]; i++) pause(5);
    }

    /**
     * Presses 确定 on a form whose handler runs on its own thread behind a queued "正在处理中..."
     * alert. MicroEmulator shows that alert late and the handler's own alert at once, so the
     * handler is held at its first store access until the alert is up; a handler that answers
     * without the store gets its covered alert shown again, in front of the form, as a phone would.
     */
    private static void submit() {
        // Kept so that an alert hidden behind the processing alert can be shown again in front of
        // this form.
        Displayable form = screen();
        // Holding this monitor while pressing keeps the handler from getting past its first store
        // access until the queued events have drained, which puts the processing alert up first.
        synchronized (DatabaseBackup.class) {
            press("确定");
            drain();
        }
        Class<?> fc;
        try {
            // FormController is looked up by name, and its static byte mode is polled until it
            // reads 0, for at most about 1000 × 10 ms = 10 s.
            fc = Class.forName("finance.ui.FormController");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < 1000 && ((Byte) field(fc, "mode")).byteValue() != 0; i++) pause(10);
        drain();
        // Alert's static nextDisplayable is the screen that follows the current alert. If the
        // processing alert is on top and that follower is a different alert, the handler's answer
        // is hidden, so it is put in front of the form again.
        Object covered = field(Alert.class, "nextDisplayable");
        if (text().indexOf("正在处理中") >= 0 && covered instanceof Alert && covered != screen()) {
            AppState.display.setCurrent((Alert) covered, form);
        }
    }

    /** A freshly built main menu with nothing stacked, as a list's 回菜单 leaves it. */
    private static void menu() {
        boot();
        home();
    }

    private static Displayable changed(Displayable old) {
        // The check is by object identity, so a screen rebuilt as a new object counts as changed
        // even if it looks the same. It polls up to 1500 × 10 ms = 15 s, and the failure message
        // carries the current screen's text.
        for (int i = 0; i < 1500 && screen() == old; i++) pause(10);
        assertNotSame("screen did not change:\n" + text(), old, screen());
        return screen();
    }

    /** Presses a command and waits for the next screen. */
    private static void go(String command) {
        Displayable old = screen();
        press(command);
        changed(old);
    }

    /** Opens a list row and waits for the next screen. */
    private static void open(String row) {
        Displayable old = screen();
        pick(row);
        changed(old);
    }

    private static void report(String entry) {
        // Every report starts from a freshly built menu, so no earlier screen stack affects where
        // 报表中心 leads.
        menu();
        open("报表中心");
        open(entry);
    }

    /** The amounts (in cents) of the first line holding the label, 0 if there is none. */
    private static long[] amounts(String label) {
        // Takes the first line holding the label after flat() is applied to the label; later lines
        // with the same label are ignored.
        String[] lines = text().split("\n");
        for (int i = 0; i < lines.length; i++) {
            int at = lines[i].indexOf(flat(label));
            if (at >= 0) {
                // Only text after the label is scanned, so digits inside the label are not read.
                // Each amount needs exactly two decimals and may carry a minus sign. For example,
                // "书籍80.00 200.00" gives {8000, 20000, 0, 0}.
                Matcher m = Pattern.compile("-?[0-9]+\\.[0-9]{2}").matcher(lines[i].substring(at + flat(label).length()));
                long[] r = new long[4];
                // Rounding rather than truncating keeps values like 45.60, whose double times 100
                // may fall just below 4560, at exactly 4560 cents. At most four amounts are taken,
                // and any missing ones stay 0.
                for (int k = 0; k < 4 && m.find(); k++) r[k] = Math.round(Double.parseDouble(m.group()) * 100);
                return r;
            }
        }
        return new long[4];
    }

    private static long cents(String label) {
        return amounts(label)[0];
    }

    /** Books an entry through the main menu's 支出记账 or 收入记账 form. */
    private static void book(String form, String group, String subject, String amount) {
        // Each booking starts from a fresh menu, so the caller's current screen does not matter.
        menu();
        go(form);
        waitFor("[" + form + "]");
        int at = 0;
        // The expense form has a group choice at item 0, which pushes subject and amount down one
        // item. The income form starts with the subject, and its group argument is ignored, so
        // callers pass null.
        if (form.equals("支出记账")) {
            choose(0, group);
            at = 1;
        }
        choose(at, subject);
        type(at + 1, amount);
        submit();
        // Waiting for the success text makes a refused booking fail here rather than in a later
        // sum.
        waitFor("操作成功完成");
    }

    // ---- job 11: current-month report ----

    @Test
    public void currentMonthReportShowsBookedEntriesByLevel() {
        report("日常收支表");
        // Baselines from before this test's bookings, so the assertions below compare differences
        // only.
        long income = cents("收入"), expense = cents("支出");

        menu();
        go("支出记账");
        // An empty amount is submitted first to check that the form refuses it.
        type(2, "");
        submit();
        waitFor("输入不能为空");
        // Expenses booked: 12.50 + 100 = 112.50, i.e. 11250 cents. The income of 3000 below is
        // 300000 cents.
        book("支出记账", "出行交通", "公交车", "12.50");
        book("支出记账", "出行交通", "出租车", "100");
        book("收入记账", null, "年终奖", "3000");

        report("日常收支表");
        // The month report title comes from the model's stored date, the month being reported.
        String title = "[" + AppState.model.expiryDate.getYear() + "-" + AppState.model.expiryDate.getMonth() + "月报]";
        waitFor(title);
        assertEquals(income + 300000, cents("收入"));
        assertEquals(expense + 11250, cents("支出"));
        // Net income is income minus expense. With zero baselines that is 300000 − 11250 = 288750
        // cents.
        assertEquals(income + 300000 - expense - 11250, cents("净收入"));
        Displayable top = screen();
        pick("净收入"); // summary rows open nothing
        pause(300);
        assertSame(top, screen());

        // Drills down from expense to category to subject, each level showing the totals of the
        // one below.
        open("支出");
        assertEquals(11250, cents("出行交通"));
        open("出行交通");
        assertEquals(1250, cents("公交车"));
        assertEquals(10000, cents("出租车"));
        // The highlighted row picks the subject whose journal is shown, so only the taxi entry may
        // appear and the bus entry must not.
        highlight("出租车");
        go("科目流水");
        waitFor("[科目流水]");
        assertTrue(text(), text().indexOf("出租车100.00") >= 0);
        assertTrue(text(), text().indexOf("公交车") < 0);
        // Three steps back leave the journal, the category and the expense level, returning to the
        // month report.
        go("返回");
        go("返回");
        go("返回");
        waitFor(title);
        open("收入");
        assertEquals(300000, cents("年终奖"));
        Displayable incomes = screen();
        pick("年终奖"); // the income level is the last one
        pause(300);
        assertSame(incomes, screen());
    }

    // ---- job 12: month and year reports written by the date rollover ----

    @Test
    public void rolloverArchivesMonthAndYearWithTheirEntries() {
        book("收入记账", null, "礼金", "777");
        book("支出记账", "休闲娱乐", "娱乐", "45.60");
        CalendarDate today = CalendarDate.today();
        // Label for the current month as the month and year lists show it.
        String month = today.getYear() + "年" + today.getMonth() + "月";

        report("日常收支表");
        go("月报");
        waitFor("[月报列表]");
        Displayable months = screen();
        pick("报表月份"); // the header row opens nothing
        pause(300);
        assertSame(months, screen());
        open(month);
        open("收入");
        assertEquals(77700, cents("礼金"));

        // the program is started again after the stored date went back to the end of last year
        menu();
        // Stores 31 December of last year as the last-used date, then rolls forward to today as a
        // later start would.
        CalendarDate last = CalendarDate.today();
        last.setDay((byte) 31);
        last.setMonth((byte) 12);
        last.setYear((short) (last.getYear() - 1));
        AppState.model.expiryDate = last;
        AppState.update(CalendarDate.today());
        // The packed form confirms the stored date now equals today.
        assertEquals(today.toPacked(), AppState.model.expiryDate.toPacked());

        report("日常收支表");
        open("收入");
        // The bookings made before the rollover have moved into the archive, so the current month
        // shows none of them.
        assertTrue("the new month starts empty:\n" + text(), text().indexOf("礼金") < 0);

        go("月报");
        waitFor("[月报列表]");
        List l = (List) screen();
        // Rows are the header, this year's months from January to now, and the archived month. In
        // May, for example, that is 1 + 5 + 1 = 7 = 5 + 2.
        assertEquals(text(), today.getMonth() + 2, l.size()); // January up to now, plus the archived month
        // Both the first month row and the last row carry the current month's label; only the last
        // one holds the archived bookings.
        assertTrue(text(), flat(l.getString(l.size() - 1)).startsWith(flat(month)));
        assertTrue(text(), flat(l.getString(1)).startsWith(flat(month)));
        open(l.getString(l.size() - 1));
        waitFor("[" + today.getYear() + "-" + today.getMonth() + "月报]");
        open("支出");
        assertEquals(4560, cents("休闲娱乐"));
        go("返回");
        open("收入");
        assertEquals(77700, cents("礼金"));
        highlight("礼金");
        go("科目流水");
        waitFor("[科目流水]");
        assertTrue(text(), text().indexOf("礼金777.00") >= 0);

        menu();
        report("日常收支表");
        go("年报");
        waitFor("[年报列表]");
        l = (List) screen();
        // Three rows: the header, the new current year in row 1 and the archived year in row 2.
        // Both years start with today's year.
        assertEquals(text(), 3, l.size());
        String archived = l.getString(2);
        assertTrue(text(), flat(archived).startsWith(today.getYear() + "年"));
        open(archived);
        waitFor("[" + today.getYear() + "年报]");
        open("收入");
        assertEquals(77700, cents("礼金"));
        go("返回");
        go("返回");
        waitFor("[年报列表]");
        // Row 1 is the new current year, whose income is expected to be empty.
        open(((List) screen()).getString(1));
        open("收入");
        assertTrue("the new year starts empty:\n" + text(), text().indexOf("礼金") < 0);
    }

    // ---- job 13 (and the sub-reports of job 11): balance sheet, asset and liability details ----

    private static long[] sheets(String[] labels) {
        // Each label carries a one-digit prefix "k:" naming the list it is read from: 0 the
        // balance sheet, 1 asset details, 2 liability details. substring(2) drops the prefix, so
        // only single-digit prefixes work.
        long[] v = new long[labels.length];
        String[] lists = {"资产负债表", "资产明细表", "负债明细表"};
        for (int k = 0; k < lists.length; k++) {
            report(lists[k]);
            waitFor("[" + lists[k] + "]");
            // Labels that belong to another list keep 0 on this pass and are filled when their own
            // list comes round.
            for (int i = 0; i < labels.length; i++) if (labels[i].startsWith(k + ":")) v[i] = cents(labels[i].substring(2));
        }
        return v;
    }

    private static void enter(String list, String command, String title) {
        menu();
        open(list);
        go(command);
        waitFor("[" + title + "]");
    }

    @Test
    public void balanceSheetsAddUpAccountsLoansInvestmentsAndAssets() {
        String[] labels = {"0:资金", "0:债权", "0:投资市值", "0:金融资产", "0:不动产", "0:债务", "0:净资产",
                "1:活期", "1:股票", "1:总资产", "2:信用卡债：", "2:个人债务：", "2:贷款债务：", "2:总负债："};
        long[] before = sheets(labels);
        // Values from the current month's report, taken before anything is booked. They are the
        // baselines for the 借贷报表, 资产报表 and 投资报表 lines checked at the end.
        MonthReport month = new MonthReport(AppState.model.expiryDate.copy());
        int debtIn = month.getValue(306), claimIn = month.getValue(305), bought = month.getValue(319), stockIn = month.getValue(315);

        // Bookings, in yuan: a 10000 current account, a credit card at −500, 3000 borrowed, 1000
        // lent, a 20000 loan, an 800000 house, a 90000 car bought, and a 5000 stock account topped
        // up by 1000.
        enter("存款管理", "登记已有", "登记账户");
        type(1, "10000");
        type(3, "工行活期");
        submit();
        waitFor("工行活期[10000.00]");
        enter("存款管理", "登记已有", "登记账户");
        choose(0, "信用卡");
        type(1, "-500");
        type(2, "-500");
        type(3, "10000");
        type(4, "5");
        type(5, "25");
        type(7, "信用卡");
        submit();
        waitFor("信用卡[-500.00]");
        enter("借贷管理", "增加", "新增借贷");
        choose(0, "借入");
        type(1, "3000");
        type(2, "5");
        type(3, "zhang");
        submit();
        // The list shows the lender's name cut to four characters, so the wait matches "zhan".
        waitFor("zhan3000.00");
        enter("借贷管理", "增加", "新增借贷");
        choose(0, "借出");
        type(1, "1000");
        type(2, "5");
        type(3, "li");
        submit();
        waitFor("li1000.00");
        enter("借贷管理", "登记已有", "登记借贷");
        choose(0, "普通贷款");
        type(1, "20000");
        type(2, "6");
        type(4, "房贷");
        submit();
        waitFor("房贷20000.00");
        enter("资产管理", "登记已有", "登记资产");
        // Submitting the empty asset form must be refused and store nothing; OK then returns to
        // the same form.
        submit(); // nothing typed: refused, nothing stored
        waitFor("输入不能为空");
        press("OK");
        waitFor("[登记资产]");
        type(0, "住房");
        type(1, "800000");
        submit();
        waitFor("住房800000.00");
        enter("资产管理", "购置资产", "资产购置");
        type(0, "汽车");
        type(1, "90000");
        submit();
        waitFor("汽车90000.00");
        enter("投资管理", "登记已有", "投资帐户");
        type(1, "证券");
        type(2, "5000");
        submit();
        waitFor("证券股票5000.00");
        open("证券");
        go("资金业务");
        type(2, "1000");
        submit();
        waitFor("可用资金：6000.00");

        long[] after = sheets(labels);
        // Changes in yuan, in label order. Funds change by 10000 + 3000 − 1000 − 90000 − 1000 =
        // −79000. Liabilities grow by 500 + 3000 + 20000 = 23500, and real estate by 800000 +
        // 90000 = 890000.
        long[] change = {10000 + 3000 - 1000 - 90000 - 1000, 1000, 6000, 0, 890000, 23500, 0,
                10000, 6000, 0, 500, 3000, 20000, 23500};
        // Financial assets = −79000 + 1000 + 6000 = −72000. Net assets = −72000 + 890000 − 23500 =
        // 794500. Total assets = −72000 + 890000 = 818000.
        change[3] = change[0] + change[1] + change[2];
        change[6] = change[3] + change[4] - change[5];
        change[9] = change[3] + change[4];
        // Changes are in yuan, so they are multiplied by 100 to compare with the cents read from
        // the screens.
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], before[i] + change[i] * 100, after[i]);

        report("日常收支表");
        open("借贷报表");
        // 3000 borrowed = 300000 cents, 1000 lent = 100000, the 90000 car = 9000000, and the 1000
        // stock top-up = 100000.
        assertEquals(debtIn + 300000, cents("债务新增："));
        assertEquals(claimIn + 100000, cents("债权新增："));
        go("返回");
        open("资产报表");
        assertEquals(bought + 9000000, cents("资产购买："));
        go("返回");
        open("投资报表");
        assertEquals(stockIn + 100000, cents("股票投入："));
    }

    // ---- job 14: memos ----

    private static void addMemo(String kind, long at, String amount, String note) {
        // Fills the form but does not submit it, so callers can set more fields or test a refusal
        // first.
        go("添加备忘");
        waitFor("[添加备忘]");
        choose(0, kind);
        date(1, new Date(at));
        type(2, amount);
        type(3, note);
    }

    /** Opens the memo with this note from the memo list; null if the list has none. */
    private static String openMemo(String note) {
        // Waits for the memo list and takes its row count; row 0 is skipped as the header.
        int rows = ((List) waitFor("[财务备忘录]")).size();
        // Each row is opened in turn and matched on its 内容 line. A memo that does not match is
        // closed with 返回 before the next row is tried.
        for (int i = 1; i < rows; i++) {
            Displayable old = screen();
            ((List) old).setSelectedIndex(i, true);
            new RecordListScreen().commandAction(List.SELECT_COMMAND, old); // as the select key does
            String memo = describe(changed(old));
            if (memo.indexOf("内容：" + note) >= 0) return memo;
            go("返回");
        }
        return null;
    }

    private static String day(java.util.Calendar c) {
        // Calendar months are zero-based, hence the +1; the parts are not zero-padded.
        return "日期：" + c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-" + c.get(java.util.Calendar.DAY_OF_MONTH);
    }

    @Test
    public void memosAreAddedRolledForwardEditedAndDeleted() {
        long now = System.currentTimeMillis();
        menu();
        go("财务备忘");
        waitFor("[财务备忘录]");
        // The rent memo is first submitted with no amount to check the refusal, then given 3000.
        addMemo("月度备忘", now - 20 * DAY, "", "房租");
        submit();
        waitFor("输入不能为空");
        press("OK");
        waitFor("[添加备忘]");
        type(2, "3000");
        submit();
        waitFor("[财务备忘录]");
        // A one-off memo 20 days in the past; it is older than a week, so it should be dropped.
        addMemo("一次性备忘", now - 20 * DAY, "10", "过期");
        submit();
        waitFor("[财务备忘录]");
        addMemo("年度备忘", now - 20 * DAY, "40", "年费");
        submit();
        waitFor("[财务备忘录]");
        // A one-off memo 5 days ahead, set to book itself automatically under 生活费用 → 水电煤.
        addMemo("一次性备忘", now + 5 * DAY, "66", "体检");
        choose(4, "自动记账");
        choose(6, "生活费用");
        choose(7, "水电煤");
        submit();
        waitFor("[财务备忘录]");

        // opening the list rolls monthly and yearly memos on and drops those more than a week old
        report("财务备忘录");
        java.util.Calendar c = java.util.Calendar.getInstance();
        // A monthly memo 20 days old is expected to be moved on by one month.
        c.setTimeInMillis(now - 20 * DAY);
        c.add(java.util.Calendar.MONTH, 1);
        String memo = openMemo("房租");
        assertTrue(memo, memo.indexOf(day(c)) >= 0 && memo.indexOf("金额：3000.00") >= 0 && memo.indexOf("类型：月备忘") >= 0);
        go("返回");
        // Undoes the month step and adds a year, because the yearly memo moves on by a year
        // instead.
        c.add(java.util.Calendar.MONTH, -1);
        c.add(java.util.Calendar.YEAR, 1);
        memo = openMemo("年费");
        assertTrue(memo, memo.indexOf(day(c)) >= 0);
        go("返回");
        assertNull(openMemo("过期"));

        memo = openMemo("体检");
        assertTrue(memo, memo.indexOf("记账帐户：现金") >= 0 && memo.indexOf("自动入账：生活费用->水电煤") >= 0);
        go("修改");
        waitFor("[修改备忘]");
        String form = text();
        // The edit form shows stored values after "=", which proves it opens filled in.
        assertTrue(form, form.indexOf("金额：=66.00") >= 0 && form.indexOf("科目:=生活费用") >= 0 && form.indexOf("=水电煤{") >= 0);
        choose(0, "月度备忘");
        type(2, "88");
        submit();
        waitFor("[财务备忘录]");
        memo = openMemo("体检");
        assertTrue(memo, memo.indexOf("金额：88.00") >= 0 && memo.indexOf("类型：月备忘") >= 0);
        go("返回");

        // Deleting the rent memo must leave the yearly memo in place.
        openMemo("房租");
        go("删除");
        waitFor("确认要删除备忘吗");
        go("确认");
        assertNull(openMemo("房租"));
        assertNotNull(openMemo("年费"));
    }

    // ---- job 15: budgets ----

    private static void uncheck(int item) {
        ((ChoiceGroup) ((Form) screen()).get(item)).setSelectedIndex(0, false);
    }

    /** Sets an amount in the open budget's 编制预算 form and goes back to the budget report. */
    private static void plan(String subject, String amount, boolean rollUp) {
        // Opens the planning form from the budget report currently shown.
        go("编制预算");
        waitFor("[预算编制]");
        choose(1, subject);
        type(2, amount);
        // Clearing the first choice of item 3 keeps this amount out of the parent's total, as the
        // book budget below shows.
        if (!rollUp) uncheck(3);
        submit();
        waitFor("操作成功完成");
        press("OK");
        // After OK the form stays open, so 返回 is needed to reach the report again.
        waitFor("[预算编制]");
        go("返回");
    }

    @Test
    public void budgetsAreAddedComparedEditedAndDeleted() {
        CalendarDate today = CalendarDate.today();
        // Label of this month's budget as the budget list shows it.
        String monthly = "月度预算：" + today.getYear() + "年" + today.getMonth() + "月";
        book("支出记账", "教育培训", "书籍", "200");

        report("收支预算表");
        waitFor("[预算管理]");
        go("增加");
        waitFor("[增加预算]");
        // Submitting the form as it opens creates this month's budget; a second identical submit
        // is refused as a duplicate.
        submit();
        waitFor(monthly);
        go("增加");
        waitFor("[增加预算]");
        submit();
        waitFor("该月度预算已经存在");
        press("OK");
        waitFor("[增加预算]");
        // A yearly budget that also generates monthly budgets, after which the list has 14 rows.
        choose(0, "年度预算");
        choose(2, "同时生成月度预算");
        submit();
        waitFor("年度预算：" + today.getYear() + "年");
        assertEquals(text(), 14, ((List) screen()).size());

        open("年度预算");
        waitFor("[" + today.getYear() + "年度预算]");
        plan("支出", "5000", true);
        waitFor("支出5000.00");
        go("返回");

        open(monthly);
        waitFor("[" + today.getYear() + "-" + today.getMonth() + "月度预算]");
        MonthReport month = new MonthReport(AppState.model.expiryDate.copy());
        // The 支出 row shows no plan yet in the first column and this month's booked value in the
        // second.
        assertArrayEquals(new long[] {0, month.getValue(2), 0, 0}, amounts("支出"));
        go("编制预算");
        waitFor("[预算编制]");
        choose(1, "支出");
        type(2, "");
        submit();
        waitFor("输入不能为空");
        press("OK");
        waitFor("[预算编制]");
        // Negative amounts are refused just as empty ones are.
        type(2, "-5");
        submit();
        waitFor("金额输入错误");
        press("OK");
        waitFor("[预算编制]");
        go("返回");
        plan("支出", "900", true);
        waitFor("支出900.00");

        open("支出");
        // The 200 spent on books shows as 20000 cents in the actual column, with no plan yet.
        assertArrayEquals(new long[] {0, 20000, 0, 0}, amounts("教育培训"));
        open("教育培训");
        plan("培训", "150", true);
        plan("书籍", "80", false); // kept out of the category's total
        assertArrayEquals(new long[] {15000, 0, 0, 0}, amounts("培训"));
        assertArrayEquals(new long[] {8000, 20000, 0, 0}, amounts("书籍"));
        go("返回");
        // Only the 150 for training rolled up into the category total; the 80 for books did not.
        assertEquals(15000, amounts("教育培训")[0]);
        go("返回");
        // 900 planned directly plus the 150 rolled up from training gives 1050, i.e. 105000 cents.
        assertEquals(105000, amounts("支出")[0]);
        go("返回");

        highlight(monthly);
        go("删除");
        waitFor("[删除预算]");
        assertTrue(text(), text().indexOf(monthly) >= 0);
        submit();
        waitFor("[预算管理]");
        // One row fewer than the 14 before the deletion.
        assertEquals(text(), 13, ((List) screen()).size());
        assertTrue(text(), text().indexOf(flat(monthly)) < 0);
        go("增加");
        waitFor("[增加预算]");
        submit();
        waitFor(monthly);
        open(monthly);
        // Recreating the monthly budget does not bring back the amounts of the deleted one.
        assertEquals("a new budget starts empty", 0, amounts("支出")[0]);
        go("返回");
        open("年度预算");
        waitFor("[" + today.getYear() + "年度预算]");
        // The yearly plan of 5000 = 500000 cents is untouched by the monthly deletion.
        assertEquals(500000, amounts("支出")[0]);
    }
}
