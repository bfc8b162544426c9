/*
 * Reads the export options from FormController.form items 0 to 5, converts the two date fields to
 * CalendarDate values and passes everything with the alert to DatabaseBackup.exportToExcel. After
 * the export returns, the gauge is idled and FormController.mode is set to 0.
 */
package finance.ui;

import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/**
 * Background thread to export records for the chosen period.
 */
final class ReportQueryThread extends Thread
{
    private final Alert alert;
    private final Gauge gauge;

    ReportQueryThread(Alert alert, Gauge gauge)
    {
        this.alert = alert;
        this.gauge = gauge;
    }

    public final void run()
    {
        int reportType = ((ChoiceGroup)FormController.form.get(0)).getSelectedIndex();
        String fileName = ((TextField)FormController.form.get(1)).getString();
        // Length 6 lets item 2 hold up to six entries; getSelectedFlags throws
        // IllegalArgumentException for a larger group.
        boolean[] selFlags = new boolean[6];
        ((ChoiceGroup)FormController.form.get(2)).getSelectedFlags(selFlags);
        int format = ((ChoiceGroup)FormController.form.get(3)).getSelectedIndex();

        DateField startField = (DateField)FormController.form.get(4);
        CalendarDate startDate = new CalendarDate(startField.getDate());
        DateField endField = (DateField)FormController.form.get(5);
        CalendarDate endDate = new CalendarDate(endField.getDate());

        DatabaseBackup.exportToExcel(reportType, selFlags, format, startDate, endDate, fileName, alert);

        gauge.setValue(Gauge.CONTINUOUS_IDLE);
        FormController.mode = 0;
    }
}
