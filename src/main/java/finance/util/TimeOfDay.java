/*
 * Holds an hour, minute and second as bytes. They are filled from the current moment or a given
 * Date by splitting it with a default Calendar in the default time zone. The setters store values
 * without range checks.
 */
package finance.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间.
 */
public final class TimeOfDay {
    /**
     * 时.
     */
    private byte hour = 0;

    /**
     * 分.
     */
    private byte minute = 0;

    /**
     * 秒.
     */
    private byte second = 0;

    /**
     * 根据当前时间构造此对象.
     */
    public TimeOfDay() {
        // 获得当前时间
        Date date;
        date = new Date();
        // 以Calendar对象分解当前时间
        Calendar calendar;
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY gives the 24-hour clock, 0 to 23, so 3 p.m. is stored as 15.
        hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        minute = (byte) calendar.get(Calendar.MINUTE);
        second = (byte) calendar.get(Calendar.SECOND);
    }

    /**
     * 该对象的时间为Date对象中的时间.
     * 
     * @param date
     *            以Date对象形式给出的时间.
     */
    public TimeOfDay(final Date date) {
        // 以Calendar对象分解Date中的时间
        Calendar calendar;
        calendar = Calendar.getInstance();
        // Only the time fields are kept; the date part of the given Date is dropped.
        calendar.setTime(date);
        this.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = (byte) calendar.get(Calendar.MINUTE);
        this.second = (byte) calendar.get(Calendar.SECOND);
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(final byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(final byte minute) {
        this.minute = minute;
    }

    public byte getSecond() {
        return second;
    }

    public void setSecond(final byte second) {
        this.second = second;
    }

    /**
     * 返回字符串.
     * 
     * @return 以h:m:s形式返回的时间.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Parts are not zero-padded, so 9:05:03 prints as "9:5:3".
        sb.append(hour).append(":").append(minute).append(":").append(second);
        return sb.toString();
    }
}
