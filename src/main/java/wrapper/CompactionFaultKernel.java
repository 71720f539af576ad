package wrapper;

import javax.vecmath.Vector3d;

/**
 * Calculate stress and displacement field of a faultplane parallel to a regional reference plane
 * embedded in a body undergoing compactionally induced volume strain.
 * 
 * The stored fields are scaled linearly with the volume strain
 *
 */
public class CompactionFaultKernel {

	StressSourceDataRupture faultKernel = null; // large kernel plane

	ObservationPointData faultKernelobs = null;

	StressSourceData compaction_sources = null; // compaction sources

	public final static double VOLSTRAINDEFAULT = -0.00528;

	/**
	 * Shared scratch vector for all instances, so getRange calls must not run concurrently.
	 */
	public static Vector3d vdif = new Vector3d();

	int NX = 20;
	int NY = 20;

	static double LENGTHFAC = 8;
	/**
	 * 8 / 3, about 2.67 source lengths.
	 */
	static double INPLANETOL = LENGTHFAC / 3;

	int NXNY2 = 10; // number of subsources along each direction of the faultplane

	double dxdy2 = 0; // increment in faultplane

	double reservoirthickness;

	CoordinateTransformation ct = null;

	int istart;
	int iend;
	int jstart;
	int jend;

	/**
	 * Determine the index range of the kernel plane covered by a source of given length and width at
	 * psloc relative to center. Returns false if the source lies outside the kernel.
	 */
	public boolean getRange(Vector3d psloc, Vector3d center, double length, double width) {
		// Offset of center from psloc, expressed in the fault frame. ct has origin (0,0,0), so
		// only the rotation acts.
		vdif.sub(center, psloc);
		ct.transformVector(false, vdif);
		if (vdif.x * vdif.x + vdif.y * vdif.y < 2500.0) {
			double aaa = 0.0;
			double d = aaa - 1.0;
		}
		// Accepts only sources within INPLANETOL lengths and widths in the plane and within
		// reservoirthickness across it.
		if (Math.abs(vdif.x) / length < INPLANETOL && Math.abs(vdif.y) / width < INPLANETOL
				&& Math.abs(vdif.z) < reservoirthickness) {
			// Example: NX = 10 gives NXNY2 = 160, and dxdydz = 20 gives dxdy2 = 1. A source of
			// length 2 at vdif.x = 0 gets jstart 79 and jend 81.
			double dij = length / dxdy2;
			// j runs along fault-frame x and i along fault-frame y.
			jstart = (int) Math.max(0.0, 0.5 * NXNY2 + vdif.x / dxdy2 - 0.5 * dij);
			istart = (int) Math.max(0.0, 0.5 * NXNY2 + vdif.y / dxdy2 - 0.5 * dij);
			int idij = (int) Math.max(1.0, length / dxdy2);
			iend = Math.min(istart + idij, NXNY2 - 1);
			jend = Math.min(jstart + idij, NXNY2 - 1);
			// Rejects empty ranges. integrateStressStrainDisp relies on a range accepted here,
			// since it divides by the cell count.
			if (iend > istart && jend > jstart) {
				return true;
			}
		}
		System.out.println("ERROR  FLAGGED SOURCE AS POINTSOURCE KERNEL, BUT NOT ACCEPTED");
		return false;
	}

	/**
	 * Constructor for Kernel with flat faultsurface. The calculated plane is written with basename as
	 * prefix, so basename should contain a / if no local directory must be used.
	 * 
	 * @param refdepth
	 * @param refazim
	 * @param refdip
	 * @param dxdydz
	 * @param basename
	 * @param SIGN
	 */
	public CompactionFaultKernel(double refdepth, double refazim, double refdip, double dxdydz,
			double compaction, String basename, int SIGN) {

		// Overrides the field defaults of 20.
		NX = 10;
		NY = 10;

		reservoirthickness = dxdydz;
		double lengthx = dxdydz;
		double lengthy = dxdydz;
		double dxdyplane = lengthx / NX;

		boolean USEFAULTKERNEL = true;

		boolean ADOPTROUGHNESS = true;
		AzimDip ad = new AzimDip(refazim, refdip);

		Vector3d origin = new Vector3d(0, 0, 0);
		ct = new CoordinateTransformation(ad, origin);

		// take sides corresponding to the SIGN of the dipping direction
		SetupSources.setPointStressSourcesForKernel(-0.5 * SIGN * lengthx, 0, refdepth, refazim,
				refdip, refdepth, lengthx, lengthy, NX, NY);

		// compaction_sources is built from the factory collection before it is cleared. The
		// rectangular sources added next go into the emptied collection.
		compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());

		SourceFactory.getStressSourceData().clear();

		Vector3d u = new Vector3d();
		// plane LENGTHFAC times larger than the kernel to calculate stresses and displacements

		NXNY2 = (int) LENGTHFAC * NX * 2;
		dxdy2 = lengthx * LENGTHFAC / NXNY2;
		// make sure a completely contained small subfault can be made
		double XSHIFT = .67 * SIGN * dxdydz / NX;

		// XSHIFT offsets the large plane, e.g. 0.67 * 20 / 10 = 1.34 for SIGN 1.
		SetupSources.setRectStressSources(XSHIFT, 0, refdepth,
				lengthx * LENGTHFAC, lengthy * LENGTHFAC, NXNY2, NXNY2, 0, refazim, refdip, u,
				StressSource.SOURCE_RECTANGULAR, null, 0, 1, 1, "testruptprint", !ADOPTROUGHNESS);

		int NOBSPLANE = 0;
		faultKernel = new StressSourceDataRupture(SourceFactory.getStressSourceData(), NXNY2, NXNY2,
				NOBSPLANE);

		SourceFactory.getStressSourceData().clear();

		faultKernelobs = faultKernel.getObservationData();

		// The compaction field is evaluated once at the kernel points; each integration only sums
		// stored values.
		compaction_sources.calculateAll(faultKernelobs);

		ObservationPoint[][] gopRuptureRef = faultKernel.getObservationPointArray();

		ObservationPointData.outputPlane(gopRuptureRef, ObservationPoint.IDIRNORMAL, basename,
				"faultkernel", 1);

	}

	/**
	 * Calculate for given point source the interpolated stress, strain and displacement
	 * 
	 * @param ss
	 */
	public void integrateStressStrainDisp(PointSourceFaultKernel ss) {

		// integrate the saved field points in the range set by getRange

		ss.output_eii.scale(0);
		ss.output_eij.scale(0);
		ss.output_sii.scale(0);
		ss.output_sij.scale(0);
		ss.output_u.scale(0);
		ss.stress_change.mul(0);

		// Outputs were zeroed above, so each call holds only the sum over the current range.
		int ncount = 0;
		for (int i = istart; i < iend; i++) {
			for (int j = jstart; j < jend; j++) {
				ncount++;

				int iseed = faultKernel.getIseed(i, j);
				ObservationPoint o = faultKernelobs.get(iseed);
				ss.output_eii.add(o.eii);
				ss.output_eij.add(o.eij);
				ss.output_sii.add(o.sii);
				ss.output_sij.add(o.sij);
				ss.output_u.add(o.u);
				ss.stress_change.add(o.stress_change);

			}
		}

		// scale it to the correct volume
		double s = ss.volstrain / (ncount * VOLSTRAINDEFAULT);
		// Averages over ncount cells and scales linearly from VOLSTRAINDEFAULT. For example,
		// volstrain -0.01056 over 4 cells gives s = 0.5, i.e. twice the mean.
		ss.output_eii.scale(s);
		ss.output_eij.scale(s);
		ss.output_sii.scale(s);
		ss.output_sij.scale(s);
		ss.output_u.scale(s);
		ss.stress_change.mul(s);

	}

	public static void main(String[] args) {

		double E = 1.8e10;// youngs modulus
		double v = 0.2;// poisson
		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);

		String basename = "C:/Users/Public/wees/data/tests/selrabex/differential_compaction/";
		int SIGN = 1;

		new CompactionFaultKernel(2000, 270, 89.9, 20, 0.16, basename, SIGN);

	}

}
