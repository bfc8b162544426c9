package finance.ui;

import finance.state.AppState;
import finance.util.CalendarDate;

/**
 * Refreshes the application state for today's date.
 */
final class InitThread extends Thread
{
    /**
     * Recomputes application state for the current device date.
     */
    public final void run()
    {
        AppState.update(CalendarDate.today());
    }
}
