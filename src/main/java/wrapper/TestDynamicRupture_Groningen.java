package wrapper;

import java.util.logging.Level;

import javax.vecmath.Vector3d;

import logging.Logging;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;

/** testfile for a dynamic rupture simulation on a rupture plane loaded by reservoir compaction,
 * also as a demonstration how to make a seismogenic catalogue.
*/
public class TestDynamicRupture_Groningen {
	/**  type of fault roughness character */
	private static final int LINEAR=0, SPHERICALCAP=1, CONSTANT=2;
	private static final boolean FOLLOWROUGHNESS = true;
	private static final double R = 1.0;
	private static final double BETA = 0.01;
	/**
	 * SPHERICALCAP equals 1, which is the imode value that shapeGload uses for the sine-shaped
	 * cap.
	 */
	private static final int IMODE = SPHERICALCAP;	//bowl shape of asperity

	public static double E = 1.8e10; 		// homogeneous stress -- youngs modulus
	public static double v = 0.18;			// homogeneus stress -- poisson ratio
	public static double GH = 0.0; 	//horizontal Gradient
	public static double SHMIN = 0.7;						//fraction of max
	public static double SHMAX = 0.9;					//fraction of lithostatic
	public static int JSTART = 5;				// mesh start Y-index for copy bottom row

	public static double NOISE_FRICTIONANGLE = 0;			// friction angle noise
	public static double NOISE_STRESSINCREMENT = 0.0; 		// stress increment noise
	public static double NOISE_AZIM = 0.0; 		// azimuth noise
	public static double NOISE_DIP = 0.0; 		// dip noise

	public static double SFRIC = 34.0;
	public static double DFRIC = 31.0;

	public static double XSHIFT = 0*20; 				// extension of reservoir on edge of the rupture plane || fault direction
	public static double ZSHIFT = 0*10;
	public static double MAXDIST = 8000.0; // seach distance to previous PF

	public static double COMPACTION = 0.16;
	public static int CALCMODE_SHEAR = 0;
	public static int CALCMODE_COMPACTION = 1;
	public static int CALCMODE = CALCMODE_COMPACTION;
	public static int NOBSPLANE = 6;
	public static double DXYCELL = 50.0;

	/** copies the stress ratios to the tectonic stress */
	public static void setTectonicStress(){
		// Copies the stress fractions into TectonicStress. testb calls this first, so the ratios
		// are in place for the whole run.
		TectonicStress.SHMIN = SHMIN;
		TectonicStress.SHMAX = SHMAX;
	}

	/**  returns a compaction load map read into a grid
	 * @param orx origin x of the load map
	 * @param ory origin y of the load map
	 * @param dx
	 * @param dy
	 * @param nx
	 * @param ny
	 * @param filename
	 * @return  */
	public static Grid getCompactionLoad( double orx, double ory, double dx, double dy, int nx, int ny, String filename) {
		Grid g = DC3D0.getGrid( orx,  ory,  dx,  dy,  nx, ny, filename);
		return g;
	}
	public static void testb(){
		// This must stay first, before any getTectonicStresses call below.
		setTectonicStress();
		ObservationPointData observationPointData = new ObservationPointData();

		String basename = "C:/Users/Public/modeller/data/tests/selrabex/dynamicrupture_groningen/";
		double sfric = SFRIC;		//static friction angle
		double dfric = DFRIC;				//dynamic friction angle
		double length = 4000;
		double width = 8000;
		double azim = 270.0;
		double dip = 63.5;
		double reservoirdepth = 2800;
		double reservoirthickness =150;
		double depth = 4400;

		Vector3d u = new Vector3d();u.x = 0;u.y =0;u.z = 0;
		// With 50 m cells: NX = 4000/50 = 80 and NY = 8000/50 = 160 panels.
		int NX = (int)(length/DXYCELL);
		int NY = (int)(width/DXYCELL);

		RectangularSource.setStressParameters(E,v);
		PointSource.setStressParameters(E,v);

		Vector3d rupturePlane = new Vector3d(0,0,depth);

		FaultRoughness fr = null;

		fr=
			SetupSources.setRectStressSources( rupturePlane.x, rupturePlane.y, rupturePlane.z, 		//left upper corner
				length, width,
				NX,NY, 					//number of panels
				0.0,
				azim,dip,				//azimuth , dip in degrees
				u, 						//displacement for faults as copy
				StressSource.SOURCE_RECTANGULAR,
				null,
				0.01,
				1.0,
				1,
				basename,
				true);

		System.out.println("----------------------- generated ruputure plane ------------------");
		// ssdr has no observation planes and is the plane updated step by step. ssdrcopy has
		// NOBSPLANE planes and holds the reservoir-only reference. Both must be built before the
		// clear below.
		StressSourceDataRupture ssdr = new StressSourceDataRupture(
				SourceFactory.getStressSourceData(),
				NX, NY,0);
		ssdr.getObservationData();

		StressSourceDataRupture ssdrcopy = new StressSourceDataRupture(
				SourceFactory.getStressSourceData(),
				NX, NY, NOBSPLANE);
		ObservationPointData opd_rupture_copy = ssdrcopy.getObservationData(); //reference copy for dislocations

		// The list is emptied so that only the reservoir sources added next end up in
		// compaction_sources.
		SourceFactory.getStressSourceData().clear(); //removes the rupture plane
		int NLOAD = 5000;
		int NLOAD2 = 5000;

		 Vector3d ureservoir = new Vector3d(0,-COMPACTION,0);

		//---------------------- simulate reservoir on top of main rupture source

			double COMPACTFAC = 0.8;
			// lengthcompact = 8000*0.8 = 6400 and NXCOMPACT = 6400/25 = 256, so dx = 25 exactly.
			// The origin is (-6400, -3200).
			double lengthcompact = width*COMPACTFAC;
			double dxdycompact = 25;
			int NXCOMPACT = (int)(lengthcompact/dxdycompact);
			int NYCOMPACT = (int)(lengthcompact/dxdycompact);
			double orx = rupturePlane.x - lengthcompact;
			double ory = rupturePlane.y - lengthcompact/2;
			double dx = lengthcompact/NXCOMPACT; // careful spacing should be uniform
			double dy = lengthcompact/NYCOMPACT;

			// NXCOMPACT+1 nodes place a node at both ends: 257 nodes spanning 6400 m.
			Grid gload = DC3D0.getGrid(orx, ory,
						    dx, dy,
						    NXCOMPACT+1, NYCOMPACT+1,
						    basename+"compaction.grd"
						    );
			// Both radii are 1.0e38, so every node has r <= radius0. Each node therefore gets the
			// same value, 0.16/5000 = 3.2e-5.
			shapeGload(gload, 0, NXCOMPACT, NYCOMPACT/2,
					   (float)(COMPACTION/NLOAD), 1, 1.0e38,1.0e38);

			// A failed write is only printed, and the run goes on.
			try {
				gload.write();
			} catch (Exception e) {
				e.printStackTrace();
			}

		if( CALCMODE == CALCMODE_SHEAR){ // copy dislocations
			// Per-step slip is 1/NLOAD of the total. It is scaled back by NLOAD before the final
			// plots.
			ureservoir.scale(1.0/(1.0*NLOAD)); //displacement per load step
			//dummy dislocations inside the reservoir
			int j1 = JSTART;
			int j2 = NY-JSTART;
			System.out.println("j1 "+j1);
			SetupSources.setRectStressSourcesCopyRow(
													 ssdr,
													 NX, NY,
													 NX/2,
													 NX/2+1,
													 j1,j2,
													 ureservoir
													 );
												 }
		else if (CALCMODE == CALCMODE_COMPACTION){
			SetupSources.setPointStressSourcesCompactAtZSplit(
					rupturePlane.x - 0.5*lengthcompact,
					rupturePlane.y,
					rupturePlane.z, // rupture plane depth
					azim, dip,
					reservoirdepth, // reservoir depth
					lengthcompact, lengthcompact,
					NXCOMPACT, NYCOMPACT,
					reservoirthickness,
					1.0,
					gload, // shape function
					XSHIFT,  // X-shape shift relative to the rupure plane
					fr,		//fault roughness reference frame
					true,
					basename, 1);
		}
		System.out.println("----------------------- faults onreservoir ------------------");
		Vector3d reservoir = SourceFactory.getStressSourceData().get(
							 SourceFactory.getStressSourceData().size()-1
							).x;

		// The reservoir sources are taken out of the shared list before it is cleared for the
		// rupture-plane updates.
		StressSourceData compaction_sources = new StressSourceData(
											  SourceFactory.getStressSourceData());

		SourceFactory.getStressSourceData().clear(); // start updating the ruture plane in progress

		// Reservoir stress on the plane is computed once. The loop then adds this copy each step
		// instead of recomputing it.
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
		ObservationPointData.outputPlane(
				gopRuptureRef,
				(int)ObservationPoint.IDIRNORMAL,
				basename,
				"ruptureplanereference",
				loadnumber);

		//----- vertical XZ section -----
		observationPointData.clear();
		Vector3d xzs = new Vector3d(-1000,0,-3300);	//lower left corner xz plane
		Vector3d xze = new Vector3d(0,0,-2300);		//upper right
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

		//-------- start deformation of the rupture-plane ---------
		ssdr.getTectonicStresses();
		ObservationPoint[][] gopRupture = ssdr.getObservationPointArray();

		String subdir="ruptureplane";
		double start =0.0;
		ssdr.opd.incrementStressChange(opd_rupture_copy, start,0.0);
		PatchStack ps = new PatchStack();

		//------ start creating seismics ------
		for(int i=0;i<NLOAD2;i++){
			System.out.println( "------------ NEW loading step "+i+" ------------------");

			//-------------------- superimpose reservoir effect ----------------
			ssdr.opd.incrementStressChange(opd_rupture_copy, 1.0,NOISE_STRESSINCREMENT);
			ssdr.setAllHealed(); // prevent double healing
			ssdr.updateTotalStressPF();

			// Output happens at step 0 and whenever i+1 is a multiple of 100 (i = 99, 199, ...).
			if( (i==0) || (i+1)%100==0)
				ObservationPointData.outputPlane(
					gopRupture,
					(int)ObservationPoint.IDIRNORMAL,
					basename,
					subdir,
					i);

			//---- search Pf max and execute dynamic rupture
			ssdr.checkPfSeedStack(i, MAXDIST, ps);
			System.out.println( "------------ STABELIZED STRESS  ------------------");

			System.out.println( "---------- --END LOAD STEP "+i+" ------------------------");
			System.out.println();
			//----------------------- rupture plane output ---------------------------------
			if( (i+1)%100==0) {
				ObservationPointData.outputPlane(
					gopRupture,
					(int)ObservationPoint.IDIRNORMAL,
					basename,
					"ruptureplane_afterrupture",
					i);
				// The event files get the step as a prefix, for example basename + "99_".
				ssdr.writeSeismicEvents(0,0,basename+i+"_");
			}
		}

		// duplicate reservoir
		SourceFactory.getStressSourceData().clear();

		// The source list was just emptied, so this rebuilds the reservoir alone for the XZ plots.
		if( CALCMODE == CALCMODE_SHEAR){ // copy dislocations
			ureservoir.scale(NLOAD);
			//dummy dislocations inside the reservoir
			int j1 = JSTART;
			int j2 = NY-JSTART;
			System.out.println("j1 "+j1);
			SetupSources.setRectStressSourcesCopyRow(
													 ssdr,
													 NX, NY,
													 NX/2,
													 NX/2+1,
													 j1,j2,
													 ureservoir
													 );
		}
	    if( CALCMODE == CALCMODE_COMPACTION){ // copy compaction
			// Same setup as the first compaction call, except that NLOAD2 is passed where that
			// call passed 1.0.
			SetupSources.setPointStressSourcesCompactAtZSplit(
					rupturePlane.x - 0.5*lengthcompact,
					rupturePlane.y,
					rupturePlane.z,
					azim, dip,
					reservoirdepth,
					lengthcompact, lengthcompact,
					NXCOMPACT, NYCOMPACT,
					reservoirthickness,
					NLOAD2,
					gload, // shape function
					XSHIFT,  // X-shape shift relative to the rupure plane
					fr,		//fault roughness reference frame
					true,
					basename, 1);
			}

		// The first section shows the dislocations only. The second adds the rebuilt reservoir
		// sources.
		ssdr.plotSectionXZ(basename, "XZdislocation", -2000,2000, 0  , -4000,100,null);
		ssdr.plotSectionXZ(basename, "XZdislocationPLUSreservoir", -2000,2000, 0  , -4000,100,
				SourceFactory.getStressSourceData());
	}

	/**
	 * Adds a load profile to every node; values accumulate, so repeated calls stack. Between
	 * columns ipos1 and ipos2, r is only the y-distance to row jpos. Outside them, r is the
	 * distance to the nearer end point.
	 */
	private static void shapeGload(Grid g, int ipos1, int ipos2, int jpos,
								   float maxval, int imode,
								   double radius0, double radius) {

		for( int i=0; i<g.nx; i++) for( int j=0; j<g.ny; j++) {
			// Every branch below overwrites this value.
			double r = 1.0e20;
			if( i < ipos1) {
				r = Math.pow(Math.pow((i-ipos1)*g.dx,2)+Math.pow((j-jpos)*g.dy,2),0.5);
			}
			else if( i > ipos2) {
				r = Math.pow(Math.pow((i-ipos2)*g.dx,2)+Math.pow((j-jpos)*g.dy,2),0.5);
			}
			else {
				r = Math.pow(Math.pow((j-jpos)*g.dy,2),0.5);
			}
			// Within radius0 the full maxval is added. Between radius0 and radius the value
			// depends on imode. Beyond radius nothing is added.
			if( r <= radius0) {
				g.values[i][j] += maxval;
			}
			else if( r < radius){
				// imode 2 adds a constant, 0 tapers linearly to zero at radius, and 1 uses the
				// sine cap. Any other value adds nothing in this band.
				if( imode==2) {
					g.values[i][j] += maxval;
				}
				if( imode==0) {
					g.values[i][j] += (float)(maxval*(1.0 - r/radius));
				}
				else if( imode==1) {
					double startangle = 1.049291946298991;
					double scale = 0.5*Math.PI-startangle;
					double refy = Math.sin(startangle);
					double scale2 = 1.0/(1.0 - refy);
					// At r = 0 the factor is (1-refy)*scale2 = 1, giving maxval. At r = radius the
					// sine equals refy, giving 0.
					g.values[i][j] += (float)(maxval*(Math.sin(0.5*Math.PI - scale*r/radius) -refy)*scale2);
				}

			}
		}
		// Values have changed, so the low/high range is refreshed.
		g.determine_low_high();
	}

	public static void main(String[] args) {
		Logging.setLogHandler(Level.INFO);
		testb();
	}

}
