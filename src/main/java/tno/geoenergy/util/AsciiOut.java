package tno.geoenergy.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * AsciiOut is a utility for formatting output of datafiles 
 * it takes a patterns of # and 0, and a sign and converts a number to the pattern
 * 
 */
public class AsciiOut {



	DecimalFormat exppos;

	DecimalFormat expneg;

	boolean exponent;

	boolean stringquotes; // when using strings, should the string start and
							// end with quotes or not

	String leadingspaces;

	int fieldwidth; // total maximum length of number (which should be the same
					// for positive or negative)

	int expnegtreshold;


	/**
	 * Creates a formatter for the given number pattern, right aligned in a
	 * field of the given width<br>
	 * 
	 * 
	 */
	public AsciiOut(String pattern, int fieldwid) {
		// pattern = e.g. '0000000.#####E000'

		// specific format symbols (,) for Western and Eastern (.) contries
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Fixed separators keep the output the same under any default locale.
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(',');

		fieldwidth = fieldwid;
		leadingspaces = new String("");

		int nrlength;
		// An 'E' at index 0 does not mark an exponent pattern.
		if (pattern.indexOf('E') > 0) {
			exponent = true;
		} else
			exponent = false;

		if (exponent) {
			// sign is already included in '0' of grouping, the exppos should
			// have an extra '0' for the group of the sign, so the same pattern
			// with sign could be for expneg
			nrlength = pattern.length() + 1; // space for the '-' sign
			// The positive form gets one extra exponent digit, so "000E00" becomes "000E000".
			exppos = new DecimalFormat(pattern + "0", dfs);
			expneg = new DecimalFormat(pattern, dfs);
			// long decimal series, but looking better in the exponential form
			expnegtreshold = 1;
			for (int i = 0; i < (pattern.indexOf('.') - 1); i++)
				expnegtreshold *= 10;

		} else {
			// sign is already included in '0' of grouping, thus no extra pattern
			// for negative number
			exppos = new DecimalFormat(pattern, dfs);
			nrlength = pattern.length();
		}
		// One column is reserved for the sign. Pattern "00000.00" with width 15 gives 6 spaces,
		// then " 30132.05" or "-30132.05", which is 15 characters either way. Too narrow a width
		// gives no spaces and no truncation.
		int nrofspacesneg = fieldwidth - nrlength - 1;
		for (int i = 0; i < nrofspacesneg; i++)
			leadingspaces = leadingspaces.concat(" ");

		stringquotes = false;
	}

	public void setStringQuotes(boolean v) {
		stringquotes = v;
	}

	public String format(double value) {
		// Magnitudes below the threshold use expneg and others use exppos. Without an exponent,
		// expneg stays null and is never reached.
		if (value >= 0) {
			if (exponent && !(value >= expnegtreshold))
				return leadingspaces + " " + expneg.format(value);
			else
				return leadingspaces + " " + exppos.format(value);

		} else {
			if (exponent && !(value < -expnegtreshold))
				return leadingspaces + expneg.format(value);
			else
				return leadingspaces + exppos.format(value);

		}
	}

	public String format(float value) {
		return format((double) value);
	}

	public String format(int value) {
		// Going through float, ints beyond 16777216 in magnitude may be rounded.
		return format((float) value);
	}

	public String format(String value) {

		value = value.trim();

		// the string starts and ends with a quote
		if (stringquotes)
			value = "'" + value + "'";

		// if value is too long, it will be cut from the left side
		char[] rvalue = new char[fieldwidth];

		int i = 0;
		// Right-aligns the value. A value that is too long keeps its rightmost characters, so
		// width 6 with "01234567" gives "234567". Added quotes count toward the width.
		int ioffset = fieldwidth - value.length();
		for (i = 0; i < value.length(); i++) {
			if ((i + ioffset) >= 0)
				rvalue[i + ioffset] = value.charAt(i);
		}
		for (i = 0; i < ioffset; i++)
			rvalue[i] = ' ';

		return new String(rvalue);

	}

	// for test
	public static void main(String[] args) {
		AsciiOut as_f1 = new AsciiOut("00000.00", 15);
		AsciiOut as_f2 = new AsciiOut("00000.00", 9);
		AsciiOut as_f3 = new AsciiOut("000E00", 8);
		AsciiOut as_f4 = new AsciiOut("00000", 6);

		System.out.println(as_f1.format("0123456789012345678")
				+ as_f2.format("01234567890123456789012345678901234567890")
				+ as_f3.format("01234567890123456789012345678901234567890")
				+ as_f4.format("01234567890123456789012345678901234567890"));

		System.out.println(as_f1.format(-30132.04567) + as_f2.format(-30132.04567)
				+ as_f3.format(-30132.04567) + as_f4.format(-30132.04567));
		System.out.println(as_f1.format(-30132.04500F) + as_f2.format(-30132.04500F)
				+ as_f3.format(-30132.04500F) + as_f4.format(-30132.04500F));
		System.out.println(as_f1.format(-30132) + as_f2.format(-30132) + as_f3.format(-30132)
				+ as_f4.format(-30132));

	}

}
