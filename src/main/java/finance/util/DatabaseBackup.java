/*
 * Manages the app's record stores: small wrappers open a store by name, read, add or overwrite one
 * record, and close it again, and whole-database jobs are built on top of them. initDatabase and
 * rebuildDatabase create the tables and the 44-slot index store. backupToServer and backupToFile
 * serialize a fixed list of 25 stores into one stream: a table-count byte, then for each table a
 * name-length byte, the name, a 2-byte record count and length-prefixed records. restoreBackup and
 * restoreFromFile delete those stores and replay the stream; file backups pass through encryptFile
 * and decryptFile, which share one password-derived key scheme and a .tmp file beside the target.
 * exportToExcel and refreshMarketData walk index-store slots to find the records they print or
 * update.
 */
package finance.util;

import finance.util.crypto.AesEngine;
import finance.util.crypto.BufferedCipher;
import finance.util.crypto.CipherBase;
import finance.util.crypto.CipherKey;
import finance.util.crypto.KeyIvParameters;
import finance.ledger.Account;
import finance.ledger.AccountSummary;
import finance.ledger.AssetRecord;
import finance.ledger.AuditEntry;
import finance.ledger.Budget;
import finance.ledger.BondAccount;
import finance.ledger.CbcCipher;
import finance.ledger.CreditRecord;
import finance.ledger.Dream;
import finance.ledger.Fund;
import finance.ledger.FinancialInstitution;
import finance.ledger.Holding;
import finance.ledger.InsurancePolicy;
import finance.ledger.InvestAccount;
import finance.ledger.InvestProfit;
import finance.ledger.LedgerEntry;
import finance.ledger.LicenseSettings;
import finance.ledger.LoanRecord;
import finance.ledger.Memo;
import finance.ledger.MonthReport;
import finance.ledger.TradeRecord;
import finance.ledger.Transfer;
import finance.ledger.TripRecord;
import finance.ledger.YearReport;
import finance.state.AppState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 数据库操作类
 */
public final class DatabaseBackup {
	/**
	 * Chooses how the network methods report failures: 0 shows only a short Chinese message, and
	 * any other value appends the stage number, byte counters, current table and exception text to
	 * the alert. No shown code assigns it.
	 */
	private static int debugMode = 1;
	// 由口令摘要取出密钥字节的顺序
	private static int[] shuffle_order = { 14, 4, 2, 6, 12, 0, 8, 15, 1, 9, 7, 5, 0, 11, 3, 13 };
	// CBC 初始向量
	private static byte[] cbc_iv = { 56, 55, 54, 53, 52, 51, 50, 49, 56, 55, 54, 53, 52, 51, 50, 49 };
	
	/**
	 * open a database
	 * @param dbname database name
	 * @return RecordStore object.
	 */
	public synchronized static RecordStore openStore(String dbname) {
		// Opens an existing store without creating it. Any failure is printed and null is
		// returned. The by-name wrappers below then call methods on that null inside their own try
		// blocks, where the NullPointerException is caught and their default value is returned.
		RecordStore database = null;
		try {
			database = RecordStore.openRecordStore(dbname, false);
			// if database is not exist then create it.
			if (database == null)
				database = createStore(dbname);
		} catch (Exception error) {
			// open database failed.
			logError(error);
		}
		return database;
	}

	/**
	 * Opens the named store and creates it if it is absent; prints the error and returns null if
	 * that fails.
	 */
	public synchronized static RecordStore createStore(String dbname) {
		RecordStore database = null;
		try {
			database = RecordStore.openRecordStore(dbname, true);
		} catch (Exception error) {
			// create new database failed.
			logError(error);
		}
		return database;
	}

	/**
	 * Deletes the named store. A missing store only produces a console line, so callers can delete
	 * names that may not exist.
	 */
	private synchronized static void deleteStore(String dbname) {
		try {
			RecordStore.deleteRecordStore(dbname);
		} catch (Exception error) {
			System.out.println("in deleteRecordStore (" + dbname + ")  \n" + error.toString());
		}
	}

	/**
	 * Opens the store, appends all of data and closes it. Returns the new record id, or 0 when
	 * opening or adding fails; RMS ids start at 1, so 0 never names a real record.
	 */
	public synchronized static int appendRecord(String dbname, byte[] data) {
		int index = 0;
		try {
			RecordStore db = openStore(dbname);
			index = db.addRecord(data, 0, data.length);
			closeStore(db);
		} catch (Exception error) {
			// add record failed
			printError(error);
		}
		return index;
	}

	/**
	 * Appends a zero-length record and returns its id, or 0 on failure; upgradeDatabase uses it to
	 * reserve one more index slot.
	 */
	private synchronized static int appendEmptyRecord(String dbname,
			byte[] data, int start, int len) {
		int index = 0;
		try {
			RecordStore db = openStore(dbname);
			index = db.addRecord(data, 0, 0);
			closeStore(db);
		} catch (Exception error) {
			// add record failed
			printError(error);
		}
		return index;
	}

	/**
	 * Appends data to a store the caller already holds open and will close itself; returns 0 on
	 * failure.
	 */
	public synchronized static int addRecord2(RecordStore db, byte[] data) {
		try {
			return db.addRecord(data, 0, data.length);
		} catch (Exception error) {
			// add record failed
			printError(error);
		}
		return 0;
	}

	/**
	 * Appends the first len bytes of data to an open store; initDatabase calls it with len 0 to
	 * create empty index slots. Returns 0 on failure.
	 */
	public synchronized static int addRecordWithLength(RecordStore db,
			byte[] data, int start, int len) {
		try {
			return db.addRecord(data, 0, len);
		} catch (Exception error) {
			// add record failed
			printError(error);
		}
		return 0;
	}

	/**
	 * Reads one record from an open store. Returns null on a bad id or other failure, and also for
	 * an empty record, since RMS returns null for zero-length records.
	 */
	public synchronized static byte[] getRecord2(RecordStore db, int id) {
		byte[] result = null;
		try {
			result = db.getRecord(id);
		} catch (Exception error) {
			printError(error);
		}
		return result;
	}

	/**
	 * Opens the store, reads one record and closes it. Null means either failure or an empty
	 * record; refreshMarketData and most export sections use a null result to skip index slots
	 * that hold no entries yet.
	 */
	public synchronized static byte[] getRecordFromStore(String dbname, int id) {
		byte[] result = null;
		try {
			RecordStore db = openStore(dbname);
			result = db.getRecord(id);
			closeStore(db);
		} catch (Exception error) {
			logError(error);
		}
		return result;
	}

	/**
	 * Copies record id into result starting at offset and returns the byte count. If the buffer is
	 * too small, RMS throws, the exception is caught and 0 is returned.
	 */
	public synchronized static int readRecord(String dbname, int id,
			byte[] result, int offset) {
		int len = 0;
		try {
			RecordStore db = openStore(dbname);
			len = db.getRecord(id, result, offset);
			closeStore(db);
		} catch (Exception error) {
			logError(error);
		}
		return len;
	}

	/**
	 * Returns the number of records, or 0 if the store cannot be opened, so 0 does not tell an
	 * empty store from a missing one.
	 */
	public synchronized static int getRecordCount(String dbname) {
		int count = 0;
		try {
			RecordStore db = openStore(dbname);
			count = db.getNumRecords();
			closeStore(db);
		} catch (Exception error) {
			logError(error);
		}
		return count;
	}

	/**
	 * Returns the byte size of one record, or 0 on failure, so an empty record and an error look
	 * the same.
	 */
	public synchronized static int getRecordSize2(String dbname, int id) {
		int count = 0;
		try {
			RecordStore db = openStore(dbname);
			count = db.getRecordSize(id);
			closeStore(db);
		} catch (Exception error) {
			logError(error);
		}
		return count;
	}

	/**
	 * Gives the same count as getRecordCount. upgradeDatabase and migrateLegacyData use it as the
	 * highest record id, which assumes the ids run 1..count with no deleted ids.
	 */
	public synchronized static int countRecords(String dbname) {
		int count = 0;
		try {
			RecordStore db = openStore(dbname);
			count = db.getNumRecords();
			closeStore(db);
		} catch (Exception error) {
			printError(error);
		}
		return count;
	}

	/**
	 * Overwrites record id of an open store with all of data; a failure is only printed.
	 */
	public synchronized static void setRecord2(RecordStore db, int id,
			byte[] data) {
		try {
			db.setRecord(id, data, 0, data.length);
		} catch (Exception error) {
			printError(error);
		}
	}

	/**
	 * Empties record id of an open store by writing zero bytes, keeping the id in place;
	 * rebuildDatabase uses it to clear index slots.
	 */
	public synchronized static void setEmptyRecord(RecordStore db, int id,
			byte[] data, int start, int len) {
		try {
			db.setRecord(id, data, 0, 0);
		} catch (Exception error) {
			printError(error);
		}
	}

	/**
	 * Opens the store, replaces one record with all of data and closes it; a failure is only
	 * printed, so the caller gets no signal.
	 */
	public synchronized static void setRecordInStore(String dbname, int id,
			byte[] data) {
		try {
			RecordStore db = openStore(dbname);
			db.setRecord(id, data, 0, data.length);
			closeStore(db);
		} catch (Exception error) {
			logError(error);
		}
	}

	/**
	 * Opens the store and replaces one record with len bytes of data starting at start.
	 */
	public synchronized static void setRecordRange(String dbname, int id,
			byte[] data, int start, int len) {
		try {
			RecordStore db = openStore(dbname);
			db.setRecord(id, data, start, len);
			closeStore(db);
		} catch (Exception error) {
			logError(error);
		}
	}

	/**
	 * RMS counts opens, so each successful openStore or createStore needs one matching close
	 * before the store is actually released.
	 */
	public synchronized static void closeStore(RecordStore db) {
		try {
			db.closeRecordStore();
		} catch (Exception error) {
			printError(error);
		}
	}

	/**
	 * logError and printError both only print the stack trace, so every wrapper swallows its
	 * exception and returns its default value.
	 */
	private synchronized static void logError(Exception error) {
		error.printStackTrace();
	}

	private synchronized static void printError(Exception error) {
		error.printStackTrace();
	}

	/**
	 * Does one read of up to len bytes at off and returns how many arrived, which may be fewer
	 * than asked. End of stream becomes an IOException, so truncated input cannot pass silently.
	 */
	private static int readSome(InputStream in, byte[] b, int off, int len)
			throws IOException {
		int n = in.read(b, off, len);
		if (n < 0)
			throw new IOException("unexpected end of stream");
		return n;
	}

	/**
	 * Calls readSome until exactly len bytes sit at the start of b. For example, a 2-byte field
	 * that arrives as 1 + 1 bytes takes two passes; a stream that ends early throws IOException.
	 */
	private static void readFully(InputStream in, byte[] b, int len)
			throws IOException {
		int n = 0;
		while (n < len)
			n += readSome(in, b, n, len - n);
	}

	/**
	 * Fills b from index 0 until len bytes are read or read returns 0 or -1, and returns the
	 * count. A short final chunk is accepted: a 2500-byte file read 1023 at a time gives 1023,
	 * 1023, 454, then 0, which ends the cipher loops.
	 */
	private static int readUpTo(InputStream in, byte[] b, int len)
			throws IOException {
		int n = 0, k;
		while (n < len && (k = in.read(b, n, len - n)) > 0)
			n += k;
		return n;
	}

	/**
	 * Builds a fresh database in this order: license settings with an extended trial, an index
	 * store of empty slots, the default subjects, every table, and finally an opening cash
	 * account. The gauge is moved to fixed values up to 100, so it needs a maximum of 100, and the
	 * alert names the current step.
	 */
	public synchronized static void initDatabase(Gauge progressBar, Alert loadingAlert) {
		byte[] record;
		loadingAlert.setString("生成系统参数");
		LicenseSettings.createStore();
		AppState.model = new LicenseSettings();
		AppState.model.extendTrial();
		progressBar.setValue(2);
		loadingAlert.setString("创建索引表");
		System.out.println("创建索引表....");
		// Creates the index store with 44 empty records so that ids 1..44 exist on a fresh store.
		// Other code reads fixed slots such as 7, 9, 15, 23 and 42, and setRecord fails on an id
		// that was never added.
		RecordStore index = createStore("index");
		record = new byte[1];
		for (int i = 0; i < 44; i++)
			addRecordWithLength(index, record, 0, 0);
		closeStore(index);
		progressBar.setValue(7);
		loadingAlert.setString("创建收支科目");
		CbcCipher.createDefaultSubjects();
		progressBar.setValue(37);
		loadingAlert.setString("初始化资产负债表");
		AccountSummary.createAccountStore();
		progressBar.setValue(39);
		loadingAlert.setString("初始化月度报表");
		MonthReport.createTable();
		progressBar.setValue(48);
		loadingAlert.setString("初始化年度报表");
		YearReport.createYearTable();

		progressBar.setValue(54);
		loadingAlert.setString("初始化收支预算表");
		Budget.createTable();
		progressBar.setValue(56);
		loadingAlert.setString("初始化收支流水表");
		Dream.createStore();
		AuditEntry.createStore();
		progressBar.setValue(58);
		loadingAlert.setString("初始化存款帐户表");
		Account.initStore();
		progressBar.setValue(60);
		loadingAlert.setString("初始化资金转帐表");
		Transfer.createStore();
		progressBar.setValue(61);
		loadingAlert.setString("初始化投资帐户表");
		InvestAccount.createTable();
		progressBar.setValue(72);
		loadingAlert.setString("初始化交易流水表");
		TradeRecord.createLog();
		progressBar.setValue(74);
		loadingAlert.setString("初始化投资盈利表");
		InvestProfit.createTable();
		progressBar.setValue(75);
		loadingAlert.setString("初始化金融机构表");
		FinancialInstitution.createTable();
		progressBar.setValue(82);
		loadingAlert.setString("初始化借贷项目表");
		CreditRecord.createTable();
		progressBar.setValue(85);
		loadingAlert.setString("初始化保险信息表");
		InsurancePolicy.createInsuranceTable();
		progressBar.setValue(86);
		loadingAlert.setString("初始化债券持仓表");
		BondAccount.createTable();
		progressBar.setValue(88);
		loadingAlert.setString("初始化基金持仓表");
		Fund.createStore();
		progressBar.setValue(90);
		loadingAlert.setString("初始化股票持仓表");
		Holding.createStockTable();
		progressBar.setValue(91);
		loadingAlert.setString("初始化出差记录表");
		TripRecord.closeStore();
		progressBar.setValue(93);
		loadingAlert.setString("初始化出差流水表");
		LedgerEntry.createStore();
		progressBar.setValue(95);
		loadingAlert.setString("初始化资产管理表");
		AssetRecord.createAssetTable();
		progressBar.setValue(96);
		loadingAlert.setString("初始化财务备忘表");
		Memo.createMemoStore();
		progressBar.setValue(98);
		loadingAlert.setString("初始化借贷流水表");
		LoanRecord.createTable();
		progressBar.setValue(99);
		loadingAlert.setString("初始化现金帐户");
		System.out.println("数据库创建完成...");
		System.out.println("初始化建账...");
		// Record 1 of the account table becomes the default account, with a balance of 50000000 in
		// stored units. It is written last, after Account.initStore has run.
		Account account = new Account(1);
		account.setBalance(50000000);
		account.persist();
		progressBar.setValue(100);
		loadingAlert.setString("数据库初始化完成....");
	}

	/**
	 * 删除所有用户表
	 */
	private synchronized static void deleteAllStores() {
		// Deletes the same 25 stores that the backup methods serialize, including km, bank, index
		// and param. Each deleteStore absorbs its own error, so one missing store does not stop
		// the rest.
		try {
			deleteStore("km");
			deleteStore("bank");
			deleteStore("index");
			deleteStore("account");
			deleteStore("yreport");
			deleteStore("mreport");
			deleteStore("budget");
			deleteStore("dream");
			deleteStore("audit");
			deleteStore("deposit");
			deleteStore("credit");
			deleteStore("virement");
			deleteStore("investaccount");
			deleteStore("investaudit");
			deleteStore("investprofit");
			deleteStore("bond");
			deleteStore("funds");
			deleteStore("stock");
			deleteStore("insurance");
			// 出差
			deleteStore("evection");
			deleteStore("evectionaudit");
			// 参数
			deleteStore("param");
			// 备忘
			deleteStore("memo");
			// 资产
			deleteStore("asset");
			// 借贷流水
			deleteStore("creditaudit");
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Resets the bookkeeping data but leaves the km, bank, index and param stores in place, so
	 * subjects, institutions, settings and index slots 1 to 6 survive. Every other store is
	 * deleted and recreated, and the default account is then written again as in initDatabase.
	 */
	public synchronized static void rebuildDatabase(Gauge progressBar, StringItem message) {
		byte[] record;
		progressBar.setValue(0);
		message.setText("初始化");
		try {
			deleteStore("account");
			deleteStore("yreport");
			deleteStore("mreport");
			deleteStore("budget");
			deleteStore("dream");
			deleteStore("audit");
			deleteStore("deposit");
			deleteStore("credit");
			deleteStore("virement");
			deleteStore("investaccount");
			deleteStore("investaudit");
			deleteStore("investprofit");
			deleteStore("insurance");
			deleteStore("bond");
			deleteStore("funds");
			deleteStore("stock");
			// 出差
			deleteStore("evection");
			deleteStore("evectionaudit");
			// 备忘
			deleteStore("memo");
			// 资产
			deleteStore("asset");
			// 借贷流水
			deleteStore("creditaudit");
		} catch (Exception error) {
			error.printStackTrace();
		}
		progressBar.setValue(18);
		message.setText("初始化索引表");
		System.out.println("rebuild索引表....");
		// Slots 7 to 44 hold the id lists that exportToExcel and refreshMarketData read, and these
		// refer to the stores just deleted, so they are emptied. If the index store has fewer than
		// 44 records, the loop's setRecord fails on the missing ids and the failure is only
		// printed.
		RecordStore index = openStore("index");
		record = new byte[1];
		// 清空索引记录 7 到 44
		for (int i = 7; i <= 44; i++)
			setEmptyRecord(index, i, record, 0, 0);
		closeStore(index);

		progressBar.setValue(23);
		message.setText("初始化资产负债表");
		AccountSummary.createAccountStore();
		progressBar.setValue(26);
		message.setText("初始化月度报表");
		MonthReport.createTable();
		progressBar.setValue(33);
		message.setText("初始化年度报表");
		YearReport.createYearTable();
		progressBar.setValue(39);
		message.setText("初始化收支预算表");
		Budget.createTable();
		Dream.createStore();
		progressBar.setValue(42);
		message.setText("初始化收支流水表");
		AuditEntry.createStore();
		progressBar.setValue(45);
		message.setText("初始化存款帐户表");
		Account.initStore();
		progressBar.setValue(49);
		message.setText("初始化资金转帐表");
		Transfer.createStore();
		progressBar.setValue(52);
		message.setText("初始化投资帐户表");
		InvestAccount.createTable();
		progressBar.setValue(59);
		message.setText("初始化交易流水表");
		TradeRecord.createLog();
		progressBar.setValue(61);
		message.setText("初始化投资盈利表");
		InvestProfit.createTable();
		progressBar.setValue(64);
		message.setText("初始化借贷项目表");
		CreditRecord.createTable();
		progressBar.setValue(67);
		message.setText("初始化保险信息表");
		InsurancePolicy.createInsuranceTable();
		progressBar.setValue(70);
		message.setText("初始化债券持仓表");
		BondAccount.createTable();
		progressBar.setValue(74);
		message.setText("初始化股票持仓表");
		Holding.createStockTable();
		progressBar.setValue(76);
		message.setText("初始化基金持仓表");
		Fund.createStore();
		progressBar.setValue(79);
		message.setText("初始化出差记录表");
		TripRecord.closeStore();
		progressBar.setValue(83);
		message.setText("初始化出差流水表");
		LedgerEntry.createStore();
		progressBar.setValue(87);
		message.setText("初始化资产管理表");
		AssetRecord.createAssetTable();
		progressBar.setValue(90);
		message.setText("初始化财务备忘表");
		Memo.createMemoStore();
		progressBar.setValue(94);
		message.setText("初始化借贷流水表");
		LoanRecord.createTable();
		progressBar.setValue(97);
		message.setText("初始化现金帐户");
		System.out.println("数据库创建完成...");
		System.out.println("初始化建账...");
		Account account = new Account(1);
		account.setBalance(50000000);
		account.persist();
		progressBar.setValue(100);
		message.setText("数据重建完成");
	}

	/**
	 * 从服务器恢复
	 */
	public synchronized static String restoreBackup(int connection_type,
			String _email, String _pwd, Alert loadingAlert) {
		// Restores the whole database from the server in two steps. First the credentials are
		// checked on the auth host, whose reply also picks one of ten data hosts; then the data
		// host streams the backup, which replaces every local store. Progress goes to
		// loadingAlert, and the caller gets a Chinese status string.
		String email = _email;
		HttpConnection c = null;
		String url;
		int code = 0, c_type = connection_type;
		String host = "backup-auth.example";
		String[] data_server = new String[10];
		data_server[0] = "datahost.example";
		data_server[1] = "datahost1.example";
		data_server[2] = "datahost2.example";
		data_server[3] = "datahost3.example";
		data_server[4] = "datahost4.example";
		data_server[5] = "datahost5.example";
		data_server[6] = "datahost6.example";
		data_server[7] = "datahost7.example";
		data_server[8] = "datahost8.example";
		data_server[9] = "datahost9.example";
		String data_host_name = "";
		String pwd = _pwd;
		// The password is sent in its Md5Digest.hash form, the same transform backupToServer and
		// refreshMarketData apply.
		Md5Digest enc = new Md5Digest();
		pwd = enc.hash(pwd);
		byte[] data = null;
		// These counters and access_table are used only in the detailed failure message: bytes
		// read so far, the record index and length being read, and the current table.
		int k = 0, read_bytes = 0, read_len = 0, len = 0, rec_len = 0;
		int record_no = 0;
		// line records the stage reached, from 1 to 10, and is shown on failure so the failing
		// step can be identified.
		int line = 1;
		String access_table = null;
		loadingAlert.setString(" 正在连接网络.. ");
		try {
			// Connecting and querying is tried twice: any exception in the first attempt,
			// including a failed getResponseCode, repeats it once in the catch, and a second
			// failure goes to the outer handlers.
			try {
				url = "/user/requestbackup?email=" + email + "&pwd=" + pwd;
				// 经网关代理连接时, 目标主机放在 X-Online-Host 中
				if (c_type == 1 || c_type == 2) {
					// Connection types 1 and 2, and type 3, go through two fixed gateway addresses
					// with the real host carried in X-Online-Host; every other type connects to
					// the host directly. The same three-way choice recurs in every network call
					// below.
					c = (HttpConnection) Connector.open("http://10.0.0.172"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else if (c_type == 3) {
					c = (HttpConnection) Connector.open("http://10.0.0.200"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else
					c = (HttpConnection) Connector.open("http://" + host + url,
							Connector.READ);
				line = 2;
				code = c.getResponseCode();// 返回200说明得到了服务器的响应
			} catch (Exception ex) {
				url = "/user/requestbackup?email=" + email + "&pwd=" + pwd;
				if (c_type == 1 || c_type == 2) {
					c = (HttpConnection) Connector.open("http://10.0.0.172"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else if (c_type == 3) {
					c = (HttpConnection) Connector.open("http://10.0.0.200"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else
					c = (HttpConnection) Connector.open("http://" + host + url,
							Connector.READ);
				code = c.getResponseCode();// 返回200说明得到了服务器的响应
			}
			loadingAlert.setString(" 正在进行身份验证... ");
			// Only HTTP 200 continues; any other code is reported as failed authentication, as is
			// a first body byte of '0'.
			if (code == HttpConnection.HTTP_OK) {

				InputStream inf = c.openDataInputStream();
				// The first body byte is the verdict: '0' rejects the credentials, and any other
				// byte is accepted and also picks the data host.
				k = inf.read();
				if ((char) k == '0') {
					loadingAlert.setString(" 身份验证没通过 ");
					c.close();
					return " 身份验证没通过！";

				} else {
					// The rest of the reply, at most 10240 bytes counting the first, is read into
					// data and kept as text in access_table, only for diagnostics.
					data = new byte[10240];
					len = 0;
					data[len++] = (byte) k;
					int next;
					while ((next = inf.read()) != -1) {
						if (len >= data.length)
							break;
						data[len++] = (byte) next;
					}
					access_table = new String(data, 0, len);
					loadingAlert.setString(" 身份验证通过 ");
					// 首字节决定使用哪台数据服务器
					data_host_name = data_server[k - 49];
					// The data host comes from the first reply byte minus 49: byte 50 selects
					// index 1, and a byte outside 49..58 throws ArrayIndexOutOfBoundsException,
					// which the generic handler reports. The auth connection is closed before the
					// data host is contacted.
					c.close();
					System.out.println(" dataserver: " + data_host_name);

					// 连接数据服务器
					line = 3;
					loadingAlert.setString("正在连接数据服务器...   ");
					url = "/restore?email=" + email;

					if (c_type == 1 || c_type == 2) {
						c = (HttpConnection) Connector.open("http://10.0.0.172"
								+ url, Connector.READ);
						c.setRequestProperty("X-Online-Host", data_host_name);
					} else if (c_type == 3) {
						c = (HttpConnection) Connector.open("http://10.0.0.200"
								+ url, Connector.READ);
						c.setRequestProperty("X-Online-Host", data_host_name);
					} else
						c = (HttpConnection) Connector.open("http://"
								+ data_host_name
								+ url, Connector.READ);
					c.setRequestProperty("Content-Type",
							"application/octet-stream");
					c.setRequestProperty("Accept ", "*/*");

					// A non-200 answer from the data host stops the restore before any local store
					// is touched and is reported with the authentication-failure text.
					code = c.getResponseCode();

					if (code != HttpConnection.HTTP_OK) {
						loadingAlert.setString("连接数据库服务出错");
						c.close();
						return " 身份验证没通过！";
					}

					// 读取数据
					line = 4;
					if (code == HttpConnection.HTTP_OK) {
						InputStream inf2 = c.openDataInputStream();
						// The body starts with a marker byte. Anything other than '1' means there
						// is no backup, and nothing local has been deleted yet at this point.
						if (inf2.read() != '1') {
							loadingAlert.setString(" 没找备份数据！ ");
							c.close();
							return " 备份数据不存在！";

						}
						loadingAlert.setString(" 开始恢复数据 .... ");
						// 开始读取数据
						read_bytes = 1;
						// 读表数 1字节
						int table_count = inf2.read();
						// One scratch buffer serves names, counts and record bodies, so a record
						// longer than 20480 bytes cannot be restored and aborts the run midway.
						data = new byte[20480];
						read_bytes++;
						// All local stores are deleted only now, after the server has confirmed a
						// backup; from here on, a failure leaves only the tables restored so far.
						deleteAllStores();
						line = 5;
						// The stream layout matches backupToServer: one byte for the table count,
						// then per table a one-byte name length, the name bytes and a 2-byte
						// record count, then per record a 2-byte length and that many bytes. For
						// example, a table km with one 3-byte record is 2, the two name bytes,
						// count 1, length 3, then 3 bytes.
						for (int i = 0; i < table_count; i++) {
							// 读表名长度 1字节
							k = inf2.read();

							// readSome may return fewer bytes than asked, so each field is read in
							// a loop until it is complete; a stream that ends early throws
							// IOException.
							read_len = 0;
							while (read_len < k)
								read_len += readSome(inf2, data, read_len, k
										- read_len);
							read_bytes += k + 1;
							String storename = new String(data, 0, k);
							line = 6;
							access_table = storename;
							System.out.print(" table: " + storename);
							// The store is opened with create set to true, so each table named in
							// the stream exists before its records are added.
							RecordStore r = RecordStore.openRecordStore(
									storename, true);

							// 读记录数 2字节
							read_len = 0;
							while (read_len < 2)
								read_len += readSome(inf2, data, read_len, 2 - read_len);
							read_bytes += 2;
							int record_number = (int) ValueCodec.readLong(
									data, 0, 2);
							System.out.println("  record_number  "
									+ record_number);
							line = 7;
							for (int j = 0; j < record_number; j++) {
								// read this record size  read len 2 bytes
								read_len = 0;
								while (read_len < 2)
									read_len += readSome(inf2, data, read_len, 2 - read_len);
								read_bytes += 2;
								rec_len = (int) ValueCodec.readLong(
										data, 0, 2);
								line = 8;
								record_no = j;
								read_len = 0;
								while (read_len < rec_len)
									read_len += readSome(inf2, data, read_len,
											rec_len - read_len);
								if (rec_len >= 0)
								{
									read_bytes += rec_len;

								}

								// Records are added in stream order, so a newly created store
								// numbers them 1, 2, 3… again. This matches the ids the sending
								// side read with getRecord(j + 1) and keeps cross-record
								// references valid.
								r.addRecord(data, 0, rec_len);
							} // for j
							r.closeRecordStore();
							line = 9;
						}
						inf2.close();
					}

					line = 10;
					c.close();
					// The settings are reloaded from the restored param store. A flag below 2
					// triggers upgradeDatabase, which sets the flag to 2 as its last step, so the
					// migration runs once per restored dataset.
					AppState.model = new LicenseSettings();
					// is need upgrade?
					if (AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_FOUR] < 2) {
						System.out.println(" 数据库升级中: ");
						upgradeDatabase();
						loadingAlert.setString("\n 数据库升级中! ");
					}
					// AppState is refreshed for today, and the restore time is stored as the
					// model's end date; backups store their time as the start date.
					AppState.update(CalendarDate.today());
					loadingAlert.setString("\n 数据恢复成功 ! ");
					AppState.model.setEndDate(new Date());
					return "  操作成功完成!";
				}
			} else {
				loadingAlert.setString(" 身份验证没通过 ");
				c.close();
				return " 身份验证没通过！";
			}
		} catch (RecordStoreException cne) {
			cne.printStackTrace();
			loadingAlert.setString("恢复失败:" + cne.toString());
			loadingAlert.getIndicator().setValue(0);
			// For a store error, the alert first shows the error text and its progress indicator
			// is reset to 0; debugMode then decides between the short message and the detailed one
			// appended to that text.
			if (debugMode == 0)
				loadingAlert.setString("写入数据库出错");
			else
				loadingAlert.setString(loadingAlert.getString() + "read:"
						+ read_bytes + "line:" + line + " j:" + record_no
						+ " rec_len:" + rec_len + "  table:" + access_table
						+ "errmsg:" + cne.toString());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("访问网络出错");
			else
				loadingAlert.setString(loadingAlert.getString() + "read:"
						+ read_bytes + "line:" + line + " j:" + record_no
						+ " rec_len:" + rec_len + "  table:" + access_table
						+ "errmsg:" + ioe.toString());

		} catch (SecurityException ex) {
			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString(ex.toString());
			else
				loadingAlert.setString(loadingAlert.getString() + "read:"
						+ read_bytes + "line:" + line + " j:" + record_no
						+ " rec_len:" + rec_len + "  table:" + access_table
						+ "errmsg:" + ex.toString());
		} catch (NullPointerException ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("出现对象异常");
			else
				loadingAlert.setString(loadingAlert.getString() + "read:"
						+ read_bytes + "line:" + line + " j:" + record_no
						+ " rec_len:" + rec_len + "  table:" + access_table
						+ "errmsg:" + ex.toString());

		} catch (Exception ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("一般错误");
			else
				loadingAlert.setString(loadingAlert.getString() + "read:"
						+ read_bytes + "line:" + line + " j:" + record_no
						+ " rec_len:" + rec_len + "  table:" + access_table
						+ "errmsg:" + ex.toString());
		}
		// Every caught failure falls through to this generic string; the specific cause is shown
		// only on the alert.
		return " 恢复备份失败！";
	}

	/**
	 * Uploads every local store to the server. It authenticates the same way restoreBackup does,
	 * uses the reply to choose the data host, computes the exact upload size in advance, then
	 * posts a multipart form whose file part carries the table stream restoreBackup reads. On
	 * success the backup time is stored as the model's start date.
	 */
	public synchronized static String backupToServer(int connection_type,
			String _email, String _pwd, Alert loadingAlert) {
		String url;
		HttpConnection c = null;
		int code = 0, c_type = connection_type;
		// Name of the multipart file field; the uploaded part uses this name plus .dat as its
		// filename.
		String formDataParamName = "txjdata";
		String host = "backup-auth.example";
		String[] data_server = new String[10];
		data_server[0] = "datahost.example";
		data_server[1] = "datahost1.example";
		data_server[2] = "datahost2.example";
		data_server[3] = "datahost3.example";
		data_server[4] = "datahost4.example";
		data_server[5] = "datahost5.example";
		data_server[6] = "datahost6.example";
		data_server[7] = "datahost7.example";
		data_server[8] = "datahost8.example";
		data_server[9] = "datahost9.example";
		String data_host_name = "";
		String pwd = _pwd;
		String email = _email;
		Md5Digest enc = new Md5Digest();
		pwd = enc.hash(pwd);
		// Plain form fields sent before the file part; only the email is sent, while the hashed
		// password goes only to the auth host.
		String[] formParamNames = { "email" };
		String[] formParamValues = { email };
		// The 25 stores are serialized in this order. backupToFile uses the same list and order,
		// and deleteAllStores removes the same names before a restore.
		String[] storeNames = { "km", "account", "audit", "deposit", "credit",
				"mreport", "yreport", "budget", "dream", "virement",
				"investaccount", "investaudit", "investprofit", "index",
				"bank", "param", "insurance", "stock", "bond", "funds",
				"evection", "memo", "asset", "evectionaudit", "creditaudit" };
		byte[] record = null;
		byte[] data = null;
		byte[] bytes = null;
		int k = 0, len = 0;
		int line = 1;
		String access_table = null;
		loadingAlert.setString(" 正在连接网络... ");
		try {
			try {
				url = "/user/requestbackup?email=" + email + "&pwd=" + pwd;
				// 经网关代理连接时, 目标主机放在 X-Online-Host 中
				if (c_type == 1 || c_type == 2) {
					c = (HttpConnection) Connector.open("http://10.0.0.172"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else if (c_type == 3) {
					c = (HttpConnection) Connector.open("http://10.0.0.200"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else
					c = (HttpConnection) Connector.open("http://" + host + url,
							Connector.READ);
				line = 2;
				code = c.getResponseCode();// 返回200说明得到了服务器的响应
			} catch (Exception ex) {
				url = "/user/requestbackup?email=" + email + "&pwd=" + pwd;
				if (c_type == 1 || c_type == 2) {
					c = (HttpConnection) Connector.open("http://10.0.0.172"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else if (c_type == 3) {
					c = (HttpConnection) Connector.open("http://10.0.0.200"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else
					c = (HttpConnection) Connector.open("http://" + host + url,
							Connector.READ);
				code = c.getResponseCode();// 返回200说明得到了服务器的响应
			}
			loadingAlert.setString(" 正在进行身份验证... ");
			if (code == HttpConnection.HTTP_OK) {

				InputStream inf = c.openDataInputStream();
				k = inf.read();
				if ((char) k == '0') {
					loadingAlert.setString(" 身份验证没通过 ");
					c.close();
					return " 身份验证没通过！";

				} else {
					data = new byte[10240];
					len = 0;
					data[len++] = (byte) k;
					int next;
					while ((next = inf.read()) != -1) {
						if (len >= data.length)
							break;
						data[len++] = (byte) next;
					}
					access_table = new String(data, 0, len);
					loadingAlert.setString(" 身份验证通过 ");
					// 首字节决定使用哪台数据服务器
					data_host_name = data_server[k - 49];
					System.out.println(" dataserver: " + data_host_name);
					line = 3;
					c.close();

					// 统计上传内容的总长度
					loadingAlert.setString(" 正在准备数据 .... ");
					int totalLength = 0;
					// Content-Length must be known before writing, so the body is sized first:
					// each store adds the sum of its record sizes plus 2 length bytes per record.
					// A store that cannot be opened adds only its header, counted below. Records
					// are read as ids 1..getNumRecords(), which assumes no ids were deleted.
					for (int i = 0; i < storeNames.length; i++) {
						RecordStore r = openStore(storeNames[i]);

						if (r != null) {
							for (int j = 0; j < r.getNumRecords(); j++) {
								totalLength += r.getRecordSize(j + 1);
							}

							totalLength += r.getNumRecords() * 2;
							r.closeRecordStore();
						}
					}
					// 表名长度 + 表名 + 记录数
					for (int i = 0; i < storeNames.length; i++) {
						// Each table adds one name-length byte, the name and a 2-byte record
						// count, hence 3 plus the name length. For example, km with records of 10
						// and 20 bytes totals 30 + 4 + 5 = 39 bytes.
						totalLength += 3 + storeNames[i].length();
					}
					// 表数目
					totalLength += 1;

					line = 4;
					// The multipart prefix is built by hand: one part per form field, then the
					// file part's headers. The same fixed boundary string ends the body in close.
					final String endOfLine = "\r\n";
					String boundary = "---------7d4a6d158c9";

					String contentType = "multipart/form-data";
					StringBuffer buffer = new StringBuffer();

					for (int i = 0; i < formParamNames.length; i++) {
						buffer.append("--").append(boundary).append(endOfLine);
						buffer.append("Content-Disposition: form-data; name=\"")
								.append(formParamNames[i]).append("\"")
								.append(endOfLine).append(endOfLine);
						buffer.append(formParamValues[i]).append(endOfLine);
					}
					buffer.append("--").append(boundary).append(endOfLine);
					buffer.append(
							"Content-Disposition: form-data;name=\""
									+ formDataParamName + "\";filename=\""
									+ formDataParamName + ".dat\"")
							.append(endOfLine);
					buffer.append(
							"Content-Type: application/octet-stream")
							.append(endOfLine).append(endOfLine);
					// The prefix is converted with the platform default encoding, and its byte
					// length, not its character count, is what enters Content-Length.
					bytes = buffer.toString().getBytes();
					final byte[] close = ("\r\n--" + boundary + "--" + "\r\n")
							.getBytes();

					loadingAlert.setString("正在连接服务器...   ");
					line = 5;
					url = "/backup?email=" + email;

					if (c_type == 1 || c_type == 2) {
						c = (HttpConnection) Connector.open("http://10.0.0.172"
								+ url, Connector.READ_WRITE);
						c.setRequestProperty("X-Online-Host", data_host_name);
					} else if (c_type == 3) {
						c = (HttpConnection) Connector.open("http://10.0.0.200"
								+ url, Connector.READ_WRITE);
						c.setRequestProperty("X-Online-Host", data_host_name);
					} else
						c = (HttpConnection) Connector.open("http://"
								+ data_host_name + url, Connector.READ_WRITE);

					loadingAlert.setString("  开始上传数据库...  ");
					line = 6;
					c.setRequestProperty("Content-Type", contentType
							+ "; boundary=" + boundary);
					// Declared length = multipart prefix + table stream + closing boundary. The
					// bytes written below must add up to exactly this sum, so any change to the
					// stream layout must also be made in the sizing loops above.
					c.setRequestProperty("Content-Length", String
							.valueOf(bytes.length + totalLength + close.length));

					c.setRequestMethod("POST");
					OutputStream out = c.openOutputStream();
					out.write(bytes);
					// 写入表名,记录长度(2byte),记录内容
					data = new byte[2];
					// out.write(int) writes only the low 8 bits, so the table count and each name
					// length must stay below 256; 25 stores fit.
					out.write(storeNames.length);
					for (int i = 0; i < storeNames.length; i++) {
						line = 7;
						access_table = storeNames[i];
						out.write(storeNames[i].length());
						out.write(storeNames[i].getBytes());
						RecordStore r = openStore(storeNames[i]);
						// A store that cannot be opened is sent as an empty table with count 0,
						// which matches the sizing pass that counted only its header.
						if (r == null) {
							ValueCodec.writeShort((short) 0, data);
							out.write(data);
							continue;
						}
						ValueCodec.writeShort((short) r.getNumRecords(),
								data);
						// write len
						out.write(data);
						line = 8;
						// write content
						for (int j = 0; j < r.getNumRecords(); j++) {
							// Each record goes out as its 2-byte size followed by its bytes.
							// getRecord returns null for an empty record, so only the size 0 is
							// written, and the reader turns that into a zero-length record.
							ValueCodec.writeShort((short) r
									.getRecordSize(j + 1), data);
							out.write(data);
							if ((record = r.getRecord(j + 1)) != null)
								out.write(record);
						}
						line = 9;
						r.closeRecordStore();
					}

					out.write(close);
					line = 10;
					// Reading the response code completes the request after the whole body has
					// been written; a non-200 answer is reported as an unreachable data server.
					if ((code = c.getResponseCode()) != HttpConnection.HTTP_OK) {
						loadingAlert.setString(" 数据库服务器无法连接 ！");
						c.close();
						return " 文件备份失败！";
					}
					out.close();
					c.close();
					// The backup time is stored as the model's start date only after a 200 answer.
					loadingAlert.setString(" 数据备份成功 ！");
					// 设置完成时间
					AppState.model.setStartDate(new Date());

					return "  操作成功完成!";
				}
			} else {
				loadingAlert.setString(" 身份验证没通过 ");
				c.close();
				return " 身份验证没通过！";
			}
		} catch (RecordStoreException cne) {
			cne.printStackTrace();
			loadingAlert.setString("备份失败:" + cne.toString());
			loadingAlert.getIndicator().setValue(0);
			if (debugMode == 0)
				loadingAlert.setString("写入数据库出错");
			else
				loadingAlert.setString("line:" + line + "  table:"
						+ access_table + "  errmsg:" + cne.toString());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("访问网络出错");
			else
				loadingAlert.setString("line:" + line + "  table:"
						+ access_table + "  errmsg:" + ioe.toString());

		} catch (SecurityException ex) {
			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString(ex.toString());
			else
				loadingAlert.setString("line:" + line + "  table:"
						+ access_table + "  errmsg:" + ex.toString());
		} catch (NullPointerException ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("出现对象异常");
			else
				loadingAlert.setString("line:" + line + "  table:"
						+ access_table + "  errmsg:" + ex.toString());

		} catch (Exception ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("一般错误");
			else
				loadingAlert.setString("line:" + line + "  table:"
						+ access_table + "  errmsg:" + ex.toString());
		}
		return " 文件备份失败！";
	}

	/**
	 * 刷新市场数据
	 */
	public synchronized static String refreshMarketData(int connection_type,
			String _email, String _pwd, Alert loadingAlert) {
		// Refreshes prices of held funds and stocks. It authenticates against the portal host with
		// the same query the backups use, then fetches one quote per holding listed in index slots
		// 23 and 25. A rejected login returns before any quote is fetched, and a failed single
		// quote leaves that holding unchanged while the loop goes on.
		String url;
		HttpConnection c = null;
		int code, c_type = connection_type;
		String host = "www.finance-portal.example";
		String pwd = _pwd;
		String email = _email;
		Md5Digest enc = new Md5Digest();
		pwd = enc.hash(pwd);

		int k = 0;
		loadingAlert.setString(" 正在进行身份验证... ");
		try {
			try {
				url = "/user/requestbackup?email=" + email + "&pwd=" + pwd;
				// 经网关代理连接时, 目标主机放在 X-Online-Host 中
				if (c_type == 1 || c_type == 2) {
					c = (HttpConnection) Connector.open("http://10.0.0.172"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else if (c_type == 3) {
					c = (HttpConnection) Connector.open("http://10.0.0.200"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else
					c = (HttpConnection) Connector.open("http://" + host + url,
							Connector.READ);
				code = c.getResponseCode();// 返回200说明得到了服务器的响应
			} catch (Exception ex) {
				url = "/user/requestbackup?email=" + email + "&pwd=" + pwd;
				if (c_type == 1 || c_type == 2) {
					c = (HttpConnection) Connector.open("http://10.0.0.172"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else if (c_type == 3) {
					c = (HttpConnection) Connector.open("http://10.0.0.200"
							+ url, Connector.READ);
					c.setRequestProperty("X-Online-Host", host);
				} else
					c = (HttpConnection) Connector.open("http://" + host + url,
							Connector.READ);
				code = c.getResponseCode();// 返回200说明得到了服务器的响应
			}

			if (code == HttpConnection.HTTP_OK) {

				DataInputStream inf = c.openDataInputStream();
				k = inf.read();
				if ((char) k == '0') {
					loadingAlert.setString(" 身份验证没通过 ");
					c.close();
					return " 身份验证没通过！";

				} else {
					loadingAlert.setString(" 身份验证通过 ");

					c.close();
					//更新基金
					byte[] bytes = getRecordFromStore("index", 23);
					// Slot 23 lists fund ids as consecutive 2-byte values. Each fund is loaded and
					// queried with the symbol "of" plus its name, which exportToExcel prints as
					// the fund code; for example, name 123456 gives of123456.
					Fund fund = new Fund();
					if (bytes != null) {
						for (int k2 = 0; k2 < bytes.length; k2 += 2) {
							fund.loadWithCode((short) ValueCodec.readLong(bytes,
									k2, 2));
							String[] data = fetchQuote(connection_type, "of"
									+ fund.getName(), loadingAlert);
							// A null result, from any failure inside fetchQuote, skips the update.
							// Otherwise quote field 0 becomes the fund's note and field 1 its
							// price, parsed as ten-thousandths.
							if (data != null) {
								fund.setNote(data[0]);
								fund.setPrice((int) ValueCodec.parseTenThousandths(data[1]));
							}
						}
					}
					//更新股票
					bytes = getRecordFromStore("index", 25);
					Holding rs = new Holding();
					if (bytes != null) {
						// Slot 25 holds 4-byte entries: the first two bytes name the investment
						// account, which exportToExcel matches against slot 15, and the last two
						// hold the holding id loaded here.
						for (int k2 = 0; k2 < bytes.length; k2 += 4) {
							rs.load((short) ValueCodec.readLong(bytes,
									k2 + 2, 2));
							String id;
							// Codes starting with '6' get the sh prefix and all others sz, so
							// 601234 becomes sh601234 and 001234 becomes sz001234.
							if (rs.getCode().charAt(0) == '6')
								id = "sh" + rs.getCode();
							else
								id = "sz" + rs.getCode();
							String[] data = fetchQuote(connection_type, id, loadingAlert);
							if (data != null) {
								// For stocks, quote field 0 is the name and field 3 the price,
								// parsed as cents.
								rs.setName(data[0]);
								rs.updatePrice((int)
										ValueCodec.parseCents(data[3]));
							}
						}
					}
					loadingAlert.setString(" 获取行情数据结束 ！");
					return "  操作成功完成!";
				}
			} else {
				loadingAlert.setString(" 身份验证没通过 ");
				c.close();
				return " 身份验证没通过！";
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("访问网络出错");
			else
				loadingAlert.setString(ioe.toString());

		} catch (SecurityException ex) {
			ex.printStackTrace();
			loadingAlert.setString(ex.toString());
		} catch (NullPointerException ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("出现对象异常");
			else
				loadingAlert.setString(ex.toString());

		} catch (Exception ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("一般错误");
			else
				loadingAlert.setString(ex.toString());
		}
		return " 获取行情数据出错！";
	}

	/**
	 * 获取行情, 返回null表示出错
	 */
	private synchronized static String [] fetchQuote(int connection_type,
			String symbol, Alert loadingAlert) {
		// Fetches one quote and returns its comma-separated fields. It returns null on a non-200
		// answer, on any exception, or when there are fewer than two fields. The first two
		// characters of the symbol are a market prefix, which substring(2) drops from the progress
		// text.
		HttpConnection c = null;
		int code, c_type = connection_type;
		String host = "hq.sinajs.cn";
		try {
			loadingAlert.setString(" 正在获取" + symbol.substring(2) +"行情...   ");
			String [] data = null;
			String url = "/list=" + symbol;
			// 经网关代理连接时, 目标主机放在 X-Online-Host 中
			if (c_type == 1 || c_type == 2) {
				c = (HttpConnection) Connector.open("http://10.0.0.172"
						+ url, Connector.READ);
				c.setRequestProperty("X-Online-Host", host);
			} else if (c_type == 3) {
				c = (HttpConnection) Connector.open("http://10.0.0.200"
						+ url, Connector.READ);
				c.setRequestProperty("X-Online-Host", host);
			} else
				c = (HttpConnection) Connector.open("http://" + host + url,
						Connector.READ);
			code = c.getResponseCode();// 返回200说明得到了服务器的响应
			if (code != HttpConnection.HTTP_OK) {
				loadingAlert.setString("行情服务器出错");
				c.close();
				return null;
			}
			if (code == HttpConnection.HTTP_OK) {
				InputStream inf = c.openDataInputStream();
				byte[] tmpData = new byte[1024];
				int len = 0;
				// At most 1024 bytes are read; anything after that is ignored.
				while (len < tmpData.length) {
					int tmp = inf.read(tmpData, len, tmpData.length - len);
					if (tmp == -1)
						break;
					len += tmp;
				}
				inf.close();
				// The reply is decoded as GB2312, and only the text between the first two double
				// quotes is kept, so a="N,1.5,1.4"; gives N, 1.5 and 1.4. If the reply has no
				// closing quote, substring(0, -1) throws and the catch returns null.
				String result = new String(tmpData, 0, len, "gb2312");
				System.out.println("hq_str");
				System.out.println(result);
				// 取出引号之间的内容
				result = result.substring(result.indexOf('"') + 1);
				data = ValueCodec.splitString(result.substring(0, result
						.indexOf('"')), ",");
			}
			c.close();
			loadingAlert.setString(" 获取" + symbol.substring(2) +"行情成功 ！");
			// A reply that splits into fewer than two fields is treated the same as a failed
			// fetch.
			if (data.length < 2)
				return null;
			else
				return data;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("访问网络出错");
			else
				loadingAlert.setString(ioe.toString());

		} catch (SecurityException ex) {
			ex.printStackTrace();
			loadingAlert.setString(ex.toString());
		} catch (NullPointerException ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("出现对象异常");
			else
				loadingAlert.setString(ex.toString());

		} catch (Exception ex) {

			ex.printStackTrace();
			if (debugMode == 0)
				loadingAlert.setString("一般错误");
			else
				loadingAlert.setString(ex.toString());
		}
		return null;
	}

	/**
	 * 升级旧版本的数据
	 */
	public static void upgradeDatabase() {
		// Migrates older data: rewrites records through their classes, remaps type codes with
		// lookup tables, widens index and report records and extends the subject dictionary, then
		// runs migrateLegacyData and sets the settings flag to 2. It must run only once, because
		// the remaps are not idempotent; a second pass would, for example, multiply credit rates
		// by 10 again.
		System.out.println(" 开始升级2.6 数据...");
		// Each loop loads records 1..count into one reused object and saves it back, so each
		// record is rewritten by its class; accounts of type 11 first call applyPending.
		Account account = new Account();
		int total = DatabaseBackup.countRecords("deposit");
		for (int i = 1; i <= total; i++) {
			account.loadById(i);
			if (account.getType() == 11) {
				account.applyPending();
			}
			account.persist();
		}

		// Every investment account gets status 1 before it is saved.
		total = DatabaseBackup.countRecords("investaccount");
		InvestAccount tmp2 = new InvestAccount();
		for (int i = 1; i <= total; i++) {
			tmp2.reload(i);
			tmp2.setStatus((short) 1);
			tmp2.save();
		}

		// Insurance, bond and fund records are only loaded and saved again, so each is rewritten
		// by its class's save method.
		total = DatabaseBackup.countRecords("insurance");
		InsurancePolicy ins = new InsurancePolicy();
		for (int i = 1; i <= total; i++) {
			ins.loadPolicy((short) i);
			ins.saveToStore();
		}

		total = DatabaseBackup.countRecords("bond");
		BondAccount bond = new BondAccount();
		for (int i = 1; i <= total; i++) {
			bond.load((short) i);
			bond.saveBond();
		}

		total = DatabaseBackup.countRecords("funds");
		Fund fund = new Fund();
		for (int i = 1; i <= total; i++) {
			fund.load((short) i);
			fund.save();
		}
		// Credit rates are multiplied by 10, so a stored 35 becomes 350.
		total = DatabaseBackup.countRecords("credit");
		CreditRecord cdt = new CreditRecord();
		for (int i = 1; i <= total; i++) {
			cdt.load(i);
			// 利率
			cdt.setRate((short) (cdt.getRate() * 10));
			cdt.saveRecord();
		}
		// 投资流水类型映射到新类型
		total = DatabaseBackup.countRecords("investaudit");
		TradeRecord tr = new TradeRecord();
		// Old trade type t becomes subj_id[t]: type 0 becomes 11, type 2 becomes 14, and types 4
		// and 5 both become 15. Only old types 0 to 21 have entries; any other value throws out of
		// upgradeDatabase.
		byte[] subj_id = { 11, 12, 14, 13, 15, 15, 16, 18, 17, 19, 21, 22,
				20, 1, 3, 4, 2, 7, 8, 5, 6, 25 };
		for (int i = 1; i <= total; i++) {
			tr.reload((short) i);
			tr.setType(subj_id[tr.getType()]);
			tr.writeRecord();
		}

		// Loan flow types move up by one, so 0 becomes 1.
		total = DatabaseBackup.countRecords("creditaudit");
		LoanRecord loan = new LoanRecord();
		for (int i = 1; i <= total; i++) {
			loan.load(i);
			loan.setType((byte) (loan.getType() + 1));
			loan.saveAudit();
		}

		// 备忘类型映射到新类型
		total = DatabaseBackup.countRecords("memo");
		// Memo types are remapped through memo_map: 1 and 2 swap, 4 becomes 6 and 8 becomes 4. A
		// source id of 0 is replaced by 1 before the memo is rewritten.
		byte[] memo_map = { 0, 2, 1, 3, 6, 7, 8, 9, 4, 5, 10, 11, 12 };
		Memo m = new Memo();
		for (int i = 1; i <= total; i++) {
			m.loadRecordSafely((short) i);
			m.setType(memo_map[m.getType()]);
			if (m.getSourceId() == 0)
				m.setSourceId((short) 1);
			m.rewriteIndex();
		}

		// 增加一条索引
		System.out.println("upgrade 索引增加一条");
		// If the index store has fewer than 44 records, one empty record is appended, so 43
		// becomes 44; a store with fewer than 43 still ends up short of 44.
		if (countRecords("index") < 44) {
			appendEmptyRecord("index", new byte[1], 0, 0);
		}
		System.out.println("upgrade 投资盈亏");
		int count;
		// Every investment profit record is marked with value 1 through markComplete and saved.
		count = DatabaseBackup.countRecords("investprofit");
		InvestProfit profit = new InvestProfit();
		for (int i = 1; i <= count; i++) {
			profit.load((short) i);
			profit.markComplete((short) 1);
			profit.save();
		}

		// 索引项由4字节扩展为6字节, 末字节置1
		System.out.println("upgrade 投资盈亏的索引");
		byte[] tmp;
		byte[] invest_int;
		// Worked example: an 8-byte slot 29 record holding two entries becomes 12 bytes. The old
		// bytes 4..7 move to 6..9, byte 10 stays 0 and byte 11 becomes 1.
		if ((invest_int = DatabaseBackup
				.getRecordFromStore("index", 29)) != null) {
			tmp = new byte[invest_int.length * 6 / 4];
			for (int i = 0; i < invest_int.length / 4; i++) {
				tmp[i * 6] = invest_int[i << 2];
				tmp[i * 6 + 1] = invest_int[(i << 2) + 1];
				tmp[i * 6 + 2] = invest_int[(i << 2) + 2];
				tmp[i * 6 + 3] = invest_int[(i << 2) + 3];
				tmp[i * 6 + 5] = 1;
			}
			DatabaseBackup.setRecordInStore("index", 29, tmp);
		}
		// 科目变化
		System.out.println("upgrade 科目字典");
		int len;
		// Fixed-size buffers receive km record 1 and index record 1; after addExtraSubjects they
		// are saved back at their full sizes of 3600 and 600 bytes.
		byte[] KM_BY_CODE = new byte[3600];
		byte[] KM_BY_NUMBER = new byte[600];

		readRecord("km", 1, KM_BY_CODE, 0);
		// Before index record 1 is copied in, 2-byte slots 290..299 are preset to -(j+1); for
		// example, slot 290 at byte 580 holds -291. readRecord then overwrites the front of the
		// buffer, so a preset survives only beyond the stored record's length, and all ten survive
		// for a record of 580 bytes or fewer.
		for (int j = 290; j < 300; j++) {
			ValueCodec.writeShortAt(
					(short) (-j - 1),
					KM_BY_NUMBER,
					j << 1);
		}
		readRecord("index", 1, KM_BY_NUMBER, 0);
		CbcCipher.addExtraSubjects(KM_BY_CODE, KM_BY_NUMBER);
		setRecordInStore("km", 1, KM_BY_CODE);
		setRecordInStore("index", 1, KM_BY_NUMBER);
		System.out.println("upgrade 流水");
		// Every flow record is loaded and saved. Listed subject codes above 290 move to new
		// numbers, for example 306 to 291 and 317 to 271, while unlisted codes such as 300 keep
		// their value.
		AuditEntry adt = new AuditEntry();
		int total2;
		total2 = countRecords("audit");
		new InvestProfit();
		for (int i = 1; i <= total2; i++) {
			adt.load(i);

			// 流水记录
			if (adt.getSubjectCode() > 290) {
				if (adt.getSubjectCode() == 306)
					adt.setSubjectCode((short) 291);
				else if (adt.getSubjectCode() == 307)
					adt.setSubjectCode((short) 292);
				else if (adt.getSubjectCode() == 308)
					adt.setSubjectCode((short) 293);
				else if (adt.getSubjectCode() == 309)
					adt.setSubjectCode((short) 295);
				else if (adt.getSubjectCode() == 310)
					adt.setSubjectCode((short) 294);
				else if (adt.getSubjectCode() == 317)
					adt.setSubjectCode((short) 271);
				else if (adt.getSubjectCode() == 318)
					adt.setSubjectCode((short) 274);
				else if (adt.getSubjectCode() == 319)
					adt.setSubjectCode((short) 270);
				else if (adt.getSubjectCode() == 320)
					adt.setSubjectCode((short) 272);
				else if (adt.getSubjectCode() == 321)
					adt.setSubjectCode((short) 269);
				else if (adt.getSubjectCode() == 322)
					adt.setSubjectCode((short) 273);
			}
			adt.save();
		}
		System.out.println("upgrade 报表");
		// Year reports, month reports and budgets are rebuilt in one shared 1372-byte buffer. The
		// old data is copied in whole, then 4-byte fields are moved to new offsets, for example
		// 1220 to 1160, and the 96 bytes at 1304 go to 1276. Every move reads from the old data in
		// tmp_buffer, so the order of the moves does not matter.
		tmp = new byte[1372];
		byte[] tmp_buffer;
		total2 = countRecords("yreport");
		YearReport rpt = new YearReport();
		for (int i = 1; i <= total2; i++) {
			rpt.load(i);
			len = (tmp_buffer = rpt.getData()).length;

			ValueCodec.copyBytes(tmp_buffer, 0, tmp, 0, len);
			ValueCodec.copyBytes(tmp_buffer, 1220, tmp, 1160, 4);
			ValueCodec.copyBytes(tmp_buffer, 1224, tmp, 1164, 4);
			ValueCodec.copyBytes(tmp_buffer, 1228, tmp, 1168, 4);
			ValueCodec.copyBytes(tmp_buffer, 1232, tmp, 1176, 4);
			ValueCodec.copyBytes(tmp_buffer, 1236, tmp, 1172, 4);
			ValueCodec.copyBytes(tmp_buffer, 1260, tmp, 68, 4);
			ValueCodec.copyBytes(tmp_buffer, 1264, tmp, 1080, 4);
			ValueCodec.copyBytes(tmp_buffer, 1268, tmp, 1092, 4);
			ValueCodec.copyBytes(tmp_buffer, 1272, tmp, 1076, 4);
			ValueCodec.copyBytes(tmp_buffer, 1276, tmp, 1084, 4);
			ValueCodec.copyBytes(tmp_buffer, 1280, tmp, 1072, 4);
			ValueCodec.copyBytes(tmp_buffer, 1284, tmp, 1088, 4);
			ValueCodec.copyBytes(tmp_buffer, 1160, tmp, 1212, 4);
			ValueCodec.copyBytes(tmp_buffer, 1164, tmp, 1216, 4);
			ValueCodec.copyBytes(tmp_buffer, 1168, tmp, 1220, 4);
			ValueCodec.copyBytes(tmp_buffer, 1172, tmp, 1224, 4);
			ValueCodec.copyBytes(tmp_buffer, 1176, tmp, 1236, 4);
			ValueCodec.copyBytes(tmp_buffer, 1180, tmp, 1240, 4);
			ValueCodec.copyBytes(tmp_buffer, 1184, tmp, 1244, 4);
			rpt.setAmount((short) 298,
					rpt.getValue(298) / 2);
			ValueCodec.copyBytes(tmp_buffer, 1188, tmp, 1248, 4);
			ValueCodec.copyBytes(tmp_buffer, 1192, tmp, 1252, 4);
			ValueCodec.copyBytes(tmp_buffer, 1196, tmp, 1256, 4);
			ValueCodec.copyBytes(tmp_buffer, 1200, tmp, 1260, 4);
			ValueCodec.copyBytes(tmp_buffer, 1204, tmp, 1264, 4);
			ValueCodec.copyBytes(tmp_buffer, 1208, tmp, 1268, 4);
			ValueCodec.copyBytes(tmp_buffer, 1212, tmp, 1272, 4);
			ValueCodec.copyBytes(tmp_buffer, 1304, tmp, 1276, 96);
			ValueCodec.copyBytes(tmp_buffer, 1216, tmp, 1200, 4);
			rpt.setData(tmp);
			rpt.save();
		}

		total2 = countRecords("mreport");
		MonthReport mrpt = new MonthReport();
		for (int i = 1; i <= total2; i++) {
			mrpt.load(i);
			len = (tmp_buffer = mrpt.getData()).length;

			ValueCodec.copyBytes(tmp_buffer, 0, tmp, 0, len);
			ValueCodec.copyBytes(tmp_buffer, 1220, tmp, 1160, 4);
			ValueCodec.copyBytes(tmp_buffer, 1224, tmp, 1164, 4);
			ValueCodec.copyBytes(tmp_buffer, 1228, tmp, 1168, 4);
			ValueCodec.copyBytes(tmp_buffer, 1232, tmp, 1176, 4);
			ValueCodec.copyBytes(tmp_buffer, 1236, tmp, 1172, 4);
			ValueCodec.copyBytes(tmp_buffer, 1260, tmp, 68, 4);
			ValueCodec.copyBytes(tmp_buffer, 1264, tmp, 1080, 4);
			ValueCodec.copyBytes(tmp_buffer, 1268, tmp, 1092, 4);
			ValueCodec.copyBytes(tmp_buffer, 1272, tmp, 1076, 4);
			ValueCodec.copyBytes(tmp_buffer, 1276, tmp, 1084, 4);
			ValueCodec.copyBytes(tmp_buffer, 1280, tmp, 1072, 4);
			ValueCodec.copyBytes(tmp_buffer, 1284, tmp, 1088, 4);
			ValueCodec.copyBytes(tmp_buffer, 1160, tmp, 1212, 4);
			ValueCodec.copyBytes(tmp_buffer, 1164, tmp, 1216, 4);
			ValueCodec.copyBytes(tmp_buffer, 1168, tmp, 1220, 4);
			ValueCodec.copyBytes(tmp_buffer, 1172, tmp, 1224, 4);
			ValueCodec.copyBytes(tmp_buffer, 1176, tmp, 1236, 4);
			ValueCodec.copyBytes(tmp_buffer, 1180, tmp, 1240, 4);
			ValueCodec.copyBytes(tmp_buffer, 1184, tmp, 1244, 4);
			mrpt.setRaw((short) 298, mrpt.getValue(298) / 2);
			ValueCodec.copyBytes(tmp_buffer, 1188, tmp, 1248, 4);
			ValueCodec.copyBytes(tmp_buffer, 1192, tmp, 1252, 4);
			ValueCodec.copyBytes(tmp_buffer, 1196, tmp, 1256, 4);
			ValueCodec.copyBytes(tmp_buffer, 1200, tmp, 1260, 4);
			ValueCodec.copyBytes(tmp_buffer, 1204, tmp, 1264, 4);
			ValueCodec.copyBytes(tmp_buffer, 1208, tmp, 1268, 4);
			ValueCodec.copyBytes(tmp_buffer, 1212, tmp, 1272, 4);
			ValueCodec.copyBytes(tmp_buffer, 1304, tmp, 1276, 96);
			ValueCodec.copyBytes(tmp_buffer, 1216, tmp, 1200, 4);
			mrpt.setData(tmp);
			mrpt.save();
		}

		// Budget records get only the first group of moves, the fields from offsets 1220 to 1284;
		// the later report relocations are not applied to them.
		total2 = countRecords("budget");
		// 升级预算
		Budget bg = new Budget();
		for (int i = 1; i <= total2; i++) {
			bg.load((byte) i);
			len = (tmp_buffer = bg.getData()).length;
			ValueCodec.copyBytes(tmp_buffer, 0, tmp, 0, len);
			ValueCodec.copyBytes(tmp_buffer, 1220, tmp, 1160, 4);
			ValueCodec.copyBytes(tmp_buffer, 1224, tmp, 1164, 4);
			ValueCodec.copyBytes(tmp_buffer, 1228, tmp, 1168, 4);
			ValueCodec.copyBytes(tmp_buffer, 1232, tmp, 1176, 4);
			ValueCodec.copyBytes(tmp_buffer, 1236, tmp, 1172, 4);
			ValueCodec.copyBytes(tmp_buffer, 1260, tmp, 68, 4);
			ValueCodec.copyBytes(tmp_buffer, 1264, tmp, 1080, 4);
			ValueCodec.copyBytes(tmp_buffer, 1268, tmp, 1092, 4);
			ValueCodec.copyBytes(tmp_buffer, 1272, tmp, 1076, 4);
			ValueCodec.copyBytes(tmp_buffer, 1276, tmp, 1084, 4);
			ValueCodec.copyBytes(tmp_buffer, 1280, tmp, 1072, 4);
			ValueCodec.copyBytes(tmp_buffer, 1284, tmp, 1088, 4);
			bg.setData(tmp);
			bg.save();
		}

		// migrateLegacyData runs last, and only after it is the flag set to 2 and saved, so an
		// exception thrown anywhere above leaves the flag below 2.
		migrateLegacyData();

		System.out.println("upgrade over");
		// 标记为升级完成
		AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_FOUR] = 2;
		AppState.model.saveSettings();
	}

	/**
	 * Reports whether the optional FileConnection API is present, judged only by whether its
	 * version system property is set.
	 */
	public static boolean isFileApiSupported() {
		String version = System
				.getProperty("microedition.io.file.FileConnection.version");
		if (version != null)
			return true;
		else
			return false;
	}
	/**
	 * 备份到文件
	 * @param location 0 mobile  1 memory card
	 */
	public static String backupToFile(int location, String fileName,
			String pwd, Alert alert) {
		// Writes the whole database as a plain stream to fileName.tmp, encrypts that into fileName
		// with pwd, then deletes the .tmp. An empty name or password is refused before any file is
		// touched. Location 0 means the phone's root directory; any other value means the memory
		// card.
		if (fileName.length() == 0) {
			alert.setString("文件名称不能为空!");
			return "文件名称不能为空!";
		}
		if (pwd.length() == 0) {
			alert.setString("为确保数据安全,请设置密码!");
			return "为确保数据安全,请设置密码!";
		}
		FileConnection c = null;
		OutputStream out = null;
		try {
			// If the chosen directory lookup returns null, the path begins with the text null,
			// Connector.open fails, and the catch reports a failed backup.
			String file;
			if (location == 0)
				file = getRootDir() + fileName + ".tmp";
			else
				file = getMemoryCardDir()+ fileName + ".tmp";
			c = (FileConnection) Connector.open(file,
					Connector.READ_WRITE);

			// An existing file with the same name is deleted first, so the .tmp always starts
			// empty.
			if (c.exists()) {
				c.delete();
			}
			c.create();
			c.setWritable(true);

			out = c.openOutputStream();

			byte[] record = null;
			String[] storeNames = { "km", "account", "audit", "deposit",
					"credit", "mreport", "yreport", "budget", "dream",
					"virement", "investaccount", "investaudit",
					"investprofit", "index", "bank", "param", "insurance",
					"stock", "bond", "funds", "evection", "memo", "asset",
					"evectionaudit", "creditaudit" };
			int len = 0;

			RecordStore r;
			for (int i = 0; i < storeNames.length; i++) {
				r = null;
				if ((r = openStore(storeNames[i])) != null) {
					for (int j = 0; j < r.getNumRecords(); j++) {
						len = r.getRecordSize(j + 1);
					}

					len = r.getNumRecords();
					r.closeRecordStore();
					r = null;
				}
			}
			for (int i = 0; i < storeNames.length; i++) {
				len = storeNames[i].length();
			}

			// 写入表名,记录长度(2byte),记录内容
			byte[] data = new byte[2];
			// The plain stream has exactly the layout of backupToServer's file part, so
			// restoreFromFile parses it with the same steps.
			out.write(storeNames.length);
			for (int i = 0; i < storeNames.length; i++) {
				out.write(storeNames[i].length());
				out.write(storeNames[i].getBytes());
				r = openStore(storeNames[i]);
				if (r == null) {
					ValueCodec.writeShort((short) 0, data);
					// write len
					out.write(data);
				} else {
					ValueCodec.writeShort((short) r.getNumRecords(),
							data);
					// write len
					out.write(data);
					// write content
					for (int j = 0; j < r.getNumRecords(); j++) {
						ValueCodec.writeShort((short) r
								.getRecordSize(j + 1), data);
						out.write(data);
						if ((record = r.getRecord(j + 1)) != null) {
							out.write(record);
						}
						record = null;
					}
					r.closeRecordStore();
					r = null;
				}
			}

			out.close();
			c.close();
			//encrypt fileName
			if (location == 0)
				file = getRootDir() + fileName;
			else
				file = getMemoryCardDir() + fileName ;
			// The .tmp is removed whatever encryptFile returns. Success is judged by comparing its
			// result with the exact success text it returns.
			String result = encryptFile(file + ".tmp", file, pwd);
			deleteFile(file + ".tmp");
			if (!result.equals("  操作成功完成!")) {
				alert.setString("备份失败");
				return " 文件备份失败！";
			}

			alert.setString("备份成功完成!");
		} catch (Exception ex) {
			// On failure, out and c are closed inside their own try, because either may still be
			// null.
			alert.setString("备份失败" + ex.toString());
			alert.getIndicator().setValue(0);
			try {
				out.close();
				c.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
			return " 文件备份失败！";
		}
		// 设置完成时间
		AppState.model.setStartDate(new Date());
		return "  操作成功完成!";
	}

	public synchronized static String restoreFromFile(int location, String fileName,
			String pwd, Alert alert) {
		// Reverses backupToFile: decrypts fileName into fileName.tmp, deletes every local store,
		// rebuilds the tables from the plain stream and deletes the temp file. The model's end
		// date is set only on success.
		if (fileName.length() == 0) {
			alert.setString("文件名称不能为空!");
			return "文件名称不能为空!";
		}
		if (pwd.length() == 0) {
			alert.setString("请输入密码!");
			return "请输入密码!";
		}
		FileConnection c = null;
		InputStream in = null;
		try {
			String file;
			if (location == 0)
				file = getRootDir() + fileName;
			else
				file = getMemoryCardDir()+ fileName;
			String tmpFile;
			if (location == 0)
				tmpFile = getRootDir() + fileName + ".tmp";
			else
				tmpFile = getMemoryCardDir()+ fileName + ".tmp";
			//decrypt
			String result = decryptFile(file, tmpFile, pwd);
			// This comparison is by reference. It matches because decryptFile returns the same
			// string literal on success, and Java interns literals. Any other result, including a
			// missing file, is shown as a wrong password and returned as it is.
			if (result != "  操作成功完成!") {
				alert.setString("密码不对!!");
				return result;
			}
			c = (FileConnection) Connector.open(tmpFile,
					Connector.READ);
			if (!c.exists()) {
				return " 指定文件不存在！";
			}
			in = c.openInputStream();
			// The first byte is the table count written by backupToFile. On an empty file, read
			// returns -1 and the loop does not run, but the stores below are still deleted.
			int table_count = in.read();
			int name_len, record_count, rec_len;

			// One 20480-byte scratch buffer serves names, counts and record bodies, so no record
			// in the file can exceed 20480 bytes. Local stores are deleted before parsing, so a
			// damaged file can leave the database only partly restored.
			byte[] data = new byte[20480];
			// 清空原纪录
			deleteAllStores();
			RecordStore r;
			for (int i = 0; i < table_count; i++) {
				// 读表名
				name_len = in.read();
				readFully(in, data, name_len);
				String storename = new String(data, 0, name_len);
				System.out.println("table: " + storename);
				r = RecordStore.openRecordStore(storename, true);
				readFully(in, data, 2);
				record_count = (int) ValueCodec.readLong(data, 0, 2);
				for (int j = 0; j < record_count; j++) {
					// read this record size
					readFully(in, data, 2);
					rec_len = (int) ValueCodec.readLong(data, 0, 2);

					// Bodies are read with readFully, so a truncated file throws IOException
					// instead of storing short records; ids are assigned 1, 2, 3… in file order.
					readFully(in, data, rec_len);
					r.addRecord(data, 0, rec_len);
				}
				r.closeRecordStore();
			}
			in.close();
			c.close();
			deleteFile(tmpFile);

			alert.setString("成功恢复备份！");
		} catch (Exception ex) {
			alert.setString("恢复失败: " + ex.toString());
			ex.printStackTrace();
			alert.getIndicator().setValue(0);
			try {
				in.close();
				c.close();
			} catch (Exception e) {
			}
			return " 恢复备份失败！";
		}
		AppState.model.setEndDate(new Date());
		return "  操作成功完成!";
	}

	/**
	 * Deletes the file at this URL if it exists; errors are printed and ignored, so callers never
	 * learn whether the removal failed.
	 */
	private static void deleteFile(String fileName) {
		FileConnection c = null;
		try {
			c = (FileConnection) Connector.open(fileName,
					Connector.READ_WRITE);
			if (c.exists()) {
				c.delete();
			}
			c.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Picks the first of GBK, GB2312, Unicode and UTF-8 that can encode a sample Chinese string;
	 * an unsupported name throws and the next one is tried. If all of them fail it still returns
	 * GBK, so later getBytes calls with that name would throw.
	 */
	private static String getCharsetName() {
		try {
			"测试".getBytes("GBK");
			return "GBK";
		} catch (Exception ex) {
			try {
				"测试".getBytes("GB2312");
				return "GB2312";
			} catch (Exception ex1) {
				try {
					"测试".getBytes("Unicode");
					return "Unicode";
				} catch (Exception ex2) {
					try {
						"测试".getBytes("UTF-8");
						return "UTF-8";
					} catch (Exception ex4) {
						return "GBK";
					}
				}
			}
		}
	}
	/**
	 * 导出到文本文件,csv格式,使用GBK或者GB2312 或者Unicode编码
	 */
	public synchronized static String exportToExcel(int location, boolean [] options,
			int period, CalendarDate from, CalendarDate to,
			String fileName, Alert alert) {
		
		// Writes a CSV file with the selected sections. options[1] selects year and month reports,
		// [2] bank accounts, [3] investments with insurance, bonds, funds and stock holdings, [4]
		// loans, [5] assets, and [0] the income and expense flows, which come last. period 0
		// exports all flows; any other value keeps only flows from from to to. Any exception
		// aborts the export and returns a failure string.
		if (fileName.length() == 0) {
			alert.setString("文件名称不能为空!");
			return "文件名称不能为空!";
		}
		//是否选择了导出内容
		int i = 0;
		// An error is returned only when options 0 to 5 are all false: break leaves at the first
		// true entry, and the i == 5 check runs only after options[5] has also been found false.
		// options must have at least six entries.
		for (i = 0; i < 6; i++) {
			if (options[i] == true)
				break;
			if (i == 5) {
				alert.setString("至少选择一项内容!");
				return "至少选择一项内容!";
			}
		}
		FileConnection c = null;
		OutputStream out = null;
		try {
			// One charset is chosen per export and used for every line, so headers and data share
			// an encoding.
			String charset = getCharsetName();
			String file;
			if (location == 0)
				file = getRootDir() + fileName;
			else
				file = getMemoryCardDir()+ fileName;
			c = (FileConnection) Connector.open(file,
					Connector.READ_WRITE);

			if (c.exists()) {
				c.delete();
			}
			c.create();
			c.setWritable(true);

			out = c.openOutputStream();

			int index;
			StringBuffer buf = new StringBuffer();
			alert.setString(" 导出年报...");
			if (options[1] == true) {
				out.write("\n年报: ,年份,收入金额,支出金额\n".getBytes(charset));
				YearReport rpt = new YearReport(1);
				// Slot 7 lists years as 3-byte entries: byte 0 is the year minus 2000 and byte 2
				// the year-report record id, while byte 1 is not read here. If the slot is null,
				// its length throws and the catch ends the export.
				byte [] tmpStore = getRecordFromStore("index", 7);
				for (i = 0; i < tmpStore.length; i += 3) {
					buf.setLength(0);
					int year = tmpStore[i];
					int recordIndex = tmpStore[i + 2];
					rpt.load(recordIndex);
					buf.append(",")
							.append(year + 2000).append("年,")
							// income;
							.append(ValueCodec.formatCents(rpt
									.getValue(1)))
							.append(",")
					// expense
							.append(ValueCodec.formatCents(rpt
									.getValue(2)))
							.append("\n");
					out.write(buf.toString().getBytes(charset));
				}
				//导出月账
				alert.setString(" 导出月报...");
				out.write("\n\n月报: ,月份,收入金额,支出金额\n".getBytes(charset));
				MonthReport mrpt = new MonthReport(1);
				// Slot 8 lists months as 3-byte entries: year minus 2000, month and month-report
				// record id. Values 1 and 2 of each report are printed as income and expense.
				tmpStore = getRecordFromStore("index", 8);
				for (i = 0; i < tmpStore.length; i += 3) {
					buf.setLength(0);
					int year = tmpStore[i];
					int month = tmpStore[i + 1];
					int recordIndex = tmpStore[i + 2];
					mrpt.load(recordIndex);
					buf.append(",")
							.append(year + 2000).append("年").append(month)
							.append("月,")
							// income;
							.append(ValueCodec.formatCents(mrpt
									.getValue(1)))
							.append(",")
							// expense
							.append(ValueCodec.formatCents(mrpt
									.getValue(2)))
							.append("\n");
					out.write(buf.toString().getBytes(charset));
				}
			}
			

			//导出存款帐户
			alert.setString(" 导出存款账户清单...");
			if (options[2] == true) {
				// Slot 11 lists accounts as 3-byte entries: a type byte and a 2-byte account id.
				// The list is walked once per section: types 0 and 1 are cash and current
				// accounts, 11 credit cards, 2 to 10 fixed deposits and 12 to 14 other payment
				// accounts; any other type appears in no section.
				byte [] tmpStore = getRecordFromStore("index", 11);
				index = 0;
				Account a= new Account();
				out.write("\n\n活期/现金: ,名称,余额,开户银行\n".getBytes(charset));
				for (; index < tmpStore.length; index += 3) {
					if (tmpStore[index] == 1 || tmpStore[index] == 0) {
						a.loadFull((int)ValueCodec.readLong(tmpStore, index + 1, 2));
						buf.setLength(0);
						buf.append(",") // account
						.append(a.getNote()).append(",")
						.append(ValueCodec.formatCents(a.getBalance()));
						// Only type 1 gets a bank column, looked up by using the account's status
						// as an institution id.
						if (a.getType() == 1)
							buf.append(",").append(new FinancialInstitution(
									  a.getStatus()).getName());
						buf.append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}

				// In credit-card rows, the principal fills the limit column, and getCardType and
				// getLinkFlag fill the repayment-day and billing-day columns.
				out.write("\n\n信用卡: ,名称,余额,透支限额,还款日期,账单日期,开户银行\n".getBytes(charset));
				for (index = 0; index < tmpStore.length; index += 3) {
					if (tmpStore[index] == 11) {
						a.loadFull((int)ValueCodec.readLong(tmpStore, index + 1, 2));
						buf.setLength(0);
						buf.append(",") // account
								.append(a.getNote()).append(",")// name
								.append(ValueCodec.formatCents(a.getBalance()))
								.append(",").append(ValueCodec.formatCents(a.getPrincipal()))
								.append(",").append(a.getCardType())
								// 还款日期, 账单日期, 开户银行
								.append(",").append(a.getLinkFlag())
								.append(",")
								.append(new FinancialInstitution(a.getStatus()).getName())
								.append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
				// Fixed-deposit rows add the type name, the rate, the maturity interest from
				// calcFee and the maturity date in compact form.
				out.write("\n\n定期: ,名称,余额,储种,利率,到期利息,到期日期,开户银行\n".getBytes(charset));
				for (index = 0; index < tmpStore.length; index += 3) {
					if (tmpStore[index] > 1
							&& tmpStore[index] < 11) {
						a.loadFull((int)ValueCodec.readLong(tmpStore, index + 1, 2));
						buf.setLength(0);
						buf.append(",").append(a.getNote()).append(",")// name
								.append(ValueCodec.formatCents(a.getBalance())).append(",")// amount
								.append(a.getTypeName()).append(",")// type
								.append(ValueCodec.formatCents(a.getRate())).append(",")// rate
								.append(ValueCodec.formatCents(a.calcFee())).append(",")// fee
								.append(a.getMaturityDate().toCompactString()).append(",")
								.append(new FinancialInstitution(a.getStatus()).getName()).append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
				out.write("\n\n其他支付账户: ,名称,余额,类型\n".getBytes(charset));
				for (index = 0; index < tmpStore.length; index += 3) {
					if (tmpStore[index] == 12
							|| tmpStore[index] == 13
							|| tmpStore[index] == 14) {
						a.loadFull((int)ValueCodec.readLong(tmpStore, index + 1, 2));
						buf.setLength(0);
						buf.append(",").append(a.getNote()).append(",").append(// name
								ValueCodec.formatCents(a.getBalance())).append(",").append(// amount
								a.getTypeName()).append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
			}
			//导出投资帐户清单
			alert.setString(" 导出投资账户清单...");
			if (options[3] == true) {
				// Slot 15 lists investment accounts as 3-byte entries of a type byte and a 2-byte
				// id. Types 3 and above are listed here, and type 3 accounts are visited again
				// below for their stock holdings.
				byte [] tmpStore = getRecordFromStore("index", 15);
				if (tmpStore != null) {
					out.write("\n\n投资账户清单: ,名称,品种,余额,市值\n"
							.getBytes(charset));
					InvestAccount a = new InvestAccount();
					for (index = 0; index < tmpStore.length; index += 3) {
						if (tmpStore[index] >= 3) {
							a.load((int)ValueCodec.readLong(tmpStore, index + 1, 2));
							buf.setLength(0);
							buf.append(",") // account
							.append(a.getName()).append(",") // name
							.append(CbcCipher
									.getInvestmentName((int) a.getAccountType()))
							.append(",") // type
							.append(ValueCodec.formatCents(a.getBalance()))
							.append(",")
							.append(ValueCodec.formatCents(a.getMarketValue()))
							.append("\n");
							out.write(buf.toString().getBytes(charset));
						}
					}
				}
				//导出保险
				tmpStore = getRecordFromStore("index", 19);
				// Slots 19, 21, 23 and 42 are plain lists of 2-byte ids, hence the step of 2; a
				// null slot skips its section. The insurance cash-value column stays empty when
				// the policy status is 0.
				if (tmpStore != null) {
					out.write("\n\n保险清单: ,名称,保费,保额,现金价值\n".getBytes(charset));
					InsurancePolicy a = new InsurancePolicy();
					for (index = 0; index < tmpStore.length; index += 2) {
						a.loadPolicyDetail((short)ValueCodec.readLong(tmpStore,
								index , 2));
						buf.setLength(0);
						buf.append(",") // 名称
							.append(a.getPolicyName()).append(",")
							// 保费
							.append(ValueCodec.formatCents(a.getSumInsured())).append(",")
							// 保额
							.append(ValueCodec.formatCents(a.getStartDate())).append(",")
							// 现金价值
							.append(a.getStatus() == 0 ? "" : ValueCodec
									.formatCents(a.getCashValue())).append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
				//导出债券
				tmpStore = getRecordFromStore("index", 21);
				if (tmpStore != null) {
					out.write("\n\n债券清单: ,名称,面值,利率%,期限(月)\n".getBytes(charset));
					BondAccount a = new BondAccount();
					for (index = 0; index < tmpStore.length; index += 2) {
						a.loadRecord((short)ValueCodec.readLong(tmpStore,
								index , 2));
						buf.setLength(0);
						buf.append(",")
							.append(a.getName()).append(",")
							.append(ValueCodec.formatCents(a.getCount())).append(",")
							.append(ValueCodec.formatCents(a.getRate())).append(",")
							.append(a.getTerm())
							.append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
				//导出基金
				tmpStore = getRecordFromStore("index", 23);
				// Fund net value is printed with formatTenThousandths, the same scale
				// refreshMarketData parses prices into.
				if (tmpStore != null) {
					out.write("\n\n基金清单: ,代码,名称,份额,净值,基金公司\n".getBytes(charset));
					Fund a = new Fund();
					for (index = 0; index < tmpStore.length; index += 2) {
						a.loadWithCode((short)ValueCodec.readLong(tmpStore,
								index, 2));
						buf.setLength(0);
						buf.append(",")
							.append(a.getName()).append(",") // code
							.append(a.getNote()).append(",") // name
							.append(ValueCodec.formatCents(a.getShares()))
							.append(",")
							.append(ValueCodec.formatTenThousandths(a.getValue()))
							.append(",")
							.append(a.getTypeName())
							.append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
				//导出股票持仓(分帐户)
				tmpStore = getRecordFromStore("index", 15);
				// Stock holdings are grouped under each type-3 account. A slot 25 entry belongs to
				// that account when its first two bytes equal bytes 1 and 2 of the slot 15 entry,
				// and the entry's last two bytes give the holding id.
				if (tmpStore != null) {
					byte [] record = getRecordFromStore("index", 25);
					InvestAccount a = new InvestAccount();
					for (index = 0; index < tmpStore.length; index += 3) {
						if (tmpStore[index] == 3) {
							if (record != null) {
								a.load((int)ValueCodec.readLong(tmpStore,
										index + 1, 2));
								// 导出帐户的持仓明细(代码,名称,数量,现价)
								out.write(("\n\n" + a.getName() + " 的持仓股票: ,代码,名称,数量,当前价,市值\n")
										.getBytes(charset));
								Holding rs = new Holding();
								for (int i2 = 0; i2 < record.length; i2 += 4) {
									if (tmpStore[index + 1] == record[i2]
											&& tmpStore[index + 2] == record[i2 + 1]) {
										rs.load((short) ValueCodec.readLong(record, i2 + 2, 2));
										buf.setLength(0);
										buf.append(",").append(rs.getCode()).append(",")// code
												.append(rs.getName()).append(",")// name
												.append(rs.getQuantity()).append(",")
												.append(ValueCodec.formatCents(rs.getPrice())).append(",")
												.append(ValueCodec
														.formatCents(rs
																.calcCommission()))
												.append("\n");
										out.write(buf.toString().getBytes(
												charset));
									}
								}
							}
							// 帐户余额
							out.write((",可用资金:" + ValueCodec.formatCents(a.getBalance()))
									.getBytes(charset));
						}
					}
				}
			}
			//导出借贷清单
			alert.setString(" 导出借贷清单...");
			if (options[4] == true) {
				// Slot 17 holds 3-byte loan entries; only the 2-byte id at offset 1 is used, so
				// every entry is exported whatever its first byte holds.
				byte [] tmpStore = getRecordFromStore("index", 17);
				if (tmpStore != null) {
					out.write("\n\n借贷清单: ,名称,类型,余额,利率%\n".getBytes(charset));
					CreditRecord rs = new CreditRecord();
					for (index = 0; index < tmpStore.length; index += 3) {
						rs.load((int)ValueCodec.readLong(tmpStore, index + 1, 2));
						buf.setLength(0);
						buf.append(",")
								.append(rs.getName()).append(",")// name
								.append(rs.getTypeName()).append(",")// type
								.append(ValueCodec.formatCents(rs.getAmount())).append(",")// total
								.append(ValueCodec.formatCents(rs.getRate())).append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
			}
			// 导出资产清单
			alert.setString(" 导出资产清单...");
			if (options[5] == true) {
				// Asset rows print getTenantName as the name, the amount, and getHolder in compact
				// form as the purchase date.
				byte[] tmpStore = getRecordFromStore("index", 42);
				if (tmpStore != null) {
					out.write("\n\n资产清单: ,名称,市值,购买日期\n".getBytes(charset));
					AssetRecord a = new AssetRecord();
					for (index = 0; index < tmpStore.length; index += 2) {
						a.loadRecord((short) ValueCodec.readLong(tmpStore,
								index, 2));
						buf.setLength(0);
						buf.append(",")
								.append(a.getTenantName()).append(",")// name
								.append(ValueCodec.formatCents(a.getAmount())).append(",")// total
								.append(a.getHolder().toCompactString()).append("\n");
						out.write(buf.toString().getBytes(charset));
					}
				}
			}
			//导出流水
			alert.setString(" 导出收支流水...");
			byte [] tmpStore;
			if (options[0] == true) {
				// Slot 9 holds 6-byte flow entries: a 2-byte subject code, a 2-byte packed date
				// and a 2-byte flow record id. Both flow sections scan this slot and split the
				// entries by CbcCipher.isCustomCode on the subject code.
				tmpStore = getRecordFromStore("index", 9);
				if (tmpStore != null) {
					if (period == 0)
						out.write("\n\n收入流水(全部),\n".getBytes(charset));
					else
						out.write(("\n\n收入流水(" + from.toCompactString() + "-"
								+ to.toCompactString() + "),\n")
								.getBytes(charset));

					out.write(",科目,金额,资金账户,时间,备注\n".getBytes(charset));
					index = 0;
					AuditEntry ae = new AuditEntry();
					// Dates are compared in CalendarDate.toPacked form, so the dates stored in the
					// index must use the same packing.
					int fromDate = from.toPacked();
					int toDate = to.toPacked();
					// 跳过晚于结束日期的记录
					for (; index < tmpStore.length; index += 6) {
						// The scan starts at the first entry dated on or before toDate, so entries
						// are expected newest first.
						if (toDate >= ValueCodec.readLong(tmpStore, index + 2, 2))
							break;
					}
					for (; index < tmpStore.length; index += 6) {
						// From there every remaining entry is tested, without stopping once
						// fromDate is passed. With period 0 any date passes; otherwise the date
						// must be on or after fromDate. With fromDate 100, entries dated 120, 105
						// and 90 yield 120 and 105.
						if ((period == 0
								|| fromDate <= ValueCodec.readLong(tmpStore,
										index + 2, 2))
										&& CbcCipher
										.isCustomCode((short) ValueCodec.readLong(
												tmpStore, index, 2))) {
								ae.load((int)ValueCodec.readLong(tmpStore,
										index + 4, 2));
								buf.setLength(0);
								buf.append(",") // subject code
										.append(CbcCipher.getMainName(ae
												.getSubjectCode()))
										.append(",")
										// amount
										.append(
												ValueCodec.formatCents(ae.getAmount())).append(",")
										// account name
										.append(new Account(ae.getAccountId()).getNote())
										.append(",")
										// date
										.append(ae.getDate().toCompactString()).append(",")
										// remark
										.append(ae.getRemark()).append("\n");
								out.write(buf.toString().getBytes(charset));
							}
						}
					}
				// The expense section scans the same slot 9 entries again with the subject test
				// inverted.
				if (tmpStore != null) {
					if (period == 0)
						out.write("\n\n支出流水(全部),\n".getBytes(charset));
					else
						out.write(("\n\n支出流水(" + from.toCompactString() + "-"
								+ to.toCompactString() + "),\n").getBytes(charset));
					out.write(",科目,子科目,金额,资金账户,时间,备注\n".getBytes(charset));
					int fromDate, toDate;
					index = 0;
					AuditEntry ae = new AuditEntry();
					fromDate = from.toPacked();
					toDate = to.toPacked();
					// 跳过晚于结束日期的记录
					for (; index < tmpStore.length; index += 6) {
						if (toDate >= ValueCodec.readLong(tmpStore, index + 2, 2))
							break;
					}
					for (; index < tmpStore.length; index += 6) {
						if ((period == 0
								|| fromDate <= ValueCodec.readLong(tmpStore,
										index + 2, 2))
								&& !CbcCipher
										.isCustomCode((short) ValueCodec.readLong(
												tmpStore, index, 2))){
								ae.load((int)ValueCodec.readLong(tmpStore,
										index + 4, 2));
								buf.setLength(0);
								// Expense rows print the main name of the subject's group and then
								// the subject's own name, giving a category and a subcategory
								// column.
								buf.append(",") // subject code
										.append(CbcCipher
												.getMainName(CbcCipher
														.getGroupIndex(ae
																.getSubjectCode())))
										.append(",")
										.append(CbcCipher.getMainName(ae
												.getSubjectCode()))
										.append(",")
										// amount
										.append(
												ValueCodec.formatCents(ae.getAmount())).append(",")
										// account name
										.append(new Account(ae.getAccountId()).getNote())
										.append(",")
										// date
										.append(ae.getDate().toCompactString()).append(",")
										// remark
										.append(ae.getRemark()).append("\n");
								out.write(buf.toString().getBytes(charset));
							}
						}
					}
			}
			alert.setString(" 导出Excel成功！");
			// The success alert is set before closing, so if closing fails the catch overwrites it
			// with the error text.
			out.close();
			c.close();
		} catch (Exception ex) {

			// On failure, the partly written file stays on disk and a failure string is returned;
			// out and c may be null, hence the inner try.
			alert.setString(" 发生错误！ " + ex.toString());
			try {
				out.close();
				c.close();
			} catch (Exception e) {
			}
			ex.printStackTrace();
			System.out.println("saveFileErr:" + ex.toString());
			return " 恢复备份失败！";
		}
		return "  操作成功完成!";
	}

	/**
	 * The name embeds today's compact date, so a second backup on the same day reuses the name and
	 * replaces the earlier file.
	 */
	public static String getDbFileName() {
		return "txj" +  CalendarDate.today().toCompactString() + ".db";
	}

	/**
	 * Same naming pattern with the .csv extension; exportToExcel likewise deletes an existing file
	 * of the given name.
	 */
	public static String getCsvFileName() {
		return "txj" +  CalendarDate.today().toCompactString() + ".csv";
	}
	/**
	 * 存储卡根目录
	 */
	public static String getMemoryCardDir() {
		// Uses the fileconn.dir.memorycard property when it is set. Otherwise, with the file API
		// present, it walks all roots and keeps the URL of the last one; exactly one root means
		// there is no card and gives null, so roots C:/ and E:/ give the URL for E:/. No roots, or
		// no file API, also give null.
		String mCard = System
				.getProperty("fileconn.dir.memorycard");
		if (mCard == null && isFileApiSupported()) {
			Enumeration rootMement = FileSystemRegistry.listRoots();
			int count = 0;
			while (rootMement.hasMoreElements()) {
				mCard = "file://localhost/" + (String) rootMement.nextElement();
				count++;
			}
			// 只有一个根目录时认为没有存储卡
			if (count == 1)
				return null;
		}
		return mCard;
	}
	/**
	 * 获取手机照片的路径
	 */
	public static String getPhotosDir() {
		// Returns one of two fixed display strings, depending only on whether the photos property
		// is set; the property's value is not used, and neither string is a file URL.
		String photos = System
				.getProperty("fileconn.dir.photos");
		if (photos == null) {
			photos = "手机C:\\";
		} else {
			photos = "手机C:\\Data\\Images";
		}
		return photos;
	}
	/**
	 * 获取手机存储目录: 照片目录, 否则第一个根目录
	 */
	public static String getRootDir() {

		// Prefers the photos directory property; without it, and with the file API present, the
		// first listed root is used. An empty root list makes nextElement throw
		// NoSuchElementException, which is not caught here. Callers append file names directly, so
		// the result must end with a separator.
		String root = System
				.getProperty("fileconn.dir.photos");
		if (root == null && isFileApiSupported()) {
			Enumeration rootMement = FileSystemRegistry.listRoots();
			root = "file://localhost/" + (String) rootMement.nextElement();
		}
		return root;
	}

	/**
	 * 列出目录中的 .db 文件
	 * @param dir 目录 url
	 */
	public static Vector listDbFiles(String dir) {
		// Returns the names of .db files in dir in reverse listing order, since each match is
		// inserted at the front: a listing of a.db, b.db gives b.db, a.db. A missing directory
		// gives an empty Vector, a null listing gives null, and an exception gives whatever was
		// collected so far.
		Vector backup_files = new Vector();
		try {
			FileConnection c = (FileConnection) Connector.open(dir);
			if (!c.exists())
				return backup_files;
			Enumeration e = c.list();
			if (e == null) {
				return null;
			}
			String file;

			while (e.hasMoreElements()) {
				file = (String) e.nextElement();
				if (file.endsWith(".db"))
					backup_files.insertElementAt(file, 0);
			}
			c.close();
		} catch (Exception ex) {
			System.out.println("listErr:" + ex.toString());
		}
		return backup_files;
	}

	/**
	 * 加密文件: 文件头为口令的MD5, 内容按每块1023字节进行 AES CBC 加密
	 */
	private static String encryptFile(String sourceFileName,
			String targetFileName, String pwd) {
		// Writes targetFileName as a 16-byte header holding the password digest, followed by the
		// source encrypted in independent chunks of up to 1023 bytes, each finished on its own.
		// decryptFile reads the ciphertext back in 1024-byte chunks, so a full 1023-byte chunk
		// must encrypt to exactly 1024 bytes, and the two sizes must change together. A missing
		// source returns before the target is created.
		String result = "  操作成功完成!";
		FileConnection c = null;
		FileConnection f = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			int outputOffset;
			c = (FileConnection) Connector.open(sourceFileName,
					Connector.READ);
			if (!c.exists()) {
				System.out.println(" not exists");
				return " 指定文件不存在！";
			}
			in = c.openInputStream();
			f = (FileConnection) Connector.open(
					targetFileName, Connector.READ_WRITE);
			// 如果文件存在，先删除
			if (f.exists()) {
				f.delete();
			}
			//创建文件
			f.create();
			out = f.openOutputStream();
			//设置为可写文件
			f.setWritable(true);
			//新建缓冲区
			byte[] res = new byte[1024 + 16];
			// Buffers carry 16 spare bytes so the cipher output, which can be up to one block
			// longer than the input, fits in res.
			byte[] data = new byte[1024 + 16];
			byte[] iv = new byte[16];
			byte[] key = new byte[16];
			Md5Digest enc = new Md5Digest();
			// Md5Digest.hashToBytes fills iv with the password digest, which is written as the
			// header decryptFile checks; the same buffer is then reused for the key material.
			enc.hashToBytes(pwd, iv);
			out.write(iv, 0, 16);
			// The key is a second digest, taken of the first digest turned into a String with the
			// default charset and then reordered by shuffle_order. decryptFile repeats exactly
			// these steps, so both must run with the same default encoding for the keys to match.
			enc.hashToBytes(new String(iv), iv);
			for (int i = 0; i < 16; i++) {
				key[i] = iv[shuffle_order[i]];
			}
			// AES in CBC mode through BufferedCipher, initialized for encryption with the derived
			// key and the fixed cbc_iv; decryptFile uses the same key, IV and chunking.
			CipherBase bf = new BufferedCipher(new CbcCipher(new AesEngine()));
			bf.init(true, new KeyIvParameters(new CipherKey(key), cbc_iv));
			int readed;
			// The processBlock offset plus the bytes doFinal adds is this chunk's full ciphertext
			// length.
			while ((readed = readUpTo(in, data, 1023)) > 0) {
				outputOffset = bf.processBlock(data, 0, readed, res, 0);
				// 每块单独结束加密
				out.write(res, 0, outputOffset + bf.doFinal(res, outputOffset));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = " 文件备份失败！";
		}

		try {
			//关闭文件
			in.close();
			out.close();
			f.close();
			c.close();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * 解密文件: 校验文件头的口令MD5, 内容按每块1024字节进行 AES CBC 解密
	 */
	private static String decryptFile(String sourceFileName,
			String targetFileName, String pwd) {
		// Checks the 16-byte header against the digest of pwd, rebuilds the key the way
		// encryptFile does and decrypts the rest chunk by chunk into targetFileName. A wrong
		// password returns before the target is created, and a file shorter than 16 bytes fails in
		// readFully and returns the generic failure text.
		String result = "  操作成功完成!";
		FileConnection c = null;
		FileConnection f = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			int outputOffset;
			c = (FileConnection) Connector.open(sourceFileName,
					Connector.READ);
			if (!c.exists()) {
				System.out.println(" not exists");
				return " 指定文件不存在！";
			}
			in = c.openInputStream();
			byte[] iv = new byte[16];
			readFully(in, iv, 16);
			byte[] tmp = new byte[16];
			Md5Digest enc = new Md5Digest();
			enc.hashToBytes(pwd, tmp);
			for (int i = 0; i < 16; i++) {
				if (iv[i] != tmp[i]) {
					in.close();
					c.close();
					return "密码不对!";
				}
			}
			enc.hashToBytes(new String(tmp), tmp);
			byte[] key = new byte[16];
			for (int i = 0; i < 16; i++) {
				key[i] = tmp[shuffle_order[i]];
			}
			f = (FileConnection) Connector.open(
					targetFileName, Connector.READ_WRITE);
			// 如果文件存在，先删除
			if (f.exists()) {
				f.delete();
			}
			f.create();
			out = f.openOutputStream();
			f.setWritable(true);
			// 这里设置解密
			byte[] res;
			// Ciphertext is read in chunks of data.length - 16 = 1024 bytes, the size one full
			// 1023-byte plaintext chunk encrypts to; res is sized per chunk by getOutputSize.
			byte[] data = new byte[1024 + 16];
			CipherBase bf = new BufferedCipher(new CbcCipher(new AesEngine()));
			bf.init(false, new KeyIvParameters(new CipherKey(key), cbc_iv));
			int readed;
			while ((readed = readUpTo(in, data, data.length - 16)) > 0) {
				res = new byte[bf.getOutputSize(readed)];

				// Each chunk is decrypted and finished on its own, matching the encryption side;
				// ciphertext that does not line up with these chunks makes doFinal throw, and the
				// restore is reported as failed.
				outputOffset = bf.processBlock(data, 0, readed, res, 0);
				// 每块单独结束解密
				outputOffset += bf.doFinal(res, outputOffset);

				out.write(res, 0, outputOffset);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = " 恢复备份失败！";
		}

		try {

			in.close();
			c.close();
			// 关闭文件
			out.close();
			f.close();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Second migration step, run at the end of upgradeDatabase. It grows km record 4 from 192 to
	 * 384 bytes with four new 12-byte names, widens index record 3 to 32 bytes and moves the tail
	 * of every evection record. It returns at once when km record 4 is not 192 bytes, so it takes
	 * effect only once.
	 */
	public static void migrateLegacyData() {
		try {
			//km
			byte[] km = DatabaseBackup.getRecordFromStore("km", 4);
			// A null record makes km.length throw, and the catch absorbs that.
			if (km.length != 192)
				return;
			byte[] tmp;
			tmp = new byte[384];
			for (int i = 0; i < km.length; i++) {
				tmp[i] = km[i];
			}

			// The new names fill consecutive 12-byte slots at 192, 204, 216 and 228, right after
			// the old data; bytes 240 to 383 stay zero.
			ValueCodec.writeStringPadded("活动经费", tmp, 192, 12);
			ValueCodec.writeStringPadded("会务经费", tmp, 204, 12);
			ValueCodec.writeStringPadded("劳务收入", tmp, 216, 12);
			ValueCodec.writeStringPadded("个人捐助", tmp, 228, 12);
			DatabaseBackup.setRecordInStore("km", 4, tmp);
			// get record
			byte[] index = DatabaseBackup.getRecordFromStore("index", 3);
			// Index record 3 is widened to 32 bytes: the old bytes are kept, bytes 16 to 31 become
			// 255 (-1 as a signed byte), then 16 to 19 become 1. A 16-byte record therefore gains
			// 1, 1, 1, 1 followed by twelve bytes of 255.
			tmp = new byte[32];
			for (int i = 0; i < index.length; i++) {
				tmp[i] = index[i];
			}
			for (int i = 0; i < 16; i++) {
				tmp[i + 16] = (byte) 255;
			}
			tmp[19] = 1;
			tmp[18] = 1;
			tmp[17] = 1;
			tmp[16] = 1;
			DatabaseBackup.setRecordInStore("index", 3, tmp);

			// Each evection record keeps bytes 0 to 79 and moves the rest 64 bytes later, leaving
			// a gap at 80 to 143. A 137-byte record fills tmp up to byte 200, the last byte of the
			// 201-byte buffer, and every record is written back at 201 bytes.
			int count = countRecords("evection");
			tmp = new byte[201];
			for (int i = 1; i <= count; i++) {
				index = DatabaseBackup.getRecordFromStore("evection", i);
				// 前80字节不动, 其余后移64字节
				for (int j = 0; j < 80; j++) {
					tmp[j] = index[j];
				}
				for (int j = 80; j < index.length; j++) {
					tmp[j + 64] = index[j];
				}
				DatabaseBackup.setRecordInStore("evection", i, tmp);
			}
		} catch (Exception ex) {
			// Any failure here is only printed; upgradeDatabase then goes on to set its flag.
			ex.printStackTrace();
		}
	}
}
