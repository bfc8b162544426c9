/*
 * Exercises the 账务字典 dictionaries and the 理财计算器 screens with scripted presses, checking each
 * change where other screens use it: the expense form, the ledger query, the investment and trip
 * forms, and the calculators. The test methods run in name order, d1 to d7, because of the fixed
 * sort order; each starts from a booted app at the main menu. The helpers wait on screen text
 * instead of sleeping for fixed times: select repeats until a list highlight sticks, and waitGone
 * polls until a text disappears.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.LicenseSettings;
import finance.state.AppState;
import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 29-35: 账务字典 (lists 16-21, forms 41, 43, 206-221, item screen 3, form 1033) and 理财计算器 (menu 87). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DictionaryTest {
    @Before
    public void menu() {
        boot();
        home();
    }

    /** Main menu › 账务字典 › entry, waiting for a text of the opened screen. */
    static void dict(String entry, String shows) {
        // Waiting for 0:科目字典 makes sure the dictionary menu is shown before pick looks for the
        // entry.
        pick("账务字典");
        waitFor("0:科目字典");
        pick(entry);
        waitFor(shows);
    }

    /**
     * Highlights the first list row containing the text, without selecting it. The list's builder
     * thread sets its own highlight when it finishes, so this repeats until the highlight stays.
     */
    static void select(String row) {
        for (int n = 0; n < 50; n++) {
            List l = (List) waitFor(row);
            int i = 0;
            while (i < l.size() && (i + ":" + flat(l.getString(i))).indexOf(flat(row)) < 0) i++;
            if (i < l.size()) l.setSelectedIndex(i, true);
            pause(100);
            // The highlight counts only if, after 100 ms, the list is still current and still on
            // that row.
            if (screen() == l && i < l.size() && l.getSelectedIndex() == i) return;
        }
        fail("cannot highlight " + row);
    }

    static void waitGone(String s) {
        // Polls up to 750 times at 20 ms, about 15 s, then asserts with the screen text in the
        // message.
        for (int i = 0; i < 750 && text().indexOf(flat(s)) >= 0; i++) pause(20);
        assertFalse(text(), text().indexOf(flat(s)) >= 0);
    }

    /**
     * The result screen is left showing; callers wait for its message themselves.
     */
    static void expense(String category, String subject, String amount) {
        press("支出记账");
        waitFor("[支出记账]");
        choose(0, category);
        choose(1, subject);
        type(2, amount);
        press("确定");
    }

    @Test
    public void d1_subjectsAddRenameMoveMergeDelete() {
        dict("科目字典", "1:收入");
        pick("支出");
        waitFor("日常费用");
        pick("日常费用");
        waitFor("6:干果零食");
        press("增加");
        waitFor("父科目:日常费用");
        // An empty name is refused before any subject is added.
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        type(1, "早餐");
        press("确定");
        // The new subject lands after 干果零食 as row 7.
        select("7:早餐");
        press("修改");
        waitFor("[修改科目]");
        type(1, "早点");
        press("确定");
        select("7:早点");
        press("上移");
        waitFor("6:早点");
        press("下移");
        waitFor("7:早点");
        press("转移到");
        waitFor("[转移科目]");
        choose(1, "出行交通");
        press("确定");
        // After 转移到 the subject leaves 日常费用's list and is found under 出行交通 below.
        waitFor("干果零食");
        waitGone("早点");

        menu();
        // An entry booked on 早点 lets the merge be checked against the ledger.
        expense("出行交通", "早点", "12");
        waitFor("操作成功完成");
        press("返回");
        menu();
        dict("科目字典", "1:收入");
        pick("支出");
        waitFor("出行交通");
        pick("出行交通");
        select("早点");
        press("合并到");
        waitFor("科目:出行交通->早点");
        choose(1, "出租车");
        press("确定");
        waitFor("汽油");
        waitGone("早点");
        menu();
        pick("记帐查询");
        // The merged entry now shows under 出租车.
        waitFor("出租车12.00");

        menu();
        dict("科目字典", "1:收入");
        pick("支出");
        select("出行交通");
        press("删除");
        // A subject with children cannot be deleted, while its leaf 过路过桥 can.
        waitFor("存在子科目不能删除!");
        dismiss();
        pick("出行交通");
        select("过路过桥");
        press("删除");
        waitFor("[删除科目]");
        press("确定");
        waitFor("汽油");
        waitGone("过路过桥");
    }

    @Test
    public void d2_expenseLimitsAndWarning() {
        dict("理财计划", "[支出监控]");
        press("增加");
        waitFor("[增加监控]");
        press("确定");
        waitFor("请输入金额！");
        dismiss();
        choose(0, "出行交通");
        choose(1, "停车费");
        type(2, "100");
        press("确定");
        waitFor("停车费100.00");
        press("增加");
        waitFor("[增加监控]");
        choose(0, "出行交通");
        choose(1, "停车费");
        type(2, "50");
        press("确定");
        // A second plan for the same subject is refused.
        waitFor("该科目理财计划已存在！");
        dismiss();
        choose(0, "支出");
        choose(1, "日常费用");
        type(2, "3000");
        press("确定");
        waitFor("日常费用3000.00");
        select("停车费");
        press("修改");
        waitFor("[修改计划]");
        type(1, "80");
        press("确定");
        waitFor("停车费80.00");
        select("日常费用");
        press("删除");
        waitFor("[删除计划]");
        press("确定");
        waitFor("停车费80.00");
        waitGone("日常费用");

        menu();
        expense("出行交通", "停车费", "50");
        waitFor("计划限额：80.00");
        waitFor("本月已经支出:50.00");
        press("返回");
        waitFor("[主菜单]");
        expense("出行交通", "停车费", "40");
        // Against the limit of 80, 50 stays within it, while 50 + 40 = 90 exceeds it and the
        // message turns to 超支.
        waitFor("本月支出(超支):90.00");
        press("返回");
    }

    @Test
    public void d3_investmentKinds() {
        dict("投资品种", "4:股票");
        select("股票");
        press("修改");
        // Built-in kinds refuse both editing and deletion.
        waitFor("系统内置，不能修改!");
        dismiss();
        press("删除");
        waitFor("系统内置，不能删除!");
        dismiss();
        press("增加");
        waitFor("[增加投资品种]");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        type(0, "黄金");
        press("确定");
        waitFor("5:黄金");
        press("增加");
        waitFor("[增加投资品种]");
        type(0, "外汇");
        press("确定");
        select("6:外汇");
        select("5:黄金");
        press("修改");
        waitFor("[修改投资品种]");
        type(0, "贵金属");
        press("确定");
        select("6:外汇");
        press("删除");
        waitFor("[删除投资品种]");
        press("确定");
        waitFor("5:贵金属");
        waitGone("外汇");

        menu();
        pick("投资管理");
        waitFor("<开户>");
        press("开户");
        // The investment form lists the renamed kind and not the deleted 外汇.
        waitFor("投资品种=股票{股票|贵金属}");
    }

    @Test
    public void d4_tripSubjects() {
        dict("出差科目", "[出差科目]");
        press("增加");
        waitFor("[增加出差科目]");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        choose(0, "收入");
        type(1, "话费补贴");
        press("确定");
        select("话费补贴");
        press("修改");
        waitFor("[修改出差科目]");
        type(0, "通讯补贴");
        press("确定");
        waitFor("通讯补贴");

        menu();
        pick("出差记账");
        waitFor("<出差>");
        press("出差");
        waitFor("[增加出差]");
        type(0, "成都");
        press("确定");
        waitFor("成都0.00");
        pick("成都0.00");
        waitFor("[出差流水]");
        press("出差记账");
        waitFor("记账=支出");
        choose(1, "收入");
        // The income subjects on the trip form include the renamed 通讯补贴.
        waitFor("科目：=出差补助{出差补助|餐饮补贴|驻外补助|其他费用|通讯补贴}");

        menu();
        dict("出差科目", "通讯补贴");
        // Every subject but 交通费 is deleted, so the last delete must be refused.
        for (String s : new String[] {"住宿费", "餐饮费用", "市内交通", "出差补助", "餐饮补贴", "驻外补助", "其他费用", "通讯补贴"}) {
            select(s);
            press("删除");
            waitFor("[删除出差科目]");
            press("确定");
            waitFor("交通费");
            waitGone(s);
        }
        select("交通费");
        press("删除");
        waitFor("至少保留一个科目！");
        dismiss();
    }

    @Test
    public void d5_rates() {
        dict("利率税率表", "一年期2.25");
        select("一年期");
        press("修改");
        waitFor("储种：一年期");
        type(1, "");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        // 101 is refused as a rate.
        type(1, "101");
        press("确定");
        waitFor("请正确输入利率！");
        dismiss();
        type(1, "3");
        press("确定");
        waitFor("一年期3.00");
        select("股票印花税");
        press("修改");
        waitFor("[修改印花税]");
        choose(2, "双边");
        type(1, "0.2");
        press("确定");
        waitFor("股票印花税0.20");
        // Choosing 双边 stores 1 in the stamp-tax setting.
        assertEquals(1, AppState.model.settingsData[LicenseSettings.STAMP_TAX_MODE]);

        menu();
        dict("理财计算器", "0:利息计算器");
        pick("利息计算器");
        waitFor("[利息计算]");
        choose(0, "一年期");
        // The calculator preselects the edited 3.00 rate.
        waitFor("利率(%)：=3.00");
    }

    @Test
    public void d6_institutions() {
        dict("金融机构", "中信证券");
        press("增加");
        waitFor("[增加机构]");
        type(0, "平安保险");
        choose(1, "保险公司");
        type(2, "95511");
        type(3, "车险");
        press("确定");
        waitFor("15:平安保险保险公司");
        pick("平安保险");
        waitFor("电话：95511");
        press("修改");
        waitFor("[修改机构]");
        type(0, "平安银行");
        choose(1, "银行");
        press("确定");
        waitFor("操作成功完成");
        dismiss();
        waitFor("机构名称：平安银行");
        waitFor("机构性质：银行");
        press("返回");
        select("15:平安银行银行");
        press("上移");
        waitFor("14:平安银行银行");
        pick("平安银行");
        waitFor("备注：车险");
        press("删除");
        waitFor("<确认>");
        press("确认");
        waitFor("中信证券");
        waitGone("平安银行");
    }

    static Date day(int y, int m, int d) {
        // The fields are cleared first so that only the date and noon are set; Calendar months
        // count from zero, hence m − 1.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, 12, 0);
        return c.getTime();
    }

    @Test
    public void d7_calculators() {
        dict("理财计算器", "0:利息计算器");
        pick("利息计算器");
        waitFor("[利息计算]");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        choose(0, "一年期");
        type(1, "10000");
        type(2, "2.25");
        press("确定");
        // 10000 × 2.25% = 225.00.
        waitFor("利息(元)：=225.00");
        choose(0, "零整三年");
        type(1, "20000");
        type(2, "1.98");
        press("确定");
        // 20000 a month over 36 months at 1.98%: 20000 × 666 / 12 × 1.98% = 21978.
        waitFor("利息(元)：=21978.00");
        press("返回");

        waitFor("1:房贷计算器");
        pick("房贷计算器");
        waitFor("[房贷计算器]");
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        type(1, "100000");
        type(3, "12");
        press("确定");
        waitFor("还款金额(元)：=8606.64");
        waitFor("应还利息总额：=3279.72");
        choose(0, "等额本金");
        type(4, "2");
        press("确定");
        waitFor("还款金额(元)：=8791.67");
        waitFor("应还利息总额：=3250.00");
        type(1, "90000");
        type(3, "9");
        type(4, "1");
        press("确定");
        waitFor("还款金额(元)：=10450.00");
        waitFor("应还利息总额：=2250.00");
        type(1, "120000");
        type(2, "12");
        type(3, "12");
        press("确定");
        // Equal principal at 12% a year: the first month is 10000 principal + 1% of 120000 =
        // 11200, and total interest is 1% × 120000 × 78 / 12 = 7800.
        waitFor("还款金额(元)：=11200.00");
        waitFor("应还利息总额：=7800.00");
        press("返回");

        waitFor("2:个税计算器");
        pick("个税计算器");
        waitFor("[所得税计算]");
        type(0, "5000");
        press("确定");
        waitFor("所得税(元)：=325.00");
        type(1, "3500");
        press("确定");
        waitFor("所得税(元)：=125.00");
        press("返回");

        waitFor("3:投资收益率");
        pick("投资收益率");
        waitFor("[收益率计算]");
        press("确定");
        // The date check fires before the empty amounts are reported.
        waitFor("买入日期必须小于卖出日起！");
        dismiss();
        date(2, day(2021, 1, 1));
        date(3, day(2022, 1, 1));
        press("确定");
        waitFor("输入不能为空！");
        dismiss();
        type(0, "10000");
        type(1, "11000");
        press("确定");
        // 11000 against 10000 over exactly one year gives 10% both in total and annualised.
        waitFor("收益率(%)：=10.00");
        waitFor("年化收益率(%)：=10.00");
        type(0, "100000");
        type(1, "200000");
        press("确定");
        waitFor("年化收益率(%)：=100.00"); // 100000 × 365 overflows an int
    }
}
