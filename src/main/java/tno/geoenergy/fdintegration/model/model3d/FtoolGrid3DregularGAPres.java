/*
 * Computes the pressure part of a coupled fluid-flow and heat model on a regular 3D grid, on top
 * of the temperature tool it extends. prepf binds the pressure slice of the grid values and loads
 * porosity, thickness, permeability, activity, connection and fluid arrays from PropertyFactory,
 * then derives storage factors and cell depths. The first f call after prepf refreshes viscosity
 * and density from the state, rebuilds face conductances and, when the steady-state switch is on,
 * solves pressure with a banded PCG solver. Every f call then turns pressure into cell velocities
 * and mass balances, stored on the grid before the parent's temperature derivatives run, and
 * writes the pressure derivatives, which stay zero in PCG mode. Grid handling has a plain i±1
 * branch and a branch driven by neighbour-index arrays, chosen by the IMASKGEOM property;
 * finfinish publishes the solved pressure and centres the velocities.
 */
package tno.geoenergy.fdintegration.model.model3d;

import java.util.Random;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;
import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.CellBC;
import tno.geoenergy.fdintegration.model.GAPropertiesPres;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelGrid;
import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.fdintegration.model.model2d.FtoolGrid2DregularGAPres;
import tno.geoenergy.fdintegration.model.model2d.Grid2Dregular;
import tno.geoenergy.pcg.PCG3DBand;
import tno.geoenergy.pcg.PCG3DBandEclipse;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/**
 * NX, NY, NZ, DX, DY, the grid g, m3rk and the velocity arrays come from the parent class; prepf
 * must run before f or the update methods, since every array they index is loaded there.
 */
public class FtoolGrid3DregularGAPres extends FtoolGrid3DregularGATemp {
	
	/**
	 * Horizontal anisotropy ratio; both RATIOPERMX and RATIOPERMY are its square root, so with 1
	 * the flux boundary terms in f are unscaled, and a ratio of 4 would give 2 for each.
	 */
	final static double RATIOPERMXY=1.;
	final static double RATIOPERMX= Math.sqrt(RATIOPERMXY);
	final static double RATIOPERMY= Math.sqrt(RATIOPERMXY);
	/**
	 * Constant that setRefDensity copies into refDensity, which pcgpres hands to the solver.
	 */
	final static double REFDENSITY=1000.;
	
	boolean useWPpressure=false;
	/**
	 * Per-cell multipliers on conductivity in getConducXY and getConducZ; both update methods
	 * reset every entry to 1 before building conductances.
	 */
	double[][][] ranFactors=null;
	double[][][] pres=null; // ToDo : make sure these save in output
	/**
	 * Boundary-condition records per cell, taken from the grid in prepf and read only by the
	 * finite-difference branch of f.
	 */
	CellBC[][][] cellBC=null;
	GAPropertiesPres gpp;
	
	// Pcg Stuff
	// Model Properties
	double c_pres=1.E-9;
	/**
	 * Per-cell inverse storage 1/(c·porosity·1e5·h·dx·dy) from prepf; f multiplies the summed face
	 * fluxes by it to get a pressure rate, and the PCG solver receives it too.
	 */
	double[][][] overc_pres=null;
	
	double[][][] permx=null;
	double[][][] permy=null;
	double[][][] permz=null;
	double[][][] massbal=null;
	
	double[][][] actnum=null;
	double[][][] ng=null;
	/**
	 * Conductance of the face between a cell and its i+1, j+1 or k+1 neighbour; the backward face
	 * of cell i is read at index i−1. Zero means no flow across that face.
	 */
	double[][][] hconductancei=null;
	double[][][] hconductancej=null;
	double[][][] hconductancek=null;
	/**
	 * Neighbour index arrays for the IMASKGEOM grid: a plus-array entry counts as a connection
	 * when positive, a min-array entry when non-negative, and the value is the neighbour's index
	 * along that axis.
	 */
	double[][][] connectxmin=null;
	double[][][] connectxplus=null;
	double[][][] connectymin=null;
	double[][][] connectyplus=null;
	double[][][] connectzmin=null;
	double[][][] connectzplus=null;

	/**
	 * Activity mask that selects cells in updatevelEclipse; it goes with the *_temp connection
	 * arrays to the PCG3DBandEclipse solver.
	 */
	double[][][] actnumflow=null;
	double[][][] connectxmin_temp=null;
	double[][][] connectxplus_temp=null;
	double[][][] connectymin_temp=null;
	double[][][] connectyplus_temp=null;
	double[][][] connectzmin_temp=null;
	double[][][] connectzplus_temp=null;
	
	double[][][] porosity=null;
	double[][][] h= null;
	double[][] topdepth=null;	
	double[][][] reftemp=null;
	// calculated Model Properties 
	double[][][] temp=null;
	public double[][][] viscosity=null;
	public double[][][] density=null;
	public double[][][] densityPseudoSourcei=null;
	public double[][][] densityPseudoSourcej=null;
	public double[][][] densityPseudoSourcek=null;
	
	
	public double  refDensity;
	public double[][][] rightHandSide;
	/**
	 * Cell depth from setDepth: top depth minus half the first layer, plus the running sum of
	 * layer thicknesses. Example: top 2000 and layers of 5 give 2002.5, 2007.5, 2012.5.
	 */
	public double[][][] depth;
	public double[][][] initialtemp=null;
	/**
	 * Depth times 0.1 plus the state pressure, set in the update methods and fed to the viscosity
	 * and density functions.
	 */
	public double[][][] totalpres=null;
	/**
	 * Pressure grid shared by getPres, the solver and updatevel: it receives the state pressure,
	 * is the PCG start value and is overwritten with the PCG result.
	 */
	double[][][] prespcg=null;
	/**
	 * Static, so the final pressure written by finfinish is shared by all instances.
	 */
	static double[][][] modelpres=null;
	public double salinity ; // ToD0: Add to input file
	boolean update_viscosity=true;
	private int calcmode; //well boundary mode
	/**
	 * Index of pressure among the grid components and in the state vector; temperature is read as
	 * component 0.
	 */
	private int icomponent=1;
	
	
	private final double LMULTFD= 1.; // scales deltax for Dirichlet conditions (use 1.5 /2  /3 for changing resolution)
	private final double LMULTPCG=1.; // scales deltax and deltay for Dirichlet conditions (use 1.5 /2  /3 for changing resolution nodes are added on sides of grid copied from first row / last row)
	/**
	 * Set by prepf so that the next f rebuilds conductances and solves pressure once; f clears it,
	 * so later calls reuse the stored conductances and pressure.
	 */
	boolean firstpassafterprepf=false;
	/**
	 * Set in prepf from ISWITCH_STEADYSTATE being positive: pressure then comes from pcgpres and
	 * its integrated derivative is held at zero; otherwise f computes an explicit derivative.
	 */
	boolean usepcg=true ;
	/**
	 * The id set here is what the drivers pass to Step to address this tool.
	 */
	public FtoolGrid3DregularGAPres(M3rk m3rk){
		super(m3rk);
		id="grid3dregular_pres";	
		this.m3rk=m3rk;
	}
	
	/**
	 * Multiplies the storage factor of edge cells by LMULT once per lateral edge they touch, so
	 * corners get LMULT squared: with 2, an edge cell gets ×2 and a corner ×4. With both constants
	 * at 1 nothing changes; it must run after overc_pres is filled.
	 */
	private void scaleOvercpres(){
		double LMULT=1.;
		if (usepcg){
			LMULT=LMULTPCG;
		}else{
			LMULT=LMULTFD;
		}
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					if ((i==0||i==NX-1))
							overc_pres[i][j][k]*=LMULT;
					if ((j==0||j==NY-1))
						overc_pres[i][j][k]*=LMULT;
			}
		}
		}
	}
	
	/**
	 * Border cells in i and j stay 1; interior cells get 10^(3u−2) for uniform u, capped at 1.
	 * Example: u = 0.5 gives about 0.316, and any u from 2/3 up gives 1, so about a third of
	 * interior cells keep 1 and the rest fall between 0.01 and 1. A new unseeded Random is made
	 * each call.
	 */
	public double[][][] getRanFactors(){
		if (ranFactors==null){
			ranFactors=new double[NX][NY][NZ];
		}
		Random ran=new Random();
		
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
						ranFactors[i][j][k]=1.;
				}
			}
		}
		for (int i=1;i<NX-1;i++){
			for (int j=1;j<NY-1;j++){
				for (int k=0;k<NZ;k++){
					ranFactors[i][j][k]= Math.pow(10, 3.*(ran.nextDouble())-2.);
					if (ranFactors[i][j][k]>1.){
						ranFactors[i][j][k]=1.;
					}
				}
			}
		}
		return ranFactors;
	}
	
	/**
	 * Sets every factor in the half-open box [iStart,iEnd)×[jStart,jEnd)×[kStart,kEnd) to d,
	 * allocating on first use; the bounds must lie within the grid.
	 */
	private double[][][] getRanFactors(double d,int iStart,int iEnd,int jStart,int jEnd,int kStart,int kEnd){
		if (ranFactors==null){
			ranFactors=new double[NX][NY][NZ];
		}
		for (int i=iStart;i<iEnd;i++){
			for (int j=jStart;j<jEnd;j++){
				for (int k=kStart;k<kEnd;k++){
						ranFactors[i][j][k]=d;
				}
			}
		}
		return ranFactors;
	}
	
	/**
	 * The parent's preparation runs first so the grid and sizes are ready; each array below is
	 * replaced by what PropertyFactory.getValues returns for its property, with the current array
	 * passed in.
	 */
	@Override
	public void prepf() {
		super.prepf();
		firstpassafterprepf=true;
		// gpp and pres both refer to component icomponent, so the derivative written by f lands in
		// the pressure slice.
		gpp=(GAPropertiesPres) m3rk.getGeom().getGpContainer().getModelComponent(icomponent);
		g=(Grid3Dregular) m3rk.getGeom();
		pres=g.getValues()[icomponent];

		cellBC=g.getBC(gpp);
	
		double switch_use_pcg=PropertyFactory.getProperty(AquiferProperties.ISWITCH_STEADYSTATE).getDefaultvalue();
		this.usepcg=switch_use_pcg>0;
		// The storage capacity read into this local is the one used for overc_pres below.
		double c_pres =PropertyFactory.getProperty(AquiferProperties.ISTORAGECAPACITY).getDefaultvalue();
		overc_pres=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_OVERC), overc_pres);
		porosity = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPOROSITY), porosity);
		h = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ITHICKNESS), h); 
		ng = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ING), ng);		
		ranFactors = PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_RANFACTORS), ranFactors);
		
		actnum=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUM), actnum);
		actnumflow=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IACTNUMFLOW), actnumflow);//for eclipse grid
		connectxmin=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTXMIN), connectxmin);//for eclipse grid
		connectxplus=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTXPLUS), connectxplus);//for eclipse grid
		connectymin=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTYMIN),connectymin);//for eclipse grid
		connectyplus=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTYPLUS), connectyplus);//for eclipse grid
		connectzmin=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTZMIN), connectzmin);//for eclipse grid
		connectzplus=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTZPLUS), connectzplus);//for eclipse grid

		connectxmin_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTXMINTEMP), connectxmin_temp);//for eclipse grid
		connectxplus_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTXPLUSTEMP), connectxplus_temp);//for eclipse grid
		connectymin_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTYMINTEMP),connectymin_temp);//for eclipse grid
		connectyplus_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTYPLUSTEMP), connectyplus_temp);//for eclipse grid
		connectzmin_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTZMINTEMP), connectzmin_temp);//for eclipse grid
		connectzplus_temp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICONNECTZPLUSTEMP), connectzplus_temp);//for eclipse grid

		totalpres=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_TOTALPRES), totalpres);
		topdepth=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IAQUIFERDEPTH));
		// Edge rows and columns of the top depth take their inward neighbour's value, the j copy
		// overriding the i copy at corners; this needs NX and NY of at least 2.
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				  if (i==0) topdepth[i][j]= topdepth[i+1][j];
				  if (i==NX-1) topdepth[i][j]= topdepth[i-1][j];
				  if (j==0) topdepth[i][j]= topdepth[i][j+1];
				  if (j==NY-1) topdepth[i][j]= topdepth[i][j-1];				  
			}
		}
		salinity =PropertyFactory.getProperty(AquiferProperties.IWATERSALINITY).getDefaultvalue();
		initialtemp= PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE), initialtemp);
		reftemp=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE), reftemp);
		viscosity=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IVISCOSITY), viscosity);
		density=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITY), density);
	    refDensity=PropertyFactory.getProperty(AquiferProperties.IREFDENSITY).getDefaultvalue();
	

		this.rightHandSide=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IRHS), rightHandSide);
		densityPseudoSourcei=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITYPSEUDOSOURCEI), densityPseudoSourcei);
		densityPseudoSourcej=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITYPSEUDOSOURCEJ), densityPseudoSourcej);
		densityPseudoSourcek=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IDENSITYPSEUDOSOURCEK), densityPseudoSourcek);

		
		this.hconductancei=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_CONDUCTANCEI), hconductancei);
		this.hconductancej=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_CONDUCTANCEJ), hconductancej);
		this.hconductancek=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.ICALC_P_CONDUCTANCEK), hconductancek);

		// Example: c 1e-9, porosity 0.2, h 5, dx and dy 100 give a denominator of exactly 1, so
		// overc_pres is 1.
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					this.overc_pres[i][j][k]=1./(c_pres*porosity[i][j][k]*1.E5*h[i][j][k]*g.getDx()*g.getDy());
				}
			}
		}
		scaleOvercpres();
		permx=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYI), permx);
		permy=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYJ), permy);
		permz=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IPERMEABILITYK), permz);
		massbal=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IOUTPUTMASSBAL), massbal);
		
		// Pseudo-source terms start at zero here; updatevel and the PCG solver both read these
		// arrays.
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					densityPseudoSourcei[i][j][k]=0;
					densityPseudoSourcej[i][j][k]=0;
					densityPseudoSourcek[i][j][k]=0;
				}
			}
		}
		// When the grid drives velocities, this tool shares the grid's velocity arrays.
		if (g.isUseVelocities()){
			this.velx=g.getVelx();
			this.vely=g.getVely();
			this.velz=g.getVelz();			
		}
		// setDepth needs topdepth and h, both loaded above.
		this.setDepth();
		this.setRefDensity();
	}
	
	/**
	 * Horizontal conductivity: random factor × permeability × ng × 1e5, divided by a fixed
	 * constant and the cell viscosity; getConducZ is the same without ng. Viscosity must be
	 * non-zero.
	 */
	private double getConducXY(int i,int j, int k,double[][][] perm){
		double result=0;
		result=ranFactors[i][j][k]*perm[i][j][k]*ng[i][j][k]*1.E5/(1.0132502738308866E15*viscosity[i][j][k]);
		return result;
	}
	
	private double getConducZ(int i,int j, int k,double[][][] perm){
		double result=0;
		result=ranFactors[i][j][k]*perm[i][j][k]*1.E5/(1.0132502738308866E15*viscosity[i][j][k]);
		return result;
	}
	
	/**
	 * Refreshes fluid properties from the state vector, rebuilds face conductances on the full
	 * grid using actnum and, in PCG mode, solves pressure; returns prespcg, which without PCG is
	 * just the copy made by getPres.
	 */
	public double[][][] updateConducViscosityRegular(double[] fy){
		this.ranFactors=getRanFactors(1.,0,NX,0,NY,0,NZ);
		// Each switch is on only when its default value is exactly 1.
		boolean updateviscosity=PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_VISCOSITY).getDefaultvalue()==1.;
		boolean updateDensity=PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_DENSITY).getDefaultvalue()==1.;	
		// get pressure and temperature
		this.getPres(fy);
		this.getTemp(fy);
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				// Depth starts half a first layer above topdepth and grows by each layer's
				// thickness, as in setDepth.
				double depth=(topdepth[i][j]-0.5*h[i][j][0]);
				for (int k=0;k<NZ;k++){
					depth+=h[i][j][k];
					int ncount=g.getM3rkIndex(icomponent, i, j, k);
					totalpres[i][j][k]=depth *0.1+fy[ncount];
					if (updateviscosity){
						// Viscosity uses the model reference temperature while density uses the
						// current temperature from getTemp; pressure is passed times 1e5 and
						// salinity times 1e-6.
						double visc=TnoWaterProperties.Viscosity(totalpres[i][j][k]*1.E5,reftemp[i][j][k],salinity*1.E-6);
						viscosity[i][j][k]=visc;
					}
					if (updateDensity){
						double dens=TnoWaterProperties.Density(totalpres[i][j][k]*1.E5,temp[i][j][k],salinity*1.E-6);
						density[i][j][k]=dens;
					}		
				}
			}
		}
		
		
		double conduc=0.;
		double kh1=0.;
		double kh2=0.;
		double dl1=0.;
		double dl2=0.;
		double c2;
		double thickness;
		double LMULT=1.0;

		if (usepcg){
			LMULT=LMULTPCG;
		}else{
			LMULT=LMULTFD;
		}

		boolean ok=false;
		// Each forward face gets the harmonic mean c = 2·w·kh1·kh2/(kh1·dl1 + kh2·dl2), w being
		// the face width. Example: w 100, kh1 2, kh2 1, dl1 = dl2 = 100 give 400/300 ≈ 1.33; equal
		// kh gives w·kh/dl.
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					ok=checkConnect(i,j,k,i+1,j,k);
					if (ok){
						thickness=h[i][j][k];
						conduc=getConducXY(i,j, k, this.permx);
						// above conductivity includes perm
						kh1=thickness*conduc;
						dl1=g.getDx();
						// Edge cells have their length scaled by LMULT.
						if (i==0||i==NX-1){
							dl1*=LMULT;
						}	
						dl2=g.getDx();
						if (i<NX-1){
							thickness=h[i+1][j][k];
							conduc=getConducXY(i+1,j, k, this.permx);
							kh2=thickness*conduc;
							if (i==NX-2){
								dl2*=LMULT;
							}
						}else{
							// At i = NX−1 checkConnect still reports a connection for an active
							// cell, so the outward face uses the cell's own kh, giving c =
							// 2·w·kh1/(dl1 + dl2).
							kh2=kh1;
						}
						c2=2*g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
						hconductancei[i][j][k]=c2;
					}else{
						hconductancei[i][j][k]=0;
					}
					ok=checkConnect(i,j,k,i,j+1,k);
					if (ok){
						thickness=h[i][j][k];
						conduc=getConducXY(i,j, k, this.permy);
						kh1=thickness*conduc;
						
						dl1=g.getDy();
						if (j==0||j==NY-1){
							
							dl1*=LMULT;
						}	
						dl2=g.getDy();
						if (j<NY-1){
							thickness=h[i][j+1][k];
							conduc=getConducXY(i,j+1, k, this.permy);
							kh2=thickness*conduc;
							if (j==NY-2){
								dl2*=LMULT;
							}	
						}else{
							kh2=kh1;
						}
						c2=2*g.getDx()*kh1*kh2/(kh1*dl1+kh2*dl2);
						hconductancej[i][j][k]=c2;
					}else{
						hconductancej[i][j][k]=0;
					}
					// Vertical faces take dx·conductivity as kh and layer thicknesses as lengths,
					// then multiply by 2·dy, giving area dx·dy over the mean thickness;
					// checkConnect returns false past layer NZ−1, so that layer's forward face
					// stays zero.
					ok=checkConnect(i,j,k,i,j,k+1); // Add option of active below connectivity
					if (ok){
						thickness=h[i][j][k];
						kh1=g.getDx()*getConducZ(i,j, k, this.permz);
						dl1=thickness;
						if (k<NZ-1){
							thickness=h[i][j][k+1];
							kh2=g.getDx()*getConducZ(i,j, k+1, this.permz);
							dl2=thickness;
						}else{
							kh2=kh1;
							dl2=dl1;
						}
						c2=2*g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
						hconductancek[i][j][k]=c2;
					}else{
						hconductancek[i][j][k]=0;
					}
				}
			}
		}
		// The solve starts from prespcg as filled by getPres.
		if (usepcg){
			this.prespcg=pcgpres();
		}
		return this.prespcg;
	}
	
	/**
	 * IMASKGEOM equal to 1 selects the neighbour-index arrays; otherwise neighbours are the
	 * adjacent i, j, k cells filtered by actnum.
	 */
	public double[][][] updateConducViscosity(double[] fy){
		boolean isEclipseGridInput=PropertyFactory.getProperty(AquiferProperties.IMASKGEOM).getDefaultvalue()==1.;
		if (isEclipseGridInput){
			return updateConducViscosityEclipse(fy);
		}
		else{
			return updateConducViscosityRegular(fy);
		}
	}

	
	/**
	 * Same property refresh and harmonic-mean formula as the regular version, but a face exists
	 * only where the connection array holds a positive neighbour index, and that index picks the
	 * neighbour's thickness and conductivity. All three conductances are reset to 0 per cell
	 * first, so a missing connection leaves 0.
	 */
	public double[][][] updateConducViscosityEclipse(double[] fy){
		this.ranFactors=getRanFactors(1.,0,NX,0,NY,0,NZ); //no random factors
		boolean updateviscosity=PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_VISCOSITY).getDefaultvalue()==1.;
		boolean updateDensity=PropertyFactory.getProperty(AquiferProperties.ISWITCH_PTS_DENSITY).getDefaultvalue()==1.;
		// get pressure and temperature
		this.getPres(fy); //pressure
		this.getTemp(fy); //temperature
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				double depth=(topdepth[i][j]-0.5*h[i][j][0]);
				for (int k=0;k<NZ;k++){
					depth+=h[i][j][k];
					int ncount=g.getM3rkIndex(icomponent, i, j, k); //index fy for pressure
					totalpres[i][j][k]=depth *0.1+fy[ncount];
					if (updateviscosity){
						double visc=TnoWaterProperties.Viscosity(totalpres[i][j][k]*1.E5,reftemp[i][j][k],salinity*1.E-6);
						viscosity[i][j][k]=visc;
					}
					if (updateDensity){
						double dens=TnoWaterProperties.Density(totalpres[i][j][k]*1.E5,temp[i][j][k],salinity*1.E-6);
						density[i][j][k]=dens;
					}		
				}
			}
		}
		
		
		double conduc=0.;
		double kh1=0.;
		double kh2=0.;
		double dl1=0.;
		double dl2=0.;
		double c2;
		double thickness;
		double LMULT=1.0;

		if (usepcg){
			LMULT=LMULTPCG;
		}else{
			LMULT=LMULTFD;
		}
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					hconductancei[i][j][k]=0.;
					hconductancej[i][j][k]=0.;
					hconductancek[i][j][k]=0.;
					if (k==20){
						int i1=1;
					}
					int iPlusOne=(int) connectxplus[i][j][k];
					if (iPlusOne>0){
						thickness=h[i][j][k];
						conduc=getConducXY(i,j, k, this.permx);
						//above conductivity includes perm
						kh1=thickness*conduc;
						dl1=g.getDx();
						if (i==0||i==NX-1){
							dl1*=LMULT;
						}	
						dl2=g.getDx();
						if (i<NX-1){
							thickness=h[iPlusOne][j][k];
							conduc=getConducXY(iPlusOne,j, k, this.permx);
							kh2=thickness*conduc;
							if (i==NX-2){
								dl2*=LMULT;
							}
						}else{
							kh2=kh1;
						}
						c2=2*g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
						hconductancei[i][j][k]=c2;
					}
					int jPlusOne=(int)connectyplus[i][j][k];
					if (jPlusOne>0){
						thickness=h[i][j][k];
						conduc=getConducXY(i,j, k, this.permy);
						kh1=thickness*conduc;
						
						dl1=g.getDy();
						if (j==0||j==NY-1){
							
							dl1*=LMULT;
						}	
						dl2=g.getDy();
						if (j<NY-1){
							thickness=h[i][jPlusOne][k];
							conduc=getConducXY(i,jPlusOne, k, this.permy);
							kh2=thickness*conduc;
							if (j==NY-2){
								dl2*=LMULT;
							}	
						}else{
							kh2=kh1;
						}
						c2=2*g.getDx()*kh1*kh2/(kh1*dl1+kh2*dl2);
						hconductancej[i][j][k]=c2;
					}
					int kPlusOne=(int)connectzplus[i][j][k]; // ToDo: Account for values at top of active cells
					if (kPlusOne>0){
						thickness=h[i][j][k];
						kh1=g.getDx()*getConducZ(i,j, k, this.permz);
						dl1=thickness;
						if (k<NZ-1){
							thickness=h[i][j][kPlusOne];
							kh2=g.getDx()*getConducZ(i,j, kPlusOne, this.permz);
							dl2=thickness;
						}else{
							kh2=kh1;
							dl2=dl1;
						}
						c2=2*g.getDy()*kh1*kh2/(kh1*dl1+kh2*dl2);
						hconductancek[i][j][k]=c2;
					}
				}
			}
		}
		if (usepcg){
			this.prespcg=pcgpres();
		}
		return this.prespcg;
	}
	// check if cell is connected
	private boolean checkConnect(int i,int j,int k,int iNext,int jNext,int kNext){
		// If the next cell is inside the grid in i and j, it counts only when its k is in range
		// and both cells are active; past the i or j edge an active cell counts as connected,
		// giving edge cells an outward face. Example: iNext = NX with actnum 1 gives true, kNext =
		// NZ gives false.
		if ((iNext<=NX-1&&jNext<=NY-1)){
			if (kNext>NZ-1){
				return false;	
			}
			if (actnum[i][j][k]>0 && actnum[iNext][jNext][kNext]>0){
				return true;
			}
			return false;
		}else if (actnum[i][j][k]>0){
			return true;
		}
		return false;
	}
	/**
	 * Copies the pressure slots of fy into prespcg, allocating on first use; this copy is the PCG
	 * start value and the returned pressure when PCG is off.
	 */
	private void getPres(double[] fy){
		if (prespcg==null){
			prespcg=new double[NX][NY][NZ];
		}
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					prespcg[i][j][k]=fy[g.getM3rkIndex(icomponent, i, j, k)];
				}
			}
		}
	}

	/**
	 * Fills temp from component 0 of fy for the density update and prints the mean difference from
	 * 65. Example: two cells at 70 and 62 give (5 − 3)/2 = 1.
	 */
	private void getTemp(double[] fy){
		double reftemp=65.;
		double sumdt=0.;
		if (temp==null){
			temp=new double[NX][NY][NZ];
		}
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					temp[i][j][k]=fy[g.getM3rkIndex(0, i, j, k)];
					sumdt+=temp[i][j][k]-reftemp;
				}
			}
		}
		System.out.println("XXXX---------- SUMDT -------XXXX"+sumdt/(NX*NY*NZ));
	}

	
	
	/**
	 * Called last in prepf, so refDensity ends as the constant whatever IREFDENSITY held.
	 */
	private void setRefDensity(){
		refDensity=REFDENSITY;
	}
	
	private void setDepth(){
		double d=0;
		if (depth==null){
			depth=new double[NX][NY][NZ];
		}
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				d=(topdepth[i][j]-0.5*h[i][j][0]);
				for (int k=0;k<NZ;k++){
					d+=h[i][j][k];
					depth[i][j][k]=d;
				}
			}
		}
	}
	/**
	 * Builds a fresh solver each call, loads geometry, conductances, storage, density and
	 * pseudo-sources, sets boundary conditions from the wells and solves from prespcg. DIAGSCALE
	 * and DIRICHMULT are static on PCG3DBand, so setting them affects every solver instance.
	 */
	private double[][][] pcgpres(){
		boolean isEclipseGridInput=PropertyFactory.getProperty(AquiferProperties.IMASKGEOM).getDefaultvalue()==1.;
		
		double UNKNOWN=1.2345E38;
		PCG3DBand pcg;
		if (isEclipseGridInput){
			pcg=new PCG3DBandEclipse();
			PCG3DBand.DIAGSCALE=1.;
			PCG3DBand.DIRICHMULT=1.;
			PCG3DBandEclipse pcge=(PCG3DBandEclipse)pcg;
			pcge.initGeometryProp(g.getNx(), g.getNy(), g.getNz(), g.getDx(), g.getDy(), g.getOrx(), g.getOry(),
							hconductancei,hconductancej,hconductancek,UNKNOWN,refDensity,topdepth,h,actnum,overc_pres,density,
							densityPseudoSourcei, densityPseudoSourcej, densityPseudoSourcek,rightHandSide,
							connectxmin,connectxplus,connectymin, connectyplus, connectzmin, connectzplus,
							actnumflow,connectxmin_temp,connectxplus_temp,connectymin_temp, connectyplus_temp, connectzmin_temp, connectzplus_temp,actnumtemp);  
		}else{
			pcg=new PCG3DBand();
			PCG3DBand.DIAGSCALE=1.;
			PCG3DBand.DIRICHMULT=1.;
			pcg.initGeometryProp(g.getNx(), g.getNy(), g.getNz(), g.getDx(), g.getDy(), g.getOrx(), g.getOry(),
							hconductancei,hconductancej,hconductancek,UNKNOWN,refDensity,topdepth,h,actnum,overc_pres,density,
							densityPseudoSourcei, densityPseudoSourcej, densityPseudoSourcek,rightHandSide);
		}
		
		// A no-flow switch of 0 selects the constant-pressure initialisation and is also passed to
		// initializeDirichlet.
		boolean USECONSTANTPRES=PropertyFactory.getProperty(AquiferProperties.ISWITCH_NOFLOWBC).getDefaultvalue()==0.;
		if (USECONSTANTPRES){
			pcg.initializeValPressure(1.);
		}else{
			pcg.initializeValPressure2(1.);
		}
		pcg.setDefaultvalue(0.);
		
		// The discharge mode is set only when checkInactive returns false: 2 when
		// ISWITCH_PRESSURE_CALC is 0, else 1.
		boolean checkinactive=g.getWpContainer().checkInactive();
		if (!checkinactive){
			if (PropertyFactory.getProperty(AquiferProperties.ISWITCH_PRESSURE_CALC).getDefaultvalue()==0.){
				calcmode=2;
			}else{
				calcmode=1;
			}
			g.getWpContainer().setDischargeMode(calcmode);
		}
		// Clearing first leaves the container with only the well conditions built for this solve,
		// which the solver reads next and getCalculatedWellData fills afterwards.
		gpp.getBcContainer().clear();
		g.getWpContainer().initializeWellBC(gpp,NZ);
		pcg.initBCPressure(gpp.getBcContainer());
		pcg.initializeDirichlet(null,USECONSTANTPRES);
		pcg.initializeDefaultValue();
		pcg.setDefaultvalue(0.);
		pcg.setupstartvalue(prespcg);
		pcg.doPCG(1000,1);
		System.out.println("ready");
		// The result is copied into prespcg before well data are computed, so the wells see the
		// solved pressure.
		prespcg=pcg.getValues(false,prespcg);
		pcg.getCalculatedWellData(gpp.getBcContainer(), g.getWpContainer(), prespcg);
		
		return prespcg;
	}
// --- Note for Eclipse input grid: east west efined on j index towards north on i index
	private void updatevel(double[] fy){
		// Same IMASKGEOM dispatch as updateConducViscosity; both branches fill velx, vely, velz
		// and massbal and hand the velocities back to the grid.
		boolean isEclipseGridInput=PropertyFactory.getProperty(AquiferProperties.IMASKGEOM).getDefaultvalue()==1.;
		if (isEclipseGridInput){
			updatevelEclipse(fy);
		}else{
			updatevelRegular(fy);
		}
	}
	
	/**
	 * For each active cell, takes own and neighbour pressures (from fy without PCG, from prespcg
	 * with it); a missing neighbour takes the cell's own value. Velocity along an axis is minus
	 * the forward-face conductance times the pressure difference less the pseudo-source, over face
	 * width, porosity and ng. Example: conductance 1e-3, difference 2, width 100, porosity 0.2, ng
	 * 1 give −1e-4.
	 */
	private void updatevelRegular(double[] fy){
		// update velx
		velx=g.getVelx();
		vely=g.getVely();
		velz=g.getVelz();
		double velzsum=0;
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					velx[i][j][k]=0;
					vely[i][j][k]=0;
					velz[i][j][k]=0;
					massbal[i][j][k]=0;
					
					boolean ok=(actnum[i][j][k]>0.);
					if (ok){
						// nicer would be to put all connections
				        // for which there is a flux in a list
						double t,txf,txb,tyf,tyb,tzf,tzb;
						// Without PCG only forward neighbours are read and massbal stays 0.
						if (!usepcg){
							t=fy[g.getM3rkIndex(icomponent, i, j, k)];						
							txf=t;
							txb=t;
							tyf=t;
							tyb=t;
							tzf=t;
							tzb=t;	
							if (i<NX-1) {
								txf=fy[g.getM3rkIndex(icomponent, i+1, j, k)];
							}
							if (j<NY-1) {
								tyf=fy[g.getM3rkIndex(icomponent, i, j+1, k)];
							}
							if (k!=NZ-1) {
								tzf=fy[g.getM3rkIndex(icomponent, i, j, k+1)];
							}
						}else{
							t=prespcg[i][j][k];
							txf=t;
							txb=t;
							tyf=t;
							tyb=t;
							tzf=t;
							tzb=t;	
							// massbal sums net inflow over all six faces: forward faces subtract
							// the cell's pseudo-source, backward faces add the neighbour's and use
							// the conductance stored at the neighbour.
							if (i<NX-1) {
								txf=prespcg[i+1][j][k];
								massbal[i][j][k]+=hconductancei[i][j][k]*(txf-densityPseudoSourcei[i][j][k]-t);
							}
							if (j<NY-1) {
								tyf=prespcg[i][j+1][k];
								massbal[i][j][k]+=hconductancej[i][j][k]*(tyf-densityPseudoSourcej[i][j][k]-t);
							}
							if (k<NZ-1) {
								tzf=prespcg[i][j][k+1];
								massbal[i][j][k]+=hconductancek[i][j][k]*(tzf-densityPseudoSourcek[i][j][k]-t);
							}
							if (i>0) {
								txb=prespcg[i-1][j][k];
								massbal[i][j][k]+=hconductancei[i-1][j][k]*(txb+densityPseudoSourcei[i-1][j][k]-t);
							}
							if (j>0) {
								tyb=prespcg[i][j-1][k];
								massbal[i][j][k]+=hconductancej[i][j-1][k]*(tyb+densityPseudoSourcej[i][j-1][k]-t);
							}
							if (k>0) {
								tzb=prespcg[i][j][k-1];
								massbal[i][j][k]+=hconductancek[i][j][k-1]*(tzb+densityPseudoSourcek[i][j][k-1]-t); //buoyancy flow
							}
							massbal[i][j][k]*=3600.;
						}
						ok=true;
						// ToDo: Check q-values depending on orientation grid - in this way perm si currently taken into account
						velx[i][j][k]=0;
						if (actnum[i][j][k]>0 && ok){
							velx[i][j][k]=-(hconductancei[i][j][k]*(txf-densityPseudoSourcei[i][j][k]-t))/(DY*porosity[i][j][k]*ng[i][j][k]);
						}
						vely[i][j][k]=0;
						if (actnum[i][j][k]>0 && ok){
							vely[i][j][k]=-(hconductancej[i][j][k]*(tyf-densityPseudoSourcej[i][j][k]-t))/(DX*porosity[i][j][k]*ng[i][j][k]);
						}
						velz[i][j][k]=0; // ToDo Testing confined layers
						// The last layer has no forward vertical face, so velz stays 0 there.
						if (k<NZ-1){
							if (actnum[i][j][k]>0.){
								velz[i][j][k]=-(hconductancek[i][j][k]*(tzf-densityPseudoSourcek[i][j][k]-t))/(DX*porosity[i][j][k]*ng[i][j][k]);								
							}
						}
						// The summed vertical velocity is only printed.
						velzsum+=velz[i][j][k];
					}
				}
			}
		}
		
		g.setVelx(velx);
		g.setVely(vely);
		g.setVelz(velz);
		System.out.println("-------------------- VELZ SUM -------------"+velzsum);
	}
	
	/**
	 * Same flux and velocity formulas as updatevelRegular, but cells are chosen by actnumflow and
	 * neighbours come from the connection arrays, so a face counts only where an index is
	 * recorded; a backward face's conductance is read at the recorded neighbour index.
	 */
	private void updatevelEclipse(double[] fy){
		// update velx
		velx=g.getVelx();
		vely=g.getVely();
		velz=g.getVelz();
		double velzsum=0;
		for (int i=0;i<NX;i++){
			for (int j=0;j<NY;j++){
				for (int k=0;k<NZ;k++){
					velx[i][j][k]=0;
					vely[i][j][k]=0;
					velz[i][j][k]=0;
					massbal[i][j][k]=0;
					
					boolean ok=(actnumflow[i][j][k]>0.);
					if (ok){
						// nicer would be to put all connections
				        // for which there is a flux in a list
						double t,txf,txb,tyf,tyb,tzf,tzb;
						if (!usepcg){
							t=fy[g.getM3rkIndex(icomponent, i, j, k)];						
							txf=t;
							txb=t;
							tyf=t;
							tyb=t;
							tzf=t;
							tzb=t;	
							if (i<NX-1) {
								int iPlusOne=(int) connectxplus[i][j][k];
								if (iPlusOne>0) txf=fy[g.getM3rkIndex(icomponent, iPlusOne, j, k)];
							}
							if (j<NY-1) {
								int jPlusOne=(int) connectyplus[i][j][k];
								if (jPlusOne>0) tyf=fy[g.getM3rkIndex(icomponent, i, jPlusOne, k)];
							}
							if (k!=NZ-1) {
								int kPlusOne=(int) connectzplus[i][j][k];
								if (kPlusOne>0) tzf=fy[g.getM3rkIndex(icomponent, i, j, kPlusOne)];
							}
						}else{
							t=prespcg[i][j][k];
							txf=t;
							txb=t;
							tyf=t;
							tyb=t;
							tzf=t;
							tzb=t;	
							if (i<NX-1) {
								int iPlusOne=(int) connectxplus[i][j][k];
								if (iPlusOne>0){
									txf=prespcg[iPlusOne][j][k];
									massbal[i][j][k]+=hconductancei[i][j][k]*(txf-densityPseudoSourcei[i][j][k]-t);
								}
							}
							if (j<NY-1) {
								int jPlusOne=(int) connectyplus[i][j][k];
								if (jPlusOne>0){
									tyf=prespcg[i][jPlusOne][k];
									massbal[i][j][k]+=hconductancej[i][j][k]*(tyf-densityPseudoSourcej[i][j][k]-t);
								}
							}
							if (k<NZ-1) {
								int kPlusOne=(int) connectzplus[i][j][k];
								if (kPlusOne>0){
									tzf=prespcg[i][j][kPlusOne];
									massbal[i][j][k]+=hconductancek[i][j][k]*(tzf-densityPseudoSourcek[i][j][k]-t);
								}
							}
							if (i>0) {
								int iMinOne=(int) connectxmin[i][j][k];
								// Backward indices are accepted from 0 upward, forward ones only
								// above 0.
								if (iMinOne>=0){
									txb=prespcg[iMinOne][j][k];
									massbal[i][j][k]+=hconductancei[iMinOne][j][k]*(txb+densityPseudoSourcei[iMinOne][j][k]-t);
								}
							}
							if (j>0) {
								int jMinOne=(int) connectymin[i][j][k];
								if (jMinOne>=0){
								   tyb=prespcg[i][jMinOne][k];
								   massbal[i][j][k]+=hconductancej[i][jMinOne][k]*(tyb+densityPseudoSourcej[i][jMinOne][k]-t);
								}
							}
							if (k>0) {
								int kMinOne=(int) connectzmin[i][j][k];
								if (kMinOne>=0){
						       	   tzb=prespcg[i][j][kMinOne];
							       massbal[i][j][k]+=hconductancek[i][j][kMinOne]*(tzb+densityPseudoSourcek[i][j][kMinOne]-t); //buoyancy flow
								}
							}
							massbal[i][j][k]*=3600.; //convert to m3/h similar to Eclipse
						}
						ok=true;
						// ToDo: Check q-values depending on orientation grid - in this way perm si currently taken into account
						velx[i][j][k]=0;
						if (actnumflow[i][j][k]>0 && ok){
							velx[i][j][k]=-(hconductancei[i][j][k]*(txf-densityPseudoSourcei[i][j][k]-t))/(DY*porosity[i][j][k]*ng[i][j][k]);
						}
						vely[i][j][k]=0;
						if (actnumflow[i][j][k]>0 && ok){
							vely[i][j][k]=-(hconductancej[i][j][k]*(tyf-densityPseudoSourcej[i][j][k]-t))/(DX*porosity[i][j][k]*ng[i][j][k]);
						}
						velz[i][j][k]=0; // ToDo Testing confined layers
						if (k<NZ-1 && actnumflow[i][j][k]>0){
							velz[i][j][k]=-(hconductancek[i][j][k]*(tzf-densityPseudoSourcek[i][j][k]-t))/(DX*porosity[i][j][k]*ng[i][j][k]);
						}
						velzsum+=velz[i][j][k];
					}
				}
			}
		}
	
		g.setVelx(velx);
		g.setVely(vely);
		g.setVelz(velz);
		System.out.println("-------------------- VELZ SUM -------------"+velzsum);
	}
	
	/**
	 * Call order matters: right after prepf the temperature model and conductances are refreshed
	 * and pressure solved; velocities are then updated before the parent computes temperature
	 * derivatives, and the pressure slots of fy and M3rk.ty are written last.
	 */
	@Override
	public void f(double[] fy){
		// Pressure derivatives from central differences; with the pcg solver the pressure is steady state and the derivative stays zero
			if (firstpassafterprepf){
				super.updateModelledTemperature(fy);
				this.prespcg=this.updateConducViscosity(fy);
				firstpassafterprepf=false;
			}
			updatevel(fy);
			super.f(fy);
			// pres serves as the derivative buffer, so it is cleared first; in PCG mode it stays
			// zero.
			for (int i=0;i<NX;i++){
				for (int j=0;j<NY;j++){
					for (int k=0;k<NZ;k++){
						pres[i][j][k]=0.;
					}
				}
			}
	        double rxf=1;
	        double rxb=1;
	        double ryf=1;
	        double ryb=1;
	        CellBC cbc=null;
	        if (!usepcg){
				for (int i=0;i<NX;i++){
						for (int j=0;j<NY;j++){
							for (int k=0;k<NZ;k++){
								cbc=cellBC[i][j][k];
								int ncount=g.getM3rkIndex(icomponent, i, j, k);
								double t=fy[ncount];
								double txf=gpp.getDefaultvalue();
								double txb=gpp.getDefaultvalue();
								double tyf=gpp.getDefaultvalue();
								double tyb=gpp.getDefaultvalue();
								// At i = 0 or j = 0 the backward face reuses conductance index 0,
								// with the tool's default value as the outside pressure.
								int ib=Math.max(0, i-1);
								int jb=Math.max(0,j-1);
								if (i!=0) {
									txb=fy[g.getM3rkIndex(icomponent, i-1, j, k)];
								}
								if (j!=0) {
									tyb=fy[g.getM3rkIndex(icomponent, i, j-1, k)];	
								}
								if (i!=NX-1) {
									txf=fy[g.getM3rkIndex(icomponent, i+1, j, k)];
								}
								if (j!=NY-1) {
									tyf=fy[g.getM3rkIndex(icomponent, i, j+1, k)];
								}
								// Boundary records: type 0 or 8 sets the rate to 0; types 1 to 4
								// replace the backward x, forward x, backward y and forward y
								// neighbour with t + value·spacing/conductivity; type 7 adds
								// value·h·dx·dy as a source.
								if (cbc!=null){
									if (cbc.getTypes()[0]!=null){
										pres[i][j][k]=0.;
									}else{
										if (cbc.getTypes()[1]!=null){
											txb=t +cbc.getTypes()[1].getValue()*DX/(RATIOPERMX*getConducXY(i,j,k,permx)*rxb);
										}
										if (cbc.getTypes()[3]!=null){
											tyb=t +cbc.getTypes()[3].getValue()*DY/(RATIOPERMY*getConducXY(i,j,k,permy)*ryb);
										}
										if (cbc.getTypes()[2]!=null){
											txf=t +cbc.getTypes()[2].getValue()*DX/(RATIOPERMX* getConducXY(i,j,k,permx)*rxf);
										}
										if (cbc.getTypes()[4]!=null){
											tyf=t+cbc.getTypes()[4].getValue()*DY/(RATIOPERMY*getConducXY(i,j,k,permy)*ryf);
										}
										// Rate is the storage factor times the net inflow over the
										// four lateral faces; vertical faces are not in this sum.
										// Example: storage 1, conductance 1e-3, only the forward x
										// neighbour higher by 1 gives 1e-3.
										pres[i][j][k]= overc_pres[i][j][k]*(
												hconductancei[i][j][k]*(txf-t)-hconductancei[ib][j][k]*(t-txb)
												+hconductancej[i][j][k]*(tyf-t)-hconductancej[i][jb][k]*(t-tyb));
										
										if (cbc.getTypes()[7]!=null){ 
											double q= cbc.getTypes()[7].getValue(); 
											q*=h[i][j][k]*g.getDx()*g.getDy();
											pres[i][j][k]+=overc_pres[i][j][k]*q;
										}
										if (cbc.getTypes()[8]!=null){
											pres[i][j][k]=0.;
										}
																			}
								}else{ //regular x,y,z boundaries
									pres[i][j][k]= overc_pres[i][j][k]*(
											hconductancei[i][j][k]*(txf-t)-hconductancei[ib][j][k]*(t-txb)
											+hconductancej[i][j][k]*(tyf-t)-hconductancej[i][jb][k]*(t-tyb));
								}
							}
						}
					}
	        }
			// Pressure slots of fy and M3rk.ty are zeroed, then set from pres, so in PCG mode both
			// end as 0 and the integrator leaves pressure unchanged.
			for (int i=0;i<NX;i++){
				for (int j=0;j<NY;j++){
					for (int k=0;k<NZ;k++){
						int ncount=g.getM3rkIndex(icomponent, i, j, k);
						M3rk.ty[ncount]=0;
						fy[ncount]=0;
					}
				}
				}
			
			
			double maxdt=0.;
			for (int i=0;i<NX;i++){
				for (int j=0;j<NY;j++){
					for (int k=0;k<NZ;k++){
						if (Math.abs(pres[i][j][k])>maxdt){
								maxdt=Math.abs(pres[i][j][k]);
						}
						int ncount=g.getM3rkIndex(icomponent, i, j, k);
						fy[ncount]=pres[i][j][k];
						M3rk.ty[ncount]=fy[ncount];
					}
				}
				}
			
			// ToDO: Update differences (based on observation points - x values
			if (M3rk.info[4]%100 == 0) {
				// Logs simulated time and the largest absolute pressure rate when M3rk.info[4] is
				// a multiple of 100.
				System.out.println(" f(   PRESSURE)  + time " + m3rk.x / m3rk.fys + "  "
						+ fy.length + "  " + m3rk.getGeom().maxnodes + "   max DTdt : "+ maxdt);	
				if (Double.isNaN(m3rk.x)) {
					System.out.println("shoould not reach this");
				}
			}
		}
		
	
	
	/**
	 * Both geometry hooks do nothing for this tool.
	 */
	@Override
	public void updategeom(double timepres, double dtsec){
	}

	@Override
	public void updategeomm3rk(double timepres, double dtsec){
	}
	
	/**
	 * Cell-centred velocities built by finfinish; static, so all instances share them, and
	 * reallocated whenever the grid dimensions differ.
	 */
	public static double[][][] finvelx=null;
	public static double[][][] finvely=null;
	public static double[][][] finvelz=null;

	/**
	 * Only in PCG mode: copies the solved pressure into ModelRealisation.geotherm at the pressure
	 * indices and into the IMODELPRESSURE grid, lets the grid derive production temperatures, then
	 * turns face velocities into cell-centred values and writes them back into velx, vely and
	 * velz.
	 */
	@Override
	public void finfinish() {
		if (usepcg){
			modelpres=PropertyFactory.getValues(PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE),modelpres);
			if (finvelx==null || finvelx.length!=NX || finvelx[0].length!=NY || finvelx[0][0].length!=NZ){
				finvelx=new double[NX][NY][NZ];
			}
			if (finvely==null || finvely.length!=NX || finvely[0].length!=NY || finvely[0][0].length!=NZ){
				finvely=new double[NX][NY][NZ];
			}
			if (finvelz==null || finvelz.length!=NX || finvelz[0].length!=NY || finvelz[0][0].length!=NZ){
				finvelz=new double[NX][NY][NZ];
			}
			for (int i=0;i<NX;i++){
				for (int j=0;j<NY;j++){
					for (int k=0;k<NZ;k++){
						int ncount=g.getM3rkIndex(icomponent, i, j, k);
						ModelRealisation.geotherm[ncount]=prespcg[i][j][k];
						modelpres[i][j][k]=prespcg[i][j][k];
						g.setProductionTemperatureFromPressure(prespcg,hconductancei,hconductancej,actnum,gpp.getBcContainer());
					}
				}
			}
			
			// Cell i+1 gets the mean of its two bounding faces, divided by the thickness of cell i
			// for x and y and by DY for z. Example: faces 2e-4 and 4e-4 with h 5 give 6e-5. Reads
			// come from the vel arrays and writes go to the fin arrays, so loop order does not
			// change results.
			for (int i=NX-1;i>=0;i--){
				for (int j=NY-1;j>=0;j--){
					for (int k=NZ-1;k>=0;k--){
						if (i<NX-1){
							finvelx[i+1][j][k]=0.5*(velx[i+1][j][k]+velx[i][j][k])/h[i][j][k];	
						}
						if (j<NY-1){
							finvely[i][j+1][k]=0.5*(vely[i][j+1][k]+vely[i][j][k])/h[i][j][k];
						}
						if (k<NZ-1){
							finvelz[i][j][k+1]=0.5*(velz[i][j][k+1]+velz[i][j][k])/(DY);
						}
					}
				}
			}
			// Index 0 has no lower face, so finvelx[0][0][k] and finvely[0][0][k] copy the next
			// entry, and the first z entry copies layer 1, or is 0 when there is one layer.
			for (int k=NZ-1;k>=0;k--){
				finvelx[0][0][k]=finvelx[1][0][k];
				finvely[0][0][k]=finvely[0][1][k];
			}
			for (int i=NX-1;i>=0;i--){
				for (int j=NY-1;j>=0;j--){
					if (NZ==1){
						finvelz[i][j][0]=0.;
					}else{
						finvelz[i][j][0]=finvelz[i][j][1];
					}
				}
			}
			for (int i=NX-1;i>=0;i--){
				for (int j=NY-1;j>=0;j--){
					for (int k=NZ-1;k>=0;k--){
						velx[i][j][k]=finvelx[i][j][k];
						vely[i][j][k]=finvely[i][j][k];
						velz[i][j][k]=finvelz[i][j][k];
					}
				}
			}
		}
	}
	
	/**
	 * Writes ten input properties under fixed names into dir via PropertyFactory.write, in the
	 * format chosen by iformat.
	 */
	public static void outputProp(String dir, ModelGrid g, int iformat){ // 0 Voxet - 1 float32 - 2 float64		
		PropertyFactory.write(AquiferProperties.IAQUIFERDEPTH, dir, "topdepth", g,iformat); 
		PropertyFactory.write(AquiferProperties.IACTNUM, dir, "actnum", g,iformat);
		PropertyFactory.write(AquiferProperties.ITHICKNESS, dir, "thickness", g,iformat);
		PropertyFactory.write(AquiferProperties.IPOROSITY, dir, "porosity", g,iformat);
		PropertyFactory.write(AquiferProperties.ING, dir, "ng", g,iformat);
		PropertyFactory.write(AquiferProperties.IINITIALTEMPERATURE, dir, "temp_init", g,iformat);
		PropertyFactory.write(AquiferProperties.ICALC_RANFACTORS, dir, "ranfactors", g,iformat);
		PropertyFactory.write(AquiferProperties.IPERMEABILITYI, dir, "permx", g,iformat);
		PropertyFactory.write(AquiferProperties.IPERMEABILITYJ, dir, "permy", g,iformat);
		PropertyFactory.write(AquiferProperties.IPERMEABILITYK, dir, "permz", g,iformat); // in properties replace value for eclipse with array value
	}
	
	/**
	 * Single-layer 2D test: temperature and pressure properties (pressure defaults 0) are added to
	 * the container in that order, making temperature component 0 and pressure component 1; two
	 * wells with opposite rates are added and 41 steps of 5 are run, writing temperature, pressure
	 * and well output each step.
	 */
	public static void calculate2D(){
		M3rk m=new M3rk(0.001);
		FtoolGrid2DregularGAPres ftool=new FtoolGrid2DregularGAPres(m);
		String dir="C:\\Users\\Public\\wees\\data\\tests\\aquifer\\";
		double temperature=65.;
		double starttime=0;
		int IMODELGEOM=2;
		AquiferProperties.instantiateProperties(IMODELGEOM);
		Property pmodel=PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(temperature);
		Property pinitial=PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(temperature);
		GAPropertiesTemp gp=new GAPropertiesTemp(pmodel,pinitial);
		// add pressure calculation
		// pressure properties 
		pmodel=PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE);
		pmodel.setDefaultvalue(0.);
		pinitial=PropertyFactory.getProperty(AquiferProperties.IINITIALPRESSURE);
		pinitial.setDefaultvalue(0.);
		GAPropertiesPres gpp=new GAPropertiesPres(pmodel,pinitial);	
		// build container to pass these to grid
		ModelComponentContainer mcc=new ModelComponentContainer();
		mcc.add(gp);
		mcc.add(gpp);
		double thickness=PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getDefaultvalue();
		int nlayers=1;
		double layerthickness=(thickness/nlayers);
		Grid2Dregular g=new Grid2Dregular(mcc,starttime,0,0,100,100,50,50,1.);
		PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).setDefaultvalue(layerthickness);
		PropertyFactory.updateGeometry(g);
		g.initializeValues();
		// Set wells
		WellPerforation wp1=new WellPerforation(1500,2500,1000/22500.,30.,60.,0.08960000000000001,g);
		WellPerforation wp2=new WellPerforation(3000,2500,-1000/22500.,-1.,-40.,0.08960000000000001,g);
		g.addWellPerforation(wp1);
		g.addWellPerforation(wp2);
		// Only the temperature component gets well boundary conditions here, unlike calculate3D.
		g.getWpContainer().initializeWellBC(gp,g.getNz());
		// Calculate v from wellrate 
		g.calculateVelfromWP(1); //ToDo for 3d: Add percentage rate contribution of each z-layer 
		g.initializeBC();
		g.setUseVelocities(true);
		
		m.addftool(ftool);
		
		Step s=new Step();
		for (int it=0;it<=200;it+=5){
			s.update(g,g.timepres, it, it, ftool.id);
			m.dostepForward(s,g);
			g.output(0, it==0, dir+"temp"+it, 0);
			g.output(1, it==0, dir+"pres"+it, 0);	
			g.outputWells(mcc.size(), it==0, it,ftool.viscosity,ftool.salinity,ftool.totalpres);
		}
		g.outputWells2File(dir);
		outputProp(dir,g,0);
	}
	
	/**
	 * 3D test with 10 layers, each half the default thickness; both wells use setKstart 4 and
	 * setKend 6, and both components get well conditions. Eleven steps of 5 (0 to 50) are run,
	 * each writing temperature, pressure and three velocity voxets plus well temperature and
	 * pressure.
	 */
	public static void calculate3D(){
		M3rk m=new M3rk(0.001);
		FtoolGrid3DregularGAPres ftool=new FtoolGrid3DregularGAPres(m);
		String dir="C:\\Users\\Public\\wees\\data\\tests\\aquifer\\";
		double temperature=65.;
		double starttime=0;
		int IMODELGEOM=3;
		AquiferProperties.instantiateProperties(IMODELGEOM);
		Property pmodel=PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(temperature);
		Property pinitial=PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(temperature);
		GAPropertiesTemp gp=new GAPropertiesTemp(pmodel,pinitial);
		// add pressure calculation
		// pressure properties 
		pmodel=PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE);
		pmodel.setDefaultvalue(0.);
		pinitial=PropertyFactory.getProperty(AquiferProperties.IINITIALPRESSURE);
		pinitial.setDefaultvalue(0.);
		GAPropertiesPres gpp=new GAPropertiesPres(pmodel,pinitial);	
		// build container to pass these to grid
		ModelComponentContainer mcc=new ModelComponentContainer();
		mcc.add(gp);
		mcc.add(gpp);
		double thickness=PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getDefaultvalue();
		int nlayers=10;
		double layerthickness=5*thickness/nlayers;
		Grid3Dregular g=new Grid3Dregular(mcc,starttime,0,0,0,100,100,nlayers,50,50,layerthickness);
		PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).setDefaultvalue(layerthickness);
		PropertyFactory.updateGeometry(g);
		g.initializeValues();
		// Set wells
		WellPerforation wp1=new WellPerforation(1500,2500,1000/22500.,30.,60.,0.08960000000000001,g);
		wp1.setKstart(4);
		wp1.setKend(6);
		WellPerforation wp2=new WellPerforation(3000,2500,-1000/22500.,-1.,-40.,0.08960000000000001,g);
		wp2.setKstart(4);
		wp2.setKend(6);
		g.addWellPerforation(wp1);
		g.addWellPerforation(wp2);
		g.getWpContainer().initializeWellBC(gp,g.getNz());
		g.getWpContainer().initializeWellBC(gpp,g.getNz());
		// Calculate v from wellrate 
		g.calculateVelfromWP(1); //ToDo for 3d: Add percentage rate contribution of each z-layer 
		g.initializeBC();
		g.setUseVelocities(true);
		
		m.addftool(ftool);
		
		Step s=new Step();
		double[][][] val=null;
		for (int it=0;it<=50;it+=5){
			s.update(g,g.timepres, it, it, ftool.id);
			m.dostepForward(s,g);
			
			// Temperature is read as component 0 and pressure as ftool.icomponent, matching the
			// container order.
			Voxet v=PropertyFactory.getVoxet(dir, "temp"+it, g,g.getVoxetValues( false,  0, val));
			VoxetWriter.write(v);
			v=PropertyFactory.getVoxet(dir, "pres"+it, g,g.getVoxetValues( false,  ftool.icomponent, val));			
			VoxetWriter.write(v);
			v=PropertyFactory.getVoxet(dir, "velx", g, g.getVelx());
			VoxetWriter.write(v);
			v=PropertyFactory.getVoxet(dir, "vely", g, g.getVely());
			VoxetWriter.write(v);
			v=PropertyFactory.getVoxet(dir, "velz", g, g.getVelz());
			VoxetWriter.write(v);
			
			g.outputWellsTempPres(mcc.size(), it==0, it,gpp.getBcContainer(),ftool.viscosity,ftool.salinity,ftool.totalpres);
		}
		g.outputWells2File(dir);
		outputProp(dir,g,0);
	}

	
	/**
	 * Runs the 3D test.
	 */
	public static void main(String[] args){
		calculate3D();
	}
}
