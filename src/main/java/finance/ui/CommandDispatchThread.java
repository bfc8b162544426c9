/*
 * Runs one FormController handler on a worker thread, chosen by the current
 * FormController.formMode, with two values routed to ScreenNavigator instead: 3010 navigates and
 * any unlisted value closes the screen. Each handler reads and writes FormController state itself;
 * this class only chooses which one runs. Exceptions from a handler are printed and swallowed, and
 * FormController.mode is set to 0 after the switch whichever case ran.
 */
package finance.ui;

import finance.controller.ScreenNavigator;

/**
 * Central command dispatch — routes execution
 * to the handler for the current state.
 */
final class CommandDispatchThread extends Thread
{
    /**
     * Runs the handler for the current formMode value. Several values share a handler (1 and 3000, 2
     * and 3001, 8 and 9, 10 and 11, 39 and 40), so changing one of them affects both.
     */
    public final void run()
    {
        // The try covers the whole switch, so an Exception from any handler is printed below
        // instead of ending the thread before mode is reset; an Error is not caught and would skip
        // that reset.
        try {
        // formMode is read once when the switch starts, so a value written by another thread while
        // a handler runs does not change which handler this run uses. Matching is by exact value,
        // so the order of the cases does not matter.
        switch (FormController.formMode) {
        case 1:
        case 3000:
            FormController.saveBudgetLimit();
            break;
        case 2:
        case 3001:
            FormController.submitEntry();
            break;
        // 3 has no case here, so formMode 3 reaches the default, though DateQueryThread reports
        // its result for 3 and 3002.
        case 4:
            FormController.collectQueryArgs();
            break;
        case 5:
            FormController.queryPeriod();
            break;
        // Example: formMode 9 falls through from case 8 to submitUnifiedCalc, then breaks to the
        // mode reset.
        case 8:
        case 9:
            FormController.submitUnifiedCalc();
            break;
        case 10:
        case 11:
            FormController.submitRecordByType();
            break;
        // Values 12 to 16 and 21 to 27 each map to one handler; 17 to 20 have no case and reach
        // the default.
        case 12:
            FormController.saveInvestRecord();
            break;
        case 13:
            FormController.submitInstallment();
            break;
        case 14:
            FormController.submitLoanCreation();
            break;
        case 15:
            FormController.addTrip();
            break;
        case 16:
            FormController.submitTripEntry();
            break;
        case 21:
            FormController.addInvestment();
            break;
        case 22:
            FormController.addInvestmentDetail();
            break;
        case 23:
            FormController.addFund2();
            break;
        case 24:
            FormController.recordFund();
            break;
        case 25:
            FormController.buyStock();
            break;
        case 26:
            FormController.recordStock();
            break;
        case 27:
            FormController.calcDeposit();
            break;
        case 29:
            FormController.showBudget();
            break;
        case 30:
            FormController.addBudgetEntry();
            break;
        case 31:
            FormController.saveExpense();
            break;
        case 32:
            FormController.addSavingsAccount();
            break;
        case 33:
            FormController.removeSavingsAccount();
            break;
        case 34:
            FormController.calculateSavingsInfo();
            break;
        // Values 28, 35 and 38 have no case in this block and reach the default, which closes the
        // screen.
        case 36:
            FormController.connectDataFeederAndRegisterCodeTable();
            break;
        case 37:
            FormController.addReminder();
            break;
        case 39:
        case 40:
            FormController.submitAsset();
            break;
        case 41:
            FormController.renameSubject2();
            break;
        case 42:
            FormController.deleteRecord();
            break;
        case 43:
            FormController.mergeSubject();
            break;
        // The block from 206 to 221 calls the handlers whose names start with valid, with 218
        // running addInstitution; 219, 220 and 222 to 228 have no case.
        case 206:
            FormController.validAddSubject();
            break;
        case 207:
            FormController.validEditSubject();
            break;
        case 208:
            FormController.validDeleteSubject();
            break;
        case 209:
            FormController.validAddMonitor();
            break;
        case 210:
            FormController.validEditPlan();
            break;
        case 211:
            FormController.validDeletePlan();
            break;
        case 212:
            FormController.validAddInvestment();
            break;
        case 213:
            FormController.validEditInvestment();
            break;
        case 214:
            FormController.validDeleteInvestment();
            break;
        case 215:
            FormController.validAddCategory();
            break;
        case 216:
            FormController.validEditCategory();
            break;
        case 217:
            FormController.validDeleteCategory();
            break;
        case 218:
            FormController.addInstitution();
            break;
        case 221:
            FormController.validRateSetting();
            break;
        // 229 is the last value below 1000 that has a case.
        case 229:
            FormController.runInsertTest();
            break;
        // Values from 1000 to 1100 are listed sparsely; for example 1001 to 1004 and 1006 reach
        // the default.
        case 1000:
            FormController.queryByDate();
            break;
        case 1005:
            FormController.deleteAccount();
            break;
        case 1007:
            FormController.saveAccountChanges();
            break;
        case 1008:
            FormController.queryTotal();
            break;
        case 1010:
            FormController.addDeposit();
            break;
        case 1011:
            FormController.computeResult();
            break;
        case 1012:
            FormController.submitRefund();
            break;
        case 1013:
            FormController.submitWithdrawal();
            break;
        case 1015:
            FormController.submitTransfer();
            break;
        case 1020:
            FormController.submitEditAmount();
            break;
        case 1021:
            FormController.submitRepayment();
            break;
        case 1022:
            FormController.submitRenewal();
            break;
        case 1023:
            FormController.submitWriteOff();
            break;
        case 1025:
            FormController.saveCashIn();
            break;
        case 1026:
            FormController.saveCashOut();
            break;
        case 1028:
            FormController.submitPayment();
            break;
        case 1030:
            FormController.submitCashValue();
            break;
        case 1031:
            FormController.submitLoan();
            break;
        case 1033:
            FormController.saveInstitution();
            break;
        case 1034:
            FormController.queryInterest();
            break;
        case 1038:
            FormController.addFlow();
            break;
        case 1040:
            FormController.queryInvestment();
            break;
        case 1041:
            FormController.queryInvestmentByDate();
            break;
        case 1042:
            FormController.updateInvestment();
            break;
        case 1044:
            FormController.updateTrip();
            break;
        case 1046:
            FormController.submitFund();
            break;
        case 1050:
            FormController.addFund();
            break;
        case 1052:
            FormController.queryFund();
            break;
        case 1053:
            FormController.doStockTrade();
            break;
        case 1057:
            FormController.updateStock();
            break;
        case 1059:
            FormController.queryPrice();
            break;
        case 1060:
            FormController.queryTotal2();
            break;
        case 1064:
            FormController.saveAccountEntry();
            break;
        case 1066:
            FormController.updateSavingsAccount();
            break;
        case 1091:
            FormController.updateReminder();
            break;
        case 1092:
            FormController.submitCalcQuery();
            break;
        case 1093:
            FormController.submitValuation();
            break;
        case 1095:
            FormController.submitEditInfo();
            break;
        case 1099:
            FormController.queryStatement();
            break;
        case 1100:
            FormController.submitAmountQuery();
            break;
        // The block from 3005 to 3024 skips 3022, which reaches the default like any other
        // unlisted value.
        case 3005:
            FormController.register();
            break;
        case 3006:
            FormController.rebuild();
            break;
        case 3007:
            FormController.startSending();
            break;
        case 3008:
            FormController.startReceiving();
            break;
        case 3009:
            FormController.startConverting();
            break;
        case 3010:
            // Unlike every other listed case, 3010 calls ScreenNavigator.navigate with the fixed
            // arguments 2, 1 and 0 instead of a FormController handler.
            ScreenNavigator.navigate((short) 2, (short) 1, (short) 0);
            break;
        case 3011:
            FormController.login();
            break;
        case 3012:
            FormController.calculateInterest();
            break;
        case 3013:
            FormController.calculateTax();
            break;
        case 3014:
            FormController.calculateYield();
            break;
        case 3015:
            FormController.calculateMortgage();
            break;
        case 3016:
            // 3016 runs nothing but still counts as handled: it does not close the screen and only
            // reaches the mode reset.
            break;
        case 3017:
            FormController.saveCoreParameter();
            break;
        case 3018:
            FormController.submitExpenseChart();
            break;
        case 3019:
            FormController.submitIncomeChart();
            break;
        case 3020:
            FormController.submitCategoryChart();
            break;
        case 3021:
            FormController.continueStartup();
            break;
        case 3023:
            FormController.saveSettings();
            break;
        case 3024:
            FormController.savePassword();
            break;
        // Any formMode value not listed, including gaps such as 6, 7 and 1001, closes the screen
        // instead of running a handler. A new mode needs its own case, or it ends up here.
        default:
            // The arguments 2 and 3 are passed as shorts; after closing, mode is still reset
            // below.
            ScreenNavigator.closeScreen((short) 2, (short) 3);
            break;
        }
        } catch (Exception e) {
            // Only the stack trace is printed; nothing is shown to the user, and whatever shared
            // state the handler changed before failing stays as it is.
            e.printStackTrace();
        }
        // Runs after every case and after a caught Exception, so mode returns to 0 even when a
        // handler failed.
        FormController.mode = 0;
    }
}
