/*
 * Static state shared by the whole program (the MIDlet, the Display, the view stack and the
 * settings model), plus update, which rolls the stored reports forward to a given date. update
 * compares the date with model.expiryDate. For each month after the stored one, up to the given
 * one, it writes a new month record to "mreport", indexed in record 8 of "index". When the year
 * changes, it also writes a year record to "yreport", indexed in record 7. Finally it accrues
 * interest over the whole span and saves the new date in the settings.
 */
package finance.state;

import finance.controller.FMIDlet;
import finance.ledger.AccountSummary;
import finance.ledger.Account;
import finance.ledger.LicenseSettings;
import finance.ledger.MonthReport;
import finance.ledger.YearReport;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import java.util.Stack;

import javax.microedition.lcdui.Display;

public final class AppState 
{
	public static FMIDlet midlet=null;
	
	public static Display display=null;
	
	public static Stack viewStack=new Stack();
	
	public static LicenseSettings model;
	
    public static void update(CalendarDate today)
    {
    	int dates;
    	short month,year;
        MonthReport monthReport;
        byte[] monthBuffer;
        CalendarDate expiryDate;
        int records;
        long accValue;
        byte[] monthReportBuffer;
        short monthReportId;
        int recordCount;
        byte[] yearBuffer;
        int yearRecords;
        short yearRecordId;
        byte[] yearReportBuffer;
        YearReport yearReport;
        short tempYear;
        
        // The model is created here when update runs before FMIDlet has loaded it.
        if(model==null)
            model=new LicenseSettings();
        DatabaseBackup.migrateLegacyData();
    	expiryDate=today;
        dates=expiryDate.toPacked();
        // A date equal to or earlier than the stored one changes nothing, so a second call on the
        // same day does no work.
        if(dates>model.expiryDate.toPacked())
        {
            short startYear=expiryDate.getYear();
            short startMonth=(short)expiryDate.getMonth();
            short endYear=model.expiryDate.getYear();
            short endMonth=(short)model.expiryDate.getMonth();
            // advance month by month from the stored date up to today
			while(endYear*13+endMonth<startYear*13+startMonth)
			{
        		// The month is advanced first, so the stored month itself is never processed
        		// again.
        		if(++endMonth==13)
        		{
        			endMonth=1;
        			tempYear=++endYear;
        			yearBuffer=new byte[3+model.maxRecords*3];
	        		// Entries are read after a 3-byte header slot, and yearRecords is the number
	        		// of entry bytes read.
	        		yearRecords=DatabaseBackup.readRecord("index",7,yearBuffer,3);
	                yearBuffer[0]=(byte)(tempYear-2000);
	                yearReportBuffer=new byte[1372];
	                if(yearRecords<model.maxRecords*3)
	                {
	                	// The new record id is the entry count plus one. For example, 6 bytes (two
	                	// entries) gives id 3.
	                	yearBuffer[2]=(byte)(yearRecords/3+1);
	                	yearRecordId=yearBuffer[2];
	                	recordCount=DatabaseBackup.getRecordCount("yreport");
	                	// An existing record with that id is overwritten, so stores that already
	                	// hold that many records do not grow.
	                	if(recordCount>=yearRecordId)
	                		DatabaseBackup.setRecordInStore("yreport",yearRecordId,yearReportBuffer);
	                	else
	                		DatabaseBackup.appendRecord("yreport",yearReportBuffer);
	                	// The new header is written ahead of the old entries, so the newest entry
	                	// is always first in the index.
	                	DatabaseBackup.setRecordRange("index",7,yearBuffer,0,yearRecords+3);
	                }
	                else
	                {
	                	// index is full: reuse the record of the oldest entry
	                	yearBuffer[2]=yearBuffer[3+yearRecords-1];
	                	yearRecordId=yearBuffer[2];
	                	DatabaseBackup.setRecordInStore("yreport",yearRecordId,yearReportBuffer);
						// Only yearRecords bytes are written, so the last entry drops off and the
						// index stays at capacity.
						DatabaseBackup.setRecordRange("index",7,yearBuffer,0,yearRecords);
	                }
	        		// Byte 5 is the third byte of the first entry read from the index, that is,
	        		// the entry that was first before this one was added.
	        		yearReport=new YearReport(yearBuffer[5]);
	        		yearReport.archiveYear();
	        		yearReport.save();
        		}
        		month=endMonth;
        		year=endYear;
				// The month index is bounded by maxDays, not by maxRecords.
				monthBuffer=new byte[3+model.maxDays*3];
				records=DatabaseBackup.readRecord("index",8,monthBuffer,3);
                monthBuffer[0]=(byte)(year-2000);
                monthBuffer[1]=(byte)month;
                monthReportBuffer=new byte[1372];
				// Stored value = account 9 + account 8 − account 10, narrowed to int at offset
				// 1200 of the new month record. For example, 500 + 200 − 100 stores 600.
				accValue=AccountSummary.getAccountValue((byte)9);
				accValue+=AccountSummary.getAccountValue((byte)8);
				accValue-=AccountSummary.getAccountValue((byte)10);
                ValueCodec.writeInt((int)accValue,monthReportBuffer,1200);
                if(records<model.maxDays*3)
                {
                	monthBuffer[2]=(byte)(records/3+1);
                	monthReportId=monthBuffer[2];
                	recordCount=DatabaseBackup.getRecordCount("mreport");
                	if(recordCount>=monthReportId)
                		DatabaseBackup.setRecordInStore("mreport",monthReportId,monthReportBuffer);
                	else
                		DatabaseBackup.appendRecord("mreport",monthReportBuffer);
                	DatabaseBackup.setRecordRange("index",8,monthBuffer,0,records+3);
                }
                else
                {
                	// index is full: reuse the record of the oldest entry
                	monthBuffer[2]=monthBuffer[3+records-1];
                	monthReportId=monthBuffer[2];
                	DatabaseBackup.setRecordInStore("mreport",monthReportId,monthReportBuffer);
					DatabaseBackup.setRecordRange("index",8,monthBuffer,0,records);
                }
                monthReport=new MonthReport(monthBuffer[5]);
				monthReport.carryOver();
				monthReport.save();
			}
            // Interest is accrued once over the whole span, after every month record has been
            // written.
            Account.accrueInterest(expiryDate,model.expiryDate);
            model.expiryDate=expiryDate;
            System.out.println(expiryDate.toString());
            // The settings are saved last, after the reports and the interest.
            model.saveSettings();
        }
    }
	
	public static String getInfo()
	{
		return model.checkRegistration();
	}
	
	public static String getSiteName() 
	{
		return "www.ledger-app.example专注个人理财";
	}
}
