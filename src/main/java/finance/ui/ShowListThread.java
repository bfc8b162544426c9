/*
 * Creates a fresh untitled implicit List as RecordListScreen.list before calling buildScreen, then
 * shows that list.
 */
package finance.ui;

import finance.state.AppState;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;

/**
 * Background thread to rebuild the list.
 */
final class ShowListThread extends Thread
{
    public final void run()
    {
        RecordListScreen.list = new List("", Choice.IMPLICIT);
        RecordListScreen.buildScreen();
        AppState.display.setCurrent(RecordListScreen.list);
    }
}
