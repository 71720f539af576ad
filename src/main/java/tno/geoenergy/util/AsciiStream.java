package tno.geoenergy.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * AsciiStream extends BufferedInputStream to allow reading from an InputStream
 * containing ascii encoded data up to and past the end of the stream.
 */
public class AsciiStream extends BufferedInputStream {
    /**
     * Skip spaces character when looking for next token.
     */
    public static final int SPACES = 0;
    /**
     * Specify that only standard delimiters, comma, space, semicolon and colon
     * are to be considered when looking for next token.
     * @see #isStandardDelimiter
     */
    public static final int STANDARD_DELIMITERS = 1;
    /**
     * Skip characters that cannot be part of a number when looking for next token.
     * @see #isAlpha
     */
    public static final int ALPHA = 2;
    /**
     * Specify that the delimiter to be found is forms of any standard delimiter or points.
     * @see #isStandardAlphaDelimiter
     */
    public static final int STANDARD_ALPHA_DELIMITERS = 3;
    /**
     * Skip numeric digit characters when looking for next token.
     */
    public static final int NUMERIC = 4;
    /**
     * Newline characters (\n and \r).
     */
    public static final int NEW_LINE = 5;
    /**
     * End next token when a double quote character is seen.
     */
    public static final int QUOTE = 6;

    /**
     * readString lets the buffer grow to this plus one byte to keep the current token's mark.
     */
    public static final int DEFAULT_MAX_STRING_LENGTH = 200;

    /**
     * Defaults: skip whitespace before a token and end the token at whitespace, ';', ',' or ':'.
     */
    protected int skipType = SPACES;
    protected int delimiterType = STANDARD_DELIMITERS;
    protected boolean autoSkipSpaces = true;
    protected int maxStringLength = DEFAULT_MAX_STRING_LENGTH;

    protected static final String STREAM_NA = "Stream not available";

    /** Create a new AsciiStream instance from inputstream in. */
    public AsciiStream(InputStream in) {
        super(in);
    }
    public AsciiStream(InputStream in, int size) {
        super(in, size);
    }

    /**
     * Get current skip type.
     * @return current skip type.
     * @see #SPACES
     * @see #NUMERIC
     */
    public int getSkipType() {
        return skipType;
    }

    /**
     * Set to skip characters when looking for next token.
     * @param type SPACES, STANDARD_DELIMITERS or NUMERIC
     * @see #SPACES
     * @see #NUMERIC
     */
    public void setSkipType(int type) {
        skipType = type;
    }

    /**
     * Get delimiter type.
     * @see #SPACES
     * @see #STANDARD_DELIMITERS
     * @see #NUMERIC
     * @see #QUOTE
     */
    public int getDelimiter() {
        return delimiterType;
    }

    /**
     * Set the delimiter type.
     * @param type the type of delimiter to use: SPACES, STANDARD_DELIMITERS, NUMERIC, NEW_LINE or QUOTE.
     * @see #SPACES
     * @see #STANDARD_DELIMITERS
     * @see #NUMERIC
     * @see #NEW_LINE
     * @see #QUOTE
     */
    public void setDelimiter(int type) {
        delimiterType = type;
    }

    /**
     * Get the auto skip spaces flag.
     * @return true if automatically skipping spaces.
     */
    public boolean getAutoSkipSpaces() {
        return autoSkipSpaces;
    }
     /**
     * Set automatically skipping spaces that follow a number that has been read.<br>
     * <b>Default value is true</b>
     * @param v if true skip spaces after reading a number.
     */
    public void setAutoSkipSpaces(boolean v) {
        autoSkipSpaces = v;
    }

    /**
     * Check if there is any more data available in the stream.
     * @return true if more data is available.
     * @throws IOException if the stream has been closed
     */
    public synchronized boolean more() throws IOException {
        if(in == null) {
            throw new IOException(STREAM_NA);
        }
        // Check if there is anything left
        return moreAvailable();
    }

    /**
     * Helper method return true if more is available, and fill the buffer up with new
     * data if necessary. Returns false if at end.
     */
     protected boolean moreAvailable() throws IOException {
        // Bytes between pos and count are unread buffered data; only when none remain is the
        // underlying stream read.
        if (count > pos) {
            return true;
        }
        fillBuffer();
        if (count > pos) { // more chars available?
            return true;
        } else {
            return false;
        }
    }

   /**
     * Skip until tag is found in the inputStream
     * @param tag a tag to look for in the stream.
     * @return the length of the skipped data or -1 if the tag is not found.
     */
    public synchronized int skipTag(String tag) throws IOException {
        int length = tag.length();
        // Growth needed to hold the mark is limited to the tag length, so a failed partial match
        // can restart one byte after where it began.
        marklimit = length;
        markpos = pos;
        // skipped counts every byte consumed including the tag: one per failed start position plus
        // the tag length. For tag "ab" in "xxab" it returns 4.
        int skipped = length;
        boolean ma = true;
        int i = 0;
        while(true) {
            // pos advances even on a mismatch and the restart below resets it from markpos. Once i
            // reaches length the short-circuit reads no further byte, so the stream is left just
            // after the tag.
            if(i >= length || !(ma = moreAvailable()) || tag.charAt(i) != buf[pos++]) {
                if(i != length && ma) {
                    // This was not yet the tag, restart next char with look-ahead one more char
                    // each time
                    pos = ++markpos;
                    skipped++;
                    i = 0;
                    continue;
                }
                // If the stream ends without a match, every byte has been consumed and -1 is
                // returned.
                markpos = -1;
                return ((i == length) ? skipped : -1);
            }
            i++;
        }
    }

    /**
     * Scan input stream until newline (\n).
     * @return returns false if stream was not yet at end after scanning the the line.
     */
    public boolean nextLine() throws IOException {
        // True means no newline was found and the stream is exhausted; false means a line was
        // skipped and its newline consumed.
        if(skipTag("\n") == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fill buffer data from mark() point on
     */
    protected void fillBuffer() throws IOException {
        // A mark (markpos >= 0) pins the bytes from markpos to pos; without one the whole buffer
        // is reused.
        if (markpos < 0) {
            pos = 0;                    /* no mark: throw away the buffer */
        } else if (pos >= buf.length) { /* no room left in buffer */
            if (markpos > 0) { /* can throw away early part of the buffer */
                // Shift the marked bytes to the front to make room for the read; markpos 8000 with
                // pos 8192 keeps 192 bytes.
                int sz = pos - markpos;
                System.arraycopy(buf, markpos, buf, 0, sz);
                pos = sz;
                markpos = 0;
            } else if (buf.length >= marklimit) {
                markpos = -1;   /* buffer got too big, invalidate mark */
                pos = 0;        /* drop buffer contents */
            } else {            /* grow buffer */
                // Double the buffer, but never beyond marklimit.
                int nsz = pos * 2;
                if (nsz > marklimit)
                    nsz = marklimit;
                byte[] nbuf = new byte[nsz];
                System.arraycopy(buf, 0, nbuf, 0, pos);
                buf = nbuf;
            }
        }
        // count equals pos until data arrives, so end of stream or a zero-byte read leaves
        // moreAvailable false.
        count = pos;
        int n = in.read(buf, pos, buf.length - pos);
        if (n > 0)
            count = n + pos;
    }

    /**
     * Reports the bytes from markpos to pos, then rewinds pos to markpos so the offending token is
     * unread again. A mark must be set before calling.
     */
    protected void throwIllegalFormatException(String expectedFormat) throws IllegalFormatException {
        StringBuffer message = new StringBuffer("Got '");
        for(int i = markpos; i < pos; i++) {
            message.append((char) buf[i]);
        }
        message.append('\'');
        message.append(", expected: '");
        message.append(expectedFormat);
        message.append('\'');
        pos = markpos;
        markpos = -1;
        throw new IllegalFormatException(message.toString());
    }

    private void readFloatIllegalFormat() throws IllegalFormatException {
        throwIllegalFormatException("[skip chars]float<delimiter | eos>");
    }

    /**
     * Read the next float from the stream.
     */
    public synchronized float readFloat() throws IOException {
        return doReadFloat();
    }

    /**
     * Read the next double from the stream.
     */
    public synchronized double readDouble() throws IOException {
        return doReadDouble();
    }

    /**
     * Read at most digits characters from the stream and parse them as a float.
     * @return a float containing a nummeric value, or Float.NaN if nothing could be read.
     */
    public synchronized float parseFloat(int digits, 
                                         boolean allowNewline) throws IOException {
        // Reads raw bytes with no skipping. Null (digits <= 0 or nothing read) gives NaN, while
        // text that is not a number makes Float.parseFloat throw NumberFormatException.
        String s = doReadString(digits, allowNewline);
        return (s == null) ? Float.NaN : Float.parseFloat(s);
    }

    /**
     * Parse a numeric ascii stream for a float. The parser will first skip skipType
     * characters until the first non-skip character is encountered and 
     * will then await the first delimiter.
     * @throws IOException if the stream is not available
     * @return a float found within the stream, or Float.NaN in case of an error (error logged).
     */
    public synchronized float safeReadFloat() throws IOException {
        if(in == null) {
            throw new IOException(STREAM_NA);
        }
        // Any exception, including end of stream, becomes NaN. After a format error pos is back at
        // the start of the bad token, so calling again fails at the same place.
        try {
            return doReadFloat();
        }
        catch(Exception e) {
            System.err.println(e);
            return Float.NaN;
        }
    }

    /**
     * Read floats into a supplied float array until exhausted or and IllegalFormatException
     * is found.
     * @param f the float array to receive the floats.
     * @return the number of floats read.
     * @see #safeReadFloat
     * @see #readFloat
     */
    public synchronized int readFloats(float[] f) throws IOException {
        return doReadFloats(f, 0, f.length);
    }

    /**
     * Read floats into a supplied float array until exhausted or and IllegalFormatException
     * is found. This method will not throw an exception on format errors.
     * @param f the float array to receive the floats.
     * @param off the start index in array f.
     * @param len the number of floats to read at most.
     * @return the number of floats read.
     * @see #readFloat
     */
    public synchronized int readFloats(float[] f, int off, int len) throws IOException {
        if (off < 0 || len < 0 || off + len > f.length) {
            throw new IndexOutOfBoundsException();
        } else {
            return doReadFloats(f, off, len);
        }
    }

    /**
     * Read floats into a supplied float array until exhausted or and IllegalFormatException
     * is found. This method will not throw an exception on format errors.
     * @param f the float array to receive the floats.
     * @param off the start index in array f.
     * @param len the number of floats to read at most.
     * @return the number of floats read.
     * @see #safeReadFloat
     * @see #readFloat
     */
    private int doReadFloats(float[] f, int off, int len) throws IOException {
        if (in == null) throw new IOException(STREAM_NA);
        int n = 0;
        try {
            // Stops at the first format error or end of stream and returns how many values were
            // stored; entries after those are left untouched.
            while (moreAvailable() && (n < len)) {
                f[off++] = doReadFloat();
                n++;
            }
        } catch (IllegalFormatException e) {
            System.err.println(e);
        } catch (IOException e) {
            System.err.println(e);
        }
        return n;
    }

    /**
     * Read the next non-skip character.
     * @return an int read from the stream or -1 if no non-skip character was found
     */
    public synchronized int readNonSkipCharacter() throws IOException {
        return doReadNonSkipCharacter(skipType);
    }

    /**
     * Skip characters until the first non-skip character is reached.
     * @param skipChars the type of skip characters
     * @return the character found, or -1 if the end of the stream is reached.
     */
    protected int doReadNonSkipCharacter(int skipChars) throws IOException {
        boolean ma = moreAvailable();
        int read = -1;
        // No mark while skipping, so refills may discard any number of skipped bytes.
        markpos = -1;
        // Any other value, such as QUOTE, matches no case: nothing is consumed and -1 is returned.
        switch(skipChars) {
            case SPACES: {
                // Bytes are signed, so values 128 to 255 read as negative and count as spaces here
                // and in isStandardDelimiter.
                while(ma && ((read = buf[pos++]) <= 32)) {
                    ma = moreAvailable();
                }
                break;
            }
            case STANDARD_DELIMITERS: {
                while(ma && isStandardDelimiter(read = buf[pos++])) {
                    ma = moreAvailable();
                }
                break;
            }
            case ALPHA: {
                while(ma && isAlpha(read = buf[pos++])) {
                    ma = moreAvailable();
                }
                break;
            }
            case STANDARD_ALPHA_DELIMITERS: {
                // Skip standard delimiters and points
                while(ma && isStandardAlphaDelimiter(read = buf[pos++])) {
                    ma = moreAvailable();
                }
                break;
            } 
            case NUMERIC: {
                // Skip numeric
                while(ma && (read = buf[pos++]) <= 57 && read >= 48) {
                    ma = moreAvailable();
                }
                break;
            }
            case NEW_LINE: {
                // Skip newline characters
                while(ma && ((read = buf[pos++]) == 10 || read == 13)) {
                    ma = moreAvailable();
                }
                break;
            }
        }
        // With ma still true the loop stopped on a non-skip byte, which is already consumed;
        // markpos points back at it so callers can rewind or copy the token. If the stream ends
        // while skipping, -1 is returned with no mark.
        if(ma) {
            markpos = pos - 1;
        } else {
            read = -1;
        }
        return read;
    }

    /**
     * Return if character c is a delimiter character.
     * This method tests if a character is part of the current delimiter type. 
     * @param c character to test
     * @return true if c is delimiter character.
     */
    protected boolean isDelimiter(int c) {
        switch (delimiterType) {
            case SPACES:
                return (c <= 32);
            case STANDARD_DELIMITERS:
                return isStandardDelimiter(c);
            case STANDARD_ALPHA_DELIMITERS:
                return isStandardAlphaDelimiter(c);
            case ALPHA:
                return isAlpha(c);
            case NEW_LINE:
                return (c == 10 || c == 13);
            case QUOTE:
                return (c == '\"' || c == '\"');
            // Nothing is a delimiter here, so readString runs to end of stream and a number
            // followed by anything but an exponent is a format error.
            case NUMERIC:
            default:
                return false;
        }
    }

    /**
     * Return if character c is a standard delimiter character:
     * c <= 32 (space or control character), ';', ',' or ':'.<br>
     * @param c character to test
     * @return true if c is a standard delimiter character.
     */
    public boolean isStandardDelimiter(int c) {
        return (c <= 32 || c == ';' || c == ',' || c == ':');
    }

    /**
     * Return if character c is a delimiter character. This is anything defined
     * in the isStandardDelimiter method plus a "point" (.)
     * @param c character to test
     * @return true if c is delimiter character.
     */
    protected boolean isStandardAlphaDelimiter(int c) {
        return (isStandardDelimiter(c) || c == '.');
    }

    /**
     * Return if character c cannot be part of a number.
     * Anything BUT: point, plus, minus or digit.
     * @param c character to test
     * @return true if c cannot be part of a number
     */
    protected boolean isAlpha(int c) {
        // 'e' and 'E' count as alpha, so an ALPHA skip stops only at a sign, point or digit.
        return (c != '.' && c != '+' && c != '-' && ((c < '0') || (c > '9')));
    }

    private double doReadDouble() throws IOException {
        // Limits buffer growth for keeping the token's mark to 50 bytes; a larger existing buffer
        // is kept as is.
        marklimit = 50;
        int read = doReadNonSkipCharacter(skipType);
        boolean ma = (read != -1);
        if(!ma) {
            throw new IOException("Stream Exhausted");
        }
        // A single leading sign must be followed by at least one more byte.
        boolean sign = (read == '-');

        if(sign || read == '+') {
            if(!(ma = moreAvailable())) {
                readFloatIllegalFormat();
            }
            read = buf[pos++];
        }

        // dot is the power of ten applied to unit: minus one per fraction digit kept, plus one per
        // integer digit dropped. "12.5" gives unit 125 and dot -1.
        boolean dotFound = false;
        int dot = 0;

        boolean unitFound = false;
        int unit = 0;

        do {
            if((48 <= read && read <= 57)) {
                // unit stops growing past MAX_UNIT so unit * 10 + 9 stays within int; later
                // integer digits only raise dot and later fraction digits are dropped.
                // "12345678901" keeps unit 1234567890 with dot 1.
                if(unit > MAX_UNIT) {
                    do {
                        if(!dotFound) {
                            dot++;
                        }
                        if(!(ma = moreAvailable())) {
                            break;
                        }
                    } while(((read = buf[pos++]) <= 57 && read >= 48));
                    // After the dropped digits, only a first '.' continues the scan; anything else
                    // ends the mantissa.
                    if(!ma || read != '.' || dotFound) {
                        break;
                    }
                    dotFound = true;
                } else {
                    unitFound = true;
                    unit = unit * 10 + read - 48;
                    if(dotFound) {
                        dot--;
                    }
                }
            }  else if(read == '.') {
                if(dotFound) {
                    readFloatIllegalFormat();
                } else {
                    dotFound = true;
                }
            } else {
                break;
            }
            if(!(ma = moreAvailable())) {
                break;
            }
            read = buf[pos++];
        } while(true);
        // A sign or point with no digit, such as "-" or ".", is a format error.
        if(!unitFound)
            readFloatIllegalFormat();
        
        double number = sign ? -unit : unit;
        
        // A plain number ends at a delimiter or end of stream; the delimiter is consumed.
        if(!ma || isDelimiter(read)) {
            if(dot != 0)
                number *= Math.pow(10, dot);
            // doReadNonSkipCharacter also consumes the first non-space byte, so pos-- puts it back
            // for the next read.
            if(autoSkipSpaces && doReadNonSkipCharacter(SPACES) != -1)
                pos--;
            markpos = -1;
            return number;
        }
        // Anything else must be an exponent: 'e' or 'E', an optional sign, at least one digit,
        // then a delimiter or end of stream. "1.5e3" gives unit 15, dot -1 and exponent 3, so 15 *
        // 10^2 = 1500.
        if((read != 'e' && read != 'E') || !(ma = moreAvailable())) {
            readFloatIllegalFormat();
        }
        sign = ((read = buf[pos++]) == '-');
        if(sign || read == '+') {
            if(!(ma = moreAvailable())) {
                readFloatIllegalFormat();
            }
            read = buf[pos++];
        }
        unit = 0;
        unitFound = false;
        while(48 <= read && read <= 57) {
            unitFound = true;
            unit = unit * 10 + read - 48;
            if(!(ma = moreAvailable())) {
                break;
            }
            read = buf[pos++];
        }
        if(!unitFound || (ma && !(isDelimiter(read))))
            readFloatIllegalFormat();
        if(autoSkipSpaces && doReadNonSkipCharacter(SPACES) != -1)
            pos--;
        // Exponent and dot are merged into one power of ten.
        unit = (sign ? -unit : unit)+dot;
        if(unit != 0)
            number *= Math.pow(10, unit);
        markpos = -1;
        return number;
    }

    private static int MAX_UNIT = 214748363;
    /**
     * Same grammar as doReadDouble, with float results.
     */
    private float doReadFloat() throws IOException {
        marklimit = 50;
        int read = doReadNonSkipCharacter(skipType);
        boolean ma = (read != -1);
        if(!ma) {
            throw new IOException("Stream Exhausted");
        }
        boolean sign = (read == '-');

        if(sign || read == '+') {
            if(!(ma = moreAvailable())) {
                readFloatIllegalFormat();
            }
            read = buf[pos++];
        }

        boolean dotFound = false;
        int dot = 0;

        boolean unitFound = false;
        int unit = 0;

        do {
            if((48 <= read && read <= 57)) {
                if(unit > MAX_UNIT) {
                    do {
                        if(!dotFound) {
                            dot++;
                        }
                        if(!(ma = moreAvailable())) {
                            break;
                        }
                    } while(((read = buf[pos++]) <= 57 && read >= 48));
                    if(!ma || read != '.' || dotFound) {
                        break;
                    }
                    dotFound = true;
                } else {
                    unitFound = true;
                    unit = unit * 10 + read - 48;
                    if(dotFound) {
                        dot--;
                    }
                }
            }  else if(read == '.') {
                if(dotFound) {
                    readFloatIllegalFormat();
                } else {
                    dotFound = true;
                }
            } else {
                break;
            }
            if(!(ma = moreAvailable())) {
                break;
            }
            read = buf[pos++];
        } while(true);
        if(!unitFound)
            readFloatIllegalFormat();
        
        // Converting int to float rounds mantissas above 16777216 (2^24).
        float number = sign ? -unit : unit;
        
        if(!ma || isDelimiter(read)) {
            if(dot != 0)
                number *= (float) Math.pow(10, dot);
            if(autoSkipSpaces && doReadNonSkipCharacter(SPACES) != -1)
                pos--;
            markpos = -1;
            return number;
        }
        if((read != 'e' && read != 'E') || !(ma = moreAvailable())) {
            readFloatIllegalFormat();
        }
        sign = ((read = buf[pos++]) == '-');
        if(sign || read == '+') {
            if(!(ma = moreAvailable())) {
                readFloatIllegalFormat();
            }
            read = buf[pos++];
        }
        unit = 0;
        unitFound = false;
        while(48 <= read && read <= 57) {
            unitFound = true;
            unit = unit * 10 + read - 48;
            if(!(ma = moreAvailable())) {
                break;
            }
            read = buf[pos++];
        }
        if(!unitFound || (ma && !(isDelimiter(read))))
            readFloatIllegalFormat();
        if(autoSkipSpaces && doReadNonSkipCharacter(SPACES) != -1)
            pos--;
        unit = (sign ? -unit : unit)+dot;
        if(unit != 0)
            number *= (float) Math.pow(10, unit);
        markpos = -1;
        return number;
    }

    /**
     * Read a (unquoted) string.
     * @return a string.
     */
    public synchronized String readString() throws IOException {
        if (delimiterType == ALPHA) {
            throw new IOException("Wrong delimiter type");
        }

        String string;
        marklimit = maxStringLength + 1;
        // At end of stream null is returned rather than an exception.
        if(doReadNonSkipCharacter(skipType) < 0) {
            return null;
        }
        boolean ma;
        // Scan upstream until delimiter type is reached
        while(true) {
            ma = moreAvailable();
            // The first delimiter is consumed here and put back below, so it stays in the stream
            // for the next read.
            if(!ma || isDelimiter(buf[pos++])) {
                break;
            }
        }
        // markpos is negative only if a refill had to drop the mark because the token no longer
        // fit.
        if(markpos < 0) {
            throw new IOException("Exceeded max string length");
        }
        if(ma) {
            pos--;
        }
        string = new String(buf, markpos, pos - markpos);
        markpos = -1;
        return string;
    }

    /**
     * Read a string.
     * @param allowQuotedSpace if true, enclose a string in double quotes to allow spaces in the name.
     * @return a string
     */
    public synchronized String readString(boolean allowQuotedSpace) throws IOException {
        if (delimiterType == ALPHA) {
            throw new IOException("Wrong delimiter type");
        }

        String string;
        marklimit = maxStringLength + 1;
        if(doReadNonSkipCharacter(skipType) < 0) {
            return null;
        }
        int oldDelimiter = delimiterType;
        boolean quoted = false;
        // The opening quote is left out of the token, which then runs to the next '"', taking in
        // spaces, commas and newlines. Without a closing quote it runs to end of stream.
        if(allowQuotedSpace && (buf[markpos] == '\"' || buf[markpos] == '\"')) {
            setDelimiter(QUOTE);
            quoted = true;
            markpos++;
        }
        boolean ma;
        // Scan upstream until delimiter type is reached
        while(true) {
            ma = moreAvailable();
            if(!ma || isDelimiter(buf[pos++])) {
                break;
            }
        }
        // Restored before the length check, so that error leaves the caller's delimiter in place.
        setDelimiter(oldDelimiter);
        if(markpos < 0) {
            throw new IOException("Exceeded max string length");
        }
        if(ma) {
            pos--;
        }
        string = new String(buf, markpos, pos - markpos);
        // An unquoted token leaves its delimiter unread, but a closing quote is consumed so the
        // next read starts after it.
        if(ma && quoted) {
            pos++;
        }
        markpos = -1;
        return string;
    }

    /**
     * Read a string long of length number.
     * @param number the length of the string to be read.
     * @param allowNewline if false reading stops when a \n \r character is found, if true then \n and \r are appended to the string.
     * @return a string at most number characters long, or null if nothing could be read.
     */
    public synchronized String readString(int number, boolean allowNewline) throws IOException {
        return doReadString(number, allowNewline);
    }

    protected String doReadString(int number, boolean allowNewline) throws IOException {
        String string = null;
        // Reads raw bytes with no skipping or delimiters; number <= 0 returns null.
        if(number > 0) {
            markpos = pos;
            marklimit = number;
            int i;
            for(i = 0; (i < number && moreAvailable()); i++) {
                // A line break is left unread, so a call made right at one returns null although
                // the stream is not exhausted.
                if(!allowNewline && (buf[pos] == '\n' || buf[pos] == '\r')) {
                    break;
                }
                pos++;
            }
            int read = pos - markpos;
            if(read > 0) {
                string = new String(buf, markpos, read);
            }
            markpos = -1;
        }
        return string;
    }

    public static void main(String[] args) {
        FileInputStream fi = null;

        // test reading bytes
        try {
            fi = new FileInputStream("R:\\3dviewer\\src\\nitg\\geo3djviewer\\util\\text.txt");
            AsciiStream as = new AsciiStream(fi, 4098);
            as.setSkipType(STANDARD_ALPHA_DELIMITERS);
            as.setDelimiter(STANDARD_ALPHA_DELIMITERS);
            int s;
            // read() is the inherited byte read and ignores the skip and delimiter settings.
            while((s = as.read()) != -1) {
             System.out.println(s);
            }
        }
        catch(IOException e) {
            System.err.println(e);
        }
        finally {
            if(fi != null) {
                try {fi.close();}catch(IOException e){System.err.println(e);}
            }
        }

        // test read string
        try {
            fi = new FileInputStream("text.txt");
            AsciiStream as = new AsciiStream(fi, 4098);
            as.setSkipType(STANDARD_ALPHA_DELIMITERS);
            as.setDelimiter(STANDARD_ALPHA_DELIMITERS);
            String s;
            while((s = as.readString(5,true)) != null) {
             System.out.println(s);
            }
        }
        catch(IOException e) {
            System.err.println(e);
        }
        finally {
            if(fi != null) {
                try {fi.close();}catch(IOException e){System.err.println(e);}
            }
        }
    }

    public static void main3(String[] args) {
        FileInputStream fi = null;
        byte[] b = null;
        try {
            fi = new FileInputStream("/tmp/15MIdiep.grd.DAT");
            b = new byte[fi.available()];
            fi.read(b);
        }
        catch(IOException e) {
            System.err.println(e);
        }
        finally {
            if(fi != null) {
                 try { fi.close(); } catch(IOException e) { System.err.println(e); }
            }
        }
        AsciiStream as = null;
        try {
            as = new AsciiStream(new FileInputStream("/tmp/15MIdiep.grd.DAT"), 4098);
            as.skipTag("@");
            as.skipTag("@");
            System.out.println("Start parsing numbers");
            long timer = System.currentTimeMillis();
            float flt;
            while(as.more() && !Float.isNaN(flt = as.safeReadFloat())) {
            }
            timer = System.currentTimeMillis() - timer;
            System.out.println("Ready ("+timer+" ms)");
        }
        catch(IOException e) {
            System.err.println(e);
        }
        finally {
            if(as != null) {
                try { as.close(); } catch(IOException e) { System.err.println(e); }
            }
        }
    }
}
