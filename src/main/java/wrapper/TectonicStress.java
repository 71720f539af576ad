/*
 * Resolves stress tensors onto fault planes and scores how close each plane is to Coulomb failure.
 * TectStress builds an in-situ tensor from two horizontal stress factors and an azimuth. getNormal
 * turns an azimuth and dip into a plane normal, and getStress turns a tensor and a normal into a
 * traction vector. stressCalculation, getProximityToFailure, getStressdrop2Failure and getDcs
 * split that traction into normal and shear parts kept in shared static fields (sn, ss, t, vperp,
 * vparalel), which each later call overwrites. The shear sign is taken against initraction, the
 * first traction stored, so results depend on which plane was evaluated first.
 */
package wrapper;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class TectonicStress extends StressSource {

	public static double COHESION = 0;
	public static double SHMIN = 0.6;
	public static double SHMAX = 0.9;
	public static double ShminAzim = 90;
	static Matrix3d stress_change = new Matrix3d();
	static Vector3d normVector = new Vector3d();
	static Matrix3d sigma_tectonic = new Matrix3d();
	public static Vector3d vparalel = new Vector3d();
	public static Vector3d vperp = new Vector3d();
	static Matrix3d sigma = new Matrix3d();

	private static double[] press_coeff = new double[2];

	// degrees to radians, single precision value
	private static double PI8 = 0.01745329238474369;

	public static double HYDROSTAT = 10000.0;
 
	private static double rockdens = 2.3;

	public static double ss = 0 ;
	public static double sn = 0 ;
	public static double tow = 0 ;


	/**
	 * Last critical stress, stored as float; the near-zero-normal branches below reuse it as left
	 * by an earlier call.
	 */
	static float critstress = 0;



	public static double CFF;
	public static double pf;

	public static int SFRICMODE = 1;
	public static int DFRICMODE = 2;
	
	/**
	 * Rotates diag(sh, sH, 1) about z by π/2 minus the azimuth in radians as teta·σ·tetaᵀ, scales
	 * it by rockdens·|depth|·9.8·1000, then adds p = -HYDROSTAT·|depth| to each diagonal entry.
	 * For azimsh = 90 the angle is zero, so sh stays on x and sH on y. Overwrites the static
	 * sigma_tectonic and press_coeff.
	 */
	public static Matrix3d TectStress(double sh, double sH,double azimsh, double rockdens, double depth){
		
		
		
		sigma_tectonic = new Matrix3d();
		Matrix3d teta = new Matrix3d();
		sigma_tectonic.m00 = sh;
		sigma_tectonic.m11 = sH;
		sigma_tectonic.m22 = 1;
		double rot = azimsh;
		teta.rotZ(Math.PI/2.0 - (2.0*Math.PI)*rot/360.0);

		Matrix3d tetaT = new Matrix3d(teta);
		
		tetaT.transpose();
		
		sigma_tectonic.mul(sigma_tectonic,tetaT);
		sigma_tectonic.mul(teta,sigma_tectonic);
		press_coeff[0] = HYDROSTAT;
		press_coeff[1] = 0.0;
		Matrix3d ts = new Matrix3d(sigma_tectonic);
		double p = -(press_coeff[0]*Math.abs(depth) + press_coeff[1]);

		ts.mul(rockdens*Math.abs(depth)*9.8*1000);

		Matrix3d insitu_stress = new Matrix3d();
		
		insitu_stress.add(ts,new Matrix3d(p,0,0,0,p,0,0,0,p));
		return insitu_stress;
	}
	
	/**
	 * Builds a unit normal from degrees: z = -sin(90-dip) and horizontal length cos(90-dip),
	 * pointing at angle π/2 - azim from x. Dip 0 gives (0,0,-1); dip 90 gives a horizontal vector.
	 */
	public static Vector3d getNormal(double azim, double dip) {
		Vector3d norm = new Vector3d();
		double ddip = 90.0-dip;
		norm.z = -Math.sin(ddip*PI8);
		double rh = Math.cos(ddip*PI8);
		double rotradians = Math.PI/2 - azim*PI8;
		norm.x = Math.cos(rotradians)*rh;
		norm.y = Math.sin(rotradians)*rh;
		return norm;
	}
	
	/**
	 * Shared traction buffer filled by stressCalculation and getDcs and returned by getT, so its
	 * contents change with every such call.
	 */
	private static Vector3d t = new Vector3d();
	public static Vector3d getT() {
		return t;
	}
	
	/**
	 * Resets the shared scalars, builds and flips the normal only when none is passed, stores the
	 * traction in t, leaves failure proximity in pf and returns the shear excess. The angle is in
	 * degrees here. Because getStressdrop2Failure runs last, ss ends up unsigned.
	 */
	public static double stressCalculation(double azim, double dip, Matrix3d TotalStress, 
		double fricangle, Vector3d norm, double pressure, double stressdrop)
		{
		critstress = 0;
		sn = 0;
		ss = 0;
		pf = 0;
		double frictionangle = fricangle*PI8;
		double coh = COHESION;
		double ssdrop = stressdrop;
		if (norm == null)  {
			norm = getNormal(azim,dip);
			norm.scale(-1);
		}
		t = getStress(norm,TotalStress,t);
		pf = getProximityToFailure(t,norm,pressure,frictionangle,coh,ssdrop);
		double ratio = ss/sn;
		double dstressdrop = getStressdrop2Failure(t,norm,pressure,frictionangle,coh,ssdrop);
		return dstressdrop;
	}
	
	public void StressDrop(Vector3d vperp,Vector3d vparalel,double sfricangle,double dfricangle, double G) {
		Vector3d u = new Vector3d();
		double inversemode = 1/vparalel.length();
		u.scale(inversemode,vperp);
		double sn = vperp.length();
		double ss = vparalel.length();
		double myu = G;
		double stressdrop = sn*(Math.tan(sfricangle) - Math.tan(dfricangle))/myu;
		Vector3d d = new Vector3d();
		d.scale(stressdrop,u);
	}
	/**
	 * Reference traction for the shear sign; set by the first of getProximityToFailure, getDcs or
	 * getCoulombStress and kept until set back to null.
	 */
	public static Vector3d initraction = null;
	/**
	 * Takes sn = t·norm, shear = |t - sn·norm| - ssdrop, subtracts pressure p from sn, and returns
	 * (ss - critstress)/|critstress| with critstress = tan(angle)·sn + c; the angle is in radians.
	 * Example: sn after p = 10, 45°, c = 0, ss = 12 gives critstress 10 and result 0.2.
	 */
	public static double getProximityToFailure(Vector3d t, Vector3d norm, double p, double frictionangle, double c, double ssdrop) {
		sn = t.dot(norm);

		vperp.scale(sn,norm);
		vparalel.sub(t,vperp);

		ss = vparalel.length()-ssdrop;
		// shear sign relative to the first traction seen
		if (initraction == null) initraction = new Vector3d(t);

		if (initraction.dot(t) < 0) ss = -ss;

		sn -= p;
		
		// At |sn| ≤ 0.001 critstress is not recomputed; cohesion above 0.001 becomes the divisor
		// instead.
		if (Math.abs(sn) > 0.001) {
			
			critstress = (float)(Math.tan(frictionangle)*sn + c);
			return (ss-critstress)/Math.abs(critstress);
		}
		else {
			if (c > 0.001) {
				return (ss-critstress)/c; 
			}
			else {
				return  (ss-critstress)/Math.abs(critstress); 
			}
		}
	}
	
	/**
	 * Same split as getProximityToFailure but takes degrees, applies no pressure, cohesion or
	 * drop, and returns ss - tan(angle)·sn unnormalised.
	 */
	public static double getDcs(Matrix3d stress, double azim, double dip, double frictionangle) {
		Vector3d norm = getNormal(azim,dip);
		norm.scale(-1);
		t = getStress(norm,stress,t);
		sn = t.dot(norm);
		vperp.scale(sn,norm);
		vparalel.sub(t,vperp);
		ss = vparalel.length();
		if (initraction == null) initraction = new Vector3d(t);

		if (initraction.dot(t) < 0) ss = -ss;

		double dcs = ss - Math.tan(frictionangle*Math.PI/180)*sn;
		return dcs;
	}
	

	
	/**
	 * Unnormalised, unsigned shear excess ss - critstress; every branch returns it, the near-zero
	 * ones with critstress from an earlier call.
	 */
	public static double getStressdrop2Failure(Vector3d t, Vector3d norm, double p, double frictionangle, double c, double ssdrop) {

		sn = t.dot(norm);

		vperp.scale(sn,norm);
		vparalel.sub(t,vperp);

		ss = vparalel.length()-ssdrop;


		sn -= p;
		if (Math.abs(sn) > 0.001) {
			critstress = (float)(Math.tan(frictionangle)*sn + c);
			return (ss-critstress);
		}
		else {
			if (c > 0.001) {
				return (ss-critstress); 
			}
			else {
				return  (ss-critstress); 
			}
		}
	}
	
	/**
	 * Sets CFF from shear change plus 0.9 times normal change minus B times the mean of
	 * stress_change's diagonal; B comes from a skeleton modulus E/(3(1-2v)), the fixed kw = 22000
	 * and phi from selrabex.DCCON2.
	 */
	private static void ColoumbStressChange(double ShearChange,double normChange) {
		Matrix3d stressTensor= new Matrix3d(stress_change);
		double skk = stressTensor.m00 + stressTensor.m11 + stressTensor.m22;
		double k_skel = selrabex.DCCON2.E/(3*(1-2*selrabex.DCCON2.v));
		double kw = 22000.0;
		double a = 1.0-k_skel/kw;
		// Skempton coefficient
		double B = (1.0/k_skel)/((1.0/k_skel)+((selrabex.DCCON2.phi/a)*(1.0/kw)));
		double u = 0.9;
		CFF = ShearChange + u*(normChange - B*skk/3);
	}
	

	
	private static Vector3d row = new Vector3d();
	/**
	 * Copies the tensor into Jama and writes eigenvector columns to p1, p2, p3 and real
	 * eigenvalues to eigval in the same order; for symmetric input Jama sorts them ascending, so
	 * p1 pairs with the smallest.
	 */
	public static void getEig(Matrix3d mat, Vector3d p1, Vector3d p2, Vector3d p3, Vector3d eigval) {
		Matrix m = new Matrix(3,3);
		m.set(0,0,mat.m00);
		m.set(0,1,mat.m01);
		m.set(0,2,mat.m02);
		m.set(1,0,mat.m10);
		m.set(1,1,mat.m11);
		m.set(1,2,mat.m12);
		m.set(2,0,mat.m20);
		m.set(2,1,mat.m21);
		m.set(2,2,mat.m22);
		
		EigenvalueDecomposition eig = m.eig();
		Matrix mv = eig.getV();
		p1.x = mv.get(0,0);
		p1.y = mv.get(1,0);
		p1.z = mv.get(2,0);
		p2.x = mv.get(0,1);
		p2.y = mv.get(1,1);
		p2.z = mv.get(2,1);
		p3.x = mv.get(0,2);
		p3.y = mv.get(1,2);
		p3.z = mv.get(2,2);
		double [] eigval2 = eig.getRealEigenvalues();
		eigval.x = eigval2[0];
		eigval.y = eigval2[1];
		eigval.z = eigval2[2];
	}

	/**
	 * Returns shear over normal traction. Without a normal it builds one in the p1–p3 plane at (45
	 * + φ/2)° from p3, bifsign picking the side, and copies it into outputNormal, which must then
	 * be non-null. Example: φ = 30 gives cos60·p3 ± sin60·p1.
	 */
	public static double getST(Matrix3d stress, Vector3d normal, int bifsign, double frictionangle, Vector3d outputNormal) {
		Vector3d traction = new Vector3d();
		Vector3d p1 = new Vector3d();
		Vector3d p2 = new Vector3d();
		Vector3d p3 = new Vector3d();
		Vector3d eigval = new Vector3d();
		Vector3d svparalel = new Vector3d();
		Vector3d svperp = new Vector3d();
		Vector3d p3scale = new Vector3d();
		
		getEig(stress,p1,p2,p3,eigval);
		if (normal == null) {
			normal = new Vector3d();
			double angle = Math.PI*(45 + 0.5*frictionangle)/180;
			double c = Math.cos(bifsign*angle);
			double s = Math.sin(bifsign*angle);
			normal.scale(c,p3);
			p3scale.scale(s,p1);
			normal.add(p3scale);
			outputNormal.x = normal.x;
			outputNormal.y = normal.y;
			outputNormal.z = normal.z;
		}
		getStress(normal,stress,(Vector3d)traction);

		double ssn = traction.dot(normal);



		svperp.scale(ssn,normal);
		svparalel.sub(traction,svperp);
		double sss = svparalel.length();
		return sss/ssn;
	}
		/**
		 * Picks the plane as getST does, then returns signed shear minus tan(φ°)·normal traction;
		 * it seeds initraction if unset but keeps sn and ss local.
		 */
		public static double getCoulombStress(Matrix3d stress, Vector3d normal, int bifsign, double frictionangle, Vector3d outputNormal) {
		double cs = 0;
		Vector3d traction = new Vector3d();
		Vector3d p1 = new Vector3d();
		Vector3d p2 = new Vector3d();
		Vector3d p3 = new Vector3d();
		Vector3d eigval = new Vector3d();
		Vector3d svparalel = new Vector3d();
		Vector3d svperp = new Vector3d();
		Vector3d p3scale = new Vector3d();
		
		getEig(stress,p1,p2,p3,eigval);
		if (normal == null) {
			normal = new Vector3d();
			double angle = Math.PI*(45 + 0.5*frictionangle)/180;
			double c = Math.cos(bifsign*angle);
			double s = Math.sin(bifsign*angle);
			normal.scale(c,p3);
			p3scale.scale(s,p1);
			normal.add(p3scale);
			outputNormal.x = normal.x;
			outputNormal.y = normal.y;
			outputNormal.z = normal.z;
		}
		getStress(normal,stress,(Vector3d)traction);
		if (initraction == null) {
			initraction = new Vector3d(traction);
		}
		double sn = traction.dot(normal);
		Vector3d snvec = new Vector3d();
		snvec.scale(sn,normal);
		Vector3d ssvec = new Vector3d();
		ssvec.sub(traction,snvec);
		double sign = 1.0;
		if (initraction.dot(traction) < 0)
			sign = -1.0;
		double ss = ssvec.length()*sign;
		cs = ss - sn*Math.tan(frictionangle*Math.PI/180);
		return cs;
	}
	
	// traction on the plane with normal norm: rows of the stress tensor dotted with norm
	public static Vector3d getStress(Vector3d norm, Matrix3d TotalStress, Vector3d v){
		// Allocates the output only when v is null so callers can reuse a vector; the static row
		// buffer is shared across calls.
		press_coeff[1] = 0;
		Matrix3d sigma = TotalStress;
		if (v == null) v = new Vector3d();
		for (int i=0 ; i < 3 ; i++){

			row.scale(0.0);
			sigma.getRow(i,row);
			
			double prod = row.dot(norm);
			switch (i) {
			case 0:
				v.x = prod;
			case 1:
				v.y = prod;
			case 2:
				v.z = prod;
				break;
			}

		}
		return v;
	}


}
