/*
 * Static dispatcher that switches between the screen modules Reportable, FormController,
 * RecordListScreen, ItemScreen and ReportCanvas using short type codes. The codes 1, 2, 3 and 5
 * mean the same module in every method, and code 4 is used only by navigate. navigate clears the
 * state of the source module, then builds and shows the destination. closeScreen refreshes one
 * module and then clears another. pushView saves the current list position on AppState.viewStack.
 * getScreen clears a module and returns a Displayable without showing it.
 */
package finance.controller;

import finance.state.AppState;
import finance.ui.FormController;
import finance.ui.ItemScreen;
import finance.ui.Reportable;
import finance.ui.RecordListScreen;
import finance.ui.ReportCanvas;

import javax.microedition.lcdui.Displayable;

public final class ScreenNavigator
{
    public static void navigate(short srcForm,short destType,short destId)
    {
        if(srcForm==1)
        {
        	// Reportable.listScreen is kept only when going from type 1 to type 1 again, so a
        	// report-to-report move can reuse it.
        	if(destType!=1)
        		Reportable.listScreen=null;
        }
        else if(srcForm==2)
        {
        	FormController.reset();
        }
        else if(srcForm==3)
        {
        	RecordListScreen.reset();
        }
        else if(srcForm==5)
        {
            ItemScreen.clearState();
        }
        // A destType outside 1–5 (0, for example) only clears the source and shows nothing new.
        if(destType==1)
        {
        	Reportable.createScreen(destId);
        	Reportable.show();
        }
        else if(destType==2)
        {
        	FormController.createForm(destId);
        	FormController.showForm();
        }
        else if(destType==5)
        {
            ItemScreen.createForm(destId);
            ItemScreen.display();
        }
        else if(destType==3)
        {
        	RecordListScreen.createList(destId);
        	RecordListScreen.buildInBackground();
        }
        else if(destType==4)
        {
            ReportCanvas reportCanvas=new ReportCanvas(destId);
            AppState.display.setCurrent(reportCanvas);
        }
    }
    
    public static void closeScreen(short clearId,short refreshId)
    {
        // The refresh runs before the clear, so the two ids act on their modules in that order.
        if(refreshId==1)
        {
            Reportable.showNew();
        }
        else if(refreshId==5)
        {
            ItemScreen.show();
        }
        else if(refreshId==3)
        {
            RecordListScreen.refreshList();
        }
        if(clearId==1)
        {
        	Reportable.listScreen=null;
        }
        else if(clearId==2)
        {
        	FormController.reset();
        }
        else if(clearId==3)
        {
        	RecordListScreen.reset();
        }
        else if(clearId==5)
        {
            ItemScreen.clearState();
        }
    }
    
    public static void pushView(short replaceType) 
    {
        // viewState slots filled here: [1] is the selected row, [3] is the id of that row, and [5]
        // is the current screenType.
        RecordListScreen.viewState[1]=(short)RecordListScreen.list.getSelectedIndex();
        // Row 0 has no entry in rowIds, hence the minus one. For example, selected row 2 stores
        // rowIds[1], and row 0 leaves [3] unchanged.
        if(RecordListScreen.viewState[1]>0)
            RecordListScreen.viewState[3]=RecordListScreen.rowIds[RecordListScreen.viewState[1]-1];
        RecordListScreen.viewState[5]=RecordListScreen.screenType;
        // The array itself is pushed, so a new one is allocated below to keep the saved entry from
        // being overwritten by the next view.
        AppState.viewStack.push(RecordListScreen.viewState);
        RecordListScreen.reset();
        RecordListScreen.viewState=new short[6];
        // The new view starts with row 1 selected.
        RecordListScreen.viewState[1]=1;
        RecordListScreen.screenType=replaceType;
        RecordListScreen.refreshList();
        System.out.println("viewstatck.size="+AppState.viewStack.size());
    }
    
    public static Displayable getScreen(short clearId,short screenId)
    {
        if(clearId==1)
        	Reportable.clearState();
        else if(clearId==2)
        	FormController.reset();
        else if(clearId==3)
        	RecordListScreen.reset();
        else if(clearId==5)
            ItemScreen.clearState();
        // Stays null for a screenId other than 1, 3 or 5 (such as 2), so callers receive null for
        // those.
        Displayable screen=null;
        if(screenId==1)
        {
        	screen=Reportable.getScreen();
        }
        else if(screenId==5)
        {
            screen=ItemScreen.getScreen();
        }
        else if(screenId==3)
        {
        	screen=RecordListScreen.createLoadingList();
        }
        return screen;
    }
}
