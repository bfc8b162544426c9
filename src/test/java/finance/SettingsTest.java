/*
 * Exercises the system settings screens and exit through the Phone helpers, checking both what the
 * screens show and what a freshly read LicenseSettings holds in the store. Each test boots,
 * changes a setting through its form, then looks for the effect elsewhere in the app. Tests that
 * change shared settings put the defaults back before they end, so later tests see stock values.
 * laterStart, launcher, destroyed and result come from StartPathsTest.
 */
package finance;

import static finance.StartPathsTest.*;
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.LicenseSettings;
import org.junit.Test;
import org.microemu.app.launcher.Launcher;

/**
 * Jobs 38-43: 系统设置 (about, settings, password, core parameters, rebuild data) and exit.
 * Strings the program hides behind \\u escapes are written here the same way.
 */
public class SettingsTest {
    static final String ON = "\u5f00\u542f", OFF = "\u5173\u95ed";
    static final String CORE = "[\u6838\u5fc3\u53c2\u6570]", MAX = "\u6700\u5927\u9650\u5236\uff1a=", COUNT = "\u5f53\u524d\u8bb0\u5f55\u6570\uff1a=";
    static final String REBUILD = "[\u6570\u636e\u91cd\u5efa]", WORD = "\u5929\u884c\u5065";

    /**
     * Opens a settings entry from the main menu without waiting for its screen; each caller waits
     * for its own title.
     */
    static void open(String entry) {
        home();
        pick("系统设置");
        waitFor("[系统设置]");
        pick(entry);
    }

    @Test
    public void aboutShowsTheVersion() {
        boot();
        open("关于软件");
        String about = describe(waitFor("[关于软件]"));
        // The about text must name the free edition and say it has no backup.
        assertTrue(about, about.indexOf("版本：2.7免费版") >= 0 && about.indexOf("本版本不支持备份") >= 0);
        assertTrue(about, about.endsWith("<返回>"));
        press("返回");
        waitFor("[系统设置]");
    }

    @Test
    public void settingsChangePagesTickerDecimalsAndMenu() {
        boot();
        home();
        assertNotNull(screen().getTicker());
        open("参数设置");
        waitFor("[参数设置]");
        // An empty value in item 1 must be refused before any valid values are tried.
        type(1, "");
        press("确定");
        waitFor("输入不能为空！");
        press("OK");
        waitFor("[参数设置]");
        // Item 1 is set to 5, item 2 is switched off, and item 5 gets the automatic decimal point
        // option.
        type(1, "5");
        choose(2, OFF);
        choose(5, "\u81ea\u52a8\u663e\u793a\u5c0f\u6570\u70b9");
        press("确定");
        waitFor("操作成功完成!");
        waitFor("[系统设置]");
        LicenseSettings stored = new LicenseSettings();
        // settingsData[0] holds the value typed into item 1, and the two flags read back as 1.
        assertEquals(5, stored.settingsData[0]);
        assertEquals(1, stored.settingsData[LicenseSettings.SCROLL_HINT]);
        assertEquals(1, stored.settingsData[LicenseSettings.DECIMAL_MODE]);
        home();
        // The main menu has lost its ticker once item 2 is off.
        assertNull(screen().getTicker());
        press("支出记账");
        // With automatic decimals the amount field opens as "0.".
        waitFor("金额(元)：=0.");
        home();
        pick("账务字典");
        waitFor("[字典维护]");
        pick("金融机构");
        String banks = describe(waitFor("<下一页>"));
        // With 5 per page, the institution list numbers its rows up to 5 and shows no row 6.
        assertTrue(banks, banks.indexOf("\n5:") >= 0 && banks.indexOf("\n6:") < 0);
        press("回菜单");

        open("参数设置");
        waitFor("[参数设置]");
        // Choosing the module page in item 0 swaps the form's contents, and items 1 and 4 then
        // switch modules off.
        choose(0, "功能模块");
        waitFor("\u6295\u8d44\u529f\u80fd");
        choose(1, OFF);
        choose(4, OFF);
        press("确定");
        waitFor("[系统设置]");
        home();
        String main = text();
        // The investment and travel booking entries have left the menu while the loan entry stays.
        assertTrue(main, main.indexOf("投资管理") < 0 && main.indexOf("出差记账") < 0 && main.indexOf("借贷管理") >= 0);
        pick("财务分析");
        waitFor("[财务分析]");
        home();
        pick("账务字典");
        waitFor("[字典维护]");

        // back to the defaults
        open("参数设置");
        waitFor("[参数设置]");
        type(1, "16");
        choose(2, ON);
        choose(5, "\u4e0d\u63d0\u4f9b\u652f\u6301");
        press("确定");
        waitFor("[系统设置]");
        pick("参数设置");
        waitFor("[参数设置]");
        choose(0, "功能模块");
        choose(1, ON);
        choose(4, ON);
        press("确定");
        waitFor("[系统设置]");
        home();
        assertTrue(text().indexOf("投资管理") >= 0 && text().indexOf("出差记账") >= 0);
    }

    @Test
    public void passwordIsSetChangedAndCleared() {
        boot();
        open("密码设置");
        // With no password set, the form asks for no old password.
        assertEquals(-1, describe(waitFor(PASSWORD)).indexOf("\u65e7\u5bc6\u7801"));
        type(0, "1234");
        type(1, "1235");
        press("确定");
        waitFor("两次输入密码不一致！");
        press("OK");
        waitFor(PASSWORD);
        type(1, "1234");
        press("确定");
        waitFor("[系统设置]");
        assertTrue(new LicenseSettings().checkPassword("1234"));

        pick("密码设置");
        waitFor(PASSWORD);
        type(0, "9999");
        type(1, "4321");
        type(2, "4321");
        press("确定");
        waitFor("旧密码不对！");
        press("OK");
        waitFor(PASSWORD);
        // Only the old password is corrected; the new fields still hold 4321 from before.
        type(0, "1234");
        press("确定");
        waitFor("[系统设置]");
        LicenseSettings stored = new LicenseSettings();
        assertTrue(stored.checkPassword("4321") && !stored.checkPassword("1234"));

        pick("密码设置");
        waitFor(PASSWORD);
        // The old password with empty new fields clears it, so the next start goes straight to the
        // main menu.
        type(0, "4321");
        press("确定");
        waitFor("[系统设置]");
        assertEquals(0, new LicenseSettings().settingsData[LicenseSettings.FLAG_PASSWORD_SET]);
        laterStart();
        waitFor("[主菜单]");
    }

    @Test
    public void coreParametersLimitTheMemoStore() {
        boot();
        open("核心参数");
        waitFor(CORE);
        choose(0, "\u5907\u5fd8\u8bb0\u5f55\u6570");
        // The memo store's limit starts at 40 with no memos stored.
        String memos = describe(waitFor(MAX + "40"));
        assertTrue(memos, memos.indexOf(COUNT + "0") >= 0);
        type(1, "");
        press("确定");
        waitFor("\u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a");
        press("OK");
        waitFor(CORE);
        type(1, "1");
        press("确定");
        waitFor("操作成功完成!");
        press("OK");
        assertEquals(1, new LicenseSettings().maxAudit);

        // With the limit at 1, the first memo is stored and the second is refused.
        for (int i = 0; i < 2; i++) {
            home();
            press("财务备忘");
            waitFor("<添加备忘>");
            press("添加备忘");
            waitFor("[添加备忘]");
            type(2, "12.50");
            type(3, "房租");
            press("确定");
            result(i == 0 ? "普通备忘" : "记录数达到上限！");
            if (i == 0) press("回菜单");
        }

        open("核心参数");
        waitFor(CORE);
        choose(0, "\u5907\u5fd8\u8bb0\u5f55\u6570");
        waitFor(COUNT + "1");
        // A limit below the current count of 1 is refused, and the limit is then set back to 40.
        type(1, "0");
        press("确定");
        waitFor("\u8bbe\u5b9a\u6570\u4e0d\u80fd\u5c0f\u4e8e\u5f53\u524d\u8bb0\u5f55\u6570");
        press("OK");
        waitFor(CORE);
        type(1, "40");
        press("确定");
        waitFor("操作成功完成!");
        assertEquals(40, new LicenseSettings().maxAudit);
    }

    @Test
    public void rebuildEmptiesTheLedgerAndKeepsTheDictionaries() {
        boot();
        home();
        pick("投资管理");
        waitFor("[投资账户]");
        pick("基金");
        waitFor("<申购>");
        press("申购");
        waitFor("[申购基金]");
        // A fund purchase gives the rebuild some ledger data to remove.
        type(0, "000001");
        type(1, "华夏成长");
        type(2, "1.0000");
        type(3, "1000");
        type(4, "1000");
        press("确定");
        result("华夏成长1000.00");
        press("返回");
        waitFor("[投资账户]");
        press("回菜单");

        open("重建数据");
        waitFor(REBUILD);
        // A wrong confirmation word is refused; only WORD starts the rebuild.
        type(0, "x");
        press("确定");
        waitFor("\u8bf7\u8f93\u5165");
        press("OK");
        waitFor(REBUILD);
        type(0, WORD);
        press("确定");
        String done = describe(waitFor("\u6570\u636e\u5e93\u91cd\u5efa\u5b8c\u6210\uff01"));
        assertTrue(done, done.endsWith("<返回>"));
        press("返回");
        waitFor("[系统设置]");

        home();
        pick("投资管理");
        waitFor("[投资账户]");
        pick("基金");
        // After the rebuild the fund is gone and cash is back to 500000.00, yet the fund
        // institution stays in the dictionary.
        assertTrue(describe(waitFor("[全部基金]")).indexOf("华夏成长") < 0);
        press("返回");
        waitFor("[投资账户]");
        press("回菜单");
        home();
        pick("存款管理");
        waitFor("现金现金[500000.00]");
        press("回菜单");
        open("核心参数");
        waitFor(CORE);
        choose(0, "\u57fa\u91d1\u8bb0\u5f55\u6570");
        waitFor(COUNT + "0");
        home();
        pick("账务字典");
        waitFor("[字典维护]");
        pick("金融机构");
        waitFor("华夏基金");
        press("回菜单");
    }

    @Test
    public void exitEndsTheMidletOnTheHost() {
        boot();
        home();
        pick("系统设置");
        waitFor("[系统设置]");
        press("主菜单");
        waitFor("[主菜单]");
        assertFalse(destroyed());
        // Exiting calls notifyDestroyed, and the host starts a new launcher instead of ending.
        Launcher before = launcher();
        press("退出");
        assertTrue(destroyed());
        assertNotNull(launcher());
        assertNotSame(before, launcher());
        // A fresh start after exit reaches the main menu with the MIDlet not destroyed.
        laterStart();
        waitFor("[主菜单]");
        assertFalse(destroyed());
    }
}
