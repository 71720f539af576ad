package wrapper;

import javax.vecmath.Vector3d;

/**
 * Sets up a 3x3 grid or a single panel of rectangular fault sources and writes their stress on
 * three orthogonal observation planes.
 */
public class TestDisclocation {


	public static double E = 1.0e10; 		// homogeneous stress -- youngs modulus
	public static double v = 0.35;			// homogeneus stress -- poisson ratio

	/**
	 * When true, testa builds 3x3 panels; when false, it builds one panel at the same upper-left
	 * corner.
	 */
	public static boolean multiplesource = true;

	public static void testa(){
		ObservationPointData observationPointData = new ObservationPointData();

		String basename = "C:/Users/Public/modeller/data/tests/selrabex/dislocation/";

		double compaction = 0;
		double length = 2000;
		double width = 2000;
		double azim = 90.0;
		double dip = 60.0;
		double depth = 2000;

		Vector3d u = new Vector3d();u.x = 0;u.y =-1;u.z = 0;

		double x = 0;		//dislocation UTM-X coordinate [m]
		double y = 0;		//dislocation UTM-Y coordinate [m]

		// Runs before any source is set up or evaluated, so all rectangular sources use this E and
		// v.
		RectangularSource.setStressParameters(E,v);

		int NXSOURCE = 3;
		int NYSOURCE = 3;
		if (multiplesource){
			// Each panel is length/50 = 40 m long and 2000 m wide, with slip u = (0,-1,0).
			SetupSources.setRectStressSources( x, y, depth, 		//left upper corner
					length/50,width, 							//rect definition: 1/50 of length
					NXSOURCE, NYSOURCE, //number of panels
					compaction,
					azim,dip,			//azimuth , dip in degrees
					u, 			//displacement for faults
					StressSource.SOURCE_RECTANGULAR,
					0,0
					);
		}
		else{
			Vector3d rupturePlane = new Vector3d(x, y, depth);
			SetupSources.setRectStressSources( rupturePlane.x, rupturePlane.y, rupturePlane.z, 		//left upper corner
					length/50,width, 							//rect definition: 1/50 of length
					1, 1, //number of panels
					compaction,
					azim,dip,			//azimuth , dip in degrees
					u, 			//displacement for faults
		   			StressSource.SOURCE_RECTANGULAR,
					0,0);
		}

		// three planes to show the effect of the faults
		int NX = 100;
		int NY = 100;
		int NZ = 50;

		// Observation z is negative downward, while the source depth above is passed as positive
		// 2000. This plane sits at z = -2000.
		Vector3d xys =new Vector3d(-2000,-2000,-depth);	//lower left corner xy plane
		Vector3d xye =new Vector3d( 2000, 2000,-depth);	//upper right corner

		// All three planes add their points to the same observationPointData, so one calculateAll
		// call evaluates them all.
		ObservationPoint[][] gopXY =
				ObservationPoint.getObservationPointArray(
				xys,xye,ObservationPoint.IDIRXY,NX,NY, observationPointData);

		// This is a vertical section at x = 0, running from 4000 m depth up to the surface, with
		// NY by NZ = 100 x 50 points.
		Vector3d yzs =new Vector3d( 0,-2000,-4000);	//lower left corner yz plane
		Vector3d yze =new Vector3d( 0, 2000,0);		//upper right

		ObservationPoint[][] gopYZ =
								  ObservationPoint.getObservationPointArray(
				yzs,yze, ObservationPoint.IDIRYZ, NY, NZ, observationPointData);

		Vector3d xzs = new Vector3d(-2000, 0,-4000);	//lower left corner xz plane
		Vector3d xze = new Vector3d( 2000, 0, 0);		//upper right

		ObservationPoint[][] gopXZ =
				ObservationPoint.getObservationPointArray(
				xzs,xze,ObservationPoint.IDIRXZ,NX,NZ, observationPointData);

		//---------------------------- calculate all observation points ----------------------
		SourceFactory.getStressSourceData().calculateAll(observationPointData);

		// Every plane is written under load number 1. The outputs must come after calculateAll,
		// which filled all three planes.
		int loadnumber = 1;
		//------------------- output in XY  ----------------------------------
		ObservationPointData.outputPlane(
				gopXY,
				(int) ObservationPoint.IDIRXY,
				basename,
				"XY",
				loadnumber
		);
		//------------------- output in XZ  ----------------------------------
			ObservationPointData.outputPlane(
					gopXZ,
					(int) ObservationPoint.IDIRXZ,
					basename,
					"XZ",
					loadnumber
			);
		//------------------- output in YZ  ----------------------------------
			ObservationPointData.outputPlane(
					gopYZ,
					(int) ObservationPoint.IDIRYZ,
					basename,
					"YZ",
					loadnumber
			);
	}


	public static void main(String[] args) {
		testa();
	}

}
