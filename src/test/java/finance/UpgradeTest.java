package finance;

import static finance.StartPathsTest.*;
import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.Account;
import finance.ledger.LicenseSettings;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import org.junit.Test;

/**
 * Job 4: a database of the older version (settings slot 64 below 2) is upgraded at start, then
 * the start goes on to the login or the main menu. Its own JVM, so the store holds only what
 * version 2.6 could have written: the cash account.
 */
public class UpgradeTest {
    static final String CONFIRM = "\u786e\u8ba4";

    /** Writes the cash account in version 2.6's layout (its name right after the status byte) and marks the store old. */
    static String makeOld() {
        String balance = ValueCodec.formatCents(new Account(1).getBalance());
        byte[] cash = new byte[18];
        System.arraycopy(DatabaseBackup.getRecordFromStore("deposit", 1), 0, cash, 0, 12);
        ValueCodec.writeString("现金", cash, 12);
        DatabaseBackup.setRecordInStore("deposit", 1, cash);
        AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_FOUR] = 1;
        AppState.model.saveSettings();
        return balance;
    }

    @Test
    public void olderDatabaseIsUpgradedThenMenuOrLogin() {
        boot();
        home();
        String balance = makeOld();
        CalendarDate old = lastUsed(1);
        laterStart();
        String upgrade = describe(waitFor("<" + CONFIRM + ">"));
        assertTrue(upgrade, upgrade.indexOf("\u5347\u7ea7\u5b8c\u6210") >= 0);
        assertEquals(2, new LicenseSettings().settingsData[LicenseSettings.VALUE_SIXTY_FOUR]);
        press(CONFIRM);
        waitFor("[主菜单]");
        // the date rolls forward in this session, as after a start without the upgrade
        storedDateBecomes(CalendarDate.today());
        String months = monthList();
        assertTrue(months, months.indexOf("\n1:" + month(CalendarDate.today())) >= 0 && months.indexOf("\n2:" + month(old)) >= 0);
        home();
        pick("存款管理");
        waitFor("现金现金[" + balance + "]");

        // with a password set, the upgrade goes on to the login
        home();
        pick("系统设置");
        waitFor("[系统设置]");
        pick("密码设置");
        waitFor(PASSWORD);
        type(0, "1234");
        type(1, "1234");
        press("确定");
        waitFor("[系统设置]");
        makeOld();
        laterStart();
        waitFor("<" + CONFIRM + ">");
        press(CONFIRM);
        waitFor(LOGIN);
        type(1, "1234");
        press(LOG_IN);
        waitFor("[主菜单]");
        pick("存款管理");
        waitFor("现金现金[" + balance + "]");
    }
}
