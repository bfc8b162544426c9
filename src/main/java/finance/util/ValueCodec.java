package finance.util;

import java.util.Vector;

/**
 * <p> Title: ValueCodec </p>
 *
 * <p> Description: Contains a series of static methods for reading and writing
 * specific types of data to and from byte arrays. </p>
 */

public final class ValueCodec{
  /**
   *    Standard utility methods used read and write values into byte arrays
   */

  final public static void writeShort(short input, byte[] output){
    // The bytes are big endian, high byte first; 0x1234 is written as 0x12, 0x34.
    for (int i = 0; i < 2; i++) output[i] = (byte)(input >> 8 * (1 - i));
  }
  final public static void writeShortAt(short input, byte[] output, int start){
    for (int i = 0; i < 2; i++) output[start + i] = (byte)(input >> 8 * (1 - i));
  }


  final public static void writeInt(int input, byte[] output, int start){
    for (int i = 0; i < 4; i++) output[start + i] = (byte)(input >> 8 * (3 - i));
  }
  final public static void writeLong(long input, byte[] output, int start){
    /**
     * write long into byte array, most significant byte first
     */
    for (int i = 0; i < 8; i++) output[start + i] = (byte)(input >> 8 * (7 - i));
  }
  final public static void writeString(String input, byte[] output, int start){
    /**
     * writeString write a double byte string and appends an end of string
     * marker (0xFF 0x00) to the end of the byte data when there is room.
     *
     * @param input String being written.
     * @param output byte array which will contain the double byte result.
     * @param start number of byte in the output array at which string is written
     *
     */
    if (input == null) return;

    int input_length = input.length();

    // The string is truncated to the whole characters that fit. Each char takes two bytes, high
    // byte first.
    if (start + (input_length << 1) > output.length) input_length = (output.length - start) / 2;

    for (int i = 0; i < input_length; i++) {
      char current_char = input.charAt(i);
      output[start + (i << 1)] = (byte)(current_char >> 8);
      output[start + (i << 1) + 1] = (byte)(current_char);
    }
    // The 0xFF 0x00 marker is written only as far as bytes remain in output.
    if(output.length > start + (input_length << 1)) output[start + (input_length << 1)] = -1;
    if(output.length > start + (input_length << 1)+1) output[start + (input_length << 1)+1] = 0;
  }

  final public static void writeStringPadded(String input, byte[] output, int start, int max_length){
    /**
     * writeStringPadded writes a double byte string
     *
     * @param input String being written.
     * @param output byte array which will contain the double byte result.
     * @param start number of byte in the output array at which string is written
     * @param max_length size of the field in bytes; the end of string marker is
     * only written when the string is shorter than this
     *
     */
    if (input == null) return;

    int input_length = input.length();

    if (start + (input_length << 1) > output.length) input_length = (output.length - start) / 2;

    for (int i = 0; i < input_length; i++) {
      char current_char = input.charAt(i);
      output[start + (i << 1)] = (byte)(current_char >> 8);
      output[start + (i << 1) + 1] = (byte)(current_char);
    }
    // A string that fills max_length exactly gets no marker, so it must be read back with a byte
    // bound, as readStringLength does.
    if((input_length << 1) < max_length){
    if(output.length > start + (input_length << 1)) output[start + (input_length << 1)] = -1;
    if(output.length > start + (input_length << 1)+1) output[start + (input_length << 1)+1] = 0;
    }
  }

  final public static void writeShortValued(CalendarDate date_to_write, byte[] output, int start){
    /**
     * writeShortValued writes the packed value of a date as a two byte value
     * into the byte array.
     *
     * @param date_to_write CalendarDate being written to the two byte field
     * @param output byte array which will receive the short value.
     * @param start number of byte in the output array at which the value is written
     *
     */
    if (date_to_write == null) return;
    // Only the low 16 bits of the packed value are kept.
    short short_of_time = (short) date_to_write.toPacked();
    for (int i = 0; i < 2; i++) output[start + i] = (byte)(short_of_time >> 8 * (1 - i));
    return;
  }

  final public static void writeByteTriple(TimeOfDay time_to_write, byte[] output, int start){

    /**
     * writeByteTriple writes time as three bytes representing hour, minute, second
     *
     * @param time_to_write TimeOfDay being written
     * @param output byte array which will contain the three byte time result.
     * @param start number of byte in the output array at which written.
     */

    if (time_to_write == null || output.length < start + 3) return;

    output[start]        = time_to_write.getHour();
    output[start+1]      = time_to_write.getMinute();
    output[start+2]      = time_to_write.getSecond();

  }

  final public static TimeOfDay readByteTriple(byte[] input, int start)
  { TimeOfDay time = new TimeOfDay();
    // When fewer than three bytes remain, a default TimeOfDay is returned.
    if (input.length < start + 3) return new TimeOfDay();

    time.setHour(input[start]);
    time.setMinute(input[start+1]);
    time.setSecond(input[start+2]);

    return time;
  }


  final public static long readLong(byte[] input, int start, int length)
  { /**
     * readLong reads the desired number of bytes into a byte array and the
     * returns the signed long value represented by those bytes
     *
     * @param input Input byte array
     * @param start the start position of reading
     * @param length number of bytes to read from the input to be converted into the
     *                 long value.
     *
     */
    long temp = 0;
    long negative = 0;
    // length must be between 1 and 8; the first byte carries the sign.
    byte[] tmp_bytes = new byte[length];
    for (int i = 0; i < length; i++) tmp_bytes[i] = input[start + i];
    if (tmp_bytes[0] >= 0)
    { for (int i = 0; i < tmp_bytes.length; i++) {
        // A negative byte plus 256 gives its unsigned value 0..255.
        if (tmp_bytes[i] < 0) temp = (temp << 8) + 256 + (long)(tmp_bytes[i]);
        else temp = (temp << 8) + (long)(tmp_bytes[i]);
      }
    } else
    { negative = 1;
      // A negative value is read as two's complement: each byte is inverted, accumulated, and the
      // sum s becomes -s-1. Example: FF FE inverts to 00 01, so s=1 and the result is -2.
      for (int i = 0; i < tmp_bytes.length; i++) {
        if (~tmp_bytes[i] < 0) temp = (temp << 8) + 256 + (long)(~tmp_bytes[i]);
        else temp = (temp << 8) + (long)(~tmp_bytes[i]);
      }
    }
    if (negative == 1 ) temp = 0 - temp - 1;
    return temp;
  }

  final public static long readUnsignedShort(byte[] input, int start, int length)
  { /**
     * readUnsignedShort reads two bytes and returns the unsigned value
     * represented by those bytes
     *
     * @param input Input byte array
     * @param start the start position of reading
     * @param length not used; two bytes are always read
     *
     */
    long temp = 0;

    byte[] tmp_bytes = new byte[2];

    for (int i = 0; i < 2; i++) tmp_bytes[i] = input[start + i];

    for (int i = 0; i < tmp_bytes.length; i++) {
      // Example: FF FF gives 65535.
      if (tmp_bytes[i] < 0) temp = (temp << 8) + 256 + (long)(tmp_bytes[i]);
      else temp = (temp << 8) + (long)(tmp_bytes[i]);
    }

    return temp;
  }

  final public static String readStringLength(byte[] input, int start, int nbytes)
  { /**
     * readStringLength reads a double byte string until an appropriate string
     * termination.
     *
     * @param input byte array which contains the double byte string.
     * @param start number of bytes into the byte array where string resides
     * @param nbytes number of bytes devoted to this String
     *
     */
    if (start >= input.length) return "";
    if (input[start] == -1) return "";

    char current_char;
    StringBuffer tmp_string;

    tmp_string = new StringBuffer("");

    if(start + nbytes > input.length) {
      nbytes = input.length - start;
    }
    // An odd trailing byte is ignored, so only whole characters are read.
    if(nbytes % 2 == 1)--nbytes;

    for (int i = start; i < start + nbytes; i += 2) {
      // A string ends at 0xFF followed by 0x00, or at 0xFF as the array's last byte. A character
      // U+FF00 encodes to the same bytes.
      if ((input[i] == -1) && ((i + 1 == input.length)||(input[i + 1] == 0))) break;
      short high = (short) input[i];
      short low = (short)input[i + 1];

      if (high < 0) high += 256;
      if (low < 0) low += 256;

      current_char = (char)((high << 8) + low);

      tmp_string.append(current_char);
    }
    return tmp_string.toString();
  }

  final public static String readString(byte[] input, int start)
  { /**
     * readString reads a double byte string until an appropriate string
     * termination.
     *
     * @param input byte array which contains the double byte string.
     * @param start number of bytes into the byte array where string resides
     *
     */
    if (start >= input.length) return "";
    if (input[start] == -1) return "";

    char current_char;
    StringBuffer tmp_string;

    tmp_string = new StringBuffer("");

    // Unlike readStringLength, this reads until the marker or the end of the array.
    for (int i = start; i + 1 < input.length; i += 2) {
      if ((input[i] == -1) && ((i + 1 == input.length)||(input[i + 1] == 0))) break;
      short high =(short) input[i];
      short low = (short)input[i + 1];

      if (high < 0) high += 256;
      if (low < 0) low += 256;

      current_char = (char)((high << 8) + low);

      tmp_string.append(current_char);
    }
    return tmp_string.toString();
  }

  final public static long parseCents(String valueString)
  { /**
     * parseCents method accepts a string input representing a dollar value with either one or two decimal places following decimal point.
     * Attemps to return a value in cents.
     *
     * @param valueString
     *
     * @return the input String as cents
     */
    boolean is_negative = false;
    long new_value;
    // A '-' anywhere marks the value as negative. The sign is kept apart from the number because
    // "-0.5" parses its integer part as 0, yet still gives -50.
    if (valueString.indexOf("-") >= 0) is_negative = true;
    int period = valueString.indexOf(".");
    if (period < 0) new_value = Long.parseLong(valueString) * 100;
    else if (period == valueString.length() - 1) new_value = Long.parseLong(valueString.substring(0, valueString.length() - 1)) * 100;
    else{
      new_value = Long.parseLong(valueString.substring(0, period)) * 100;
      if (is_negative ==  true) new_value = - new_value;
      // Only the first two fractional digits are used and the rest are truncated: "1.234" gives
      // 123, and "-1.5" gives -150.
      if (valueString.length() - period > 2 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 3))); 
      else if (valueString.length() - period == 2 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 2))) * 10; 
      if (is_negative == true) new_value = - new_value;
    }
    return new_value;
  }

  final public static String formatCents(long a_long)
  { /**
     * performs the mechanics of converting cents into a string representing the correct dollars and cents value
     * a_long long being translated.
     *
     */

    StringBuffer string_value = new StringBuffer();
    long tmp = a_long;
    if (a_long < 0) tmp = 0 - a_long;

    string_value.append(tmp/100);
    int remainder = (int) (tmp % 100);
    // There are always two decimal places: 5 gives "0.05", and -1234 gives "-12.34".
    if (remainder>=10) string_value.append(".").append(remainder);
    else if (remainder>=0) string_value.append(".0").append(remainder);
    if (a_long < 0) string_value.insert(0, "-");
    return string_value.toString();
  }

  final public static long parseTenThousandths(String valueString)
  { /**
     * parseTenThousandths method accepts a string input representing a dollar value with up to four decimal places following decimal point.
     * Attemps to return a value in ten thousandths of a dollar
     *
     * @param valueString String representing the value to convert
     *
     * @return the input String as ten thousandths of a dollar
     */
    boolean is_negative = false;
    long new_value= 0;
    if (valueString.indexOf("-") >= 0) is_negative = true;
    int period = valueString.indexOf(".");
    if (period < 0 || period == valueString.length() - 1) new_value = Long.parseLong(period < 0 ? valueString : valueString.substring(0, period)) * 10000;
    else {
      new_value = Long.parseLong(valueString.substring(0, period)) * 10000;
      // The integer part is made positive so the sign flag alone decides the result. Fractional
      // digits past the fourth are truncated. Examples: "1.5" gives 15000, and "-0.0025" gives
      // -25.
      if (new_value < 0) new_value = - new_value;
      if (valueString.length() - period > 4 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 5)));
      else if (valueString.length() - period == 4 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 4))) * 10;
      else if (valueString.length() - period == 3 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 3))) * 100;
      else if (valueString.length() - period == 2 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 2))) * 1000;
      if (is_negative == true) new_value = - new_value;
    }
    return new_value;
  }
  final public static String formatTenThousandths(long thousandths_of_cents)
  { /**
     * performs the mechanics of converting ten thousandths of a dollar into a string representing the correct dollars and cents value
     * thousandths_of_cents long which holds the value in ten thousandths being translated.
     *
     */

    StringBuffer string_value = new StringBuffer();
    long tmp = thousandths_of_cents;
    if (tmp<0) tmp = 0 - thousandths_of_cents;

    string_value.append(tmp/10000);
    int remainder = (int) (tmp % 10000);

    string_value.append(".");
    // The remainder is zero padded to four digits, so 25 gives "0.0025".
    if(remainder<10) string_value.append("000");
    else if(remainder<100) string_value.append("00");
    else if(remainder<1000) string_value.append("0");
    string_value.append(remainder);
    if (thousandths_of_cents < 0) string_value.insert(0, "-");
    return string_value.toString();
  }

  final public static long parseThousandths(String valueString)
  { /**
     * parseThousandths method accepts a string input representing a value with up to three decimal places following decimal point.
     * Attemps to return a value in thousandths
     *
     * @param valueString String representing the value to convert
     *
     * @return the input String as thousandths
     */
    boolean is_negative = false;
    long new_value= 0;
    if (valueString.indexOf("-") >= 0) is_negative = true;
    int period = valueString.indexOf(".");
    if (period < 0 || period == valueString.length() - 1) new_value = Long.parseLong(period < 0 ? valueString : valueString.substring(0, period)) * 1000;
    else {
      new_value = Long.parseLong(valueString.substring(0, period)) * 1000;
      // Fractional digits past the third are truncated; "2.07" gives 2070.
      if (new_value <0) new_value = - new_value;
      if (valueString.length() - period > 3 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 4)));
      else if (valueString.length() - period == 3 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 3))) * 10;
      else if (valueString.length()- period == 2 ) new_value += Long.parseLong((valueString.substring(period + 1, period + 2))) * 100;
      if (is_negative == true) new_value = - new_value;
    }
    return new_value;
  }
  final public static String formatThousandths(long thousandths_of_dist)
  { /**
     * performs the mechanics of converting thousandths into a string representing the correct units value
     * thousandths_of_dist long which holds the value in thousandths being translated.
     *
     */

    StringBuffer string_value = new StringBuffer();
    long tmp = thousandths_of_dist;
    if (tmp<0) tmp = 0 - tmp;

    string_value.append(tmp/1000);
    int remainder = (int) (tmp % 1000);

    string_value.append(".");
    // The remainder is zero padded to three digits, so 5 gives "0.005".
    if(remainder<10) string_value.append("00");
    else if(remainder<100) string_value.append("0");
    string_value.append(remainder);
    if (thousandths_of_dist < 0) string_value.insert(0, "-");
    return string_value.toString();
  }

  final public static String []splitString(String theString, String theDelim)
{  
  Vector theVector = new Vector();
   
  int start=0;
  // With a one-character delimiter, "a,,b" splits into "a", "", "b", and "a," splits into "a", "".
  // A string with no delimiter gives one element.
  for (int end = theString.indexOf(theDelim, start);
     end < theString.length() && end != -1;
     end = theString.indexOf(theDelim, (end+theDelim.length()))) {
    theVector.addElement(theString.substring(start, end));
    start = end+theDelim.length();
  }
   
   theVector.addElement(theString.substring(start));

  
  String[] result = new String[theVector.size()];
  for(int j=0; j<theVector.size(); j++) 
  {
    result[j] = (String)theVector.elementAt(j);
  }
  
  return result;
 }


  /** Copy the byte array (anyBytes) starting at a location (anyStart) for a distance (anyDistance)
   * onto the new byte array (newBytes) starting at that new array (newStart)
   */
  public static void copyBytes(byte[] anyBytes, int anyStart, byte[]newBytes, int newStart, int anyDistance)
  { if (anyStart+anyDistance > anyBytes.length){
      anyDistance = anyBytes.length-anyStart;
     }
    if (newStart+anyDistance > newBytes.length){
      anyDistance = newBytes.length-newStart;
     }
    for(int loop = 0; loop < anyDistance; loop ++)
    { newBytes[newStart + loop] = anyBytes[anyStart + loop];
     }
    return;
   }


}
