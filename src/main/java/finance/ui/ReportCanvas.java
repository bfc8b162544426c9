/*
 * Draws the finance charts on a full-screen canvas. paint fills a grey background, then switches
 * on the static mode set by the int constructor. Mode 1 computes and draws an asset pie with its
 * own legend from the account record. Mode 7 draws a bar chart here. The other modes read the
 * account and index records through DatabaseBackup, build label and value arrays, and hand them to
 * ChartRenderer. The static recordKind, recordData and period fields are read when modes 4, 5 and
 * 7 paint, and any key or tap calls ScreenNavigator.closeScreen.
 */
package finance.ui;

import finance.ledger.MonthReport;
import finance.ledger.Report;
import finance.ledger.YearReport;
import finance.controller.ScreenNavigator;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import finance.util.chart.ChartRenderer;
import finance.util.chart.Palette;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 报表画布
 * 负责显示图表报表
 */
public final class ReportCanvas extends GameCanvas {
	/** 报表模式 */
	private static int mode = 0;
	/** 色值序列 */
	private static int[] colors = null;
	/** 记录 类型 */
	static byte recordKind = 0;
	/** 记录 日期 */
	static CalendarDate recordData = null;	//记录日期
	/**
	 * Shared setting read by two charts. drawBarChart passes it to Report.getValue.
	 * drawTopCategories treats 2 as one fixed block of index slots and any other value as a
	 * 16-slot block starting at 19 + (period - 3) * 16.
	 */
	static short period = 0;			//周期

	/**
	 * 构造函数 - 创建报表画布
	 */
	public ReportCanvas() {
		// Leaves the static mode and colour table as the last int constructor set them, so a
		// canvas built this way paints whatever chart was chosen before, and it does not switch to
		// full-screen mode.
		super(false);
	}

	/**
	 * 构造函数
	 * @param m 显示模式
	 */
	public ReportCanvas(int m) {
		super(false);
		// mode is static, so creating any ReportCanvas with a mode changes what every existing
		// instance paints next.
		mode = m;

		//初始化色彩值
		colors = new int[6];
		colors[0] = 0xFF0000;    //红
		colors[1] = 0x6A5ACD;    //石板蓝
		colors[2] = 0xFF00FF;    //紫
		colors[3] = 0xFF7F50;    //珊瑚色
		colors[4] = 0x556B2F;    //橄榄绿
		colors[5] = 0xDAA520;    //金黄
		this.setFullScreenMode(true);
	}

	/**
	 * 绘制统计图表
	 */
	public final void paint(Graphics g) {
		//绘制界面背景为灰色
		g.setColor(222, 222, 222);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		String[] items = null;
		long[] values = null;
		int[] percent = null;
		int[] totlePercent = null;
		
		// A mode outside 1 to 7 paints only the grey background.
		switch(mode) {
		case 1:
			//用饼图创建资产统计图表
			//判断资产的种类
			items = new String[5];
			// Each slot sums one or more 8-byte longs from account record 1 at fixed offsets; slot
			// 0 adds offsets 0, 8 and 16, and slot 2 adds 64 and 72.
			values = new long[5];
			items[0] = "资金";
			items[1] = "债权";
			items[2] = "投资";
			items[3] = "保险";
			items[4] = "债务";
			//读取账户资料
			byte[] tmpRec = DatabaseBackup.getRecordFromStore("account", 1);
			//判断各类资产数目
			values[0] = ValueCodec.readLong(tmpRec, 0, 8) + 
			ValueCodec.readLong(tmpRec, 8, 8) + 
			ValueCodec.readLong(tmpRec, 16, 8);
			values[1] = ValueCodec.readLong(tmpRec, 24, 8);
			values[2] = ValueCodec.readLong(tmpRec, 64, 8) + 
			ValueCodec.readLong(tmpRec, 72, 8);
			values[3] = ValueCodec.readLong(tmpRec, 40, 8);
			values[4] = ValueCodec.readLong(tmpRec, 32, 8);

			int w = getWidth();
			int h = getHeight();
			percent = new int[values.length];
			totlePercent = new int[values.length];
			long tmpValues = 0;

			//依次加上values数据
			for(int m=0;m<values.length;m++){
				// The total covers all five slots, including the last one, and decides whether
				// there is anything to draw.
				tmpValues += values[m];
			}
			if(values.length == 0){
				tmpValues = 0L;
			}
			if(tmpValues==0){
				//画一个空表
				int cw = w - 5 - 5;
				// The empty frame leaves 40 px at the bottom, where the legend would otherwise go.
				int ch = h - 40 - 10;

				g.setColor(Palette.BackgroundPalette.getColor());
				g.fillRect(5, 5, cw, ch);

				g.setColor(0);
				g.drawRect(5, 5, cw, ch);

				g.setFont(Font.getFont(0, 1, Font.SIZE_SMALL));
				g.setColor(Palette.TextPalette.getColor());
				g.drawString("没有数据!", 5 + cw / 2, 5 + ch / 2, Graphics.TOP | Graphics.HCENTER);
			}else {
				// A negative total skips the sizing, so percent and totlePercent stay all zero:
				// the legend shows 0% and every slice has zero sweep.
				if(tmpValues > 0) {
					for(int m=0;m<values.length;m++){
						// values * 3600 / total gives tenths of a degree, rounded to whole degrees
						// below; for values {50, 30, 20, 0, 0} the slices come out 180, 108 and
						// 72.
						int tmpi = (int)(values[m] * 3600L / tmpValues);
						//对该角度进行四舍五入
						percent[m] = tmpi%10 >=5 ? tmpi/10 + 1 : tmpi/10;
					}

					// Label percentages drop the last slot from the base whenever the total
					// exceeds it, so the first four labels share 100% and the last is shown
					// relative to them.
					if(tmpValues > values[4]) {
						tmpValues -= values[4];
					}

					for(int i=0;i<totlePercent.length;i++) {
						// Same rounding at tenths of a percent: with {1, 1, 1, 0, 0} each tmpi is
						// 333, giving 33%.
						int tmpi = (int)(values[i] * 1000L / tmpValues);
						//对该百分比进行四舍五入
						totlePercent[i] = tmpi%10 >=5 ? tmpi/10 + 1 : tmpi/10;
					}
					//将角度总和与360的差额补到最后一个非零角度上
					long tmpPercent = 0;
					for(int i=0;i<percent.length;i++) {
						tmpPercent += percent[i];
					}

					// Rounding drift goes onto the last nonzero slice so the sweeps add to exactly
					// 360 and the pie closes.
					for(int i=percent.length-1;i>=0;i--) {
						if(percent[i] > 0) {
							percent[i] += 360L - tmpPercent;
							break;
						}
					}

					//修正百分比，使除债务外的总和为100
					tmpValues = 0L;
					for(int i=0;i<totlePercent.length;i++) {
						tmpValues += totlePercent[i];
					}
					// Slot 4 is left out of the sum; in the {1, 1, 1, 0, 0} case the others add to
					// 99, so slot 0 becomes 34%.
					tmpValues -= totlePercent[4];
					totlePercent[0] += 100L - tmpValues;
				}

				//打印日志
				System.out.println(" in drawPie()");
				// Prints each label and its angle to standard output on every repaint.
				for(int i=0;i<items.length;i++) {
					System.out.println("   " + items[i] + "  " + percent[i]);
				}

				Palette[] palettes = Palette.getPalettes();

				//box col width
				int boxColNum = w / 100;
				if(boxColNum == 1 && w > 150){
					boxColNum++;
				}else if(boxColNum <= 1){
					boxColNum = 1;
				}

				int boxColWidth = w / boxColNum;
				int boxRowNum = (percent.length-1) / boxColNum + 1;
				// Caps the legend rows so the chart box keeps at least half the screen height, at
				// 20 px per row.
				if(h-(boxRowNum)*20-10 < h/2){
					boxRowNum = (h/2)/20;
				}

				//画方格颜色 左下角
				g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
				for(int i=0;i<percent.length;i++){
					g.setColor(palettes[i].getRed(),palettes[i].getGreen(),palettes[i].getBlue());
					// Item i sits in column i % boxColNum and row i / boxColNum of the legend
					// band; the 10 px dot is dropped 5 px to line up with its text.
					g.fillArc(5 + i % boxColNum * boxColWidth, h - (boxRowNum - i / boxColNum) * 20+5, 10, 10, 0, 360);
					g.setColor(50,50,50);
					g.drawString(items[i] + "(" + totlePercent[i] + "%)", 
							16 + i % boxColNum * boxColWidth, 
							h - (boxRowNum - i / boxColNum) * 20, 
							Graphics.TOP | Graphics.LEFT);
				}

				int cw = w - 5 - 5;
				// The chart box fills the space above the legend band, with a 5 px margin on each
				// side.
				int ch = h - boxRowNum * 20 - 5 - 5;
				g.setColor(Palette.BackgroundPalette.getColor());
				g.fillRect(5, 5, cw, ch);

				g.setColor(0);
				g.drawRect(5, 5, cw, ch);

				// boundary
				int startWidth = 5 + (cw << 3) / 100;
				int startHeight = 5 + (ch << 3) / 100;
				int pieWidth = cw - (cw << 4) / 100;
				int pieHeight = ch - (ch << 4) / 100;

				// 限制饼图的宽高比例
				if (pieWidth + (pieWidth / 5) < pieHeight) {
					startHeight += (pieHeight - pieWidth - (pieWidth / 10)) / 2;
					pieHeight = pieWidth + (pieWidth / 10);
				} else if (pieHeight + (pieHeight / 5) < pieWidth) {
					startWidth += (pieWidth - pieHeight - (pieHeight / 5)) / 2;
					pieWidth = pieHeight + (pieHeight / 5);
				}

				// Slices start at 90 degrees (twelve o'clock), and the negative arc angles sweep
				// clockwise; revolve carries each slice's end into the next.
				int revolve = 90;

				for (int i = 0; i < percent.length; i++) {
					g.setColor(palettes[i].getRed(),palettes[i].getGreen(),palettes[i].getBlue());
					g.fillArc(startWidth, startHeight, pieWidth, pieHeight, 
							revolve, -percent[i]);
					g.setColor(100, 100, 100);
					g.drawArc(startWidth, startHeight, pieWidth, pieHeight, 
							revolve, -percent[i]);
					revolve = revolve - percent[i];
				}
			}
			break;
		case 2:	//资产统计圆形图
			// Uses the same account record as mode 1, split into six slots with the first three
			// offsets kept apart and without the offset-32 slot; layout and percentages are left
			// to ChartRenderer.drawPieChart.
			String[] names=new String[6];
			long[] countValues=new long[6];
			int widths=this.getWidth();
			int heights=this.getHeight();
			//构造名称
			names[0]="现金";
			names[1]="活期";
			names[2]="定期";
			names[3]="债权";
			names[4]="投资";
			names[5]="保险";
			//读取账户资料
			tmpRec=DatabaseBackup.getRecordFromStore("account", 1);			
			countValues[0]=ValueCodec.readLong(tmpRec, 0, 8);
			countValues[1]=ValueCodec.readLong(tmpRec, 8, 8);
			countValues[2]=ValueCodec.readLong(tmpRec, 16, 8);
			countValues[3]=ValueCodec.readLong(tmpRec, 24, 8);
			countValues[4]=ValueCodec.readLong(tmpRec, 64, 8)+ValueCodec.readLong(tmpRec, 72, 8);
			countValues[5]=ValueCodec.readLong(tmpRec, 40, 8);
			ChartRenderer.drawPieChart(g,widths,heights,names,countValues);
			break;
		case 3:	//资产变化图
			drawAssetTrend(g);
			break;
		case 4:	//科目发生排行图
			drawTopCategories(g);
			break;
		case 5:	//区间科目发生排行图
			drawRangeCategories(g);
			break;
		case 6:	//收支对比 - 直方图
			drawIncomeExpense(g);
			break;
		case 7: //科目变化柱状图
			drawBarChart(g);
			break;
		}
	}

	/**
	 * 将画布退出
	 */
	public final void pointerPressed(int x, int y) {
		//关闭当前画布
		ScreenNavigator.closeScreen((short) 4, (short) 1);
	}

	/**
	 * 将画布退出
	 */
	public final void keyPressed(int keyCode) {
		//关闭当前画布
		ScreenNavigator.closeScreen((short) 4, (short) 1);
	}
	
	/**
	 * 绘制科目变化柱状图
	 * @param g 画笔
	 */
	private void drawBarChart(Graphics g) {
		// 从数据库中读取数据
		byte[] tmpBytes = DatabaseBackup.getRecordFromStore("index", 8);
		// Index record 8 holds 3-byte entries, and only the third byte of each is used, as the
		// MonthReport argument; a record shorter than 3 bytes leaves these arrays empty.
		int[] values = new int[tmpBytes.length / 3];
		String[] captions = new String[tmpBytes.length / 3];
		//将各月科目总值载入values并将各月日期载入captions
		for(int i = 0; i < tmpBytes.length / 3; i++) {
			Report monthReport = new MonthReport(tmpBytes[i*3 + 2]);
			// Entries are stored back to front, so entry 0 lands in the last slot and is drawn
			// rightmost; amounts are divided by 100 before charting.
			values[tmpBytes.length / 3 - 1 - i] = monthReport.getValue(period) / 100;
			captions[tmpBytes.length / 3 - 1 - i] = monthReport.getDate().toYearMonthString();
		}
		
		int width = this.getWidth(), height = this.getHeight();
		String title = "科目发生分析图";
		
		// 绘制柱状图，bar的最大值maxValue会被均分为若干区间(个数由图片的大小决定)，
		// 此值乘10的n次方即为最大值
		//计算最大值
		int maxValue = 0;
		for(int i = 0; i < values.length; i++) {
			if(values[i] > maxValue) {
				maxValue = values[i];
			}
		}
		
		//确定数值单位
		String unitStr = null;
		// n counts the divisions by 10 needed to bring the maximum below 100 and picks the unit
		// label; 45678 becomes 45 with n = 3, the thousands unit.
		int n = 0;
		if(maxValue < 100) {
			unitStr = "元";
		} else {
			unitStr = "拾元";
			while(maxValue >= 100) {
				maxValue /= 10;
				n++;
			}
			if(n == 2) {
				unitStr = "百元";
			} else if(n == 3) {
				unitStr = "千元";
			} else if(n == 4) {
				unitStr = "万元";
			} else if(n == 5) {
				unitStr = "拾万";
			} else if(n == 6) {
				unitStr = "百万";
			}
		}
		
		// Adding one keeps the top gridline above the tallest bar after the truncating divisions.
		maxValue += 1;
		
		//绘制bar		
		//方格区间
		int maxIntervals;
		if (height < 211) {
			maxIntervals = 5;
		} else {
			maxIntervals = 7;
		}
		
		// maxValue+1累加直至能被maxIntervals或(maxIntervals + 1)整除
		while (maxValue % maxIntervals != 0 && maxValue % (maxIntervals + 1) != 0) {
			maxValue += 1;
		}
		// 区间内部需要显示的bar最大值
		int maxBarValue = maxValue;
		int changeRate;
		if (maxValue % maxIntervals == 0) {
			changeRate = maxValue / maxIntervals;
		} else {
			// When only the larger count divides the top, that count is used for the rest of the
			// layout.
			maxIntervals += 1;
			changeRate = maxValue / maxIntervals;
		}		
		
		g.setColor(255, 255, 204);// 画布背景
		g.fillRect(20, 3, width - 8 - 20, height - 20 - 3);
		
		//bar区域左缩进
        int areaLeft = 20;
		
		int areaWidth = width - areaLeft;
		// The plot runs from y = offsetY down to height - 20, leaving 20 px below it for date
		// captions.
		int areaHeight = height - 20 - areaLeft;	// 画布高度
		
		int changeHeight = areaHeight / maxIntervals;

		g.setColor(50, 50, 50);// 坐标值.
		g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		//y偏移量
		int offsetY = 20;
		g.drawLine(20, 0, 20, offsetY + areaHeight);// y轴
		
		//x轴的每个刻度计算
		int widthRate = areaWidth / 6;

		// Labels run from the top value down to 0 in changeHeight steps. Every line except the
		// bottom gets a dashed gridline of 3 px dashes every 6 px, because the bottom is drawn
		// solid as the x-axis later.
		for (int j = 0; j < maxIntervals + 1; j++) {
			g.setColor(50, 50, 50);// 坐标值.
			g.drawString("" + (maxBarValue - j * changeRate), 18, j * changeHeight + offsetY - 5, Graphics.TOP | Graphics.RIGHT);
			
			if (j != maxIntervals) {
				for (int k = 0; k < widthRate; k++) {
					g.drawLine(20 + k * 6, j * changeHeight + offsetY, 20 + k * 6 + 3, j * changeHeight + offsetY);
				}
			}
		}

		// Axis labels stay in reduced units, but bars are compared against full values, so the top
		// is scaled back by 10 to the n; 48 with n = 3 becomes 48000.
		for (int j = 0; j < n; j++) {
			maxBarValue *= 10;
		}

		// This is the slot width per month. At least one month is needed, or this division throws
		// ArithmeticException. Slots wider than a quarter of the screen are capped, and bars shift
		// right by half of one slot's excess.
		int eachXPoint = areaWidth / values.length;
		int pixelOffset = areaLeft;
		int largeWidth = width / 4;
		if (eachXPoint > largeWidth) {
			pixelOffset = areaLeft + (eachXPoint - largeWidth) / 2;
			eachXPoint = largeWidth;
		}
		
		// 柱子太窄时只显示最后能容纳的部分
		int startPoint = 0;
		// Slots are kept at least 5 px wide. When that does not fit, startPoint skips the leading
		// entries so only the last areaWidth / 5 are drawn, e.g. 31 bars for a 156 px plot.
		if (eachXPoint < 5) {
			eachXPoint = 5;
			startPoint = values.length - areaWidth / 5;
			
		}
		// A bar takes two thirds of its slot, or the slot less 2 px when two thirds is under 5 px.
		int eachXWidth = eachXPoint * 2 / 3;
		if (eachXWidth < 5) {
			eachXWidth = eachXPoint - 2;
		}

		for (int i = startPoint; i < values.length; i++) {
			// maxBarValue is at least 5 after the interval search, so this division never divides
			// by zero.
			int eachYPoint = values[i] * areaHeight / maxBarValue;
			g.setColor(216, 255, 255);
			// Each bar is a light fill over its left three quarters and a white strip over the
			// last quarter, then outlined across its full width.
			g
					.fillRect(pixelOffset + (i - startPoint) * eachXPoint
							+ (eachXPoint - eachXWidth) / 2, areaHeight
							+ offsetY - eachYPoint, eachXWidth - eachXWidth
							/ 4, eachYPoint);
			g.setColor(255, 255, 255);
			g
					.fillRect(pixelOffset + (i - startPoint) * eachXPoint
							+ (eachXPoint - eachXWidth) / 2 + eachXWidth
							- eachXWidth / 4, areaHeight + offsetY - eachYPoint,
							eachXWidth / 4, eachYPoint);

			g.setColor(40, 40, 40);// 边框
			g
					.drawRect(pixelOffset + (i - startPoint) * eachXPoint
							+ (eachXPoint - eachXWidth) / 2, areaHeight
							+ offsetY - eachYPoint, eachXWidth, eachYPoint);
			// 数值
			g.drawString("" + values[i], pixelOffset + (i - startPoint) * eachXPoint
					+ eachXPoint / 2, areaHeight + offsetY - eachYPoint, Graphics.BOTTOM | Graphics.HCENTER);
			// Date captions go only under the middle bar of the shown range, when more than two
			// bars are shown, and under the last bar; with seven bars from 0 that is bars 3 and 6.
			if (values.length - startPoint - 1 > 1 && i == startPoint + (values.length - startPoint - 1) / 2) {
				// 显示坐标
				g.drawString(captions[i], pixelOffset + (i - startPoint) * eachXPoint
						+ eachXPoint / 2, areaHeight + offsetY + 2, Graphics.TOP | Graphics.HCENTER);
			} else if (i == values.length - 1) {
				// 显示坐标
				g.drawString(captions[i], pixelOffset + (i - startPoint) * eachXPoint
						+ eachXPoint / 2, areaHeight + offsetY + 2, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// The unit label sits under the y-axis at the bottom left, below the zero line.
		g.drawString(unitStr, 2, areaHeight + offsetY + 2, Graphics.TOP
				| Graphics.LEFT);
		
		g.drawLine(pixelOffset, areaHeight + offsetY, pixelOffset + areaWidth - 3,areaHeight + offsetY);
		
		// 标题居中
		g.setFont(Font.getFont(0, 1, Font.SIZE_SMALL));
		g.drawString(title, width / 2, 2, Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * 绘制收支对比直方图
	 * @param g 画笔
	 */
	private void drawIncomeExpense(Graphics g) {
		// 从数据库中取出收支数据
		byte[] tmpBytes = DatabaseBackup.getRecordFromStore("index", 8);
		int[][] values = new int[2][tmpBytes.length / 3];
		String[][] captions = new String[2][tmpBytes.length / 3];
		// Row 0 of captions is replaced with the two series names, while row 1 keeps one date per
		// month, the layout ChartRenderer.drawSeriesChart receives.
		captions[0] = new String[2];
		captions[0][0] = "收入";
		captions[0][1] = "支出";
		
		//将各月数据载入values和captions数组
		for(int i = 0; i < tmpBytes.length / 3; i++) {
			Report monthReport = new MonthReport(tmpBytes[i*3 + 2]);
			// Report values 1 and 2 feed the two series, reversed and divided by 100 as in
			// drawBarChart.
			values[0][tmpBytes.length / 3 - 1 - i] = monthReport.getValue(1) / 100;
			values[1][tmpBytes.length / 3 - 1 - i] = monthReport.getValue(2) / 100;
			captions[1][tmpBytes.length / 3 - 1 - i] = monthReport.getDate().toYearMonthString();
		}
		
		ChartRenderer.drawSeriesChart(g, getWidth(), getHeight(), captions, "收支对比图", values);
	}
	
	/**
	 * 绘制资产近期变化堆叠图
	 * @param g 画笔
	 */
	private void drawAssetTrend(Graphics g) {
		byte[] tmpBytes = DatabaseBackup.getRecordFromStore("index", 8);
		// Three series share one date row; the loop below fills every month except entry 0, whose
		// slot is filled afterwards from the account record.
		int[][] values = new int[3][tmpBytes.length / 3];
		String[][] captions = new String[2][tmpBytes.length / 3];
		captions[0] = new String[3];
		captions[0][0] = "总资产";
		captions[0][1] = "净资产";
		captions[0][2] = "金融资产";
		//将各月数据载入values和captions数组
		for(int i = tmpBytes.length / 3 -1; i > 0; i--) {
			// The total sums eight report amounts. The second series subtracts amount 4 and the
			// third subtracts amount 11, both from the undivided total, which is why the total is
			// divided by 100 only after them.
			Report monthReport = new MonthReport(tmpBytes[i*3 + 2]);
			//总资产
			values[0][tmpBytes.length / 3 - 1 - i] = (int)(monthReport.getAmount(0) +
					monthReport.getAmount(1) + 
					monthReport.getAmount(2) + 
					monthReport.getAmount(3) + 
					monthReport.getAmount(8) + 
					monthReport.getAmount(9) + 
					monthReport.getAmount(5) + 
					monthReport.getAmount(11));
			//净资产
			values[1][tmpBytes.length / 3 - 1 - i] = (int)(values[0][tmpBytes.length / 3 - 1 - i] - monthReport.getAmount(4)) / 100;
			//金融资产
			values[2][tmpBytes.length / 3 - 1 - i] = (int)(values[0][tmpBytes.length / 3 - 1 - i] - monthReport.getAmount(11)) / 100;
			//总资产
			values[0][tmpBytes.length / 3 - 1 - i] /= 100;
			captions[1][tmpBytes.length / 3 - 1 - i] = monthReport.getDate().toYearMonthString();
		}
		//最后一个总资产为当前日期时刻后的数据
		Report monthReport = new MonthReport(tmpBytes[2]);
		// Entry 0 supplies only the date for the last slot. Its amounts come from account record
		// 1, with offset 32 subtracted for the second series and offset 88 for the third.
		byte[] tmpRec = DatabaseBackup.getRecordFromStore("account", 1);
		//资产总计
		values[0][tmpBytes.length / 3 - 1] = 
			(int)(ValueCodec.readLong(tmpRec, 0, 8) + 
					ValueCodec.readLong(tmpRec, 8, 8) + 
					ValueCodec.readLong(tmpRec, 16, 8) + 
					ValueCodec.readLong(tmpRec, 24, 8) + 
					ValueCodec.readLong(tmpRec, 64, 8) + 
					ValueCodec.readLong(tmpRec, 72, 8) + 
					ValueCodec.readLong(tmpRec, 40, 8) + 
					ValueCodec.readLong(tmpRec, 88, 8));
		//净资产
		values[1][tmpBytes.length / 3 - 1] = (int)(values[0][tmpBytes.length / 3 - 1] - ValueCodec.readLong(tmpRec, 32, 8)) / 100;
		//金融资产
		values[2][tmpBytes.length / 3 - 1] = (int)(values[0][tmpBytes.length / 3 - 1] - ValueCodec.readLong(tmpRec, 88, 8)) / 100;
		//总资产
		values[0][tmpBytes.length / 3 - 1] /= 100;
		//日期
		captions[1][tmpBytes.length / 3 - 1] = monthReport.getDate().toYearMonthString();
		
		ChartRenderer.drawSeriesChart(g, getWidth(), getHeight(), captions, "资产变化图", values);
	}
	
	/**
	 * 绘制科目发生排行图
	 * @param g 画笔
	 */
	private void drawTopCategories(Graphics g) {
		// Up to 16 categories with a nonzero amount are kept, matching the 16 index slots each
		// branch scans.
		String[] tmpCaptions = new String[16];
		int[] tmpValues = new int[16];
		int index = 0;
		int tmpIndexValue = 0;
		int startYear = 0;
		int startMonth = 0;
		// 从数据库中读取数据
		byte[] indexBytes = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] kmBytes = DatabaseBackup.getRecordFromStore("km", 1);
		Report tmpReport;
		
		// recordKind 1 selects a monthly report for recordData; any other value selects a yearly
		// one.
		if(recordKind == 1){
			tmpReport = new MonthReport(recordData);
		}else{
			tmpReport = new YearReport(recordData);
		}
		
		if(period == 2) {
			// Period 2 scans slots 3 to 18. Slot i is the 2-byte value at byte 2i - 2 of index
			// record 1, and only its low byte is kept as the category number.
			for(int i = 3; i < 17 + 2; i++) {
				tmpIndexValue = (short)ValueCodec.readLong(indexBytes, 2*i - 2, 2);
				if(tmpIndexValue > 0) {
					tmpIndexValue = (short)(tmpIndexValue % 256);
					int amount = tmpReport.getValue(tmpIndexValue);
					if(amount != 0) {
						// Category names are fixed 12-byte entries in km record 1, so number v
						// reads from byte 12(v - 1).
						tmpCaptions[index] = ValueCodec.readStringLength(kmBytes, 12*(tmpIndexValue - 1), 12);
						tmpValues[index] = amount;
						index++;
					}
				}
			}
		} else {
			startYear = 19;
			// Shift binds looser than minus, so this is 19 + ((period - 3) << 4): period 3 scans
			// slots 19 to 34 and period 4 slots 35 to 50, using the full slot value.
			startMonth = startYear + (period - 3 << 4);
			for(int i = startMonth; i < startMonth + 16; i++) {
				tmpIndexValue = (short)ValueCodec.readLong(indexBytes, 2*i - 2, 2);
				if(tmpIndexValue > 0) {
					int amount = tmpReport.getValue(tmpIndexValue);
					if(amount != 0) {
						tmpCaptions[index] = ValueCodec.readStringLength(kmBytes, 12*(tmpIndexValue - 1), 12);
						tmpValues[index] = amount;
						index++;
					}
				}
			}
		}
		String[] captions;
        long[] values;
		tmpIndexValue = 0;
		// More than six entries are cut to the five largest plus one combined slice of the rest.
		if(index>6){
			values=new long[6];
			captions=new String[6];
			// Each pass scans for the largest amount above the slot's starting zero, records it,
			// and zeroes its source so the next pass finds the next largest; {5, 9, 2} ranks as 9,
			// 5, 2.
			for(int i=0;i<5;i++){
				for(int j=0;j<index;j++){
					if(tmpValues[j]>values[i]){
						values[i]=tmpValues[j];
						tmpIndexValue=j;
					}
				}
				tmpValues[tmpIndexValue]=0;
				captions[i]=tmpCaptions[tmpIndexValue];
			}
			//其它
			for(int i = 0; i < index; i++) {
				// After the top five are zeroed, every remaining amount, negatives included, adds
				// into the last slice.
				values[5] += tmpValues[i];
			}
			captions[5] = "其他";
		}else{
			//按发生额排序
			values=new long[index];
			captions=new String[index];
			for(int i=0;i<index;i++){
				for(int j=0;j<index;j++){
					if(tmpValues[j]>values[i]){
						values[i]=tmpValues[j];
						tmpIndexValue=j;
					}
				}
				tmpValues[tmpIndexValue]=0;
				captions[i]=tmpCaptions[tmpIndexValue];
			}
		}				
		
		ChartRenderer.drawPieChart(g, getWidth(), getHeight(), captions, values);
	}

	/**
	 * Builds the same ranked pie as drawTopCategories, but from fixed index slots 275 to 300, with
	 * no period choice, using the full slot value as the category number.
	 */
	private void drawRangeCategories(Graphics g) {
		String[] tmpCaptions = new String[26];
		int[] tmpValues = new int[26];
		int index = 0;
		int tmpIndexValue = 0;
		// 从数据库中读取数据
		byte[] indexBytes = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] kmBytes = DatabaseBackup.getRecordFromStore("km", 1);
		Report tmpReport;

		if (recordKind == 1)
			tmpReport = new MonthReport(recordData);
		else
			tmpReport = new YearReport(recordData);
		// 依次从数据库中取出各科目的发生值
		for (int i = 275; i <= 300; i++) {
			tmpIndexValue = (short) ValueCodec.readLong(indexBytes, 2 * i - 2, 2);
			if (tmpIndexValue <= 0)
				continue;
			int amount = tmpReport.getValue(tmpIndexValue);
			if (amount != 0) {
				tmpCaptions[index] = ValueCodec.readStringLength(kmBytes,
						12 * (tmpIndexValue - 1), 12);
				tmpValues[index] = amount;
				index++;
			}
		}

		String[] captions;
		long[] values;
		int tmpInd=0;
		// Uses the same top-five-plus-rest cut and descending selection as drawTopCategories.
		if (index > 6) {
			values = new long[6];
			captions = new String[6];
			for (int i = 0; i < 5; i++) {// 找出发生额最大的前五项
				for (int j = 0; j < index; j++) {
					if (tmpValues[j] > values[i]) {
						values[i] = tmpValues[j];
						tmpInd = j;
					}
				}
				tmpValues[tmpInd] = 0;
				captions[i] = tmpCaptions[tmpInd];
			}
			// 其它
			for (int i = 0; i < index; i++) {
				values[5] += tmpValues[i];
			}
			captions[5] = "其他";
		} else {
			// 按发生额排序
			values = new long[index];
			captions = new String[index];
			for (int i = 0; i < index; i++) {
				for (int j = 0; j < index; j++) {
					if (tmpValues[j] > values[i]) {
						values[i] = tmpValues[j];
						tmpInd = j;
					}
				}
				tmpValues[tmpInd] = 0;
				captions[i] = tmpCaptions[tmpInd];
			}
		}

		ChartRenderer.drawPieChart(g, getWidth(), getHeight(), captions, values);
	}
}
