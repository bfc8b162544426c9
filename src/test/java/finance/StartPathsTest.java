package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.controller.FMIDlet;
import finance.ledger.LicenseSettings;
import finance.state.AppState;
import finance.ui.FormController;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;

/**
 * Jobs 2-4: later starts. The date rolls forward to today (month and year reports, credit-card
 * bills, stored date), a set password is asked for first, and an older database is upgraded.
 * Strings the program hides behind \\u escapes are written here the same way.
 */
public class StartPathsTest {
    static final String LOGIN = "[\u8f6f\u4ef6\u767b\u9646]", LOG_IN = "\u767b\u9646", QUIT = "\u9000\u51fa";
    static final String PASSWORD = "[\u5bc6\u7801\u8bbe\u7f6e]";

    /** A later start: a new process, so the forms' static commands are fresh, then FMIDlet again. */
    static void laterStart() {
        FormController.reset();
        AppState.display.setCurrent(new Form("other"));
        new FMIDlet();
    }

    /** Makes the store look as if it was created, and last used, monthsAgo months ago. */
    static CalendarDate lastUsed(int monthsAgo) {
        CalendarDate d = CalendarDate.today();
        int m = d.getYear() * 12 + d.getMonth() - 1 - monthsAgo;
        d.setYear((short) (m / 12));
        d.setMonth((byte) (m % 12 + 1));
        if (d.getDay() > 28) d.setDay((byte) 28);
        AppState.model.expiryDate = d;
        AppState.model.saveSettings();
        DatabaseBackup.setRecordInStore("index", 8, new byte[] {(byte) (d.getYear() - 2000), d.getMonth(), 1});
        DatabaseBackup.setRecordInStore("index", 7, new byte[] {(byte) (d.getYear() - 2000), 0, 1});
        return d;
    }

    /** The launcher MicroEmulator's host starts when a MIDlet ends (it ends the JVM only with --quit). */
    static Launcher launcher() {
        return ((Common) MIDletBridge.getMicroEmulator()).getLauncher();
    }

    /** MicroEmulator's MIDlet keeps whether notifyDestroyed was called in a private flag. */
    static boolean destroyed() {
        try {
            Field f = MIDlet.class.getDeclaredField("destroyed");
            f.setAccessible(true);
            return f.getBoolean(AppState.midlet);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the stored date (the last roll-forward) is the given one. */
    static void storedDateBecomes(CalendarDate d) {
        for (int i = 0; i < 250 && new LicenseSettings().expiryDate.toPacked() != d.toPacked(); i++) pause(20);
        assertEquals(d.toString(), new LicenseSettings().expiryDate.toString());
    }

    /**
     * Waits for a handler's result. MicroEmulator shows the "processing" alert through its event
     * queue, so it can come up after the result it should precede; a user then dismisses it.
     */
    static void result(String text) {
        for (int i = 1; i < 250 && describe(screen()).indexOf(flat(text)) < 0; i++) {
            if (i % 50 == 0 && describe(screen()).indexOf("正在处理中") >= 0) press("OK");
            pause(20);
        }
        waitFor(text);
    }

    /** The main menu, once the display shows the list the menu code now holds. */
    static String monthList() {
        home();
        pick("报表中心");
        waitFor("[报表中心]");
        pick("日常收支表");
        waitFor("<月报>");
        press("月报");
        return describe(waitFor("[月报列表]"));
    }

    static String month(CalendarDate d) {
        return d.getYear() + "年" + d.getMonth() + "月";
    }

    @Test
    public void laterStartRollsMonthsAndYearOnce() {
        boot();
        home();
        CalendarDate old = lastUsed(12), today = CalendarDate.today();
        laterStart();
        waitFor("[主菜单]");
        storedDateBecomes(today);
        String months = monthList();
        assertTrue(months, months.indexOf("\n1:" + month(today)) >= 0 && months.indexOf("\n13:" + month(old)) >= 0);
        assertTrue(months, months.indexOf("\n14:") < 0);
        press("年报");
        String years = describe(waitFor("[年报列表]"));
        assertTrue(years, years.indexOf("\n1:" + today.getYear() + "年") >= 0 && years.indexOf("\n2:" + old.getYear() + "年") >= 0);
        press("回菜单");

        laterStart();
        waitFor("[主菜单]");
        pause(500);
        assertEquals(months, monthList());
        press("回菜单");
    }

    @Test
    public void laterStartBillsCreditCard() {
        boot();
        home();
        pick("存款管理");
        waitFor("[银行账户]");
        press("登记已有");
        waitFor("[登记账户]");
        choose(0, "信用卡");
        type(1, "-1000");
        type(2, "0");
        type(3, "5000");
        type(4, "5");
        type(5, "25");
        type(7, "招行卡");
        press("确定");
        result("招行卡[-1000.00]");
        lastUsed(2);
        laterStart();
        waitFor("[主菜单]");
        storedDateBecomes(CalendarDate.today());
        press("财务备忘");
        waitFor("信用卡还款招行卡");
        pick("信用卡还款");
        waitFor("金额：1000.00");
        home();
        pick("存款管理");
        waitFor("[银行账户]");
        pick("招行卡");
        waitFor("本期账单：-1000.00");
    }

    @Test
    public void passwordIsAskedAtStartBeforeTheDateRolls() {
        boot();
        home();
        pick("系统设置");
        waitFor("[系统设置]");
        pick("密码设置");
        waitFor(PASSWORD);
        type(0, "2468");
        type(1, "2468");
        press("确定");
        waitFor("[系统设置]");
        CalendarDate old = lastUsed(1);

        laterStart();
        String login = describe(waitFor(LOGIN));
        assertTrue(login, login.indexOf("\u4e0a\u6b21\u767b\u5f55\uff1a" + old) >= 0);
        assertTrue(login, login.indexOf("<" + LOG_IN + "><" + QUIT + ">") >= 0);
        Launcher before = launcher();
        assertFalse(destroyed());
        press(QUIT);
        assertTrue(destroyed());
        assertNotNull(launcher());
        assertNotSame(before, launcher());

        laterStart();
        waitFor(LOGIN);
        type(1, "1357");
        press(LOG_IN);
        waitFor("\u5bc6\u7801\u4e0d\u5bf9\uff01");
        press("OK");
        waitFor(LOGIN);
        assertEquals(old.toString(), new LicenseSettings().expiryDate.toString());
        type(1, "2468");
        press(LOG_IN);
        waitFor("[主菜单]");
        storedDateBecomes(CalendarDate.today());
        assertTrue(monthList().indexOf("\n2:" + month(old)) >= 0);
        press("回菜单");

        // clear it again: the old password and no new one
        home();
        pick("系统设置");
        waitFor("[系统设置]");
        pick("密码设置");
        waitFor(PASSWORD);
        type(0, "2468");
        press("确定");
        waitFor("[系统设置]");
        laterStart();
        waitFor("[主菜单]");
    }
}
