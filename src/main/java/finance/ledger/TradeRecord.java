/*
 * Stores one investment-ledger entry as a fixed 23-byte record in the "investaudit" store and
 * keeps a date-sorted index of entries. saveRecord stores a new entry and inserts a 6-byte index
 * entry (account, date, record number) so that newer dates come first. It reuses a freed record
 * number when one exists, and it overwrites the oldest entry when the index is full. applyTrade
 * uses the type code to reverse an entry's effect on the investment account, holding, fund, bond,
 * policy, savings account and year/month reports. It then drops the entry from the index and
 * pushes its number onto the free list that saveRecord pops from. encode and loadRecord share one
 * byte layout, and typeNames and getDescription map the same type codes to display text.
 */
package finance.ledger;

import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class TradeRecord {
    /**
     * Number of this entry in the "investaudit" store. It is also the last two bytes of its 6-byte
     * entry in index record 27, and the value pushed onto the free list in index record 28.
     */
    private short recordId=0;
    private byte type=0;          // 操作类型
    private short accountId=0;         // 资金账户编号
    private short holdingId=0;     // 被操作对象编号
    private int extraAmount=0; // 附加金额
    private int quantity=0;        // 交易数量
    private int amount=0;      // 发生金额
    private short savingsId=0;         // 存管账号
    private short linkId=0;               // 审计记录号，可为0
    /**
     * Trade date. Its packed form orders the index, and it selects the year and month reports that
     * applyTrade adjusts.
     */
    private CalendarDate date=null;

    /**
     * Column header for lists of entries, in the same order toString prints them: type name,
     * amount, description.
     */
    public static String header=" 交易  金额/数量  名称 ";

    public TradeRecord() {
    }

    /**
     * Builds an entry by decoding the stored record with this number, so that record must already
     * exist in the store.
     */
    public TradeRecord(short id){
        loadRecord(id);
    }

    /**
     * Fills every field from the arguments, chooses a record number and stores the 23-byte form,
     * then inserts a matching index entry. Returns a fixed success message.
     */
    public final String saveRecord(byte atype,
                             short account,
                             short object,
                             int extra,
                             int quantity,
                             int amount,
                             short bank,
                             short link,
                             CalendarDate adate){
        type=atype;
        accountId=account;
        holdingId=object;
        extraAmount=extra;
        this.quantity=quantity;
        this.amount=amount;
        savingsId =bank;
        linkId =link;
        date=adate;
        //查时间序目录表，第一项留空以便插入
        byte[] timelist=new byte[finance.state.AppState.model.maxCredit*6+6];
        // The returned count is treated as the number of index bytes copied, so entries occupy
        // offsets 6 up to 6+length.
        int length=DatabaseBackup.readRecord("index", 27 ,timelist,6);
        int i=0;
        int full=0;
        // When the index is full, the last entry sits at offset length and, with newest dates
        // first, holds the oldest date. Its record number (at length+4) is taken over, and its
        // first byte is set to -1 so the insert loop stops before it. writeRecord then stores the
        // new data under that number.
        if(length>=finance.state.AppState.model.maxCredit*6){//目录已满，覆盖最旧的记录
            full=1;
            this.recordId=(short)ValueCodec.readLong(timelist,length+4,2);
            timelist[length]=-1;
            this.writeRecord();
        }else{
            byte[] audinfo;
            int id;
            // Index record 28 is a stack of freed 2-byte record numbers. The first one is popped
            // by writing back everything after it, and the entry is stored under that number. With
            // no free number, the entry is appended and the store returns its new number.
            if((audinfo=DatabaseBackup.getRecordFromStore("index", 28 ))!=null){//重用已删除的记录号
                int reused=(int)ValueCodec.readLong(audinfo,0,2);
                DatabaseBackup.setRecordRange("index", 28 ,audinfo,2,audinfo.length-2);
                DatabaseBackup.setRecordInStore("investaudit",reused,this.encode());
                id=reused;
            }else{
                id=DatabaseBackup.appendRecord("investaudit",this.encode());
            }
            this.recordId=(short)id;
        }
        //前移日期较晚的索引项，找到插入位置
        int pos=this.date.toPacked();
        while(true){
            i+=6;
            if(i>=timelist.length||timelist[i]==-1
                    ||new CalendarDate((short)ValueCodec.readLong(timelist,i+2,2)).toPacked()<=pos){
                break;
            }
            for(int j=0;j<6;j++){
                timelist[i-6+j]=timelist[i+j];
            }
        }
        // After the loop, i-6 is the slot left free by the last move, or slot 0 when no entry
        // moved. The entry written is account number, date, record number, 2 bytes each.
        i-=6;
        ValueCodec.writeShortAt(this.accountId,timelist,i);
        ValueCodec.writeShortValued(this.date ,timelist,i+2);
        ValueCodec.writeShortAt(this.recordId ,timelist,i+4);
        // A full index writes back only length bytes, which drops the marked oldest slot at the
        // end. Otherwise the list grows by one entry.
        if(full==1){
            DatabaseBackup.setRecordRange("index", 27 ,timelist,0,length);
        }else if(full==0){
            DatabaseBackup.setRecordRange("index", 27 ,timelist,0,length+6);
        }
        return "  操作成功完成!";
    }


    //撤销该笔交易对账户的影响并删除记录
    public final String applyTrade(){
        // Each type code reverses its own set of changes. A failed check returns its message
        // before anything is written. Each completed path saves the investment account unless it
        // was set to null, deletes the linked transfer when linkId is positive, and removes this
        // entry from the index.
        short budgetIndex = 315;
        InvestAccount account=new InvestAccount(this.accountId);
        Account bankAccount = null;
        // bankAccount exists only for a positive savingsId; the branches that credit or debit it
        // expect the record to carry one.
        if(this.savingsId >0){
            bankAccount = new Account(this.savingsId );
        }
        Holding holding;
        switch (this.type){
            case 0://null
                break;
            // Undoes a buy by taking the bought quantity and cost out of the holding and returning
            // the cost to cash. The holding's calcCommission value is taken off the market value
            // before the change and the new value added after, so the account follows the holding.
            // Cases 2 and 4, and the fund cases with marketAmount, repeat this pattern.
            case 1://buy
                holding=new Holding(this.holdingId);
                if(holding.getQuantity()<this.quantity){
                    return "没这么多股票,可能已经卖出!";
                }
                account.setMarketValue(
                    account.getMarketValue()-holding.calcCommission());
                holding.setQuantity(holding.getQuantity()-this.quantity);
                holding.setAmount(holding.getAmount()-this.amount);
                account.setBalance(account.getBalance() + this.amount);
                account.setMarketValue(
                    account.getMarketValue()+holding.calcCommission());
                holding.save();
                // An emptied holding is closed. The account is saved here and set to null so the
                // final save is skipped.
                if(holding.getQuantity()==0){//股票卖出光
                    account.save();
                    holding.close();
                    account = null;
                }
                break;
            // Undoes a sale by returning the shares and taking the proceeds back out of cash and
            // the realized amount. When the restored quantity equals the trade quantity, the
            // holding had none left, so its record and profit entry are removed.
            case 2://sold
                if(account.getBalance() < this.amount){
                    return "资金账户余额不足！";
                }
                holding=new Holding(this.holdingId);
                account.setMarketValue(
                    account.getMarketValue()-holding.calcCommission());
                holding.setQuantity(holding.getQuantity()+this.quantity);
                holding.setRealizedAmount(holding.getRealizedAmount()-this.amount);//逐笔实现盈亏
                if(holding.getQuantity()==this.quantity){
                    holding.deleteRecord();
                    InvestProfit.remove(this.accountId,this.holdingId);
                }
                holding.save();
                account.setBalance(account.getBalance() - this.amount);
                account.setMarketValue(
                    account.getMarketValue()+holding.calcCommission());
                break;
            // Takes the dividend back out of cash and out of the holding's realized amount,
            // refusing if cash is short.
            case 3://股派息
                if(account.getBalance() < this.amount){
                    return "资金账户余额不足！";
                }
                account.setBalance(account.getBalance() - this.amount);
                holding=new Holding(this.holdingId);
                holding.setRealizedAmount(holding.getRealizedAmount()-this.amount);//逐笔实现盈亏
                holding.save();
                break;
            // Sets the holding's price to extraAmount and takes the added shares back out, keeping
            // market value in step.
            case 4://sent
                holding=new Holding(this.holdingId);
                //原来市值减少,成本调整,价格调整,保存
                account.setMarketValue(
                    account.getMarketValue()-holding.calcCommission());
                holding.setPrice(this.extraAmount);
                holding.setQuantity(holding.getQuantity()-this.quantity);
                holding.save();
                account.setMarketValue(
                    account.getMarketValue()+holding.calcCommission());
                break;
            // Profit and loss only moved cash, so undoing them applies the amount with the
            // opposite sign.
            case 5://profit
                account.setBalance(account.getBalance() - this.amount);
                break;
            case 6://loss
                account.setBalance(account.getBalance() + this.amount);
                break;
            // Money that came from the savings account goes back there, and the cash balance and
            // cost basis drop. The reports get the negative amount under row 315 for account type
            // 3 and row 317 for other types.
            case 7://转入
                if(account.getBalance() < this.amount){
                    return "资金账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance() +
                                                        this.amount);
                bankAccount.persist();
                account.setBalance(account.getBalance() - this.amount);
                account.setCostBasis(account.getCostBasis()- this.amount);
                budgetIndex = 315;
                if(account.getAccountType() != 3){
                    budgetIndex = 317;
                }
                new YearReport(date).
                    addAmount(budgetIndex, - this.amount);
                new MonthReport(date).
                    setValueAndSave(budgetIndex, - this.amount);
                break;
            // Mirror of case 7. The savings account must cover the amount, and rows 314 and 316
            // are used instead.
            case 8://转出
                if(bankAccount.isShortOf(this.amount)){
                    return "存管账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance() - this.amount);
                bankAccount.persist();
                account.setBalance(account.getBalance()+ this.amount);
                account.setCostBasis(account.getCostBasis()+ this.amount);
                budgetIndex = 314;
                if(account.getAccountType() != 3){
                    budgetIndex = 316;
                }
                new YearReport(date).
                    addAmount(budgetIndex, - this.amount);
                new MonthReport(date).
                    setValueAndSave(budgetIndex, - this.amount);
                break;
            // Takes the amount back out of cash, refusing if the balance is short.
            case 9:
                if(account.getBalance() < this.amount){
                    return "资金账户余额不足！";
                }
                account.setBalance(account.getBalance() - this.amount);
                break;
            // This type changes no balance; only the index entry and any linked transfer are
            // removed.
            case 10://不用入
                break;
            // Settles the linked audit entry and cancels the policy. linkId is cleared so the
            // final transfer deletion is skipped, and account is set to null so it is not saved.
            case 11:
                InsurancePolicy policy=new InsurancePolicy(this.holdingId);
                AuditEntry auditRecord = new AuditEntry(
                    this.linkId);
                auditRecord.settle();
                this.linkId =0;
                policy.cancelPolicy();
                account = null;
                break;
            // The operation count drops but never below 1, and sum insured and cost basis fall.
            // For status 1, cash value and market value fall as well. The amount goes back to the
            // savings account and the linked audit entry is settled.
            case 12:
                policy=new InsurancePolicy(this.holdingId);
                if(policy.getStatus()== 1){
                    if(policy.getOperationCount()>1){
                        policy.setOperationCount(
                            (short) (policy.getOperationCount()-1));
                    }
                    policy.setSumInsured(policy.getSumInsured()-this.amount);
                    policy.setCashValue(policy.getCashValue()-this.amount);
                    account.setCostBasis(account.getCostBasis()-this.amount);
                    account.setMarketValue(account.getMarketValue()-this.amount);
                }else{
                    if(policy.getOperationCount()>1){
                        policy.setOperationCount(
                            (short) (policy.getOperationCount()-1));
                    }
                    policy.setSumInsured(policy.getSumInsured()-this.amount);
                    account.setCostBasis(account.getCostBasis()-this.amount);
                }
                policy.saveToStore();
                auditRecord = new AuditEntry(
                    this.linkId);
                auditRecord.settle();
                this.linkId =0;
                bankAccount.setBalance(bankAccount.getBalance() +
                                                        this.amount);
                bankAccount.persist();
                break;
            // The savings account must cover the amount. extraAmount is added to cash value and
            // market value, and the amount is taken off the total claimed.
            case 13:
                if(bankAccount.isShortOf(this.amount)){
                    return "资金账户余额不足！";
                }
                policy=new InsurancePolicy(this.holdingId);
                policy.setCashValue(policy.getCashValue()+this.extraAmount);
                policy.setTotalClaimed(policy.getTotalClaimed()-this.amount);
                policy.saveToStore();
                account.setMarketValue(account.getMarketValue()+this.extraAmount);
                auditRecord = new AuditEntry(
                    this.linkId);
                auditRecord.settle();
                this.linkId =0;
                break;
            case 14://not deposit into account
                break;
            case 15://not deposit into account
                break;
            // Undone only if the bond still holds at least the trade quantity. The bond is closed,
            // the account is not saved, and the amount goes back to savings with report row 311.
            case 16:
                BondAccount bond=new BondAccount(this.holdingId);
                if(bond.getCount()< this.quantity){
                    return "面值不足,可能已经部分兑付!";
                }
                bond.close();
                account = null;
                bankAccount.setBalance(bankAccount.getBalance() + this.amount);
                bankAccount.persist();
                new YearReport(date).
                    addAmount((short) 311, - this.amount);
                new MonthReport(date).
                    setValueAndSave((short) 311, - this.amount);
                break;
            // The amount comes back out of savings and the bond's holdings, the cost basis rises,
            // and row 310 is reduced.
            case 17:
                if(bankAccount.isShortOf(this.amount)){
                    return "资金账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance()- this.amount);
                bankAccount.persist();
                bond=new BondAccount(this.holdingId);
                bond.setHoldings(bond.getHoldings()-this.amount);
                bond.saveBond();
                account.setCostBasis(account.getCostBasis()+this.amount);
                new YearReport(date).
                    addAmount((short) 310, - this.amount);
                new MonthReport(date).
                    setValueAndSave((short) 310, - this.amount);
                break;
            // Restores count and holdings. If the restored count equals the trade quantity, the
            // bond had been emptied, so it is dropped from its index and the profit table. Market
            // value rises by the quantity here.
            case 18:
                if(bankAccount.isShortOf(this.amount)){
                    return "资金账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance()- this.amount);
                bankAccount.persist();
                bond=new BondAccount(this.holdingId);
                bond.setCount(bond.getCount()+this.quantity);
                bond.setHoldings(bond.getHoldings()-this.amount);
                if(bond.getCount()==this.quantity){//全部删除
                    bond.removeFromIndex();
                    InvestProfit.remove(this.accountId,this.holdingId);
                }
                bond.saveBond();
                account.setCostBasis(account.getCostBasis()+this.amount);
                account.setMarketValue(account.getMarketValue()+this.quantity);
                new YearReport(date).
                    addAmount((short) 310, - this.amount);
                new MonthReport(date).
                    setValueAndSave((short) 310, - this.amount);
                break;
            // Needs the shares still held. Savings get the amount back, while shares, fund amount
            // and cost basis fall. An emptied fund is saved, removed and kept out of the final
            // save.
            case 19:
                Fund fund= new Fund(this.holdingId);
                if(fund.getShares()< this.quantity){
                    return "份额不足,可能中间有赎回操作!";
                }
                bankAccount.setBalance(bankAccount.getBalance() + this.amount);
                bankAccount.persist();
                account.setMarketValue(account.getMarketValue()-fund.marketAmount());
                fund.setShares(fund.getShares()-this.quantity);
                fund.setAmount(fund.getAmount()-this.amount);
                account.setCostBasis(account.getCostBasis() - this.amount);
                account.setMarketValue(account.getMarketValue()+fund.marketAmount());
                fund.save();
                if(fund.getShares()==0){
                    account.save();
                    fund.remove();
                    account = null;
                }
                new YearReport(date).
                    addAmount((short) 313, - this.amount);
                new MonthReport(date).
                    setValueAndSave((short) 313, - this.amount);
                break;
            // Savings pay the amount back, shares return and the accumulated amount drops. A fund
            // whose shares now equal the trade quantity had none, so its record and profit entry
            // are removed.
            case 20:
                if(bankAccount.isShortOf(this.amount)){
                    return "资金账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance() - this.amount);
                bankAccount.persist();
                fund=new Fund(this.holdingId);
                //原来市值减少,存管减,市值调整,数量加,成本调整,保存
                account.setMarketValue(account.getMarketValue()-fund.marketAmount());
                fund.setShares(fund.getShares()+this.quantity);
                fund.setAccumulated(fund.getAccumulated()-this.amount);
                if(fund.getShares()==this.quantity){//全部申购
                    fund.deleteRecord();
                    InvestProfit.remove(this.accountId,this.holdingId);
                }
                fund.save();
                account.setCostBasis(account.getCostBasis() + this.amount);
                account.setMarketValue(account.getMarketValue()+fund.marketAmount());
                new YearReport(date).
                    addAmount((short) 312, - this.amount);
                new MonthReport(date).
                    setValueAndSave((short) 312, - this.amount);
                break;
            // The amount paid to savings is taken back and removed from the fund's accumulated
            // amount, and the cost basis rises.
            case 21:
                if(bankAccount.isShortOf(this.amount)){
                    return "资金账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance()- this.amount);
                bankAccount.persist();
                account.setCostBasis(account.getCostBasis()+ this.amount);
                fund = new Fund(this.holdingId);
                fund.setAccumulated(fund.getAccumulated() - this.amount);
                fund.save();
                break;
            // Sets the fund value to extraAmount and removes the added shares, keeping market
            // value in step with marketAmount.
            case 22:
                fund= new Fund(this.holdingId);
                account.setMarketValue(account.getMarketValue()-fund.marketAmount());
                fund.setValue(this.extraAmount);
                fund.setShares(fund.getShares()-this.quantity);
                fund.save();
                account.setMarketValue(account.getMarketValue()+fund.marketAmount());
                break;
            case 23://转出基金
                break;
            case 24://转入基金
                break;
            // Moves only savings and cost basis, with report row 316; no fund is touched.
            case 25://现金分红
                if(bankAccount.isShortOf(this.amount)){
                    return "资金账户余额不足！";
                }
                bankAccount.setBalance(bankAccount.getBalance() - this.amount);
                bankAccount.persist();
                account.setCostBasis(account.getCostBasis()+ this.amount);
                new YearReport(date).
                    addAmount((short) 316, - this.amount);
                new MonthReport(date).
                    setValueAndSave((short) 316, - this.amount);
                break;
        }
        if(account != null){
            account.save();
        }
        // Cases 11, 12 and 13 clear linkId after settling their audit entry, so only the other
        // types delete a linked transfer here.
        if(this.linkId >0){
            Transfer.deleteRecord(this.linkId);
        }
        this.removeFromIndex();
        return "  操作成功完成!";
    }

    /**
     * Each index entry whose record number matches is removed by moving later entries down one
     * slot. The write then keeps all but the last 6 bytes, so the stored index shrinks by one
     * entry.
     */
    private void removeFromIndex(){
        byte[] indexArray =
            DatabaseBackup.getRecordFromStore("index", 27 );
        for(int i=0; i<indexArray.length/6; i++){
            if(ValueCodec.readLong(indexArray, i*6+4, 2)==
                                                 this.recordId){
                for(int j=i; j<indexArray.length/6-1;j++){
                    for(int k=0;k<6;k++){
                        indexArray[j*6+k]=indexArray[j*6+6+k];
                    }
                }
            }
        }
        DatabaseBackup.setRecordRange("index", 27 ,
                         indexArray, 0, indexArray.length - 6);
        //记录号放入空闲表以便重用
        byte[] array2 =
                new byte[DatabaseBackup.getRecordSize2("index", 28 ) + 2];
        // The free list is read in at offset 2 so the freed number can go in front, making it the
        // next number saveRecord pops. A read count of 1 is treated as an empty list.
        int length2 = DatabaseBackup.readRecord("index", 28 , array2, 2);
        if (length2 == 1) {
            length2 = 0;
        }
        ValueCodec.writeShortAt(this.recordId, array2, 0);
        DatabaseBackup.setRecordRange("index", 28 ,
                         array2, 0, length2 + 2);
    }

    public final void writeRecord(){
        DatabaseBackup.setRecordInStore("investaudit", this.recordId, this.encode());
    }

    /**
     * Layout: type at 0, account at 1, holding at 3, extraAmount at 5, quantity at 9, amount at
     * 13, savingsId at 17, linkId at 19, date at 21. Shorts take 2 bytes and ints 4, 23 bytes in
     * all. loadRecord reads the same offsets, so the two must change together.
     */
    private byte[] encode(){
        byte[] array=new byte[23];
        array[0]=this.type;
        ValueCodec.writeShortAt(this.accountId,array,1);
        ValueCodec.writeShortAt(this.holdingId,array,3);
        ValueCodec.writeInt(this.extraAmount,array,5);
        ValueCodec.writeInt(this.quantity,array,9);
        ValueCodec.writeInt(this.amount,array,13);
        ValueCodec.writeShortAt(this.savingsId,array,17);
        ValueCodec.writeShortAt(this.linkId,array,19);
        ValueCodec.writeShortValued(this.date,array,21);
        return array;
    }

    /**
     * Decodes the stored bytes for id with encode's offsets, narrowing each readLong result back
     * to short or int.
     */
    public final void loadRecord(short id){
        byte[] array=DatabaseBackup.getRecordFromStore("investaudit", id);
        this.recordId=id;
        this.type=array[0];
        this.accountId =(short)ValueCodec.readLong(array,1,2);
        this.holdingId =(short)ValueCodec.readLong(array,3,2);
        this.extraAmount=(int)ValueCodec.readLong(array,5,4);
        this.quantity=(int)ValueCodec.readLong(array,9,4);
        this.amount=(int)ValueCodec.readLong(array,13,4);
        this.savingsId=(short)ValueCodec.readLong(array,17,2);
        this.linkId=(short)ValueCodec.readLong(array,19,2);
        this.date=new CalendarDate((short)ValueCodec.readLong(array,21,2));
    }

    public final void reload(short id){
        loadRecord(id);
    }

    /**
     * One list line: type name, amount formatted by formatCents, and the name from getDescription.
     */
    public final String toString(){
        return " "+this.typeName()+" "+ValueCodec.formatCents(amount)+
            " "+this.getDescription();
    }

    /**
     * Creates the investaudit store and closes it at once, leaving it empty for appendRecord.
     */
    public static void createLog() {
        System.out.println("创建交易流水....");
        DatabaseBackup.closeStore(DatabaseBackup.createStore(
            "investaudit"));
    }

    /**
     * type indexes typeNames directly, so a code outside 0 to 25 raises
     * ArrayIndexOutOfBoundsException.
     */
    public final String typeName(){
        return typeNames[type];
    }

    /**
     * Takes the name from the object the type refers to: the holding for stock types, the
     * investment account for cash movements, and the policy, bond or fund for their types. Codes
     * 0, 9, 10, 23, 24 give an empty string.
     */
    public final String getDescription(){
        String desc="";
        switch(this.type){
            case 0:
                break;
            case 1://买入股票,holdingId索引股票
            case 2://卖出股票
            case 3://派息
            case 4:
                desc=new Holding(this.holdingId).getName();
                break;
            case 5://利润
            case 6://亏损
            case 7://转入
            case 8://转出
            case 25://现金分红
                desc=new InvestAccount(this.accountId).getName();
                break;
            case 10:
                break;
            case 11://投保
            case 12://缴保
            case 13:
            case 14://领取保单分红
            case 15:
                InsurancePolicy ip=new InsurancePolicy(this.holdingId);
                desc=ip.getPolicyName();
                break;
            case 16:
            case 17:
            case 18://兑付
                desc=new BondAccount(this.holdingId).getName();
                break;
            case 19:
            case 20:
            case 21://分红
            case 22://转投
                desc=new Fund(this.holdingId).getName();
                break;
            case 23:
                break;
            case 24:
                break;
        }
        return desc;
  }

  /**
   * 类型字符串数组
   */

  private static String[] typeNames;
  static {
    // One name per type code from 0 to 25, matching the codes applyTrade and getDescription switch
    // on.
    typeNames=new String[26];
    typeNames[0]="无此交易";
    typeNames[1]="股票买入";
    typeNames[2]="卖出股票";
    typeNames[3]="分红派息";
    typeNames[4]="送转增派";
    typeNames[5]="投资收益";
    typeNames[6]="投资损失";
    typeNames[7]="资金转入";
    typeNames[8]="资金转出";
    typeNames[9]="计息";
    typeNames[10]="利息税";
    typeNames[11]="投保";
    typeNames[12]="缴保费";
    typeNames[13]="保险领取";
    typeNames[14]="保险分红";
    typeNames[15]="保险理赔";
    typeNames[16]="购买债券";
    typeNames[17]="债券计息";
    typeNames[18]="兑付债券";
    typeNames[19]="基金申购";
    typeNames[20]="基金赎回";
    typeNames[21]="现金分红";
    typeNames[22]="分红再投资";
    typeNames[23]="基金转出";
    typeNames[24]="基金转入";
    typeNames[25]="现金分红";
  }

public final byte getType() {
      return type;
    }

  public final void setType(byte type) {
      this.type = type;
    }

public final int getExtraAmount() {
      return extraAmount;
    }

public final int getQuantity() {
      return quantity;
    }

public final int getAmount() {
      return amount;
    }

public final CalendarDate getDate() {
      return date;
    }

public final short getRecordId() {
      return recordId;
    }

}
