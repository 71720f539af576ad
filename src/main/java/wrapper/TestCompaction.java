/*
 * Runs a compaction test with a 100 by 100 grid of point sources of compaction 0.16 over a square
 * of side 2000. The sources are evaluated on two horizontal planes straddling z −2000, on one
 * vertical XZ plane and along two observation lines, and each result is written out. All three
 * planes are added to one ObservationPointData, so a single calculateAll fills them, while each
 * line is computed separately.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class TestCompaction {
	public static double E = 18.0e9;
	public static double v = 0.18;
	
	public static void testb() {
		ObservationPointData observationPointData = new ObservationPointData();
		
		String basename = "C:/Users/Public/wees/data/tests/selrabex/compaction/";
		double compaction = 0.16;
		double length = 2000;
		Vector3d xx = new Vector3d(0,0,2000);
		double x = xx.x;
		double y = xx.y;
		double depth = xx.z;
				
		int NXSOURCE = 100;
		int NYSOURCE = 100;
		// Gives a source spacing of 2000/100 = 20.
		double dxdy = length/NXSOURCE;
	
		PointSource.setStressParameters(E,v);
		double GH = (1.0-2.0*v)/(1.0-v);
		
		SetupSources.setPointStressSources(x,y,depth,length,NXSOURCE,NYSOURCE,compaction,null,0);

		int NX = 20;
		int NY = 20;
		// The planes sit half of 1.2 spacings (12) above and below z −2000, at −1988 and −2012.
		// The first spans ±20 (one spacing) and the second ±100.
		double ddepth = 1.2*dxdy/2;
		Vector3d xys = new Vector3d(-dxdy,-dxdy,-2000+ddepth);
		Vector3d xye = new Vector3d(dxdy,dxdy,-2000+ddepth);
		ObservationPoint [][] gopXY1 = ObservationPoint.getObservationPointArray(xys,xye,ObservationPoint.IDIRXY,NX,NY,observationPointData);
		Vector3d xys2 = new Vector3d(-100,-100,-2000-ddepth);
		Vector3d xye2 = new Vector3d(100,100,-2000-ddepth);
		ObservationPoint [][] gopXY2 = ObservationPoint.getObservationPointArray(xys2,xye2,ObservationPoint.IDIRXY,NX,NY,observationPointData);
		// The XZ plane spans x −2000 to 2000 and z −4000 to 0 at y 0, with 20 by 20 points.
		Vector3d xzs = new Vector3d(-2000,0,-4000);
		Vector3d xze = new Vector3d(2000,0,0);
		ObservationPoint [][] gopXZ = ObservationPoint.getObservationPointArray(xzs,xze,ObservationPoint.IDIRXZ,NX,NY,observationPointData);
	
		SourceFactory.getStressSourceData().calculateAll(observationPointData);
		
		int loadnumber = 1;
		
		ObservationPointData.outputPlane(gopXY1,ObservationPoint.IDIRXY,basename,"XY",loadnumber); 
		ObservationPointData.outputPlane(gopXY2,ObservationPoint.IDIRXY,basename,"XY",loadnumber); 
		ObservationPointData.outputPlane(gopXZ,ObservationPoint.IDIRXZ,basename,"XZ",loadnumber); 
		ObservationPointDataLine oplmidres = new ObservationPointDataLine("MIDRES_VERT",new Vector3d(0,0,0),
			new Vector3d(0,0,-3000),25,0,0,50,50,10);
		ObservationPointDataLine oplfault = new ObservationPointDataLine("EDGERES_VERT",
				new Vector3d(950,0,-2025),new Vector3d(1050,0,-2025),1);
		
		SourceFactory.getStressSourceData().calculateAll(oplmidres);
		SourceFactory.getStressSourceData().calculateAll(oplfault);
		oplfault.output();
		oplmidres.output();
			
	}

	
	public static void main(String[] args) {
		testb();
	}

	
}
