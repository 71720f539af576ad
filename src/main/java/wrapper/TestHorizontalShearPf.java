package wrapper;

import javax.vecmath.Vector3d;

/**
 * test of a horizontal rupture plane loaded by a rectangular source
 *
 */
public class TestHorizontalShearPf {
	public static double E = 1.0e10; 		// homogeneous stress -- youngs modulus
	public static double v = 0.35;			// homogeneus stress -- poisson ratio
	public static double NOISE_FRICTIONANGLE = 0;			// friction angle noise
	public static double NOISE_STRESSINCREMENT = 0.0;			// stress increment noise
	public static double MINU = 1.0;			// minimal compaction in part of simulation
	public static double MAXU = 1.0;			// maximal compaction in part of simulation

	public static double SFRIC = 37.0;		//friction angle
	public static double DFRIC = 33.0;

	public static double MAXDIST = 2000.0;
	public static int NOBSPLANE = 6;

	/**
	 * A 200 x 200 m horizontal plane is split into 40 x 40 panels of 5 m and loaded by one 40 m
	 * square source with u = (0,0,-1).
	 */
	public static void testb(){
		ObservationPointData observationPointData = new ObservationPointData();

		String basename = "C:/Users/Public/modeller/data/tests/selrabex/horizontalshear/";
		// These local values equal SFRIC and DFRIC. Changing those fields does not affect this
		// test.
		double sfric = 37;		//static friction angle
		double dfric = 33;		//dynamic friction angle
		double length = 200;
		double width = 200;

		double azim = 90.0;
		double dip = 0;

		double depth = 2000;
		Vector3d u = new Vector3d();u.x = 0;u.y =0;u.z = 0;
		int NX=40;int NY=40;

		RectangularSource.setStressParameters(E,v);
		PointSource.setStressParameters(E,v);

		Vector3d rupturePlane = new Vector3d(0,0,depth);

		double length_width = 200;

		SetupSources.setRectStressSources( rupturePlane.x, rupturePlane.y, rupturePlane.z, 		//left upper corner
																length, width,
																NX,NY, 					//number of panels
																0.0,
																azim,dip,				//azimuth , dip in degrees
																u, 						//displacement for faults as copy
												   StressSource.SOURCE_RECTANGULAR );

		System.out.println("----------------------- generated ruputure plane ------------------");

		// Both rupture objects are built from the panels before the clear below removes them.
		StressSourceDataRupture ssdr = new StressSourceDataRupture(
				SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ssdr.getObservationData();

		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(
				SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ObservationPointData opd_rupture_copy = ssdrcopy.getObservationData(); //reference copy for disloc
		SourceFactory.getStressSourceData().clear(); //removes the rupture plane

		Vector3d ureservoir = new Vector3d(0,0,-1);

		double lengthsource = 40;
		double widthsource = lengthsource;
		double compaction = 0;

		// This mutates rupturePlane: the loading source and the XZ section below use z = -2000,
		// while the panels were built with depth +2000.
		rupturePlane.z = -rupturePlane.z;
		SourceFactory.createSource(
					StressSource.SOURCE_RECTANGULAR, rupturePlane, azim, dip,
					lengthsource,	widthsource, compaction, ureservoir, 0.0, true);

		System.out.println("----------------------- faults onreservoir ------------------");
		Vector3d reservoir = SourceFactory.getStressSourceData().get(
							 SourceFactory.getStressSourceData().size()-1
							).x;
		StressSourceData compaction_sources = new StressSourceData(  // sources generated above
											  SourceFactory.getStressSourceData());
		SourceFactory.getStressSourceData().clear(); // start updating the ruture plane in progress
		// MINU and MAXU are both 1.0, so the scale range is a single value.
		SetupSources.setScale( compaction_sources, MINU, MAXU );
		// The effect of the source is computed once into the reference copy.
		compaction_sources.calculateAll(opd_rupture_copy); // calculate effect of reservoir to rupture plane COPY to be used for each loading step instead of re-calcuations

		//----------- compaction reference frame ------------------
		ObservationPoint[][] gopRuptureRef = ssdrcopy.getObservationPointArray();

		int loadnumber = 1;
		ssdrcopy.setSfricDfricConstant(sfric, dfric);
		ssdrcopy.generateNoiseFriction(NOISE_FRICTIONANGLE);

		ssdrcopy.getTectonicStresses();
		ssdrcopy.setAllHealed(); // starts as fresh
		ssdrcopy.updateTotalStressPF();

		ObservationPointData.outputPlane(
				gopRuptureRef,
				(int)ObservationPoint.IDIRXY,
				basename,
				"ruptureplanereference",
				loadnumber);

		//----- vertical XZ section -----
		Vector3d xzs = new Vector3d(rupturePlane.x-500,0,rupturePlane.z-500);	//lower left corner xz plane
		// The section is centred on the flipped source point and covers x and z within ±500 m.
		Vector3d xze = new Vector3d(rupturePlane.x+500,0,rupturePlane.z+500);		//upper right
		// 40 by 40 points over a 1000 m square.
		ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray(
						xzs,xze,ObservationPoint.IDIRXZ,40,40, observationPointData);
		compaction_sources.calculateAll(observationPointData);
		ObservationPointData.outputPlane(
				gopXZ,
				(int)ObservationPoint.IDIRXZ,
				basename,
				"XZ",
				loadnumber
		);
	}
	public static void main(String[] args) {
		testb();
	}

}
