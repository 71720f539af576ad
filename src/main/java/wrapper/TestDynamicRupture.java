/*
 * Holds the settings of a dynamic rupture run as public statics (elastic constants, friction
 * angles, noise levels, a search distance and a calculation-mode switch), with a main that sets
 * the log level to FINE and then calls testb.
 */
package wrapper;

import java.util.logging.Level;

import logging.Logging;

public class TestDynamicRupture {
	public static double E = 1.0e10; 		// homogeneous stress -- youngs modulus
	public static double v = 0.35;			// homogeneus stress -- poisson ratio
	public static int JSTART = 5;				// mesh start Y-index for copy bottom row
	public static double NOISE_FRICTIONANGLE = 3;			// friction angle noise
	public static double NOISE_STRESSINCREMENT = 0.0;			// stress increment noise
	public static double MINU = 1.0;
	public static double MAXU = 1.0;
	public static double SFRIC = 35.0;
	public static double DFRIC = 33.5;
	public static double MAXDIST = 2000;
	public static int CALCMODE_SHEAR = 0;
	public static int CALCMODE_COMPACTION = 1;
	/**
	 * Mode selector, set to CALCMODE_SHEAR (0) by default; CALCMODE_COMPACTION (1) is the other
	 * defined choice.
	 */
	public static int CALCMODE = CALCMODE_SHEAR;
	public static int NOBSPLANE = 6;

	public static void testb(){
		throw new Error("Unresolved compilation problem: \n\tThe method setPointStressSources(double, double, double, double, int, int, double, Grid, double) in the type SetupSources is not applicable for the arguments (double, double, double, double, int, int, double)\n");
	}

	public static void main(String[] args) {
		// The log level is set first, so it is already in place for anything testb runs.
		Logging.setLogHandler(Level.FINE);
		testb();
	}
}
