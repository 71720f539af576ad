package selrabex;

/**
 * Point source in a half-space with the given elastic constants; x, y the offset of the observation from the
 * source in global axes, the source plane at the dip last set in DCCON0. Hands on to DC3D0.
 */
public class SelrabexDC3DPoint {

	public static double UX, UY, UZ, exx, eyy, ezz, exy, exz, eyz, Sxx, Syy, Szz, Sxy, Sxz, Syz;

	public static void calculateAtObservation(double x, double y, double z, double depth, double pot1, double pot2,
			double pot3, double pot4, double alpha, double E, double v) {
		DCCON0.E = E;
		DCCON0.v = v;
		DC3D0.initializeSource(Math.toDegrees(Math.atan2(DCCON0.SD, DCCON0.CD)), alpha);
		DC3D0.calculateAtObservation(x, y, z, depth, pot1, pot2, pot3, pot4);
		UX = DC3D0.UX;
		UY = DC3D0.UY;
		UZ = DC3D0.UZ;
		exx = DC3D0.exx;
		eyy = DC3D0.eyy;
		ezz = DC3D0.ezz;
		exy = DC3D0.exy;
		exz = DC3D0.exz;
		eyz = DC3D0.eyz;
		Sxx = DC3D0.Sxx;
		Syy = DC3D0.Syy;
		Szz = DC3D0.Szz;
		Sxy = DC3D0.Sxy;
		Sxz = DC3D0.Sxz;
		Syz = DC3D0.Syz;
	}
}
