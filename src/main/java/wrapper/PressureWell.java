package wrapper;

import java.util.logging.Logger;

/**
 * Helper class to get a function  getPressure for the pressure distribution around a pressure well.
 *
 */
public class PressureWell {
	private static Logger logger = Logger.getLogger(PressureWell.class.getName());
	public static double HTYPICAL=0.001; // meter
	public static double KTYPICAL=1000.0; // [mD]
	public static double VISCTYPICAL=240e-6; // [centipoise]
	public static double CPTYPICAL=5e-9; // [1/Pa]
	public static double QTYPICAL=50; //[m3/h]
	
	double Q=0.0;
	double h=0.0;
	double k=0.0;
	double visc=0.0;
	double cp=0.0;
	double conductivity =0.0;
	double diffusivity=0.0;
	double storcap=0.0;
	
	/**
	 * Paramaters of a well.
	 * @param h		injection interval [m]
	 * @param k		permeability [md]
	 * @param visc	viscosity [cp]
	 * @param cp	compressibility [1/Pa]
	 */
	public PressureWell(double h, double k, double visc, double cp) {
		super();
		this.h = h;
		this.k = k;
		this.visc = visc;
		this.cp = cp;
		// A zero visc or h makes these divisions infinite. Diffusivity is conductivity over
		// storage capacity.
		this.conductivity=(k*100000.0/(1.0E12*visc));
		this.storcap=(100000.0*cp/h);
		this.diffusivity=conductivity/storcap;
	}
	
	/**
	 * paramaterized version for use with spreadsheets.
	 * @param time
	 * @param radius
	 * @param Q		injection rate [m3/h]
	 * @param h		injection interval [m]
	 * @param k		permeability [md]
	 * @param visc	viscosity [cp]
	 * @param cp	compressibility [1/Pa]
	 * @return
	 */
	public static double getPressure(double time, double radius, double Q, 	double h, double k,double visc,double cp){
		// Same formula as the instance method, recomputed from the arguments on every call.
		double conductivity =(k*100000.0/(1.0E12*visc));
		double storcap=(100000.0*cp/h);	
		double q2m =0.001*Q/h;
		double diffusivity=conductivity/storcap;
		
		// Time is in hours and is turned into seconds by the factor 3600. A radius of 0 divides by
		// zero and gives an infinite pressure for positive Q.
		double pres = (q2m/(12.64*conductivity)*(Math.log(4*diffusivity*time*3600.0/Math.pow(radius,2.0))-0.57772)); 
		// Far from the well or at early times the log term is negative. Such pressures are clipped
		// to 0.
		pres = Math.max(0.0,pres);
		return pres;		
	}
	/**
	 * 
	 * @param time [hours]
	 * @param radius [m]
	 * @param q injection rate [m3/h]
	 * @return	pressure [bar]
	 */
	public double getPressure(double time, double radius, double q){
		// Returns early so the log never sees zero or negative time.
		if(time<=0.0)return 0.0;
		double q2m =0.001*q/h;
		double pres = q2m/(12.64*conductivity)*(Math.log(4*diffusivity*time*3600.0/Math.pow(radius,2.0))-0.57772); 
		pres= Math.max(0.0,pres);
		// Only pressures above zero are logged.
		if (pres>0.0) logger.finer("time "+time+" radius "+radius+" pressure calculated "+pres );		
		return pres;		
	}
	public static PressureWell getTypicalWell(){
		PressureWell pw = new PressureWell(HTYPICAL, KTYPICAL, VISCTYPICAL, CPTYPICAL);
		return pw;
	}
	
	public static void main(String[] args) {
		PressureWell pw = PressureWell.getTypicalWell();
		double time=1.;
		double Q=QTYPICAL;
		System.out.println("radius [m]  pressure[bar] ");
		for(int i=0;i<200; i++){
			// The loop starts at radius 0, so the first row is infinite.
			double p = pw.getPressure(time, (double) i, Q);			
			System.out.println(i+" "+p);
		}
	}
}
