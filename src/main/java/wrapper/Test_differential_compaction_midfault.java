package wrapper;

import java.util.logging.Level;

import javax.vecmath.Vector3d;

import logging.Logging;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;

/**
 * 
 * Test differential stressing due to compaction around a fault
 * 
 */
public class Test_differential_compaction_midfault {

	/**
	 * The three imode values that shapeGload understands; any other imode adds nothing between
	 * radius0 and radius.
	 */
	private static final int LINEAR = 0;
	private static final int SPHERICALCAP = 1;
	private static final int CONSTANT = 2;
	private static final boolean FOLLOWROUGHNESS = true;
	private static final double R = 1.0;
	private static final double BETA = 0.01;
	private static final int IMODE = 1;
	// material
	public static double E = 18e09; // Young's modulus
	public static double v = 0.18; // Poisson's ratio

	// observation planes
	public static int NOBSPLANE = 6; // number of loading steps before
										// observation planes

	// tectonic stress
	public static double SHMIN = 0.64; // ratio of tectonic shortening direction and vertical
										// normal stress
	public static double SHMAX = 0.90; // ratio of tectonic extension direction
										// and vertical normal stress
	public static double ShminAzim = 90; // azimuth of Shmin tectonic stress
	public static int JSTART = 5;
	// COULOMB Parameters
	public static double NOISE_FRICTIONANGLE = 0.0; // Noise of friction angle for patches
	public static double NOISE_STRESSINCREMENT = 0.0; // Noise of stress increment. Random stress perturbations on patches
	public static double NOISE_AZIM = 00; // noise of patch azimuth
	public static double NOISE_DIP = 0.0; // noise of patch dip
	public static double SFRIC = 32.0; // static friction coefficient.
	public static double DFRIC = 29.99; // dynamic friction coefficient
	public static double COHESION = 0.0;
	public static double XSHIFT = 0.0; // shift of load density to negative X
										// axis

	// wave propagation
	public static double MAXDIST = 8000.0; // maximum distance of propagation

	// moment compaction
	public static double COMPACTION = 0.15;

	// compaction settings
	public static int CALCMODE_SHEAR = 0;
	public static int CALCMODE_COMPACTION = 1;
	/**
	 * Any value other than CALCMODE_COMPACTION skips both setups of compaction point sources, so
	 * compaction_sources stays empty and the rupture plane gets no compaction stress.
	 */
	public static int CALCMODE = CALCMODE_COMPACTION;
	public static double MWTRESHOLD = -0.5; // values lower than this make SEISMIC waves

	// RUPTURE PLANE AND RESOLUTION
	public static double DXYCELL = 25.0; // resolution
	/**
	 * set stress properties in tectonic stress class
	 */
	
	public static void setTectonicStress() {
		// This class's settings reach TectonicStress only through this copy, so it runs first in
		// testb.
		TectonicStress.SHMIN = SHMIN;
		TectonicStress.SHMAX = SHMAX;
		TectonicStress.ShminAzim = ShminAzim;
		TectonicStress.COHESION = COHESION;
	}
	
	/**
	 * get compaction load grid
	 * 
	 * @param orx
	 * @param ory
	 * @param dx
	 * @param dy
	 * @param nx
	 * @param ny
	 * @param filename
	 */
	public static Grid getCompactionLoad(double orx, double ory, double dx,
			double dy, int nx, int ny, String filename) {
		Grid g = DC3D0.getGrid(orx, ory, dx, dy, nx, ny, filename);
		return g;
	}

	public static void testb() {
		setTectonicStress();

		StressSourceDataRupture.setMWTRESHOLD(MWTRESHOLD);

		ObservationPointData observationPointData = new ObservationPointData();
		String basename = "C:/Users/Public/wees/data/tests/selrabex/differential_compaction/";

		double sfric = SFRIC;
		double dfric = DFRIC;

		// rupture plane
		double length = 2000.0; // along strike
		double width = 2000.0; // along dip
		double azim = 270; // degr West dipping)
		double dip = 70; // degr
		double reservoirdepth = 2800.0;
		double reservoirthickness = 150.0;
		double depth = 2800.0;
		Vector3d u = new Vector3d(); // slip vector
		u.x = 0.0;
		u.y = 0.0;
		u.z = 0.0;
		// 2000 / 25 gives 80 patches along strike and 80 along dip; the int cast drops any
		// remainder.
		int NX = (int) (length / DXYCELL);
		int NY = (int) (width / DXYCELL);

		// set stress parameters of fault plane sources
		RectangularSource.setStressParameters(E, v);
		PointSource.setStressParameters(E, v);

		// set up rupture plane (RuptureSource
		Vector3d rupturePlane = new Vector3d(0.0, 0.0, depth);
		FaultRoughness fr = null;
		fr = SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y
				+ 7.0, // avoid symmetri
				rupturePlane.z, length, width, NX, NY, 0.0, azim, dip, u,
				StressSource.SOURCE_RECTANGULAR, null, BETA, R, IMODE,
				basename, FOLLOWROUGHNESS);
		System.out.println("----------------------- generated ruputure plane ------------------");

		// Both wrappers read the rupture sources from the factory, so they must be built before
		// the clear() below; ssdr passes 0 and ssdrcopy passes NOBSPLANE as the last argument.
		StressSourceDataRupture ssdr = new StressSourceDataRupture(
				SourceFactory.getStressSourceData(), NX, NY, 0);
		ssdr.getObservationData();
		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(
				SourceFactory.getStressSourceData(), NX, NY, NOBSPLANE);
		ObservationPointData opd_ssdrcopy = ssdrcopy.getObservationData();
		// Empties the factory so the compaction point sources set up next are the only ones copied
		// into compaction_sources.
		SourceFactory.getStressSourceData().clear();

		int NLOAD = 5000;
		int NLOAD2 = 5000;

		Vector3d compactload = new Vector3d(0.0, -COMPACTION, 0);
		double COMPACTFAC = 0.5; // compacting square is width*fac x width*fac

		double lengthcompact = width * COMPACTFAC;
		double dxdycompact = 25.0;

		// 1000 m / 25 m gives 40 cells each way; the grid below gets 41 nodes per side so that
		// both edges carry a node.
		int NXCOMPACT = (int) (lengthcompact / dxdycompact);
		int NYCOMPACT = (int) (lengthcompact / dxdycompact);
		
		// DiscGrid setup into load
		double orx = rupturePlane.x - lengthcompact;
		// Worked: orx = x - 1000 and ory = y - 500, so the load square lies on the negative-x side
		// of the fault and spans 500 m either side in y.
		double ory = rupturePlane.y - lengthcompact / 2.0;
		double dx = lengthcompact / NXCOMPACT;
		double dy = lengthcompact / NYCOMPACT;
		Grid gload = DC3D0.getGrid(orx, ory, dx, dy, NXCOMPACT + 1,
				NYCOMPACT + 1, basename + "compaction.grd");
		// Row jpos = 20 is the middle row and all columns 0..40 lie between ipos1 and ipos2, so r
		// is the y offset only, at most 500 m. That is inside radius0 = 5000, so each node gets
		// the full 0.15 / 5000 = 3e-5.
		shapeGload(gload, 0, NXCOMPACT, NYCOMPACT / 2,
				(float) (COMPACTION / NLOAD), 1, 5000.0, lengthcompact / 2.0);

		try {
			gload.write();// write grid
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (CALCMODE == CALCMODE_COMPACTION)
			SetupSources.setPointStressSourcesCompactAtZSplit(rupturePlane.x
					- 0.5 * lengthcompact, rupturePlane.y, rupturePlane.z,
					azim, dip, reservoirdepth, lengthcompact, lengthcompact,
					NXCOMPACT, NYCOMPACT, reservoirthickness, 1.0, gload,
					XSHIFT, fr, true, basename, 1);

		// set compacting sources in stress source data
		System.out.println("----------------------- faults onreservoir ------------------");
		// copy compaction source data
		StressSourceData compaction_sources = new StressSourceData(
				SourceFactory.getStressSourceData());
		// clear SourceFactory
		SourceFactory.getStressSourceData().clear();
		// compact stress stress unit loading of ruptureplane
		opd_ssdrcopy.clearOutput();
		// Fills the output of ssdrcopy, cleared just before, with the stress from the compaction
		// sources.
		compaction_sources.calculateAll(opd_ssdrcopy);
		ObservationPoint[][] gopRuptureRef = ssdrcopy
				.getObservationPointArray();
		int loadnumber = 1;
		ssdrcopy.setSfricDfricConstant(sfric, dfric);
		// The reference plane uses zero friction noise, while ssdr below uses NOISE_FRICTIONANGLE.
		ssdrcopy.generateNoiseFriction(0.0);
		ssdrcopy.getTectonicStresses();
		ssdrcopy.setAllHealed(); // we need upate as rupture may have healed
		ssdrcopy.updateTotalStressPF();
		ObservationPointData.outputPlane(gopRuptureRef, ObservationPoint.IDIRXY,
				basename, "ruptureplanereference", loadnumber);
		ObservationPointData.outputPlane(gopRuptureRef,
				ObservationPoint.IDIRNORMAL, basename, "ruptureplanereference",
				loadnumber);

		// X_Z OBSERVATION PLANE
		observationPointData.clear();

		Vector3d xzs = new Vector3d(-800, 0, -3300);
		Vector3d xze = new Vector3d(800, 0, -2300);

		ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray(
				xzs, xze, ObservationPoint.IDIRXZ, 40, 40,
				observationPointData);
		// observationPointData was cleared above, so only the 40 x 40 XZ points are computed.
		compaction_sources.calculateAll(observationPointData);
		// Observation depths are negative z: -2800 + 0.5 * 150 = -2725, the middle of the
		// reservoir.
		double resmiddepth = -reservoirdepth + 0.5 * reservoirthickness;

		// midres-vertical
		ObservationPointDataLine oplmidres = new ObservationPointDataLine(
				"MIDRES_VERT", new Vector3d(-lengthcompact / 2.0, 0.0,
						-reservoirdepth - 200), new Vector3d(
						-lengthcompact / 2.0, 0.0, 0.0), 50.0);
		// fault-vertical
		ObservationPointDataLine oplfaultver = new ObservationPointDataLine(
				"FAULT_VERT", new Vector3d(0.0, 0.0, resmiddepth - 200),
				new Vector3d(0.0, 0.0, resmiddepth + 200), 1.0);
		// fault-vertical2
		ObservationPointDataLine oplfaultver2 = new ObservationPointDataLine(
				"FAULT_VERT2", new Vector3d(0.0, 5.0, resmiddepth - 200),
				new Vector3d(0.0, 0.0, resmiddepth + 200), 1.0);
		// fault-horizontal plane
		ObservationPointDataLine oplfault = new ObservationPointDataLine(
				"FAULT_HOR", new Vector3d(0.0, 0.0, resmiddepth), new Vector3d(
						500.0, 0.0, resmiddepth), 20.0, 270, 90, 50, 50, 10);
		// fault-horizontal plane
		ObservationPointDataLine oplfault2 = new ObservationPointDataLine(
				"FAULT_HOR2", new Vector3d(-250.0, 250.0, resmiddepth),
				new Vector3d(-250.0, 750.0, resmiddepth), 20.0, 270, 90, 50,
				50, 10);

		ObservationPointData.outputPlane(gopXZ, ObservationPoint.IDIRXZ,
				basename, "XZ", loadnumber); // XZ observation plane

		ssdr.setSfricDfricConstant(sfric, dfric);
		ssdr.generateNoiseFriction(NOISE_FRICTIONANGLE);
		ssdr.getTectonicStresses();
		ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();
		String subdir = "ruptureplane";
		double start = 0.0;
		ssdr.opd.incrementStressChange(opd_ssdrcopy, start, 0.0);
		PatchStack ps = new PatchStack();
		for (int i = 0; i < NLOAD2; i++) {

			System.out.println("------------ NEW loading step " + i + " ------------------");

			ssdr.opd.incrementStressChange(opd_ssdrcopy, 1.0, NOISE_STRESSINCREMENT);
			// Healing and the stress update follow every increment, and checkPfSeedStack runs only
			// after both.
			ssdr.setAllHealed();
			ssdr.updateTotalStressPF();

			// NLOAD / 10 is integer division, so with 5000 the plane is written at i = 0, 499,
			// 999, ..., 4999. An NLOAD below 10 makes the modulus throw ArithmeticException. The
			// loop runs NLOAD2 times, but this interval uses NLOAD.
			if ( ( i == 0) || ((( i + 1) % (NLOAD / 10)) == 0)
					) {
				ObservationPointData.outputPlane(gopRupture,
						ObservationPoint.IDIRNORMAL, basename, "ruptureplane",
						i);
			}
			ssdr.checkPfSeedStack(i, MAXDIST, ps);
			System.out.println("------------ STABELIZED STRESS  ------------------");
			System.out.println("---------- --END LOAD STEP " + i + " ------------------------");
			System.out.println();
			if ((i + 1) % (NLOAD / 10) == 0) {
				ObservationPointData.outputPlane(gopRupture,
						ObservationPoint.IDIRNORMAL, basename,
						"ruptureplane_afterrupture", i);
				// The file prefix carries the step, e.g. basename + "499_".
				ssdr.writeSeismicEvents(0,0, basename + i + "_");
			}

		}
		
		// Sets up the compaction sources again in the factory, which was emptied earlier, with
		// NLOAD in place of 1.0. The sections and line plots below read this set.
		if (CALCMODE == CALCMODE_COMPACTION)
			SetupSources.setPointStressSourcesCompactAtZSplit(rupturePlane.x
					- 0.5 * lengthcompact, rupturePlane.y, rupturePlane.z,
					azim, dip, reservoirdepth, lengthcompact, lengthcompact,
					NXCOMPACT, NYCOMPACT, reservoirthickness, NLOAD, gload,
					XSHIFT, fr, true, basename, 1);

		ssdr.plotSectionXZ(basename, "XZdislocation", -2000, 2000, 0, -4000,
				100, null);
		// This section passes the factory sources; the one above passes null.
		ssdr.plotSectionXZ(basename, "XZdislocationPLUSreservoir", -2000, 2000,
				0, -4000, 100, SourceFactory.getStressSourceData());
		// set up line plots
		SourceFactory.getStressSourceData().calculateAll(oplmidres);
		SourceFactory.getStressSourceData().calculateAll(oplfault);
		SourceFactory.getStressSourceData().calculateAll(oplfault2);
		SourceFactory.getStressSourceData().calculateAll(oplfaultver);
		SourceFactory.getStressSourceData().calculateAll(oplfaultver2);

		{
			oplmidres.output();
			oplfaultver.output();
			oplfaultver2.output();
			oplfault.output();
			oplfault2.output();
		}

		// Results are written first and then cleared, so each line is output once.
		oplmidres.clearOutput();
		oplfault.clearOutput();
		oplfault2.clearOutput();
		oplfaultver.clearOutput();
		oplfaultver2.clearOutput();
	}

	/**
	 * shape grid in load
	 * 
	 * @param g
	 * @param ipos1
	 * @param ipos2
	 * @param jpos
	 * @param maxval
	 * @param imode
	 * @param radius0
	 * @param radius
	 */
	private static void shapeGload(Grid g, int ipos1, int ipos2, int jpos,
			float maxval, int imode, double radius0, double radius) {
		// r is the distance to the segment from column ipos1 to ipos2 along row jpos. Between
		// those columns only the y offset counts; beyond them r is the distance to the nearer end.
		// The loaded area is a strip with rounded ends.
		double r;
		for (int i = 0; i < g.nx; i++) {
			for (int j = 0; j < g.ny; j++) {
				r = 1e20;
				if (i < ipos1) {
					r = Math.pow(Math.pow((i - ipos1) * g.dx, 2)
							+ Math.pow((j - jpos) * g.dy, 2), 0.5);
				} else if (i > ipos2) {
					r = Math.pow(Math.pow((i - ipos2) * g.dx, 2)
							+ Math.pow((j - jpos) * g.dy, 2), 0.5);
				} else {
					r = Math.pow(Math.pow((j - jpos) * g.dy, 2), 0.5);
				}

				// Values are added to what the grid already holds. Inside radius0 a node gets the
				// full maxval, between radius0 and radius it tapers by imode, and beyond radius it
				// is left unchanged. With radius0 >= radius the taper never applies.
				if (r <= radius0)
					g.values[i][j] += maxval;
				else if (r < radius) {
					// maximum a t= radius0
					if (imode == CONSTANT) {
						g.values[i][j] += maxval;
					}
					if (imode == LINEAR) {
						// The taper falls to zero at radius, e.g. r = radius / 2 adds maxval / 2.
						// It is measured from 0, not radius0, so the value drops at radius0.
						g.values[i][j] += (float) (maxval * (1.0 - r / radius));
					} else if (imode == SPHERICALCAP) {
						// At r = 0 the bracket is 1 - refy, and times scale2 it gives the full
						// maxval. At r = radius the sine equals refy, giving 0.
						double startangle = 1.049291946298991;
						double scale = Math.PI / 2.0 - startangle; // rescale
						double refy = Math.sin(startangle); // reference
														// cosine
						double scale2 = 1.0 / (1.0 - refy); // rescale

						g.values[i][j] += (float) (maxval * (Math.sin(Math.PI / 2.0 - scale
								* r / radius) - refy) * scale2);
					}
				}
			}
		}
		g.determine_low_high();
	}

	public static void main(String[] args) {
		logging.Logging.setLogHandler(Level.INFO);

		testb();
	}

}
