/*
 * Holds a list of stress sources and applies each operation to every source in turn: copying,
 * setting rock density, clearing or finalising per-source displacements, evaluating all sources at
 * observation points, and exporting positions with volumetric strain to CSV. The moment, centroid
 * and area methods each walk the list once, summing slip magnitude times patch length times width
 * and weighting positions by slip. The event variants keep only sources whose entry in a parallel
 * index array matches the requested event. Elements are stored as raw Vector entries and cast to
 * StressSource on every read, so only StressSource objects may be added.
 */
package wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.vecmath.Vector3d;

public class StressSourceData extends Vector {
	
	public StressSourceData() {
		super();
	}
	/**
	 * Copies references, so both lists share the same StressSource objects.
	 */
	public StressSourceData(StressSourceData sd) {
		super();
		for (int i = 0; i < sd.size(); i++) {
			this.add(sd.get(i));
		}
	}
	public void setRockDens(double rockdens) {
		for (int i = 0; i < this.size(); i++) {
			((StressSource)get(i)).rockdens = rockdens;
		}
	}
	
	/**
	 * Takes the first n sources; n larger than sd.size() makes Vector.get throw.
	 */
	public StressSourceData(StressSourceData sd, int n) {
		super();
		for (int i = 0; i < n; i++) {
			this.add(sd.get(i));
		}
	}
	public void final_u2u() {
		for (int i = 0; i < this.size(); i++) {
			((StressSource)this.get(i)).final_u2u();
		}		
	}
	
	public void clearRupture_u() {
		for (int i = 0; i < this.size(); i++) {
			((StressSource)this.get(i)).clearRupture_u();
		}
	}
	public void clearEvent_u() {
		for (int i = 0; i < this.size(); i++) {
			((StressSource)this.get(i)).clearEvent_u();
		}
	}
	
	/**
	 * Returns MYU times the sum of |rupture_u|·length·width, and overwrites ruptureCentroid with
	 * the slip-weighted mean of the positions x. Example: two sources with slips 1 and 3 at x=0
	 * and x=4 give a centroid x of (0+12)/4 = 3. With zero total slip the final scaling divides by
	 * zero and the centroid comes out NaN.
	 */
	public double calculateMoment(Vector3d ruptureCentroid) {
		double m = 0;
		double d = 0;
		double sumd = 0;
		ruptureCentroid.scale(0);
		Vector3d scaledmom = new Vector3d();
		int ncount = 0;
		for (int i = 0; i < this.size(); i++) {
			ncount++;
			d = this.get(i).rupture_u.length();
			sumd += d;
			m += d*this.get(i).length*this.get(i).width;
			scaledmom.scale(d,this.get(i).x);
			ruptureCentroid.add(scaledmom);
		}
		// centroid weighted by slip magnitude
		ruptureCentroid.scale(1.0/sumd);
		m *= selrabex.DCCON2.MYU;
		return m;
	}
	
	/**
	 * Same sums over event_u, restricted to sources whose indexevent entry equals
	 * indexOfSeismicEvent; indexevent needs at least size() entries.
	 */
	public double calculateMoment2(int indexOfSeismicEvent, int[] indexevent, Vector3d ruptureCentroid) {
		double m = 0;
		double d = 0;
		double sumd = 0;
		ruptureCentroid.scale(0);
		Vector3d scaledmom = new Vector3d();
		for (int i = 0; i < this.size(); i++) {
			if (indexevent[i] == indexOfSeismicEvent) {
				d = this.get(i).event_u.length();
				sumd += d;
				m += d*this.get(i).length*this.get(i).width;
				scaledmom.scale(d,this.get(i).x);
				ruptureCentroid.add(scaledmom);
			}
		}
		ruptureCentroid.scale(1.0/sumd);
		m *= selrabex.DCCON2.MYU;
		return m;
	}
	/**
	 * Sums length·width of the sources labelled with the given event.
	 */
	public double calculateRuptureArea(int indexOfSeismicEvent, int[] indexevent) {
		double a =0;
		int ncount = 0;
		for (int i = 0; i < this.size(); i++) {
			ncount++;
			if (indexevent[i] == indexOfSeismicEvent) {
				a += this.get(i).length*this.get(i).width;
			}
		}
		return a;
	}
	/**
	 * Inverts the moment sum to give average slip = moment/(MYU·area); for example, a moment of 6
	 * with MYU·area of 2 gives 3.
	 */
	public double calculateDisplacement(double area, double moment) {
		double d =moment/(selrabex.DCCON2.MYU*area);
		return d;
	}
	/**
	 * Counts a source as ruptured when its rupture slip exceeds 1e-30; the printed value is the
	 * running total before that source's area is added.
	 */
	public double calculateRuptureArea() {
		double a =0;
		int ncount = 0;
		for (int i = 0; i < this.size(); i++) {
			ncount++;
			if (this.get(i).rupture_u.length() > 1e-30) {
				System.out.println("area of rupture : " + a);
				a += this.get(i).length*this.get(i).width;
			}
		}
		return a;
	}
	
	public StressSource get(int i) {
		return (StressSource)super.get(i); 
	}
	
	public void calculateAll(ObservationPointData opd) {
		for (int i = 0; i < this.size();i++) {
			StressSource ss = this.get(i);
			ss.calculate(opd);
		}
	}
	
	/**
	 * The header goes into the buffer first and is written together with the first row, so with no
	 * sources the file is created but left empty. Each row is written and the buffer replaced; a
	 * failed write is reported and the loop moves on to the next source.
	 */
	public void saveCsv(String filename) {
		String[] getColNames = new String[]{"X","Y","Z","strength"};
		StringBuffer Strbuf=new StringBuffer();
		File file=new File(filename);
		FileOutputStream StreamOut = null;
		try {
			StreamOut = new FileOutputStream(filename);
		} catch (IOException e) {
			System.out.println("Error opening output file: "+filename);
			return;
		} 

		double [] nrs = new double[getColNames.length]; 
		for (int i=0; i < nrs.length; i++) {
			if (i>0) Strbuf.append(",");
			Strbuf.append( getColNames[i]);
		}

		Strbuf.append("\n");

		for (int k = 0; k < this.size();k++) {
			StressSource ss = this.get(k);
			double x = ss.x.x;
			double y = ss.x.y;
			double z = ss.x.z;
			double strength = ss.volstrain;

			try {
				Strbuf.append(x + "," + y+ "," +z + "," + strength + "\n");
			} catch (NumberFormatException er) {
				break;

			} catch (NullPointerException en) {
				break;
			}
			String Str = Strbuf.toString();
			byte[] byteDataOut = Str.getBytes();
			Strbuf=new StringBuffer();	
			try {
				StreamOut.write(byteDataOut);
			} catch (IOException e) {
				System.out.println("Error writing to output file " + filename);
			}
		}
		try {
			StreamOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e);

		} 	
	}

}
