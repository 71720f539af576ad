/*
 * Represents one well perforation on a finite-difference grid. A constructor or `init` call binds
 * the perforation to a grid and moves the given x/y onto the coordinates of the cell it falls in.
 * It then sums the wellbore inflow area over the active layers and derives a wellbore velocity
 * from the volumetric rate. `getBC` walks the perforated layers and adds either a temperature BC,
 * or a pressure-side BC chosen by `dischargemode`, to a component's BC container. Per-time-step
 * values are written into rows of `outputVal`: `setOutput` fills a row and `setOutputTime` closes
 * it. The table is later written to a text file or transposed for charting.
 */
package tno.geoenergy.fdintegration.model;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.SmartGrid;
import tno.geoenergy.fdintegration.model.model1d.Grid1D;
import tno.geoenergy.fdintegration.model.model2d.Grid2Dregular;
import tno.geoenergy.fdintegration.model.model3d.Grid3Dregular;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

public class WellPerforation {
	/**
	 * Given coordinates; every grid-binding constructor and `init` overwrites them with the
	 * coordinates of the enclosing cell, and the 1D variants set them to 0.
	 */
	double x,y;
	int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Grid cell indices of the well. They stay 0 for the 1D grid and for the grid-less constructor
	 * until `init` runs.
	 */
	int icell=0,jcell=0;

	double pwell = 0.0;
	double skin = 0.0;

	double rwell = 0.0;
	/**
	 * Q divided by `areawell`. It is the radial speed at the wellbore wall and is scaled by
	 * rwell/r in `getStreamlineVelocity`.
	 */
	double vwellbore = 0.0;
	public double getNewPcell() {
		return newPcell;
	}
	/**
	 * Sum of 2*PI*rwell*porosity*h over the active layers of the well column. With no active layer
	 * it stays 0, and `vwellbore` then becomes infinite, or NaN when Q is 0.
	 */
	double areawell = 0.0;
	double Q = 0.0;
	/**
	 * Besides Q in `getSourceBC`, this factor also multiplies `pwell` in `getPresBC` and
	 * `getHwellBC`.
	 */
	double scale=1; // scaling factor to multiply all Q values 
	// by, so that Qappl=scale*Q
	// default=1
	int kstart=-1,kend=-1; // index of vertical range 
	// that is perforated

	public void setPwell(double pwell) {
		this.pwell = pwell;
	}
	public double getQ() {
		return Q;
	}

	double injectiontemp = 0.0;
	/**
	 * Stays null for the first constructor until an `init` overload is called. `getSourceBC` and
	 * `getHwellBC` read dx/dy from it.
	 */
	ModelGrid g = null;
	/**
	 * Initial row count of `outputVal`. `setOutputTime` doubles the row count whenever the table
	 * fills up.
	 */
	final int NOUTPUTMAX=1000;
	public static final int HWELL=1; //hwell=eff pressue
	public static final int SOURCE=2; //source=volumetric discharge
	public static final int INACTIVE=3; // no flow
	/**
	 * Extra columns per output row on top of the grid-property container size. With component 1,
	 * `setOutputPresQViscRhoCp` writes up to column 10, so each row must be at least 11 wide.
	 */
	private final static int NCATAGORIES=9;

	/**
	 * Every grid-binding constructor and `init` resets this to SOURCE, so `setDischargemode` has
	 * to be called after binding the grid to take effect.
	 */
	int dischargemode = SOURCE;

	public int getDischargemode() {
		return dischargemode;
	}

	public void setDischargemode(int dischargemode) {
		this.dischargemode = dischargemode;
	}

	/**
	 * Holds -1 until `setNewPcell` stores a value.
	 */
	double newPcell=-1;

	/**
	 * `getPressure` lowers this only when a clamped distance is smaller than the current value;
	 * `setMindist` sets the starting point.
	 */
	double mindist = 0.0;

	/**
	 * Calculated rate and well pressure are supplied from outside. They are recorded in output
	 * columns component+5 and component+3, with the rate multiplied by 3600.
	 */
	double Q_calculated=0;
	double pwell_calculated=0;

	/**
	 * Index of the output row currently being filled. Only `setOutputTime` advances it.
	 */
	int noutput=0;
	double outputVal[][] = null;

	/**
	 * Create a well perforation
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param volrate volume rate in m3/s
	 * @param pwell well bottom hole pressure (bar)
	 * @param rwell well radius (m)
	 * @param skin skin
	 */
	public WellPerforation(double x,double y,double volrate, double pwell, double rwell, double skin)
	{
		// No grid is bound here; the cell indices, `areawell`, `vwellbore` and `outputVal` are set
		// up only once an `init` overload is called.
		this.x = x;this.y = y;
		this.rwell = rwell;
		this.skin = skin;
		this.Q = volrate;
		this.pwell = pwell;
	}

	/**
	 * 2D binding: snaps the location to a cell and takes porosity and thickness from that single
	 * cell. Example: rwell 0.1, porosity 0.2, h 100 gives areawell = 2*PI*0.1*0.2*100 ≈ 12.57, and
	 * Q 0.05 then gives vwellbore ≈ 0.00398.
	 */
	public void init(double injectiontemp, Grid2Dregular g)
	{
		this.g = g;
		this.icell = g.getIcell(this.x);
		this.jcell = g.getJcell(this.y);
		// Replacing x/y with the cell coordinates makes the distances in `getPressure` and
		// `getStreamlineVelocity` measured from the cell rather than the requested point.
		this.x = g.getX(this.icell);
		this.y = g.getY(this.jcell);
		
		System.out.println("modified well location "+this.x+" "+this.y);

		// The 2D property arrays are indexed [i][j], matching icell/jcell.
		double porosity[][] = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY));
		double h[][] = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));



		areawell = 2 * Math.PI * rwell * porosity[icell][jcell] * h[icell][jcell];

		vwellbore = Q/areawell;

		this.injectiontemp = injectiontemp;
		this.dischargemode = SOURCE;
		// A fresh output table is allocated; rows recorded before this call are not kept.
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * 3D binding: same snapping as the 2D case, but the area is summed over all nz layers whose
	 * actnum is above 0, so inactive layers add no inflow area.
	 */
	public void init(double injectiontemp, Grid3Dregular g)
	{
		this.g = g;
		this.icell = g.getIcell(this.x);
		this.jcell = g.getJcell(this.y);
		this.x = g.getX(this.icell);
		this.y = g.getY(this.jcell);
		
		System.out.println("modified well location "+this.x+" "+this.y);

		int nz = g.getNz();

		double porosity[] = new double[nz];
		double h[] = new double[nz];
		double actnum[] = new double[nz];

		double hsum=0.0;
		areawell = 0;
		for(int k=0;k<nz;k++)
		{
			porosity[k] = PropertyFactory.getProperty(AquiferProperties.IPOROSITY).getValue(icell,jcell,k);
			h[k] = PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getValue(icell,jcell,k);
			actnum[k] = PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);

			if(actnum[k]>0)
			{
				hsum += h[k];
				areawell += 2 * Math.PI * rwell * porosity[k] * h[k];
			}

		}

		vwellbore = Q/areawell;

		this.injectiontemp = injectiontemp;
		
		this.dischargemode = SOURCE;
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * Create a well perforation
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param volrate volume rate in m3/s
	 * @param injectiontemp injection temperature (deg C)
	 * @param pwell well bottom hole pressure (bar)
	 * @param rwell well radius (m)
	 * @param g: ModelGrid (extention of the standard TNO ModelGrid object: provides
	 * 	automatic i/j coordinate calculation
	 */
	public WellPerforation(double x,double y,double volrate,double injectiontemp, double pwell, double rwell, Grid2Dregular g)
	{
		this.x = x;this.y = y;
		this.rwell = rwell;
		this.skin = 0.0;

		this.Q = volrate;
		this.pwell = pwell;

		this.g = g;
		this.icell = g.getIcell(this.x);
		this.jcell = g.getJcell(this.y);
		this.x = g.getX(this.icell);
		this.y = g.getY(this.jcell);
		
		System.out.println("modified well location "+this.x+" "+this.y);

		double porosity[][] = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY));
		double h[][] = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));

		areawell = 2 * Math.PI * rwell * porosity[icell][jcell] * h[icell][jcell];

		vwellbore = volrate/areawell;

		this.injectiontemp = injectiontemp;
		
		this.dischargemode = SOURCE;
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * Create a well perforation
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param volrate volume rate in m3/s
	 * @param injectiontemp injection temperature (deg C)
	 * @param pwell well bottom hole pressure (bar)
	 * @param rwell well radius (m)
	 * @param skin: skin 
	 * @param g: ModelGrid (extention of the standard TNO ModelGrid object: provides
	 * 	automatic i/j coordinate calculation
	 */
	public WellPerforation(double x,double y,double volrate,double injectiontemp, double pwell, double rwell, double skin, Grid2Dregular g)
	{
		this.x = x;this.y = y;
		this.rwell = rwell;
		this.skin = skin;

		this.Q = volrate;
		this.pwell = pwell;

		this.g = g;
		this.icell = g.getIcell(this.x);
		this.jcell = g.getJcell(this.y);
		this.x = g.getX(this.icell);
		this.y = g.getY(this.jcell);
		
		System.out.println("modified well location "+this.x+" "+this.y+" ("+icell+" "+jcell+")");

		double porosity[][] = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY));
		double h[][] = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));

		areawell = 2 * Math.PI * rwell * porosity[icell][jcell] * h[icell][jcell];

		vwellbore = volrate/areawell;

		this.injectiontemp = injectiontemp;
		

		this.dischargemode = SOURCE;
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * Create a well perforation
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param volrate volume rate in m3/s
	 * @param injectiontemp injection temperature (deg C)
	 * @param pwell well bottom hole pressure (bar)
	 * @param rwell well radius (m)
	 * @param g: ModelGrid (extention of the standard TNO ModelGrid object: provides
	 * 	automatic i/j coordinate calculation
	 */
	public WellPerforation(double x,double y,double volrate,double injectiontemp, double pwell, double rwell, Grid3Dregular g)
	{
		this.x = x;this.y = y;
		this.rwell = rwell;
		this.pwell = pwell;

		this.g = g;
		this.icell = g.getIcell(this.x);
		this.jcell = g.getJcell(this.y);
		this.x = g.getX(this.icell);
		this.y = g.getY(this.jcell);
		
		System.out.println("modified well location "+this.x+" "+this.y+" ("+icell+" "+jcell+")");

		int nz = g.getNz();

		double porosity[] = new double[nz];
		double h[] = new double[nz];
		double actnum[] = new double[nz];

		double hsum=0.0;
		areawell = 0;
		for(int k=0;k<nz;k++)
		{
			porosity[k] = PropertyFactory.getProperty(AquiferProperties.IPOROSITY).getValue(icell,jcell,k);
			h[k] = PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getValue(icell,jcell,k);
			actnum[k] = PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);
		
			if(actnum[k]>0)
			{
				hsum += h[k];
				areawell += 2 * Math.PI * rwell * porosity[k] * h[k];
			}
		}

		vwellbore = volrate/areawell;

		this.Q = volrate;
		this.injectiontemp = injectiontemp;
		this.dischargemode = SOURCE;
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * Create a well perforation
	 * @param volrate volume rate in m3/s
	 * @param injectiontemp injection temperature (deg C)
	 * @param pwell well bottom hole pressure (bar)
	 * @param rwell well radius (m)
	 * @param g: ModelGrid (extention of the standard TNO ModelGrid object: provides
	 * 	automatic i/j coordinate calculation
	 */
	public WellPerforation(double volrate,double injectiontemp, double pwell, double rwell, Grid1D g)
	{
		this.x = 0;this.y = 0;
		this.rwell = rwell;
		this.pwell = pwell;

		this.g = g;
		this.icell = 0;
		this.jcell = 0;

		int nz = g.getNz();

		double porosity[] = new double[nz];
		double h[] = new double[nz];
		double actnum[] = new double[nz];

		double hsum=0.0;
		areawell = 0;
		for(int k=0;k<nz;k++)
		{
			porosity[k] = PropertyFactory.getProperty(AquiferProperties.IPOROSITY).getValue(icell,jcell,k);
			h[k] = PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getValue(icell,jcell,k);
			actnum[k] = PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);
		
			if(actnum[k]>0)
			{
				hsum += h[k];
				areawell += 2 * Math.PI * rwell * porosity[k] * h[k];
			}
		}

		vwellbore = volrate/areawell;

		this.Q = volrate;
		this.injectiontemp = injectiontemp;
		this.dischargemode = SOURCE;
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * Rebinds an already created perforation to a 1D grid using the stored Q and rwell. This
	 * allocates a new output table.
	 */
	public void init(double injectiontemp, Grid1D g)
	{
		this.g = g;
		this.x = 0;this.y = 0;
		this.icell = 0;
		this.jcell = 0;

		int nz = g.getNz();

		double porosity[] = new double[nz];
		double h[] = new double[nz];
		double actnum[] = new double[nz];

		double hsum=0.0;
		areawell = 0;
		for(int k=0;k<nz;k++)
		{
			porosity[k] = PropertyFactory.getProperty(AquiferProperties.IPOROSITY).getValue(icell,jcell,k);
			h[k] = PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getValue(icell,jcell,k);
			actnum[k] = PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);
		
			if(actnum[k]>0)
			{
				hsum += h[k];
				areawell += 2 * Math.PI * rwell * porosity[k] * h[k];
			}
		}

		vwellbore = Q/areawell;

		this.injectiontemp = injectiontemp;
		this.dischargemode = SOURCE;
		this.outputVal = new double[NOUTPUTMAX][g.getGpContainer().size()+NCATAGORIES];
	}

	/**
	 * Returns null when layer k is inactive or the injection temperature is 0 or below, so a
	 * non-positive temperature means no fixed-temperature BC is added.
	 */
	public ModelBC getTemperatureBC(int k)
	{
		ModelBC mbc = null;
		double actnum = PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);

		if( (actnum>0) && (this.injectiontemp>0) ) {
			mbc = new ModelBC(this.id,0,this.injectiontemp,icell,icell,jcell,jcell,k,k);
		}

		return mbc;
	}

	/**
	 * Turns the total rate Q*scale into a per-volume source for layer k. The rate is shared evenly
	 * among the active cells of the interval that `getBC` iterates. Example: Q 0.01, h 10, dx = dy
	 * = 100, three active cells gives 0.01/(10*3*100*100) ≈ 3.3e-8. A well coupling coefficient is
	 * attached to the BC.
	 */
	public ModelBC getSourceBC(ModelComponent mc,int k,int nz)
	{
		ModelBC mbc = null;
		double actnum = PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);
		int actnum_count = 0;
		// count the active cells of the perforated interval, as getBC loops over it
		boolean perforated = (kstart!=-1)&&(kend!=-1);
		// Uses the same clamped range as `getBC`. Actnum values are cast to int, so only values of
		// 1 or more are counted.
		for(int i=perforated?Math.min(kstart,nz-1):0;i<(perforated?Math.min(kend,nz):nz);i++){
			actnum_count += (int)PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,i);
		}

		if (actnum>0)
		{
			// Assume that total mass flux is distributed over the perforated interval;
			// this interval may consist of both active and inactive cells. We re-
			//distribute the flux among the active perforated cells only. 
			
			double h = PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getValue(icell,jcell,k);
			
			mbc = new ModelBC(this.id,7,Q*scale/(h*actnum_count*g.getDx()*g.getDy()),
					icell,icell,jcell,jcell,k,k);

			double visc = PropertyFactory.getProperty(AquiferProperties.IVISCOSITY).getValue(icell,jcell,k);
			double permx = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI).getValue(icell,jcell,k);
			double permy = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYJ).getValue(icell,jcell,k);
			double ranfactor = PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).getValue(icell,jcell,k);
			double ng = PropertyFactory.getProperty(AquiferProperties.ING).getValue(icell,jcell,k);

			// A viscosity below 1e-10 is replaced by 1e-4 so the mobility divisions below stay
			// finite.
			if (visc < 1e-10) visc = 1e-4;

			// Mobility along i and j is scaled by ranfactor and ng; multiplying by layer thickness
			// gives the transmissivities fed to `calcCWC`.
			double kx = ranfactor * (double)permx * (double)ng * 1e5 / (1.0132502738308866E15*(double)visc);
			double ky = ranfactor * (double)permy * (double)ng * 1e5 / (1.0132502738308866E15*(double)visc);

			double Tx = kx*h;
			double Ty = ky*h;
			
			// When Tx is not above 1e-38, the coefficient stays at this tiny value and `calcCWC`
			// is skipped. Ty is not checked.
			double cwc = 1e-38;
			if(Tx>1e-38) {
				cwc = WellFunctions.calcCWC(g.getDx(),g.getDy(),this.rwell,Tx,Ty,this.skin);
			}
			mbc.setCwc(cwc);
		}

		return mbc;
	}

	/**
	 * Only looks at layer 0 and ignores mc. It returns a BC with the scaled well pressure, or null
	 * if that layer is inactive.
	 */
	public ModelBC getPresBC(ModelComponent mc)
	{
		ModelBC mbc = null;
		double actnum = (double)PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,0);

		if (actnum>0)
			mbc = new ModelBC(this.id,0,pwell*scale,icell,icell,jcell,jcell,0,0);

		return mbc;
	}

	/**
	 * Builds a pressure-coupled BC for layer k: the scaled well pressure plus a coupling
	 * coefficient computed exactly as in `getSourceBC`. Returns null for an inactive layer.
	 */
	public ModelBC getHwellBC(ModelComponent mc,int k)
	{
		ModelBC mbc = null;

		double actnum = (double)PropertyFactory.getProperty(AquiferProperties.IACTNUM).getValue(icell,jcell,k);

		if (actnum>0)
		{
			double visc = PropertyFactory.getProperty(AquiferProperties.IVISCOSITY).getValue(icell,jcell,k);
			double permx = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI).getValue(icell,jcell,k);
			double permy = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYJ).getValue(icell,jcell,k);
			double ranfactor = PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS).getValue(icell,jcell,k);
			double ng = PropertyFactory.getProperty(AquiferProperties.ING).getValue(icell,jcell,k);

			if (visc < 1e-10) visc = 1e-4;

			double kx = ranfactor * (double)permx * (double)ng * 1e5 / (1.0132502738308866E15*(double)visc);
			double ky = ranfactor * (double)permy * (double)ng * 1e5 / (1.0132502738308866E15*(double)visc);

			double h = PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getValue(icell,jcell,k);
			double Tx = kx*h;
			double Ty = ky*h;
			
			double cwc = 1e-38;
			if(Tx>1e-38) {
				cwc = WellFunctions.calcCWC(g.getDx(),g.getDy(),this.rwell,Tx,Ty,this.skin);
			}

			mbc = new ModelBC(this.id,8,pwell*scale,icell,icell,jcell,jcell,k,k);
			mbc.setCwc(cwc);
		}

		return mbc;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/**
	 * Radial velocity away from the cell coordinates, with magnitude vwellbore*rwell/r. For
	 * example, at r = 10 with rwell 0.1 it is 1% of vwellbore. At r = 0 the divisions give NaN
	 * components.
	 */
	public double[] getStreamlineVelocity(double xx,double yy) 
	{
		double r = Math.pow( Math.pow((xx-x),2) + Math.pow((yy-y),2) , 0.5);

		double dx = (xx-x)/r;
		double dy = (yy-y)/r;

		double areafac = rwell/r;

		double vel[] = new double[2];
		vel[0] = areafac * vwellbore * dx;
		vel[1] = areafac * vwellbore * dy;

		return vel;
	}

	/**
	 * Analytic pressure at a point after tyrs years, using 365-day years converted to seconds. The
	 * distance is clamped up to rwell. At tyrs = 0 the log argument is 0, so the result is
	 * infinite with the sign opposite to Q.
	 */
	public double getPressure(double xx,double yy, double kh, double ch,double tyrs)
	{
		double ts = tyrs*365*3600*24;
		double r = Math.pow( Math.pow((xx-x),2) + Math.pow((yy-y),2) , 0.5); 
		if(r<rwell) r = rwell;
		if(r<mindist) mindist = r;

		double p = Q/(4*Math.PI*kh) * (Math.log( 4*(kh/ch)*ts/Math.pow(r,2) )-0.5772); 
		if(Double.isNaN(p)) System.out.println("");
		return p;
	}

	public int getIcell() {
		return icell;
	}

	public int getJcell() {
		return jcell;
	}

	/**
	 * Default range is every layer 0..nz-1. When both kstart and kend are set, layers
	 * min(kstart,nz-1) up to but excluding min(kend,nz) are used; for example, nz 10, kstart 3,
	 * kend 12 covers layers 3..9. Only temperature and pressure components receive BCs.
	 */
	public void getBC(ModelComponent mc,int nz)
	{
		ModelBC mbc = null;
		int ks = 0;
		int ke = nz;
		if((kstart!=-1)&&(kend!=-1)){
			ks = (int)Math.min(kstart,nz-1);
			ke = (int)Math.min(kend,nz);
		}
		for(int k=ks;k<ke;k++)
		{			
			if(mc instanceof GAPropertiesTemp)
			{
				mbc = getTemperatureBC(k);
				if(mbc!=null) mc.getBcContainer().add(mbc);
			}
			else if(mc instanceof GAPropertiesPres)
			{
				// In INACTIVE mode mbc stays null, so nothing is added for the pressure component.
				if(this.dischargemode==SOURCE) 			
					mbc = getSourceBC(mc,k,nz);
				else if(this.dischargemode==HWELL) 		
					mbc = getHwellBC(mc,k);
				else if(this.dischargemode==INACTIVE) 	
					dischargemode = INACTIVE;

				if(mbc!=null) mc.getBcContainer().add(mbc);
			}
		}
	}

	public double getMindist() {
		return mindist;
	}

	public void setMindist(double mindist) {
		this.mindist = mindist;
	}

	public double getPwell() {
		return pwell;
	}

	/**
	 * Fills columns component+2 to component+9 of the current row. The temperature is read from
	 * column `component`, so the temperature value (component 0, column 1) must be recorded before
	 * the pressure component (1) in each step. Rates are multiplied by 3600.
	 */
	public void setOutputPresQViscRhoCp(int component,double viscosity,double salinity, double totalcellpressure)
	{
		this.outputVal[this.noutput][component+2] = this.getPwell();
		this.outputVal[this.noutput][component+3] = this.getPwell_calculated();
		this.outputVal[this.noutput][component+4] = this.getQ()*3600;
		this.outputVal[this.noutput][component+5] = this.getQ_calculated()*3600;

		double temp = this.outputVal[this.noutput][component];
		double pres = totalcellpressure;

		// pressure converted from bar to Pa, salinity from ppm to fraction
		double visc =  TnoWaterProperties.Viscosity(pres*1e5,temp,salinity*1e-6);
		double dens =  TnoWaterProperties.Density(pres*1e5,temp,salinity*1e-6);
		double cp =  TnoWaterProperties.HeatCapacity(pres*1e5,temp,salinity*1e-6); 
		this.outputVal[this.noutput][component+6] = visc;
		this.outputVal[this.noutput][component+7] = dens;
		this.outputVal[this.noutput][component+8] = cp;

		this.outputVal[this.noutput][component+9] = salinity;
	}

	public void setOutput(int component,SmartGrid grid,boolean average, double viscosity[][], double salinity,double hydrostaticpressure[][])
	{
		if(average) 
		{
			// Averaging reads the four neighbouring cells, so the well cell must not lie on the
			// grid border or the array access fails.
			this.outputVal[noutput][component+1] = 0.25*( grid.values[icell+1][jcell] + grid.values[icell-1][jcell] + grid.values[icell][jcell+1] + grid.values[icell][jcell-1] );
		}
		else this.outputVal[noutput][component+1] = grid.values[icell][jcell];

		// Only the pressure component triggers the well and fluid columns, passing the grid's
		// hydrostatic pressure at the well cell.
		if(component==1) setOutputPresQViscRhoCp(component,viscosity[icell][jcell],salinity,hydrostaticpressure[icell][jcell]);
	}

	public void setOutput(int component,double value,double viscosity[][][],double salinity,double totalpressure[][][])
	{
		// Stores an already sampled cell value in column component+1 of the current row.
		this.outputVal[noutput][component+1] = value;

		// properties are always taken from the top layer (k=0)
		int kmid=0*(kstart+kend);
		if(component==1) setOutputPresQViscRhoCp(component,viscosity[icell][jcell][kmid],salinity,totalpressure[icell][jcell][kmid]);
	}

	/**
	 * Closes the current row by writing the time in column 0 and advancing `noutput`, so it must
	 * be the last output call of a step. When the rows run out, the table is doubled (for example
	 * 1000 to 2000) and the new rows are allocated with the same width.
	 */
	public void setOutputTime(double time)
	{
		this.outputVal[this.noutput][0] = time;
		this.noutput++;
		if(this.noutput==this.outputVal.length)
		{
			double grown[][] = Arrays.copyOf(this.outputVal, this.outputVal.length*2);
			for(int i=this.noutput;i<grown.length;i++) grown[i] = new double[this.outputVal[0].length];
			this.outputVal = grown;
		}
	}



	/**
	 * Writes the header and the completed rows to fname plus "i<icell>j<jcell>.txt". Errors are
	 * printed, not thrown.
	 */
	public void outputWells2File(String fname)
	{
		PrintStream pos = null;
		try
		{
			pos = new PrintStream(new BufferedOutputStream( new FileOutputStream(fname+"i"+icell+"j"+jcell+".txt")));
			pos.println("time cell_T cell_P well_P well_Pcalc well_Q well_Qcalc viscosity density cp salinity");
			for(int i=0;i<this.noutput;i++)
			{
				for(int j=0;j<this.outputVal[i].length;j++)
				{
					if(j>0) pos.print(" ");
					pos.print(this.outputVal[i][j]);
				}
				pos.println();
			}
			pos.close();
		}
		catch(Exception e) { e.printStackTrace();}
	}

	/**
	 * Transposes the table to [column][step] over completed rows only and takes absolute values,
	 * so negative (production) rates and pressures are plotted as positive.
	 */
	public double[][] outputWell2Chart()
	{
		double res[][] = new double[this.outputVal[0].length][this.noutput];
		for(int i=0;i<this.outputVal[0].length;i++)
			for(int j=0;j<this.noutput;j++)
				res[i][j] = Math.abs(this.outputVal[j][i]);

		return res;
	}

	/**
	 * SOURCE mode labels by the sign of Q; any other mode uses the sign of pwell. Negative values
	 * are labelled producer, and zero or positive values injector.
	 */
	public String getNiceWellname(int index)
	{
		String wellname = "";
		if(this.dischargemode==WellPerforation.SOURCE)
		{
			if(this.getQ()<0) wellname = "Well "+index+" [producer]";
			else wellname = "Well "+index+" [injector]";
		}
		else
		{
			if(this.getPwell()<0) wellname = "Well "+index+" [producer]";
			else wellname = "Well "+index+" [injector]";
		}
		
		return wellname;
	}

	public double getQ_calculated() {
		return Q_calculated;
	}

	public void setQ_calculated(double qCalculated) {
		Q_calculated = qCalculated;
	}

	public double getPwell_calculated() {
		return pwell_calculated;
	}

	public void setPwell_calculated(double pwellCalculated) {
		pwell_calculated = pwellCalculated;
	}
	
	public int getKstart() {
		return kstart;
	}

	public void setKstart(int kstart) {
		this.kstart = kstart;
	}
	
	public int getKend() {
		return kend;
	}

	public void setKend(int kend) {
		this.kend = kend;
	}

	public void setNewPcell(double p)
	{
		this.newPcell = p;
	}
}
