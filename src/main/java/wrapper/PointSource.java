/*
 * Point-sized stress source whose displacement, strain and stress at an observation point come
 * from SelrabexDC3DPoint. It uses the elastic constants stored in DCCON0 by setStressParameters.
 * Slip and volumetric strain are turned into potencies using the source's length, width and
 * height.
 */
package wrapper;

import javax.vecmath.Vector3d;

import selrabex.DCCON0;
import selrabex.SelrabexDC3DPoint;

public class PointSource extends StressSource {



   double height = 0.0;

   public PointSource(Vector3d x, double azim, double dip, double length, double width, Vector3d u,
         double volstrain, boolean checkdist ) {

      this.x = x;
      this.azim = azim;
      this.dip = dip;
      this.length = length;
      this.width = width;
      // Height defaults to the geometric mean of width and length: 100 by 400 gives 200.
      this.height = Math.sqrt(width * length);
      this.u = u;
      this.volstrain = volstrain;
      super.init_v(azim, dip);
      this.setCheckDist(checkdist);
   }

   public PointSource(Vector3d x, double azim, double dip, double length, double width,
         double height, Vector3d u, double unistrain,  boolean checkdist) {
      this.x = x;
      this.azim = azim;
      this.dip = dip;
      this.length = length;
      this.width = width;
      this.height = height;
      this.u = u;
      // The unistrain argument is stored as the volumetric strain.
      this.volstrain = unistrain;
      super.init_v(azim, dip);
      this.setCheckDist(checkdist);
   }

   /**
    * Lamé constants from Young's modulus E and Poisson's ratio v: E 1e10 and v 0.25 give LAMBDA
    * 4e9, MYU 4e9 and ALPHA about 0.667.
    */
   public static void setStressParameters ( double E, double v ){
      DCCON0.E = E;
      DCCON0.v = v ;
      DCCON0.LAMBDA = E*v / ((1+v)*(1.-2.*v));
      DCCON0.MYU = E / ( 2.0 * ( 1 + v ));
      DCCON0.ALPHA = ( DCCON0.LAMBDA + DCCON0.MYU) / ( DCCON0.LAMBDA + 2.0 * DCCON0.MYU );
   }

   @Override
   public void ActivateStressSource() {
      // u and strain is already set

   }

   @Override
   public void calculateAtObservation(Vector3d o) {

      // Slip potencies are displacement times area; the volume potency is volstrain times length *
      // width * height.
      double POT1 = u.x * length * width;
      double POT2 = u.y * length * width;
      double POT3 = u.z * length * width;
      double POT4 = volstrain * length * width * height;
      double depth = -x.z;

      // Horizontal position is relative to the source, but the observation z and source depth
      // (-x.z) are absolute. Results are read from SelrabexDC3DPoint static fields right after the
      // call.
      SelrabexDC3DPoint.calculateAtObservation ( o.x-x.x, o.y-x.y, o.z, 
            depth, POT1, POT2, POT3, POT4, DCCON0.ALPHA, DCCON0.E, DCCON0.v );
      output_u.x = SelrabexDC3DPoint.UX ;
      output_u.y = SelrabexDC3DPoint.UY ;
      output_u.z = SelrabexDC3DPoint.UZ ;
      output_eii.x = SelrabexDC3DPoint.exx;
      output_eii.y = SelrabexDC3DPoint.eyy;
      output_eii.z = SelrabexDC3DPoint.ezz;
      output_eij.x = SelrabexDC3DPoint.exy;
      output_eij.y = SelrabexDC3DPoint.exz;
      output_eij.z = SelrabexDC3DPoint.eyz;
      output_sii.x = SelrabexDC3DPoint.Sxx;
      output_sii.y = SelrabexDC3DPoint.Syy;
      output_sii.z = SelrabexDC3DPoint.Szz;
      output_sij.x = SelrabexDC3DPoint.Sxy;
      output_sij.y = SelrabexDC3DPoint.Sxz;
      output_sij.z = SelrabexDC3DPoint.Syz; 

   }
   
   @Override
   public void rotateOutputGetStressChangeTensor() {
      
  
   }
   
   
  

}
