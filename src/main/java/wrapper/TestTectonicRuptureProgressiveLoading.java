/*
 * Runs a long progressive-loading rupture simulation on a 30 by 30 rectangular fault grid, 12000 m
 * by 12000 m with dip 63.5, centred 11000 m deep. The sources are wrapped in
 * StressSourceDataRupture and the shared list is cleared. Constant friction (38 and 37) is set,
 * noise of 2.0 is added through the single-argument generateNoiseFriction, and tectonic stress is
 * initialised before output is cleared. Each of 500000 steps adds a small extension increment,
 * heals all patches, updates totals and calls checkPfSeedStack with one PatchStack kept across
 * steps. Before and after snapshots and event files are written every 10000 steps.
 */
package wrapper;

import java.util.logging.Level;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import logging.Logging;

public class TestTectonicRuptureProgressiveLoading{

    public static double E = 1.e10;

    public static double v = 0.35;
    public static int JSTART = 5;
    public static int RANDOMSEED = 1;

    public static double NOISE_STRESSINCREMENT = 0.0;
    public static double MINU = 1.0;
    public static double MAXU = 1.0;

    public static double NOISE_FRICTIONANGLE1 = 4.0;
    public static double NOISE_FRICTIONANGLE2 = 4.0;

    public static double SFRIC1 = 37.0;
    public static double SFRIC2 = 37.0;

    /**
     * The noise value passed to generateNoiseFriction in the loop below.
     */
    public static double NOISE_FRICTIONANGLE = 2.0;
    public static double SFRIC = 38.0;
    public static double DFRIC = 37.0;

    public static double MAXDIST = 20000.;

    public static int CALCMODE_EXTENSION = 1;
    public static int CALCMODE = CALCMODE_EXTENSION;

    public static int NOBSPLANE = 6;

    public static void testb() {

        ObservationPointData observationPointData = new ObservationPointData();

        String basename = "C:/Users/Public/wees/data/tests/selrabex/tectonicrupture/";

        double sfric = SFRIC;
        double dfric = DFRIC;

        double length = 12000.;
        double width = 12000.;
        double azim = 90.;
        double dip = 63.5;
        double depth = 11000.;

        Vector3d u = new Vector3d();
        u.x = 0.; //strike slip
        u.y = 0.; //dip slip
        u.z = 0.; //tensile slip

        int NX = 30;
        int NY = 30;

        RectangularSource.setStressParameters(E, v);

        PointSource.setStressParameters(E, v);

        Vector3d rupturePlane = new Vector3d(0., 0., depth);
        SetupSources.setRectStressSources(rupturePlane.x, rupturePlane.y, rupturePlane.z,
                length, width, NX,
                NY, 0., azim, dip, u, StressSource.SOURCE_RECTANGULAR);
        System.out.println("----------------------- generated ruputure plane ------------------");

        StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(), NX, NY,
                NOBSPLANE);

        SourceFactory.getStressSourceData().clear();

        // With 500000 steps, the per-step increment below stays small.
        int NLOAD = 500000;

        Matrix3d deltaStress = new Matrix3d();

        if (CALCMODE == CALCMODE_EXTENSION) {
            double totalload = -20.;// in MPa
            deltaStress.m00 = totalload * 1e6;
            // m00 = -20e6 * (-1/500000) = +40 Pa per step, the same rate as the 2 MPa over 50000
            // steps variant, summing to 20 MPa. Only m00 is nonzero.
            deltaStress.mul(-1. / NLOAD);// for unloading

        }

        System.out.println("----------------------- faults onreservoir ------------------");

        // The bound of 1 gives a single realisation.
        for (int iran = 0; iran < 1; iran++) {
            ssdr.setSfricDfricConstant(sfric, dfric);

            ssdr.generateNoiseFriction(NOISE_FRICTIONANGLE);
            ssdr.getTectonicStresses();
            // Output is cleared after setup so that only loading steps are recorded.
            ssdr.opd.clearOutput();

            ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();

            String subdir = "ruptureplane";

            double start = 0.0;
            PatchStack ps = new PatchStack();

            // start is 0, so this adds no pre-load.
            ssdr.opd.incrementTectonicStress(deltaStress, start * NLOAD);
            for (int i = 0; i < NLOAD; i++) {
                System.out.println("------------ NEW loading step " + i + " ------------------");

                // Factor 1.0 adds exactly one deltaStress per step.
                ssdr.opd.incrementTectonicStress(deltaStress, 1.0);
                ssdr.setAllHealed();
                ssdr.updateTotalStressPF();
                // Pre-rupture snapshot at step 0, then at steps 9999, 19999, and so on, named by
                // i.
                if (i == 0 || (i + 1) % 10000 == 0)
                    ObservationPointData.outputPlane(gopRupture, ObservationPoint.IDIRXY, basename, subdir, i);

                // this routine steps forward from seed location and turns patches of their friction
                // applies it and then check again
                ssdr.checkPfSeedStack(i, MAXDIST, ps);

                System.out.println("------------ STABELIZED STRESS  ------------------");

                System.out.println("---------- --END LOAD STEP " + i + " ------------------------");
                System.out.println("");
                // output each part here
                if ((i + 1) % 10000 == 0) {
                    ObservationPointData.outputPlane(gopRupture, ObservationPoint.IDIRXY, basename,
                            subdir + "_afterrupture", i);
                    ssdr.writeSeismicEvents(start, start, basename + i + "_");

                }
            }

            // Plotted once, after the full 500000-step run.
            ssdr.plotSectionXZ(basename, "XZdislocation", -10000., 10000., 0., -15000., 100, null);

        }

    }

    static public void main(String[] args) {

        Logging.setLogHandler(Level.FINE);
        testb();

    }

}
