package wrapper;

import javax.vecmath.Vector3d;

/**
 * Object that represents an Azimuth and a Dipping direction, commonly used for representing the orientation
 * of planes.
 * All directions are in degrees, azimuth clockwise from north
 *
 */
public class AzimDip {

	private double azim = 0;
	private double dip = 0;

	public final static double TINY = 1e-10;

	public final static double RADGR = 180d / Math.PI;
	public final static double GRRAD = Math.PI / 180d;

	/**
	 * Constructor with directly specified azimuth and dipping value
	 * 
	 * @param a azimuth [deg]
	 * @param d dipping direction [deg]
	 */
	public AzimDip(double a, double d) {
		azim = a;
		dip = d;
	}

	/**
	 * replace numbers closer to zero than TINY by +/- TINY
	 * 
	 * @param x
	 * @return
	 */
	public static double checkTiny(double x) {
		// Keeps the sign; exactly 0 becomes +TINY.
		if (Math.abs(x) < TINY) {
			if (x < 0) {
				return -TINY;
			} else {
				return TINY;
			}
		}
		return x;
	}

	/**
	 * calculate vector with a unity length based on azimuth and dipping value. If n is not null it is
	 * filled and returned, otherwise a new Vector3d is created.
	 * 
	 * @param ad
	 * @param n
	 * @return
	 */
	public static Vector3d azimdip2Vector(AzimDip ad, Vector3d n) {
		if (n == null) {
			n = new Vector3d(0, 0, 0);
		}
		// x is the east component and y the north component. For example, azim 90 and dip 0 give
		// (1, 0, 0).
		double dr = ad.dip * GRRAD;
		double ar = ad.azim * GRRAD;
		double ch = (Math.cos(dr));
		n.x = ch * (Math.sin(ar));
		n.y = ch * (Math.cos(ar));
		n.z = Math.sin(dr);

		return n;
	}

	/**
	 * Calculate azimuth and dip of a vector; the vector is normalized in place. If ad is null a new
	 * AzimDip object is created.
	 *
	 * @param n
	 * @param ad AzimDip object that receives the result
	 * @return
	 */
	public static AzimDip vector2AzimDip(Vector3d n, AzimDip ad) {
		// Normalizes the caller's vector in place, and its z may be nudged below as well.
		n.normalize();
		if (ad == null) {
			ad = new AzimDip(0, 0);
		}

		// Keeps z away from 0 and from +/-1, so the square root in the dip formula stays positive.
		n.z = checkTiny(n.z);

		if (Math.abs(1 - Math.pow(n.z, 2)) < TINY) {
			if (n.z > 0) {
				n.z -= TINY;
			} else {
				n.z += TINY;
			}
		}

		// Equivalent to asin(z), in degrees.
		ad.dip = (Math.atan(n.z / Math.sqrt(1 - Math.pow(n.z, 2))) * RADGR);
		// atan2(x, y) measures from +y toward +x, i.e. clockwise from north. Negative results are
		// shifted into 0..360.
		ad.azim = (Math.atan2(n.x, n.y) * RADGR);
		if (ad.azim < 0) {
			ad.azim += 360;
		}

		return ad;
	}

	@Override
	public String toString() {
		return "" + azim + "/" + dip;
	}

	/**
	 * @return the azim
	 */
	public double getAzim() {
		return azim;
	}

	/**
	 * @param azim
	 *            the azim to set
	 */
	public void setAzim(double azim) {
		this.azim = azim;
	}

	/**
	 * @return the dip
	 */
	public double getDip() {
		return dip;
	}

	/**
	 * @param dip
	 *            the dip to set
	 */
	public void setDip(double dip) {
		this.dip = dip;
	}

	/**
	 * convert the azimuth and dip of a normal vector to the azimuth and dip of the plane, keeping the dip
	 * non-negative
	 */
	public void convertNormal2AzimDip() {
		// convert normal vector to azimdip
		dip = 90 - dip;
		// For example, a normal with azim 10 and dip 60 gives a plane with azim 190 and dip 30. A
		// normal with dip above 90 flips the azimuth back by another 180.
		azim += 180;
		if (dip < 0) {
			azim += 180;
			dip = -dip;
		}
		if (azim > 360) {
			azim -= 360;
		}
	}

	public static void procesV(Vector3d v) {

		AzimDip ad = AzimDip.vector2AzimDip(v, null);
		System.out.println("vector azim and dip " + v.x + " " + v.y + " " + v.z + "  " + ad.azim + " "
				+ ad.dip);
		v = AzimDip.azimdip2Vector(ad, v);
		System.out.println("vector azim and dip " + v.x + " " + v.y + " " + v.z + "  " + ad.azim + " "
				+ ad.dip);
	}

	public static void main(String[] args) {

		Vector3d v = new Vector3d(0, 1, -2);
		procesV(v);
		v = new Vector3d(1, -.1, 2);
		procesV(v);
		v = new Vector3d(-1, 0, 2);
		procesV(v);
		v = new Vector3d(-1, -1, 2);
		procesV(v);

	}

}
