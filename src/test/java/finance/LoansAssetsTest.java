/*
 * Exercises the loan and asset screens end to end, each test booting the program and going in from
 * the main menu. Helpers open a list, fill forms by field index and confirm through submit, which
 * waits out the processing screen and lets success alerts go. Effects are checked three ways:
 * screen text, the cash account's ledger balance in cents, and balance-sheet rows read back
 * through the report menu. Several tests delete an entry from a flow list and then check that the
 * loan, the asset or the cash comes back.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.Account;
import finance.ui.Reportable;
import finance.util.ValueCodec;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import org.junit.Before;
import org.junit.Test;

/** Jobs 19 (loans, list 4, forms 10/11/1020–1023, item screens 4 and 22) and 20 (assets, list 5, forms 39/40/1092–1100, item screens 21 and 23). */
public class LoansAssetsTest {

    @Before
    public void start() {
        boot();
    }

    /**
     * The main menu, once it is the menu the program holds (picks go to Reportable.listScreen), with
     * the list and item screens' state cleared as their own 回菜单 and 返回 do.
     */
    private static void open(String menuEntry, String title) {
        home();
        pick(menuEntry);
        waitFor(title);
    }

    /**
     * Presses a command and returns the alert that answers it. A success alert is let go (its OK
     * pressed, or its timeout awaited) so the next screen is up before the test goes on.
     */
    private static String submit(String label) {
        // Polls for up to 10 s (500 × 20 ms) until the screen has changed and no longer shows the
        // processing text.
        Displayable before = screen();
        press(label);
        for (int i = 0; i < 500 && (screen() == before || text().indexOf("正在处理中") >= 0); i++) pause(20);
        Displayable answer = screen();
        String t = text();
        // Only a success alert is let go here; any other answer stays up for the caller, as
        // refused does by pressing OK itself.
        if (t.indexOf("操作成功完成") >= 0) {
            // A modal alert needs OK, while a timed one closes itself; either way the loop waits
            // up to 10 s for the screen to change.
            if (((Alert) answer).getTimeout() == Alert.FOREVER) press("OK");
            for (int i = 0; i < 500 && screen() == answer; i++) pause(20);
        }
        // The text was read while the alert was up, so the caller still sees its message.
        return t;
    }

    private static void refused(String message, String title) {
        String t = submit("确定");
        assertTrue(t, t.indexOf(message) >= 0);
        press("OK");
        waitFor(title);
    }

    /** Waits until the screen with this title no longer shows the text. */
    private static void without(String title, String gone) {
        // Waits up to 10 s; the title is flattened to match text(), and the assertion reports the
        // screen if it never settles.
        for (int i = 0; i < 500 && (text().indexOf(flat(title)) < 0 || text().indexOf(gone) >= 0); i++) pause(20);
        assertTrue(text(), text().indexOf(flat(title)) >= 0 && text().indexOf(gone) < 0);
    }

    private static long cash() {
        return new Account(1).getBalance();
    }

    /** A row of the balance sheet (报表中心 › 资产负债表), in cents. */
    private static long sheet(String row) {
        open("报表中心", "[报表中心]");
        // Waits up to 5 s for the report list to be the program's own list screen before picking
        // from it.
        for (int i = 0; i < 250 && screen() != Reportable.listScreen; i++) pause(20);
        pick("资产负债表");
        String t = describe(waitFor("[资产负债表]"));
        // The amount is the text from just after ':' and the row name up to the end of that line.
        int i = t.indexOf(":" + row) + row.length() + 1;
        return ValueCodec.parseCents(t.substring(i, t.indexOf('\n', i)));
    }

    private static void addLoan(String command, String form, String kind, String[] values) {
        open("借贷管理", "[借贷管理]");
        press(command);
        waitFor(form);
        choose(0, kind);
        // Field 0 holds the kind; the values fill fields 1 onward in order, and a null leaves that
        // field untouched.
        for (int i = 0; i < values.length; i++) if (values[i] != null) type(i + 1, values[i]);
        submit("确定");
        waitFor("[借贷管理]");
    }

    private static String loan(String name) {
        open("借贷管理", "[借贷管理]");
        pick(name);
        return describe(waitFor("[借贷信息]"));
    }

    private static void deleteOnItem() {
        // Item screens show either a starred or a plain delete command, and this presses whichever
        // one is there.
        press(text().indexOf("<**删除>") >= 0 ? "**删除" : "删除");
        waitFor("确认要删除");
        submit("确认");
    }

    @Test
    public void addAndRegisterLoansEachRowOpensItsOwnLoan() {
        // The starting balances are read first so the test checks only its own changes.
        long cash = cash(), claims = sheet("债权"), debts = sheet("债务");
        open("借贷管理", "[借贷管理]");
        press("增加");
        waitFor("[新增借贷]");
        refused("输入不能为空！", "[新增借贷]");
        addLoan("增加", "[新增借贷]", "借出", new String[] {"1000", "5", "甲一"});
        addLoan("增加", "[新增借贷]", "借入", new String[] {"2000", "3", "甲二"});
        addLoan("登记已有", "[登记借贷]", "借入", new String[] {"3000", null, "甲三"});
        String list = text();
        assertTrue(list, list.indexOf("借出甲一1000.00") > 0 && list.indexOf("借入甲二2000.00") > 0 && list.indexOf("借入甲三3000.00") > 0);
        // Lending 1000 takes 100000 cents and borrowing 2000 adds 200000; the registered loan
        // moves no cash.
        assertEquals(cash - 100000 + 200000, cash());
        String item = loan("甲二");
        assertTrue(item, item.indexOf("名称：甲二") > 0 && item.indexOf("金额：2000.00") > 0 && item.indexOf("利率：3.000%") > 0);
        assertTrue(loan("甲三").indexOf("金额：3000.00") > 0);
        // Claims rise by the 1000 lent, and debts by 2000 + 3000, so registered loans count on the
        // balance sheet too.
        assertEquals(claims + 100000, sheet("债权"));
        assertEquals(debts + 500000, sheet("债务"));
    }

    @Test
    public void repayAndBorrowAgainMoveCashAndBalance() {
        addLoan("增加", "[新增借贷]", "借出", new String[] {"1000", "5", "乙一"});
        long cash = cash();
        loan("乙一");
        press("还款还息");
        // Repaying is prefilled with the whole 1000 of principal.
        assertTrue(describe(waitFor("[还款操作]")).indexOf("还本金：=1000.00") > 0);
        type(3, "400");
        type(4, "10");
        submit("确定");
        assertTrue(loan("乙一").indexOf("金额：600.00") > 0);
        // 400 of principal plus 10 of interest come back: +41000 cents, leaving 600 lent.
        assertEquals(cash + 41000, cash());
        press("再借");
        waitFor("[续借操作]");
        refused("输入不能为空！", "[续借操作]");
        type(3, "200");
        assertTrue(submit("确定").indexOf("操作成功完成") > 0);
        assertTrue(describe(waitFor("[借贷信息]")).indexOf("金额：800.00") > 0);
        // Lending another 200 raises the loan to 800 and takes 20000 cents from cash.
        assertEquals(cash + 41000 - 20000, cash());
    }

    @Test
    public void installmentLoanSchedulesRepaymentAndEditKeepsItsNote() {
        long cash = cash();
        addLoan("增加", "[新增借贷]", "等额本息", new String[] {"120000", "4.9", "12", null, "房贷", null, "首套"});
        String item = loan("房贷");
        // 120000 at 4.9% over 12 months gives 10267.40 a month; the 3208.79 total interest is
        // within a cent of 12 × 10267.40 − 120000.
        assertTrue(item, item.indexOf("下月还款：10267.40") > 0 && item.indexOf("利息总额：3208.79") > 0);
        // The full amount borrowed reaches cash, 12000000 cents.
        assertEquals(cash + 12000000, cash());
        press("还款还息");
        String form = describe(waitFor("[还款操作]"));
        // The first month's interest is 120000 × 4.9% / 12 = 490.00, and the rest of the payment,
        // 10267.40 − 490.00 = 9777.40, goes to principal.
        assertTrue(form, form.indexOf("还本金：=9777.40") > 0 && form.indexOf("利息金额：=490.00") > 0);
        submit("确定");
        item = loan("房贷");
        // 120000 − 9777.40 = 110222.60, with 11 months left.
        assertTrue(item, item.indexOf("剩余金额：110222.60") > 0 && item.indexOf("剩余期限：11") > 0);
        assertEquals(cash + 12000000 - 1026740, cash());
        press("修改信息");
        assertTrue(describe(waitFor("[修改金额]")).indexOf("备注：=首套") > 0);
        // Confirming the edit form unchanged must keep the note.
        String answer = submit("确定");
        assertTrue(answer, answer.indexOf("操作成功完成") > 0);
        assertTrue(loan("房贷").indexOf("备注：首套") > 0);
        home();
        press("财务备忘");
        assertTrue(describe(waitFor("[财务备忘录]")).indexOf("按揭还款房贷") > 0);
        open("记帐查询", "[收支流水]");
        // Each installment's interest and principal appear as separate income and expense entries.
        assertTrue(describe(waitFor("贷款利息490.00")).indexOf("按揭还款9777.40") > 0);
    }

    @Test
    public void editAndDeleteLoan() {
        // A blank rate is accepted when the loan is made.
        addLoan("增加", "[新增借贷]", "借出", new String[] {"500", "", "丙一", null, "饭钱"});
        loan("丙一");
        press("修改信息");
        String form = describe(waitFor("[修改金额]"));
        assertTrue(form, form.indexOf("名称：=丙一") > 0 && form.indexOf("备注：=饭钱") > 0);
        type(3, "");
        // Clearing the rate on the edit form is refused.
        refused("输入不能为空！", "[修改金额]");
        type(3, "6");
        submit("确定");
        String item = loan("丙一");
        assertTrue(item, item.indexOf("利率：6.000%") > 0 && item.indexOf("备注：饭钱") > 0);
        long cash = cash();
        deleteOnItem();
        without("[借贷管理]", "丙一");
        // Deleting the loan moves no cash.
        assertEquals(cash, cash());
    }

    @Test
    public void writeOffShowsInLoanEntriesAndDeletingItBringsTheLoanBack() {
        addLoan("增加", "[新增借贷]", "借入", new String[] {"2000", "", "丁一"});
        long cash = cash();
        loan("丁一");
        press("坏账核销");
        waitFor("[核销处理]");
        submit("确定");
        // The write-off removes the loan from the list.
        without("[借贷管理]", "丁一");
        press("借贷流水");
        waitFor("[借贷流水]");
        pick("借入核销2000.00");
        String entry = describe(waitFor("借贷帐户：丁一"));
        assertTrue(entry, entry.indexOf("类型：借入核销") > 0 && entry.indexOf("金额：2000.00") > 0);
        deleteOnItem();
        without("[借贷流水]", "借入核销");
        press("返回");
        // Deleting the write-off entry brings the loan back at its full 2000, and cash stays the
        // same throughout.
        assertTrue(describe(waitFor("[借贷管理]")).indexOf("借入丁一2000.00") > 0);
        assertEquals(cash, cash());
    }

    @Test
    public void deletingBankLoanInterestEntryGivesTheInterestBack() {
        addLoan("增加", "[新增借贷]", "普通贷款", new String[] {"5000", "4.9", null, "戊贷"});
        long cash = cash();
        // The bank field was skipped, yet the item shows a bank.
        assertTrue(loan("戊贷").indexOf("银行：工商银行") > 0);
        press("还款还息");
        waitFor("[还款操作]");
        type(3, "1000");
        type(4, "20");
        submit("确定");
        // 1000 of principal plus 20 of interest: 102000 cents.
        assertEquals(cash - 102000, cash());
        open("借贷管理", "[借贷管理]");
        press("借贷流水");
        waitFor("[借贷流水]");
        pick("贷款付息20.00");
        assertTrue(describe(waitFor("支付帐户：现金")).indexOf("借贷帐户：戊贷") > 0);
        deleteOnItem();
        waitFor("[借贷流水]");
        press("返回");
        assertTrue(describe(waitFor("[借贷管理]")).indexOf("贷款戊贷4000.00") > 0);
        // Deleting the interest entry returns its 2000 cents, so cash ends 100000 down, while the
        // loan stays at 4000 because the principal entry stands.
        assertEquals(cash - 100000, cash());
    }

    private static void addAsset(String command, String form, String name, String amount) {
        open("资产管理", "[资产管理]");
        press(command);
        waitFor(form);
        // Field 0 is the name and field 1 the amount.
        type(0, name);
        type(1, amount);
        submit("确定");
        waitFor("[资产管理]");
    }

    private static String asset(String name) {
        open("资产管理", "[资产管理]");
        pick(name);
        return describe(waitFor("[资产信息]"));
    }

    @Test
    public void buyRegisterAndDeleteAssets() {
        long cash = cash(), property = sheet("不动产");
        open("资产管理", "[资产管理]");
        press("购置资产");
        waitFor("[资产购置]");
        type(0, "汽车");
        // The amount is still blank.
        refused("输入不能为空！", "[资产购置]");
        type(1, "150000");
        type(3, "代步");
        submit("确定");
        addAsset("登记已有", "[登记资产]", "住房", "800000");
        String list = describe(waitFor("[资产管理]"));
        assertTrue(list, list.indexOf("汽车150000.00") > 0 && list.indexOf("住房800000.00") > 0);
        // Only the purchase costs cash, 150000.00; the registered house moves none.
        assertEquals(cash - 15000000, cash());
        String item = asset("汽车");
        assertTrue(item, item.indexOf("市值：150000.00") > 0 && item.indexOf("成本：150000.00") > 0 && item.indexOf("备注：代步") > 0);
        // Both assets count as property: 150000 + 800000 = 950000.00.
        assertEquals(property + 95000000, sheet("不动产"));
        asset("住房");
        deleteOnItem();
        without("[资产管理]", "住房");
        // After the house is deleted, only the car's 15000000 cents remain.
        assertEquals(property + 15000000, sheet("不动产"));
    }

    @Test
    public void rentRevalueEditAndSellAsset() {
        addAsset("购置资产", "[资产购置]", "货车", "90000");
        long cash = cash();
        asset("货车");
        press("租赁收入");
        waitFor("[租赁收入]");
        type(1, "3000");
        submit("确定");
        // The 3000 of rent adds 300000 cents.
        assertEquals(cash + 300000, cash());
        asset("货车");
        press("最新价值");
        waitFor("[资产价值]");
        type(1, "");
        refused("输入不能为空！", "[资产价值]");
        type(1, "70000");
        submit("确定");
        assertTrue(asset("货车").indexOf("市值：70000.00") > 0);
        press("修改");
        waitFor("[修改信息]");
        type(0, "");
        refused("输入不能为空！", "[修改信息]");
        type(0, "旧货车");
        type(1, "已出租");
        submit("确定");
        String item = asset("旧货车");
        // Renaming keeps the 90000 cost, though the market value is now 70000.
        assertTrue(item, item.indexOf("成本：90000.00") > 0 && item.indexOf("备注：已出租") > 0);
        press("卖出资产");
        // The sale is prefilled with the current market value.
        assertTrue(describe(waitFor("[资产卖出]")).indexOf("金额(元)：=70000.00") > 0);
        type(1, "65000");
        submit("确定");
        without("[资产管理]", "旧货车");
        // The sale at 65000 adds 6500000 cents on top of the rent.
        assertEquals(cash + 300000 + 6500000, cash());
        open("记帐查询", "[收支流水]");
        waitFor("租赁收入3000.00");
    }

    @Test
    public void assetTradesUndoSaleAndPurchase() {
        addAsset("购置资产", "[资产购置]", "电脑", "8000");
        asset("电脑");
        press("卖出资产");
        waitFor("[资产卖出]");
        type(1, "6000");
        submit("确定");
        // Read after the sale, so the undo steps below are measured from here.
        long cash = cash();
        open("资产管理", "[资产管理]");
        press("交易流水");
        String trades = describe(waitFor("[交易流水]"));
        assertTrue(trades, trades.indexOf("出售电脑6000.00") > 0 && trades.indexOf("购买电脑8000.00") > 0);
        pick("购买电脑8000.00");
        waitFor("类型：资产购置");
        deleteOnItem();
        // Deleting the purchase entry is refused while its asset is sold, and the alert waits for
        // OK.
        assertTrue(text().indexOf("对应资产已经不存在!") > 0);
        press("OK");
        waitFor("类型：资产购置");
        press("返回");
        waitFor("[交易流水]");
        pick("出售电脑6000.00");
        String entry = describe(waitFor("类型：资产出售"));
        assertTrue(entry, entry.indexOf("名称：电脑") > 0 && entry.indexOf("金额：6000.00") > 0 && entry.indexOf("账户：现金") > 0);
        deleteOnItem();
        without("[交易流水]", "出售电脑6000.00");
        // Deleting the sale entry takes its 6000 back out of cash.
        assertEquals(cash - 600000, cash());
        pick("购买电脑8000.00");
        waitFor("类型：资产购置");
        deleteOnItem();
        waitFor("[交易流水]");
        // With the asset back, the purchase entry can now be deleted, returning its 8000.
        assertEquals(cash - 600000 + 800000, cash());
        press("返回");
        without("[资产管理]", "电脑");
    }
}
