package finance.ui;

import finance.state.AppState;

/**
 * Refreshes list screen content and re-shows it.
 */
final class RefreshMenuThread extends Thread
{
    /**
     * Reuses the current list object. The content is rebuilt before the list is shown again.
     */
    public final void run()
    {
        RecordListScreen.buildScreen();
        AppState.display.setCurrent(RecordListScreen.list);
    }
}
