/*
 * Pressure part of a 2D regular-grid finite-difference groundwater model, layered on the
 * temperature model it extends. prepf pulls property grids from PropertyFactory, turns storage
 * into an inverse capacity per cell, and sets depths, so it must run before f. On the first f
 * after prepf, updateConducViscosity refreshes viscosity and density, builds harmonic-mean
 * cell-to-cell conductances, and, when the steady-state switch is on, solves pressure once with
 * PCG3DBand. Each f then computes velocities and, in PCG mode, mass balance, and in explicit mode
 * writes each cell's pressure rate into fy and M3rk.ty for the time integrator. finfinish copies
 * the PCG pressure back into output grids.
 */
package tno.geoenergy.fdintegration.model.model2d;

import java.util.Random;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.FaultLine;
import tno.geoenergy.fdintegration.model.GAPropertiesPres;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.pcg.PCG3DBand;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 *  Finite Difference PDE model solver for groundwater flow 
 */
public class FtoolGrid2DregularGAPres extends FtoolGrid2DregularGATemp
{	
	// 2D only
	final static int NZ = 1;
	//TODO : separate choice for velocities and equation construction
	final static double RATIOPERMXY = 1.;
	/**
	 * With RATIOPERMXY = 1 both factors are sqrt(1) = 1; they divide the ghost-cell pressures of
	 * flux boundaries in f, and RATIOPERMX/RATIOPERMY always equals RATIOPERMXY.
	 */
	final static double RATIOPERMX = Math.sqrt(RATIOPERMXY) ;
	final static double RATIOPERMY = Math.sqrt(1/RATIOPERMXY) ;
	
	boolean useWPpressure=false;
	
	/**
	 * Multiplier on each cell's conductivity in getConduc; updateConducViscosity resets every
	 * entry to 1 before building conductances.
	 */
	double[][] ranFactors = null;//temporary

	//local variables
	double[][] pres = null;
	
	// calculated variables
	public double[][] totalpres = null;

	// input parameters
	CellBC[][] cellBC = null;
	/**
	 * Pressure model component, fetched at index icomponent in prepf; pcgpres clears its
	 * boundary-condition container and refills it from the wells before each solve.
	 */
	GAPropertiesPres gpp;

	//liquid compressibility : to be obtained from run
	 double c_pres = 1e-9;
	 
	 //properties
	 double[][] overc_pres=null;
	 //TODO multiple components-> ???
	 double[][] permx = null;
	 double[][] permy = null;
	 /**
	  * Net face flux per cell, filled by updatevel only in PCG mode and multiplied by 3600 there.
	  */
	 double[][] massbal = null;
	 double[][] actnum = null;
	 double[][] ng = null;
	 /**
	  * Conductance of the face between (i,j) and (i+1,j); conductancej holds the face to (i,j+1).
	  * A face between unconnected cells holds 0.
	  */
	 double[][] conductancei = null;
	 double[][] conductancej = null;
	 
	 double[][] porosity = null;
	 double[][] h = null;
	 double[][] topdepth = null;
	 double[][] reftemp = null;
	 double[][] temp = null;
	 public double[][] initialtemp = null;
	 public double[][] viscosity = null;
	 public double[][] density = null;
	 public double[][] rightHandSide = null;
	 /**
	  * Pressure offsets subtracted from forward-neighbour differences in updatevel; pcgpres fills
	  * both arrays from the solver.
	  */
	 public double[][] densityPseudoSourcei = null;
	 public double[][] densityPseudoSourcej = null;
	 public double refDensity;
	 
	 static final double REFDENSITY=1000;
	 
	 public double[][] depth;
	 /**
	  * Pressure grid that getPres copies from fy, and that updateConducViscosity replaces with the
	  * PCG solution when usepcg is set.
	  */
	 double[][] prespcg = null;
	 
	 /**
	  * Marks cells whose permeability already got fault permeability added, so later passes do not
	  * add it again; prepf allocates it once.
	  */
	 boolean[][] modifiedpermeability=null;

	 public double salinity; 
	 
	 boolean update_viscosity = true;

	 /**
	  * Index of the pressure component in the grid values and fy; getTemp reads component 0 as
	  * temperature.
	  */
	 private int icomponent=1;
	 private int calcmode;

	 //TEMP
	 private final double LMULTFD = 1.0;
	 /**
	  * Both multipliers are 1.0, so the border scalings in scaleOvercpres and
	  * updateConducViscosity leave values unchanged.
	  */
	 private final double LMULTPCG =  1.0;

	 
	 /**
	  * Set in prepf and cleared by f after its first call, so viscosity, conductances and the PCG
	  * solve run once per prepf, not once per evaluation.
	  */
	 boolean firstpassafterprepf=false;

	 boolean usepcg=false;
	/**
	 * The id set here is passed to Step.update in main to select this component.
	 */
	public FtoolGrid2DregularGAPres(M3rk m3rk)
	{
		super(m3rk);
		id = "grid2dregular_pres";
		this.m3rk = m3rk;
	}

	/**
	 * scale the overc pressure on the borders
	 */
	private void scaleOvercpres()
	{
		// Border cells are scaled once per axis, so a corner cell gets LMULT twice; a multiplier
		// of 2 would give 2 on edges and 4 on corners.
		double LMULT=LMULTFD;
		if( usepcg ) {
			LMULT=LMULTPCG;
		}
		for (int i = 0; i < NX;i++) {
	    	for (int j = 0; j < NY;j++) {
	    		if( i == 0 || i == NX-1) {
	    			overc_pres[i][j]*=LMULT;
	    		}
	    		if( j == 0 || j == NY-1) {
	    			overc_pres[i][j]*=LMULT;
	    		}
	    	}
		}
		
	}
	/**
	 * Despite the Incl names the end indices are exclusive: scaleActnum(0,0,2,0,2) sets only cells
	 * (0,0),(0,1),(1,0),(1,1).
	 */
	private void scaleActnum(double value,int startXIncl,int endXIncl,int startYIncl,int endYIncl)
	{
		for (int i = startXIncl; i < endXIncl;i++) {
	    	for (int j = startYIncl; j < endYIncl;j++) {
	    		actnum[i][j]=value;
	    	}
		}
		
	}
	

	/**
	 * Border cells get 1. Each interior cell gets 10^(3u-2) for a fresh uniform u in [0,1), capped
	 * at 1, so values fall in [0.01,1]. For example, u=0.5 gives about 0.316, and u=0.9 gives
	 * about 5.01, which is capped to 1. The Random is unseeded, so each call differs.
	 */
	public double[][] getRanFactors()
	{
		if(ranFactors==null) ranFactors = new double[NX][NY];
		Random ran = new Random();
		for (int i = 0; i < NX;i++) {
	    	for (int j = 0; j < NY;j++) {
	    		ranFactors[i][j] = 1.;
	    	}
		}
		
		for (int i = 1; i < NX-1;i++) {
	    	for (int j = 1; j < NY-1;j++) {
	    		ranFactors[i][j] = Math.pow(10,ran.nextDouble()*3 - 2)  ;  
	    		if(ranFactors[i][j]>1.) ranFactors[i][j]=1.;
	    	}
		}
		return ranFactors;
	}
	/**
	 * Sets a rectangle with exclusive upper bounds to one value, allocating the array on first
	 * use; with (1.,0,NX,0,NY) it resets the whole grid.
	 */
	private double[][] getRanFactors(double value,int startXIncl,int endXIncl,int startYIncl,int endYIncl)
	{
		if(ranFactors==null) ranFactors = new double[NX][NY];
		for (int i = startXIncl; i < endXIncl;i++) {
	    	for (int j = startYIncl; j < endYIncl;j++) {
	    		ranFactors[i][j] = value;
	    	}
		}
	 	
		return ranFactors;
	}

	@Override
	public void prepf()
	{
		// The superclass prepf runs first so the temperature component is set up before pressure
		// reads its arrays.
		super.prepf();
		firstpassafterprepf = true;
		gpp = (GAPropertiesPres) m3rk.getGeom().getGpContainer().getModelComponent(icomponent);
		
		g = (Grid2Dregular) m3rk.getGeom();
		
		pres      = g.getValues()[icomponent];
		
	    cellBC = g.getBC(gpp);
	    
		// Any switch value above 1e-3 selects the PCG steady-state path; 0 keeps explicit time
		// integration of pressure.
		double switch_use_pcg = PropertyFactory.getProperty(AquiferProperties.ISWITCH_STEADYSTATE).getDefaultvalue();		
        usepcg = switch_use_pcg > 1e-3 ;		
		System.out.println("USEPCG" + usepcg);
		
	    
	    //TODO dependence on pressure of this value
	     double c_pres = PropertyFactory.getProperty(AquiferProperties.ISTORAGECAPACITY).getDefaultvalue();
	     overc_pres = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_OVERC));
	     porosity = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY));
	     h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS));
	     ng = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ING));
	     totalpres = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_TOTALPRES));
	     actnum = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM));
	     topdepth = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
	     
	     // TODO fixit: align depths at borders to equal next cell
	     for (int i = 0; i < NX;i++) {
	    	 for (int j = 0; j < NY;j++) {
	    		 // Border rows and columns copy the depth of their inner neighbour, which needs NX
	    		 // and NY of at least 2. Because the j tests run after the i tests, a corner takes
	    		 // its value from the cell beside it along j.
	    		 if (i == 0) topdepth[i][j] = topdepth[i+1][j];
	    		 if (i == NX-1) topdepth[i][j] = topdepth[i-1][j];
	    		 if (j == 0) topdepth[i][j] = topdepth[i][j+1];
	    		 if (j == NY-1) topdepth[i][j] = topdepth[i][j-1];
	    	 }
	     }
	     
	     salinity =  PropertyFactory.getProperty(AquiferProperties.IWATERSALINITY).getDefaultvalue();//TODO dont do this every timestep
	     reftemp = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE));
	     initialtemp = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE),
	    		 initialtemp);
	     viscosity = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IVISCOSITY));//initializing
	     density = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITY));//initializing
	     rightHandSide = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IRHS));//initializing
	     densityPseudoSourcei = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITYPSEUDOSOURCEI));//initializing
	     densityPseudoSourcej = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITYPSEUDOSOURCEJ));//initializing
	     conductancei = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_CONDUCTANCEI));//initializing
	     conductancej = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_CONDUCTANCEJ));//initializing
	     // Inverse storage per cell: 1/(c*porosity*1e5*h*dx*dy). With c=1e-9, porosity 0.2, h=70
	     // and dx=dy=100, the product is 14, so overc_pres is about 0.0714.
	     for (int i = 0; i < NX;i++) {
	    	 for (int j = 0; j < NY;j++) {
	    		//volume (m3) * porosity (0-1) * cpres (1/bar) * pressure conversion (Pa/bar)
	    		 overc_pres[i][j] = 1.0/(c_pres  * porosity[i][j] * 1e5 * h[i][j] * g.getDx() * g.getDy());
	    	 }
	     }
	     permx = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI));
	     permy = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYJ));
	     // The existing massbal array is passed in for reuse, unlike the other grids.
	     massbal = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IOUTPUTMASSBAL),massbal);
	     if (modifiedpermeability == null ) {
	    	 modifiedpermeability = new boolean[NX][NY];
	     }
	     
	     // Scaling must follow the loop above, which overwrites overc_pres.
	     scaleOvercpres();

	     if (g.isUseVelocities()){
	    	 velx = g.getVelx();
	    	 vely = g.getVely();
	     }
	     
	     // setDepth needs topdepth after its border alignment and h, both loaded above.
	     setDepth();
	     setRefDensity();
	     
	}	

	private void hardcodefaults() {
		FaultLine fl1 = new FaultLine(2000,2000,2000,3000,104000.,2 *0.003);
		g.getFlContainer().addFaultLine(fl1);
		fl1 = new FaultLine(3000,2000,3000,3000,104000.,2 *0.003);
		g.getFlContainer().addFaultLine(fl1);
	}
	private void hardcodefaultsFracture() {
		FaultLine fl1 = new FaultLine(1000,0,2500,0,10000,1) ;
		g.getFlContainer().addFaultLine(fl1);

	}

	/**
	 * Faults are read per cell; a negative index means no fault. For an i-face with both cells in
	 * a fault, positive fault permeability divided by dy is added to permx once per cell. A
	 * non-positive value zeroes permx and permy of both cells, blocking flow there. The j-face
	 * case does the same with permy and dx. The loops stop one short of the last row and column.
	 */
	private void modifypermxy_forfaults(double[][] permx,double[][] permy,double[][] overcpres) {
		hardcodefaultsFracture();
		//TODO : FIXIT: dont't do this everytime
		g.getFlContainer().initializeFaults(g);
		int [][] faults = g.getFaultCells();
		double faultPermeability=g.getFaultPermeability();//Flow/DX
		for (int i = 0; i < NX-1; ++i) {
			for (int j = 0; j < NY-1; ++j) {
				if( faults[i][j] < 0 || faults[i+1][j] < 0) 
				{
				}
				else {
					FaultLine fl = g.getFlContainer().getFaultLine(faults[i][j]);
					faultPermeability = fl.getPermeability(); 
					if (faultPermeability > 0.) {
						if (!modifiedpermeability[i][j]) {
							permx[i][j] += faultPermeability/g.getDy();
							modifiedpermeability[i][j] = true;
						}
						overcpres[i][j] *= LMULTFD;
					}
					else {//TODO ugly fix
						permy[i+1][j]=permy[i][j]=0.;
						permx[i+1][j]=permx[i][j]=0.;
					}
				}
				if( faults[i][j] < 0 || faults[i][j+1] < 0) {
				}
				else {
					FaultLine fl = g.getFlContainer().getFaultLine(faults[i][j]);
					faultPermeability = fl.getPermeability(); //m3Perm/DY
					//TODO better modified permeability for vertical faults
					if (faultPermeability > 0.) {
						if (!modifiedpermeability[i][j]) {
							permy[i][j] += faultPermeability/g.getDx();
							modifiedpermeability[i][j] = true;
						}
						overcpres[i][j] *= LMULTFD;
					}
					else {//TODO ugly fix
						permy[i+1][j]=permy[i][j]=0.;
						permx[i+1][j]=permx[i][j]=0.;
					}
					
				}
					
			}
		}
	}

 	/**
 	 * Conductivity grows with permeability, net-to-gross and ranFactors, and falls with viscosity;
 	 * doubling viscosity halves the result.
 	 */
 	private double getConduc(int i,int j,double [][] perm)
 	{
 		// permeability converted from mD to m2
 		return 	ranFactors[i][j] * perm[i][j] * ng[i][j] * 1e5 /(1.0132502738308866E15*viscosity[i][j]);

 	}
 	/**
 	 * Reads pressure and temperature from fy first, then recomputes viscosity and density per cell
 	 * from total pressure when the matching switch equals exactly 1. It then builds conductances
 	 * from the new viscosity, and solves PCG last so the solver sees current conductances.
 	 */
 	public double[][] updateConducViscosity(double[] fy)
 	{
 		//TODO fixit part of update properties, and prepf should not be here
 		ranFactors = getRanFactors(1.,0,NX,0,NY);
 		
 		boolean updateviscosity = (PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_VISCOSITY).getDefaultvalue() == 1.);
 		boolean updateDensity = (PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_DENSITY).getDefaultvalue() == 1.);		
    	getPres(fy);
    	getTemp(fy);
 		for (int i = 0; i < NX;i++) {
 			for (int j = 0; j < NY;j++) {
 				double depth = topdepth[i][j] + 0.5*h[i][j];
 				int ncount = g.getM3rkIndex(icomponent,i,j);

 				// Total pressure in bar is hydrostatic 0.1 bar per metre of mid-depth plus the
 				// modelled pressure. For example, mid-depth 2035 m and 3 bar give 206.5 bar,
 				// passed in Pa by the 1e5 factor below.
 				totalpres[i][j] = depth * 0.1 + fy[ncount] ;
 				if( updateviscosity  ) {
 					double visc = TnoWaterProperties.Viscosity(totalpres[i][j]*1e5, reftemp[i][j], salinity*1e-6); 
 					viscosity[i][j] = visc;
 				}
 				if( updateDensity  ) {
 					double dens  =TnoWaterProperties.Density(totalpres[i][j]*1e5,temp[i][j], salinity*1e-6); 
 					density[i][j] = dens;
 				}
 			}
 		}
 		
 		//TODO if varying spacing this should be done at construction time
 		double LMULT = LMULTFD;
 		if( usepcg) {
 			LMULT = LMULTPCG;
 		}
 		
 		for (int i = 0; i < NX;i++) {
 			for (int j = 0; j < NY;j++) {
 				// The last column has no i+1 cell; checkConnect then accepts it if the cell itself
 				// is active, and kh2 falls back to kh1.
 				boolean ok = checkConnect(i,j,i+1,j);
 				if( ok ) {
 					// only valid for LMULT==1
 					double conduc = getConduc(i,j,permx);
 					double kh1 = h[i][j]*conduc;
 					double dl1 = g.getDx();
 					if( i == 0 || i == NX-1) {
 						dl1 *= LMULT;
 					}
 					double dl2 = g.getDx();
 					double kh2;
 					if( i < NX-1 ) {
 						conduc = getConduc(i+1,j,permx);
 						kh2 = h[i+1][j]*conduc;
 	 					if( i == NX-2 ) {
 	 						dl2 *= LMULT;
 	 					}
 					}
 					else {
 						kh2=kh1;
 					}
 						
 					// With equal lengths dl1=dl2=dx this is dy/dx times the harmonic mean of kh1
 					// and kh2. For kh1=1, kh2=3 and dx=dy=100, it gives 600/400=1.5, so one weak
 					// cell limits the face.
 					double c2 = 2.*g.getDy()*kh1*kh2/(kh1*dl1 + kh2*dl2);
 					conductancei[i][j]=c2;
 				}
 				else {
 					conductancei[i][j]=0.;
 				}
 				ok = checkConnect(i,j,i,j+1);
 				if( ok ) {
 					double conduc = getConduc(i,j,permy);
 					double kh1 = h[i][j]*conduc;
 					double dl1 = g.getDy();
 					if( j == 0 || j == NY-1) {
 						dl1 *= LMULT;
 					}
 					
 					double dl2 = g.getDy();
 					double kh2;
 					if( j < NY-1 ) {
 						conduc = getConduc(i,j+1,permy);
 						kh2 = h[i][j+1]*conduc;
 	 					if( i == NY-2 ) {
 	 						dl2 *= LMULT;
 	 					}
 					}
 					else {
 						kh2=kh1;
 					}
 						
 					double c2 = 2.*g.getDx()*kh1*kh2/(kh1*dl1 + kh2*dl2);
 					conductancej[i][j]=c2;
 				}
 				else {
 					conductancej[i][j]=0.;
 				}
 			}
 		}
 		// Without PCG the returned array is the pressure copy made by getPres, so f always stores
 		// a valid grid in prespcg.
 		if( usepcg) { //TODO should be updated when t-dependent
 			prespcg  = pcgpres();
 		}
 		return prespcg;
 		
 	}
 	/**
 	 * Neighbours beyond the last row or column count as connected when the cell itself is active;
 	 * otherwise both cells must have actnum above 0.
 	 */
 	private boolean checkConnect(int i, int j, int i2, int j2) {

 		//TODO add border pressures
 		if( i2> NX - 1 || j2 > NY-1) {
 			if( actnum[i][j] > 0. ) {
 				return true;
 			}
 			else {
 				return false;
 			}
 		}
		if( actnum[i][j] > 0. && actnum[i2][j2] > 0. ) {
			return true;
		}
		return false;
	}
 	/**
 	 * Allocates on first use and copies the pressure component of fy into prespcg cell by cell.
 	 */
 	private void getPres(double[] fy)
 	{
		if(prespcg == null) prespcg = new double[NX][NY];
 		for (int i = 0; i < NX;i++) {
 			for (int j = 0; j < NY;j++) {

 				prespcg[i][j] =  fy[g.getM3rkIndex(icomponent,i,j)]; 
 			}
 		}
 	}
 	private void getTemp(double[] fy)
 	{
		// Temperature is component 0 of fy; allocated on first use.
		if(temp == null) temp = new double[NX][NY];
 		for (int i = 0; i < NX;i++) {
 			for (int j = 0; j < NY;j++) {

 				temp[i][j] =  fy[g.getM3rkIndex(0,i,j)]; 
 			}
 		}
 	}


	private void setRefDensity() {
		//TODO FIXIT:for non-single layers the depths are usefull 
		refDensity = REFDENSITY;
	}

	/**
	 * Mid-aquifer depth per cell; a top of 2000 m and thickness 70 m give 2035 m.
	 */
	private void setDepth() {
		if( depth == null) depth = new double[NX][NY];
		for (int i = 0; i < NX;i++) {
			for (int j = 0; j < NY;j++) {
				depth[i][j]  = topdepth[i][j] +  0.5*h[i][j];
			}
		}
		
	}

	/**
	 * Builds a fresh solver from the current conductances, storage, densities and pseudo sources.
	 * It sets boundary handling by the no-flow switch, reinstalls well conditions, and starts from
	 * prespcg. After at most 1000 iterations it returns the 2D pressure and writes well data and
	 * density pseudo sources back as side effects.
	 */
	private double[][] pcgpres()
 	{
 		PCG3DBand pcg = new PCG3DBand();
 		PCG3DBand.DIAGSCALE=1.;
 		PCG3DBand.DIRICHMULT=1.;

        double UNKNOWN = 1.2345e38;
 		
 		pcg.initGeometryProp(g.getNx(),g.getNy(),g.getDx(),g.getDy(),g.getOrx(),g.getOry(),
				    		conductancei,conductancej,
				    		UNKNOWN,
				    		refDensity,topdepth,h,
				    		actnum,
				    		overc_pres,
				    		density,
				    		densityPseudoSourcei ,densityPseudoSourcej,
				    		rightHandSide); 		
        // A no-flow switch of 0 selects constant-pressure initialisation; that flag is also passed
        // to initializeDirichlet.
        boolean USECONSTANTPRES = PropertyFactory.getProperty(AquiferProperties.ISWITCH_NOFLOWBC).getDefaultvalue() == 0.;
		if( USECONSTANTPRES) {
 		pcg.initializeValPressure(1.);
		}
		else {
			 pcg.initializeValPressure2(1.);
		}

        pcg.setDefaultvalue(0.);
        

        // Discharge mode is set only when checkInactive is false: 2 when the pressure-calculation
        // switch is 0, else 1.
        boolean checkinactive = g.getWpContainer().checkInactive();
        if( !checkinactive ) {
        	if( PropertyFactory.getProperty(AquiferProperties.ISWITCH_PRESSURE_CALC).getDefaultvalue()==0.) {
        		calcmode = 2;
        	}
        	else {
        		calcmode = 1;
        	}
            g.getWpContainer().setDischargeMode(calcmode);
        }
 		
       //TODO : fixit gpp clear, otherwise F* makes weird stuff with double initialization of WEll BC

         	gpp.getBcContainer().clear();
          	g.getWpContainer().initializeWellBC(gpp,1); //dischargemode depends on injection rate in well

        pcg.initBCPressure(gpp.getBcContainer());
        
        //TODO SIMPLIFYFIELD FIRST TEST
        pcg.initializeDirichlet(null,USECONSTANTPRES);
        System.out.println(" number of equations after setting dirichlet :" +g.getNx());
        pcg.initializeDefaultValue();

        
        
        pcg.setDefaultvalue(0.);
 		
 		pcg.setupstartvalue(prespcg);

 		pcg.doPCG(1000,1);
 		System.out.println("ready");

 		double p[][] = pcg.getValues(0,false);
 		// This local array shadows the field of the same name and holds the 3D result used only
 		// for well data.
 		double prespcg[][][] = null;
 		prespcg = pcg.getValues(false, prespcg);
 		pcg.getCalculatedWellData(gpp.getBcContainer(),g.getWpContainer(),prespcg);
 		pcg.get2DDensityPseudoSource(densityPseudoSourcei,densityPseudoSourcej);
 		System.out.println("ready");
 		return p;
 	}
 	/**
 	 * Central difference over two cells on interior cells only, divided by porosity times
 	 * net-to-gross. For example, txf-txb=-2 gives a positive velx proportional to conduc*OVERDX.
 	 */
 	public void iterateVelSteadyState()
 	{
		velx = g.getVelx();
		vely = g.getVely();
 		double txf,txb,tyf,tyb;
    	
		for (int i = 1; i < NX-1; ++i) {
			for (int j = 1; j < NY-1; ++j) {
				//TODO this is onesided at borders

				txb = pres[i-1][j];
				tyb = pres[i][j-1];
				txf = pres[i+1][j];
				tyf = pres[i][j+1];
				double conduc = getConduc(i,j,this.permx);
				velx[i][j] = -0.5 *OVERDX * conduc * (txf-txb)* 
						(1.0/(porosity[i][j]*ng[i][j]));
							
				conduc = getConduc(i,j,this.permy);
				vely[i][j] = -0.5 *OVERDY * conduc * (tyf-tyb)*
						(1.0/(porosity[i][j]*ng[i][j]));
			}
		}
		g.setVelx(velx);
		g.setVely(vely);
		
 	}	
	/**
	 * Every cell starts at zero velocity and balance, and inactive cells stay zero. Explicit mode
	 * reads pressures from fy; at the last row or column the forward neighbour is the cell itself,
	 * giving zero flow across that face. PCG mode uses prespcg and also sums the four face fluxes
	 * into massbal.
	 */
	private void updatevel(double[] fy)
 	{
		velx = g.getVelx();
		vely = g.getVely();
 		double txf,tyf,t;
 		
		boolean ok;

		
		for (int i = 0; i < NX; ++i) {
			for (int j = 0; j < NY; ++j) {
				velx[i][j] = 0.;
				vely[i][j] = 0.;
				massbal[i][j] = 0.;
				ok = (actnum[i][j] > 0. );
				if( ok ) {
				if( !usepcg ) {
					t = fy[g.getM3rkIndex(icomponent,i,j)] ;
					if(i<NX-1) {
						txf = fy[g.getM3rkIndex(icomponent,i+1,j)] ;
					}
					else {
						txf = t;//other possibility conductivity * value of BC
					}
					if(j<NY-1) {
						tyf = fy[g.getM3rkIndex(icomponent,i,j+1)] ;
					}
					else {
						tyf = t;
					}
				}
				else { 
					t = prespcg[i][j];
					tyf=t;
					txf=t;
					double txb=t,tyb=t;
					if( i < NX-1) {
						txf = prespcg[i+1][j];
						massbal[i][j] +=  (conductancei[i][j]*(txf-densityPseudoSourcei[i][j] - t));
					}
					if( j < NY-1) {
						tyf = prespcg[i][j+1];
						massbal[i][j] +=  (conductancej[i][j]*(tyf-densityPseudoSourcej[i][j]-t));
					}
					if( i > 0) {
						txb = prespcg[i-1][j];
						massbal[i][j] +=  (conductancei[i-1][j]*(txb+densityPseudoSourcei[i-1][j]-t));
					}
					if( j > 0) {
						tyb = prespcg[i][j-1];
						massbal[i][j] +=  (conductancej[i][j-1]*(tyb+densityPseudoSourcej[i][j-1]-t));
					}
					massbal[i][j] *= 3600; //watch this
					
				}
				velx[i][j] = 0.;
				if( ok ) {
					// Velocity comes from the forward face flux over face area times porosity and
					// net-to-gross. For conductancei=2, txf-t=-1, no pseudo source, DY=100,
					// porosity 0.2 and ng 1, it gives 2/20=0.1.
					velx[i][j] =
							-( conductancei[i][j]*(txf-densityPseudoSourcei[i][j] - t))/
							(DY*porosity[i][j]*ng[i][j]) ;
				}
				vely[i][j] = 0.;
				if( ok ) {
					vely[i][j] = 
							-( conductancej[i][j]*(tyf-densityPseudoSourcej[i][j]-t))/
							(DX*porosity[i][j]*ng[i][j]);
				}
				}
				
			}
		}
		g.setVelx(velx);
		g.setVely(vely);
		
 	}
	@Override
	public void f(double[] fy) {
		
		// Temperature is updated before viscosity so density and viscosity use current
		// temperatures.
		if( firstpassafterprepf ) {
			//update before calc pressureconductance
			super.updateModelledTemperature(fy);
			
	    	prespcg = updateConducViscosity(fy);
			firstpassafterprepf=false;
		}
		// Velocities are computed before super.f, which uses them for temperature transport.
		updatevel(fy);
        //// should be done in updateModelledviscosity  ////////
		super.f(fy);
		//////////
		
        for (int i = 0; i < NX;i++) {
   			for (int j = 0; j < NY;j++) {
   				pres[i][j]=0.;
   			}
        }
		double rxf=1.,rxb=1.,ryf=1.,ryb=1.;
		g.getFaultCells();
		CellBC cbc = null;
 		// In PCG mode this block is skipped, so pres stays zero and the integrator leaves pressure
 		// unchanged.
 		if( !usepcg ) {
			for (int i = 0; i < NX;i++) {
				for (int j = 0; j < NY;j++) {
					cbc = cellBC[i][j];
					int ncount = g.getM3rkIndex(icomponent,i,j);
					double t = fy[ncount];
					double txf= gpp.getDefaultvalue(); //TODO Specific values for BC
					double txb= gpp.getDefaultvalue();
					double tyf= gpp.getDefaultvalue();
					double tyb= gpp.getDefaultvalue();
					// Clamping at the lower border reuses the cell's own forward conductance for
					// the missing backward face, paired with the default boundary pressure in txb.
					int ib = Math.max(0, i-1);
					int jb = Math.max(0, j-1);

					if(i != 0 ) {
						txb = fy[g.getM3rkIndex(icomponent,i-1,j)] ;
					}
					if(j != 0 ) {
						tyb = fy[g.getM3rkIndex(icomponent,i,j-1)] ;

					}
					if(i != NX-1 ) {
						txf = fy[g.getM3rkIndex(icomponent,i+1,j)] ;
					}
					if(j != NY-1  ) {
						tyf = fy[g.getM3rkIndex(icomponent,i,j+1)] ;
					}

					if (cbc != null ) {
						// A boundary of type 0 holds the cell: its rate is zero.
						if( cbc.getTypes()[0] != null) //anything
						{
							pres[i][j] = 0.;
						}
						else
						{
							if(cbc.getTypes()[1] !=  null) {
								// Flux boundaries set a ghost pressure so the face carries the
								// given value; a larger conductivity gives a smaller offset from
								// t.
								txb = t + cbc.getTypes()[1].getValue() * DX / (RATIOPERMX * getConduc(i,j,permx)*rxb);
							}
							if(cbc.getTypes()[3] !=  null) {
								tyb = t + cbc.getTypes()[3].getValue() * DY / (RATIOPERMY*getConduc(i,j,permy)*ryb);
							}
							if(cbc.getTypes()[2] !=  null) {
								txf = t + cbc.getTypes()[2].getValue() * DX / (RATIOPERMX*getConduc(i,j,permx)*rxf);
							}
							if(cbc.getTypes()[4] !=  null) {
								tyf = t + cbc.getTypes()[4].getValue() * DY / (RATIOPERMY*getConduc(i,j,permy)*ryf);
							}
							//TODO : FIXIT on boundaries is the overpres constant? 
							//TODO : take into account specific overpres for each cell?
							pres[i][j]  = overc_pres[i][j] * 
									(conductancei[i][j]*(txf  -t)
							     - conductancei[ib][j]*(t-txb)
							     + conductancej[i][j]*(tyf  -t)
							     - conductancej[i][jb]*(t-tyb));
							// Type 7 is a source per unit volume, multiplied by the cell volume
							// h*dx*dy before storage scaling.
							if(cbc.getTypes()[7] != null) {

								double q =cbc.getTypes()[7].getValue();
								q *= h[i][j]*g.getDx()*g.getDy();
								pres[i][j] +=  overc_pres[i][j]*q;
							}
							// Type 8 overrides all other terms and fixes the cell.
							if(cbc.getTypes()[8] != null) {
								pres[i][j]  = 0.;
							}
						}
					} else {
						pres[i][j]  =  overc_pres[i][j] *
								(conductancei[i][j]*(txf-t)
								 - conductancei[ib][j]*(t-txb)
								 + conductancej[i][j]*(tyf-t)
								 - conductancej[i][jb]*(t-tyb));
					}//if
				}//ny
			}//nx
 		}

		// initialize
		for (int i = 0; i < NX;i++) {
			for (int j = 0; j < NY;j++) {
				int ncount = g.getM3rkIndex(icomponent,i,j);
				M3rk.ty[ncount] = 0.;
				fy[ncount] = 0.;
			}
		}
		
		double maxdt = 0. ;
		for (int i = 0; i < NX;i++) {
			for (int j = 0; j < NY;j++) {
				if (Math.abs(pres[i][j]) > maxdt) maxdt = Math.abs(pres[i][j]);
				int ncount = g.getM3rkIndex(icomponent,i,j);
				fy[ncount] = pres[i][j];
				M3rk.ty[ncount] = fy[ncount];
			}
		}
		// Progress is printed every 100 evaluations, with the largest absolute pressure rate.
		if (M3rk.info[4]%100==0){
		System.out.println(" f(   PRESSURE)  + time " + (m3rk.x/m3rk.fys) +
				"  " + fy.length + "  " + 
						m3rk.getGeom().maxnodes
					+ "   max DTdt : " + maxdt);
		if (Double.isNaN(m3rk.x)) System.out.println("shoould not reach this");
		
		}

	}

	/**
	 * Both geometry-update hooks do nothing for the pressure component.
	 */
	@Override
	public void updategeom(double timepres, double dtsec) {
	}

	@Override
	public void updategeomm3rk(double timepres, double dtsec) {
	}
	/**
	 * Only in PCG mode: the solved pressure goes to ModelRealisation.geotherm and the
	 * model-pressure grid. The descending loop lets each face average use two values not yet
	 * averaged, since cell i is only overwritten when the loop reaches i-1.
	 */
	@Override
	public void finfinish() {
		double[][] modelpres = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE));
		if( usepcg) {
			for (int i = 0; i < NX;i++) {
				for (int j = 0; j < NY;j++) {
					int ncount = g.getM3rkIndex(icomponent,i,j);
					ModelRealisation.geotherm[ncount] = prespcg[i][j];
					modelpres[i][j] = prespcg[i][j];
				}
			}
			for (int i = NX-1; i >= 0; i--) {
				for (int j = NY-1; j >= 0; j--) {
					if( i < NX-1 ) { 
						velx[i+1][j] = .5*(velx[i+1][j]+velx[i][j])/h[i][j];
					}
					if( j < NY-1 ) {
						vely[i][j+1] = .5*(vely[i][j+1]+vely[i][j])/h[i][j];
					}
				}
			}
		}
	}
	
    /**
     * Test driver: sets temperatures and permeabilities, builds a grid with both components, and
     * adds two of the four wells built. It then steps time from 0 to 50 in steps of 5, eleven
     * outputs, and prints viscosities at production and injection temperature.
     */
    public static void main(String[] args) {
    	M3rk m = new M3rk(1e-3);
    	FtoolGrid2DregularGAPres ftool = new FtoolGrid2DregularGAPres(m);

    	String dir="C:\\Users\\Public\\wees\\data\\tests\\aquifer\\";
    	//DATA
    	double temperature=57.6;
    	double temperatureinjection=30.1;
    	double starttime=0.;
    	double initialpressure = 0.;
    	
    	AquiferProperties.instantiateProperties(2);
    	Property pmodel = PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
    	pmodel.setDefaultvalue(temperature);
    	Property pinitial = PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
    	pinitial.setDefaultvalue(temperature);
    	GAPropertiesTemp gp = new GAPropertiesTemp(pmodel,pinitial);
    	pmodel = PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE);
    	pmodel.setDefaultvalue(0.);
    	pinitial = PropertyFactory.getProperty(AquiferProperties.IINITIALPRESSURE);
    	pinitial.setDefaultvalue(0.);
    	double permeability = 500.;
    	Property perm = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI);
    	perm.setDefaultvalue(permeability);
    	perm = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYJ);
    	perm.setDefaultvalue(permeability);
    	perm = PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYK);
    	perm.setDefaultvalue(permeability);


    	GAPropertiesPres gpp = new GAPropertiesPres(pmodel,pinitial);
    	ModelComponentContainer mcc = new ModelComponentContainer();
    	mcc.add(gp);
    	mcc.add(gpp);
    	double thickness=70.;
    	Grid2Dregular g = new Grid2Dregular(mcc,starttime,0,0,100,100,50,50,thickness);
    	PropertyFactory.updateGeometry( g );
    	g.initializeValues();

    	double volrate=137.5;//m3/hour
    	//welldiameter
    	double welldiam=8;
    	// Rates in m3/hour over 3600 give m3/s, 137.5/3600 being about 0.0382. The radius argument
    	// is 0.5*8*2.56*0.01, which is 0.1024.
    	WellPerforation wp1 = new WellPerforation(1500,2500,volrate/3600.,temperatureinjection,
    			60.,0.5*welldiam*2.56*0.01,g);
    	WellPerforation wp2 = new WellPerforation(3500,2500,-volrate/3600.,-1,-40.,0.5*welldiam*2.56*0.01,g);
        WellPerforation wp3 = new WellPerforation(3800,2500,volrate/3600.,temperatureinjection,60.,0.5*welldiam*2.56*0.01,
        		g);
    	WellPerforation wp4 = new WellPerforation(2500,2200,-volrate/3600.,-1,-40.,0.5*welldiam*2.56*0.01,g);
    	g.addWellPerforation(wp1);
        g.addWellPerforation(wp2);

    	// Well conditions are installed for temperature and pressure before velocities and grid
    	// boundaries are set up.
    	g.getWpContainer().initializeWellBC(gp,g.getNz());  //dischargemode depends on injection
    														// rate in well
    	g.getWpContainer().initializeWellBC(gpp,g.getNz());//dischargemode depends on injection
    														// rate in well
        g.calculateVelfromWP(1);
        
    	g.initializeBC();
    	
    	g.setUseVelocities(true);    	
    	m.addftool(ftool);
    	
    	Step s = new Step();

    	for(int it=0;it<=50;it+=5) {
    		s.update(g,g.timepres, it, it, ftool.id);
    		m.dostepForward(s,g);
    		System.out.println("PRES at time : " +  it);
    		//TMP
    		g.output(0, (it==0), dir+"temp" + it,0);
    		g.output(ftool.icomponent, (it==0), dir+"pres" + it,0);
    		//TMP
    		
            g.outputWells(mcc.size(),(it==0),it,ftool.viscosity, ftool.salinity, ftool.totalpres );
       	   	 
 		   PropertyFactory.outputGrid(PropertyFactory.getProperty(AquiferProperties.IVISCOSITY), dir,
		 				"viscosity" + it,0);
 		   PropertyFactory.outputGrid(PropertyFactory.getProperty(AquiferProperties.ICALC_P_CONDUCTANCEI), dir,
			 				"conductancei" + it,0);
    		
    	}
    	g.outputWells2File( dir);
        double depth =  PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH).getDefaultvalue()+
        		0.5*thickness;
        // Mid-depth times 9.8 is used as the pressure for the viscosity checks below.
        double presProp = depth * 9.8;// pressure in bar
        double salinity = PropertyFactory.getProperty(AquiferProperties.IWATERSALINITY).getDefaultvalue();
        double visc = TnoWaterProperties.Viscosity(presProp*1e5,temperature,salinity*1e-6);
       	System.out.println("--------------------------");
        System.out.println("production pressure[bar], salinity[ppm], visocity [Poise] : " +
        		presProp + ", "
        		+ salinity + ", "
        		+  visc);
        visc = TnoWaterProperties.Viscosity(presProp*1e5,temperatureinjection,salinity*1e-6);
        System.out.println("injection pressure[bar], salinity[ppm], visocity [Poise] : " +
        		presProp + ", "
        		+ salinity + ", "
        		+  visc);
       	System.out.println("--------------------------");
        
    	
    }
	
}
