/*
 * Saves the pending FormController.entries under the account chosen at item 0 and the date at item
 * 1, refusing any date after today. Entries are cleared only when insertAll returns the literal
 * the other threads test for, so a failed save keeps them for another try.
 */
package finance.ui;

import finance.ledger.AuditEntry;
import finance.util.CalendarDate;
import java.util.Date;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;

/**
 * Background thread to save the pending entries under the chosen date.
 */
final class DateQueryThread extends Thread
{
    public final void run()
    {
        DateField dateField = (DateField)FormController.form.get(1);
        Date targetDate = dateField.getDate();
        CalendarDate calDate = new CalendarDate(targetDate);

        // Dates compare by their packed values: a date one day after today packs larger and is
        // rejected before anything is written.
        if (calDate.toPacked() > CalendarDate.today().toPacked()) {
            FormController.mode = 0;
            FormController.showAlert(" \u65e5\u671f\u4e0d\u80fd\u5927\u4e8e\u4eca\u5929\uff01");
            return;
        }

        ChoiceGroup choiceGroup = (ChoiceGroup)FormController.form.get(0);
        // The selected index picks the matching code from accountCodes2, so that array must follow
        // the choice group's order.
        short accountCode = FormController.accountCodes2[choiceGroup.getSelectedIndex()];

        new AuditEntry();
        String result = AuditEntry.insertAll(FormController.entries, accountCode, calDate);

        if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
            FormController.entries.removeAllElements();
        }

        FormController.mode = 0;

        // Only formMode values 3 and 3002 report the result. Any other value finishes silently.
        if (FormController.formMode == 3) {
            FormController.showResultAlert(result);
        } else if (FormController.formMode == 3002) {
            FormController.showResultAlertBack(result);
        }
    }
}
