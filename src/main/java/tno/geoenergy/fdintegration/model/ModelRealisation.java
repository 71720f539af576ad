/*
 * Holds the setup of one model run: the component list, the well perforations, the fault lines,
 * and the start and present times. Static temperature arrays, sized by the shared node bound, are
 * allocated once when the class loads and are shared by every instance.
 */
package tno.geoenergy.fdintegration.model;

import java.io.File;

import tno.geoenergy.logging.Logger;

public class ModelRealisation implements MaxNodes {
	
	private static Logger logger = Logger.getLogger(ModelRealisation.class.getName());


	ModelComponentContainer gpContainer = null;

	WellPerforationContainer wpContainer = null;
	FaultLineContainer flContainer = null;

	public double dz;

	/**
	 * Each call allocates a new array of MAXNODES doubles and prints a running call count.
	 */
	public static double[] getGeotar() {
		System.out.println("getGeotar" + icount++);
		return new double[MAXNODES];
	}

	public static int[] getiGeotar() {
		return new int[MAXNODES];
	}

	public static double[] getInigeotherm() {
		return ModelRealisation.inigeotherm;
	}

	public static double[] getGeotherm() {
		return ModelRealisation.geotherm;
	}

	

	public double timepres;

	/**
	 * Model start time. The actual model time and time periods have to be
	 * calculated from this point in time.
	 * 
	 */
	protected double time0 ;

	/**
	 * The present time starts at the start time, and the well and fault containers start empty.
	 */
	public ModelRealisation(ModelComponentContainer gp, double starttime ) {

		time0 = starttime;
		timepres = time0;
		gpContainer = gp;
		maxnodes=1;
		wpContainer =  new WellPerforationContainer();
		flContainer = new FaultLineContainer();

	}
	
	
	

	public ModelComponentContainer getGpContainer() {
		return gpContainer;
	}

	public void setGpContainer(ModelComponentContainer gpContainer) {
		this.gpContainer = gpContainer;
	}


	public void addWellPerforation(WellPerforation wp){
		this.wpContainer.addWellPerforation(wp);
	}
	public WellPerforationContainer getWpContainer() {
		return wpContainer;
	}


	public void addFaultLine(FaultLine fl) {
		flContainer.addFaultLine(fl);
		
	}
	
	public FaultLineContainer getFlContainer() {
		return flContainer;
	}
	

	/**
	 * Seconds in a year of 365.25 days: 365.25 × 86400 = 31,557,600.
	 */
	public static final double fys = 365.25*24*3600;

	
	public static int icount = 0;

	/**
	 * Static fields are initialised in the order they appear, so icount is already 0 here, and
	 * these two allocations print counts 0 and then 1.
	 */
	public static double[] inigeotherm = getGeotar();

	public static double[] geotherm = getGeotar();
	File fout;
	public int maxnodes;
	
}
