/*
 * Wraps a two-dimensional Grid, either loaded from an ARC ASCII, SURFER or ZYCOR file or passed in
 * directly. Its public fields mirror the Grid's size, origin, spacing, no-data value and value
 * array. The value array field is the same array object as the Grid's, so shrink and the
 * hole-filling routines change the Grid in place, while checks for defined cells go through the
 * Grid. The range queries turn a world rectangle into clamped cell indices and return the smallest
 * or largest defined value inside it. getAsGrid hands the Grid back carrying this object's no-data
 * value.
 */
package tno.geoenergy.data;

import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.IOException;

import tno.geoenergy.util.ProcessException;

/**
 * Extended Grid object
 */
public class SmartGrid {
    public Grid m_Grid;
    /**
     * Same array object as m_Grid.values, indexed [x][y]; writing here changes the wrapped Grid.
     */
    public float values[][];
    public int nx, ny;
    /**
     * Cell value that marks no data; shrink writes it into boundary cells.
     */
    public float unknown;
    public float originx, originy;
    public float dx, dy;
    String m_file = null;
    String m_name = null;

    public SmartGrid(String filename, String gridname) {
    	System.out.println(" reading : " + filename);
        m_file = new String(filename);
        m_name = new String(gridname);
        m_Grid = null;
        // first check is for ARCASCII 
        if (filename.endsWith("asc") || filename.endsWith("ASC") || filename.endsWith("arc") || filename.endsWith("ARC")) {
            try {
                System.out.println("reading ARC");
                m_Grid = new Grid(1.0f, 1.0f, 1.0f, "ARC", filename);
            } catch (FileNotFoundException e) {
                System.err.println("ARC Exception  " + e);
            }
            catch (ProcessException e) {
                m_Grid = null;
                System.err.println("Exception  " + e);
            }
        }
        // SURFER 
        if (filename.endsWith("grd") || filename.endsWith("GRD")) {
            try {
                System.out.println("reading SURFER");
                m_Grid = new Grid(1.0f, 1.0f, 1.0f, "SURFER", filename);
            } catch (FileNotFoundException e) {
                m_Grid = null;
                System.err.println("SURFER Exception  " + e);
            }
            catch (ProcessException e) {
                System.err.println("Exception  " + e);
            }
        }
        // ZYCOR 
        if (m_Grid == null) {
            try {
                System.out.println("reading ZYCOR");
                m_Grid = new Grid(1.0f, 1.0f, 1.0f, "ZYCOR", filename);
            } catch (FileNotFoundException e) {
                System.err.println("ZYCOR Exception  " + e);
            }
            catch (ProcessException e) {
                System.err.println("Exception  " + e);
            }

        }
        // Every applicable reader failed, so no field below can be filled.
        if (m_Grid == null) {
            throw new IllegalArgumentException("could not read grid file " + filename);
        }
        // set the variables
        values = m_Grid.values;
        nx = m_Grid.nx;
        ny = m_Grid.ny;
        unknown = m_Grid.unknown;
        originx = m_Grid.originx;
        originy = m_Grid.originy;
        dx = m_Grid.dx;
        dy = m_Grid.dy;

    }
    
    /**
     * Copies the fields of an empty Grid; name and path stay null.
     */
    public SmartGrid() {
    		m_Grid = new Grid();
            values = m_Grid.values;
            nx = m_Grid.nx;
            ny = m_Grid.ny;
            unknown = m_Grid.unknown;
            originx = m_Grid.originx;
            originy = m_Grid.originy;
            dx = m_Grid.dx;
            dy = m_Grid.dy;		
	}

	/**
	 * Keeps g itself rather than a copy; name and path stay null.
	 */
	public SmartGrid(Grid g) {
		this.m_Grid = g;
        values = m_Grid.values;
        nx = m_Grid.nx;
        ny = m_Grid.ny;
        unknown = m_Grid.unknown;
        originx = m_Grid.originx;
        originy = m_Grid.originy;
        dx = m_Grid.dx;
        dy = m_Grid.dy;
	}

	public String getName() {
        return m_name;
    }

    public String getPath() {
        return m_file;
    }

    /**
    Routine searches for boundary of the grid and puts these values
    to the unknowns
    **/
    public void shrink(int ntimes) {
    	// Each pass removes one ring of defined cells: a defined cell is marked when any of its
    	// four neighbours is undefined. All marking finishes before any cell is cleared, so a cell
    	// cleared in this pass cannot turn its inner neighbour into a boundary during the same
    	// pass. The outermost rows and columns are never tested or cleared, and an ntimes of zero
    	// or less does nothing.
    	for (;ntimes>0;ntimes--) {
    		boolean todelete[][] = new boolean[nx][ny];
    		// set deletion array to false
    		for (int i = 0; i < nx; i++)
    			for (int j = 0; j < ny; j++) 
    				todelete[i][j]=false;
    		// find boundaries
    		for (int i = 1; i < nx-1; i++)
    			for (int j = 1; j < ny-1; j++) {
    				// Example: in a row of defined cells 5 6 7 with an undefined cell left of 5,
    				// the first pass clears only 5 and the second pass clears 6.
    				if(m_Grid.defined(i, j) && 
    						(!m_Grid.defined(i+1, j) || 
    						 !m_Grid.defined(i-1, j) || 
    				         !m_Grid.defined(i, j-1) || 
    				         !m_Grid.defined(i, j+1)  ) )  {
    					todelete[i][j]=true;
    				}
    		}
    		// now delete the boundary values
    		for (int i = 1; i < nx-1; i++)
    			for (int j = 1; j < ny-1; j++) 
    				if(todelete[i][j]) values[i][j]=unknown;
    	}
    }

    /**
    Routine goes through the grid and if there is a gap, it gets
    filled with the average of its defined neighbours
    **/
    public void fillHoles(int niter) {
        // unknown points are updated from known
        if (niter > 0) {
    		// Counts every fill made across all iterations; it is printed at the end.
    		int icountall = 0;
        	boolean defined[][] = new boolean[nx][ny];
        	boolean allowed[][] = new boolean[nx][ny];
        	// mark the undefined cells
        	for (int i = 0; i < nx; i++)
                for (int j = 0; j < ny; j++) 
                	defined[i][j] = !m_Grid.defined(i, j);
            // loop over all times
            for (int iter = 0; iter < niter; iter++) {
            	// undefined cells next to a defined cell may be filled in this iteration
            	boolean ok = false;
            	// Candidates are chosen before any fill in this iteration: an undefined cell with
            	// at least one defined four-neighbour. The filled area therefore grows by about
            	// one ring of cells per iteration, and niter limits how far a gap is bridged from
            	// its edges.
            	for (int i = 0; i < nx; i++)
                    for (int j = 0; j < ny; j++) {
                    	allowed[i][j] = !m_Grid.defined(i, j);
                       	if(allowed[i][j]) {
                       		ok = false;
                       		if(!ok && i>0) ok = m_Grid.defined(i-1, j);
                       		if(!ok && i<nx-1) ok = m_Grid.defined(i+1, j);
                       		if(!ok && j>0) ok = m_Grid.defined(i, j-1);
                       		if(!ok && j<ny-1) ok = m_Grid.defined(i, j+1);
                       		allowed[i][j] = ok;
                        }                        		                    		
                    }
            	for (int i = 0; i < nx; i++)
                    for (int j = 0; j < ny; j++) {
                    	if(allowed[i][j]) {
                    		int ncount = 0;
                    		float sum = 0.0f;
                    		// The average can read cells already filled earlier in this same
                    		// sweep, so the sweep order (i outer, j inner) affects the result.
                    		// Example: defined neighbours 10 and 20 give 15.
                    		if(i < nx-1 && m_Grid.defined(values[i+1][j])) { sum += values[i+1][j]; ncount++; }
                    		if(j < ny-1 && m_Grid.defined(values[i][j+1])) { sum += values[i][j+1]; ncount++; }
                    		if(i > 0    && m_Grid.defined(values[i-1][j])) { sum += values[i-1][j]; ncount++; }
                    		if(j > 0    && m_Grid.defined(values[i][j-1])) { sum += values[i][j-1]; ncount++; }
                    		if(ncount > 0) {
                    			values[i][j]=(float)(sum/ncount);
                    			icountall ++;
                    		}
                        }
                    }            	
       		}
            System.out.println("icountall " + icountall);
        }
    }
    /**
     * The mask of originally undefined cells is fixed before the loop. Those cells are recomputed
     * in every iteration as the mean of their currently defined four-neighbours, including
     * neighbours filled earlier. Originally defined cells never change, writes go through
     * m_Grid.values (the same array as values), and nothing is printed.
     */
    public void fillHolesOld(int niter) {
        // unknown points are updated from known
        if (niter > 0) {
    		int icountall = 0;
        	boolean defined[][] = new boolean[nx][ny];
        	// mark the defined cells
        	for (int i = 0; i < nx; i++)
                for (int j = 0; j < ny; j++) 
                	defined[i][j] = m_Grid.defined(i, j);
            // loop over all times 
            for (int iter = 0; iter < niter; iter++) {
            	for (int i = 0; i < nx; i++)
                    for (int j = 0; j < ny; j++) {
                    	if(!defined[i][j]) {
                    		int ncount = 0;
                    		float sum = 0.0f;
                    		if(i < nx-1 && m_Grid.defined(m_Grid.values[i+1][j])) { sum += m_Grid.values[i+1][j]; ncount++; }
                    		if(j < ny-1 && m_Grid.defined(m_Grid.values[i][j+1])) { sum += m_Grid.values[i][j+1]; ncount++; }
                    		if(i > 0    && m_Grid.defined(m_Grid.values[i-1][j])) { sum += m_Grid.values[i-1][j]; ncount++; }
                    		if(j > 0    && m_Grid.defined(m_Grid.values[i][j-1])) { sum += m_Grid.values[i][j-1]; ncount++; }
                    		if(ncount > 0) {
                    			m_Grid.values[i][j]=(float)(sum/ncount);
                    			icountall ++;
                    		}
                            
                        }
                    }            	
       		}

        }
    }

    /**
     * Returns the smallest defined value in the cells overlapping rect, or 1.0e9 when none is
     * defined. The lower index is floored and the upper, exclusive index is ceiled, then both are
     * clamped to the grid. Example: originx 0, dx 10, rect.x 25 and width 30 give ixmin 2 and
     * ixmax 6, so columns 2 to 5 are searched.
     */
    public double getTop(Rectangle2D.Double rect) {
        double top=1.0e9;
    	int ixmin = (int) Math.floor((rect.x - originx)/dx);
    	int ixmax = (int) Math.ceil((rect.x+rect.width - originx)/dx);
    	int iymin = (int) Math.floor((rect.y - originy)/dy);
    	int iymax = (int) Math.ceil((rect.y+rect.height - originy)/dy);
    	if(ixmin<0)ixmin=0;
    	if(iymin<0)iymin=0;
    	if(ixmax>nx)ixmax=nx;
    	if(iymax>ny)iymax=ny;
    	for (int ix = ixmin; ix<ixmax ;ix++)
 		   for (int iy = iymin; iy<iymax ;iy++)
 			   if(m_Grid.defined(ix, iy)) if(values[ix][iy]<top)top=values[ix][iy];
        return top;
    }
    /**
     * Uses the same index range as getTop(rect) but keeps the largest defined value, or -1.0e9
     * when none is defined.
     */
    public double getBase(Rectangle2D.Double rect) {
        double base=-1.0e9;
    	int ixmin = (int) Math.floor((rect.x - originx)/dx);
    	int ixmax = (int) Math.ceil((rect.x+rect.width - originx)/dx);
    	int iymin = (int) Math.floor((rect.y - originy)/dy);
    	int iymax = (int) Math.ceil((rect.y+rect.height - originy)/dy);
    	if(ixmin<0)ixmin=0;
    	if(iymin<0)iymin=0;
    	if(ixmax>nx)ixmax=nx;
    	if(iymax>ny)iymax=ny;
    	for (int ix = ixmin; ix<ixmax ;ix++)
 		   for (int iy = iymin; iy<iymax ;iy++)
 			   if(m_Grid.defined(ix, iy)) if(values[ix][iy]>base)base=values[ix][iy];
        return base;
    }	
    /**
     * Searches the whole grid: the large upper bounds are clamped to nx and ny.
     */
    public double getTop() {
        double top=1.0e9;
    	int ixmin = 0;
    	int ixmax = 100000000;
    	int iymin = 0;
    	int iymax = 100000000;
    	if(ixmin<0)ixmin=0;
    	if(iymin<0)iymin=0;
    	if(ixmax>nx)ixmax=nx;
    	if(iymax>ny)iymax=ny;
    	for (int ix = ixmin; ix<ixmax ;ix++)
 		   for (int iy = iymin; iy<iymax ;iy++)
 			   if(m_Grid.defined(ix, iy)) if(values[ix][iy]<top)top=values[ix][iy];
        return top;
    }
    /**
     * Largest defined value over the whole grid, or -1.0e9 when none is defined.
     */
    public double getBase() {
        double base=-1.0e9;
    	int ixmin = 0;
    	int ixmax = 100000000;
    	int iymin = 0;
    	int iymax = 100000000;
    	if(ixmin<0)ixmin=0;
    	if(iymin<0)iymin=0;
    	if(ixmax>nx)ixmax=nx;
    	if(iymax>ny)iymax=ny;
    	for (int ix = ixmin; ix<ixmax ;ix++)
 		   for (int iy = iymin; iy<iymax ;iy++)
 			   if(m_Grid.defined(ix, iy)) if(values[ix][iy]>base)base=values[ix][iy];
        return base;
    }	
    /**
     * Reads a fixed ARC file and samples one coordinate before and after fillHoles(100). It then
     * writes the filled grid as a SURFER file whose name has ".grd" appended.
     */
    public static void main(String[] args) {
    	String fname = "d:/test/n_TCamb.asc";
    	SmartGrid g = new SmartGrid(fname,"test");
    	float z1 = g.m_Grid.getValueAtxy(531750.0f,5677850.f);
    	g.fillHoles(100);
    	float z2 = g.m_Grid.getValueAtxy(531750.0f,5677850.f);
    	System.out.println(" z1 "+z1+"  z2 "+z2);
    	try {
			g.m_Grid.setFileName(g.m_Grid.getFileName()+".grd");
			g.m_Grid.writeSurfer();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	System.out.println("finished");
    	
    }
    
    /**
     * Returns the wrapped Grid itself, not a copy, after copying this object's no-data value into
     * it, so later edits through either object affect both.
     */
    public Grid getAsGrid() {
    	Grid g = m_Grid;
    	g.unknown = this.unknown;
		return g;
	}


}//class
