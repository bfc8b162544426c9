package finance.ui;

import finance.state.AppState;

/**
 * Background thread to rebuild and show the record list.
 */
final class ShowMenuThread extends Thread
{
    /**
     * Rebuilds the existing list in place and then shows it.
     */
    public final void run()
    {
        RecordListScreen.buildScreen();
        AppState.display.setCurrent(RecordListScreen.list);
    }
}
