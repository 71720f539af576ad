/*
 * Holds a regular 3D grid of node values for each component, built on ModelGrid, with optional
 * velocity fields along x, y and z. The constructor rejects grids above the node cap, then stores
 * the origin and dimensions, allocates the 4D values array and sets maxnodes. The initializeValues
 * and initializeBCValues methods fill the inherited flat geotherm and inigeotherm arrays, using
 * getM3rkIndex to map (component, i, j, k) to one position. They set each node from a constant,
 * from a Property, or from cell boundary conditions.
 */
package tno.geoenergy.fdintegration.model.model3d;

import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.Property;

public class Grid3D extends ModelGrid {

	/**
	 * The constructor allocates this as [component][i][j][k], but the initializers below write
	 * into the flat geotherm arrays instead.
	 */
	protected double[][][][] values = null;
	protected double[][][] velx = null;
	protected double[][][] vely = null;
	protected double[][][] velz = null;
	
	/**
	 * Only a stored flag, false by default; the velocity arrays stay null until their setters are
	 * called.
	 */
	protected boolean useVelocities = false;
	
	private static Logger logger = Logger.getLogger(Grid3D.class.getName());
	
	public Grid3D(ModelComponentContainer gp, 
			double starttime, 
			double orx, 
			double ory, 
			double orz, 
			int nx, 
			int ny,
			int nz) {
		super(gp, starttime);
		
		// Caps the node count per component at two million; above that no fields are set and
		// construction fails.
		if (nx * ny * nz > 2000000) {
			
			logger.error("nx*ny > 2000000");
			throw new IllegalArgumentException("nx*ny*nz > 2000000");
			
		} else {
		
			this.orx = orx;
			this.ory = ory;
			this.orz = orz;
			this.nx = nx;
			this.ny = ny;
			this.nz = nz;
			values = new double[gp.getNcomponents()][nx][ny][nz];
		}
		// Total node count over all components, e.g. 2 components on a 10x10x5 grid give 1000.
		maxnodes = gp.getNcomponents()*nx*ny*nz;
	}

	public double[][][][] getValues() {
		return values;
	}

	public double[][][] getVelz() {
		return velz;
	}

	public void setVelz(double[][][] velz) {
		this.velz = velz;
	}

	public double[][][] getVelx() {
		return velx;
	}

	public void setVelx(double[][][] velx) {
		this.velx = velx;
	}

	public double[][][] getVely() {
		return vely;
	}

	public void setVely(double[][][] vely) {
		this.vely = vely;
	}

	public boolean isUseVelocities() {
		return useVelocities;
	}

	public void setUseVelocities(boolean useVelocities) {
		this.useVelocities = useVelocities;
	}

	protected void initializeValues(int component, double value) {
		
		for (int i=0; i<getNx(); i++) {
			for (int j=0; j<getNy(); j++) {
				for (int k=0; k<getNz(); k++) {
					// The current and initial arrays receive the same value at each node.
					geotherm[getM3rkIndex(component, i, j, k)] = value;
					inigeotherm[getM3rkIndex(component, i, j, k)] = value;
				}
			}
		}
	}
	
	protected void initializeValues(int component, Property p) {
		
		for (int i=0; i<getNx(); i++) {
			for (int j=0; j<getNy(); j++) {
				for (int k=0; k<getNz(); k++) {
					int n = getM3rkIndex(component, i, j, k);
					// Property indices are the grid's own i, j, k, so p must cover nx by ny by nz.
					geotherm[n] = p.getValue(i, j, k);
					inigeotherm[n] = p.getValue(i, j, k);
				}
			}
		}
	}
	
	public void initializeBCValues(int component, CellBC[][][] cellBC) {
		
		for (int i=0; i<getNx(); i++) {
			for (int j=0; j<getNy(); j++) {
				for (int k=0; k<getNz(); k++) {
					CellBC cbc = cellBC[i][j][k];
					// Null cells, and cells with no type in slot 0, are left unchanged.
					if ((cbc != null) && (cbc.getTypes()[0] != null)) {
						ModelBC mbc = cbc.getTypes()[0];
						geotherm[getM3rkIndex(component, i, j, k)] = mbc.getValue();
						inigeotherm[getM3rkIndex(component, i, j, k)] = mbc.getValue();
					}
					// This check runs after the slot 0 check, so when both slots are set, the
					// halved slot 8 value wins. For example, a slot 0 value of 10 and a slot 8
					// value of 6 leave 3.
					if ((cbc != null) && (cbc.getTypes()[8] != null)) {
						ModelBC mbc = cbc.getTypes()[8];
						geotherm[getM3rkIndex(component, i, j, k)] = mbc.getValue()/2.0;
						inigeotherm[getM3rkIndex(component, i, j, k)] = mbc.getValue()/2.0;
					}
				}
			}
		}
	}
	
	// flat 1-based index: component block, then layer k, then row i, then column j
	public int getM3rkIndex(int component, int i, int j, int k) {
		// Example with nx=2, ny=3, nz=4: component 1, i=1, j=2, k=3 gives 24+18+3+2+1 = 48.
		return component*nx*ny*nz+k*nx*ny+i*ny+j+1;
	}

}
