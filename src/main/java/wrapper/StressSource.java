package wrapper;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DCCON0;

/**
 * Class StressSource is intended to handle
 * both the TensileCrack source and the StressVector Source
 * which are used to store the 6 elements of the stress tensor (six degrees of freedom)
 *
 */


public class StressSource {



	//SOURCE needs to know the host rock parameters, E,vd

	  double height=0;
	  
	  // types of sources 
	public static int SOURCE_POINT = 1;
	public static int SOURCE_RECTANGULAR = 2;
	
	// possible subcomponents of stress and strain tensors, ij means row=i-1, col=j-1
	public static int IJ11 = 0;
	public static int IJ22 = 1;
	public static int IJ33 = 2;
	/**
	 * Diagonal indices address the sii/eii vectors and shear indices the sij/eij vectors, so both
	 * sets start at 0. IJ12, IJ13 and IJ23 map to x, y and z, as in copyStressChange.
	 */
	public static int IJ12 = 0;
	public static int IJ13 = 1;
	public static int IJ23 = 2;

	  /**
	   * center in Cartesian coordinates
	   */
	  Vector3d x=new Vector3d();

	  public Vector3d getX() {
	    return x;
	  }

	  double azim=0.0; // aka strike
	  double dip=0.0; // inclination

	  boolean checkDist = false;

	  public boolean isCheckDist() {
		return checkDist;
	}

	public void setCheckDist(boolean checkDist) {
		this.checkDist = checkDist;
	}

	/**
	 * Only one source is active at a time across all instances, and ActivateSource compares
	 * against it.
	 */
	public static StressSource STRESSSOURCE = null;

	  Vector3d  vstrike=new Vector3d();
	  Vector3d  vdip=new Vector3d();
	  Vector3d  vnormal=new Vector3d();
	  double    length=0.0;
	  double    width=0.0;
	  double    pf=0.0;

	  Vector3d   u=new Vector3d();
	  Vector3d   final_u=new Vector3d();

	  boolean failed_ruptureevent=false;

	  double volstrain=0.0; // volume strain

	  // variables for the stress change method 

	  double sh = TectonicStress.SHMIN; 
	  double sH = TectonicStress.SHMAX; 
	  double azim_sh = 90;

	  double rockdens = 2.3;

	  double press_coeff[] = new double[2]; //a * z + b  m=1, 0, = a,b


	  // simple output variables

		Vector3d output_u=new Vector3d();	// displacements
		Vector3d output_eii=new Vector3d(); // comp strains
		Vector3d output_eij=new Vector3d(); //shear strains
		Vector3d output_sii=new Vector3d(); // comp stress
		Vector3d output_sij=new Vector3d(); // shear stress

		Matrix3d stress_change = new Matrix3d();

	  Matrix3d tect_stress = new Matrix3d();
	  Matrix3d stress_tensor_initial = new Matrix3d();

	  // strike slip and down dip vectors
	  Vector3d      SS=new Vector3d();
	  Vector3d      SN=new Vector3d();


	  public double sfric=37.0; 	// static
	  public double dfric=33.0;	// dynamic


	  // for saving global displacement
	  public Vector3d rupture_u= new Vector3d();
	  public Vector3d event_u= new Vector3d();

	  //slip on the closest rectangle in source
	  public double snscalar;
	  public double ssscalar;
	  public double pressure = 0.0;
	  public double stressdrop = 0.0;
	  public double cs = 1E38;
	  public double dcs = 0.0;

	  /**
	   * simply set the  vector rupture_u values to 0
	   */
	  public void clearRupture_u(){
		  rupture_u.x=0;
		  rupture_u.y=0;
		  rupture_u.z=0;
	  }

	public void clearEvent_u(){
	  event_u.x=0;
	  event_u.y=0;
	  event_u.z=0;
  }

	  /** set up rectangular observation points at the depth of the source
	 * @param x
	 * @param y
	 * @param depth
	 * @param length
	 * @param width
	 * @param NX
	 * @param NY
	 * @return grid of observation point positions
	 */
	public static Vector3d[][] ObSameAsSource(double x, double y,double depth,
			  double length, double width , int NX,int NY){
		  Vector3d[][] OP_array = new Vector3d[NX][NY];

		  // Cell-centred grid. Example: length 100 with NX 4 gives dx 25 and x offsets -37.5,
		  // -12.5, 12.5 and 37.5. z is -depth, so depth is given positive downward. An NX or NY of
		  // 0 returns an empty grid, and negative sizes throw.
		  double startx=x-0.5*length;
		  double starty=y-0.5*width;
		  double dx = length/NX;
		  double dy=width/NY;

		  double height=dx;

		  for(int i=0;i<NX;i++)
		  for(int j=0;j<NY;j++){
			 Vector3d  xx=new Vector3d();
			  xx.x=startx+(i+0.5)*dx;
			  xx.y=starty+(j+0.5)*dy;
			  xx.z=-depth;
			  OP_array[i][j]=xx;
		  }
		  return OP_array;
	  }



	/**
	 * initialise the strike, dip and normal vectors
	 */
	public void init_v(double azim,double dip){
	    // vdip uses the original dip, so it must be computed before dip is reassigned below.
	    // Components are rounded to float precision.
	    this.vdip.z=(float)Math.sin(dip * Math.PI / 180);
	   float rh= (float)Math.cos(dip * Math.PI / 180);
	   float rotradians=(float)(Math.PI/2-2*Math.PI*azim/360);
	   this.vdip.x=(float)Math.cos(rotradians)*rh;
	   this.vdip.y=(float)Math.sin(rotradians)*rh;

	    dip=90-dip;
	    // Example: azim 0, dip 90 gives vnormal (0, 1, 0) and vdip ≈ (0, 0, 1), so vstrike = vdip
	    // × vnormal ≈ (-1, 0, 0).
	    this.vnormal.z=-(float)Math.sin(dip* Math.PI / 180);
	    rh=(float) Math.cos(dip * Math.PI / 180);
	    this.vnormal.x=(float)Math.cos(rotradians)*rh;
	    this.vnormal.y=(float)Math.sin(rotradians)*rh;
	    this.vstrike=new Vector3d(vnormal);
	    this.vstrike.cross(vdip, vnormal);

	}


	/** method  to calculate the displacement at ob due to the ruptures
	 * generated in the wavelet coefficient location
	 */
	public void ActivateSource (){

	// ActivateStressSource runs only when the active source changes.
	if (STRESSSOURCE == this) return; //source is already active
	  this.STRESSSOURCE = this;//update source
	  ActivateStressSource();
	}


	/** method which is overwritten in the subclasses for the TensileCrack
	 * or the PointSource. it calculates based on the current value of the
	 * source the stress and strain at the point specified by the OP
	 */
	public void ActivateStressSource(){
	  // Subclasses must override this; the base version ends the process.
	  System.out.println(" FATAL ERROR ActivateStressSource() SHOULD BE IMPLEMENTED IN CLASS");
	  System.exit(1);
	}

	public void calculateAtObservation(Vector3d o){

		  System.out.println(" FATAL ERROR calculateAtObservation() SHOULD BE IMPLEMENTED IN CLASS");
		  System.exit(1);
	}

	/** set the global elastic parameters
	 * @param E
	 * @param v
	 */
	public static void setStressParameters(double E,double v){

	DCCON0.E=E;
	DCCON0.v=v;

	// Lamé constants from E and Poisson's ratio v, stored globally in DCCON0. Example: E 1, v 0.25
	// gives LAMBDA 0.4, MYU 0.4 and ALPHA ≈ 0.667. v 0.5 divides by zero.
	DCCON0.LAMBDA=E*v/((1.0+v)*(1.0-2.0*v));
	DCCON0.MYU=E/(2.0*(1.0+v));

	DCCON0.ALPHA=(DCCON0.LAMBDA+DCCON0.MYU)/(DCCON0.LAMBDA+2.0*DCCON0.MYU);

	}

	/** add the output of this source to the cumulated displacement, strain and stress
	 * @param u
	 * @param eii
	 * @param eij
	 * @param sii
	 * @param sij
	 * @param stress_change
	 */
	public void getCumulativeOutput(Vector3d u, Vector3d eii, Vector3d eij,
			Vector3d sii, Vector3d sij, Matrix3d stress_change){

		  // Adds in place to the caller's accumulators, which must be zeroed before the first
		  // source.
		  u.add(this.output_u);
		  eii.add(this.output_eii);
		  eij.add(this.output_eij);
		  sii.add(this.output_sii);
		  sij.add(this.output_sij);

		  stress_change.add(this.stress_change);
	}




	/** transforms the tensor which is expressed in the local coordinates
	 *  of the finite element source back into the global coordinate system
	 * by rotating with the azimuth (orientation) of the source.
	 * @param azim = Azimuth of the source (local coordinates)
	 * @param localtensor
	 */
	public static void transformLocal2Global(double azim, Matrix3d localtensor){
		 // This is the inverse of the rotation in StressChange.stressTensor: the result is
		 // R·local·Rᵀ, with azim in degrees.
		 Matrix3d R = new Matrix3d();
		  double f=Math.PI/180.0;

		  R.m00 = R.m11 = Math.cos(azim*f);
		  R.m22 = 1.0;
		  R.m01 = Math.sin(azim*f);
		  R.m10 = -1.0 * R.m01;
		  R.m21 = R.m20 = R.m12 = R.m02 = 0.0;

		  Matrix3d Rt = new Matrix3d();
		  Rt.transpose( R );
		  Matrix3d globaltensor = new Matrix3d();
		  globaltensor.mul(localtensor, Rt);
		  globaltensor.mul(R, globaltensor);

		  // rotate to azimuth and assign to local tensor
		  localtensor.m00 = globaltensor.m00;
		  localtensor.m11 = globaltensor.m11;
		  localtensor.m22 = globaltensor.m22;

		  // Off-diagonals are copied from one side of the product and mirrored, so the input is
		  // overwritten with a symmetric tensor.
		  localtensor.m01 = localtensor.m10 = globaltensor.m01;
		  localtensor.m02 = localtensor.m20 = globaltensor.m20;
		  localtensor.m12 = localtensor.m21 = globaltensor.m21;


	}

	/** call the matrix transformation
	 * @param azim = Azimuth of the source (local coordinates)
	 * @param diag = the diagonal elements of the localtensor
	 * @param deviatoric = the deviatoric elements of the localtensor
	 * xy, yz, zx
	 */
	public static void transformLocal2Global(double azim, Vector3d diag,  Vector3d deviatoric){

		Matrix3d g=new Matrix3d();

		g.m00 = diag.x;
		g.m11 = diag.y;
		g.m22 = diag.z;

		// The shear order here is x = xy, y = xz, z = yz, matching copyStressChange.
		g.m01 = g.m10 = deviatoric.x;
		g.m02 = g.m20 = deviatoric.y;
		g.m12 = g.m21 = deviatoric.z;

		transformLocal2Global(azim,g);

		diag.x= g.m00;
		diag.y= g.m11;
		diag.z= g.m22;

		deviatoric.x = g.m01 ;
		deviatoric.y = g.m02 ;
		deviatoric.z = g.m12;

	}

	/** copy the output stress to the stress change tensor
	 */
	public void copyStressChange(){

	    stress_change.m00 = output_sii.x;
	    stress_change.m11 = output_sii.y;
	    stress_change.m22 = output_sii.z;
	    stress_change.m01 = stress_change.m10 = output_sij.x;
	    stress_change.m02 = stress_change.m20 = output_sij.y;
	    stress_change.m12 = stress_change.m21 = output_sij.z;
	}




	/**uses the current output and the strike (strike) along the given source
	 * to fill the stress change Matrix3d. the stress tensor
	 * is set up so that the first column denotes the vector along the
	 * strike of the fault and the second column denotes the vector perpendicular
	 * the fault plane.
	 */
	public void rotateOutputGetStressChangeTensor(){
		System.out.println(" FATAL ERROR rotateOutputGetStressChangeTensor() SHOULD BE IMPLEMENTED IN CLASS");
		  System.exit(1);
	}

	public void calculate(ObservationPoint op) {

		op.calculate(this);

	}

	public void  calculate(ObservationPointData opd) {
		// Every observation point is recalculated; the two methods below restrict this to a
		// subset.
		for(int j=0;j<opd.size();j++){
			  ObservationPoint op=opd.get(j);
			  op.calculate(this);
		  }
	}

	//calculate if in source rectangles not inspected
	public void calculateNotInspected(ObservationPointData opd,int[] inspectedpatch) {
		int type=0;
		for(int j=0;j<opd.size();j++){
			// inspectedpatch needs at least opd.size() entries, and only -1 marks a point for
			// calculation.
			if(inspectedpatch[j]==-1){
				  ObservationPoint op=opd.get(j);
				  op.calculate(this);
			  }
		  }
	}

	//calculate if in a source rectangle
	public void calculateInspected(ObservationPointData opd,int[] inspectedpatch_ss_opd,int length) {
		int type=0;

		for(int i=0;i<length;i++){
			// The first length entries are indices into opd, and negative ones are skipped.
			if(inspectedpatch_ss_opd[i]>-1){
				ObservationPoint op=opd.get(inspectedpatch_ss_opd[i]);
				op.calculate(this);
			}
		}

	}


	public void final_u2u() {
		// This is a copy, so later changes to final_u do not reach u.
		this.u= new Vector3d(final_u);
	}

}
