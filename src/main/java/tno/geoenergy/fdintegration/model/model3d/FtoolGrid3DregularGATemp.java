package tno.geoenergy.fdintegration.model.model3d;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.fdintegration.integration.Ftool;
import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Finite Difference class for the temperature on a regular 3D grid, used in the integration toolbox,
 * which inherits from Ftool.
 * 
 * @see Ftool
 * @see M3rk
 *
 */
public class FtoolGrid3DregularGATemp extends Ftool {
	
	/**
	 * This is in the same unit as basetime+m3rk.x, so it sets the shortest diffusion time used for
	 * the wall heat exchange.
	 */
	public static double INFINITE_MINTIME=50000;		// minimum time over which heat diffuses in rock from the sides 
	private GAPropertiesTemp gp=null;
	Grid3Dregular g=null;
	int NX=0, NY=0, NZ=0;
	double DX=0, DY=0, DZ=0, DX2=0, DY2=0, DZ2=0,
			OVERDX=0, OVERDX2=0, OVERDY=0, OVERDY2=0;
	private final double LMULTFD=1.0;
	private double[][][] temp=null;				// array storing temperature during the finite difference f call
	double [][][]velx=null, vely=null, velz=null;		// array storing fluid velocities
	private CellBC cellBC[][][]=null;				// array storing cell boundary conditions
	private double[][][] initialtemperature=null;				// array storing initial temperatures
	private double[][][] conduc=null;		// array storing thermal conductivity
	private double[][][] conductancei=null;				// array storing conductance i direction
	private double[][][] conductancej=null;				// array storing conductance j direction
	private double[][][] conductancek=null;				// array storing conductance k direction
	double[][][] porosity;		// array storing porosity
	double[][][] c;		// array storing overall heat capacity per unit volume (water and rock)
	double[][][] overc;		// array storing 1/(c h dx dy)
	double[][][] ratiowaterrhocp;		// array storing ratio of water rho cp over the overall heat capacity
	double[][][] h;		// array storing cell heights (Dz) for given k
	double[][][] ng;		// array storing ng
	double[][] topdepth;		// array top depths of aquifer model in metres
	double[][][] reftemp=null;		// array storing current temperature
	double[][][] diftemp=null;		// array storing temperature minus the initial reference temperature
	double[][][] connectxmin_temp=null, connectxplus_temp=null, connectymin_temp=null, connectyplus_temp=null, connectzmin_temp=null, connectzplus_temp=null;		// substitute of connectxyz for temperature matrix
	double[][][] actnumtemp=null;
	private int icomponent=0;  // the component used 
	boolean firstpassafterprepf=false;
	double basetime=0;
	boolean fixtemptopbottom=false;
	boolean includewall=false;
	double rockdiffusivity, rockconductivity;		// mean rock conductivity
	
	public FtoolGrid3DregularGATemp(M3rk m3rk) {
		super(m3rk);
		id="grid3dregular_temp";
		this.m3rk=m3rk;
	}
	
	/**
	 * Scales the overC array for boundary conditions.
	 *  
	 */
	private void scaleOverc() {
		double LMULT=1.;
		
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					if (k==0) overc[i][j][k]*=LMULT;
					if (k==NZ-1) overc[i][j][k]*=LMULT;
				}
			}
		}
	}
	
    /**
     * Assigns the temp array from g.getValues() as well as the array from g.getBC(gp).
     * Also assigns geometrical parameters, calculates the overc array for the entire grid
     * depending on thermal properties,
     * calculates the conductancei, conductancej and conductancek 3d arrays from the conduc array.
     * 
     */
	@Override
    public void prepf() {
		// The geometry must be a Grid3Dregular and component icomponent a GAPropertiesTemp, or
		// these casts throw.
		gp=(GAPropertiesTemp)m3rk.getGeom().getGpContainer().getModelComponent(icomponent);
		g=(Grid3Dregular)m3rk.getGeom();
		temp=g.getValues()[0];
		cellBC=g.getBC(gp);
		NY = g.getNy();
        NX = g.getNx();
        NZ = g.getNz();
        DY = g.getDy();
        DX = g.getDx();
        DX2 = DX * DX;
        DY2 = DY * DY;
        OVERDX = 1. / DX;
        OVERDX2 = 1. / DX2;
        OVERDY = 1. / DY;
        OVERDY2 = 1. / DY2;
        c=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_C), c);
        overc=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_OVERC), overc);
        ratiowaterrhocp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_RATIORHOCP), ratiowaterrhocp);
        porosity=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY), porosity);
        h=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS), h);
        ng=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ING), ng);
        topdepth=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH), topdepth);
        // set the inital tempeatures
        initialtemperature=PropertyFactory.getValues(gp.getInitialvalues(), initialtemperature);
        // for c, use the current grid temperature to calculate water properties
        double rhorock=PropertyFactory.getProperty(AquiferProperties.IROCKDENSITY).getDefaultvalue();
        double crock=PropertyFactory.getProperty(AquiferProperties.IROCKHEATCAPACITY).getDefaultvalue();
        double rhocprock=rhorock*crock;
        double salinity=PropertyFactory.getProperty(AquiferProperties.IWATERSALINITY).getDefaultvalue();
        for (int i=0; i<NX; i++) {
        	for (int j=0; j<NY; j++) {
        		double depth=topdepth[i][j]-.5*h[i][j][0];		// start half a cell up so the first layer is evaluated at its centre
        		for (int k=0; k<NZ; k++) {
        			depth+=h[i][j][k];
        			// About 10 m of water column per bar. For example, 2000 m gives 200 bar,
        			// passed on as 2e7 Pa.
        			double pres=depth*.1;	// convert depth to pressure bar
        			double rhowater=TnoWaterProperties.Density(pres*1.0e5, temp[i][j][k], salinity*.000001);
        			double cwater=TnoWaterProperties.HeatCapacity(pres*1.0e5, temp[i][j][k], salinity*.000001);
        			// For example, porosity 0.2, water rho*cp 4.2e6 and rock 2.4e6 give
        			// 0.84e6+1.92e6 = 2.76e6.
        			c[i][j][k]=porosity[i][j][k]*rhowater*cwater+(1.-porosity[i][j][k])*rhocprock;		// thermal mass J Kelvin^-1 m^-3
        			// This divides by the heat capacity of the whole cell volume h*dx*dy, so a
        			// heat flow in W becomes a rate in K/s.
        			overc[i][j][k]=1./(c[i][j][k]*h[i][j][k]*g.getDx()*g.getDy());		// Kelvin J^-1
        			// Only the water carries heat with the flow, so the advection terms are scaled
        			// by the water share of the total heat capacity.
        			ratiowaterrhocp[i][j][k]=(rhowater*cwater)/c[i][j][k];
        		}
        	}
        }
        scaleOverc();
        // conductivity mixed from water and rock by porosity
        conduc=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUC), conduc);
        conductancei=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUCTANCEI), conductancei);
        conductancej=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUCTANCEJ), conductancej);
        conductancek=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUCTANCEK), conductancek);
        actnumtemp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUMTEMP), actnumtemp);
        connectxmin_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTXMINTEMP), connectxmin_temp);
        connectxplus_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTXPLUSTEMP), connectxplus_temp);
        connectymin_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTYMINTEMP), connectymin_temp);
        connectyplus_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTYPLUSTEMP), connectyplus_temp);
        connectzmin_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTZMINTEMP), connectzmin_temp);
        connectzplus_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTZPLUSTEMP), connectzplus_temp);
        double rockconduc=PropertyFactory.getProperty(AquiferProperties.IROCKCONDUCTIVITY).getDefaultvalue();
        double waterconduc=PropertyFactory.getProperty(AquiferProperties.IWATERCONDUCTIVITY).getDefaultvalue();
        rockconductivity=0.;
        for (int i=0; i<NX; i++) {
        	for (int j=0; j<NY; j++) {
        		for (int k=0; k<NZ; k++) {
        			conduc[i][j][k]=TnoWaterProperties.getMixedLithologyConductivity(waterconduc, rockconduc, porosity[i][j][k]);
        			rockconductivity+=conduc[i][j][k];
        		}
        	}
        }
        // This is the mean of the mixed conductivities over every cell. An empty grid gives 0/0,
        // which is NaN.
        rockconductivity/=(double)(NX*NY*NZ);		// get mean rock conductivity
        
        // g.timepres is taken as years and converted to seconds at 31557600 s per year, so it can
        // be added to m3rk.x.
        basetime=g.timepres*365.25*24.*3600.;
        // Switches count as on only when their default value is within 0.001 of 1.
        includewall=Math.abs(PropertyFactory.getProperty(AquiferProperties.ISWITCH_INCLUDEWALL).getDefaultvalue()-1.)<0.001;		// include if 1.
        fixtemptopbottom=Math.abs(PropertyFactory.getProperty(AquiferProperties.ISWITCH_FIXTEMPTOPBOTTOM).getDefaultvalue()-1.)<0.001;		// fix if 1.
        rockdiffusivity= rockconductivity/rhocprock;
        
        for (int i=0; i<NX; i++) {
        	for (int j=0; j<NY; j++) {
        		for (int k=0; k<NZ; k++) {
        			// i conductance
        			double kh1, kh2, dl1, dl2, c2;
        			kh1=h[i][j][k]*conduc[i][j][k];
        			dl1=g.getDx();
        			if (i<NX-1) kh2=h[i+1][j][k]*conduc[i+1][j][k];
        			else kh2=kh1;
        			dl2=g.getDx();
        			// This is the harmonic mean of two half-cell conductances across a face. For
        			// example, kh1 10, kh2 30, dx 50, dy 50 gives 2*50*300/(500+1500) = 15. In the
        			// last cell kh2 equals kh1, and the value reduces to dy*kh1/dx.
        			c2=(2.)*g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
        			conductancei[i][j][k]=c2;
        			// j conductance
        			kh1=h[i][j][k]*conduc[i][j][k];
        			dl1=g.getDy();
        			if (j<NY-1) kh2=h[i][j+1][k]*conduc[i][j+1][k];
        			else kh2=kh1;
        			dl2=g.getDy();
        			c2=(2.)*g.getDx()*kh1*kh2/(kh1*dl1+kh2*dl2);
        			conductancej[i][j][k]=c2;
        			// k conductance
        			kh1=g.getDx()*conduc[i][j][k];
        			dl1=h[i][j][k];
        			if (k==0 || k==NZ-1) 
        				dl1*=1;
        			if (k<NZ-1) {
        				kh2=g.getDx()*conduc[i][j][k+1];
        				dl2=h[i][j][k+1];
        				if (k==NZ-2) dl2*=1;
        			}
        			else { kh2=kh1; dl2=dl1; }
        			c2=(2.)*g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
        			conductancek[i][j][k]=c2;
        		}
        	}
        }
        
        // Velocities are fetched again on every f call, so they follow any update in g between
        // steps.
        if (g.isUseVelocities()) {
        	velx=g.getVelx();
        	vely=g.getVely();
        	velz=g.getVelz();
        }
        System.out.println(new StringBuilder("ratiowaterrhocp ").append(ratiowaterrhocp).toString());
        firstpassafterprepf=true;
	}
	
	/**
     * Used from the f(...) method, stores the temperatures in fy in the modelled temperature
     * property arrays: reftemp, and diftemp relative to the initial temperature.
     *  
     */
	protected void updateModelledTemperature(double[] fy) {
		// This writes the absolute temperature of each cell and its change since the initial
		// temperature, in Kelvin.
		reftemp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE), reftemp);
		diftemp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELDIFTEMPERATURE), reftemp);
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					double t=fy[g.getM3rkIndex(icomponent,i,j,k)];
					reftemp[i][j][k]=t;
					diftemp[i][j][k]=reftemp[i][j][k]-this.initialtemperature[i][j][k];			// in Kelvin
				}
			}
		}
	}
	
	@Override
	public void f(double[] fy) {
		
		// The connection-based variant is used only when the mask default is exactly 1.
		boolean isEclipseGridInput=(PropertyFactory.getProperty(AquiferProperties.IMASKGEOM).getDefaultvalue()==1.);
		if (isEclipseGridInput) 
			fEclipse(fy);
		else {
			fRegular(fy);
		}
	}
	
	/**
	 * This is the rate of change of temperature on the plain regular grid, from conduction,
	 * optional advection and optional wall exchange through the top and bottom.
	 */
	public void fRegular(double[] fy) {
		
		// Heat from the top and bottom rock is modelled as diffusion into a half-space. The
		// penetration length is sqrt(kappa*t/pi). For example, kappa 1e-6 m2/s and t 50000 gives
		// sqrt(0.0159), about 0.126 m. The INFINITE_MINTIME floor keeps this length from reaching
		// zero at the start of a run, where it would make the wall flux infinite.
		double inf_time= Math.max( basetime+m3rk.x , INFINITE_MINTIME);
		double length_infinite=Math.pow(rockdiffusivity*inf_time/Math.PI,.5);
		// Only the first call after prepf copies the incoming temperatures into the modelled
		// temperature arrays.
		if (firstpassafterprepf) {
			updateModelledTemperature(fy);
			firstpassafterprepf=false;
		}
		
		// Clearing temp first means every cell the loops below skip (fixed layers, fixed sides,
		// cells with a boundary condition) reports a zero rate of change.
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					temp[i][j][k]=0.;
				}
			}
		}
		
		
		if (g.isUseVelocities()) {
			velx=g.getVelx();
			vely=g.getVely();
			velz=g.getVelz();
		}
		// With a single layer the top and bottom cannot be fixed, so all layers are computed.
		int iklow=0, ikhigh=NZ;
		// keep top and bottom layers at fixed temperature and do not run the finite difference scheme on them
		if (fixtemptopbottom && NZ!=1) {
			iklow=1; ikhigh=NZ-1;
		}
		// The two fixings are mutually exclusive. Either the top and bottom layers or the outer
		// ring of columns are held fixed, never both and never neither. With NX or NY of 2 or less
		// the fixed-side ranges are empty, and no cell is updated.
		boolean fixtempsides=(!fixtemptopbottom);			// keep the sides at fixed temperature and do not run the finite difference scheme on them
		int iilow=0, iihigh=NX, ijlow=0, ijhigh=NY;
		if (fixtempsides) {
			iilow=1; iihigh=NX-1; ijlow=1; ijhigh=NY-1;
		}
		
		for (int i=iilow; i<iihigh; i++) {
			for (int j=ijlow; j<ijhigh; j++) {
				for (int k=iklow; k<ikhigh; k++) {
					CellBC cbc=cellBC[i][j][k];
					int ncount=g.getM3rkIndex(icomponent,i,j,k);
					double t=fy[ncount];
					// At a grid edge the missing neighbour takes the value of the opposite
					// neighbour. A single cell in a direction keeps t for both, giving no flux
					// that way.
					double txf=t, txb=t, tyf=t, tyb=t, tzf=t, tzb=t;
					if (i!=NX-1) txf=fy[g.getM3rkIndex(icomponent,i+1,j,k)];
					if (i!=0) txb=fy[g.getM3rkIndex(icomponent,i-1,j,k)];
					if (i==0) txb=txf;
					if (i==NX-1) txf=txb;
					if (j!=NY-1) tyf=fy[g.getM3rkIndex(icomponent,i,j+1,k)];
					if (j!=0) tyb=fy[g.getM3rkIndex(icomponent,i,j-1,k)];
					if (j==0) tyb=tyf;
					if (j==NY-1) tyf=tyb;
					if (k!=NZ-1) tzf=fy[g.getM3rkIndex(icomponent,i,j,k+1)];
					if (k!=0) tzb=fy[g.getM3rkIndex(icomponent,i, j,k-1)];
					if (k==0) tzb=tzf;
					if (k==NZ-1) tzf=tzb;
					// With fixed sides the outer ring is read from initialtemperature instead of
					// fy, so it acts as a fixed-temperature boundary for the first interior cells.
					if (fixtempsides) {
						if (i==NX-2) txf=initialtemperature[i+1][j][k];
						if (i==1) txb=initialtemperature[i-1][j][k];
						if (j==NY-2) tyf=initialtemperature[i][j+1][k];
						if (j==1) tyb=initialtemperature[i][j-1][k];
					}
					
					// overc = 1/(c h dx dy)
					if (cbc!=null && cbc.getTypes()[0]!=null) {		// if a boundary condition, then do nothing
						temp[i][j][k]=0.;
					}
					else {
						int imin=Math.max(0,i-1), jmin=Math.max(0,j-1);
						// The conductance stored at index i belongs to the face between i and i+1,
						// so the back face uses index i-1. The result is net conductive heat flow
						// in W times overc, which gives K/s.
						temp[i][j][k]=overc[i][j][k]*(conductancei[i][j][k]*(txf-t)-conductancei[imin][j][k]*(t-txb)+conductancej[i][j][k]*(tyf-t)-conductancej[i][jmin][k]*(t-tyb));
						if (!fixtemptopbottom) {
							if (k!=0) {
								temp[i][j][k]-=overc[i][j][k]*(conductancek[i][j][k-1]*(t-tzb));
							}
							if (k!=NZ-1) {
								temp[i][j][k]+=overc[i][j][k]*(conductancek[i][j][k]*(tzf-t));
							}
						}
						else {
							if (k!=0 && k!=NZ-1) {		// only the interior layers
								temp[i][j][k]-=overc[i][j][k]*(conductancek[i][j][k-1]*(t-tzb));
								{
									temp[i][j][k]+=overc[i][j][k]*(conductancek[i][j][k]*(tzf-t));
								}
							}
						}
						
						if (g.isUseVelocities()) {
							// advection weighting, full upwinding where the velocity vanishes or reverses
							double facx=.5, facy=.5, facz=.5;
							if (Math.abs(velx[i][j][k])>1.e-15) {
								if ((i>0) && velx[i-1][j][k]/velx[i][j][k]<0)
									facx=1.;
							}
							else facx=1.;
							if (Math.abs(vely[i][j][k])>1.e-15) {
								if ((j>0) && vely[i][j-1][k]/vely[i][j][k]<0)
									facy=1.;
							}
							else facy=1.;
							if (Math.abs(velz[i][j][k])>1.e-15) {
								if ((k>=1) && velz[i][j][k-1]/velz[i][j][k]<0)
									facz=1.;
							}
							else facz=1.;
							// The velocity at i-1 is the face between cells i-1 and i, and the
							// velocity at i (below) is the face between i and i+1. Both faces add
							// to the advective change of this cell.
							if (i>0) {
								if (velx[i-1][j][k]>0)
									temp[i][j][k]+=-facx*(t-txb)*velx[i-1][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];		// NB using i-1 for velocity between cells
								else
									temp[i][j][k]+=-facx*(txf-t)*velx[i-1][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];		// NB using i-1 for velocity between cells
							}
							if (j>0) {
								if (vely[i][j-1][k]>0)
									temp[i][j][k]+=-facy*(t-tyb)*vely[i][j-1][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];		// NB using j-1 for velocity between cells
								else
									temp[i][j][k]+=-facy*(tyf-t)*vely[i][j-1][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];		// NB using j-1 for velocity between cells
							}
							if (k>0) {		// thickness averaged over the layer interface
								double hh=.5*(h[i][j][k]+h[i][j][k-1]);
								if (velz[i][j][k-1]>0)
									temp[i][j][k]+=-facz*(t-tzb)*velz[i][j][k-1]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);		// NB using k-1 for velocity between cells
								else
									temp[i][j][k]+=-facz*(tzf-t)*velz[i][j][k-1]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);		// NB using k-1 for velocity between cells
							}
							if (velx[i][j][k]>0)
								temp[i][j][k]+=-facx*(t-txb)*velx[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];
							else
								temp[i][j][k]+=-facx*(txf-t)*velx[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];
							if (vely[i][j][k]>0)
								temp[i][j][k]+=-facy*(t-tyb)*vely[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];
							else
								temp[i][j][k]+=-facy*(tyf-t)*vely[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];
							if (k<NZ-1) {		// thickness averaged over the layer interface
								double hh=.5*(h[i][j][k]+h[i][j][k+1]);
								if (velz[i][j][k]>0)
									temp[i][j][k]+=-facz*(t-tzb)*velz[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);
								else
									temp[i][j][k]+=-facz*(tzf-t)*velz[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);
							}
							// heat exchange through top and bottom with the surrounding rock
							if (!fixtemptopbottom) {
								// The wall flux per unit area is 0.5*lambda*(T0-T)/L. It is
								// multiplied by the face area DX*DY and by overc to give K/s. For
								// example, lambda 2.5, a difference of 10 K and L 100 m give 0.125
								// W/m2.
								if (includewall)
									if (k==0 || k==NZ-1) {
										ncount=g.getM3rkIndex(icomponent,i,j,k);
										double initialtemperature=Grid3Dregular.inigeotherm[ncount];
										double q=(.5)*rockconductivity*(initialtemperature-t)/length_infinite;
										q*=overc[i][j][k]*DX*DY;
										temp[i][j][k]+=q;
									}
							}
						}
					}
				}
			}
		}
		// On return fy holds dT/dt for every cell of this component, not temperatures, and M3rk.ty
		// gets the same values. Skipped, fixed and boundary-condition cells come out as exactly
		// zero because temp was cleared first.
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					int ncount=g.getM3rkIndex(icomponent,i,j,k);
					M3rk.ty[ncount]=0.;
					fy[ncount]=0.;
				}
			}
		}
		double maxdt=0.;
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					if (Math.abs(temp[i][j][k])>maxdt)
						maxdt=Math.abs(temp[i][j][k]);
					int ncount=g.getM3rkIndex(icomponent,i,j,k);
					fy[ncount]=temp[i][j][k];
					M3rk.ty[ncount]=fy[ncount];
				}
			}
		}
		// Progress is printed only when M3rk.info[4] is a multiple of 100.
		if ((M3rk.info[4]%100)==0) {
			System.out.println(new StringBuilder(" f(TEMPERATURE)  + time ").append(m3rk.x/m3rk.fys).append("  ").append(fy.length).append("  ").append(m3rk.getGeom().maxnodes)
					.append("   max DTdt : ").append(maxdt).append("[").append(m3rk.n).append("]").toString());
			if (Double.isNaN(m3rk.x))
				System.out.println("shoould not reach this");
		}
		
	}
	
	
	/**
	 * This has the same terms as fRegular, but the neighbours come from the connection arrays and
	 * inactive cells are skipped.
	 */
	public void fEclipse(double[] fy) {
		
		double inf_time= Math.max( basetime+m3rk.x , INFINITE_MINTIME);
		double length_infinite=Math.pow(rockdiffusivity*inf_time/Math.PI,.5);
		if (firstpassafterprepf) {
			updateModelledTemperature(fy);
			firstpassafterprepf=false;
		}
		
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					temp[i][j][k]=0.;
				}
			}
		}
		
		
		if (g.isUseVelocities()) {
			velx=g.getVelx();
			vely=g.getVely();
			velz=g.getVelz();
		}
		int iklow=0, ikhigh=NZ;
		// keep top and bottom layers at fixed temperature and do not run the finite difference scheme on them
		if (fixtemptopbottom && NZ!=1) {
			iklow=1; ikhigh=NZ-1;
		}
		boolean fixtempsides=(!fixtemptopbottom);			// keep the sides at fixed temperature and do not run the finite difference scheme on them
		int iilow=0, iihigh=NX, ijlow=0, ijhigh=NY;
		if (fixtempsides) {
			iilow=1; iihigh=NX-1; ijlow=1; ijhigh=NY-1;
		}
		
		for (int i=iilow; i<iihigh; i++) {
			for (int j=ijlow; j<ijhigh; j++) {
				for (int k=iklow; k<ikhigh; k++) {
					// Cells with actnumtemp of zero or less are inactive. They are skipped and
					// keep a zero rate of change.
					if (actnumtemp[i][j][k]>0) {
						CellBC cbc=cellBC[i][j][k];
						int ncount=g.getM3rkIndex(icomponent,i,j,k);
						double t=fy[ncount];
						double txf=t, txb=t, tyf=t, tyb=t, tzf=t, tzb=t;
						
						// The connection arrays hold the index of the connected neighbour, or a
						// negative value when there is none. Forward neighbours must be above 0,
						// because index 0 cannot lie ahead of a cell.
						int xplus=(int)connectxplus_temp[i][j][k];
						int xmin=(int)connectxmin_temp[i][j][k];
						int yplus=(int)connectyplus_temp[i][j][k];
						int ymin=(int)connectymin_temp[i][j][k];
						int zplus=(int)connectzplus_temp[i][j][k];
						int zmin=(int)connectzmin_temp[i][j][k];
						if (xplus>0)
							txf=fy[g.getM3rkIndex(icomponent,xplus,j,k)];
						else
							txf=t;
						if (xmin>=0)
							txb=fy[g.getM3rkIndex(icomponent,xmin,j,k)];
						else
							txb=t;
						if (yplus>0)
							tyf=fy[g.getM3rkIndex(icomponent,i,yplus,k)];
						else
							tyf=t;
						if (ymin>=0)
							tyb=fy[g.getM3rkIndex(icomponent,i,ymin,k)];
						else
							tyb=t;
						if (k!=NZ-1 && connectzplus_temp[i][j][k]>0) {
							zplus=(int)connectzplus_temp[i][j][k];
							tzf=fy[g.getM3rkIndex(icomponent,i,j,zplus)];
						}
						else
							tzf=t;
						if (k!=0 && connectzmin_temp[i][j][k]>=0) {
							zmin=(int)connectzmin_temp[i][j][k];
							tzb=fy[g.getM3rkIndex(icomponent,i,j,zmin)];
						}
						else
							tzb=t;
						
						if (fixtempsides) {
							// A missing connection is treated like the fixed outer ring and reads
							// the initial temperature of the grid neighbour. Fixed sides keep i
							// and j in 1..N-2, so i±1 and j±1 stay inside the arrays.
							if (i==NX-2 || connectxplus_temp[i][j][k]<0) txf=initialtemperature[i+1][j][k];
							if (i==1 || connectxmin_temp[i][j][k]<0) txb=initialtemperature[i-1][j][k];
							if (j==NY-2 || connectyplus_temp[i][j][k]<0) tyf=initialtemperature[i][j+1][k];
							if (j==1 || connectymin_temp[i][j][k]<0) tyb=initialtemperature[i][j-1][k];
						}
						
						// overc = 1/(c h dx dy)
						if (cbc!=null && cbc.getTypes()[0]!=null) {		// if a boundary condition, then do nothing
							temp[i][j][k]=0.;
						}
						else {
							// With no back connection txb equals t, so the clamped index 0 adds
							// nothing unless fixed sides replaced txb.
							int imin=Math.max(0,xmin), jmin=Math.max(0,ymin);
							temp[i][j][k]=overc[i][j][k]*(conductancei[i][j][k]*(txf-t)-conductancei[imin][j][k]*(t-txb)+conductancej[i][j][k]*(tyf-t)-conductancej[i][jmin][k]*(t-tyb));
							if (!fixtemptopbottom) {
								// The lower face uses the conductance of the connected layer
								// below, not simply k-1.
								zmin=(int)connectzmin_temp[i][j][k];
								if (zmin>=0 && k!=0) {
									temp[i][j][k]-=overc[i][j][k]*(conductancek[i][j][zmin]*(t-tzb));
								}
								if (k!=NZ-1) {
									temp[i][j][k]+=overc[i][j][k]*(conductancek[i][j][k]*(tzf-t));
								}
							}
							else {
								if (k!=0 && k!=NZ-1) {		// only the interior layers
									zmin=(int)connectzmin_temp[i][j][k];
									if (zmin>=0)
										temp[i][j][k]-=overc[i][j][k]*(conductancek[i][j][zmin]*(t-tzb));
									{
										temp[i][j][k]+=overc[i][j][k]*(conductancek[i][j][k]*(tzf-t));
									}
								}
							}
							
							if (g.isUseVelocities()) {
								// advection weighting, full upwinding where the velocity vanishes or reverses
								double facx=.5, facy=.5, facz=.5;
								if (Math.abs(velx[i][j][k])>1.e-15) {
									if ((i>0) && velx[i-1][j][k]/velx[i][j][k]<0)
										facx=1.;
								}
								else facx=1.;
								if (Math.abs(vely[i][j][k])>1.e-15) {
									if ((j>0) && vely[i][j-1][k]/vely[i][j][k]<0)
										facy=1.;
								}
								else facy=1.;
								if (Math.abs(velz[i][j][k])>1.e-15) {
									if ((k>=1) && velz[i][j][k-1]/velz[i][j][k]<0)
										facz=1.;
								}
								else facz=1.;
								if (i>0) {
									if (velx[i-1][j][k]>0)
										temp[i][j][k]+=-facx*(t-txb)*velx[i-1][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];		// NB using i-1 for velocity between cells
									else
										temp[i][j][k]+=-facx*(txf-t)*velx[i-1][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];		// NB using i-1 for velocity between cells
								}
								if (j>0) {
									if (vely[i][j-1][k]>0)
										temp[i][j][k]+=-facy*(t-tyb)*vely[i][j-1][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];		// NB using j-1 for velocity between cells
									else
										temp[i][j][k]+=-facy*(tyf-t)*vely[i][j-1][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];		// NB using j-1 for velocity between cells
								}
								if (k>0 && zmin>=0) {		// thickness averaged over the layer interface
									double hh=.5*(h[i][j][k]+h[i][j][zmin]);
									if (velz[i][j][zmin]>0)
										temp[i][j][k]+=-facz*(t-tzb)*velz[i][j][zmin]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);		// NB using the lower connected layer for velocity between cells
									else
										temp[i][j][k]+=-facz*(tzf-t)*velz[i][j][zmin]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);		// NB using the lower connected layer for velocity between cells
								}
								if (velx[i][j][k]>0)
									temp[i][j][k]+=-facx*(t-txb)*velx[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];
								else
									temp[i][j][k]+=-facx*(txf-t)*velx[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDX/h[i][j][k];
								if (vely[i][j][k]>0)
									temp[i][j][k]+=-facy*(t-tyb)*vely[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];
								else
									temp[i][j][k]+=-facy*(tyf-t)*vely[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]*OVERDY/h[i][j][k];
								if (k<NZ-1 && zplus>0) {		// thickness averaged over the layer interface
									double hh=.5*(h[i][j][k]+h[i][j][zplus]);
									if (velz[i][j][k]>0)
										temp[i][j][k]+=-facz*(t-tzb)*velz[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);
									else
										temp[i][j][k]+=-facz*(tzf-t)*velz[i][j][k]*porosity[i][j][k]*ng[i][j][k]*ratiowaterrhocp[i][j][k]/(DY*hh);
								}
								// heat exchange through top and bottom with the surrounding rock
								if (!fixtemptopbottom) {
									if (includewall)
										if (k==0 || k==NZ-1) {
											ncount=g.getM3rkIndex(icomponent,i,j,k);
											double initialtemperature=Grid3Dregular.inigeotherm[ncount];
											double q=(.5)*rockconductivity*(initialtemperature-t)/length_infinite;
											q*=overc[i][j][k]*DX*DY;
											temp[i][j][k]+=q;
										}
								}
							}
						}
					}
				}
			}
		}
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					int ncount=g.getM3rkIndex(icomponent,i,j,k);
					M3rk.ty[ncount]=0.;
					fy[ncount]=0.;
				}
			}
		}
		double maxdt=0.;
		for (int i=0; i<NX; i++) {
			for (int j=0; j<NY; j++) {
				for (int k=0; k<NZ; k++) {
					if (Math.abs(temp[i][j][k])>maxdt)
						maxdt=Math.abs(temp[i][j][k]);
					int ncount=g.getM3rkIndex(icomponent,i,j,k);
					fy[ncount]=temp[i][j][k];
					M3rk.ty[ncount]=fy[ncount];
				}
			}
		}
		if ((M3rk.info[4]%100)==0) {
			System.out.println(new StringBuilder(" f(TEMPERATURE)  + time ").append(m3rk.x/m3rk.fys).append("  ").append(fy.length).append("  ").append(m3rk.getGeom().maxnodes)
					.append("   max DTdt : ").append(maxdt).append("[").append(m3rk.n).append("]").toString());
			if (Double.isNaN(m3rk.x))
				System.out.println("shoould not reach this");
		}
		
	}
	
	/**
	 *
	 * Does nothing.
	 * 
	 * @param timepres current model time
	 * @param dtsec 	current timestep
	 * 
	 */
	@Override
    public void updategeom(double timepres, double dtsec) {};

	/**
	 *
	 * Does nothing.
	 * 
	 * @param timepres current model time
	 * @param dtsec 	current timestep
	 * 
	 */
	@Override
	public void updategeomm3rk(double timepres, double dtsec) {};
	
	/**
	 * Does nothing.
	 * 
	 */
	@Override
    public void finfinish() {};
	
	public static void main(String[] args) {
		String dir = "C:\\Users\\Public\\wees\\data\\tests\\aquifer\\";
		
		M3rk m = new M3rk(.001);
		
		// build ftool and put it in m3rk
		FtoolGrid3DregularGATemp ftool = new FtoolGrid3DregularGATemp(m);
		
		// build component
		double temperature=65.;
		double starttime=0.;
		AquiferProperties.instantiateProperties(3);
		Property pmodel=PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(temperature);			// absolute
		Property pinitial=PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(temperature);			// absolute
		GAPropertiesTemp gp=new GAPropertiesTemp(pmodel,pinitial);
		
		// build geom
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(gp);
		int nlayers = 10;
		double layerthickness=10.;
		Grid3Dregular g = new Grid3Dregular(mcc, starttime, 0, 0, 0, 100,100,10,50,50,nlayers);
		PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).setDefaultvalue(layerthickness);
		PropertyFactory.updateGeometry(g);
		
        WellPerforation wp1 = new WellPerforation(1500, 2500, 0.044444444444444446, 30, 10, 0.08960000000000001, g);
        WellPerforation wp2 = new WellPerforation(3500, 2500, -0.044444444444444446, -1, 10, 0.08960000000000001, g);
        g.addWellPerforation(wp1); g.addWellPerforation(wp2);
        
        //Sets BC and prepares BH
		g.getWpContainer().initializeWellBC(gp, g.getNz());
		g.calculateVelfromWP(0);
		int koutput=0;
		
		g.outputVel(0, new StringBuilder(dir).append("velx").toString(),0,koutput);
		g.outputVel(1, new StringBuilder(dir).append("vely").toString(),0,koutput);
		g.outputVel(2, new StringBuilder(dir).append("velz").toString(),0,koutput);
		
		g.initializeBC();
		
		g.setUseVelocities(true);
		
		m.addftool(ftool);
		
		// do the main loop
		Step s = new Step();
		
		int IVELMODE=0;
		int jwells=50;
		
		for (int it = 0; it<=50; ) {		// time loop
			s.update(g, g.timepres, it, it, ftool.id);
			g.calculateVelfromWP(IVELMODE);
			m.dostepForward(s, g);
			System.out.println(new StringBuilder("TEMP at time : ").append(it).toString());
			g.output(0,it==0,new StringBuilder(dir).append("temp").append(it).toString(),0,koutput);
			g.outputJsection(0,it==0,new StringBuilder(dir).append("temp").append(it).append("_j").append(jwells).toString(),0,jwells);
			
			// The loop runs steps 0, 5, ..., 50, eleven steps in all.
			it+=5;
		}
	}

}
