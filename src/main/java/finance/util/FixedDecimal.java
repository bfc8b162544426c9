/*
 * Implements unsigned decimal arithmetic on digit arrays. A value reads as 0.d1d2...dn times ten
 * to the power scale, so scale counts the digits before the point, and padding or cutting digits
 * on the right leaves the value unchanged. setValue loads a long into a 32 digit field. add and
 * subtract first align the fractional digits of both operands in place, then run a column-wise
 * digit routine. multiply and divide build their results through addDigits and compareMagnitude.
 * Each arithmetic operation writes into a result object supplied by the caller and ends by calling
 * normalize.
 */
package finance.util;

/**
 * <p> Title: FixedDecimal </p>
 *
 * <p> Description: Decimal number stored digit by digit, right justified, in a
 * 64 byte array together with its number of digits (length) and its scale.
 * Results of the arithmetic operations are kept to at most 32 digits.</p>
 */

public final class FixedDecimal {
  /**
   * Positions to the left of the used digits give room for carries and alignment shifts.
   */
  public byte[] digits = new byte[64];
  public short length = 0;
  /**
   * Counts the digits before the decimal point, from the left: digits 1,2,5 with scale 1 read as
   * 1.25, and with scale 3 as 125.
   */
  public short scale = 0;

  /**
   * Builds a zero with no digits; isZero reports true for it and toString gives an empty string.
   */
  public FixedDecimal()
  { for (int i = 0; i < 64; ++i)
      digits[i]=0;
    length = 0;
   }

   /**
    * Gives the copy its own array, so in-place alignment by add or subtract on one object leaves
    * the other unchanged.
    */
   final public FixedDecimal copy()
   { FixedDecimal copy = new FixedDecimal();
     // copies the right justified digits, leaving leading zeroes
     copy.length = this.length;
     copy.scale = this.scale;
     for (int iterator = 64-this.length; iterator < 64; ++iterator)
     { copy.digits[iterator] = this.digits[iterator];
      }
     return copy;
   }

   public FixedDecimal(long value, short scale)
   { setValue(value, scale);
   }

  /**
   * Zero and negative values produce no digits and end as 32 zeros. Digits are first written right
   * justified, then copied to start at index 32 and the tail is cleared, leaving the value left
   * justified in a 32 digit field. Example: 125 with scale 1 becomes 1,2,5 and 29 zeros, length
   * 32, read as 1.25.
   */
  final public void setValue(long value, short scale)
  { short raw_length = 0;
    for( int i = 0; i < 64; ++i ) this.digits[i] = 0;
    while ( value > 0 )
    { this.digits[63-raw_length++] = (byte)(value%10);
      value /= 10;
    }
    for( int i = 0; i < raw_length; ++i )
    { this.digits[i+32]=this.digits[64-raw_length+i];
    }
    // Only tail positions that still hold original digits need clearing: min(raw_length,
    // 32-raw_length) of them, counted back from index 63.
    for( int i = 0; i < raw_length && i < 32-raw_length; ++i )
    { this.digits[63-i]=0;
    }
    this.length = 32;
    this.scale = scale;

   }

  private void clear()
  { for(int iterator = 0; iterator < 64; ++iterator ) this.digits[iterator] = 0;
   }

  /**
   * A length of zero counts as zero.
   */
  private boolean isZero()
  { for (int i = 64-this.length; i < 64; ++i)
      if (this.digits[i] != 0) return false;
    return true;
   }
  /** normalize method truncates a FixedDecimal longer than 32 digits to its
   *  32 most significant digits, right justified.
   */
  private void normalize()
  { if (this.length <= 32) return;
    // With length 40, each kept digit moves 8 places right and the 8 lowest digits are dropped
    // without rounding; scale stays valid because it counts from the left.
    for (int i =0; i < 32; ++i ) this.digits[63-i] = this.digits[63-i-(this.length-32)];
    // Clears indices 64-length through 31, which held the digits just moved.
    for (int i =0; i < this.length-32; ++i ) this.digits[31-i] = 0;
    this.length = 32;
   }

  /** adds two FixedDecimal variables.
   */
  final public void add(FixedDecimal addend, FixedDecimal sum)
  { int diff;
    sum.clear();
    // diff is how many more fractional digits this number has than the addend. Example: 1.5 (15,
    // scale 1) plus 2.25 (225, scale 1) gives diff -1, so this becomes 150 with length 3. The
    // shift changes the operand objects themselves, and they keep the longer length afterwards.
    diff = this.length-this.scale-(addend.length-addend.scale);
    if (diff > 0)
    { for( int iterator = 0; iterator < addend.length; ++iterator )
        addend.digits[64-addend.length-diff+iterator] = addend.digits[64-addend.length+iterator];
      for( int iterator = 0; iterator < diff; ++iterator )
        addend.digits[64-diff+iterator] = 0;
      addend.length += diff;
    } else if (diff < 0)
    { diff = -diff;
      for( int iterator = 0; iterator < this.length; ++iterator )
        this.digits[64-this.length-diff+iterator] = this.digits[64-this.length+iterator];
      for( int iterator = 0; iterator < diff; ++iterator )
        this.digits[64-diff+iterator] = 0;
      this.length += diff;
    }
    this.addDigits(addend, sum);
    // The result takes the larger scale, plus one if the digit sum grew longer than that operand,
    // which means a carry added an integer digit. In the example, 150+225=375 stays three digits
    // and keeps scale 1, giving 3.75.
    if (this.scale > addend.scale)
    { sum.scale = this.scale;
      if (sum.length > this.length ) ++sum.scale;
    }
    else
    { sum.scale = addend.scale;
      if (sum.length > addend.length ) ++sum.scale;
    }
    // Keeps the 32 most significant digits, moved to the right end.
    if (sum.length > 32)
    { for (int i =0; i < 32; ++i ) sum.digits[64-i-1] = sum.digits[64-i-1-sum.length+32];
      sum.length = 32;
    }
    sum.normalize();
   }


  /** subtracts two FixedDecimal variables.
   */
  final public void subtract(FixedDecimal subtrahend, FixedDecimal difference)
  { int diff;
    difference.clear();
    // Aligns the fractional digits the same way as add, again changing the operands in place.
    diff = this.length - this.scale - (subtrahend.length - subtrahend.scale);
    if (diff > 0)
    { for( int iterator = 0; iterator < subtrahend.length; ++iterator )
        subtrahend.digits[64 - subtrahend.length - diff + iterator] = subtrahend.digits[64 - subtrahend.length + iterator];
      for( int iterator = 0; iterator < diff; ++iterator )
        subtrahend.digits[64 - diff + iterator] = 0;
      subtrahend.length += diff;
    } else if (diff < 0)
    { diff = -diff;
      for( int iterator = 0; iterator < this.length; ++iterator )
        this.digits[64 - this.length - diff + iterator] = this.digits[64 - this.length + iterator];
      for( int iterator = 0; iterator < diff; ++iterator )
        this.digits[64 - diff + iterator] = 0;
      this.length += diff;
    }
    // The digit routine runs over this.length columns only, so the result holds when this number's
    // aligned magnitude is at least the subtrahend's.
    this.subtractDigits(subtrahend, difference);
    // Each leading zero stripped by subtractDigits removes one integer digit. Example: 1.00 (100,
    // scale 1) minus 0.99 (099, scale 1) leaves 1 with length 1, so the scale becomes 1-2=-1, read
    // as 0.01.
    difference.scale = this.scale;
    if (difference.length < this.length)
      difference.scale -= (this.length - difference.length);
    difference.normalize();
   }
 /** adds the digits of two FixedDecimal variables.
  */
  private void addDigits(FixedDecimal addend, FixedDecimal sum)
  { int digit = 0;
    short max_length;
    sum.clear();
    // Zeroing the shorter operand's positions up to max_length lets the column loop read both
    // arrays over the same span.
    if (this.length > addend.length)
    { max_length = this.length;
      for( int iterator = 0; iterator < this.length-addend.length; ++iterator )
      { addend.digits[64-max_length+iterator] = 0;
      }
    } else
    { max_length = addend.length;
      for( int iterator = 0; iterator < addend.length-this.length; ++iterator )
      { this.digits[64-max_length+iterator] = 0;
      }
    }
    for(int iterator = 0; iterator < max_length; ++iterator)
    { digit = (int)(this.digits[63-iterator]+addend.digits[63-iterator]+digit);
      sum.digits[63-iterator] = (byte)(digit % 10);
      digit /= 10;
     }
    // A final carry becomes one extra leading digit when the array has room; 95 plus 07 gives 102
    // with length 3.
    if ((digit > 0)&&((64-max_length) > 0))
    { sum.digits[63-max_length] = (byte)digit;
      ++max_length;
    }
    sum.length = max_length;
  }

 /** subtracts the digits of two FixedDecimal variables.
  */
  private void subtractDigits(FixedDecimal subtrahend, FixedDecimal difference)
  { int diff = 0;
    difference.clear();
    short dim = this.length;
    // Subtracts column by column from the right, borrowing one from the next column whenever a
    // column goes negative.
    for(int iterator = 0; iterator < dim; ++iterator)
    { int tmp = (this.digits[63-iterator]-subtrahend.digits[63-iterator] - diff);
      if(tmp >= 0)
      { difference.digits[63-iterator] = (byte)tmp;
        diff = 0;
      } else
      { difference.digits[63-iterator] = (byte)(tmp+10);
        diff = 1;
      }
    }
    int iterator;
    // Strips leading zeros but keeps at least one digit, so an all-zero difference has length 1.
    for( iterator = 0; iterator < dim-1; ++iterator )
    { if(difference.digits[64-dim+iterator] != 0)break;
    }
    difference.length = (short)(dim - iterator);
  }

 /** multiplies the digits of two FixedDecimal variables.
  */
   final public void multiply(FixedDecimal multiplier, FixedDecimal product)
   { product.clear();
     FixedDecimal partial = new FixedDecimal();
     FixedDecimal partial_sum = new FixedDecimal();
     // Schoolbook multiplication. Each multiplier digit, taken from the right, gives a partial
     // product of this number shifted left by its position. addDigits adds that partial into the
     // running partial_sum, writing to product, and partial_sum is then reloaded from product.
     for(int outer = 0; outer < multiplier.length; ++outer )
     { int carry = 0;
       short mdigit = (short)multiplier.digits[63-outer];
       partial.clear();
       for(int inner = 0; inner < this.length; ++inner)
       { carry = (this.digits[63-inner]*mdigit+carry);
         partial.digits[63-inner]=(byte)(carry%10);
         carry /= 10;
       }
       partial.length = this.length;
       if ((carry > 0) &&((64-partial.length) > 0))
       { partial.digits[63-partial.length]=(byte)carry;
         ++partial.length;
       }
       int iterator;
       for( iterator = 0; iterator < partial.length-1; ++iterator )
       { if(partial.digits[64-partial.length+iterator] != 0)break;
       }
       partial.length -= iterator;
       // Shifting left by outer places and zero-filling the freed positions multiplies the partial
       // product by ten to the power outer.
       for( int iterator1 = 0; iterator1 < partial.length; ++iterator1 )
       { partial.digits[64-outer-partial.length+iterator1] = partial.digits[64-partial.length+iterator1];
       }
       for( int iterator2 = 0; iterator2 < outer; ++iterator2 )
       { partial.digits[64-iterator2-1] = 0;
       }
       partial.length += outer;
       partial.addDigits(partial_sum, product);
       for( int iterator3 = 0; iterator3 < product.length; ++iterator3 )
       { partial_sum.digits[63-iterator3] = product.digits[63-iterator3];
       }
       partial_sum.length = product.length;
     }
     int iterator4;
     for( iterator4 = 0; iterator4 < product.length-1; ++iterator4 )
     { if(product.digits[64-product.length+iterator4] != 0)break;
     }
     product.length -= iterator4;

     // Starting from the summed scales, one is removed when the two leading digits multiply to
     // under ten and do not exceed the product's leading digit. Example: 2.0 times 3.0 (20 and 30,
     // scale 1 each) gives 600, and 2*3=6 fits both tests, so scale 1 gives 6.00. For 5 times 5,
     // 5*5 is not under ten, so scale 2 gives 25.
     product.scale=(short)(this.scale+multiplier.scale);
     if ((this.digits[64-this.length]*multiplier.digits[64-multiplier.length] < 10) &&
         (this.digits[64-this.length]*multiplier.digits[64-multiplier.length] <= product.digits[64-product.length]))
     {   --product.scale;
     }
     if (product.length > 32)
     { for (int i =0; i < 32; ++i ) product.digits[64-i-1] = product.digits[64-i-1-product.length+32];
       product.length = 32;
     }
     product.normalize();
   }


 /** divides the digits of two FixedDecimal variables.
  */
   final public void divide(FixedDecimal divisor, FixedDecimal quotient)
   { quotient.clear();
     // The remainder is local here and is dropped after the call.
     FixedDecimal remainder = new FixedDecimal();
     divideAndRemainder(divisor, quotient, remainder);
     quotient.normalize();
     remainder.normalize();
   }

 /** long division digit by digit, giving quotient and remainder.
  */
   final public void divideAndRemainder(FixedDecimal divisor, FixedDecimal quotient, FixedDecimal remainder)
  {

    FixedDecimal current_dividend;
    int iterator;
    quotient.clear();
    remainder.clear();
    try
    { short orig_dividend_length = this.length;
    // A zero divisor, whatever its length, leaves the dividend as it is and both results cleared.
    if (divisor.isZero())
      return;
    // move the dividend's digits to the left end of the array
    for( iterator = 0; iterator < this.length; ++iterator )
    { this.digits[iterator] = this.digits[64-this.length+iterator];
      this.digits[64-this.length+iterator] = 0;
    }
    // Treating the dividend as 64 digits (its own digits followed by zeros) lets long division run
    // on into fractional quotient digits, one quotient position per dividend position.
    this.length = 64;
    FixedDecimal tmp = new FixedDecimal();
    current_dividend = tmp;
    quotient.length = this.length;

    for( iterator = 0; iterator < this.length; ++iterator )
    { { for( int iterator0 = 0; iterator0 < current_dividend.length; ++iterator0 )
        current_dividend.digits[63-current_dividend.length+iterator0] = current_dividend.digits[64-current_dividend.length+iterator0];
        // With no partial dividend held and a zero digit next, the step is skipped and the
        // quotient digit stays at the zero left by clear.
        if ((current_dividend.length == 0) && (this.digits[64-this.length+iterator] == 0))
            continue;
        current_dividend.digits[63] = this.digits[64-this.length+iterator];
        ++current_dividend.length;
      }
      int quotient_digit;
      // Equal gives digit 1 and lesser gives 0. Greater starts at 1 with the first difference in
      // remainder, then keeps subtracting the divisor until what is left is smaller. Example: 20
      // by 10 is greater (remainder 10), 10 equals (remainder 0, digit 2), and 0 is lesser, so the
      // digit is 2.
      int relate = current_dividend.compareMagnitude(divisor, remainder);
      if ( relate == 2 )
      { quotient.digits[64-this.length+iterator] = 1;
      } else if ( relate == 1 )
      { quotient.digits[64-this.length+iterator] = 0;
      }
      else
      { quotient_digit = 1;
        while (true)
        { for( int iterator1 = 0; iterator1 < remainder.length; ++iterator1 )
            current_dividend.digits[63-iterator1] = remainder.digits[63-iterator1];
          current_dividend.length = remainder.length;
          if(current_dividend.compareMagnitude(divisor,remainder) == 1)
            break;
          ++quotient_digit;
        }
        quotient.digits[64-this.length+iterator] = (byte)quotient_digit;
      }
      for( int iterator2 = 0; iterator2 < remainder.length; ++iterator2 )
        current_dividend.digits[63-iterator2] = remainder.digits[63-iterator2];
      current_dividend.length = remainder.length;
      // A zero remainder is reset to length 0, so the next brought-down digit does not carry a
      // leading zero that the length test in compareMagnitude would misread.
      if ( (current_dividend.length == 1) && (current_dividend.digits[64-current_dividend.length] == 0) )
      { current_dividend.length = 0;
      }
    }
    int iterator3;
    for( iterator3 = 0; iterator3 < quotient.length-1; ++iterator3 )
    { if(quotient.digits[64-quotient.length+iterator3] != 0)break;
    }
    quotient.length -= iterator3;
    for( iterator3 = 0; iterator3 < remainder.length-1; ++iterator3 )
    { if(remainder.digits[64-remainder.length+iterator3] != 0)break;
    }
    remainder.length -= iterator3;
    this.length = orig_dividend_length;


    // Moves the dividend back to right-justified form. Copying from the high end first never
    // overwrites a digit that has not yet been moved.
    for( int i = 0; i < this.length; ++i )
    { this.digits[63-i] = this.digits[this.length-1-i];
    }

    for( int i = 0; i < 64-this.length; ++i )
    { this.digits[i] = 0;
    }

    /** fix the scale
     */
    quotient.scale = (short)(this.scale-divisor.scale+1);

    // The quotient scale starts at this.scale-divisor.scale+1 and drops by one when the dividend
    // is smaller at the first differing leading digit. Example: 1 by 4 (scale 1 each) gives digits
    // 25, and since 1<4 the scale becomes 0, reading 0.25. 8 by 4 keeps scale 1 and reads 2.
    for( int iterator1 = 0; iterator1 < divisor.length; ++iterator1 )
    { if(iterator1 < this.length)
      { if (this.digits[64-this.length+iterator1] > divisor.digits[64-divisor.length+iterator1])
        { break;
        } else if (this.digits[64-this.length+iterator1] < divisor.digits[64-divisor.length+iterator1])
        { --quotient.scale;
          break;
        }
      }
    }
    }
    catch (Exception doh)
    { doh.printStackTrace();
    }
    quotient.normalize();
    }

  /** compares the magnitudes: 0 when greater (remainder gets the difference),
   *  1 when lesser (remainder gets this number), 2 when equal (remainder is zero).
   */
   private int compareMagnitude(FixedDecimal divisor, FixedDecimal remainder)
  { int retval;
    remainder.clear();
    // Ordering by length first relies on neither number carrying leading zeros.
    if (this.length > divisor.length)
    { retval = 0;//greater
    } else if (this.length == divisor.length)
    { retval = 2;//equal
      int iterator ;
      for( iterator = 0; iterator < this.length; ++iterator )
      { if(this.digits[64-this.length+iterator] > divisor.digits[64-this.length+iterator])
        { retval = 0;//greater
          break;
        } else if(this.digits[64-this.length+iterator] < divisor.digits[64-this.length+iterator])
        { retval = 1;//lesser
          break;
        }
      }
    } else
    { retval = 1;//lesser
    }
    if (retval == 1)
    {   for( int iterator4 = 0; iterator4 < this.length; ++iterator4 )
        { remainder.digits[63-iterator4] = this.digits[63-iterator4];
        }
          remainder.length = this.length;
    }
    if (retval == 2)
    { remainder.digits[63] = 0;
      remainder.length = 1;
    }
    if (retval == 0)
    { this.subtractDigits(divisor,remainder);
    }
    return retval;
  }
 
  /**
   * returns this number as cents, rounded
   */
  public final int centsRounded()
    { 
      int result = 0;
      // This reads the digits before the point plus two fractional digits, taking missing ones as
      // zero. A next digit of 5 or more rounds up. Examples: 12.344 gives 1234, and 12.345 gives
      // 1235.
      for(int i=0;i<this.scale+2;i++) { //process digit by digit
        result =result * 10 + (i < this.length ? this.digits[64 - this.length + i] : 0);
      }
      if (this.scale+2-this.length<0 && this.digits[64-this.length+this.scale+2]>=5) { result++;}//for rounding
      return result;
     
    }
 
  /**
   * returns this number in ten thousandths, rounded
   */
  public final int tenThousandthsRounded()
    { 
      int result = 0;
      // Uses the same scheme as centsRounded with four fractional digits: 1.23456 (digits 123456,
      // scale 1) reads 12345, and the next digit 6 rounds it to 12346.
      for(int i=0;i<this.scale+4;i++) { //process digit by digit
        result = result * 10 + (i < this.length ? this.digits[64 - this.length + i] : 0);
      }
      if (this.scale+4-this.length<0 && this.digits[64-this.length+this.scale+4]>=5) { result++;}//for rounding
      return result;
     
    }
  /**
   * returns the digits of this number as a string
   */
  final public String toString()
    { StringBuffer buffer = new StringBuffer();
      // Emits only the digit sequence with no point and no scale, so 1.25 and 125 stored as three
      // digits both print as 125.
      for (int i = 0; i< this.length; i++)
      { buffer.append(this.digits[64-this.length+i]);
      }
      return buffer.toString();
    }

 
}
