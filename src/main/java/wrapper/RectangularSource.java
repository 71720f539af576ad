package wrapper;

import java.util.logging.Logger;

import javax.vecmath.Vector3d;

import selrabex.DC3D;
import selrabex.DCCON2;

/**
 * wrapper around the DC3D library (Selrabex solution translated to Java).
 */

public class RectangularSource  extends StressSource {
	private static Logger logger = Logger.getLogger(RectangularSource.class.getName());
	/**
	 * SCALESTRAIN equals SCALESTRAINREF until setSCALESTRAIN is called, which matches an element
	 * size of 50.
	 */
	public static double SCALESTRAINREF = 1.1;
	public static double ELEMENTSIZEREF = 50.0;
	public static double SCALESTRAIN = SCALESTRAINREF;
	/**
	 * Set the factor by which strain and stress at the source location are scaled.
	 * The factor is SCALESTRAINREF raised to the element size relative to ELEMENTSIZEREF.
	 */
	public static void setSCALESTRAIN(double elementsize) {
		// For example, element size 100 gives stepfactor 2 and SCALESTRAIN 1.21, and element size
		// 0 gives 1. The value is static and shared by all RectangularSource objects.
		double stepfactor = elementsize/ELEMENTSIZEREF;
		SCALESTRAIN = Math.pow(SCALESTRAINREF, stepfactor);
	}
	
	double height=0.0;
	/**
	 * Constructor, initializing a rectangular flat source
	 * @param x	source coordinate
	 * @param azim	azimuth of the source
	 * @param dip	dip of the source
	 * @param length	length of the flat rectangular source
	 * @param wide	with of the flat rectangular source
	 * @param height	height of the source
	 * @param u		3d vector for the displacement
	 */
	public RectangularSource(Vector3d x, double azim, double dip, double length, double wide, double height, Vector3d u){
		super();
		super.x=x;
		super.azim= azim;
		super.dip = dip;
		super.length=length;
		super.width=wide;
		this.height=height;
		this.u=u;
		super.init_v(azim, dip);
		// The distance check is always off for rectangular sources.
		setCheckDist(false);
	}
	/**
	 * initiaze youngs modulus and poisson ratio for an elastic halfspace model
	 * note that all DC... classes have their own E and v
	 * @param E Youngs Modulus
	 * @param v Poisson ratio
	 */
	public static void setStressParameters(double E, double v){
		// DCCON2 keeps its own constants apart from DCCON0, so each class must be given E and v
		// separately.
		DCCON2.E=E;
		DCCON2.v= v;
		DCCON2.LAMBDA=(E*v)/((1.0+v)*(1.0-2.0*v));
		DCCON2.MYU=E/(2.0*(1.0+v));
		DCCON2.ALPHA=(DCCON2.LAMBDA+DCCON2.MYU)/(DCCON2.LAMBDA+2.0*DCCON2.MYU);		
	}
	/**
	 * Prepare for observations by initializing the source
	 */
	@Override
	public void ActivateStressSource(){
		logger.finest("activating source "+x);
		// The source is held in static state of DC3D and DCCON2, including L1, L2, W1 and W2. This
		// must run before calculateAtObservation, and a later activation replaces it.
		DC3D.initializeSource(x.x,x.y,x.z,azim,dip, length, width);
	}
	/**
	 * fill the output stress and strain amtrixes with the stress and strain caused by the 
	 * activated source calculated at observation point o.
	 * @param o	the vector with coordinates of the observation point sted and strain at this point are determined.
	 */
	@Override
	public void calculateAtObservation(Vector3d o) {
		// make sure the origin is in the source location
		DCCON2.setObervationLocation(o.x-x.x,o.y-x.y,o.z);	
		Vector3d OP = new Vector3d();
		// this is now a 3d voctor in the x,y and get rid of any addition z as the source is flat
		OP.x=DCCON2.ox;
		OP.y=DCCON2.oy;
		// the write the z to some different place as it is used later for outputscaling
		OP.z=o.z;
		// Depth is positive downward for a source with negative z.
		double depth = -x.z;
		double DISL1=u.x;
		double DISL2=u.y;
		double DISL3= u.z;
		// Results are static fields of DC3D and are read straight after this call.
		DC3D.calculateAtObservation(OP.x, OP.y, OP.z, depth, DCCON2.L1, DCCON2.L2, DCCON2.W1, DCCON2.W2, DISL1, DISL2, DISL3);
		// OP.x and OP.y are already relative to the source, and OP.z+depth equals o.z-x.z. So this
		// is the distance to the source point.
		Vector3d difvec = new Vector3d(OP.x,OP.y,OP.z+depth);
		double scalestrainstress=1.0;
		// at the source location itself strain and stress are scaled by SCALESTRAIN
		if (difvec.length()<0.001)scalestrainstress=SCALESTRAIN;
		output_u.x=DC3D.UX;
		output_u.y=DC3D.UY;
		output_u.z=DC3D.UZ;
		
		output_eii.x=DC3D.exx;
		output_eii.y=DC3D.eyy;
		output_eii.z=DC3D.UZZ;
		
		output_eij.x=DC3D.exy;
		output_eij.y=DC3D.exz;
		output_eij.z=DC3D.eyz;
		
		output_sii.x=DC3D.Sxx;
		output_sii.y=DC3D.Syy;
		output_sii.z=DC3D.Szz;
		
		output_sij.x=DC3D.Sxy;
		output_sij.y=DC3D.Sxz;
		output_sij.z=DC3D.Syz;
		// Displacement is never scaled; only strain and stress are.
		output_eii.scale(scalestrainstress);
		output_eij.scale(scalestrainstress);
		output_sii.scale(scalestrainstress);
		output_sij.scale(scalestrainstress);
	}

	@Override
	public void rotateOutputGetStressChangeTensor() {
		// azim is in degrees.
		double PI8=Math.PI/180.0;
		Vector3d XL=new Vector3d();
		Vector3d YL=new Vector3d();
		
		/** STORE DIRECTION COSINES C */
		XL.x=1;XL.y=0;XL.z=0;//(3,1)
		YL.x=0;YL.y=1;YL.z=0;//(3,2)
		//ZL=(0,0,1)                 (3,3)
		/** ROTATE ITEMS OF DISPLACEMENT FROM EAST,NORTH,UP TO X,Y,Z */
		double SA=Math.sin(azim*PI8);
		double CA=Math.cos(azim*PI8);	
		 // create anopther set of u's for storage
		double TEMPX=XL.x;
		double TEMPY=XL.y;
		// Rotating the unit axes by azim gives the horizontal basis. For example, azim 90 gives
		// XL=(0,-1) and YL=(1,0).
		XL.x= CA*TEMPX+SA*TEMPY;
		XL.y=-SA*TEMPX+CA*TEMPY;
		
		TEMPX=YL.x;
		TEMPY=YL.y;
		YL.x= CA*TEMPX+SA*TEMPY;
		YL.y=-SA*TEMPX+CA*TEMPY;
		
		if (output_u.length()>1E-5){
			int i=0;
		}
		
		// A copy is needed because output_u.x is overwritten before output_u.y is computed from
		// the old x.
		Vector3d temp = new Vector3d(output_u);
		output_u.x=temp.x*XL.x+temp.y*YL.x;
		output_u.y=temp.x*XL.y+temp.y*YL.y;
		// The rotation is about the vertical axis only, so the vertical component is unchanged.
		output_u.z=temp.z;
		
		// Stress and strain tensors are turned by the same azimuth as the displacement.
		transformLocal2Global(azim, output_sii, output_sij);
		transformLocal2Global(azim, output_eii, output_eij);
		
	}
}
