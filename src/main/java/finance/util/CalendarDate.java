/*
 * Holds a calendar date as separate year, month (1 to 12) and day fields. It converts to and from
 * Date, a packed integer and several string forms. Static factories start from today() and move
 * month and year by hand, rolling December into January of the next year. Fields are not
 * validated, and of the factories only tomorrow clamps the day to its month. fromRule derives the
 * next payment date from a policy's payment mode and the month and day of its getFundAccount()
 * value.
 */
package finance.util;

import finance.ledger.InsurancePolicy;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期.
 */
public final class CalendarDate {
    /**
     * 年.
     */
    private short year;

    /**
     * 月.
     */
    private byte month;

    /**
     * 日.
     */
    private byte day;

    /**
     * 用当前时间初始化.
     */
    public CalendarDate() {
        Date d;
        Calendar dc;
        d = new Date();
        dc = Calendar.getInstance();
        dc.setTime(d);
        year = (short) dc.get(Calendar.YEAR);
        month = (byte) (dc.get(Calendar.MONTH) + 1);
        day = (byte) dc.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 用压缩的日期数据初始化.
     * 
     * @param packed
     *            自2000年起的年数|4位二进制的月|5位二进制的日.
     */
    public CalendarDate(final short packed) {
        // The year offset from 2000 sits above bit 9, the month in the next four bits and the day
        // in the low five. For example, 4143 = 8*512 + 1*32 + 15 gives 2008-1-15.
        year = (short) (packed / 512 + 2000);
        month = (byte) (packed % 512 / 32);
        day = (byte) (packed % 32);
    }

    /**
     * 用数值型变量初始化.
     * 
     * @param year4d
     *            4位数的年.
     * @param month1m
     *            从1到12(包括1和12).
     * @param day1d
     *            从1到31(包括1和31).
     */
    public CalendarDate(final int year4d, final int month1m, final int day1d) {
        this.year = (short) year4d;
        this.month = (byte) month1m;
        this.day = (byte) day1d;
    }

    /**
     * 用Date对象初始化.
     * 
     * @param d
     *            日期对象.
     */
    public CalendarDate(final Date d) {
        Calendar dc = Calendar.getInstance();
        dc.setTime(d);
        year = (short) dc.get(Calendar.YEAR);
        month = (byte) (dc.get(Calendar.MONTH) + 1);
        day = (byte) dc.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 该日期是否在闰年.
     * 
     * @return true为是.
     */
    private boolean isLeapYear() {
        if (year % 4 != 0) {
            return false;
        }
        if (year % 100 == 0 && year % 400 != 0) {
            return false;
        }
        return true;
    }

    /**
     * 当月的太多天时进行修正.
     */
    public void clampDayToMonth() {
        // February is cut to 29 here only in a leap year and to 28 below in other years. Months
        // with 30 days are cut to 30, and 31-day months are left as they are.
        if (month == 2 && day > 29) {
            if (isLeapYear()) {
                day = 29;
            }
        }

        /*
         * 30天的月份
         */
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            if (day > 30) {
                day = 30;
            }
        }
        if (month == 2 && day > 28 && !isLeapYear()) {
            if (day > 28) {
                day = 28;
            }
        }
    }

    /**
     * 转换成时间.
     * @return 
     *              转换后的时间
     */
    public Date toDate() {
        // Calendar.getInstance starts from the current moment, so the Date keeps today's time of
        // day. The calendar is lenient by default, so an out-of-range day rolls into the next
        // month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, day);
        return cal.getTime();
    }

    /**
     * 复制该对象.
     *@return 
     *              复制出的新的对象
     */
    public CalendarDate copy() {
        CalendarDate d = new CalendarDate();
        d.year = year;
        d.month = month;
        d.day = day;
        return d;
    }

    /**
     * 返回从今天起最近的某一天, 该日已过则取下个月.
     * @param day 
     *              想确定的那一天
     *@return 
     *              新的日期
     */
    public static CalendarDate ofDayAfterToday(final int day) {
        CalendarDate d = today();
        // A day earlier than today's moves to next month, wrapping December to January. Today's
        // own day stays in this month, and the day is stored as given.
        if (day < d.day) {
            if (d.month == 12) {
                d.year++;
                d.month = 1;
            } else {
                d.month++;
            }
        }
        d.day = (byte) day;
        return d;
    }

    /**
     * 返回本月的某一天, 不跨月.
     */
    public static CalendarDate ofDay(final int day) {
        CalendarDate d = today();
        d.day = (byte) day;
        return d;
    }

    /**
     * 返回下个月的某一天.
     * 
     * @param day1
     *            想确定的那一天.
     * @return 新的日期.
     */
    public static CalendarDate ofDayNextMonth(final int day1) {
        CalendarDate d = today();
        if (d.month == 12) {
            d.year++;
            d.month = 1;
        } else {
            d.month++;
        }
        d.day = (byte) day1;
        return d;
    }

    /**
     * 根据条件给出下次付款的日期.
     * 
     * @param rule
     *            计费规则.
     * @return 计算得日期.
     */

    public static CalendarDate fromRule(final InsurancePolicy rule) {
        // Today's year and month are kept unless a mode changes them, and the day always comes
        // from rule.getFundAccount(). Other modes just give that day in the current month.
        CalendarDate d = today();
        switch (rule.getPaymentMode()) {
            // Mode 1 recurs yearly on the reference month and day. If that date has passed this
            // year the year advances, while a match on today itself stays this year.
            case 1:
                if (d.month > rule.getFundAccount().month) {
                    d.year = (short) (d.year + 1);
                } else if (d.month == rule.getFundAccount().month) {
                    if (d.day > rule.getFundAccount().day) {
                        d.year = (short) (d.year + 1);
                    }
                }
                d.month = rule.getFundAccount().month;
                break;
            case 2:
                // Mode 2 recurs monthly: on or after the reference day, the month advances,
                // wrapping to January of next year.
                if (d.day >= rule.getFundAccount().day) {
                    if (d.month == 12) {
                        d.year++;
                        d.month = 1;
                    } else {
                        d.month++;
                    }
                }
                break;
            case 3:
                // Mode 3 recurs every three months. With reference 5-15 and today 7-10, t goes
                // from 5 to 8 and the result is 8-15. On 8-20, t equals today's month and the day
                // has passed, so the result is 11-15.
                int t = rule.getFundAccount().month;
                // 将起始月向前进行整季的推移, 直到不大于当前月
                while (t > d.month) {
                    t = t - 3;
                }
                // 将起始月向后进行整季的推移, 直到不小于当前月
                while (t < d.month) {
                    t = t + 3;
                }
                if (t > 12) {
                    d.year += 1;
                    t -= 12;
                }
                if (t == d.month && d.day >= rule.getFundAccount().day) {
                    // Past the due day in the matching month, the next date is three months on.
                    // When that crosses the year, t drops by 12 first, so 11 becomes month 2 of
                    // next year.
                    if (t + 3 > 12) {
                        d.year++;
                        t -= 12;
                    }
                    d.month = (byte) (t + 3);
                } else {
                    d.month = (byte) t;
                }
                break;
            case 4:
                int s1, s2;
                // Mode 4 recurs every six months. s2 becomes the due month in January to June and
                // s1 its partner in July to December, so reference month 3 or 9 both give s2 = 3
                // and s1 = 9. Today's month and day pick the nearer one, and after s1 the result
                // rolls to s2 of next year.
                s1 = rule.getFundAccount().month;
                s2 = rule.getFundAccount().month - 6;

                if (s1 <= 6) {
                    s1 += 6;
                    s2 += 6;
                }

                t = 0;
                if (d.month < s2) {
                    t = s2;
                } else if (d.month == s2) {
                    if (d.day >= rule.getFundAccount().day) {
                        t = s1;
                    } else {
                        t = s2;
                    }
                } else if (d.month < s1) {
                    t = s1;
                } else if (d.month == s1) {
                    if (d.day >= rule.getFundAccount().day) {
                        t = s2;
                        d.year++;
                    } else {
                        t = s1;
                    }
                } else if (d.month > s1) {
                    t = s2;
                    d.year++;
                }
                d.month = (byte) t;
                break;
            default:
                break;
        }
        d.day = rule.getFundAccount().day;
        return d;
    }

    /**
     * 返回下个月的今天, 日数超出当月天数时进行修正.
     * 
     * @return 下个月的今天.
     */
    public static CalendarDate tomorrow() {
        CalendarDate d = today();
        // Moves to the same day of next month and clamps it, e.g. 1-31 becomes 2-28, or 2-29 in a
        // leap year.
        d.month++;
        if (d.month == 13) {
            d.year++;
            d.month = 1;
        }
        d.clampDayToMonth();
        return d;
    }

    /**
     * 转换成压缩的整数形式.
     * 
     * @return 自2000年起的年数左移9位, 加上月左移5位, 再加上日.
     */
    public int toPacked() {
        // Subtraction binds tighter than the shift, so this is (year - 2000) << 9. It inverts the
        // short constructor for years 2000 to 2063.
        return (year - 2000 << 9) + (month << 5) + day;
    }

    /**
     * 返回今天的日期.
     * 
     * @return 今天的日期
     */
    public static CalendarDate today() {
        Date d = new Date();
        return new CalendarDate(d);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("-").append(month).append("-").append(day);
        return sb.toString();
    }

    /**
     * 转换成紧凑的字符串形式.
     * 
     * @return 以YYYYMMDD形式返回的日期.
     */
    public String toCompactString() {
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month);
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        return sb.toString();
    }

    /**
     * 转换成月和日不足两位时以空格补齐的形式.
     * 
     * @return 如" 1- 1"的字符串.
     */
    public String toSpacedString() {
        StringBuffer sb = new StringBuffer();
        sb.append(month < 10 ? " " : "").append(month).append("-");
        sb.append(day < 10 ? " " : "").append(day);
        return sb.toString();
    }

    /**
     * 转换成年月的表现字符串.
     * 
     * @return 如08年1月.
     */
    public String toYearMonthString() {
        StringBuffer sb = new StringBuffer();
        // Only the year offset is zero-padded, e.g. 2008-1 gives "08年1月".
        sb.append(year - 2000 < 10 ? "0" : "").append(year - 2000).append("年").append(month)
                .append("月");
        return sb.toString();
    }

    public byte getDay() {
        return day;
    }

    public void setDay(final byte day) {
        this.day = day;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(final byte month) {
        this.month = month;
    }

    public short getYear() {
        return year;
    }

    public void setYear(final short year) {
        this.year = year;
    }
}
