/*
 * Runs a standalone thermal-strain example. A ring of point sources, whose volumetric strain comes
 * from cooling below a reference temperature, is placed at one depth, and a vertical column of
 * observation points is built above it. Every source is then evaluated at every point, and the
 * results are printed through ObservationPointData.output(). The static observationPointData keeps
 * collecting points across calls.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class StressTest {
	
	public static double E = 1e10;
	public static double v = 0.35;
	public static double THERMALEXPANSION = 5.4e-6;
	public static double REFTEMP = 200;
	
	static ObservationPointData observationPointData = new ObservationPointData();


	/**
	 * Adds nx-1 points spaced dx apart from orx along x; main passes nx=2, so each call adds one
	 * point at x=orx.
	 */
	private static void setObservationPoints(double orx, int nx, double dx, double depth, double scale) {
		for (int i = 0; i < nx-1; i++) {
			Vector3d x = new Vector3d();
			x.x = orx + i * dx;
			x.y=0;x.z=depth;
			x.scale(scale);
			ObservationPoint op = new ObservationPoint(x);
			observationPointData.add(op);
		}
	}
	
	/**
	 * With r1=0 and r2=200, each of the 18 segments has area π·40000/18 ≈ 6981 and width ≈ 34.9
	 * over a radial length of 200, centred at radius 100. Cooling to 100 from REFTEMP 200 gives a
	 * volstrain of -5.4e-4.
	 */
	private static void setStressSources(double temperature, double r1, double r2, double depth, double dip
			,double kexpansion,double scale) {
		int nz = 1;
		
		double r0 = r1;
		double dx = r2-r1;
		double nsteps = 18;
		double height = 1.0;
		r1 = r0;
		r2 = r1+dx;
		double rsource = 0.5*(r1 + r2);
		// ring between r1 and r2 split into nsteps angular segments
		double areastep = Math.PI*(Math.pow(r2,2)-Math.pow(r1,2))/nsteps;
		double dangle  = 2.0*Math.PI/nsteps;
		double angle = 0;
		double length = r2-r1;
		double width = areastep/length;
		for (int ia = 0; ia < nsteps; ia++) {
			angle = ia*dangle;
			Vector3d x = new Vector3d();
			x.x = rsource*Math.cos(angle); 
			x.y = rsource*Math.sin(angle); 
			double azim = 180.0*angle/Math.PI + 90.0;
			length = r2-r1;
			for (int j = 0; j < nz; j++){
				Vector3d xx = new Vector3d(x);
				xx.z = depth; 
				Vector3d u = new Vector3d();
				double volstrain = -(REFTEMP-temperature)*kexpansion;
				
				length *= scale;
				width *= scale;
				height *= scale;
				xx.scale(scale);
				SourceFactory.createSource(StressSource.SOURCE_POINT,xx,azim,dip,length,width,height,u,volstrain,true);
			}
		}
	}
	public static void main(String[] args) {
		double coolingtemperature = 100;
		double depth = -1500;
		double dip = 0;
		double geometryscale = 1;
		double r1 =0;
		double r2 =200;
		
		PointSource.setStressParameters(E,v);
		setStressSources(coolingtemperature, r1, r2, depth, dip, 
				THERMALEXPANSION, geometryscale);
		
		// Builds 16 points from depth -1500 upward in steps of 99.9; the last one sits at -1.5.
		for (int i = 1; i < 17; i++) {
			setObservationPoints(r1,2,r2-r1,depth,geometryscale);
			depth += 99.9;
		}
		SourceFactory.getStressSourceData().calculateAll(observationPointData);
		
		observationPointData.output();		
	}

}
