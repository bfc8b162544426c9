// Draws the pie chart and the grouped-bar series chart of the report canvas.
package finance.util.chart;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChartRenderer {
    /** 数值单位, indexed by the number of divisions by ten. */
    private static final String[] UNITS = { "元", "拾元", "百元", "千元", "万元", "拾万", "百万", "千万", "亿元" };

    /**
     * 饼图: slices clockwise from twelve o'clock, legend "caption(N%)" at the bottom. A total of
     * zero (or no values) draws an empty frame with "没有数据!".
     */
    public static void drawPieChart(Graphics g, int w, int h, String[] captions, long[] values) {
        long total = 0;
        for (int i = 0; i < values.length; i++) {
            total += values[i];
        }
        if (total == 0) {
            int cw = w - 5 - 5;
            int ch = h - 40 - 10;
            g.setColor(Palette.BackgroundPalette.getColor());
            g.fillRect(5, 5, cw, ch);
            g.setColor(0);
            g.drawRect(5, 5, cw, ch);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(Palette.TextPalette.getColor());
            g.drawString("没有数据!", 5 + cw / 2, 5 + ch / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        int[] angle = new int[values.length];
        int[] percent = new int[values.length];
        // A negative total leaves every angle and percentage at zero, as in ReportCanvas mode 1.
        if (total > 0) {
            long sumAngle = 0;
            long sumPercent = 0;
            for (int i = 0; i < values.length; i++) {
                // Tenths of a degree and of a percent, rounded half up.
                int t = (int) (values[i] * 3600L / total);
                angle[i] = t % 10 >= 5 ? t / 10 + 1 : t / 10;
                t = (int) (values[i] * 1000L / total);
                percent[i] = t % 10 >= 5 ? t / 10 + 1 : t / 10;
                sumAngle += angle[i];
                sumPercent += percent[i];
            }
            // The rounding difference from 360 goes to the last nonzero slice so the pie closes.
            for (int i = angle.length - 1; i >= 0; i--) {
                if (angle[i] > 0) {
                    angle[i] += 360L - sumAngle;
                    break;
                }
            }
            // The rounding difference from 100 goes to the first entry.
            percent[0] += 100L - sumPercent;
        }

        Palette[] palettes = Palette.getPalettes();
        int boxColNum = w / 100;
        if (boxColNum == 1 && w > 150) {
            boxColNum++;
        } else if (boxColNum <= 1) {
            boxColNum = 1;
        }
        int boxColWidth = w / boxColNum;
        // Legend rows of 20 pixels; they never take more than the lower half of the screen.
        int boxRowNum = (values.length - 1) / boxColNum + 1;
        if (h - boxRowNum * 20 - 10 < h / 2) {
            boxRowNum = (h / 2) / 20;
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < values.length; i++) {
            Palette p = palettes[i % palettes.length];
            g.setColor(p.getRed(), p.getGreen(), p.getBlue());
            g.fillArc(5 + i % boxColNum * boxColWidth, h - (boxRowNum - i / boxColNum) * 20 + 5, 10, 10, 0, 360);
            g.setColor(Palette.TextPalette.getColor());
            g.drawString(captions[i] + "(" + percent[i] + "%)", 16 + i % boxColNum * boxColWidth,
                    h - (boxRowNum - i / boxColNum) * 20, Graphics.TOP | Graphics.LEFT);
        }

        int cw = w - 5 - 5;
        int ch = h - boxRowNum * 20 - 5 - 5;
        g.setColor(Palette.BackgroundPalette.getColor());
        g.fillRect(5, 5, cw, ch);
        g.setColor(0);
        g.drawRect(5, 5, cw, ch);

        // The pie sits inside 8% margins, with its width/height ratio kept within 1.2.
        int startWidth = 5 + (cw << 3) / 100;
        int startHeight = 5 + (ch << 3) / 100;
        int pieWidth = cw - (cw << 4) / 100;
        int pieHeight = ch - (ch << 4) / 100;
        if (pieWidth + (pieWidth / 5) < pieHeight) {
            startHeight += (pieHeight - pieWidth - (pieWidth / 10)) / 2;
            pieHeight = pieWidth + (pieWidth / 10);
        } else if (pieHeight + (pieHeight / 5) < pieWidth) {
            startWidth += (pieWidth - pieHeight - (pieHeight / 5)) / 2;
            pieWidth = pieHeight + (pieHeight / 5);
        }
        // Arcs start at three o'clock counterclockwise, so 90 and negative angles go clockwise
        // from twelve o'clock.
        int revolve = 90;
        for (int i = 0; i < angle.length; i++) {
            Palette p = palettes[i % palettes.length];
            g.setColor(p.getRed(), p.getGreen(), p.getBlue());
            g.fillArc(startWidth, startHeight, pieWidth, pieHeight, revolve, -angle[i]);
            g.setColor(100, 100, 100);
            g.drawArc(startWidth, startHeight, pieWidth, pieHeight, revolve, -angle[i]);
            revolve -= angle[i];
        }
    }

    /**
     * 多序列柱状图: one group of bars per x slot (captions[1]), one palette colour per series
     * (named in captions[0], shown as a legend at the bottom). values[series][slot] in 元; a
     * value of zero or less draws no bar.
     */
    public static void drawSeriesChart(Graphics g, int width, int height, String[][] captions, String title, int[][] values) {
        int series = values.length;
        int slots = captions[1].length;
        int maxValue = 0;
        for (int s = 0; s < series; s++) {
            for (int i = 0; i < values[s].length; i++) {
                if (values[s][i] > maxValue) {
                    maxValue = values[s][i];
                }
            }
        }
        // The maximum is divided by ten until below 100; n picks the unit.
        int n = 0;
        while (maxValue >= 100) {
            maxValue /= 10;
            n++;
        }
        String unitStr = UNITS[n];
        // Adding one keeps the top gridline above the tallest bar.
        maxValue += 1;
        int maxIntervals = height < 211 ? 5 : 7;
        while (maxValue % maxIntervals != 0 && maxValue % (maxIntervals + 1) != 0) {
            maxValue += 1;
        }
        if (maxValue % maxIntervals != 0) {
            maxIntervals += 1;
        }
        int changeRate = maxValue / maxIntervals;

        int areaLeft = 20;
        int offsetY = 20;
        int areaWidth = width - areaLeft;
        // The bottom 40 pixels hold the x labels and the legend.
        int areaHeight = height - 40 - offsetY;
        int changeHeight = areaHeight / maxIntervals;
        g.setColor(Palette.BackgroundPalette.getColor());
        g.fillRect(areaLeft, 3, width - 8 - areaLeft, areaHeight + offsetY - 3);

        g.setColor(Palette.TextPalette.getColor());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawLine(areaLeft, 0, areaLeft, offsetY + areaHeight);
        for (int j = 0; j < maxIntervals + 1; j++) {
            g.drawString("" + (maxValue - j * changeRate), 18, j * changeHeight + offsetY - 5, Graphics.TOP | Graphics.RIGHT);
            if (j != maxIntervals) {
                // Gridlines are dashed, 3 pixels on and 3 off.
                for (int k = 0; k < areaWidth / 6; k++) {
                    g.drawLine(areaLeft + k * 6, j * changeHeight + offsetY, areaLeft + k * 6 + 3, j * changeHeight + offsetY);
                }
            }
        }
        // Bars use raw values, so the scale top goes back to 元.
        long maxBarValue = maxValue;
        for (int j = 0; j < n; j++) {
            maxBarValue *= 10;
        }

        // Slots are capped at a quarter of the width; below 5 pixels the oldest are dropped.
        int eachXPoint = slots > 0 ? areaWidth / slots : areaWidth;
        int pixelOffset = areaLeft;
        if (eachXPoint > width / 4) {
            pixelOffset = areaLeft + (eachXPoint - width / 4) / 2;
            eachXPoint = width / 4;
        }
        int startPoint = 0;
        if (eachXPoint < 5) {
            eachXPoint = 5;
            startPoint = slots - areaWidth / 5;
        }
        int eachXWidth = eachXPoint * 2 / 3;
        if (eachXWidth < 5) {
            eachXWidth = eachXPoint - 2;
        }
        int barWidth = series > 0 ? eachXWidth / series : eachXWidth;
        if (barWidth < 1) {
            barWidth = 1;
        }
        Palette[] palettes = Palette.getPalettes();
        int baseY = areaHeight + offsetY;
        for (int i = startPoint; i < slots; i++) {
            int x = pixelOffset + (i - startPoint) * eachXPoint + (eachXPoint - series * barWidth) / 2;
            for (int s = 0; s < series; s++) {
                // Scaled to the gridlines, which span maxIntervals * changeHeight pixels.
                int barHeight = (int) (values[s][i] * (long) (maxIntervals * changeHeight) / maxBarValue);
                if (barHeight > 0) {
                    Palette p = palettes[s % palettes.length];
                    g.setColor(p.getRed(), p.getGreen(), p.getBlue());
                    g.fillRect(x + s * barWidth, baseY - barHeight, barWidth, barHeight);
                }
            }
            // Labels go under the middle and the last slot only, so they do not overlap.
            g.setColor(Palette.TextPalette.getColor());
            if ((slots - startPoint - 1 > 1 && i - startPoint == (slots - startPoint - 1) / 2) || i == slots - 1) {
                g.drawString(captions[1][i], pixelOffset + (i - startPoint) * eachXPoint + eachXPoint / 2, baseY + 2,
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(Palette.TextPalette.getColor());
        g.drawString(unitStr, 2, baseY + 2, Graphics.TOP | Graphics.LEFT);
        g.drawLine(pixelOffset, baseY, pixelOffset + areaWidth - 3, baseY);

        // 图例: a square in the series colour and its name, one column per series.
        int legendY = height - 20;
        int colWidth = series > 0 ? width / series : width;
        for (int s = 0; s < series && s < captions[0].length; s++) {
            Palette p = palettes[s % palettes.length];
            g.setColor(p.getRed(), p.getGreen(), p.getBlue());
            g.fillRect(5 + s * colWidth, legendY + 5, 10, 10);
            g.setColor(Palette.TextPalette.getColor());
            g.drawString(captions[0][s], 17 + s * colWidth, legendY + 2, Graphics.TOP | Graphics.LEFT);
        }

        // 标题居中
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(title, width / 2, 2, Graphics.TOP | Graphics.HCENTER);
    }
}
