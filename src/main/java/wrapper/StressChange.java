package wrapper;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DCCON2;

public  class StressChange extends StressSource{


//      SOURCE
	static Matrix3d stress_change = new Matrix3d();
	static Vector3d normVector = new Vector3d();


	static Matrix3d sigma_tectonic = new Matrix3d();


	public static Vector3d vparalel=new Vector3d() ;
	public static Vector3d vperp=new Vector3d();
	static  Matrix3d sigma = new Matrix3d();
	static Matrix3d insitu_stress = new Matrix3d();

	private static double[] press_coeff = new double[2]; //a * z + b  m=1, 0, = a,b


	// degrees to radians, single precision value
	private static double PI8 = 0.01745329238474369;

	private static double rockdens = 2.3;


//	OUTPUT
	public static double ss=0.0,sn=0.0,tow=0.0;
	static float critstress=0;
	public static double CFF;
	public static double pf;


	/** constructor, set the tectonic background stress using
	 * SH min, SHmax, and the azimuth of SHmin
	 * @param sh = SHMIN
	 * @param sH =  SHMAX
	 * @param azimsh = azimuth of SHMIN
	 * @param rockdens = rock density (for calculating depth pressure)
	 */
	public StressChange(double sh,double sH,double azimsh,double rockdens){

	//sh = SHMIN
	//sH = SHMAX
	//azimsh = azimuth of SHMIN

		sigma_tectonic=new Matrix3d();
	   Matrix3d teta=new Matrix3d();

	sigma_tectonic.m00 = sh;
	sigma_tectonic.m11 = sH;
	sigma_tectonic.m22 = 1.0;

	double rot=azimsh;
	teta.rotZ(Math.PI/2-2*Math.PI*rot/360);
	Matrix3d tetaT=new Matrix3d(teta);
	tetaT.transpose();
	sigma_tectonic.mul(sigma_tectonic,tetaT);
	sigma_tectonic.mul(teta,sigma_tectonic);

	// calculation pressure as slope/intercept due to depth loading
	press_coeff[0]=10000;
	press_coeff[1]=0.0;

	}


	/** calculate unit normal of geological feature given the strike and dip
	 * @param azim = azimuth of strike
	 * @param dip = dip of strike
	 * @return normal vector
	 */
	public Vector3d getNormal(double azim,double dip ){
		Vector3d norm =new Vector3d();

		 dip=90-dip;
		 norm.z=Math.sin(dip*PI8);
		 double rh=Math.cos(dip*PI8);
	     double rotradians=Math.PI/2-azim*PI8;
		 norm.x=Math.cos(rotradians)*rh;
		 norm.y=Math.sin(rotradians)*rh;
		 return norm;
	}





	/** simplest usage: calculate and print the proximity to failure
	 * of a fault element at the given depth and orientation
	 * @param depth
	 * @param azim
	 * @param dip
	 * @param internalStress
	 * @param fricangle
	 */
	public static void stressCalculation(double depth,double azim,double dip,Matrix3d internalStress,
			double fricangle){
		double sh,sH,azim_sh;
		// set the orientation of Shmin and Shmax
		// And SH min and SH Max
	    sh=0.35;
		sH=0.6;
		azim_sh=90;

		double pressure=0.0; //pressure
		


		double frictionangle=fricangle*PI8;//fricangle is in degrees
		
		
		double coh=0.0;
		double ssdrop=0.0;

		// azim is azimuth of the fault feature
		// dip is dip of fault feature

		StressChange s=new StressChange(sh,sH,azim_sh,rockdens);
		Vector3d norm=s.getNormal(azim,dip);

		  Vector3d t=getStress(norm, depth, azim, internalStress);//t current traction vector, norm = normal vector

		pf=s.getProximityToFailure(t,norm,depth,pressure,frictionangle,coh,ssdrop);

		System.out.println( "dip "+dip+" sn "+sn+" ss "+ss+ " crict "+critstress+" "+norm.length()+"  prox failure "+pf);
		double ratio=ss/sn;
		System.out.println( "ss/sn "+ratio);
	}

	/**
	 * calculate drop in shear stress across rapture interface
	 * @param vperp = stress component perpendicular to normal
	 * @param vparalel = stress component paralell to normal
	 * @param sfricangle = static friction angle
	 * @param dfricangle = dynamic friction angle
	 * @param G = shear modulus
	 */
	public void StressDrop(Vector3d vperp,Vector3d vparalel,
			double sfricangle,double dfricangle,
			double G){
	   Vector3d u=new Vector3d();
	    double inversemode=1.0/vparalel.length();
	    u.scale(inversemode,vperp);

		double sn,ss;


		sn=vperp.length();
		ss=vparalel.length();

		double myu = G;
		double stressdrop=sn*(Math.tan(sfricangle)-Math.tan(dfricangle))/myu;
		Vector3d d=new Vector3d();
		d.scale(stressdrop, u);
	}


	/** proximity to failure is used for calculating rupture areas (gb_sources package)
	 * @param t = stress traction
	 * @param norm = normal unit vector
	 * @param depth = negative
	 * @param p = pressure along patch (depth attenuated)
	 * @param frictionangle = friction angle radians
	 * @param c = cohesion (Bar)
	 * @param ssdrop = drop in shear stress due to event (Not used)
	 * @return proximity to failure
	 */
	public double getProximityToFailure(Vector3d t,Vector3d norm, double depth,double p,
			  double frictionangle,double c, double ssdrop ){
		double normstress;
		double proxfail=0;

	sn=t.dot(norm);


		  vperp.scale(sn ,  norm);
		  vparalel.sub(t, vperp);

		   ss=vparalel.length()-ssdrop;

		   sn=sn-p;

		  //Ss is always positive
		  normstress=sn;




	      if(Math.abs(normstress)>0.001){
			  critstress=(float)(Math.tan(frictionangle)*normstress);

			  proxfail=(ss-critstress)/Math.abs(critstress);
		  } else {
			  if(c>0.001){
				  proxfail=(ss-critstress)/c;
			  }else{
		  proxfail=ss;
			  }

		  }



	  return proxfail; // proximity to failure.
	}


	/** stress drop in coulomb failure (not used)
	 * @param ShearChange
	 * @param normChange
	 */
	public static void ColoumbStressChange(double ShearChange, double normChange){
	     Matrix3d stressTensor = new Matrix3d(stress_change);
		 double skk = stressTensor.m00 + stressTensor.m11 + stressTensor.m22;
		 double k_skel = DCCON2.E/(3*(1-2*DCCON2.v));
		 double k_w = 22000;
		 double a = 1 - k_skel/k_w;
		 double B = (1/k_skel)/((1/k_skel)+(DCCON2.phi/a)*(1/k_w));
		 double u = 0.9;
		 CFF = ShearChange + u*(normChange - (B*skk/3));
	}



	/** get stress on internalStress tensor based on the observed position
	 * vector and the strike of the stress source (azimuth)
	 * @param norm = normal position vector of the stress source
	 * @param depth = zet
	 * @param azim = strike
	 * @param internalStress  = stress tensor to be transformed
	 * @return transformed stress
	 */
	public static Vector3d  getStress(Vector3d norm,double depth,
			double azim,Matrix3d internalStress){
		
		  press_coeff[1]=0.0;// intercept
		  

		Matrix3d sigma=calcSigma(depth,azim,internalStress);

		Vector3d v = new Vector3d();
	    double d;
	    for (int i=0;i<3;i++){
	      Vector3d row=new Vector3d();

	      sigma.getRow(i,row);
	      d=row.dot(norm);
	      switch(i){
	        case 0: v.x=d;
	        case 1: v.y=d;
	        case 2: v.z=d;
	      }

	    }


	    return v;
	}



	/** calculate the stress with respect to the coordinate system given by the
	 * corner points of the wavelet rectangles
	 * Stress change is calculated by transforming a uniform stress field using azim into a local
	 *  rectangular coordinate system given by internal stress
	 * @param depth = metres, zet
	 * @param azim = azimuth of fault feature
	 * @param internalStress = stress tensor
	 * @return local stress change transformed globally through azim
	 */
	public static Matrix3d calcSigma(double depth,double azim,Matrix3d internalStress){


		Matrix3d ts = new Matrix3d(sigma_tectonic); //tectonic stress
		press_coeff[0]=10000;
		double p = -(press_coeff[0] * Math.abs(depth) + press_coeff[1]);


		// in situ stress
		ts.mul(rockdens * Math.abs(depth) * 9.8 * 1000);
		insitu_stress.add( ts, new Matrix3d(p, 0, 0, 0, p, 0, 0, 0, p) );



		stress_change = stressTensor(azim,internalStress);



	    Matrix3d final_stress=new Matrix3d();
	    final_stress.add(stress_change,insitu_stress);


		return final_stress;

	}






	/** Method to calculate the stress change on the vector basis NS (north, south) and WE () from the stress intensities and azimuth
	 * @param azim = azimuth
	 * @param internalStress = Stress tensor in the local coordinates of
	 * the rectangular source
	 * @return stress change on the vector basis NS (north, south) and WE ()
	 */
	public static Matrix3d stressTensor(double azim,Matrix3d internalStress){


	  Matrix3d R = new Matrix3d();

	  R.m00 = R.m11 = Math.cos( azim * PI8 );
	  R.m22 = 1.0;
	  R.m01 = Math.sin( azim * PI8 );
	  R.m10 = -1.0 * R.m01;
	  R.m21 = R.m20 = R.m12 = R.m02 = 0.0;

	  Matrix3d Rt = new Matrix3d();
	  Rt.transpose( R );
	  Matrix3d stress_change = new Matrix3d();
	  stress_change.mul(internalStress, R);
	  stress_change.mul(Rt, stress_change);


	  return stress_change;
	}

}
