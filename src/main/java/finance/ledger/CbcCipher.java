/*
 * Wraps a single-block cipher in cipher block chaining, and also holds static helpers that read
 * and write the ledger's subject tables in the "km" and "index" record stores. Callers must call
 * init before processBlock, since init sets the direction and copies the IV into the chaining
 * state. The subject helpers share one layout: a subject code k owns a 12-byte name slot at
 * (k-1)*12 in km record 1 and a 2-byte code slot at (k-1)*2 in index record 1.
 * createDefaultSubjects fills both; deleteSubject later negates code slots.
 */
package finance.ledger;

import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import finance.util.crypto.BlockCipher;
import finance.util.crypto.CipherParameters;
import finance.util.crypto.DataLengthException;
import finance.util.crypto.KeyIvParameters;
import javax.microedition.rms.RecordStore;

/**
 * Encryption XORs each plaintext block into the running feedback before encrypting it. Decryption
 * XORs the decrypted block with the previous ciphertext block.
 */
public class CbcCipher implements BlockCipher {
   private BlockCipher cipher;
   private int blockSize;
   private byte[] iv;
   /**
    * feedback holds the last ciphertext block, or the IV right after reset; nextFeedback holds the
    * incoming ciphertext while a block is being decrypted.
    */
   private byte[] feedback;
   private byte[] nextFeedback;
   private boolean encrypting;

   public CbcCipher() {
   }

   public CbcCipher(BlockCipher cipher) {
      this.cipher = null;
      this.cipher = cipher;
      this.blockSize = cipher.getBlockSize();
      this.iv = new byte[this.blockSize];
      this.feedback = new byte[this.blockSize];
      this.nextFeedback = new byte[this.blockSize];
   }

   /**
    * The IV is copied before reset runs, because reset loads feedback from iv. Parameters without
    * an IV leave the previous iv contents in place, which are zeros on a fresh instance.
    */
   public void init(boolean encrypting, CipherParameters params) {
      this.encrypting = encrypting;
      if (params instanceof KeyIvParameters) {
         KeyIvParameters ivParam = (KeyIvParameters)params;
         byte[] iv = ivParam.getIv();
         if (iv.length != this.blockSize) {
            throw new IllegalArgumentException("initialisation vector must be the same length as block size");
         }

         System.arraycopy(iv, 0, this.iv, 0, iv.length);
         this.reset();
         this.cipher.init(encrypting, ivParam.getParameters());
      } else {
         this.reset();
         this.cipher.init(encrypting, params);
      }

   }

   public int getBlockSize() {
      return this.cipher.getBlockSize();
   }

   public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
      return this.encrypting ? this.encryptBlock(in, inOff, out, outOff) : this.decryptBlock(in, inOff, out, outOff);
   }

   /**
    * Sets the chain back to its start so the next block chains from the IV again; the clearing of
    * nextFeedback does not change results, because decryptBlock overwrites it before use.
    */
   public void reset() {
      System.arraycopy(this.iv, 0, this.feedback, 0, this.iv.length);
      byte[] buffer = this.nextFeedback;

      for(int i = 0; i < buffer.length; ++i) {
         buffer[i] = (byte)0;
      }

      this.cipher.reset();
   }

   /**
    * Only the input length is checked against blockSize; the inner cipher writes one block into
    * out at outOff.
    */
   private int encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
      if (inOff + this.blockSize > in.length) {
         throw new DataLengthException("input buffer too short");
      } else {
         for(int i = 0; i < this.blockSize; ++i) {
            this.feedback[i] ^= in[inOff + i];
         }

         int length = this.cipher.processBlock(this.feedback, 0, out, outOff);
         // The ciphertext just written becomes the chaining value for the next block, which
         // replaces the XORed plaintext in feedback.
         System.arraycopy(out, outOff, this.feedback, 0, this.feedback.length);
         return length;
      }
   }

   private int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
      if (inOff + this.blockSize > in.length) {
         throw new DataLengthException("input buffer too short");
      } else {
         // The ciphertext is saved before decryption, so the chain still works when in and out are
         // the same array and the block is decrypted in place.
         System.arraycopy(in, inOff, this.nextFeedback, 0, this.blockSize);
         int length = this.cipher.processBlock(in, inOff, out, outOff);

         for(int i = 0; i < this.blockSize; ++i) {
            out[outOff + i] ^= this.feedback[i];
         }

         // Swapping the arrays makes the saved ciphertext the new feedback without copying, and
         // reuses the old array as the next scratch buffer.
         byte[] tmp = this.feedback;
         this.feedback = this.nextFeedback;
         this.nextFeedback = tmp;
         return length;
      }
   }

   /**
    * Reads the idx-th 12-byte investment name from km record 3; for example idx 2 reads bytes 24
    * to 35.
    */
   public static String getInvestmentName(int idx) {
      byte[] buffer = DatabaseBackup.getRecordFromStore("km", 3);
      return ValueCodec.readStringLength(buffer, idx * 12, 12);
   }

   /**
    * Reads the 4-byte value for codeIndex from km record 5 at offset (codeIndex-1)*4, so codeIndex
    * 1 to 11 covers the 44 bytes that createDefaultSubjects writes.
    */
   public static int getCodeOffset(int codeIndex) {
      byte[] buffer = DatabaseBackup.getRecordFromStore("km", 5);
      // A record shorter than 44 bytes is widened to 44 bytes, with 10 written at byte 40 in the
      // eleventh slot, the same value createDefaultSubjects puts there. The widened record is
      // stored back before the read.
      if (buffer.length < 44) {
         buffer = new byte[44];
         DatabaseBackup.readRecord("km", 5, buffer, 0);
         ValueCodec.writeInt(10, buffer, 40);
         DatabaseBackup.setRecordInStore("km", 5, buffer);
      }

      return (int)ValueCodec.readLong(buffer, codeIndex - 1 << 2, 4);
   }

   /**
    * Type indexes 0 to 3 map to fixed strings. Index 4 and above read 12-byte names from km record
    * 4, so index 4 reads offset 0 and index 20 reads offset 192.
    */
   public static String getTypeName(int typeIndex) {
      switch (typeIndex) {
         case 0:
            return "出差结束";
         case 1:
            return "借款";
         case 2:
            return "报销";
         case 3:
            return "还款";
         default:
            byte[] names = DatabaseBackup.getRecordFromStore("km", 4);
            return ValueCodec.readStringLength(names, (typeIndex - 4) * 12, 12);
      }
   }

   /**
    * Returns false for codes below 20 other than 1 and 2, so 1, 2 and every code from 20 up count
    * as valid.
    */
   public static boolean isValidCode(int code) {
      return code < 20 && code != 1 && code != 2 ? false : true;
   }

   /**
    * Codes 275 to 300 give group 1 and codes below 19 give group 2. Other codes fall in blocks of
    * 16 starting at 19: code 35 gives (35-19)/16+3 = 4, and code 274 gives 15+3 = 18.
    */
   public static short getGroupIndex(short code) {
      if (code <= 300 && code >= 275) {
         return 1;
      } else if (code < 19) {
         return 2;
      } else {
         return (short)((code - 19) / 16 + 3);
      }
   }

   /**
    * Returns true for 291 to 300, for 1, 2 and 18, and for any code whose group is 18, which is
    * 259 to 274. These are the codes that addExtraSubjects writes.
    */
   public static boolean isSystemCode(short code) {
      if (code <= 300 && code > 290) {
         return true;
      } else if (code != 1 && code != 2 && code != 18 && getGroupIndex(code) != 18) {
         return false;
      } else {
         return true;
      }
   }

   public static boolean isCustomCode(short code) {
      return code < 275 ? false : true;
   }

   /**
    * Group 2 here matches every code below 275. Groups 3 to 18 use the same block formula as
    * getGroupIndex, and a group number of 19 or more matches only a code equal to it.
    */
   public static boolean belongsToGroup(short code, short groupIndex) {
      if (groupIndex == 1) {
         if (code >= 275 && code <= 300) {
            return true;
         }
      } else if (groupIndex == 2) {
         if (code < 275) {
            return true;
         }
      } else if (groupIndex < 19) {
         int groupCode = (code - 19) / 16 + 3;
         if (code >= 19 && groupCode == groupIndex) {
            return true;
         }
      } else if (code == groupIndex) {
         return true;
      }

      return false;
   }

   // Marks a subject as deleted by storing its code negated in the index record.
   public static String deleteSubject(int subjectSubCode) {
      // Slot idx covers bytes (idx-1)*2 and (idx-1)*2+1 of this record. The scan below looks only
      // inside the range of slots that the code can occupy.
      byte[] codeBytes = DatabaseBackup.getRecordFromStore("index", 1);
      int start;
      int end;
      // For codes 1 and 2 the loop has no match test, so it runs to end and returns the not-found
      // message.
      if (subjectSubCode < 3) {
         start = 1;
         end = 3;
      } else if (subjectSubCode < 19) {
         start = 3;
         end = 19;
      } else if (subjectSubCode < 275) {
         // For sub-subject codes this picks their block of 16; for example code 37 gives start
         // 19+16 = 35 and end 51.
         start = 19 + ((subjectSubCode - 19) / 16 << 4);
         end = start + 16;
      } else {
         start = 275;
         end = 301;
      }

      int idx = start;

      while(true) {
         // Group codes 3 to 18 are matched on the second byte of each slot, because their stored
         // short carries the added 256. Codes from 19 up are matched on the whole 2-byte value.
         if (idx >= end || subjectSubCode < 19 && subjectSubCode >= 3 && codeBytes[(idx << 1) - 1] == subjectSubCode
                 || subjectSubCode >= 19 && ValueCodec.readLong(codeBytes, idx - 1 << 1, 2) == subjectSubCode) {
            if (idx == end) {
               return "科目没找着！";
            } else if (subjectSubCode < 19 && subjectSubCode >= 3 && codeBytes[idx - 1 << 1] == 1) {
               return "存在子科目不能删除！";
            } else {
               // The negated code is written over the slot, the same form that
               // createDefaultSubjects uses for every unused slot.
               ValueCodec.writeShortAt((short)(-subjectSubCode), codeBytes, (idx << 1) - 2);
               if (subjectSubCode < 275 && subjectSubCode >= 19) {
                  int checkStart = start;

                  // This loop advances while a slot's first byte is negative; reaching end means
                  // every slot in the block is now negative.
                  for(int checkEnd = end; checkStart < checkEnd && codeBytes[checkStart - 1 << 1] < 0; ++checkStart) {
                  }

                  // No sub-subjects left: clear the parent group's "has children" flag
                  if (end == checkStart) {
                     // The block's group number is found with the same formula as getGroupIndex;
                     // for code 37 it is 4, so the scan of slots 3 to 18 clears the marker byte of
                     // the slot whose second byte is 4.
                     short groupCode = (short)((subjectSubCode - 19) / 16 + 3);
                     idx = 3;

                     while(idx < 19) {
                        if (codeBytes[(idx << 1) - 1] == groupCode) {
                           codeBytes[(idx << 1) - 2] = 0;
                        }

                        ++idx;
                     }
                  }
               }

               DatabaseBackup.setRecordInStore("index", 1, codeBytes);
               return "  操作成功完成!";
            }
         }

         ++idx;
      }
   }

   /**
    * Reads the 12-byte name for mainCode from km record 1, at offset (mainCode-1)*12.
    */
   public static String getMainName(int mainCode) {
      byte[] buffer = DatabaseBackup.getRecordFromStore("km", 1);
      return ValueCodec.readStringLength(buffer, (mainCode - 1) * 12, 12);
   }

   /**
    * name goes into buffer and the code into buffer1. Both use the unshifted key for the offset,
    * so the added 256 changes only the stored value and not the slot.
    */
   private static void putSubject(int key, String name, byte[] buffer, byte[] buffer1) {
      int saveKey = key;
      // Group codes 3..18 are stored with 256 added
      if (key >= 3 && key < 19) {
         key += 256;
      }

      ValueCodec.writeStringPadded(name, buffer, (saveKey - 1) * 12, 12);
      ValueCodec.writeShortAt((short)key, buffer1, saveKey - 1 << 1);
   }

   /**
    * These fixed codes are 291 to 296, 18 and 267 to 274, which are all codes that isSystemCode
    * accepts.
    */
   public static void addExtraSubjects(byte[] names, byte[] codes) {
      putSubject(291, "存款利息", names, codes);
      putSubject(292, "借出利息", names, codes);
      putSubject(293, "贷款坏账", names, codes);
      putSubject(294, "出差收入", names, codes);
      putSubject(295, "保险收入", names, codes);
      putSubject(296, "租赁收入", names, codes);
      putSubject(18, "系统支出", names, codes);
      putSubject(267, "信用卡罚息", names, codes);
      putSubject(268, "按揭还款", names, codes);
      putSubject(269, "银行卡费", names, codes);
      putSubject(270, "保险费", names, codes);
      putSubject(271, "贷款利息", names, codes);
      putSubject(272, "利息税", names, codes);
      putSubject(273, "出差亏损", names, codes);
      putSubject(274, "借出坏帐", names, codes);
   }

   /**
    * Rebuilds the subject tables from nothing. It writes km records 1 to 5 and then index records
    * 1, 2, 3 and 6.
    */
   public static void createDefaultSubjects() {
      System.out.println("创建科目....");
      RecordStore kmStore = DatabaseBackup.createStore("km");
      byte[] namesBuffer = new byte[3600];

      int i;
      for(i = 0; i < 5; ++i) {
         // Adds five empty placeholder records of 10 bytes each, which setRecord2 later fills as
         // records 1 to 5.
         DatabaseBackup.addRecordWithLength(kmStore, namesBuffer, 0, 10);
      }

      byte[] codesBuffer = new byte[600];

      // Every one of the 300 code slots starts as its own code negated, slot i holding -(i+1).
      // This is the deleted form, so only the subjects written below are live.
      for(i = 0; i < 300; ++i) {
         ValueCodec.writeShortAt((short)(-i - 1), codesBuffer, i << 1);
      }

      putSubject(1, "收入", namesBuffer, codesBuffer);
      putSubject(2, "支出", namesBuffer, codesBuffer);
      putSubject(3, "日常费用", namesBuffer, codesBuffer);
      putSubject(4, "生活费用", namesBuffer, codesBuffer);
      putSubject(5, "物品购置", namesBuffer, codesBuffer);
      putSubject(6, "出行交通", namesBuffer, codesBuffer);
      putSubject(7, "休闲娱乐", namesBuffer, codesBuffer);
      putSubject(8, "教育培训", namesBuffer, codesBuffer);
      putSubject(19, "食品类", namesBuffer, codesBuffer);
      putSubject(20, "蔬菜水果", namesBuffer, codesBuffer);
      putSubject(21, "肉蛋鱼", namesBuffer, codesBuffer);
      putSubject(22, "酱醋调料", namesBuffer, codesBuffer);
      putSubject(23, "酒水饮料", namesBuffer, codesBuffer);
      putSubject(24, "干果零食", namesBuffer, codesBuffer);
      putSubject(35, "物业", namesBuffer, codesBuffer);
      putSubject(36, "水电煤", namesBuffer, codesBuffer);
      putSubject(37, "有线电视", namesBuffer, codesBuffer);
      putSubject(38, "宽带", namesBuffer, codesBuffer);
      putSubject(39, "手机", namesBuffer, codesBuffer);
      putSubject(40, "固话", namesBuffer, codesBuffer);
      putSubject(41, "暖气", namesBuffer, codesBuffer);
      putSubject(42, "维修", namesBuffer, codesBuffer);
      putSubject(51, "衣服", namesBuffer, codesBuffer);
      putSubject(52, "电器", namesBuffer, codesBuffer);
      putSubject(53, "家具", namesBuffer, codesBuffer);
      putSubject(54, "家居用品", namesBuffer, codesBuffer);
      putSubject(55, "数码", namesBuffer, codesBuffer);
      putSubject(56, "器材", namesBuffer, codesBuffer);
      putSubject(57, "工具", namesBuffer, codesBuffer);
      putSubject(67, "汽油", namesBuffer, codesBuffer);
      putSubject(68, "停车费", namesBuffer, codesBuffer);
      putSubject(69, "出租车", namesBuffer, codesBuffer);
      putSubject(70, "公交车", namesBuffer, codesBuffer);
      putSubject(71, "保养维修", namesBuffer, codesBuffer);
      putSubject(72, "保险税费", namesBuffer, codesBuffer);
      putSubject(73, "过路过桥", namesBuffer, codesBuffer);
      putSubject(83, "外出就餐", namesBuffer, codesBuffer);
      putSubject(84, "旅游", namesBuffer, codesBuffer);
      putSubject(85, "娱乐", namesBuffer, codesBuffer);
      putSubject(86, "健身", namesBuffer, codesBuffer);
      putSubject(99, "书籍", namesBuffer, codesBuffer);
      putSubject(100, "培训", namesBuffer, codesBuffer);
      putSubject(101, "考证", namesBuffer, codesBuffer);
      putSubject(275, "工资", namesBuffer, codesBuffer);
      putSubject(276, "补贴", namesBuffer, codesBuffer);
      putSubject(277, "福利", namesBuffer, codesBuffer);
      putSubject(278, "年终奖", namesBuffer, codesBuffer);
      putSubject(279, "礼金", namesBuffer, codesBuffer);
      // namesBuffer holds 300 names of 12 bytes, or 3600 bytes, matching the 300 slots of
      // codesBuffer.
      addExtraSubjects(namesBuffer, codesBuffer);
      DatabaseBackup.setRecord2(kmStore, 1, namesBuffer);
      namesBuffer = new byte[64];
      DatabaseBackup.setRecord2(kmStore, 2, namesBuffer);
      namesBuffer = new byte[192];
      ValueCodec.writeStringPadded("保险", namesBuffer, 0, 12);
      ValueCodec.writeStringPadded("债券", namesBuffer, 12, 12);
      ValueCodec.writeStringPadded("基金", namesBuffer, 24, 12);
      ValueCodec.writeStringPadded("股票", namesBuffer, 36, 12);
      // The 192-byte record has room for 16 investment names; the first four slots are filled and
      // getInvestmentName reads them.
      DatabaseBackup.setRecord2(kmStore, 3, namesBuffer);
      namesBuffer = new byte[384];
      ValueCodec.writeStringPadded("交通费", namesBuffer, 0, 12);
      ValueCodec.writeStringPadded("住宿费", namesBuffer, 12, 12);
      ValueCodec.writeStringPadded("餐饮费用", namesBuffer, 24, 12);
      ValueCodec.writeStringPadded("市内交通", namesBuffer, 36, 12);
      // The names sit in slots 0 to 3 and 16 to 19 of 32 twelve-byte slots, which getTypeName
      // reads as type indexes 4 to 7 and 20 to 23.
      ValueCodec.writeStringPadded("出差补助", namesBuffer, 192, 12);
      ValueCodec.writeStringPadded("餐饮补贴", namesBuffer, 204, 12);
      ValueCodec.writeStringPadded("驻外补助", namesBuffer, 216, 12);
      ValueCodec.writeStringPadded("其他费用", namesBuffer, 228, 12);
      DatabaseBackup.setRecord2(kmStore, 4, namesBuffer);
      byte[] initialCodesBuffer = new byte[44];
      // The eleven values are written as 4-byte ints at offsets 0 to 40 and read back by
      // getCodeOffset with codeIndex 1 to 11.
      int[] initialCodes = new int[]{36, 171, 198, 225, 279, 333, 360, 171, 198, 225, 10};

      for(i = 0; i < initialCodes.length; ++i) {
         ValueCodec.writeInt(initialCodes[i], initialCodesBuffer, i << 2);
      }

      DatabaseBackup.setRecord2(kmStore, 5, initialCodesBuffer);
      DatabaseBackup.closeStore(kmStore);
      // The code table is saved to the index store only after the km store has been closed.
      DatabaseBackup.setRecordInStore("index", 1, codesBuffer);
      byte[] tempArr = new byte[32];

      for(i = 0; i < 16; ++i) {
         ValueCodec.writeShortAt((short)-1, tempArr, i << 1);
      }

      DatabaseBackup.setRecordInStore("index", 6, tempArr);
      tempArr = new byte[16];

      for(i = 0; i < tempArr.length; ++i) {
         tempArr[i] = -1;
      }

      // The 16 bytes match the 16 investment name slots of km record 3, and only the four filled
      // slots are set to 1.
      tempArr[3] = 1;
      tempArr[2] = 1;
      tempArr[1] = 1;
      tempArr[0] = 1;
      DatabaseBackup.setRecordInStore("index", 2, tempArr);
      tempArr = new byte[32];

      for(i = 0; i < tempArr.length; ++i) {
         tempArr[i] = -1;
      }

      // The 32 bytes match the 32 type name slots of km record 4, and bytes 0 to 3 and 16 to 19
      // are set to 1 where names were written.
      tempArr[3] = 1;
      tempArr[2] = 1;
      tempArr[1] = 1;
      tempArr[0] = 1;
      tempArr[19] = 1;
      tempArr[18] = 1;
      tempArr[17] = 1;
      tempArr[16] = 1;
      DatabaseBackup.setRecordInStore("index", 3, tempArr);
   }
}
