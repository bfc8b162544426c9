/*
 * Runs the first start on an empty store, confirms the initialisation alert, and checks the main
 * menu entries and the 500000.00 balance of account 1. It then builds a second FMIDlet to show
 * that a later start goes straight to the menu.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.controller.FMIDlet;
import finance.ledger.Account;
import finance.state.AppState;
import org.junit.Test;

/** Job 1 and the plain later start: the first start creates the database, a second start opens the menu. */
public class StartTest {
    @Test
    public void firstStartCreatesDatabaseThenSecondStartOpensMenu() {
        start();
        waitFor("数据库初始化完成");
        press("确定");
        String menu = describe(waitFor("[主菜单]"));
        for (String entry : new String[] {"记帐查询", "报表中心", "存款管理", "财务分析", "账务字典", "系统设置",
                "<支出记账>", "<pos记账>", "<收入记账>", "<财务备忘>", "<退出>"}) {
            assertTrue(entry + " missing in\n" + menu, menu.indexOf(entry) >= 0);
        }
        assertEquals("500000.00", finance.util.ValueCodec.formatCents(new Account(1).getBalance()));

        // Moving the display off the menu first means the wait below passes only after the new
        // instance shows the menu itself.
        AppState.display.setCurrent(new javax.microedition.lcdui.Form("other"));
        new FMIDlet();
        waitFor("[主菜单]");
        assertNotNull(AppState.model);
    }
}
