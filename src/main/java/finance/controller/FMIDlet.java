/*
 * Startup for the MIDlet, all done in its constructor because startApp, pauseApp and destroyApp
 * are empty. It publishes the MIDlet and its Display through AppState, then checks whether the
 * "param" record store exists. If the store is found, it loads LicenseSettings and sends the user
 * to one of three screens through ScreenNavigator, starting the StartupThread date update only on
 * the last path. If no store is found, FormController.createDatabase runs instead.
 */
package finance.controller;

import finance.ledger.LicenseSettings;
import finance.state.AppState;
import finance.ui.FormController;
import finance.util.DatabaseBackup;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class FMIDlet extends MIDlet
{
	public FMIDlet()
	{
        AppState.midlet=this;
        Display display=Display.getDisplay(this);
        AppState.display=display;
		RecordStore rs;
		try
        {
            // With createIfNecessary false, a missing store throws, so a null rs means the store
            // is absent.
            rs=RecordStore.openRecordStore("param",false);
        }
        catch(Exception e)
        {
            rs=null;
        }
        if(rs!=null)
        {
        	// The store is only tested for existence, so it is closed at once.
        	DatabaseBackup.closeStore(rs);
			AppState.model=new LicenseSettings();
			if(2>AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_FOUR])
			{
				ScreenNavigator.navigate((short)0,(short)2,(short)3021);
				return;
			}
			if(AppState.model.settingsData[LicenseSettings.FLAG_PASSWORD_SET]==1)
            {
    			ScreenNavigator.navigate((short)0,(short)2,(short)3011);
    			return;
            }
			try
			{
				// A failure to start the thread is ignored, so the navigation below still happens.
				new StartupThread(this).start();
			}
			catch(Exception ee)
			{}
			ScreenNavigator.navigate((short)0,(short)1,(short)0);
        }
        else
        {
        	// no settings store yet: first start
        	FormController.createDatabase();
        }
	}
	
	protected final void startApp()
	{}
	
	protected final void pauseApp()
	{}
	
	protected final void destroyApp(boolean unconditional)
	{}
}
