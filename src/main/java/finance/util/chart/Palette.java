// Chart colours: the frame background, the text, and one colour per pie slice or series.
package finance.util.chart;

public final class Palette {
    /** 图表底色, the pale yellow of the bar chart's plot area. */
    public static final Palette BackgroundPalette = new Palette(0xFFFFCC);
    /** 文字颜色, the dark grey the charts use for labels. */
    public static final Palette TextPalette = new Palette(0x323232);

    /** 红, 石板蓝, 紫, 珊瑚色, 橄榄绿, 金黄 (ReportCanvas's colors). */
    private static final Palette[] palettes = {
        new Palette(0xFF0000), new Palette(0x6A5ACD), new Palette(0xFF00FF),
        new Palette(0xFF7F50), new Palette(0x556B2F), new Palette(0xDAA520)
    };

    /** 0xRRGGBB */
    private final int color;

    private Palette(int color) {
        this.color = color;
    }

    public static Palette[] getPalettes() {
        return palettes;
    }

    public int getColor() {
        return color;
    }

    public int getRed() {
        return (color >> 16) & 0xFF;
    }

    public int getGreen() {
        return (color >> 8) & 0xFF;
    }

    public int getBlue() {
        return color & 0xFF;
    }
}
