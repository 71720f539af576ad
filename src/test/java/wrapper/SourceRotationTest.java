/*
 * Checks rotational consistency of RectangularSource. The same source is placed at azimuth 0 and
 * 90, and the observation point is turned with it. The displacement and stress at that point must
 * then equal the first case's fields turned by the same rotation.
 */
package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

/** a rectangular source and its observation point turned 90 degrees about the vertical give the turned fields */
public class SourceRotationTest {

	static Vector3d[] observe(double azim, Vector3d o) {
		// A source at 2000 m depth whose only varying parameter is azim, so the two calls differ
		// by the turn alone.
		RectangularSource rs = new RectangularSource(new Vector3d(0, 0, -2000), azim, 60, 400, 300, 0, new Vector3d(0.3, 0.2, 0.1));
		rs.ActivateSource();
		rs.calculateAtObservation(o);
		rs.rotateOutputGetStressChangeTensor();
		// Returns displacement, normal stresses and shear stresses, in that order.
		return new Vector3d[] { rs.output_u, rs.output_sii, rs.output_sij };
	}

	static Matrix3d tensor(Vector3d sii, Vector3d sij) {
		// Symmetric tensor from diagonal sii and off-diagonal sij taken in the order xy, xz, yz.
		return new Matrix3d(sii.x, sij.x, sij.y, sij.x, sii.y, sij.z, sij.y, sij.z, sii.z);
	}

	@Test
	public void turnedConfigurationGivesTurnedFields() {
		RectangularSource.setStressParameters(1e10, 0.25);
		Vector3d o = new Vector3d(700, 300, -800);
		Vector3d[] a = observe(0, o);
		// azimuth 90: the strike turns from (1, 0) to (0, -1); so does the observation point
		Vector3d[] b = observe(90, new Vector3d(o.y, -o.x, o.z));
		double su = a[0].length();
		assertEquals(a[0].y, b[0].x, 1e-9 * su);
		assertEquals(-a[0].x, b[0].y, 1e-9 * su);
		assertEquals(a[0].z, b[0].z, 1e-9 * su);
		// r maps (x, y) to (y, -x), the turn from azimuth 0 to 90; the two products below give r S
		// r^T.
		Matrix3d r = new Matrix3d(0, 1, 0, -1, 0, 0, 0, 0, 1);
		Matrix3d expected = tensor(a[1], a[2]);
		Matrix3d rt = new Matrix3d(r);
		rt.transpose();
		expected.mul(expected, rt);
		expected.mul(r, expected);
		Matrix3d got = tensor(b[1], b[2]);
		// The tolerance scales with the size of the normal stresses, so it does not depend on the
		// source's strength.
		double ss = Math.abs(a[1].x) + Math.abs(a[1].y);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				assertEquals(expected.getElement(i, j), got.getElement(i, j), 1e-9 * ss, "stress " + i + j);
	}
}
