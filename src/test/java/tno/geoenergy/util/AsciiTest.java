/*
 * Checks AsciiOut's formatting of numbers and strings and the token reading of AsciiStream and
 * EclipseAsciiStream, all on in-memory data.
 */
package tno.geoenergy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/** AsciiOut formatting and AsciiStream tokenizing. */
public class AsciiTest {

  @Test
  public void asciiOutRightAlignsNumbersAndStrings() {
    // Pattern "00000.00" in a field of 15: leading zeros are kept and the result is right-aligned
    // to exactly 15 characters.
    AsciiOut f = new AsciiOut("00000.00", 15);
    String s = f.format(-301.5);
    assertEquals(15, s.length());
    assertEquals("-00301.50", s.trim());
    assertEquals("00012.50", f.format(12.5).trim());
    AsciiOut e = new AsciiOut("0.000E00", 12);
    assertEquals(1.234e5, Double.parseDouble(e.format(123400.0).trim()), 1e-9);
    // Strings are trimmed and then right-aligned; a string longer than the field keeps its last
    // characters, "123456789" in 3 giving "789".
    assertEquals("      abc", new AsciiOut("0", 9).format(" abc "));
    assertEquals("789", new AsciiOut("0", 3).format("123456789"));
  }

  @Test
  public void asciiStreamReadsWordsAndNumbers() throws Exception {
    // Tokens are split on spaces and newlines, and one stream serves strings, floats and doubles;
    // after "end", readString returns null.
    AsciiStream as = new AsciiStream(new ByteArrayInputStream("DSAA 2 3\n -1.5e2 0.25\n 12345678901 12345678901.5 12345678901.5\nend".getBytes()));
    assertEquals("DSAA", as.readString());
    assertEquals(2, as.readFloat(), 0);
    assertEquals(3, as.readDouble(), 0);
    float[] f = new float[2];
    assertEquals(2, as.readFloats(f));
    assertEquals(-150f, f[0], 0);
    assertEquals(0.25f, f[1], 0);
    // more than nine integer digits, with and without a fraction
    assertEquals(12345678901d, as.readDouble(), 10);
    assertEquals(12345678901d, as.readDouble(), 10);
    assertEquals(12345678901f, as.readFloat(), 1e4f);
    assertEquals("end", as.readString());
    assertNull(as.readString());
  }

  @Test
  public void eclipseStreamRepeatsCountedValuesAndReportsAnUnreadableToken() throws Exception {
    // 4098 is the stream's buffer size, so the 5000-digit token cannot fit.
    EclipseAsciiStream es = new EclipseAsciiStream(new ByteArrayInputStream(("3*2.5 7 " + "9".repeat(5000)).getBytes()), 4098);
    // "3*2.5" is a counted repeat and yields three values of 2.5 before 7.
    for (int i = 0; i < 3; i++) assertEquals(2.5f, es.readFloat(), 0);
    assertEquals(7f, es.readFloat(), 0);
    // a token longer than the buffer, as in a binary file, is an error, not a value
    assertThrows(IOException.class, () -> es.readFloat());
  }
}
