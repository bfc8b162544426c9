/*
 * Starts a local quote server once per JVM and routes the program's HTTP traffic through it as a
 * proxy. It also enters one fund and two stocks through the program. The tests then refresh quotes
 * with a known user and with a wrong password. Each test calls prepare first; prepare leaves the
 * investment list on screen, and the tests' text snapshots are taken from that list.
 */
package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ledger.LicenseSettings;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.tools.ToolProvider;
import org.junit.Test;

/**
 * Job 22, 最新行情: a fund and two stocks are held (entered through the program), and the quotes are
 * fetched over the direct connection from stubs/QuoteServer, which this test compiles and starts on a
 * free port as the JVM's HTTP proxy, with its own users and quotes.
 */
public class QuotesTest {
    /**
     * Set once the server and holdings exist, so later tests reuse them instead of building them
     * again.
     */
    private static boolean ready;

    /**
     * Synchronized so that a single caller builds the setup even if tests run at the same time.
     */
    private static synchronized void prepare() throws Exception {
        if (!ready) {
            File dir = new File("target/quote-stub");
            dir.mkdirs();
            Files.write(new File(dir, "users.txt").toPath(), "demo@ledger-app.example demo123\n".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, "quotes.txt").toPath(), ("of110022 易方达消费,1.2345,3.4560\n"
                    + "sh600000 浦发银行,10.10,10.05,10.35,10.40\n").getBytes(StandardCharsets.UTF_8));
            // The system compiler returns 0 on success; the class files are written beside the
            // data files.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "stubs/QuoteServer.java"));
            int port;
            // Binding port 0 and closing the socket finds a free port for the stub.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            // Runs the stub's main with the port and the folder holding its user and quote files.
            new URLClassLoader(new URL[] {dir.toURI().toURL()}).loadClass("QuoteServer").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {"" + port, dir.getPath()});
            // The standard HTTP proxy properties send the program's requests to the stub.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + port);
            boot();
            investments();
            pick("基金账户");
            waitFor("[全部基金]");
            press("登记已有");
            waitFor("[登记基金]");
            // The fund: code, name, net asset value 1.0000 and 1000 units.
            type(0, "110022");
            type(1, "消费");
            type(2, "1.0000");
            type(3, "1000");
            type(4, "1000");
            press("确定");
            waitFor("消费1000.001.0000");
            investments();
            press("开户");
            waitFor("[投资帐户]");
            choose(0, "股票");
            type(1, "股票户");
            press("确定");
            waitFor("股票户股票0.00");
            investments();
            pick("股票户");
            stock("600000", "浦发", "9.00", "100");
            stock("000002", "万科", "5.00", "200");
            // The row text runs name, quantity, then price.
            waitFor("万科2005.00");
            ready = true;
        }
        investments();
    }

    private static void stock(String code, String name, String price, String number) {
        waitFor("<帐户信息>");
        press("登记已有");
        waitFor("[登记股票]");
        type(0, code);
        type(1, name);
        type(2, price);
        type(3, number);
        type(4, "900");
        press("确定");
        waitFor(name + number);
    }

    /** Main menu, its list state cleared as 回菜单 does, then 投资管理 (list 6). */
    private static void investments() {
        home();
        pick("投资管理");
        waitFor("<开户>");
    }

    private static void refresh(String email, String password, boolean savePassword) {
        press("最新行情");
        waitFor("[实时行情]");
        choose(0, "直连");
        type(1, email);
        type(2, password);
        if (savePassword) choose(3, "保存密码");
        press("确定");
    }

    @Test
    public void knownUserUpdatesFundNavAndStockNameAndPrice() throws Exception {
        prepare();
        refresh("demo@ledger-app.example", "demo123", true);
        waitFor("获取行情数据结束");
        investments();
        // 1000 units × 1.2345 = 1234.50; the stock account is 100 × 10.35 + 200 × 5.00 = 2035.00.
        assertTrue(text(), text().contains("基金账户基金1234.50") && text().contains("股票户股票2035.00"));
        pick("基金账户");
        waitFor("1:易方达消费1000.001.2345");
        pick("易方达消费");
        assertTrue(describe(waitFor("[基金明细]")), text().contains("净值：1.2345") && text().contains("市值：1234.50"));

        investments();
        pick("股票户");
        String stocks = describe(waitFor("浦发银行10010.35"));
        assertTrue("an unknown symbol gets an empty quote and keeps its price\n" + stocks, stocks.contains("万科2005.00"));
        pick("浦发银行");
        assertTrue(describe(waitFor("[股票明细]")), text().contains("股票名称：浦发银行") && text().contains("当前价：10.35"));

        // Polls for up to 5 s (100 × 50 ms) until the saved password shows in the settings, before
        // the form is reopened.
        for (int i = 0; i < 100 && !"demo123".equals(LicenseSettings.getSecret2()); i++) pause(50);
        investments();
        press("最新行情");
        String form = describe(waitFor("[实时行情]"));
        assertTrue(form, form.contains("email：=demo@ledger-app.example") && form.contains("密码：=demo123"));
        assertEquals("demo@ledger-app.example", LicenseSettings.getSecret1());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingChanges() throws Exception {
        prepare();
        // A snapshot of the account list from before the refused refresh.
        String accounts = text();
        press("最新行情");
        String form = describe(waitFor("[实时行情]"));
        investments();
        refresh("demo@ledger-app.example", "wrong", true);
        waitFor("[最新行情]");
        waitFor("身份验证没通过");
        investments();
        assertEquals(accounts, text());
        press("最新行情");
        // Neither the accounts nor the stored form values change, so a refused login with 保存密码
        // chosen saves nothing.
        assertEquals(form, describe(waitFor("[实时行情]")));
    }
}
