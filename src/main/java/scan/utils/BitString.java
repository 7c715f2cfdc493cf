/*
 * Holds a bit sequence as a string of characters and offers conversion to and from integers, bit
 * flips, XOR, counting ones and selecting list elements by mask.
 */
package scan.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BitString {

    private String bits;

    public BitString() {
        this.bits = "";
    }

    /**
     * Builds the binary form of dec, left-padded with zeros to nbit characters: dec 5 with nbit 4
     * gives "0101". When the binary form is already longer, as with nbit 2, it stays "101",
     * because repeat with a negative count returns an empty string.
     */
    public BitString(int dec, int nbit) {
        String tmp = Integer.toBinaryString(dec);
        String padding = StringUtils.repeat("0", nbit - tmp.length());
        this.bits = padding + tmp;
    }

    public BitString(BitString bits) {
        this.bits = bits.getBits();
    }

    public BitString(String bits) {
        this.bits = bits;
    }

    public void addBit(boolean b) {
        if (b) {
            bits += "1";
        } else {
            bits += "0";
        }
    }

    /**
     * Appends the decimal text of b, so callers must pass 0 or 1 to keep the string binary.
     */
    public void addBit(int b) {
        bits += String.valueOf(b);
    }

    public void addBit(char b) {
        bits += b;
    }

    public String getBits() {
        return this.bits;
    }

    public char getBit(int pos) {
        return bits.charAt(pos);
    }

    /**
     * Reads the string in base 2; values beyond Integer.MAX_VALUE, such as 32 bits starting with
     * 1, throw NumberFormatException.
     */
    public Integer toDec() {
        return Integer.valueOf(bits, 2);
    }

    public int length() {
        return bits.length();
    }

    public void flipbit(int pos) {
        StringBuilder sb = new StringBuilder(bits);
        if (sb.charAt(pos) == '1') {
            sb.setCharAt(pos, '0');
        } else {
            sb.setCharAt(pos, '1');
        }
        this.bits = sb.toString();
    }

    /**
     * Keeps list elements at positions holding '1', so "101" over [a, b, c] gives [a, c]; the list
     * needs at least as many elements as there are bits.
     */
    public List filter(List list) {
        List new_list = new ArrayList();
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') {
                new_list.add(list.get(i));
            }
        }
        return new_list;
    }

    public void complement() {
        for (int i = 0; i < bits.length(); i++) {
            this.flipbit(i);
        }
    }

    @Override
    public String toString() {
        return bits;
    }

    /**
     * Walks this string's length, so other must be at least as long; equal characters give '0', so
     * "1100" xor "1010" is "0110".
     */
    public BitString xor(BitString other) {
        String new_str = "";
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == other.bits.charAt(i)) {
                new_str += "0";
            } else {
                new_str += "1";
            }
        }
        return new BitString(new_str);
    }

    /**
     * Adds each character as a decimal digit, which counts the ones when the string holds only '0'
     * and '1'.
     */
    public Integer sumBits() {
        Integer sum = 0;
        for (int i = 0; i < bits.length(); i++) {
            sum += Integer.valueOf(bits.substring(i, i + 1));
        }
        return sum;
    }

}
