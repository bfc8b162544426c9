/*
 * Lets callers such as Budget read actual figures from a month or a year report through one type:
 * item values, stored account amounts and the period's date.
 */
package finance.ledger;

import finance.util.CalendarDate;

// ============================================================================
// 接口: Report
// 功能: 报表接口
//       定义报表的通用方法，由MonthReport（月报）和YearReport（年报）实现。
//       提供统一的报表数据访问接口。
// ============================================================================
public interface Report {
    public abstract int getValue(int num);

    public abstract long getAmount(int num);

    public abstract CalendarDate getDate();
}
