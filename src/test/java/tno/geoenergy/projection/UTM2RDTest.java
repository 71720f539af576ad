package tno.geoenergy.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** UTM 31N and the Dutch RD grid. */
public class UTM2RDTest {

  @Test
  public void utmRdRoundTripAndAgreementWithLatLongPath() {
    double e = 700000, n = 5850000;
    double[] rd = UTM2RD.convert2RD(e, n);
    double[] utm = UTM2RD.convert2UTM(rd[0], rd[1]);
    // An RD round trip must return to the start within 1 m.
    assertEquals(e, utm[0], 1.0);
    assertEquals(n, utm[1], 1.0);
    // Amersfoort, the RD origin
    double[] origin = UTM2RD.convertLatLong2RD(52.156160556, 5.38763889);
    // The RD origin maps exactly onto (155000, 463000).
    assertEquals(155000, origin[0], 1e-6);
    assertEquals(463000, origin[1], 1e-6);
    // 53 N 6 E, whose RD coordinates the class's own demo names
    double[] rd2 = UTM2RD.convertLatLong2RD(53.0, 6.0);
    assertEquals(196105.28, rd2[0], 0.5);
    assertEquals(557057.74, rd2[1], 0.5);
    // the main's own pair, both ways
    double[] utm2 = UTM2RD.convertLatLong2UTM(52.12345, 5.12345);
    // Unlike convert2UTM, this returns northing first and easting second. convertUTM2LatLong below
    // takes the same order.
    assertEquals(5777015.88, utm2[0], 0.01);
    assertEquals(645373.51, utm2[1], 0.01);
    double[] latlong = UTM2RD.convertUTM2LatLong(5777015.88, 645373.51);
    assertEquals(52.12345, latlong[0], 1e-6);
    assertEquals(5.12345, latlong[1], 1e-6);
  }
}
