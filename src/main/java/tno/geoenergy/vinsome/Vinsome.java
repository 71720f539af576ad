package tno.geoenergy.vinsome;

import java.util.Random;

/**
 * Object that represents VEMM results for one diffusive timestep.
 * 
 * Given a new timestep an estimate is made of pc,qc and Ic from a difference
 * scheme and the initial conditions at t=0.
 *
 */
public class Vinsome {

	/**
	 * Static, so setK changes the diffusivity for every Vinsome instance.
	 */
	private static double k = 1e-6; // diffusivity (m2/s)
	private static double conductivity = 3.0;

	private double d = 0;
	private double time = 0;
	private double oldtime = time;

	double pc = 0;
	double oldpc ;
	
	public double getPc() {
	    return pc;
	}

	public double getQc() {
	    return qc;
	}
	
	public double getIc() {
	    return Ic;
	}
	
	
	double qc = 0;
	double oldqc ;

	double theta;
	double oldtheta = theta;

	double Ic = 0;
	double oldIc = Ic;

	/**
	 * calculate penetration depth
	 */
	private void calcD() {
		// For example, k = 1e-6 and time = 86400 s give 0.5 * sqrt(0.0864), so d is about 0.147 m.
		// d stays 0 until time is set above 0, and later formulas divide by d.
		d = Math.pow(k * time, 0.5) * 0.5;
	}

	/**
	 * calculate heat flux as conduction times temperature gradient [W/m2]
	 * 
	 * @return
	 */
	public double calcHeatflow() {

		double q = conductivity * (theta / d - pc);
		return q;
	}

	public void updatePcQc(double newtime, double newtheta) {
		double dtheta = newtheta - theta;
		double dtime = newtime - time;

		// Saves the previous state first. Ic is then built from the old theta, d, pc and qc,
		// before setTime changes d.
		backup();
		Ic = theta * d + pc * d * d + 2 * qc * d * d * d;

		// Recomputes d for newtime, which the pc and qc formulas below use.
		setTime(newtime);
		theta = newtheta;

		double kk = k;
		pc = (kk * dtime * theta / d + Ic - d * d * d * dtheta / (kk * dtime))
				/ (3 * d * d + kk * dtime);
		// Uses the pc just computed, so pc must be updated first.
		qc = (2 * pc * d - theta + d * d * dtheta / (kk * dtime)) / (2 * d * d);

	}

	private void backup() {
		oldtheta = theta;
		oldtime = time;
		oldIc = Ic;
		oldqc = qc;
		oldpc = pc;
	}
	
	private void restore() {
	    theta = oldtheta ;
	    time = oldtime ;
	    Ic = oldIc ;
	    qc = oldqc ;
	    pc = oldpc ;
	    calcD();
	}

	public static void main(String[] args) {
		double tinit = 200;
		double twall = 50;
		Vinsome vinsome = new Vinsome();
		double startup = 10;
		double theta = tinit - twall;
		int ndays = 100;
		System.out.println("time [days], heat flow [W/m-2], pc, qc, Ic ");
		int Nmult = 1;
		double day = 0.1;
		double stepday = 0.1;
		Random r = new Random();
		for (int i = 1; i < ndays*Nmult; i++) {
		    day +=stepday;
		    // Time is passed in seconds.
		    vinsome.updatePcQc(day*24*3600/Nmult, theta);
		    if (i % Nmult == 0) {
			System.out.println(day + " " + vinsome.calcHeatflow() + " " + vinsome.getPc() + " "
				+ vinsome.getQc() + " " + vinsome.getIc());
		    }
		}

		System.out.println("temperature profile for days : " + day);
		System.out.println("x[m]  temp[C] ");
		double step = 0.1;
		int nx = 50;
		double[] temp = vinsome.getTemperature(tinit, nx, step);
		for (int i = 0; i < nx; i++) {
			System.out.println(i * step + " " + temp[i]);
		}

	}

	public double[] getTemperature(double initialTemperatureWall, int nx, double step) {
		double[] temp = new double[nx];
		double x = 0;
		for (int i = 0; i < nx; i++) {
			x = i * step;
			// At x = 0 this gives initialTemperatureWall - theta; the deviation decays with
			// exp(-x/d).
			temp[i] = initialTemperatureWall - (theta + pc * x + qc * x * x) * Math.exp(-x / d);
		}
		return temp;

	}

	/* Getters and Setters */
	/**
	 * @return the k
	 */
	public static double getK() {
		return k;
	}

	/**
	 * @param k
	 *            the k to set
	 */
	public static void setK(double k) {
		Vinsome.k = k;
	}

	/**
	 * @return the conductivity
	 */
	public static double getConductivity() {
		return conductivity;
	}

	/**
	 * @param conductivity
	 *            the conductivity to set
	 */
	public static void setConductivity(double conductivity) {
		Vinsome.conductivity = conductivity;
	}

	/**
	 * @return the d
	 */
	public double getD() {
		return d;
	}

	public double getTime() {
		return time;
	}

	/**
	 * Keeps d consistent with time.
	 */
	public void setTime(double time) {
		this.time = time;
		calcD();
	}

}
