/*
 * Unsigned big-integer arithmetic on numbers of up to 32 bytes, with modular multiply and power.
 * Each value keeps its bytes right-aligned in digits, most significant first. The lowest byte is
 * at index 31, length counts the bytes in use, and bytes above length are expected to be zero.
 * Values come in as hex strings or byte arrays and go out through toString as uppercase hex.
 * modPow calls modMultiply once or twice per exponent bit, and modMultiply multiplies and then
 * divides by repeated subtraction through reduceInto.
 */
package finance.util;

/**
 * 大数运算.
 */
public final class BigNumber
{
    /**
     * 按大端序排列, 如"0A1B"存为{0A,1B}.
     */
    public short[] digits = new short[32];// 按从高位到低位排列.

    /**
     * 数字的位数.
     */
    public short length = 0;

    /**
     * 空构造函数.
     */
    public BigNumber()
    {
        for (int i = 0; i < 32; i++)
        {
            digits[i] = 0;
        }
        length = 0;
    }

    /**
     * 以十六进制字符串创建大数.
     * 
     * @param send
     *            十六进制字符串.
     */
    public BigNumber(final String send)
    {
        short i;
        int temp1 = 0; // from 0 to 15
        int temp2 = 0; // from 0 to 15
        byte[] buffer;
        // Two hex characters make one byte, so an odd trailing character is ignored. The string
        // may hold at most 64 characters, since more than 32 bytes would index outside digits.
        length = (short) (send.length() / 2);
        // Parsed bytes are written back into this same buffer at index i while pairs are read from
        // 2i and 2i+1, so no pair is overwritten before it is read.
        buffer = send.getBytes();
        for (i = 0; i < length; i++)
        {
            if (buffer[i * 2] <= 0x39 && buffer[i * 2] >= 0x30)
            {
                temp1 = buffer[i * 2] - 0x30;
            }
            else if (buffer[i * 2] <= 'f' && buffer[i * 2] >= 'a')
            {
                temp1 = buffer[i * 2] - 'a' + 10;
            }
            else if (buffer[i * 2] <= 'F' && buffer[i * 2] >= 'A')
            {
                temp1 = buffer[i * 2] - 'A' + 10;
            }
            if (buffer[i * 2 + 1] <= 0x39 && buffer[i * 2 + 1] >= 0x30)
            {
                temp2 = buffer[i * 2 + 1] - 0x30;
            }
            else if (buffer[i * 2 + 1] <= 'f' && buffer[i * 2 + 1] >= 'a')
            {
                temp2 = buffer[i * 2 + 1] - 'a' + 10;
            }
            else if (buffer[i * 2 + 1] <= 'F' && buffer[i * 2 + 1] >= 'A')
            {
                temp2 = buffer[i * 2 + 1] - 'A' + 10;
            }
            if ((temp1 << 4) + temp2 <= 127)
            {
                buffer[i] = (byte) ((temp1 << 4) + temp2);
            }
            else
            {
                buffer[i] = (byte) ((temp1 << 4) + temp2 - 256);
            }
        }
        // High bytes above the value are zeroed and the parsed bytes go to the low end, so "0A1B"
        // gives digits[30] = 0x0A, digits[31] = 0x1B and length 2.
        for (i = 0; i < 32 - length; i++)
        {
            digits[i] = 0;
        }
        for (i = 0; i < length; i++)
        {
            if (buffer[i] >= 0)
            {
                digits[32 - length + i] = buffer[i];
            }
            else
            {
                digits[32 - length + i] = (short) (buffer[i] + 256);
            }
        }
    }

    /**
     * 由字节数组构造大数.
     * 
     * @param send
     *            字节数组.
     * @param count
     *            数组长度.
     */
    public BigNumber(final byte[] send, final int count)
    {
        // count must be from 0 to 32 and no larger than send.length. The first count bytes of send
        // become the value, most significant first, each mapped from signed to 0..255.
        length = (short) count;
        for (int i = 0; i < 32 - count; i++)
        {
            digits[i] = 0;
        }
        for (int i = 0; i < count; i++)
        {
            if (send[i] >= 0)
            {
                digits[32 - count + i] = send[i];
            }
            else
            {
                digits[32 - count + i] = (short) (send[i] + 256);
            }
        }
    }

    /**
     * 由字节数组构造大数.
     * 
     * @param send
     *            字节数组.
     */
    public BigNumber(final byte[] send)
    {
        length = (short) send.length;
        for (short i = 0; i < 32 - length; i++)
        {
            digits[i] = 0;
        }
        for (short i = 0; i < length; i++)
        {
            if (send[i] >= 0)
            {
                digits[32 - length + i] = send[i];
            }
            else
            {
                digits[32 - length + i] = (short) (send[i] + 256);
            }
        }
    }

    /**
     * 计算(自身 * send1a) mod send2b, 结果存入r.
     * 
     * @param send1a
     *            乘数.
     * @param send2b
     *            模数, 为0时r不变.
     * @param r
     *            乘积除以模数的余数.
     */
    public void modMultiply(final BigNumber send1a, final BigNumber send2b, BigNumber r)
    {
        BigNumber temp = new BigNumber(); // 乘积
        BigNumber result1 = new BigNumber();
        BigNumber result2 = new BigNumber();
        short temp1;
        int temp2;
        // Schoolbook multiplication: each byte of send1a, from the lowest, times this gives a
        // partial product, which is shifted i bytes and added to the running sum. this.length plus
        // send1a.length must not exceed 32, or the shifted indices leave digits. When
        // send1a.length is 0 the loop does nothing and r is left unchanged.
        for (short i = 0; i < send1a.length; i++)
        {
            temp1 = send1a.digits[32 - 1 - i];
            temp2 = 0; // 进位
            for (short k = 0; k < this.length; k++)
            {
                temp2 = this.digits[32 - 1 - k] * temp1 + temp2;
                result1.digits[32 - 1 - k] = (short) (temp2 % 256);
                temp2 = temp2 / 256;
            }
            result1.length = this.length;
            if (temp2 > 0 && 32 - result1.length > 0)
            {
                result1.digits[32 - 1 - result1.length] = (short) temp2;
                result1.length++;
            }

            // Leading zero bytes are dropped but at least one byte is kept, so a zero partial
            // product stays a single 0.
            short k1 = 0;
            while (k1 < result1.length - 1 && result1.digits[32 - result1.length + k1] == 0)
            {
                k1++;
            }
            result1.length -= k1;

            // Shifting up by i bytes moves each byte to a lower index. Walking from the high end
            // copies each byte before anything overwrites it, and the vacated low i bytes are then
            // cleared.
            for (short k2 = 0; k2 < result1.length; k2++)
            {
                result1.digits[32 - i - result1.length + k2] = result1.digits[32 - result1.length + k2];
            }
            for (short k3 = 0; k3 < i; k3++)
            {
                result1.digits[32 - k3 - 1] = 0;
            }
            result1.length = (short) (result1.length + i);

            // 加
            temp1 = 0; // 进位
            // result1 and result2 reuse their arrays on every pass. The shorter one is zeroed up
            // to the common length so that stale high bytes never enter the sum.
            if (result1.length > result2.length)
            {
                temp.length = result1.length;
                for (short k4 = 0; k4 < result1.length - result2.length; k4++)
                {
                    result2.digits[32 - temp.length + k4] = 0;
                }
            }
            else
            {
                temp.length = result2.length;
                for (short k5 = 0; k5 < result2.length - result1.length; k5++)
                {
                    result1.digits[32 - temp.length + k5] = 0;
                }
            }
            for (short k6 = 0; k6 < temp.length; k6++)
            {
                temp1 = (short) (result1.digits[32 - 1 - k6] + result2.digits[32 - 1 - k6] + temp1);
                temp.digits[32 - 1 - k6] = (short) (temp1 % 256);
                temp1 = (short) (temp1 / 256);
            }
            if (temp1 > 0 && 32 - temp.length > 0)
            {
                temp.digits[32 - 1 - temp.length] = temp1;
                temp.length++;
            }

            for (short k7 = 0; k7 < temp.length; k7++)
            {
                result2.digits[32 - 1 - k7] = temp.digits[32 - 1 - k7];
            }
            result2.length = temp.length;
        }
        short l = 0;
        while (l < temp.length - 1 && temp.digits[32 - temp.length + l] == 0)
        {
            l++;
        }
        temp.length -= l;

        // 取模: 乘积除以send2b, 余数存入r
        BigNumber quotient = new BigNumber();
        BigNumber remainder = new BigNumber();
        // A modulus of length 0, or a single zero byte, skips the division and leaves r as it was.
        // r serves as scratch during the division, so it must not be send2b. this and send1a are
        // fully read before r is written.
        if (send2b.length != 0 && (send2b.length != 1 || send2b.digits[32 - 1] != 0))
        {
            quotient.length = temp.length;
            // Long division one byte at a time: the remainder shifts up a byte and takes the next
            // product byte, then send2b is subtracted until the remainder is smaller. Example: for
            // product 0x0105 (261) mod 0x10, byte 01 is below 16, then 0x0105 is reduced 16 times
            // to 05, giving quotient digit 16 and r = 05.
            for (short i = 0; i < temp.length; i++)
            {
                // 余数左移一个字节, 移入被除数的下一字节
                for (short k = 0; k < remainder.length; k++)
                {
                    remainder.digits[32 - 1 - remainder.length + k] = remainder.digits[32 - remainder.length + k];
                }
                remainder.digits[32 - 1] = temp.digits[32 - temp.length + i];
                remainder.length++;
                int ret = remainder.reduceInto(send2b, r);
                if (ret == 2)
                {
                    quotient.digits[32 - temp.length + i] = 1;
                }
                else if (ret != 1)
                {
                    // 反复减去除数, 直到余数小于除数
                    int count = 1;
                    // Each pass copies the last difference into remainder and subtracts again. An
                    // exact match (return 2) sets r to 0, and one more pass ends the loop, so
                    // count equals the number of subtractions.
                    while (true)
                    {
                        for (short k = 0; k < r.length; k++)
                        {
                            remainder.digits[32 - 1 - k] = r.digits[32 - 1 - k];
                        }
                        remainder.length = r.length;
                        if (remainder.reduceInto(send2b, r) == 1)
                        {
                            break;
                        }
                        count++;
                    }
                    quotient.digits[32 - temp.length + i] = (short) count;
                }
                else
                {
                    quotient.digits[32 - temp.length + i] = 0;
                }
                for (short k = 0; k < r.length; k++)
                {
                    remainder.digits[32 - 1 - k] = r.digits[32 - 1 - k];
                }
                remainder.length = r.length;
            }
            short q = 0;
            while (q < quotient.length - 1 && quotient.digits[32 - quotient.length + q] == 0)
            {
                q++;
            }
            quotient.length -= q;
            short m = 0;
            while (m < r.length - 1 && r.digits[32 - r.length + m] == 0)
            {
                m++;
            }
            r.length -= m;
        }
    }

    /**
     * 计算自身的send1a次幂对send2b取模, 结果存入r.
     * 
     * @param send1a
     *            指数.
     * @param send2b
     *            模数.
     * @param r
     *            计算结果.
     */
    public void modPow(final BigNumber send1a, final BigNumber send2b, BigNumber r)
    {
        int temp1;
        BigNumber result = new BigNumber();
        // Left-to-right square-and-multiply from r = 1: for each exponent bit, highest first, r is
        // squared mod send2b and, on a 1 bit, multiplied by this. For exponent 0x05 (00000101), r
        // stays 1 through bits 7 to 3, becomes this at bit 2, this^2 at bit 1 and this^5 at bit 0.
        // r must differ from this and send2b, because it is reset to 1 here.
        r.length = 1;
        r.digits[32 - r.length] = 1;
        for (int i = 32 - send1a.length; i < 32; i++)
        {
            temp1 = send1a.digits[i] % 256;
            // temp2 walks 128, 64, ..., 1. temp1 / temp2 > 0 tests the current bit and temp1 %
            // temp2 drops it.
            int k = 7;
            int temp2 = (int) Math.pow(2, k);
            while (k >= 0)
            {
                r.modMultiply(r, send2b, result);
                if (temp1 / temp2 > 0)
                {
                    modMultiply(result, send2b, r);
                }
                else
                {
                    // Old bytes of r are cleared before the copy, because result may be shorter
                    // and reduceInto relies on zeros above length.
                    for (int l = 32 - r.length; l < 32; l++)
                    {
                        r.digits[l] = 0;
                    }
                    for (int l2 = 32 - result.length; l2 < 32; l2++)
                    {
                        r.digits[l2] = result.digits[l2];
                    }
                    r.length = result.length;
                }

                temp1 = temp1 % temp2;
                temp2 = temp2 / 2;
                k--;
            }
        }
    }

    /**
     * 转换成十六进制字符串.
     * 
     * @return 大写的十六进制字符串.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        String hex = "0123456789ABCDEF";
        // Each used byte becomes two uppercase hex characters, most significant first; length 0
        // gives an empty string.
        for (int i = 32 - length; i < 32; i++)
        {
            sb.append(hex.charAt(digits[i] / 16));
            sb.append(hex.charAt(digits[i] % 16));
        }
        return sb.toString();
    }

    /*
     * 下面是大数除法需要的函数.
     */

    /**
     * 该函数将大数自身与divisor比较: 自身小, 返回1, r为自身; 自身大, 返回0, r为两者之差; 相等, 返回2, r为0.
     * 
     * @param divisor
     *            除数.
     * @param r
     *            结果.
     * @return 比较结果.
     */
    private int reduceInto(BigNumber divisor, BigNumber r)
    {
        int ret = 0; // 返回值
        short tmp;
        // 比较dividend与divisor的位数
        if (this.length > divisor.length)
        {
            ret = 0;
        }
        else if (this.length == divisor.length)
        {
            ret = 2;
            for (short i = 0; i < this.length; i++)
            {
                if (this.digits[32 - this.length + i] > divisor.digits[32 - this.length + i])
                {
                    ret = 0;
                    break;
                }
                if (this.digits[32 - this.length + i] < divisor.digits[32 - this.length + i])
                {
                    ret = 1;
                    break;
                }
            }
        }
        else
        {
            ret = 1;
        }
        if (ret == 1) // 赋值r=this
        {
            for (short i = 0; i < this.length; i++)
            {
                r.digits[32 - 1 - i] = this.digits[32 - 1 - i];
            }
            r.length = this.length;
        }
        if (ret == 2) // 赋值r=0
        {
            r.digits[32 - 1] = 0;
            r.length = 1;
        }
        if (ret == 0)
        {
            tmp = 0; // 借位
            for (short i = 0; i < this.length; i++)
            {
                // The difference is stored in r and then tested. A negative byte gets 256 added
                // and borrows 1, e.g. 0x05 - 0x10 gives 0xF5 with borrow 1. Divisor bytes above
                // its length are read too, so they must be zero.
                if ((r.digits[32 - 1 - i] = (short) (this.digits[32 - 1 - i]
                        - divisor.digits[32 - 1 - i] - tmp)) >= 0)
                {
                    tmp = 0;
                }
                else
                {
                    tmp = 1;
                    r.digits[32 - 1 - i] += 256;
                }
            }
            short j2 = 0;
            while (j2 < this.length - 1 && (r.digits[32 - this.length + j2] == 0))
            {
                j2++;
            }
            r.length = (short) (this.length - j2);
        }
        return ret;
    }
}
