/*
 * Computes the stress from a grid of compacting reservoir sources on a small fault plane, then
 * feeds that compaction load into a rupture model in NLOAD equal increments and writes the plane
 * after each one. The shared source list from SourceFactory is filled by SetupSources, wrapped,
 * and cleared twice: once for the 3 by 3 fault grid and once for the 27 by 27 reservoir grid. Two
 * rupture wrappers are built from the same fault sources. One grid holds the compaction-only
 * result as a reference. The other carries the rupture state that receives that result.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestMultipleLoad{

	public static double E = 1e10;

    public static double v = 0.35;

    /**
     * Per-plane count passed to every StressSourceDataRupture built here.
     */
    public static int NOBSPLANE = 6;

    public static void testRect(int NLOAD,boolean pointsource,boolean plotsection){
            ObservationPointData observationPointData = new ObservationPointData();

        String basename = "C:/Users/Public/wees/data/tests/selrabex/multipleload/";



        double sfric = 37.;
        double dfric = 33.;


        double length = 2000.;
        double width = 2000.;
        double azim = 90.;
        double dip = 60.;
        double depth = 2000.;

        Vector3d u = new Vector3d();
        u.x=0.;
        u.y=0.;
        u.z=0.;//normal faulting

        int NX= 3;
        int NY = 3;


        RectangularSource.setStressParameters(E, v);

        PointSource.setStressParameters(E, v);

        Vector3d rupturePlane = new Vector3d(0.,0.,depth);
        double length_width = 2000.;
        // Fault plane: a 3 by 3 grid of rectangular sources, 2000 m on a side, centred at 2000 m
        // depth with azimuth 90, dip 60 and zero slip.
        SetupSources.setRectStressSources(rupturePlane.x,rupturePlane.y,rupturePlane.z,
            length_width, length_width, NX,
        NY, 0.,azim,dip,u,StressSource.SOURCE_RECTANGULAR);

        StressSourceDataRupture ssdr = new StressSourceDataRupture(SourceFactory.getStressSourceData(),NX,NY,NOBSPLANE);

        ObservationPointData opd_rupture =ssdr.getObservationData();


        // A second wrapper over the same sources, built before clear() below. Its observation data
        // receives only compaction stress and later supplies the increments.
        StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(SourceFactory.getStressSourceData(),NX,NY,NOBSPLANE);

        ObservationPointData opd_rupture_copy =ssdrcopy.getObservationData();

        // Empties the shared list so the reservoir sources set up next are not mixed with the
        // fault sources both wrappers already hold.
        SourceFactory.getStressSourceData().clear();

        Vector3d reservoir = new Vector3d(-500.,0.,depth);

        length_width = 950.;
        NY = 27;
        NX = 27;
        double compaction = 1.0;

        // main passes false here, so the rectangular branch runs: 27 by 27 horizontal (dip 0)
        // patches over 950 m, centred 500 m toward -x, each with u = (0, 0.1, 0).
        if (pointsource){//point source
            SetupSources.setPointStressSources(reservoir.x,reservoir.y,reservoir.z,
            length_width, NX,
            NY, compaction,null, 0.);
        }
        else {//rect
            u = new Vector3d(0., 0.1, 0.);
            SetupSources.setRectStressSources(reservoir.x,reservoir.y,reservoir.z,
                length_width, length_width, NX,
            NY, 0.,90.,0.,u,StressSource.SOURCE_RECTANGULAR);
        }



    //and calculate the total compaction stresses
        StressSourceData compaction_sources = new StressSourceData(SourceFactory.getStressSourceData());
        // Evaluates a copy of the reservoir sources on the copy wrapper's grid, giving the total
        // compaction stress on the fault.
        compaction_sources.calculateAll(opd_rupture_copy);

        ObservationPoint[][] gopRuptureRef = ssdrcopy.getObservationPointArray();


        int loadnumber=1;
        if (plotsection){
            Vector3d xzs = new Vector3d(-2000,0.,-4000);
            Vector3d xze = new Vector3d(2000,0.,0);
            ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray(xzs,xze,
                ObservationPoint.IDIRXZ,40,40,observationPointData);
            compaction_sources.calculateAll(observationPointData);
            ObservationPointData.outputPlane(gopXZ, ObservationPoint.IDIRXZ, basename,"XZ",loadnumber);

        }else compaction_sources.calculateAll(observationPointData);
        // Written before any rupture step, so this file holds the compaction-only field.
        ObservationPointData.outputPlane(gopRuptureRef, ObservationPoint.IDIRXY, basename,"ruptureplanereference",loadnumber);
        SourceFactory.getStressSourceData().calculateAll(observationPointData);
        SourceFactory.getStressSourceData().clear();

            //apply the faults in same grid
        ssdr.calculateAll(opd_rupture);
        ssdr.setSfricDfricConstant(sfric, dfric);
        ssdr.getTectonicStresses();

        ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();

        String subdir = "ruptureplane";
        for (int i =0;i<NLOAD;i++){
            // Adds the compaction field scaled by 1.0/NLOAD, so the factors sum to 1, for example
            // 0.25 per step when NLOAD is 4.
            ssdr.opd.incrementStressChange(opd_rupture_copy,1.0/NLOAD,0.0);
            ssdr.setAllHealed();
            ssdr.updateTotalStressPF();
            ssdr.checkPf(0);
            ObservationPointData.outputPlane(gopRupture, ObservationPoint.IDIRXY, basename,subdir,i);

        }

    }


    static public void main(String[] args){

        boolean pointsource = true;
        boolean plotsection = true;

        int NLOAD = 1;
        // Both flags are negated, so this run uses rectangular reservoir sources, writes no XZ
        // section, and takes a single load step.
        testRect(NLOAD,!pointsource,!plotsection);

   }


   }
