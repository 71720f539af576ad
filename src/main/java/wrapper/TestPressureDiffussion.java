/*
 * Drives a fault-plane rupture simulation with pore pressure from a well. A 60 by 60 rectangular
 * fault grid is wrapped in StressSourceDataRupture and given constant friction plus noise and
 * tectonic stress. It is then stepped through time with pressure from a typical well at the grid
 * centre. Each step heals all patches, updates total stress and calls checkPfSeedStack with one
 * PatchStack reused across every step. Snapshots are written every 3600 steps, and an XZ
 * dislocation section is plotted after the loop.
 */
package wrapper;

import java.util.logging.Level;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import logging.Logging;

public class TestPressureDiffussion{

        public static double E = 1.e10;

    public static double v = 0.35;
    public static int JSTART = 5;
    public static int RANDOMSEED = 1;

    public static int NOBSPLANE = 6;
    public static double NOISE_FRICTIONANGLE = 2.0;

    public static double SFRIC = 41.;
    public static double DFRIC = 40.;

    public static double MAXDIST = 2000.;

    /**
     * Equals the default CALCMODE, so with these values the pressure branch below runs.
     */
    public static int CALCMODE_PRESSURE = 1;
    public static int CALCMODE = CALCMODE_PRESSURE;


    public static void testb(){

        ObservationPointData observationPointData = new ObservationPointData();

        String basename = "C:/Users/Public/wees/data/tests/selrabex/pressure/";

        double sfric = SFRIC;
        double dfric = DFRIC;


        double length = 1200.;
        double width = 1200.;
        double azim = 90.;
        double dip = 63.5;
        double depth = 5000.;

        Vector3d u = new Vector3d();
        u.x=0.;
        u.y=0.;
        u.z=0.;//normal faulting

        int NX= 60;
        int NY = 60;


        RectangularSource.setStressParameters(E, v);

        PointSource.setStressParameters(E, v);
        Vector3d rupturePlane = new Vector3d(0.,0.,depth);
        SetupSources.setRectStressSources(rupturePlane.x,rupturePlane.y,rupturePlane.z,
            length, width, NX,
        NY, 0.,azim,dip,u,StressSource.SOURCE_RECTANGULAR);
        System.out.println("----------------------- generated ruputure plane ------------------");

        // The wrapper holds the fault sources, so the shared list can be emptied right after.
        StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(),
            NX,NY,NOBSPLANE);

        SourceFactory.getStressSourceData().clear();


        int NLOAD = 3600;
        int DLOAD = 1;
        double endtime = 1.;

        double Qwell = 0.;
        Matrix3d deltaStress = new Matrix3d();

        if (CALCMODE==CALCMODE_PRESSURE) {
            Qwell = 50.;
            endtime = 50.;
            // Gives NLOAD = 3600 * (50 / 1) = 180000 steps; the compound assignment casts the
            // double product back to int.
            NLOAD *= (endtime/DLOAD);
        }



		System.out.println("----------------------- faults onreservoir ------------------");


        // The bound of 1 makes this a single friction realisation.
        for (int iran = 0; iran<1;iran++){
            ssdr.setSfricDfricConstant(sfric, dfric);

            ssdr.generateNoiseFriction(NOISE_FRICTIONANGLE);
            ssdr.getTectonicStresses();
            ssdr.opd.clearOutput();

            ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();

            String subdir = "ruptureplane";

            double start = 0.0;
        //define a well here
            PatchStack ps = new PatchStack();
            PressureWell pw = PressureWell.getTypicalWell();
            // Integer division places the well at patch (30, 30) of the 60 by 60 grid.
            int icentral = NX/2;
            int jcentral = NY/2;
            for (int i =0;i<NLOAD;i++){
                System.out.println("------------ NEW loading step " + i +" ------------------");
                // i*DLOAD is an int divided by the double endtime, so time is fractional; with
                // endtime 50, step 100 gives 2.0.
                double time = i*DLOAD/endtime;

                ssdr.updatePressure(pw, Qwell, time,icentral,jcentral);
                ssdr.setAllHealed();
                ssdr.updateTotalStressPF();
                // Snapshots at step 0 and whenever i+1 is a multiple of 3600. The index
                // (i*DLOAD+1)/3600 uses integer division, so step 0 writes index 0 and step 3599
                // writes index 1.
                if ( (i==0) || ( (i*DLOAD+1)%3600 == 0) ){
                    ObservationPointData.outputPlane(gopRupture, ObservationPoint.IDIRXY, basename,subdir,(i*DLOAD+1)/3600);

                }
        //this routine steps forward from seed location and turns patches of their friction
        //applies it and then check again
                ssdr.checkPfSeedStack(i,MAXDIST,ps);

                System.out.println("------------ STABELIZED STRESS  ------------------");
                System.out.println("---------- --END LOAD STEP " + i +" ------------------------");
                System.out.println("");
        //output each part here
                if ( (i*DLOAD+1)%3600 == 0){
                    ObservationPointData.outputPlane(gopRupture, ObservationPoint.IDIRXY, basename,subdir+"_afterrupture",i);
                    ssdr.writeSeismicEvents(start,start,basename+(i*DLOAD+1)/3600+"_");

                }
            }

            ssdr.plotSectionXZ(basename, "XZdislocation", -1000., 1000., -4000., -6000., 20, null);
        }


   }


    static public void main(String[] args){

        Logging.setLogHandler(Level.FINE);
        testb();

   }


   }
