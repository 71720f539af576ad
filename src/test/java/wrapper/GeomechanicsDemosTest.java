/*
 * Checks three small geomechanics helpers against hand-worked values. These are Stress3D's
 * proximity to failure on faults of several dips, and CoordinateTransformation's round trip
 * between fault and global frames together with AzimDip vector conversion. The last is
 * PressureWell's pressure, which falls with distance and follows a logarithm in time.
 */
package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;

import selrabex.Stress3D;

/** The small demos: Stress3D, CoordinateTransformation with AzimDip, PressureWell. */
public class GeomechanicsDemosTest {

  @Test
  public void stress3dProximityToFailureOnDippingFault() {
    // azimuth 90 of sh: principal axes x (sh), y (sH), z; at 1000 m: diag(-19.5, 38, 130)
    Stress3D s = new Stress3D(0.35f, 0.6f, 90f, 2.3f);
    // Vertical stress is 2.3 times 1000 times 0.1 minus 100, giving 130; the horizontal one scales
    // the first term by 0.35, giving -19.5.
    double sxx = 2.3 * 1000 * 0.1 * 0.35 - 100, szz = 2.3 * 1000 * 0.1 - 100;
    for (float dip : new float[] {0f, 45f, 70f}) {
      Vector3f n = s.getNormal(90f, dip);
      double d = Math.toRadians(dip);
      // Normal and shear stress on a plane of dip d from the two principal stresses in the x-z
      // plane; at dip 45 sn = (-19.5 + 130) / 2 = 55.25 and ss = 149.5 / 2 = 74.75.
      double sn = sxx * Math.sin(d) * Math.sin(d) + szz * Math.cos(d) * Math.cos(d);
      double ss = Math.abs(sxx - szz) * Math.sin(d) * Math.cos(d);
      double crit = Math.tan(Math.toRadians(30)) * sn;
      // Proximity is the excess of shear over the friction limit tan 30 times sn, relative to that
      // limit; at dip 45 crit is about 31.9 and the value is about 1.34.
      double expected = (ss - crit) / Math.abs(crit);
      assertEquals(expected, s.getProximityToFailure(n, 1000f, 0f, 30f, 0f, 0f), 1e-3);
    }
  }

  @Test
  public void faultFrameRoundTripAndNormal() {
    AzimDip ad = new AzimDip(90, 20);
    CoordinateTransformation t = new CoordinateTransformation(ad, new Vector3d(1000, 0, 0));
    Vector3d p = new Vector3d(100, 50, -30);
    t.transformVector(CoordinateTransformation.F2G, p);
    // The transform rotates about and shifts to the origin (1000, 0, 0), so the distance from that
    // origin keeps the vector's original length.
    assertEquals(100 * 100 + 50 * 50 + 30 * 30, new Vector3d(p.x - 1000, p.y, p.z).lengthSquared(), 1e-6);
    t.transformVector(!CoordinateTransformation.F2G, p);
    assertEquals(100, p.x, 1e-9);
    assertEquals(50, p.y, 1e-9);
    assertEquals(-30, p.z, 1e-9);
    // azimuth / dip of a vector and back
    Vector3d n = AzimDip.azimdip2Vector(new AzimDip(135, 30), null);
    AzimDip back = AzimDip.vector2AzimDip(n, null);
    assertEquals(135, back.getAzim(), 1e-9);
    assertEquals(30, back.getDip(), 1e-9);
  }

  @Test
  public void wellPressureFollowsJacobLogarithm() {
    PressureWell pw = PressureWell.getTypicalWell();
    // At time 0 the pressure is exactly zero.
    assertEquals(0.0, pw.getPressure(0, 10, 50), 0);
    double p10 = pw.getPressure(24, 10, 50), p20 = pw.getPressure(24, 20, 50);
    double p10late = pw.getPressure(48, 10, 50);
    // p(r1) - p(r2) = 2 (p(2t) - p(t)) / ln 2 * ln(r2/r1): both follow ln(t / r^2)
    assertEquals(2 * (p10late - p10), p10 - p20, 1e-9 * Math.abs(p10));
    assertEquals(true, p10 > p20 && p20 > 0);
  }
}
