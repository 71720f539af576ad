package tno.geoenergy.fdintegration.model.model2d;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.axisymetric.FractureProperties;
import tno.geoenergy.fdintegration.integration.Ftool;
import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.FaultLine;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 * Finite difference temperature model on a regular 2D aquifer grid:
 * heat conduction, advection by the cell velocities and optional
 * analytical heat exchange with the surrounding rock wall.
 */
public class FtoolGrid2DregularGATemp extends Ftool {

	// number of layers
	final static int NZ=1;
	// minimum time [s] used for the infinite penetration length into the rock wall
	public static double INFINITE_MINTIME=500.;
	// local permeability multiplier
	final static double MULTPERMXYLOCAL=1.0;
	// local permeability anomaly
	final static int jpermlocalmin=10;
	final static int jpermlocalmax=110;
	final static int ipermlocalmin=43;
	final static int ipermlocalmax=43;
	private static final double COOLINGWALLTEMPTRESHOLD = 5.;
	private GAPropertiesTemp gp=null; 
	Grid2Dregular g=null;
	int NX=0, NY=0;
	double DX=0.,DY=0.,DX2=0.,DY2=0.,OVERDX=0.,OVERDX2=0.,OVERDY=0.,OVERDY2=0.;
	// temperature derivatives dT/dt per cell [i][j]
	private double[][] temp=null;
	// velocities, allow external input   
	// maintain a seperate velocity array, for the user to input his own velocities...
	double[][] velx=null,vely=null;
	private CellBC[][] cellBC=null;
	private double[][] initialtemperature=null;
	private double[][] conduc=null;		// mixed conductivity of rock and water
	private double[][] conductancei=null; // conductancei[i][j] conductance between cell i,j and i+1,j
	private double[][] conductancej=null; // conductancej[i][j] conductance between cell i,j and i,j+1
	private static double[][]velxscale=null,velyscale=null;
	//  ********** property arrays ****************
	//  - heat capacity each grid block
	double [][]porosity,c,overc,ratiowaterrhocp,h,ng,topdepth;
	private int icomponent=0;
	boolean firstpassafterprepf=false;
	// base time of the model in [s]
	double basetime=0.;
	boolean includewall=false; // if true, then add the analytical heat exchange with the rock wall
	double rockdiffusivity=1.e-6;  // [m2/s]
	double rockconductivity=2.;
	
	public FtoolGrid2DregularGATemp(M3rk m3rk) {
		super(m3rk);
		id=FtoolNames.GRID2DREGULAR_TEMP;	// same id.
		this.m3rk=m3rk;
	}

	private void modify_forfaults(double[][] overc,double[][]velxscale,double[][]velyscale){
		int[][] faults=g.getFaultCells();
		// fault permeability and thickness in [m]
		double faultPermeability = g.getFaultPermeability();
		double faultThickness = g.getFaultThickness();
		// correct values along faultlines for i=0..nx-1 j=0..ny-1
		for (int i = 0; i < (NX-1); i++) {
			for (int j = 0; j < (NY-1); j++) {
				velxscale[i][j]=MULTPERMXYLOCAL;
				velyscale[i][j]=MULTPERMXYLOCAL;
				velxscale[i+1][j]=MULTPERMXYLOCAL;
				velyscale[i+1][j]=MULTPERMXYLOCAL;
				// A fault counts only when both this cell and its neighbour carry a fault index
				// (>=0). The line of cell i,j supplies the thickness, and overc grows by the cell
				// width over the fault thickness.
				if (faults[i][j]>=0 && faults[i+1][j]>=0) {
					FaultLine fl =g.getFlContainer().getFaultLine(faults[i][j]);
					faultPermeability = fl.getPermeability();
					faultThickness = fl.getThickness();
					if (faultPermeability>0.) {
						velxscale[i][j]=1.;
						overc[i][j]=overc[i][j]*g.getDy()/faultThickness;
					}
				}
				if (faults[i][j]>=0 && faults[i][j+1]>=0) {
					FaultLine fl =g.getFlContainer().getFaultLine(faults[i][j]);
					faultPermeability = fl.getPermeability();
					faultThickness = fl.getThickness();
					if (faultPermeability>0.) {
						velyscale[i][j]=1.;
						overc[i][j]=overc[i][j]*g.getDx()/faultThickness;
					}
				}
			}
		}
		
	}
	
	// set the geometry modified properties. 
	@Override
	public void prepf(){
		gp=(GAPropertiesTemp)m3rk.getGeom().getGpContainer().getModelComponent(icomponent);
		g=(Grid2Dregular)m3rk.getGeom(); 
		// set state properties  *******************************************
		//		grid filled from within the integration m3rk
		temp=g.getValues()[0];
		cellBC=g.getBC(gp);
		NY=g.getNy();
		NX=g.getNx();
		DY=g.getDy();
		DX=g.getDx(); DX2=DX*DX;
		DY2=DY*DY;
		OVERDX=1.d/DX; OVERDX2=1./DX2;
		OVERDY=1./(DY); OVERDY2=1./DY2; 
		c = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_C));
		overc = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_OVERC));
		ratiowaterrhocp = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_RATIORHOCP));
		porosity = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY));
		h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
		ng = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ING));
		topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
		initialtemperature = PropertyFactory.getValues(gp.getInitialvalues());
		double rhorock = PropertyFactory.getProperty(AquiferProperties.IROCKDENSITY).getDefaultvalue();
		double crock =PropertyFactory.getProperty(AquiferProperties.IROCKHEATCAPACITY).getDefaultvalue();
		double rhocprock=rhorock*crock;
		double salinity = PropertyFactory.getProperty(AquiferProperties.IWATERSALINITY).getDefaultvalue();
		//  ************ create c and overc [1/s] ************************************
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				// pressure [bar] halfway the aquifer
				double pres=(topdepth[i][j]+0.5*h[i][j])*0.1;
				// Bar to Pa, and salinity scaled by 1e-6. Example: a top at 2000 m with h=100
				// gives 205 bar.
				double rhowater=TnoWaterProperties.Density(pres*100000.,temp[i][j],salinity*1.e-6);
				double cwater=TnoWaterProperties.HeatCapacity(pres*100000.,temp[i][j],salinity*1.e-6);
				c[i][j]=porosity[i][j]*rhowater*cwater+(1-porosity[i][j])*rhocprock;
				if (i==0 && j==0) {
					System.out.println("crock "+crock);
					System.out.println("rhowater "+rhowater);
					System.out.println("cwater"+cwater);
					System.out.println("c[0][0] = "+c[i][j]);
				}
				// Converts a heat flow in W into dT/dt in K/s. Example: c=2.5e6, h=100, dx=dy=25
				// gives 1/(2.5e6*100*625)=6.4e-12.
				overc[i][j]=1./(c[i][j]*h[i][j]*g.getDx()*g.getDy()); // 1/(rho*cp*cellvolume)
				ratiowaterrhocp[i][j]=rhowater*cwater/c[i][j];
			}
		}
		// set conductances
		conduc = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUC));
		conductancei = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUCTANCEI));
		conductancej = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_T_CONDUCTANCEJ));
		double rockconduc = PropertyFactory.getProperty(AquiferProperties.IROCKCONDUCTIVITY).getDefaultvalue();
		double waterconduc = PropertyFactory.getProperty(AquiferProperties.IWATERCONDUCTIVITY).getDefaultvalue();
		// The scale arrays are static and shared by all instances; they are reallocated only when
		// the grid shape changes.
		if (velxscale==null || velxscale.length!=NX || velxscale[0].length!=NY) {
			velxscale=new double[NX][NY];
			velyscale=new double[NX][NY];
		}
		// Must run after overc is filled above, because it multiplies overc in place for fault
		// cells.
		modify_forfaults(overc,velxscale,velyscale);
		rockconductivity=0.;
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				conduc[i][j]=TnoWaterProperties.getMixedLithologyConductivity(waterconduc,rockconduc,porosity[i][j]);
				rockconductivity=rockconductivity+conduc[i][j];
			}
		}
		// The mean mixed conductivity over all cells is used as the rock wall conductivity.
		rockconductivity=rockconductivity/(NX*NY);
		// The infinite length is then calculated using the newest conductivity values. This is good enough.
		System.out.println("conductivity of rock wall "+rockconductivity);
		// property settings, model time in years converted to [s]
		basetime = g.timepres*3.15576E07;
		// The switch counts as on when its default value lies within 0.001 of 1.
		includewall=Math.abs(PropertyFactory.getProperty(FractureProperties.ISWITCH_INCLUDEWALL).getDefaultvalue()-1.)<.001;
		rockdiffusivity=rockconductivity/rhocprock;
		// q = k gradient = k (use) (initialtemp - temp)/integrallength
		double length =Math.sqrt(rockdiffusivity*Math.max(basetime, INFINITE_MINTIME)/Math.PI);	
		// Only printed; not used in the derivatives.
		double q = 0.5*rockconductivity*50./length;
		
		if (includewall) {
			// infinite length 
			System.out.println("time [days] "+basetime/86400+" infinite length "+length+" hf "+q);
		}	
		// set conductances [cells x cells]
		for (int i=0;i<NX;i++) {
			for (int j=0;j<NY;j++) {
				double kh1 = h[i][j]*conduc[i][j]; double kh2=kh1;
				double dl1 = g.getDx();  double dl2=dl1;
				if(i<(NX-1)) kh2=h[i+1][j]*conduc[i+1][j]; 
				// Harmonic mean of the two cells' h*conductivity, scaled by face width over cell
				// spacing. Example: kh1=kh2=200, dx=dy=25 gives 2*25*200*200/(200*25+200*25)=200.
				// On the last column or row kh2=kh1, so it reduces to dy*kh1/dx.
				conductancei[i][j]=2.*(double)g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
				kh1 = h[i][j]*conduc[i][j]; kh2=kh1;
				dl1 = g.getDy();  dl2=dl1;
				if(j<(NY-1)) kh2=h[i][j+1]*conduc[i][j+1];  
				conductancej[i][j]=2.*(double)g.getDx()*kh1*kh2/(kh1*dl1+kh2*dl2);
			}
		}
		// take over the grid velocities when they are in use
		if (g.isUseVelocities()) {
			velx=g.getVelx(); vely=g.getVely();
		}
		System.out.println("ratiowaterrhocp "+ratiowaterrhocp);
		firstpassafterprepf=true;
	}
	
	protected void updateModelledTemperature(double fy[]) {
		double [][]reftemp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE));
		// difference between the modelled temperature and the initial temperature
		double [][]diftemp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELDIFTEMPERATURE));
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				double t =fy[g.getM3rkIndex(icomponent,i,j)];
				reftemp[i][j]=t;
				diftemp[i][j]=(reftemp[i][j]-initialtemperature[i][j]);
			}
		}
		
	}
	// calculate derivatives
	@Override
	public void f(double[] fy) { 
		int i=0,j=0;
		CellBC cbc=null;	double t=0.,txf=0.,txb=0.;
		double initialtemperature2=0.;
		double tyf=0.;
		double tyb=0.;
		int ncount=0;
		// The depth grows with solver time, so the wall flux decays as the rock near the aquifer
		// adjusts.
		double inf_time= Math.max(basetime+m3rk.x,INFINITE_MINTIME);
		double length_infinite =Math.pow(rockdiffusivity*inf_time/Math.PI,.5) ;
		double q =0.;
		// On the first call after prepf, copy the state into the model temperature arrays once.
		if (firstpassafterprepf) {
			updateModelledTemperature(fy);
			firstpassafterprepf=false;
		}
		// Only interior cells are written below, so border cells keep a zero derivative and stay
		// at their value.
		for (i=0;i<NX;i++) {
			for (j=0;j<NY;j++) {
				temp[i][j]=0.d;
			}
		}
		if (g.isUseVelocities()) {
			velx=g.getVelx(); vely=g.getVely();
		}
		double facx=.5, facy=.5;
		int ikj=0;
		for (i=1;i<NX-1;i++) {
			for (j=1;j<NY-1;j++) {
				cbc=cellBC[i][j]; 
				ncount=g.getM3rkIndex(icomponent,i,j);
				t=fy[ncount];
				txf=fy[g.getM3rkIndex(icomponent,i+1,j)];
				txb=fy[g.getM3rkIndex(icomponent,i-1,j)];
				tyf=fy[g.getM3rkIndex(icomponent,i,j+1)];
				tyb=fy[g.getM3rkIndex(icomponent,i,j-1)];
				// neighbours on the grid border keep their initial temperature
 				if (i==NX-2) txf=initialtemperature[i+1][j];
				if (i==1) txb=initialtemperature[i-1][j];
 				if (j==NY-2) tyf=initialtemperature[i][j+1];
				if (j==1) tyb=initialtemperature[i][j-1];
 				// A cell with a first boundary type set gets zero change and holds its
 				// temperature.
 				if (cbc!=null && cbc.getTypes()[0]!=null) {
 					// constant temperature boundary
 					temp[i][j]=0.; 
 				} else {
				int imin=Math.max(0,i-1);
				int jmin=Math.max(0,j-1);
				// Net conduction into the cell: conductancei[i-1][j] is the face shared with cell
				// i-1,j.
				temp[i][j]=overc[i][j]*(
						conductancei[i][j]*(txf-t)-
						conductancei[imin][j]*(t-txb)+
						conductancej[i][j]*(tyf-t)-
						conductancej[i][jmin]*(t-tyb));
				// Upwind advection. Positive velocity uses the backward difference, negative the
				// forward one. Each of the two faces (i-1 and i) gets weight 0.5 unless the flow
				// reverses or stops.
				if (g.isUseVelocities()) {
					if (txb<50.) ikj=2;
					facx=.5;
					facy=.5;
					// full weight when the flow reverses between neighbouring cells or stands still
					if (Math.abs(velx[i][j])>1.e-15) {
						if ((velx[i-1][j]/velx[i][j])<0.) {facx=1.;} } else
							facx=1.;
					if (Math.abs(vely[i][j])>1.e-15) {
						if ((vely[i][j-1]/vely[i][j])<0.) {facy=1.;} } else
							facy=1.;
					if (i>0) {
						if (velx[i-1][j]>0.)
							temp[i][j]+=-facx*(t-txb)*velx[i-1][j]*velxscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDX/h[i][j];
						else
							temp[i][j]+=-facx*(txf-t)*velx[i-1][j]*velxscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDX/h[i][j];
					}
					if (j>0) {
						if (vely[i][j-1]>0)
							temp[i][j]+=-facy*(t-tyb)*vely[i][j-1]*velyscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDY/h[i][j];
						else 
							temp[i][j]+=-facy*(tyf-t)*vely[i][j-1]*velyscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDY/h[i][j];
					}
					if (velx[i][j]>0.)
						temp[i][j]+=-facx*(t-txb)*velx[i][j]*velxscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDX/h[i][j];
					else
						temp[i][j]+=-facx*(txf-t)*velx[i][j]*velxscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDX/h[i][j];
					if (vely[i][j]>0)
						temp[i][j]+=-facy*(t-tyb)*vely[i][j]*velyscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDY/h[i][j];
					else 
						temp[i][j]+=-facy*(tyf-t)*vely[i][j]*velyscale[i][j]*porosity[i][j]*ng[i][j]*ratiowaterrhocp[i][j]*OVERDY/h[i][j];
				}
				if (includewall) {
					ncount=g.getM3rkIndex(icomponent,i,j);
					initialtemperature2=initialtemperature[i][j];
					// this heat flux is transfered to the aquifer cell if there is a gradient
					// thus an energy yielding temperature is the difference between the temperatures.
					q = rockconductivity*(initialtemperature2-t)/length_infinite;
					if (i==40 && j==39) 
						System.out.println("q  dT/dt(0) t (40,39) "+q+", "+temp[i][j]+", "+t);
					// aquifer thermal gradient dT/dt caused by the heat flux from the rock
					q=q*overc[i][j]*DX*DY;
					if (i==40 && j==39) 
						System.out.println("dT/dtinc  dT/dt(0) t (40,39) "+q+", "+temp[i][j]+", "+t);
					temp[i][j] = temp[i][j]+q;
				}
 				} // else
			}
		}
		// transfer to m3rk arrays [nodes]
		for (i=0;i<NX;i++) {
			for (j=0;j<NY;j++) {
				ncount=g.getM3rkIndex(icomponent,i,j);	
				m3rk.ty[ncount]=0.d;
				fy[ncount]=0.d;
			}
		}
		double maxdt=0.;
		for (i=0;i<NX;i++) {
			for (j=0;j<NY;j++) {	
				// maxdt is only used for the log line.
				if (Math.abs(temp[i][j])>maxdt) maxdt=Math.abs(temp[i][j]);
				ncount=g.getM3rkIndex(icomponent,i,j);
				fy[ncount]=temp[i][j];
				m3rk.ty[ncount]=fy[ncount];
			}
		}
		// Logs only when the counter info[4] is a multiple of 100.
		if (M3rk.info[4]%100==0) {
			System.out.println(" f(TEMPERATURE) "+" + time "+(m3rk.x/m3rk.fys)+ "  "+fy.length +"  "+m3rk.getGeom().maxnodes+"   max DTdt : "+maxdt);
			if (Double.isNaN(m3rk.x)) {
				System.out.println("shoould not reach this");
			}
		}
	}

	@Override
	public void updategeom(double timepres, double dtsec) {			
		return;
	}
	
	@Override
	public void updategeomm3rk(double timepres, double dtsec) {			
		return;
	}
	
	
	@Override
	public void finfinish() {}

	public static void main(String [] args) {
		String dir="C:\\Users\\Public\\wees\\data\\tests\\aquifer\\";
		M3rk m= new M3rk(1.d/1000.);
		FtoolGrid2DregularGATemp ftool=new FtoolGrid2DregularGATemp(m);
		double temperature=65.;
		double starttime=0;
		AquiferProperties.instantiateProperties(2);
		Property pmodel=PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(temperature);
		Property pinitial=PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(temperature);
		GAPropertiesTemp gp=new GAPropertiesTemp(pmodel,pinitial);
		ModelComponentContainer mcc=new ModelComponentContainer();
		mcc.add(gp);
		Grid2Dregular g=new Grid2Dregular(mcc,starttime,0.d,0.,200,200,25.,25.,100.);
		// transfer properties
		PropertyFactory.updateGeometry(g);
		WellPerforation wp1=new WellPerforation(1500d,2500d,0.044444444444444446,30.0d,10d,0.08960000000000001,g);
		// well perforation
		WellPerforation wp2=new WellPerforation(3500d,2500d,-0.044444444444444446,-1.0d,10d,0.08960000000000001,g);
		
		g.addWellPerforation(wp1);
		g.addWellPerforation(wp2);
		
		g.getWpContainer().initializeWellBC(gp,1);
		g.calculateVelfromWP(0);
		g.outputVel(0, dir+"velx",0);
		g.outputVel(1, dir+"vely",0);
		g.initializeBC();
		g.setUseVelocities(true);
		m.addftool(ftool);
		Step s = new Step();
		int IVELMODE=0;
		// Steps at it=0,5,...,50. Velocities are recomputed from the wells before each step and
		// the temperature is written after each.
		for (int it=0;it<=50;it+=5) {
		s.update(g,g.timepres,it,it,ftool.id);
		g.calculateVelfromWP(IVELMODE);
		m.dostepForward(s,g);
		System.out.println("TEMP at time : "+it);
		g.output(0,it==0,dir+"temp"+it,0);
		}
		
	}
	
	
}
