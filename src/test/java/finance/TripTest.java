/*
 * Tests run in name order and share one MIDlet and record store, because boot starts the MIDlet
 * once per JVM. Later tests therefore see earlier tests' data, so t2 compares against its own
 * starting values. The static helpers click through the trip screens: newTrip, book, settle and
 * deleteTrip. cash reads the balance of account 1, which the tests check after each booking.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.Account;
import finance.ledger.AccountSummary;
import finance.util.ValueCodec;
import java.util.Date;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 28: business trips (list 7, forms 15/16, lists 28/29, item screens 15/16, forms 1038/1044). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TripTest {
    /**
     * Runs before each test and is also called mid-test to get back to the main menu. After the
     * first start, boot does nothing, so stored data stays.
     */
    @Before
    public void menu() {
        boot();
        home();
    }

    static String cash() {
        return ValueCodec.formatCents(new Account(1).getBalance());
    }

    /** From the main menu or the trip list: 出差 › city › 确定. */
    static void newTrip(String city) {
        // Only the main menu needs 出差记账 first; from the trip list the 出差 command is already there.
        // A new trip's row shows its city followed by 0.00.
        if (text().startsWith("[主菜单]")) pick("出差记账");
        waitFor("<出差>");
        press("出差");
        waitFor("[增加出差]");
        type(0, city);
        press("确定");
        waitFor(city + "0.00");
    }

    /** On the open trip's entry list: books one entry of the given operation. */
    static void book(String op, String amount) {
        press("出差记账");
        waitFor("记账=支出");
        choose(1, op);
        // The amount field sits at item 3 on the 支出 and 收入 forms and at item 2 for every other
        // operation. t1 retypes a refused 还款 at item 2 for this reason.
        int item = op.equals("支出") || op.equals("收入") ? 3 : 2;
        type(item, amount);
        press("确定");
    }

    static void settle() {
        press("出差记账");
        waitFor("记账=支出");
        choose(1, "结束出差");
        // Settling is refused while a loan is unpaid, so callers wait for the outcome themselves.
        waitFor("结余：");
        press("确定");
    }

    /** On a trip's entry list: 出差信息 › 删除 › 确认. */
    static void deleteTrip(String city) {
        press("出差信息");
        waitFor("城市：" + city);
        press("删除");
        waitFor("确认要删除出差信息吗？");
        press("确认");
    }

    @Test
    public void t1_bookEntriesReportAndSettle() {
        String before = cash();
        // Holds only because t1 sorts first and sees the fresh 500000.00 store.
        assertEquals("500000.00", before);
        newTrip("北京");
        pick("北京0.00");
        waitFor("[出差流水]");
        press("出差记账");
        waitFor("出差：北京");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        choose(2, "住宿费");
        type(3, "300");
        type(5, "酒店");
        press("确定");
        waitFor("<继续记账>");
        press("继续记账");
        // 500000.00 minus the 300 lodging fee gives the 499700.00 shown.
        waitFor("现金499700.00");
        choose(1, "收入");
        type(3, "100");
        press("确定");
        waitFor("<继续记账>");
        press("返回");
        waitFor("出差补助100.00");
        book("借款", "1000");
        waitFor("借款1000.00");
        book("还款", "2000");
        // 2000 is more than the 1000 borrowed, so the booking is refused and the form stays open
        // for a smaller amount.
        waitFor("没有这么多借款！");
        dismiss();
        type(2, "700");
        press("确定");
        waitFor("还款700.00");
        book("报销", "300");
        waitFor("报销300.00");
        // Traced: 500000 - 300 + 100 + 1000 borrowed - 700 repaid + 300 reimbursed = 500400.
        assertEquals("500400.00", cash());

        press("科目统计");
        waitFor("[出差报表]");
        for (String row : new String[] {"借款1000.00", "报销300.00", "还款700.00", "<支出>", "住宿费300.00", "<收入>",
                "出差补助100.00", "结余：400.00"}) {
            waitFor(row);
        }
        press("返回");
        waitFor("[出差流水]");

        settle();
        // The loan still has 1000 - 700 = 300 unpaid, so settling is refused until that 300 is
        // repaid.
        waitFor("欠款没有清还，不能结束。");
        dismiss();
        choose(1, "还款");
        type(2, "300");
        press("确定");
        waitFor("还款300.00");
        settle();
        String list = describe(waitFor("出差结束100.00"));
        // A settled trip no longer offers 出差记账.
        assertFalse(list, list.contains("<出差记账>"));
        press("出差信息");
        waitFor("结束日期：");
        press("返回");
        waitFor("[出差流水]");
        press("返回");
        waitFor("北京100.00");
        press("回菜单");
        waitFor("[主菜单]");
        pick("记帐查询");
        waitFor("出差收入100.00");
        // The cash balance is 500400 minus the final 300 repayment, which is 500100.
        assertEquals("500100.00", cash());

        // a settled trip is deleted with its entries
        menu();
        pick("出差记账");
        waitFor("北京100.00");
        pick("北京");
        waitFor("[出差流水]");
        deleteTrip("北京");
        String trips = describe(waitFor("<回菜单><出差>"));
        assertFalse(trips, trips.contains("北京"));
    }

    @Test
    public void t2_editAndDeleteEntriesAndTrips() {
        String start = cash();
        // Captured, not hard-coded, because t1 may have left values in the store.
        long debt = AccountSummary.getAccountValue((byte) 4);
        newTrip("西安");
        pick("西安0.00");
        waitFor("[出差流水]");
        book("支出", "300");
        waitFor("<继续记账>");
        press("返回");
        waitFor("交通费300.00");
        book("借款", "500");
        waitFor("借款500.00");
        // the newest entry, moved to three days ago, goes below the other one
        pick("借款500.00");
        waitFor("金额：500.00");
        press("修改");
        waitFor("[修改流水]");
        date(4, new Date(System.currentTimeMillis() - 3 * 86400000L));
        press("确定");
        String moved = describe(waitFor("借款500.00"));
        // (?s) lets .* cross line breaks, so this only checks that the 交通费 row comes before the
        // loan row.
        assertTrue(moved, moved.matches("(?s).*交通费300\\.00.*借款500\\.00.*"));

        press("出差信息");
        waitFor("城市：西安");
        press("修改");
        waitFor("[增加出差]");
        type(0, "西宁");
        type(2, "考察");
        press("确定");
        waitFor("操作成功完成");
        dismiss();
        waitFor("城市：西宁");
        waitFor("备注：考察");
        press("返回");
        waitFor("[出差流水]");

        pick("交通费300.00");
        waitFor("金额：300.00");
        press("修改");
        waitFor("[修改流水]");
        type(1, "");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        choose(0, "餐饮费用");
        type(1, "250");
        press("确定");
        waitFor("餐饮费用250.00");
        pick("借款500.00");
        waitFor("金额：500.00");
        press("删除");
        waitFor("确认要删除流水吗？");
        press("确认");
        String list = describe(waitFor("餐饮费用250.00"));
        assertFalse(list, list.contains("借款"));
        // After the edit from 300 to 250 and the deleted loan, cash is 250.00 below the start, so
        // adding 25000 cents gives the start back.
        assertEquals(start, ValueCodec.formatCents(new Account(1).getBalance() + 25000));
        assertEquals(debt, AccountSummary.getAccountValue((byte) 4));

        deleteTrip("西宁");
        // A trip that still has entries cannot be deleted.
        waitFor("请删除流水后再删除出差!");
        dismiss();
        waitFor("[出差信息]");
        press("返回");
        waitFor("[出差流水]");

        settle();
        waitFor("出差结束-250.00");
        pick("出差结束");
        waitFor("金额：-250.00");
        // Deleting the settlement entry reopens the trip, which brings 出差记账 back, so it can be
        // settled again.
        press("删除");
        waitFor("确认要删除流水吗？");
        press("确认");
        waitFor("<出差记账>");
        settle();
        waitFor("出差结束-250.00");
        press("返回");

        // an open trip whose entries are all deleted goes while settled 西宁 keeps its entries
        newTrip("兰州");
        pick("兰州");
        waitFor("[出差流水]");
        book("支出", "100");
        waitFor("<继续记账>");
        press("返回");
        waitFor("交通费100.00");
        pick("交通费100.00");
        waitFor("金额：100.00");
        press("删除");
        waitFor("确认要删除流水吗？");
        press("确认");
        waitFor("<出差记账>");
        deleteTrip("兰州");
        waitFor("<回菜单><出差>");
        assertFalse(text().contains("兰州"));

        pick("西宁");
        waitFor("出差结束-250.00");
        deleteTrip("西宁");
        String trips = describe(waitFor("<回菜单><出差>"));
        assertFalse(trips, trips.contains("西宁"));
        assertFalse(trips, trips.contains("<返回>"));
        // both freed trip ids are taken again: two new trips leave 2 trip records (核心参数)
        newTrip("成都");
        newTrip("重庆");
        menu();
        pick("系统设置");
        waitFor("3:核心参数");
        pick("核心参数");
        waitFor("[核心参数]");
        choose(0, "出差记录数");
        waitFor("当前记录数：=2");
    }

    /** Trip list pages of 2 (参数设置); with the trip limit at 3 (核心参数) a fourth trip takes the oldest one's place. */
    @Test
    public void t3_tripListPagesAndLimit() {
        pick("系统设置");
        waitFor("1:参数设置");
        pick("参数设置");
        waitFor("每页记录数目");
        // Item 1 sets the number of rows per page to 2.
        type(1, "2");
        press("确定");
        waitFor("3:核心参数");
        pick("核心参数");
        waitFor("[核心参数]");
        choose(0, "出差记录数");
        // Item 1 now sets the trip limit to 3.
        type(1, "3");
        press("确定");
        waitFor("操作成功完成");
        dismiss();
        menu();
        for (String city : new String[] {"甲地", "乙地", "丙地", "丁地"}) {
            newTrip(city);
            press("回菜单");
            waitFor("[主菜单]");
        }
        pick("出差记账");
        String page1 = describe(waitFor("<下一页>"));
        // Newest trips come first. With 3 kept trips and 2 per page, page 1 holds 丁地 and 丙地 and
        // has no 上一页.
        assertTrue(page1, page1.contains("1:丁地") && page1.contains("2:丙地") && !page1.contains("<上一页>"));
        press("下一页");
        String page2 = describe(waitFor("<上一页>"));
        // Page 2 holds only 乙地; 甲地, the oldest, was replaced when the fourth trip was added.
        assertTrue(page2, page2.contains("1:乙地") && !page2.contains("甲地") && !page2.contains("<下一页>"));
        pick("乙地");
        waitFor("[出差流水]");
        press("出差信息");
        waitFor("城市：乙地");
        press("返回");
        waitFor("[出差流水]");
        press("返回");
        // Going back from the trip returns to page 2, where it was picked, so 上一页 then leads to
        // 丁地.
        waitFor("乙地0.00");
        press("上一页");
        waitFor("丁地0.00");
    }
}
