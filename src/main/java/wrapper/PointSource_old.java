package wrapper;

import javax.vecmath.Vector3d;

import selrabex.DC3D0;
import selrabex.DCCON0;

/**
 * implementation of the Mogi solution for an expanding point source in a half space.
 */
public class PointSource_old extends StressSource {
	/**
	 * Used only for the volume in the POT4 source strength.
	 */
	double height=0.0;
	
	/**
	 * The mogi source depends on the cubic root of the dimensions length x wide x height
	 * if only length and wide are required and equal to an other expression use this constructor.
	 */
	public PointSource_old(Vector3d x, double azim, double dip, double length, double wide, Vector3d u,
			double unistrain, boolean checkdist) {
		super();
		this.x = x;
		this.azim = azim;
		this.dip = dip;
		this.length = length;
		this.width = wide;
		// Height is the geometric mean of length and width. For example, length 100 and wide 25
		// give height 50 and a volume of 125000.
		this.height = Math.sqrt(wide*length);
		this.u = u;
		this.volstrain = unistrain;
		super.init_v(azim, dip);
		setCheckDist(checkdist);
	}

	public PointSource_old(Vector3d x, double azim, double dip, double length, double wide, double height, Vector3d u,
			double unistrain, boolean checkdist) {
		super();
		this.x = x;
		this.azim = azim;
		this.dip = dip;
		this.length = length;
		this.width = wide;
		this.height = height;
		this.u = u;
		this.volstrain = unistrain;
		super.init_v(azim, dip);
		setCheckDist(checkdist);
	}
	/**
	 * initiaze youngs modulus and poisson ratio for an elastic halfspace model
	 * note that all DC... classes have their own E and v
	 * @param E Youngs Modulus
	 * @param v Poisson ratio
	 */
	public static void setStressParameters(double E, double v){
		// These are static fields of DCCON0, so they apply to every source that uses DCCON0. For
		// example, E=10 and v=0.25 give LAMBDA=4, MYU=4 and ALPHA=0.667. A v of 0.5 makes the
		// LAMBDA denominator zero.
		DCCON0.E=E;
		DCCON0.v= v;
		DCCON0.LAMBDA=(E*v)/((1.0+v)*(1.0-2.0*v));
		DCCON0.MYU=E/(2.0*(1.0+v));
		DCCON0.ALPHA=(DCCON0.LAMBDA+DCCON0.MYU)/(DCCON0.LAMBDA+2.0*DCCON0.MYU);		
	}

	@Override
	public void ActivateStressSource() {
		// DCCON0 and DC3D0 hold one source at a time in static fields. This must run for this
		// source before calculateAtObservation, and activating another source replaces it.
		DCCON0.setSourceLocation(x.x, x.y, x.z);
		DCCON0.prepareSource(azim);
		DC3D0.initializeSource(dip,DCCON0.ALPHA);
		// for the first try we take the average u over the surface of the rupturezone
		
		DCCON0.POT1=u.x*length*width;
		DCCON0.POT2=u.y*length*width;
		DCCON0.POT3=u.z*length*width;
		double sphereradius = 0.619758375*(Math.pow(length*width*height,0.333334));
		double area = 4.0*Math.PI*Math.pow(sphereradius,2.0);
		double du = volstrain*0.3333334*sphereradius; 
		// the mogi model uses the volume change of the sphere, which is area x delta u
		// from the volstrain of the ellipsoid we now get the delta u
		// from the delta u we get the delta volume in the sphere
		DCCON0.POT4=volstrain*length*width*height;	
	}

	@Override
	public void calculateAtObservation(Vector3d o) {
		// Only x and y are shifted to the source origin. z stays absolute, and depth is -x.z, so a
		// source below the surface has negative z.
		DCCON0.setObervationLocation(o.x-DCCON0.S_X, o.y-DCCON0.S_Y, o.z);
		Vector3d OP = new Vector3d();
		OP.x=DCCON0.ox;
		OP.y=DCCON0.oy;
		OP.z=o.z;
		double depth = -x.z;
		double POT1=DCCON0.POT1;
		double POT2=DCCON0.POT2;
		double POT3=DCCON0.POT3;
		double POT4=DCCON0.POT4;
		// Results come back in static fields of DC3D0, so they are copied out before any other
		// DC3D0 call.
		DC3D0.calculateAtObservation(OP.x, OP.y, OP.z, depth, POT1, POT2, POT3, POT4);
		
		output_u.x=DC3D0.UX;
		output_u.y=DC3D0.UY;
		output_u.z=DC3D0.UZ;

		
		output_eii.x=DC3D0.exx;
		output_eii.y=DC3D0.eyy;
		output_eii.z=DC3D0.UZZ;

		
		output_eij.x=DC3D0.exy;
		output_eij.y=DC3D0.exz;
		output_eij.z=DC3D0.eyz;

		
		output_sii.x=DC3D0.Sxx;
		output_sii.y=DC3D0.Syy;
		output_sii.z=DC3D0.Szz;
		
		output_sij.x=DC3D0.Sxy;
		output_sij.y=DC3D0.Sxz;
		output_sij.z=DC3D0.Syz;
	}

	/**
	 * Nothing is rotated here, so the outputs stay in the frame DC3D0 returns them in.
	 */
	@Override
	public void rotateOutputGetStressChangeTensor() {
	}
}
