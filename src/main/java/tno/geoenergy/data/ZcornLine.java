/*
 * Holds a layer count nz and four depth arrays, and for one layer on one side of a face finds the
 * layer it overlaps most on the other side. Each depth array stores two values per layer, at 2*k
 * and 2*k+1; connection works only on the arrays passed to it and takes nz as the layer count.
 */
package tno.geoenergy.data;

public class ZcornLine {
	
	int 	 nz = 0;
	
	double[] zc1 = null;
	double[] zc2 = null;
	double[] zc3 = null;
	double[] zc4 = null;
	
	/**
	 * The arrays are stored by reference, not copied.
	 */
	public ZcornLine(int nz, double[] zcorn1, double[] zcorn2, double[] zcorn3, double[] zcorn4) {
		
		this.nz = nz;
		this.zc1 = zcorn1;
		this.zc2 = zcorn2;
		this.zc3 = zcorn3;
		this.zc4 = zcorn4;
	}
	
	//
	// get connection cell between this line and other pillar line zc2
	//
	public int connection(int ifa, double[] zc10, double[] zc11, double[] zc20, double[] zc21) {

		// m1 and m2 are mid-depths of layer ifa, each averaging its two depths on two lines; if
		// they differ by less than 1e-3, layer ifa itself is the match.
		double m1   = 0.25 * (zc10[2*ifa]+zc10[2*ifa+1]+zc20[2*ifa]+zc20[2*ifa+1]); 
		double m2   = 0.25 * (zc11[2*ifa]+zc11[2*ifa+1]+zc21[2*ifa]+zc21[2*ifa+1]);
		double diff = Math.abs(m1-m2);
		
	    // delz is the thickness of layer ifa on the first side; below 1e-10 the layer counts as
	    // inactive and -1 is returned.
	    double delz = Math.abs( 0.5*((zc10[2*ifa]-zc10[2*ifa+1])+ (zc20[2*ifa]-zc20[2*ifa+1])));
	
	    if ( diff < 1e-3) {
    		return ifa;
    	} else if ( delz < 1e-10) {	    		
    		return -1; // inactive cell
    	}
    
		double[] difar = new double[nz]; // middepth difference
		double[] kdelz = new double[nz]; // cell thickness
		
		for (int ifb=0; ifb<nz; ifb++) {
			
			m2 = 0.25*(zc11[2*ifb]+zc11[2*ifb+1]+zc21[2*ifb]+zc21[2*ifb+1]); 

			difar[ifb] = Math.abs(m1-m2);
			kdelz[ifb] = Math.abs( 0.5*(zc11 [2*ifb]-zc11 [2*ifb+1]
			                        + (zc21[2*ifb]-zc21[2*ifb+1])));
		}
		
	    // get max value 
		int isel  = -1; // return -1/ not connected
		double max = 0.0;
		
		for (int ifb=0; ifb<nz; ifb++) {
			// get percentage connection factor	
			double conn = (0.5*kdelz[ifb] -difar[ifb]) / delz;	
			if ( conn > max ) {
				max = conn;
				isel = ifb;
			}
		}
		 
	    return isel;
		
	}
	
	/**
	 * Returns the stored arrays themselves in constructor order, so changes made through them
	 * affect this object.
	 */
	public double[][] getZData() {
		
		double[][] data = new double[4][];
		
		data[0] = zc1;
		data[1] = zc2;
		data[2] = zc3;
		data[3] = zc4;
		
		return data;
	}

}
