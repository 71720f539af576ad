/*
 * Builds a one-dimensional radial grid of nx nodes whose spacing grows geometrically from a start
 * radius, storing one value per component per node in the inherited geotherm and inigeotherm
 * arrays. Values are set from component defaults at construction and can later be reset from
 * initial-value properties or from the boundary conditions gathered per component. Node velocities
 * are summed from the analytic streamline velocities of the well perforations. Each node also owns
 * a Vinsome object: updatePQ feeds it the temperature drop of component 0, and its depth profiles
 * are interpolated by radius to fill a 2D Grid.
 */
package tno.geoenergy.fdintegration.model.model1d;

import tno.geoenergy.data.Grid;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelComponent;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.Property;
import tno.geoenergy.vinsome.Vinsome;

public class Grid1D extends ModelGrid {

	protected double[][] values = null;
	
	protected double[] r = null;
	protected double[] oldtemp = null;
	protected boolean useVelocities=false;


	public boolean isUseVelocities() {
		return useVelocities;
	}

	public void setUseVelocities(boolean useVelocities) {
		this.useVelocities = useVelocities;
	}

	/**
	 * Radial velocity per node, null until calculateVelfromWP runs.
	 */
	private double[] velx=null;

	/**
	 * One Vinsome per node, with indices matching r and the node values.
	 */
	private Vinsome[] vinsome = null;

	private static Logger logger = Logger.getLogger(Grid1D.class.getName());

	public Grid1D(ModelComponentContainer gp, double starttime, int nx,
			double startradius, double startstep, double incradius,
			double incmax) {
		super(gp, starttime);
		orx=0.0;
		if (nx <= 2000000) {
			orx=this.orx;
			this.nx = nx;
			this.ny = 1;
			this.nz = 1;
			values = new double[gp.getNcomponents()][nx];
			r = new double[nx];
			for (int i = 0; i < nx; i++) {
				if (i == 0) {
					r[i] = startradius;
				} else {
					// The step grows as incradius^i*startstep but is capped at incmax; e.g.
					// startradius 0.1, startstep 1, incradius 2 and incmax 5 give r = 0.1, 2.1,
					// 6.1, 11.1, 16.1.
					r[i] = r[i - 1]
							+ Math.min(incmax, Math.pow(incradius, i)
									* startstep);
				}
			}
			maxnodes = gp.getNcomponents() * nx;
		} else {
			logger.error("nx > 2000000");
		}
		if (vinsome == null) {
			vinsome = new Vinsome[nx];
		}
		
		for (int i = 0; i < nx; i++) {vinsome[i]=new Vinsome();}

		// Must come after nx and the component setup above, since it writes through getM3rkIndex.
		initializeValuesConstant();
	}

	public void calculateVelfromWP(int mode) {
		int nx = getNx();
		double[] vel = new double[nx];
		// Only mode 0 computes velocities; for any other mode velx becomes an all-zero array.
		if (mode == 0) {
			calculateVelAnalytical(vel);
		}
		velx=vel;
	}

	private void calculateVelAnalytical(double[] vel) {
		for (int i = 0; i < nx; i++) {
			// Go over all well elements
			for (int iw = 0; iw < getWpContainer().size(); iw++) {
				WellPerforation wp = getWpContainer().getWellPerforation(iw);
				double xx = getX(i);
				// Velocity is sampled on the x axis at the node radius (y = 0), and the x part of
				// every perforation's contribution is added.
				double[] val = wp.getStreamlineVelocity(xx, 0.0);
				vel[i] += val[0];
			}
		}
	}

	private double getX(int i) {
		return r[i];
	}

	public CellBC[] getBC(ModelComponent modelComponent) {
		// Entries stay null for cells that no boundary condition reaches, and initializeBCValues
		// skips those.
		CellBC[] r = new CellBC[nx];
		for (int i = 0; i < modelComponent.getBcContainer().size(); i++) {
			ModelBC mbc = modelComponent.getBcContainer()
					.getModelBoundaryCondition(i);
			mbc.convert1CellBC(r);
		}
		return r;
	}

	public void initializeBC() {
		for (int i = 0; i < getGpContainer().size(); i++) {
			CellBC[] cellBC = getBC(getGpContainer().getModelComponent(i));
			initializeBCValues(i, cellBC);
		}
	}

	/*
	 * Initialize cell values from the boundary conditions
	 */
	public void initializeBCValues(int component, CellBC[] cellBC) {
		for (int i = 0; i < getNx(); i++) {
			CellBC cbc = cellBC[i];
			if (cbc != null) {
				if (cbc.getTypes()[0] != null) {//intialize cell value
					ModelBC mbc = cbc.getTypes()[0];
					System.out.println("applying boundary WEll CELL VALUE "+mbc.getValue() );
					geotherm[getM3rkIndex(component, i)] = mbc.getValue();
					inigeotherm[getM3rkIndex(component, i)] = mbc.getValue();
				}
				// This check runs after the type 0 check, so when both types are present the
				// pressure derived from the flow value is what remains in the cell.
				if (cbc.getTypes()[8] != null) {//intialize well pressure
					ModelBC mbc = cbc.getTypes()[8];
					System.out.println("applying boundary WEll pressure "+mbc.getValue());
					System.out.println("applying boundary CELL pressure (taking half or updated value) "+mbc.getPresfromQValue(this));
					geotherm[getM3rkIndex(component, i)] = mbc.getPresfromQValue(this);
					inigeotherm[getM3rkIndex(component, i)] = mbc.getPresfromQValue(this);
				}
			}
		}
	}


	public void initializeValuesConstant() {
		for (int i = 0; i < getGpContainer().size(); i++) {
			initializeValues(i, getGpContainer().getModelComponent(i)
					.getDefaultvalue());
		}
	}
	
	public void initializeValues() {
		for (int i = 0; i < getGpContainer().size(); i++) {
			initializeValues(i, getGpContainer().getModelComponent(i)
					.getInitialvalues());
		}
	}

	protected void initializeValues(int component, double value) {
		for (int i = 0; i < getNx(); i++) {
			geotherm[getM3rkIndex(component, i)] = value;
			inigeotherm[getM3rkIndex(component, i)] = value;
		}
	}

	protected void initializeValues(int component, Property property) {
		for (int i = 0; i < getNx(); i++) {
			geotherm[getM3rkIndex(component, i)] = property
					.getValue(i, 0, 0);
			inigeotherm[getM3rkIndex(component, i)] = property.getValue(i, 0,
					0);
		}
	}

	public double[] getR() {
		return r;
	}

	public void setR(double[] r) {
		this.r = r;
	}

	@Override
	public int getNx() {
		return nx;
	}
	
	@Override
	public double getOrx()
	{
		return orx;
	}

	public double[][] getValues() {
		return values;
	}

	public int getM3rkIndex(int component, int i) {
		// Components are stored in consecutive blocks of nx, shifted by one; e.g. nx 10, component
		// 1 and node 3 give index 14.
		return (component) * nx + i + 1;
	}

	public void output(int istart, int iend) {
		for (int i = istart; i < iend; i++) {
			System.out.print(" " + values[0][i]);
		}
		System.out.println();
	}

	public void outputRadius(int istart, int iend) {
		for (int i = istart; i < iend; i++) {
			System.out.print(" " + r[i]);
		}
		System.out.println();
	}

	public void output(int component, boolean initial, String label) {
		System.out.println("printing output values at time " + label);
		System.out.println("x, T");
		for (int i = 0; i < nx; i++) {
			float v = 0f;
			if (initial) {
				v = (float) inigeotherm[getM3rkIndex(component, i)];
			} else {
				v = (float) geotherm[getM3rkIndex(component, i)];
			}
			System.out.println(r[i] + " " + v);
		}
	}

	public double[] getVelx() {
		return velx;
	}
	
	public void updatePQ(double newtime)
	{
		double newtheta=0.0;
		for (int i=0;i<nx;i++)	{//assumed only temperature
			// Passes how far the node's component 0 value lies below that component's default, so
			// a node still at its default gives 0.
			newtheta = 	getGpContainer().getModelComponent(0).getDefaultvalue()-geotherm[getM3rkIndex(0,i)];
			vinsome[i].updatePcQc(newtime,newtheta);
		}
	}
	
	public void outputVinsomeTemperature(int inode,int nz, double dz)
	{
		System.out.println("temperature profile for node :"+inode);
		System.out.println("z[m]  temp[C] ");
		double step = dz;
		double[] temp = vinsome[inode].getTemperature(inigeotherm[getM3rkIndex(0,inode)], nz, step);
		for (int i=0;i<nz;i++) System.out.println(i*step+" "+temp[i]);
	}
	
	public float[] getVinsomeTemperature(double rtarget,int nx, int nz, double dz)
	{
		int ioff=0;
		// Advances while the next radius is still below rtarget, so the loop stops at the first
		// ioff with r[ioff+1] >= rtarget.
		while ((ioff<this.nx-1) && r[ioff+1] < rtarget) {ioff++;}
		// Reaching the last node means rtarget lies beyond r[nx-2] with no upper neighbour, so a
		// uniform default profile is returned instead.
		if (ioff==this.nx-1) 
		{
			logger.error("serious error in determining the offset "); 
			System.out.println("rtarget "+rtarget);
			float[] temperature = new float[nz];
			for (int i=0;i<nz;i++) {
				temperature[i]=(float)getGpContainer().getModelComponent(0).getDefaultvalue();
			}
			return temperature;
		}
		// Linear weight between the two bracketing nodes, clamped at 0 for targets inside r[0];
		// e.g. radii 6.1 and 11.1 with rtarget 8.6 give w 0.5.
		double w=Math.max(0., (rtarget-r[ioff])/(r[ioff+1]-r[ioff]) );
		System.out.println("ioffset for rtarget "+rtarget+" "+ioff+" "+w);
		double inittemp = getGpContainer().getModelComponent(0).getDefaultvalue();
		double[] t1 = vinsome[ioff].getTemperature(inittemp, nz, dz);
		double[] t2 = vinsome[ioff+1].getTemperature(inittemp, nz, dz);
		float[] temperature=new float[nz];
		for (int i=0;i<nz;i++)
		{
			temperature[i] = (float)(t1[i]*(1-w) + t2[i]*w);
		}
		return temperature;
	}
	
	public void getTemperature(Grid grid){
		for(int i=0;i<grid.nx;i++)
		{
			// Column i sits at x = originx + i*dx, and the grid's y axis serves as depth, with ny
			// values spaced dy apart.
			float[] t = getVinsomeTemperature(grid.originx+i*grid.dx,grid.nx,grid.ny,grid.dy);
			grid.values[i]=t;
		}
	}
	
	public void storeOldTemp(){
		// The array is allocated on the first call and reused afterwards; only component 0 is
		// copied.
		if (oldtemp==null) oldtemp=new double[nx];
		for (int i=0;i<nx;i++)
		{
			oldtemp[i]=geotherm[getM3rkIndex(0,i)];
		}
	}

}
