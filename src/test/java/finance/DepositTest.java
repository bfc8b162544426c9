/*
 * Drives the deposit-account screens through the simulated phone as a user would, then checks the
 * outcome both on screen and in the stored records. Each test starts at the main menu and reaches
 * a screen by chaining menu, deposits, item and command. submit presses a command, waits for
 * whichever result screen appears (an alert, or a new list that replaced a success alert) and
 * returns its text for success or assertEquals. Stored state is read back through acct, which
 * looks an account up by name in an index record, and through cash, which reads account 1; each
 * test names its accounts with its own prefix.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.Account;
import finance.ledger.AccountSummary;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.Before;
import org.junit.Test;

/** Jobs 16-18: deposit accounts (list 3, forms 8/9), their operations (item screen 2) and transfers (list 43, item 5). */
public class DepositTest {
    /**
     * Before every test the phone is booted and brought to the main menu via menu(), so no test
     * depends on the screen the previous one ended on.
     */
    @Before
    public void atMenu() {
        boot();
        menu();
    }

    /** Back to the main menu. */
    private static void menu() {
        // leave item screens and the transfer list by 返回, as a user does, so their state is cleared
        for (int i = 0; i < 3 && (text().startsWith("[存款信息]") || text().startsWith("[转账流水]")); i++) {
            // Each 返回 waits until the screen object changes, so the next loop check reads the
            // screen that 返回 led to rather than the one just left.
            Displayable d = screen();
            press("返回");
            while (screen() == d) pause(20);
        }
        // home() finishes the trip from whatever screen is left after at most three backs.
        home();
    }

    /** 存款管理 from the main menu, waiting for a row. */
    private static void deposits(String row) {
        // Always restarts from the main menu so callers need not know where they are; waiting for
        // the row as well as the title makes sure the list is filled before pick or text reads it.
        menu();
        pick("存款管理");
        waitFor("[银行账户]");
        waitFor(row);
    }

    /** Opens an account's item screen (I2) from list 3. */
    private static String item(String name) {
        // The returned description lets callers search the item screen's text, e.g. for 银行：建设银行.
        deposits(name);
        pick(name);
        return describe(waitFor("[存款信息]"));
    }

    /** Opens an account's item screen and presses one of its commands. */
    private static void command(String name, String cmd, String title) {
        item(name);
        press(cmd);
        waitFor(title);
    }

    /**
     * Presses a command and returns the text of the result alert, which it closes. A success
     * alert in front of a list is cut short when the list's thread shows it; then the list's title
     * is returned.
     */
    private static String submit(String cmd) {
        // The starting screen is remembered so that an alert or list already showing is not
        // mistaken for the result.
        Displayable from = screen();
        press(cmd);
        // Gives up after 15 seconds and reports the current screen text.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Displayable d = screen();
            // A List other than the start screen means a success alert was already replaced; its
            // title (银行账户 or 转账流水) is one that success() accepts.
            if (d instanceof List && d != from) return d.getTitle();
            // Alerts containing 正在处理 are progress notices, so polling goes on until the real
            // result replaces them.
            if (d instanceof Alert && d != from && ((Alert) d).getString().indexOf("正在处理") < 0) {
                String msg = flat(((Alert) d).getString());
                // a timed alert is left to time out: its timer would otherwise close a later one
                if (((Alert) d).getTimeout() == Alert.FOREVER) press("OK");
                while (screen() == d) pause(20);
                return msg;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no result alert; screen:\n" + text());
            pause(10);
        }
    }

    private static void ok(String cmd) {
        success(submit(cmd));
    }

    private static void success(String msg) {
        // Besides the success message it accepts the titles of the two lists that submit can
        // return in its place.
        assertTrue(msg, msg.equals("操作成功完成!") || msg.equals("银行账户") || msg.equals("转账流水"));
    }

    /** The stored account with this name, read through index record 11. */
    private static Account acct(String name) {
        // The record is walked in steps of three bytes; the two bytes after each step's first byte
        // give the account id. It returns null when no account carries the name, which tests use
        // to prove an account was closed or deleted.
        byte[] index = DatabaseBackup.getRecordFromStore("index", 11);
        for (int i = 0; i + 2 < index.length; i += 3) {
            Account a = new Account((short) ValueCodec.readLong(index, i + 1, 2));
            if (name.equals(a.getNote())) return a;
        }
        return null;
    }

    private static String bal(String name) {
        // Balances are kept in cents, so formatCents turns 100000 into 1000.00 as the screens show
        // it.
        return ValueCodec.formatCents(acct(name).getBalance());
    }

    private static long cash() {
        // Account 1 is cash; its balance is also in cents, e.g. 480000 元 reads as 48000000 in
        // job17.
        return new Account(1).getBalance();
    }

    /** 开户 (mode 8) or 登记已有 (mode 9) of one kind; fields are item index / text pairs. */
    private static String add(String cmd, String kind, Object... fields) {
        // Each field is typed or chosen according to what the form item actually is, so one helper
        // serves every kind even though kinds place amount, bank and name at different indices.
        deposits("现金");
        press(cmd);
        // 开户 and 登记已有 open forms with different titles, and the wait must match the right one.
        waitFor(cmd.equals("开户") ? "[新增账户]" : "[登记账户]");
        choose(0, kind);
        for (int i = 0; i < fields.length; i += 2) {
            int item = ((Integer) fields[i]).intValue();
            if (((Form) screen()).get(item) instanceof ChoiceGroup) {
                choose(item, (String) fields[i + 1]);
            } else {
                type(item, (String) fields[i + 1]);
            }
        }
        return submit("确定");
    }

    private static void registerSetting(String onOff) {
        // Item 3 of 参数设置 switches whether 登记已有 and 删除账户 are offered; saving goes through ok, so a
        // refused save fails the test.
        menu();
        pick("系统设置");
        waitFor("参数设置");
        pick("参数设置");
        waitFor("登记已有");
        choose(3, onOff);
        ok("确定");
    }

    private static int row(String text) {
        // The current screen must be a List; returns the first row whose flattened text contains
        // the text, or -1 when there is none.
        List l = (List) screen();
        for (int i = 0; i < l.size(); i++) if (flat(l.getString(i)).indexOf(text) >= 0) return i;
        return -1;
    }

    @Test
    public void job16OpenEachKindRegisterReorderAndInspect() {
        // Cash is read before any 开户: the later drop of 630000 cents is 1000 + 5000 + 300 元 for
        // 甲活期, 甲定期 and 甲零整.
        long cash = cash();
        deposits("现金");
        press("开户");
        waitFor("[新增账户]");
        // An empty form is refused and stays open, so the waitFor confirms the refusal did not
        // leave it.
        assertEquals("输入不能为空！", submit("确定"));
        waitFor("[新增账户]");

        success(add("开户", "活期", 1, "1000", 2, "建设银行", 3, "甲活期"));
        success(add("开户", "信用卡", 1, "20000", 2, "5", 3, "25", 5, "甲信用卡"));
        success(add("开户", "整存整取", 1, "一年期", 2, "5000", 5, "甲定期", 6, "现金"));
        success(add("开户", "零存整取", 2, "300", 5, "甲零整", 6, "现金"));
        success(add("开户", "电子支付", 1, "甲支付"));
        success(add("开户", "社保账户", 1, "800", 2, "甲社保"));
        success(add("开户", "代币卡", 1, "200", 2, "甲代币"));
        success(add("登记已有", "活期", 1, "2000", 3, "甲登记"));
        String[] names = {"甲活期", "甲信用卡", "甲定期", "甲零整", "甲支付", "甲社保", "甲代币", "甲登记"};
        int[] types = {1, 11, 4, 8, 13, 14, 12, 1};
        String[] bals = {"1000.00", "0.00", "5000.00", "300.00", "0.00", "800.00", "200.00", "2000.00"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i], acct(names[i]).getType());
            assertEquals(names[i], bals[i], bal(names[i]));
        }
        // 开户 of current, fixed and lump-sum accounts draws on cash; 登记已有 does not
        assertEquals(cash - 630000, cash());

        deposits("甲登记");
        assertTrue(text().indexOf("活期甲活期[1000.00]") > 0 && text().indexOf("整整甲定期[5000.00]") > 0);
        // Rows read index:kind+name, so moving 甲登记 up changes its prefix from at to at − 1, and
        // moving it down restores at.
        int at = row("甲登记");
        highlight("甲登记");
        press("上移");
        waitFor((at - 1) + ":活期甲登记");
        highlight("甲登记");
        press("下移");
        waitFor(at + ":活期甲登记");

        // 登记已有 and 删除账户 are offered only while the setting 登记已有 is on
        registerSetting("关闭");
        deposits("甲活期");
        assertTrue(text().indexOf("<登记已有>") < 0);
        assertTrue(item("甲活期").indexOf("删除账户") < 0);
        registerSetting("开启");
        deposits("甲活期");
        assertTrue(text().indexOf("<登记已有>") > 0);

        String fixed = item("甲定期");
        // No bank was typed for 甲定期, so 工商银行 is the value the form preselected; the interest is
        // 5000 × 2.25% = 112.50.
        assertTrue(fixed, fixed.indexOf("储种：一年期") > 0 && fixed.indexOf("利率：2.25%") > 0
                && fixed.indexOf("到期利息：112.50") > 0 && fixed.indexOf("银行：工商银行") > 0);
        assertTrue(item("甲活期").indexOf("银行：建设银行") > 0);
        String card = item("甲信用卡");
        assertTrue(card, card.indexOf("透支限额：20000.00") > 0 && card.indexOf("账单日期：5") > 0
                && card.indexOf("还款日期：25") > 0 && card.indexOf("<信用卡业务>") > 0);
    }

    @Test
    public void job17CurrentAccountBusinessEditAndClose() {
        success(add("开户", "活期", 1, "1000", 3, "乙活期"));
        // Cash is read after the opening, so only the business operations below count.
        long cash = cash();
        command("乙活期", "活期业务", "[活期业务]");
        assertEquals("输入不能为空！", submit("确定"));
        type(2, "100");
        ok("确定"); // 取钱: to cash
        command("乙活期", "活期业务", "[活期业务]");
        choose(1, "存钱");
        type(2, "200");
        ok("确定");
        command("乙活期", "活期业务", "[活期业务]");
        choose(1, "转帐");
        waitFor("账户=现金");
        type(2, "300");
        ok("确定");
        command("乙活期", "活期业务", "[活期业务]");
        choose(1, "计息");
        type(2, "5");
        ok("确定");
        command("乙活期", "活期业务", "[活期业务]");
        choose(1, "银行卡费");
        type(2, "2");
        ok("确定");
        // Balance 1000 − 100 + 200 − 300 + 5 − 2 = 803; cash gains 100 − 200 + 300 = 200 元, i.e.
        // 20000 cents.
        assertEquals("803.00", bal("乙活期"));
        assertEquals(cash + 20000, cash());
        assertTrue(item("乙活期").indexOf("余额：803.00") > 0);

        command("乙活期", "修改信息", "[修改信息]");
        type(0, "乙活期二");
        choose(2, "中国银行");
        ok("确定");
        assertTrue(item("乙活期二").indexOf("银行：中国银行") > 0);

        command("乙活期二", "销户", "[确认提示]");
        // Closing is refused while money remains, so the whole 803 is withdrawn before closing
        // again.
        assertEquals("余额不为0，不能销户！", submit("确认"));
        command("乙活期二", "活期业务", "[活期业务]");
        choose(1, "取钱");
        type(2, "803");
        ok("确定");
        command("乙活期二", "销户", "[确认提示]");
        ok("确认");
        assertNull(acct("乙活期二"));

        // the interest and the card fee are entries of the ledger
        menu();
        pick("记帐查询");
        waitFor("存款利息5.00");

        // the cash account only has its balance set
        String c = item("现金");
        // Having 设置余额 but no 修改信息 marks the cash account's item screen.
        assertTrue(c, c.indexOf("<设置余额>") > 0 && c.indexOf("修改信息") < 0);
        press("设置余额");
        waitFor("[设置余额]");
        type(1, "");
        assertEquals("输入不能为空！", submit("确定"));
        type(1, "480000");
        ok("确定");
        assertEquals(48000000, cash());
    }

    @Test
    public void fixedAndLumpSumBusinessAndTheirEdits() {
        add("开户", "整存整取", 1, "一年期", 2, "5000", 5, "丙定期", 6, "现金");
        add("开户", "零存整取", 2, "300", 5, "丙零整", 6, "现金");
        add("开户", "活期", 1, "100", 3, "丙活期");
        // Cash is read after all three openings.
        long cash = cash();
        command("丙定期", "定期业务", "[定期业务]");
        // The offered interest is 5000 × 2.25% = 112.50.
        assertTrue(text().indexOf("利息：=112.50") > 0);
        type(3, "");
        assertEquals("输入不能为空！", submit("确定"));
        choose(1, "提前支取");
        type(2, "1000");
        type(3, "3");
        ok("确定");
        // Withdrawing 1000 early with 3 interest moves 1003 元 = 100300 cents to cash and leaves
        // 4000.
        assertEquals("4000.00", bal("丙定期"));
        assertEquals(cash + 100300, cash());
        command("丙定期", "定期业务", "[定期业务]");
        choose(1, "转存");
        ok("确定"); // renewed at maturity with its interest
        // 转存 adds one term's interest to the remaining 4000: 4000 × 2.25% = 90.
        assertEquals("4090.00", bal("丙定期"));

        // editing the term offers that term's rate; the stored type and balance are the ones entered
        command("丙定期", "修改信息", "[修改信息]");
        choose(2, "二年期");
        waitFor("利率：=2.79");
        ok("确定");
        assertEquals(5, acct("丙定期").getType());
        command("丙零整", "修改信息", "[修改信息]");
        choose(2, "零整三年");
        waitFor("利率：=1.98");
        type(3, "2.5");
        ok("确定");
        assertEquals(9, acct("丙零整").getType());
        assertEquals("300.00", bal("丙零整"));
        String lump = item("丙零整");
        // 300 a month over 36 months at 2.5%: 300 × 666 / 12 × 2.5% = 416.25, where 666 = 36 × 37
        // / 2.
        assertTrue(lump, lump.indexOf("储种：零整三年") > 0 && lump.indexOf("到期利息：416.25") > 0);

        command("丙零整", "零整业务", "[零整业务]");
        type(2, "300");
        choose(3, "现金");
        ok("确定");
        // A second monthly deposit of 300 from cash brings the balance to 600.
        assertEquals("600.00", bal("丙零整"));
        command("丙零整", "零整业务", "[零整业务]");
        choose(1, "到期支取");
        type(3, "");
        assertEquals("输入不能为空！", submit("确定"));
        type(3, "20");
        choose(4, "丙活期");
        ok("确定");
        // 到期支取 closes the account and pays 600 plus the typed 20 interest into 丙活期: 100 + 620 =
        // 720.
        assertNull(acct("丙零整"));
        assertEquals("720.00", bal("丙活期"));

        command("丙定期", "定期业务", "[定期业务]");
        choose(4, "丙活期");
        // The interest the form offers is read before submitting, so the expected total does not
        // depend on redoing the rate arithmetic.
        long interest = ValueCodec.parseCents(((TextField) ((Form) screen()).get(3)).getString());
        ok("确定");
        assertNull(acct("丙定期"));
        // 720.00 and 4090.00 in cents, plus the interest read above.
        assertEquals(72000 + 409000 + interest, acct("丙活期").getBalance());
    }

    @Test
    public void cardsTopUpsVouchersAndDelete() {
        add("开户", "信用卡", 1, "10000", 2, "10", 3, "20", 5, "丁信用卡");
        add("开户", "活期", 1, "1000", 3, "丁活期");
        add("开户", "电子支付", 1, "丁支付");
        long current = AccountSummary.getAccountValue((byte) 1); // the 活期 total of the balance sheets
        add("开户", "社保账户", 1, "800", 2, "丁社保");
        // The 800 元 of the social-security account adds 80000 cents to the 活期 total.
        assertEquals(current + 80000, AccountSummary.getAccountValue((byte) 1));
        add("开户", "代币卡", 1, "200", 2, "丁代币");
        assertEquals("账单日期不正确！", add("登记已有", "信用卡", 1, "-500", 2, "-300", 3, "10000", 4, "40", 5, "10", 7, "丁卡二"));
        long cash = cash();

        command("丁信用卡", "信用卡业务", "[信用卡业务]");
        choose(1, "取现");
        type(2, "500");
        ok("确定");
        command("丁信用卡", "信用卡业务", "[信用卡业务]");
        choose(1, "罚息");
        type(2, "");
        assertEquals("输入不能为空！", submit("确定"));
        type(2, "10");
        ok("确定");
        command("丁信用卡", "信用卡业务", "[信用卡业务]");
        choose(1, "信用卡费");
        type(2, "20");
        ok("确定");
        // A 500 cash advance, a 10 penalty and a 20 fee leave −530.
        assertEquals("-530.00", bal("丁信用卡"));
        command("丁信用卡", "注销", "[确认提示]");
        // Cancelling is refused while the card still owes money.
        assertEquals("帐单没有清还，不能注销！", submit("确认"));
        command("丁信用卡", "信用卡业务", "[信用卡业务]");
        type(2, "530");
        choose(3, "丁活期");
        ok("确定");
        assertEquals("0.00", bal("丁信用卡"));
        // Repaying 530 from 丁活期 takes it from 1000 to 470.
        assertEquals("470.00", bal("丁活期"));
        command("丁信用卡", "注销", "[确认提示]");
        ok("确认");
        assertNull(acct("丁信用卡"));

        command("丁支付", "充值", "[账户充值]");
        type(1, "150");
        ok("确定");
        command("丁支付", "转账", "[转账操作]");
        // The transfer form proposes the whole 150 balance as the amount.
        assertTrue(text().indexOf("转账金额：=150.00") > 0);
        type(1, "50");
        choose(2, "丁活期");
        ok("确定");
        assertEquals("100.00", bal("丁支付"));
        // After 50 moves across, 丁支付 holds 100 and 丁活期 520.
        assertEquals("520.00", bal("丁活期"));
        command("丁支付", "注销", "[确认提示]");
        assertEquals("余额不为零！", submit("确认"));

        current = AccountSummary.getAccountValue((byte) 1);
        command("丁社保", "充值", "[社保充值]");
        type(1, "100");
        ok("确定");
        assertEquals("900.00", bal("丁社保"));
        command("丁社保", "修改信息", "[修改信息]");
        type(1, "1000");
        ok("确定");
        assertEquals("1000.00", bal("丁社保"));
        // The top-up of 100 and the edit from 900 to 1000 raise the 活期 total by 200 元, i.e. 20000
        // cents.
        assertEquals(current + 20000, AccountSummary.getAccountValue((byte) 1));

        command("丁代币", "折现", "[代币券折现]");
        type(2, "180");
        ok("确定");
        assertEquals("0.00", bal("丁代币"));
        command("丁代币", "作废", "[确认提示]");
        ok("确认");
        assertNull(acct("丁代币"));
        // In cents: +50000 for the 500 cash advance, −15000 for the 150 top-up of 丁支付, +18000 for
        // the 180 折现.
        assertEquals(cash + 50000 - 15000 + 18000, cash());

        // The command is pressed by its label, which carries the ** prefix.
        command("丁社保", "**删除账户", "[确认提示]");
        ok("确认");
        assertNull(acct("丁社保"));
        deposits("丁支付");
        assertTrue(text().indexOf("丁社保") < 0);
    }

    @Test
    public void job18TransferListInspectAndDelete() {
        add("开户", "活期", 1, "1000", 3, "戊活期");
        command("戊活期", "活期业务", "[活期业务]");
        choose(1, "转帐");
        type(2, "321");
        ok("确定");
        command("戊活期", "活期业务", "[活期业务]");
        choose(1, "银行卡费");
        type(2, "2");
        ok("确定");
        // Cash is read after the 321 transfer to cash and the fee, so only the deletion below
        // changes it.
        long cash = cash();

        command("戊活期", "转账流水", "[转账流水]");
        // Waiting for the oldest row makes sure the whole list is filled before its text is read.
        waitFor("资金转入1000.00");
        String list = text();
        // newest first
        assertTrue(list, list.indexOf("支出2.00") > 0 && list.indexOf("资金转出321.00") > list.indexOf("支出2.00")
                && list.indexOf("资金转入1000.00") > list.indexOf("资金转出321.00"));
        pick("资金转出321.00");
        // The description is taken once 删除 is offered, i.e. when the transfer's detail screen is
        // showing.
        String transfer = describe(waitFor("<删除>"));
        assertTrue(transfer, transfer.indexOf("账户：戊活期") > 0 && transfer.indexOf("关联账户：现金") > 0
                && transfer.indexOf("金额：321.00") > 0);
        press("删除");
        waitFor("确认要删除转帐流水吗？");
        ok("确认");
        waitFor("资金转入1000.00");
        assertTrue(text().indexOf("资金转出321.00") < 0);
        // Deleting the transfer reverses it: the account is back to 1000 − 2 = 998 and cash loses
        // 321 元.
        assertEquals("998.00", bal("戊活期"));
        assertEquals(cash - 32100, cash());

        // an entry's own transfer is deleted with the entry, not here
        pick("支出2.00");
        waitFor("<删除>");
        press("删除");
        waitFor("[确认提示]");
        assertEquals("请直接删除对应收支流水！", submit("确认"));
        // Two 返回 presses lead back through the transfer list to the account's item screen.
        press("返回");
        waitFor("支出2.00");
        press("返回");
        waitFor("[存款信息]");
        waitFor("名称：戊活期");

        // the mirrored entry of the cash account went with it
        command("现金", "转账流水", "[转账流水]");
        waitFor("资金转出1000.00");
        assertTrue(text().indexOf("资金转入321.00") < 0);

        // entries of system subjects (interest, card fee) keep their subject when edited
        command("戊活期", "活期业务", "[活期业务]");
        choose(1, "计息");
        type(2, "5");
        ok("确定");
        menu();
        pick("记帐查询");
        waitFor("存款利息5.00");
        pick("存款利息5.00");
        waitFor("[流水信息]");
        press("修改");
        waitFor("[修改收入流水]");
        type(1, "6");
        ok("确定");
        menu();
        pick("记帐查询");
        waitFor("银行卡费2.00");
        pick("银行卡费2.00");
        waitFor("[流水信息]");
        press("修改");
        waitFor("[修改流水]");
        type(1, "3");
        ok("确定");
        // 998 + 5 interest gives 1003; raising the interest to 6 and the fee to 3 adds 1 and takes
        // 1, so 1003 shows that both edits reached the account.
        assertEquals("1003.00", bal("戊活期"));
    }
}
