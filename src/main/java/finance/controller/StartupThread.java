/*
 * Runs AppState.update with today's date on a separate thread, started from FMIDlet's constructor.
 */
package finance.controller;

import finance.state.AppState;
import finance.util.CalendarDate;

final class StartupThread extends Thread
{
	StartupThread(FMIDlet midlet)
	{}
	
	public final void run()
	{
        AppState.update(CalendarDate.today());
	}
}
