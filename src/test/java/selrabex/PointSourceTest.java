/*
 * Checks DC3D0's point source three ways: its uplift and horizontal displacement under an
 * inflation source against a closed form, its twelve outputs' derivative components against
 * central differences of its own displacements, and a tiny opening rectangle from DC3D against a
 * point source of the same potency. Each test first calls initializeSource and then reads the
 * static output fields that calculateAtObservation sets, so those calls must stay in that order.
 */
package selrabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** DC3D0, Okada's point source, against Mogi, its own derivatives and the finite rectangle DC3D */
public class PointSourceTest {

	/**
	 * Packs the results into one array: displacements at 0..2, then derivatives in blocks of three
	 * per direction (x at 3..5, y at 6..8, z at 9..11).
	 */
	static double[] at(double x, double y, double z, double depth, double[] pot) {
		DC3D0.calculateAtObservation(x, y, z, depth, pot[0], pot[1], pot[2], pot[3]);
		return new double[] { DC3D0.UX, DC3D0.UY, DC3D0.UZ, DC3D0.UXX, DC3D0.UYX, DC3D0.UZX, DC3D0.UXY, DC3D0.UYY,
				DC3D0.UZY, DC3D0.UXZ, DC3D0.UYZ, DC3D0.UZZ };
	}

	@Test
	public void inflationUpliftIsMogisAndSymmetric() {
		// With nu = 0.25, lm = 0.5 / 0.5 = 1 and alpha = 2 / 3.
		double nu = 0.25, lm = 2 * nu / (1 - 2 * nu); // lambda / mu
		double alpha = (lm + 1) / (lm + 2);
		DC3D0.initializeSource(0, alpha);
		double dV = 1e6, d = 2000;
		// Only the fourth potency is set, to dV (2 + lm) = 3e6 here.
		double[] pot = { 0, 0, 0, dV * (2 + lm) };
		for (double r : new double[] { 0, 1000, 3000 }) {
			double R = Math.hypot(r, d);
			// Index 2 is the vertical displacement and index 0 the x displacement, each checked
			// against (1 - nu) dV / pi times d / R^3 or r / R^3 at r = 0, 1000 and 3000.
			assertEquals((1 - nu) * dV / Math.PI * d / (R * R * R), at(r, 0, 0, d, pot)[2], 1e-9);
			assertEquals((1 - nu) * dV / Math.PI * r / (R * R * R), at(r, 0, 0, d, pot)[0], 1e-9);
		}
		// Mirroring x about the source flips only the x displacement.
		double[] a = at(700, 400, -500, d, pot), b = at(-700, 400, -500, d, pot);
		assertEquals(a[2], b[2], 1e-15);
		assertEquals(-a[0], b[0], 1e-15);
		assertEquals(a[1], b[1], 1e-15);
		// This point has positive z, unlike every other point here, and the test expects IRET to
		// be 2 for it.
		at(0, 0, 10, d, pot);
		assertEquals(2, DC3D0.IRET, 0);
	}

	@Test
	public void derivativesMatchTheDisplacementOfEachSource() {
		DC3D0.initializeSource(60, 2. / 3.);
		double x = 300, y = -200, z = -900, d = 1500, h = 1e-2;
		for (int s = 0; s < 4; s++) {
			double[] pot = new double[4];
			pot[s] = 1e4;
			double[] u = at(x, y, z, d, pot);
			// Steps of h = 0.01 forward and back along x, y and z.
			double[][] plus = { at(x + h, y, z, d, pot), at(x, y + h, z, d, pot), at(x, y, z + h, d, pot) };
			double[][] min = { at(x - h, y, z, d, pot), at(x, y - h, z, d, pot), at(x, y, z - h, d, pot) };
			for (int dir = 0; dir < 3; dir++)
				for (int c = 0; c < 3; c++) {
					double fd = (plus[dir][c] - min[dir][c]) / (2 * h);
					// Derivative c along dir sits at 3 + 3 dir + c; the tolerance scales with the
					// vertical displacement.
					assertEquals(fd, u[3 + 3 * dir + c], 1e-6 * Math.abs(u[2]) / 100 + 1e-12, "source " + s + " d/d" + dir + " u" + c);
				}
		}
	}

	@Test
	public void smallFarRectangleIsThePointSource() {
		double dip = 50, depth = 4.0, L = 0.02, W = 0.02, open = 1.0;
		DC3D.initializeSource(0, 0, depth, 0, dip, L, W);
		DC3D0.initializeSource(dip, DCCON2.ALPHA);
		double[][] obs = { { 1.5, 2.0, -1.0 }, { -2.0, 0.7, 0.0 }, { 0.5, -3.0, -2.5 } };
		for (double[] o : obs) {
			DC3D.calculateAtObservation(o[0], o[1], o[2], depth, DCCON2.L1, DCCON2.L2, DCCON2.W1, DCCON2.W2, 0, 0, open);
			double[] r = { DC3D.UX, DC3D.UY, DC3D.UZ, DC3D.UXX, DC3D.UYX, DC3D.UZX, DC3D.UXY, DC3D.UYY, DC3D.UZY,
					DC3D.UXZ, DC3D.UYZ, DC3D.UZZ };
			// The point potency in slot 2 is opening times area, 1 * 0.02 * 0.02 = 4e-4.
			double[] p = at(o[0], o[1], o[2], depth, new double[] { 0, 0, open * L * W, 0 });
			for (int c = 0; c < 12; c++)
				assertEquals(p[c], r[c], 1e-3 * Math.abs(p[2]) + 1e-9, "component " + c + " at " + o[0]);
		}
	}
}
