package wrapper;

import javax.vecmath.Vector3d;

/**
 * Class holding data for one seismic event.
 *
 */
public class SeismicEvent {
	/**
	 * Static and shared by all events. A change affects every later moment and slip calculation.
	 */
	public static double G = 1.0e10;		// 10 Gpa in Pa

	// data to be saved until end of simulation
	
	double area=0.0;	// [m2]
	double d=0.0;		// [m]
	double x=0.0;		// [m]
	double y=0.0;		// [m]
	double z=0.0;		// [m]
	double time=0.0;	// [sec]
	double moment=0.0;  // [Nm]
	public void setMoment(double moment) {
		this.moment = moment;
	}
	/**
	 * local magnitude derived from the moment
	 */
	double ML=0.0;
	/**
	 * moment magnitude
	 */
	double MW=0.0;
	
	// extended data for debuging and analysing further
	double stressdrop = 0.0;	// [pa]
	Vector3d ruptureCentroid=new Vector3d();
	
	/**
	 * @param ruptureCentroid the ruptureCentroid to set
	 */
	public void setRuptureCentroid(Vector3d ruptureCentroid) {
		// Stores the given reference, not a copy.
		this.ruptureCentroid = ruptureCentroid;
	}
	/**
	 * @return the ruptureCentroid
	 */
	public Vector3d getRuptureCentroid() {
		return ruptureCentroid;
	}
	/**
	 * Create a seismic event with the provided coordinates, time, area and slip d0
	 * @param x			x coordinate of the source point
	 * @param y			y coordinate of the source point
	 * @param z			z coordinate of the source point
	 * @param time		time at wich this event takes place.
	 * @param area		area of the rupture
	 * @param d			slip in meters.
	 */
	public SeismicEvent(double x, double y, double z, double time, double area, double d){
		this.x=x;
		this.y=y;
		this.z=z;
		this.area=area;
		this.time=time;
		this.d=d;
		// For example, area 1e4 m2 and slip 0.01 m give a moment of 1e12 Nm. ML and MW stay 0
		// until the calculate methods run.
		this.moment=this.area*this.d*G;
		this.ML=0.0;
		this.MW=0.0;
	}
	
	/**
	 * Derive slip, moment and local magnitude from stressdrop and area.
	 */
	public void calculateMoment() {
		// Overwrites the slip and moment set by the constructor. sqrt(area/PI) is the radius of a
		// circle with that area, so area PI*100^2 gives 100.
		d=0.7275654541343787*stressdrop*100000.0*Math.pow(area/Math.PI, 0.5)/G;
		moment  = Math.pow(area/Math.PI, 1.5)*stressdrop*100000.0*16.0/7.0;
		// The moment is turned into dyne-cm (factor 1e7) before the log. For example, 1e12 Nm
		// gives ML=(19-17.5)/0.9=1.67.
		ML=((Math.log10(moment*10000000.0))-17.5)/0.9;
    }
	/**
	 * Calculate the moment magnitude from the moment.
	 */
	public void calculateSI_MW() {
		// For example, a moment of 1e12 Nm gives MW=8-6.07=1.93. calculateMoment does not update
		// MW, so call this afterwards to follow a recomputed moment.
		MW=Math.log10(moment)*0.6666666667-6.07;
	}
	/**
	 * @return the stressdrop
	 */
	public double getStressdrop() {
		return stressdrop;
	}
	/**
	 * @param stressdrop the stressdrop to set
	 */
	public void setStressdrop(double stressdrop) {
		this.stressdrop = stressdrop;
	}
	/**
	 * @return the moment
	 */
	public double getMoment() {
		return moment;
	}
	
	/**
	 * @return the area
	 */
	public double getArea() {
		return area;
	}
	/**
	 * @param area the area to set
	 */
	public void setArea(double area) {
		this.area = area;
	}
	/**
	 * @return the d
	 */
	public double getD() {
		return d;
	}
	/**
	 * @param d the d to set
	 */
	public void setD(double d) {
		this.d = d;
	}
	/**
	 * @return the time
	 */
	public double getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(double time) {
		this.time = time;
	}
	/**
	 * @return the x
	 */
	public double getX() {
		return x;
	}
	/**
	 * @return the y
	 */
	public double getY() {
		return y;
	}
	/**
	 * @return the z
	 */
	public double getZ() {
		return z;
	}
	/**
	 * @return the magnitude value
	 */
	public double getMw() {
		return MW;
	}

}
