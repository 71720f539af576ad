/*
 * Maps float values to colours through a palette of colour stops, kept as parallel vectors of
 * colours and stop values. Values between stops get the lower stop's colour or a linear blend of
 * the two, and values outside the outer stops get colorOutside. The stops can be respread over a
 * range, either keeping their relative spacing or evenly. stretchScale then resamples the palette
 * at fixed steps from minz to maxz. Legend labels and a colour array are derived from the same
 * vectors.
 */
package tno.geoenergy.graphics;

import java.awt.Color;
import java.util.Vector;

public class ColorPalette {

	public final static float OVER255 = .003921569f; //1/255
	
	float minz = 0f;
	float maxz = 100f;
	float stepz = 10f;
	
	/**
	 * Eight opaque colours available as a ready-made palette list.
	 */
	public final static Color COLORS[] = 
	{
			new Color(  4,  12, 172    ,255),
			new Color( 72, 152, 240    ,255),

			new Color( 40, 124,   0    ,255),
			new Color(152, 228, 108    ,255),

			new Color(220, 228, 108    ,255),
			new Color(232, 192,  56    ,255),

			new Color(216, 116,  8    ,255),

			new Color(255,   50,  50  ,255)

	};

	
	/**
	 * Colours and stop values share indices, and getColor's search expects the stop values in
	 * ascending order. add(Color) and addSameColors grow only c, and size() counts c.
	 */
	protected Vector c = new Vector();

	protected Vector z = new Vector();

	/**
	 * Colour returned, as a copy, for values below the first stop or above the last.
	 */
	protected Color colorOutside = new Color(50,50,50,255);
	
	

	protected String fileName="";

	/**
	 * constructor 
	 */
	public ColorPalette(){

	}
	
	public ColorPalette(Color[] colors) {
		for (int i = 0; i < colors.length; i++) {
			// Stops get the values 0, 1, 2 and so on in array order.
			add(colors[i], new Float(i));	
		}
	}

    public boolean add(Color val, Float valz) { 
        // Vector.add always returns true, so both vectors grow together.
        if(c.add(val))
            return z.add(valz);
        else return false;
    }
    
    public Color getColor(int i) {
        return (Color)c.get(i);
    }
    
    public Float getZ(int i) {
        return (Float)z.get(i);
    }
    
    public Color setColor(int i,Color val) {
        return (Color)c.set(i, val);
    }

    public Float setZ(int i,Float val) {
        return (Float)z.set(i, val);
    }
    
    public Color remove(int i) {
        // Removes the entry from both vectors so their indices stay aligned.
        z.remove(i);
    	return (Color)c.remove(i);
    }    
	
    public void checkvals() {
    	//check if z-minmax are ok
    	float TINY = 1e-10f;
    	// Keeps the range at least TINY wide and the step at least a hundredth of it; for example,
    	// a range of 0 to 100 forces stepz to at least 1.
    	if (minz> maxz-TINY) maxz= minz+TINY;
    	if (stepz <= (maxz-minz)/100f) stepz = (maxz-minz)/100f;
    }
	public void setZminmaxLinear(Float min,Float max) {
		// Stops are reset to 0..n-1 and then stretched, which spreads them evenly from min to max;
		// with fewer than two colours z is left empty.
		z.clear();
		if (c.size()>1) {
			for (int i=0;i<c.size();i++) {
				z.add(new Float(1f*i));
			}
			stretchMinMax(min, max);
		}
	}
    /**
     * 	make colorscale with top=maxz, bottom=minz, step=stepz (li)
     */
    public void stretchScale() {
    	// Stretching first makes the current stops cover minz..maxz, so every sample below falls
    	// inside them.
    	stretchMinMax(new Float(minz), new Float(maxz));
		
    	//linear spline look-up
		ColorPalette cp = new ColorPalette();
		// Example: minz 0, maxz 100 and stepz 10 give 11 samples at 0, 10, ... 100, each an
		// interpolated colour.
		int nsteps = Math.round((maxz-minz)/stepz);	
		for (int i=0;i<=nsteps;i++) {
			float zz = minz + i*stepz;
			Color col = getColor(zz,true);
			cp.add(col, new Float(zz));
		}
		// The resampled vectors replace the current ones.
		z = cp.z; c = cp.c;
	}
    /**
     * rescale the z-values so that they run from min to max
     * @param min
     * @param max
     */
    public void stretchMinMax(Float min,Float max) {
    	// Needs at least two stops and a rising range; otherwise nothing changes.
    	if (z.size()>=2 
    	   && max>min ) {
			

			float zmin = getZ(0);
			float zmax = getZ(size()-1);
			float scale = (max-min)/(zmax-zmin);
			
			
			float zprev=0.0f;
			// Each new stop is written one step late, after dznew has been read from the unchanged
			// old values, so the old spacing is what gets scaled. Example: stops 0, 1 and 3
			// stretched to 10..20 use scale 10/3 and become 10, 13.33 and 20.
			for (int i=1;i<size();i++) {
				float dznew = getZ(i)-getZ(i-1);
				if (i==1) zprev = min;
				else setZ(i-1, new Float(zprev));
				zprev += dznew*scale;
			}
			setZ(0, min);
			setZ(size()-1, max);
    	}
    }


    /**
     * return a copy of the given color
     * @param col
     * @return
     */
    public Color copyColor(Color col) {
    	
    	Color c = new Color(col.getRed() ,col.getGreen() ,col.getBlue(),col.getAlpha()) ;
    	return c;
    }
    /**
     * return color given some z-value
     * @param z
     * @param interpolate
     * @return
     */
    public Color getColor(float z, boolean interpolate) {
    	Color col = null;
    	if (z<getZ(0) || z>getZ(size()-1) ) col = copyColor(colorOutside);
    	else {
    	
    		//find work interval
			int i=0;
			// Stops at the first index whose stop value is at least z; index 0 means z equals the
			// first stop.
			for (i=0;z> getZ(i) && i< size();i++);
			if (i==0) col = copyColor( getColor(0));
			else {
				col = copyColor( getColor(i-1));
				
				if (interpolate) {
					Color colwork = copyColor( getColor(i));
					//linear spline interpolation
					float z1 = getZ(i-1);
					float z2 = getZ(i);
					float inter = z2-z1;
					// A zero-width interval keeps the lower colour instead of dividing by zero.
					if (inter > 1e-30) {
						// Example: stops at 0 and 10 with z 2.5 give inter 0.25, a quarter of the
						// way to the upper colour.
						inter = (z-z1)/inter;
						col = interpolate(col, colwork,inter);
					}
				}

			}
    	}
    	return col;
    }
    /**
     * c1: for inter=0
     * c2: for inter=1 
     * @param c1
     * @param c2
     * @param inter
     * @return
     */
    public Color interpolate(Color c1,Color c2, float inter){ 	
    	
    	// Alpha is blended like the colour channels; getColor only passes inter between 0 and 1.
    	int r = Math.round( c1.getRed()    *(1-inter) +  c2.getRed()    *(inter) );
    	int g = Math.round( c1.getGreen() *(1-inter) +    c2.getGreen() *(inter) );
    	int b = Math.round( c1.getBlue()  *(1-inter) +    c2.getBlue()  *(inter) );
    	int a = Math.round( c1.getAlpha() *(1-inter) +    c2.getAlpha() *(inter) );
    	
    	Color col = new Color(r,g,b,a);
    	
		return col;
	}
    
	/**
	 * constructor given some color vector
	 * @param colors
	 */
	public ColorPalette(Vector colors) {
		
		if(colors!=null) {
			for (int i=0;i< colors.size();i++){
				// Only colours are added here, so z stays empty until stop values are set.
				add((Color)colors.get(i));
			}			
		}
	}
	
    public Vector getColors() {
        return c;
    }
	
    public void setColors(Vector colors) {

        // Vector.clone is shallow, so the Color objects are shared and only the list is new.
        c =  (Vector)colors.clone();
        
    }

    public void addSameColors(int wantedsize, Color color) {

        // Pads c up to wantedsize with the same colour; no stop values are added.
        for(int i=c.size();i<wantedsize;i++) add(color);
        
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String f) {
        fileName = new String(f);
    }
    public boolean add(Color val) { 
        return c.add(val);
    }
    
    public Color get(int i) {
        return (Color)c.get(i);
    }
    
    public Color set(int i,Color val) {
        return (Color)c.set(i, val);
    }
    
    public int size() {
        return c.size();
    }

	public float getMaxz() {
		return maxz;
	}

	public void setMaxz(float maxz) {
		this.maxz = maxz;
	}

	public float getMinz() {
		return minz;
	}

	public void setMinz(float minz) {
		this.minz = minz;
	}

	public float getStepz() {
		return stepz;
	}

	public void setStepz(float stepz) {
		this.stepz = stepz;
	}

	public Color[] getColorsArray() {
		int l = c.size() ;
		// The result holds every colour but the last, matching the n-1 labels from getLegendtexts.
		Color[] cols = new Color[l-1];
		for (int i=0;i<l-1;i++) {
			cols[i] = (Color) c.get(i);
		}
				
		return cols;
	}
	
	public String[] getLegendtexts() {
		int l = z.size() ;
		// One label per pair of neighbouring stops, with values cut to integers: stops 0, 12.7 and
		// 25 give "[0..12]" and "[12..25]".
		String ss[] = new String[l-1];
		for (int i=0;i<l-1;i++) {
			int z1 = (int) ((Float)z.get(i)).floatValue();
			int z2 = (int) maxz; 
			if (i<l-1)
				z2 = (int) ((Float)z.get(i+1)).floatValue();
			ss[i] = "["+z1+".."+z2+ "]";
		}
		return ss;
	}
    
}
