/*
 * Stands for a rectangular patch observed through a grid of sub-points, so that stress from a
 * nearby source can be averaged over the patch instead of taken at its centre. The constructor
 * builds the grid. calculate then measures how close the source comes to the patch and picks one
 * of three paths: a fault-kernel plane calculation, a sub-point average, or a single evaluation at
 * the centre. The result is left in the source's output fields, and with CUMULATE it is also added
 * into this point's own totals.
 */
package wrapper;

import java.util.Random;

import javax.vecmath.Vector3d;

public class ObservationPointPlane extends ObservationPoint
{
 /**
  * Sub-points of the patch. This stays null when nobs is 1 or less, which sends calculate to the
  * centre or kernel path.
  */
 public ObservationPoint [] oparray = null;
 /**
  * Scratch accumulator for the sub-point sum. calculate clears it after each average so that the
  * next call starts from zero.
  */
 ObservationPoint osum = null;

 AzimDip ad=null;
 CoordinateTransformation ct=null;
 double length;
 double width;

 public ObservationPointPlane (Vector3d x, double azim, double dip, double length, double width, int nobs)
 {
  super(x);
   osum = new ObservationPoint(x);
   init2(azim,dip,length,width,nobs);
 }

	

/**
 * Samples nobs sub-points at random over the length by width rectangle. Local x falls in
 * [-length/2, length/2) and y in [-width/2, width/2), and each point is passed through ct.
 */
public void init (double azim, double dip, double length, double width, int nobs) 
{

  Random ran = new Random();
  this.length=length;
  this.width=width;

  ad = new AzimDip(azim,dip);

  ct = new CoordinateTransformation(ad,x);
  oparray = new ObservationPoint[nobs];

  for (int i=0;i<nobs;i++) {
   Vector3d xobs = new  Vector3d();
   xobs.x = (ran.nextDouble()-.5)*length;
   xobs.y = (ran.nextDouble()-.5)*width;
   ct.transformVector(true,xobs);
   ObservationPoint op = new ObservationPoint(xobs);
   oparray [i]=op;
  }

}

  public void init2 (double azim, double dip, double length, double width, int nobs) 
  {

    this.length=length;
    this.width=width;

    ad = new AzimDip(azim,dip);

    ct = new CoordinateTransformation(ad,x);
	
	if (nobs<=1) return;
	
	
    // Holds the cell centres of an nobs by nobs grid, stored at index j*nobs+i. For length 10 and
    // nobs 2, dx is 5 and local x takes the values -2.5 and 2.5.
    oparray = new ObservationPoint[nobs*nobs];

    double dx = length/nobs;
    double dy = width/nobs;
	

    for (int i=0;i<nobs;i++) {
     for (int j=0;j<nobs;j++) {
      Vector3d xobs = new  Vector3d();
	  
      xobs.x = -length*.5+(i+.5)*dx;
      xobs.y = -.5*width+(j+.5)*dy;
      ct.transformVector(true,xobs);
      ObservationPoint op = new ObservationPoint(xobs);
      oparray [j*nobs+i]=op;
      
     }
    }

  }
  
  public static int count =0;
  
public void calculate (StressSource ss, int cumulationmode)
{
	ss.ActivateSource();
	
	Vector3d dv = new Vector3d(ss.x);
	dv.sub(x);
	double dist  = dv.length();
	
	
	// Both thresholds scale with the source size. For a 4 by 9 source, distkern is 1.1*6 = 6.6 and
	// distnobs is 26.4.
	double distkern = Math.sqrt(ss.length*ss.width)*1.1;
	double distnobs = distkern*4.0;
	
	
	// dist is lowered to the nearest sub-point distance only when the centre lies within distnobs.
	// This lets a large patch switch to the kernel or averaging path even though its centre is
	// farther away.
	if (dist<distnobs && oparray != null ) {
	  for (int i=0;i < oparray.length;i++) {
	   ObservationPoint o = oparray[i];
       dv = new Vector3d(o.x);
       dv.sub(ss.x);
       double d = dv.length();
       if (d < dist) dist=d;
     }      
    }
	
	
	// A kernel source close to the patch is evaluated over the whole plane by
	// calculateForFaultPlane instead of at separate points.
	if (dist<distkern && ss instanceof PointSourceFaultKernel) {
		 if (ss instanceof PointSourceFaultKernel) {
		  PointSourceFaultKernel psk = (PointSourceFaultKernel)ss;
		  psk.calculateForFaultPlane(x,length,width);
		 }
	} 
	else 	if (oparray != null && dist < distnobs ) 
	{
			 
	
			  // Each sub-point result is summed into osum. The source's outputs are then
			  // overwritten with the sum times 1/n, which is the mean over the n sub-points.
			  double scale = 1./oparray.length;
			  double sn=Math.sqrt(scale);
	
			  for (int i=0;i < oparray.length;i++) {
					ObservationPoint o = oparray[i];
	
					ss.calculateAtObservation(o.x);
	
					ss.rotateOutputGetStressChangeTensor();
					ss.copyStressChange();
	
					// eii ,eij are not needed here
					ss.getCumulativeOutput(osum.u,osum.eii,osum.eij,osum.sii,osum.sij,osum.stress_change);
			  }
	
			  ss.output_u.scale(scale,osum.u);
			  ss.output_eii.scale(scale,osum.eii);
			  ss.output_eij.scale(scale,osum.eij);
			  ss.output_sii.scale(scale,osum.sii);	
			  ss.output_sij.scale(scale,osum.sij);
			  ss.stress_change.mul(0.);
			  ss.stress_change.add(osum.stress_change);
			  ss.stress_change.mul(scale);
	
			  osum.clearOutput();
	}
     else
	 {
	  ss.calculateAtObservation(x);
	  ss.rotateOutputGetStressChangeTensor();
	  ss.copyStressChange();
	 }
	// Only CUMULATE adds the source outputs into this point's fields; otherwise they stay in ss
	// for the caller.
	if (cumulationmode==CUMULATE) {
	    ss.getCumulativeOutput(u,eii,eij,sii,sij,stress_change);
	  }

}

  
// distance check first
  public void calculateOLD (StressSource ss, int cumulationmode)
  {
   // The nearest sub-point distance is taken only when ss.isCheckDist() is true and a grid exists.
   // Otherwise dist stays 1e30 and distmin 0, so neither the averaging nor the kernel branch can
   // be chosen and the centre is used.
   ss.ActivateSource();

   double distmin=0;
   double dist = 1.e30;

   if (ss.isCheckDist() && oparray != null ) {

    distmin = Math.sqrt(ss.length*ss.width)*1.1;

    for (int i=0;i < oparray.length;i++) {
     ObservationPoint o = oparray[i];
     Vector3d dv = new Vector3d(o.x);
     dv.sub(ss.x);
     double d = dv.length();
     if (d < dist) dist=d;


    }

  }

  // Unlike in calculate, kernel sources never take the averaging path here, and averaging uses the
  // single threshold distmin.
  if (ss.isCheckDist() && oparray != null && !(dist > distmin) && !(ss instanceof PointSourceFaultKernel)) {

         double scale = 1./oparray.length;
         double sn=Math.sqrt(scale);

         for (int i=0;i < oparray.length;i++) {
          ObservationPoint o = oparray[i];

         ss.calculateAtObservation(o.x);

         ss.rotateOutputGetStressChangeTensor();
         ss.copyStressChange();

         // eii ,eij are not needed here
         ss.getCumulativeOutput(osum.u,osum.eii,osum.eij,osum.sii,osum.sij,osum.stress_change);
        }

         ss.output_u.scale(scale,osum.u);
         ss.output_eii.scale(scale,osum.eii);
         ss.output_eij.scale(scale,osum.eij);
         ss.output_sii.scale(scale,osum.sii);
         ss.output_sij.scale(scale,osum.sij);
         ss.stress_change.mul(0.);
         ss.stress_change.add(osum.stress_change);


         ss.stress_change.mul(scale);

         osum.clearOutput();

   } else if (ss instanceof PointSourceFaultKernel && dist <= distmin) {
    PointSourceFaultKernel psk = (PointSourceFaultKernel)ss;
    psk.calculateForFaultPlane(x,length,width);
   } else {

    ss.calculateAtObservation(x);
    ss.rotateOutputGetStressChangeTensor();
    ss.copyStressChange();
   }

   if (cumulationmode==CUMULATE) {
    ss.getCumulativeOutput(u,eii,eij,sii,sij,stress_change);
   }
  }
}
