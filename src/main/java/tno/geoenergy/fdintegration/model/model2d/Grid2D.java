package tno.geoenergy.fdintegration.model.model2d;

import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.Property;

/**
 * The Class Grid2D.
 * 
 */
public class Grid2D extends ModelGrid
{
	
	/** The values. */
	protected double[][][] values = null;
	
	/** The velx. */
	protected double[][] velx = null;
	
	/** The vely. */
	protected double[][] vely = null;
	
	/** The viscoratio. */
	protected double[][] viscoratio = null;
	
	/** The use velocities. */
	protected boolean useVelocities = false;	

	/** The logger. */
	static private Logger logger = Logger.getLogger(Grid2Dregular.class.getName());
	
	/**
	 * Instantiates a new grid2 d.
	 * 
	 * @param gp
	 *            the gp
	 * @param starttime
	 *            the starttime
	 * @param orx
	 *            the orx
	 * @param ory
	 *            the ory
	 * @param nx
	 *            the nx
	 * @param ny
	 *            the ny
	 */
	public Grid2D(ModelComponentContainer gp, double starttime, double orx, double ory, int nx, int ny)
	{
		super(gp,starttime);
		// Oversized grids are only logged. Construction goes on with orx, ory, nx and ny left
		// unset and values left null.
		if (nx * ny > 2000000)
			logger.error("nx*ny > 2000000");
		else {
			this.orx = orx;
			this.ory = ory;
			this.nx = nx;
			this.ny = ny;
			values = new double[gp.getNcomponents()][nx][ny];
		}
		// Uses the arguments, not the fields, so maxnodes is set even when the size check rejected
		// the grid.
		maxnodes = gp.getNcomponents() * nx * ny;
	}

	/**
	 * Gets the values.
	 * 
	 * @return the values
	 */
	public double[][][] getValues() {
		return values;
	}
	
	/**
	 * Gets the velx.
	 * 
	 * @return the velx
	 */
	public double[][] getVelx() {
		return velx;
	}

	/**
	 * Sets the velx.
	 * 
	 * @param velx
	 *            the new velx
	 */
	public void setVelx(double[][] velx) {
		this.velx = velx;
	}

	/**
	 * Gets the vely.
	 * 
	 * @return the vely
	 */
	public double[][] getVely() {
		return vely;
	}

	/**
	 * Sets the vely.
	 * 
	 * @param vely
	 *            the new vely
	 */
	public void setVely(double[][] vely) {
		this.vely = vely;
	}

	/**
	 * Checks if is use velocities.
	 * 
	 * @return true, if is use velocities
	 */
	public boolean isUseVelocities() {
		return useVelocities;
	}

	/**
	 * Set whether velocities have to be used for calculation
	 * 
	 * @param useVelocities
	 *            the new use velocities
	 */
	public void setUseVelocities(boolean useVelocities) {
		this.useVelocities = useVelocities;
	}

	/**
	 * Initialize values.
	 * 
	 * @param component
	 *            the component
	 * @param value
	 *            the value
	 */
	protected void initializeValues(int component, double value) {
		for (int i = 0; i < getNx(); i++)
			for (int j = 0; j < getNy(); j++) {
				// Current and initial values start equal.
				geotherm[getM3rkIndex(component, i, j)] = value;
				inigeotherm[getM3rkIndex(component, i, j)] = value;
			}
	}

	/**
	 * Initialize values.
	 * 
	 * @param component
	 *            the component
	 * @param p
	 *            the p
	 */
	protected void initializeValues(int component, Property p) {
		for (int i = 0; i < getNx(); i++)
			for (int j = 0; j < getNy(); j++) {
				// The grid is 2D, so only layer 0 of the property is read.
				geotherm[getM3rkIndex(component, i, j)] = p.getValue(i, j, 0);
				inigeotherm[getM3rkIndex(component, i, j)] = p.getValue(i, j, 0);
			}
	}

        public double[][] getValues(int component, double[][] v) {
            // A null buffer is allocated as nx by ny. A supplied buffer must be at least that
            // size; it is overwritten and returned.
            if (v==null) v=new double[getNx()][getNy()];
            for (int i = 0; i < getNx(); i++)
                    for (int j = 0; j < getNy(); j++) {
                            v[i][j] = geotherm[getM3rkIndex(component, i, j)];
                    }
            return v;
        }

	/**
	 * Initialize values for BC.
	 * 
	 * @param component
	 *            the component
	 * @param cellBC
	 *            the cell BC's
	 */
	public void initializeBCValues(int component, CellBC[][] cellBC) {
		for (int i = 0; i < getNx(); i++)
			for (int j = 0; j < getNy(); j++) {
				CellBC cbc = cellBC[i][j];
				if (cbc != null && cbc.getTypes()[0] != null) {
					ModelBC mbc = cbc.getTypes()[0];
					System.out.println("applying boundary WEll CELL VALUE " + mbc.getValue());
					geotherm[getM3rkIndex(component, i, j)] = mbc.getValue();
					inigeotherm[getM3rkIndex(component, i, j)] = mbc.getValue();
				}

				// Runs after the index 0 check, so when a cell has both, the pressure from
				// getPresfromQValue is the value kept.
				if (cbc != null && cbc.getTypes()[8] != null) {
					ModelBC mbc = cbc.getTypes()[8];
					System.out.println("applying boundary WEll pressure " + mbc.getValue());
					System.out.println("applying boundary CELL pressure (taking half or updated value) " + mbc.getPresfromQValue(this));
					geotherm[getM3rkIndex(component, i, j)] = mbc.getPresfromQValue(this);
					inigeotherm[getM3rkIndex(component, i, j)] = mbc.getPresfromQValue(this);
				}
			}
	}

	/**
	 * Get current m3rk index
	 * 
	 * @param component
	 *            the component
	 * @param i
	 *            the x index
	 * @param j
	 *            the y index
	 * @return the m3rk index
	 */
	public int getM3rkIndex(int component, int i, int j) {
		// Flat index: component first, then x, then y, plus one, so index 0 is never produced.
		// Example with nx=3, ny=4: component 1, i=2, j=3 gives 12+8+3+1=24. Arrays read through it
		// need ncomp*nx*ny+1 entries.
		return component * nx * ny + i * ny + j + 1;
	}
}
