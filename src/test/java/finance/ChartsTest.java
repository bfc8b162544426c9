package finance;

import static javax.microedition.lcdui.Phone.*;
import static org.junit.Assert.*;

import finance.ui.ReportCanvas;
import finance.util.chart.Palette;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 36 and 37: each chart draws the entered data's items in their proportions. */
public class ChartsTest {
    static int w, h;
    static int[] px;

    @BeforeClass
    public static void enterData() {
        boot();
        expense("日常费用", "300");
        expense("生活费用", "100");
        income("工资", "800");
        income("补贴", "200");
        loanOrAsset("借贷管理", "增加", "[新增借贷]", "借出", "100000", 3);
        loanOrAsset("借贷管理", "增加", "[新增借贷]", "借入", "50000", 3);
        loanOrAsset("资产管理", "登记已有", "[登记资产]", null, "100000", 0);
    }

    /** A loan (kind, amount at item 1, name at item 3) or an asset (name at 0, amount at 1). */
    static void loanOrAsset(String menu, String command, String title, String kind, String amount, int nameItem) {
        home();
        pick(menu);
        waitFor("[" + menu + "]");
        press(command);
        waitFor(title);
        if (kind != null) choose(0, kind);
        type(1, amount);
        type(nameItem, "对方");
        press("确定");
        waitFor("对方" + amount + ".00");
    }

    static void expense(String category, String amount) {
        home();
        press("支出记账");
        waitFor("[支出记账]");
        choose(0, category);
        type(2, amount);
        press("确定");
        waitFor("操作成功完成");
    }

    static void income(String subject, String amount) {
        home();
        press("收入记账");
        waitFor("[收入记账]");
        choose(0, subject);
        type(1, amount);
        press("确定");
        waitFor("操作成功完成");
    }

    /** Opens a chart from the 财务分析 menu and paints it; a form's choices are made first. */
    static void open(String entry, boolean form, String... choices) {
        home();
        pick("财务分析");
        waitFor("[财务分析]");
        pick(entry);
        if (form) {
            waitFor("<确定>");
            for (int i = 0; i < choices.length; i += 2) choose(Integer.parseInt(choices[i]), choices[i + 1]);
            press("确定");
        }
        for (int i = 0; i < 500 && !(screen() instanceof ReportCanvas); i++) pause(20);
        ReportCanvas canvas = (ReportCanvas) screen();
        w = canvas.getWidth();
        h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        canvas.paint(image.getGraphics());
        px = new int[w * h];
        image.getRGB(px, 0, w, 0, 0, w, h);
    }

    /** Pixels of one colour above row bottom (the legend lies below it). */
    static int count(int rgb, int bottom) {
        int n = 0;
        for (int i = 0; i < w * bottom; i++) if ((px[i] & 0xFFFFFF) == rgb) n++;
        return n;
    }

    static int series(int i) {
        return Palette.getPalettes()[i].getColor();
    }

    /** The pie's frame ends at the lowest black row in the middle column. */
    static int frameBottom() {
        int y = h - 1;
        while ((px[y * w + w / 2] & 0xFFFFFF) != 0) y--;
        return y;
    }

    static void assertRatio(double expected, int a, int b) {
        assertTrue(a + "/" + b + " should be about " + expected, b > 0 && Math.abs((double) a / b - expected) < expected * 0.08);
    }

    @Test
    public void assetDebtPie() {
        open("资产负债图", false);
        int bottom = frameBottom();
        // 资金 450600 (500000 + 1000 income - 400 expense - 100000 lent + 50000 borrowed), 债权 100000, 债务 50000
        assertRatio(4.506, count(series(0), bottom), count(series(1), bottom));
        assertRatio(2, count(series(1), bottom), count(series(4), bottom));
    }

    @Test
    public void fundDistributionPie() {
        open("资金分布图", false);
        int bottom = frameBottom();
        assertRatio(4.506, count(series(0), bottom), count(series(3), bottom));
    }

    @Test
    public void assetTrendBars() {
        open("资产变化图", false);
        // 总资产 650600 with the registered property, 净资产 600600 without the debt, 金融资产 550600 without property
        assertRatio(650600 / 600600.0, count(series(0), h - 40), count(series(1), h - 40));
        assertRatio(600600 / 550600.0, count(series(1), h - 40), count(series(2), h - 40));
    }

    @Test
    public void incomeAgainstExpenseBars() {
        open("收支对比图", false);
        assertRatio(2.5, count(series(0), h - 40), count(series(1), h - 40));
    }

    @Test
    public void expenseCategoriesPie() {
        open("费用分析", true);
        int bottom = frameBottom();
        assertRatio(3, count(series(0), bottom), count(series(1), bottom));
    }

    @Test
    public void incomeSubjectsPie() {
        open("收入分析", true);
        int bottom = frameBottom();
        assertRatio(4, count(series(0), bottom), count(series(1), bottom));
    }

    @Test
    public void subjectByMonthBar() {
        open("科目分析图", true, "1", "工资");
        int tinted = count(0xD8FFFF, h);
        int height = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) if ((px[y * w + x] & 0xFFFFFF) == 0xD8FFFF) { height++; break; }
        }
        assertTrue("a bar is drawn", tinted > 0);
        // 800 元 against the axis top of 84 拾元, over the plot height h - 40.
        assertEquals(800 * (h - 40) / 840, height, 1);
    }

    @Test
    public void emptyDataMessage() {
        open("费用分析", true, "2", "三级", "3", "物品购置");
        int bottom = frameBottom();
        for (int i = 0; i < 6; i++) assertEquals(0, count(series(i), bottom));
        // The message is the only drawing inside the frame besides its background.
        int text = 0;
        for (int y = 10; y < bottom - 5; y++) {
            for (int x = 10; x < w - 10; x++) if ((px[y * w + x] & 0xFFFFFF) != Palette.BackgroundPalette.getColor()) text++;
        }
        assertTrue("没有数据! is written", text > 50);
    }
}
