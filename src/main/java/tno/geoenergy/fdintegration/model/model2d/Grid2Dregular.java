package tno.geoenergy.fdintegration.model.model2d;

import tno.geoenergy.data.Faults;
import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.data.VTKgrid;
import tno.geoenergy.data.VTKgridWriter;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelComponent;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.logging.Logger;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

/**
 * The Class Grid2Dregular.
 * 
 */
public class Grid2Dregular extends Grid2D
{
	
	/**
	 * These codes are indices into GRIDEXTENSION and GRIDDATAFORMAT, so all three must stay in the
	 * same order.
	 */
	public static final int SURFER=0;
	
	public static final int ARCINFO=1;
	
	public static final int ZYCOR=2;
	
	public static final int GMT=3;
	
	public static final int CSV=4;
	
	public static final String[] GRIDEXTENSION={".grd",".asc",".dat",".txt",".csv"};
	
	public static final String[] GRIDDATAFORMAT={"SURFER","ARC","ZYCOR","GMT","CSV"};
	
	protected int[][] faults = null;
	
	
	private double faultPermeability=10000.0;
	
	private double faultThickness=1.0;


	/**
	 * @param faultPermeability the faultPermeability to set
	 */
	public void setFaultPermeability(double faultPermeability) {
		this.faultPermeability = faultPermeability;
	}

	/**
	 * @return the faultPermeability
	 */
	public double getFaultPermeability() {
		return faultPermeability;
	}

	/**
	 * @return the faultThickness
	 */
	public double getFaultThickness() {
		return faultThickness;
	}

	/**
	 * @param faultThickness the faultThickness to set
	 */
	public void setFaultThickness(double faultThickness) {
		this.faultThickness = faultThickness;
	}


	/** The logger. */
	static private Logger logger = Logger.getLogger(Grid2Dregular.class.getName());

	/**
	 * Instantiates a new grid2dregular.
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
	 * @param dx
	 *            the dx
	 * @param dy
	 *            the dy
	 * @param dz
	 *            the dz
	 */
	public Grid2Dregular(ModelComponentContainer gp, double starttime, double orx, double ory, int nx, int ny,double dx, double dy, double dz) {
		super(gp,starttime,orx,ory,nx,ny);
		// Allocated from the arguments and set to -1 before use. outputFaults treats any value of
		// 0 or more as a fault cell.
		faults = new int[nx][ny];
		initFaultsmin1();
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
		nz = 1;
		initializeValuesConstant();
	}
	/**
	 * Initialize values constant.
	 */
	public void initializeValuesConstant() {
		for (int i = 0; i < getGpContainer().size(); i++) { //for all components
			initializeValues(i, getGpContainer().getModelComponent(i).getDefaultvalue());
		}
	}


	/**
	 * Initialize values variable.
	 */
	public void initializeValues() {
		for (int i = 0; i < getGpContainer().size(); i++) { //for all components
			initializeValues(i, getGpContainer().getModelComponent(i).getInitialvalues());
		}
	}


	/**
	 * Draws the segment between the cells nearest both end points, passing id and the faults array
	 * to the Faults line routines. The longer axis picks bresX or bresY, and a tie goes to bresY.
	 */
	public void initializeFault(double x1, double y1, double x2, double y2, int id) {

		int ix1=getIcell(x1);
		int iy1=getJcell(y1);
		int ix2=getIcell(x2);
		int iy2=getJcell(y2);

		// These are cell-index differences and shadow the cell-size fields dx and dy inside this
		// method.
		int dx=ix2-ix1; 
		int dy=iy2-iy1; 
		if (Math.abs(dx)>Math.abs(dy)) {
			// Endpoints are swapped so the major coordinate always increases. The minor step then
			// carries the sign, and equal minor coordinates also give -1.
			if (dx<0) {
				int t=ix1; ix1=ix2; ix2=t; t=iy1; iy1=iy2;iy2=t; 
			}
			int yinc=1; if (iy2<= iy1) yinc=-1;
			Faults.bresX(ix1, iy1, ix2, iy2,yinc,id,faults);
		} else { //vertical
			if (dy<0) {
				int t=ix1; ix1=ix2; ix2=t; t=iy1; iy1=iy2;iy2=t; 
			}
			int xinc=1; if (ix2<= ix1) xinc=-1;
			Faults.bresY(ix1, iy1, ix2, iy2,xinc,id,faults);
		}
	}
	/**
	 * Initialize bc.
	 */
	public void initializeBC() {
		// i is both the container position and the component offset used in getM3rkIndex, so
		// container order fixes the storage layout.
		for (int i = 0; i < getGpContainer().size(); i++) { //for all components
			CellBC[][] cellBC = getBC(getGpContainer().getModelComponent(i));
			initializeBCValues(i, cellBC);            
		}
	}


	/**
	 * Adds each perforation's streamline velocity times thickness h. A cell holding a perforation
	 * gets nothing from that perforation but still sums the others. vel must start zeroed.
	 */
	private void calculateVelAnalytical(double[][][] vel) {
		// the Ftools take velocity x thickness
		double[][] h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
		for (int i = 0; i< nx;i++) {
			for (int j = 0; j< ny;j++) {
				boolean celliswell=false;
				for (int iw=0;iw<getWpContainer().size();iw++) {
					WellPerforation wp = getWpContainer().getWellPerforation(iw);	
					if (i==wp.getIcell() && j ==wp.getJcell()) {
						celliswell=true;
					} else {
						double xx=getX(i);
						double yy=getY(j);
						double[] val=wp.getStreamlineVelocity(xx,yy);
						vel[0][i][j]+=val[0]*h[i][j];
						vel[1][i][j]+=val[1]*h[i][j];
					}
				}
				if (celliswell) {vel[0][i][j]+= 0; vel[1][i][j]+=0;}
			}
		}
	}

	/**
	 * Only mode 0 fills the fields. Any other mode leaves velx and vely as fresh all-zero arrays.
	 */
	public void calculateVelfromWP(int mode) {
		// Calculate  the Vx and Vy fields from the wells
		int nx=getNx();
		int ny=getNy();
		double[][][] vel = new double[2][nx][ny];
		if (mode==0) calculateVelAnalytical(vel);
		velx=vel[0];
		vely=vel[1];
	}

	public SmartGrid getGridValues(boolean initial,int component) {

		SmartGrid grid = new SmartGrid();
		// This array is also handed to m_Grid below, so writing m_Grid.values changes grid.values
		// too.
		grid.values = new float[nx][ny];

		grid.originx =(float)orx;
		grid.originy =(float)ory;
		grid.dx =(float)dx;
		grid.dy =(float)dy;
		grid.nx = nx;
		grid.ny = ny;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				// Values are narrowed to float for output.
				if(initial) grid.values[i][j]=(float)inigeotherm[getM3rkIndex(component,i, j)];
				else grid.values[i][j]=(float)geotherm[getM3rkIndex(component,i, j)];
			}
		}
		grid.m_Grid.originx=grid.originx;
		grid.m_Grid.originy=grid.originy;
		grid.m_Grid.dx=grid.dx;
		grid.m_Grid.dy=grid.dy;
		grid.m_Grid.nx=grid.nx;
		grid.m_Grid.ny=grid.ny;
		grid.m_Grid.values=grid.values;
		grid.m_Grid.unknown=-999.25f;
		return grid;
	}

	/**
	 * Get index nr of x
	 * 
	 * @param x
	 *            the x
	 * @return the icell
	 */
	public int getIcell(double x) {
		// Rounds to the nearest cell centre: with orx=0 and dx=100, 149 gives 1 and 150 gives 2.
		// The int cast truncates toward zero, so -149 also gives 0. The result is not clamped to
		// 0..nx-1.
		int i = (int) ((x - orx) / dx+0.5);
		return i;
	}

	/**
	 * Get index nr of y
	 * 
	 * @param y
	 *            the y
	 * @return the jcell
	 */
	public int getJcell(double y) {
		// Same rounding as getIcell, on the y axis.
		int i = (int) ((y - ory) / dy+0.5);
		return i;
	}

	/**
	 * Get x of index i
	 * 
	 * @param i
	 *            the i
	 * @return the x
	 */
	public double getX(int i) {
		return orx + i * dx;
	}

	/**
	 * Get y of index j
	 * 
	 * @param j
	 *            the j
	 * @return the y
	 */
	public double getY(int j) {
		return ory + j * dy;
	}

	/**
	 * Get gridded BC from ModelBC's
	 * 
	 * @param mc
	 *            the mc
	 * @return the BC
	 */
	public CellBC[][] getBC(ModelComponent mc) {
		CellBC[][] r = new CellBC[nx][ny];
		for (int i = 0; i < mc.getBcContainer().size(); i++) {
			ModelBC mbc = mc.getBcContainer().getModelBoundaryCondition(i);
			// Every boundary condition writes into this one array in container order. Cells none
			// of them set stay null, and initializeBCValues skips those.
			mbc.convert2CellBC(r);
		}
		return r;
	}

	/**
	 * Output wells.
	 * 
	 * @param ncomp
	 *            the ncomp
	 * @param initial
	 *            the initial
	 * @param time
	 *            the time
	 * @param viscosity
	 *            the viscosity
	 * @param salinity
	 *            the salinity
	 * @param totalpressure
	 *            the total pressure
	 */
	public void outputWells(int ncomp,boolean initial, double time, double[][] viscosity, double salinity,double[][] totalpressure) {
		for(int component=0;component<ncomp;component++){
			SmartGrid grid = getGridValues(initial,component);
			// One grid per component is passed on, and the output time is set once after all of
			// them.
			getWpContainer().setOutput(component,grid, viscosity, salinity, totalpressure);
		}
		getWpContainer().setOutputTime(time);
	}


	/**
	 * Output .
	 * 
	 * @param component
	 *            the component
	 * @param initial
	 *            the initial
	 * @param fname
	 *            the file name without extension
	 * @param format
	 *            the grid format
	 */
	public void output(int component,boolean initial, String fname,int format) {
		SmartGrid grid = getGridValues(initial,component);
		// format must be one of SURFER..CSV (0..4), or the array lookup throws.
		grid.m_Grid.setFileName(fname+GRIDEXTENSION[format]);
		grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
		try {
			grid.m_Grid.write();
		} catch (Exception e) {
			// Write failures are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}
	/**
	 * Output .
	 * 
	 * @param xy
	 *            0 for the x velocity, otherwise the y velocity
	 * @param fname
	 *            the file name without extension
	 * @param format
	 *            the grid format
	 */
	public void outputVel(int xy,String fname,int format) {
		// Component 0 supplies only the geometry, and its values are replaced. velx or vely must
		// be set, e.g. by calculateVelfromWP, or this throws NullPointerException.
		SmartGrid grid = getGridValues(true,0);
		grid.m_Grid.setFileName(fname+GRIDEXTENSION[format]);
		grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
		if (xy == 0) {
			for (int i = 0; i < nx; i++) {
				for (int j = 0; j < ny; j++) {
					grid.m_Grid.values[i][j]=(float)getVelx()[i][j];
				}
			}
		} else {
			for (int i = 0; i < nx; i++) {
				for (int j = 0; j < ny; j++) {
					grid.m_Grid.values[i][j]=(float)getVely()[i][j];
				}
			}
		}
		try {
			grid.m_Grid.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Output .
	 * 
	 * @param fname
	 *            the file name without extension
	 * @param format
	 *            the grid format
	 */
	public void outputFaults(String fname,int format) {
		SmartGrid grid = getGridValues(true,0);
		grid.m_Grid.setFileName(fname+GRIDEXTENSION[format]);
		grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
		int nx = getNx();
		int ny = getNy();
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				grid.m_Grid.values[i][j]=0;
				// Any fault id is written as 1; everything else is written as 0.
				if (faults[i][j]>=0) grid.m_Grid.values[i][j] = (float)1;
			}
		}
		try {
			grid.m_Grid.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void outputVTKformat(String fileName) {
		double[][] poro 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY));
		double[][] h 		= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
		double[][] g 		= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ING));
		double[][] topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
		double[][] temp 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE)); 
		double[][] modeltemperature 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE)); 
		double[][] ptot 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_TOTALPRES));
		double[][] modelpressure 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE)); 
		double[][] conduc 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUC)); 
		double[][] temp_f 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE)); 
		double[][] density 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITY)); 


		VTKgrid vtkg =new  VTKgrid(topdepth,dx,dy,orx,ory,h,fileName);
		vtkg.addProperty(modeltemperature, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE).getName());
		vtkg.addProperty(modelpressure, AquiferProperties.DEFAULTUNKNOWN, PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE).getName());
		vtkg.addProperty(conduc, AquiferProperties.DEFAULTUNKNOWN,PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUC).getName());
		vtkg.addProperty(density, AquiferProperties.DEFAULTUNKNOWN,PropertyFactory.getProperty(AquiferProperties.IDENSITY).getName());

		VTKgridWriter.writeVTK(vtkg);

	}
	public void outputPres(String fname,int timeyrs,int format) {
		SmartGrid grid = getGridValues(true,0);
		grid.m_Grid.setFileName(fname+GRIDEXTENSION[format]);
		grid.m_Grid.setDataFormat(GRIDDATAFORMAT[format]);
		int nx = getNx();
		int ny = getNy();
		// Needs at least one well perforation. Its minimum distance is reset to 1e30 here and
		// printed after the loop.
		WellPerforation wp1 = getWpContainer().getWellPerforation(0);
		wp1.setMindist(1e30);

		double perm=PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI).getDefaultvalue();
		double viscosity=PropertyFactory.getProperty(AquiferProperties.IVISCOSITY).getDefaultvalue();
		double porosity=PropertyFactory.getProperty(AquiferProperties.IPOROSITY).getDefaultvalue();
		// kh and ch use each property's default value, not per-cell values, so the analytic
		// pressure assumes uniform properties.
		double kh=perm*100000.0/(1.0132502738308866E15*viscosity);
		double ch=PropertyFactory.getProperty(AquiferProperties.ISTORAGECAPACITY).getDefaultvalue()*100000.0*porosity;

		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				grid.m_Grid.values[i][j]=0;
				for (int iw=0;iw<getWpContainer().size();iw++) {
					WellPerforation wp = getWpContainer().getWellPerforation(iw);	
					if (i==wp.getIcell() && j ==wp.getJcell()) {
						// A perforation's own cell takes its well pressure instead of its analytic
						// value. The contributions of all perforations are summed.
						grid.m_Grid.values[i][j] += wp.getPwell();
					} else {
						double xx=getX(i);
						double yy=getY(j);
						double pp=wp.getPressure(xx,yy,kh,ch,timeyrs);
						grid.m_Grid.values[i][j]+=pp;
					}
				}
			}
		}
		System.out.println(wp1.getMindist());
		try {
			grid.m_Grid.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void outputWells2File(String dirname) {
		getWpContainer().outputWells2File(dirname);
	}


	/**
	 * Inits the faults.
	 */
	public void initFaultsmin1() {
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				faults[i][j]=-1;
	}

	/**
	 * Gets the fault cells.
	 * 
	 * @return the fault cells
	 */
	public int[][] getFaultCells() {
		// Falls back to a fresh all -1 array when faults is null.
		if (faults == null) {
			faults = new int[nx][ny];
			initFaultsmin1();
		}
		return faults;
	}

	public void setGridlevel() {
		double[][] topdepth 	= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
		double[][] h 		= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
		float[][] zlevel = new float[getNx()][getNy()];
		for (int i=0;i<getNx();i++)
			for (int j=0;j<getNy();j++) {
				// Mid-depth of the layer: top 2000 and thickness 100 give 2050.
				zlevel[i][j]=(float)(topdepth[i][j]+0.5*h[i][j]);
			}
		Grid.setZlevel(zlevel);
	}

}
