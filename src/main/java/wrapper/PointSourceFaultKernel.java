/*
 * Point source that can hand its effect on a fault plane to a CompactionFaultKernel.
 * calculateForFaultPlane integrates with the kernel when getRange accepts the source position and
 * plane. Otherwise it evaluates the point source at the plane centre.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class PointSourceFaultKernel extends PointSource {


   CompactionFaultKernel cfk = null;

   public PointSourceFaultKernel(Vector3d x, double azim, double dip, double length, double width,
         Vector3d u, double volstrain) {
      // Both constructors turn on the base class distance check.
      super(x, azim, dip, length, width, u, volstrain, true  /* check for compatibility with the size of the stresssource */ );

   }

   public PointSourceFaultKernel(Vector3d x, double azim, double dip, double length, double width,
         Vector3d u, double volstrain, CompactionFaultKernel cfk) {
      super(x, azim, dip, length, width, u, volstrain, true /*  check for compatibility with the size of the stresssource */ );
      this.cfk = cfk;
   }

   @Override
   public void ActivateStressSource() {
      // u and strain is already set

      super.ActivateStressSource();
   }

   @Override
   public void calculateAtObservation(Vector3d o) {

      super.calculateAtObservation(o);

   }
   
   
   public void calculateForFaultPlane(Vector3d center, double length, double width) {
      // With no kernel, an error line is printed and only the point evaluation at the centre runs.
      if ( cfk==null) {
         
         System.out.println("ERROR: compactionfault kernel has not been initatialized in calcultionforplane in PointSourceFAultKernel ");
         super.calculateAtObservation(center);
      } else {
         boolean okrange = cfk.getRange(x, center, length, width);
         if ( okrange) {
            cfk.integrateStressStrainDisp(this);
            
         } else {
            // Out of range, the point value at the centre is used, followed by copyStressChange.
            super.calculateAtObservation(center);
            super.copyStressChange();
         }
     }

   }
   
  
}
