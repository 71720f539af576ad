/*
 * Finds the slip of one stress-source patch at which the value pf from TectonicStress reaches
 * zero, using a secant search on slip length along a fixed direction. DislocationTry1 must run
 * first. It stores the source and observation point in static fields and evaluates pf at zero slip
 * and at a trial slip from getScalingFactor. It also keeps that trial's stress change as a
 * reference. DislocationIterate then steps the length with getDislocation and re-evaluates with
 * calcPfScale, which scales the reference linearly. Only the final answer is recomputed fully with
 * calcPf. All working state is static, so only one search can be in progress at a time.
 */
package wrapper;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import logging.Logging;

import selrabex.DCCON2;

public class PatchDislocation {

   public final static double ITER_TRESHOLD2 = 1.e-2;

   /**
    * Step limit for DislocationIterate; the pass with iter equal to NITERMAX - 1 gives up and
    * falls back to U_min.
    */
   public static int NITERMAX = 40;

   /**
    * Largest slip length DislocationIterate returns; times ULENGTHSCALE it gives the tighter cap
    * 0.03 * 0.01 = 0.0003 put on U_min after a forced stop.
    */
   public static double ULENGTHMAX = 0.03;

   public static double ULENGTHSCALE = 0.01;

   public final static boolean USEDPFABS = true;

   /**
    * Its tangent becomes the vertical-to-horizontal ratio of the slip direction; at 0.0 every
    * trial slip stays horizontal.
    */
   public final static double DILATATIONANGLE = 0.0;

   public final static boolean EXITPROGRAM_NOCONVERGENCE = false;

   private static Logger logger = Logger.getLogger(PatchDislocation.class
            .getName());

   public static Random ran = new Random();

   /**
    * The loop runs until |pfNew| is below ITER_TRESHOLD * 1e-3, while the check after the loop
    * compares with ITER_TRESHOLD itself.
    */
   public static double ITER_TRESHOLD = 1.e-3;

   public static double pfOld = 0.0;

   public static double pfNew = 0.0;

   /**
    * Lowest signed pf seen in the iteration, paired with the slip U_min that produced it.
    */
   public static double pfmin = 0.0;

   public static Vector3d U_old = null;

   public static Vector3d U_new = null;

   public static Vector3d U_min = null;

   /**
    * Trial slips of the current search, reset by DislocationTry1; the length is fixed from
    * NITERMAX at class load, and one entry from DislocationTry1 plus at most NITERMAX from
    * DislocationIterate fill it exactly.
    */
   public static Vector3d[] Uhistory = new Vector3d[NITERMAX + 1];

   public static int nhistory = 0;

   /**
    * Unit horizontal direction plus the dilatation component; every later trial slip is this
    * vector times a length.
    */
   public static Vector3d udir = null;

   public static double lold = 0;

   public static double lnew = 0;

   public static StressSource ss = null;

   public static ObservationPoint op = null;

   /**
    * Stress change computed for reference_u; calcPfScale scales it instead of recomputing
    * stresses.
    */
   public static Matrix3d reference_stress_change = null;

   public static Vector3d reference_u = null;

   /**
    * Builds the trial slip by projecting the shear vector (stresssource.SS unless alternative2SS
    * is given) onto the strike and dip vectors. The pair is rotated by rotangle degrees and
    * normalised, and z stays 0. For rotangle 90, c = 0 and s = 1, so (1, 0) becomes (0, 1).
    */
   public static Vector3d getScalingFactor (StressSource stresssource, Vector3d alternative2SS, double rotangle, double sfric, double dfric ){
      
      Vector3d U=new Vector3d();
      
      Vector3d ss = stresssource.SS;
      if ( alternative2SS != null ) ss = alternative2SS;
      Vector3d u = new Vector3d ();
      logger.finest("---- ss ---" + ss +" vstrike "+stresssource.vstrike+" vdip "+ stresssource.vdip);
      u.x = stresssource.vstrike.dot(ss);
      u.y = stresssource.vdip.dot(ss);
      double x = u.x;
      double y = u.y;
      double c = Math.cos( Math.PI * rotangle / 180.0);
      double s = Math.sin( Math.PI * rotangle / 180.0);
      
      // rotate with rotangle...
      u.x = c * x + (-s) * y;
      u.y = s * x + c * y;    
      u.normalize();
      
      // get L from mohr coulomb criterium
      
      double k1 = 25.;
         
      double STRESSDROP = -1.e6;
      double myu = DCCON2.MYU;
      // STRESSDROP is negative, so the slip points against the rotated shear whenever tan(sfric)
      // exceeds tan(dfric).
      double Lambda1 = 0.5 * STRESSDROP * (Math.tan(sfric)-Math.tan(dfric))/(myu*k1)  ;
   
      U.scale(Lambda1, u);
      logger.finest("DISL Try1  " + U );
      return U;
      
   }
   

   /**
    * The zero-slip call sets pfOld at length 0 for the secant start, and the trial call sets pfNew
    * and fills ss.stress_change, which is kept as the reference.
    */
   public static void DislocationTry1(StressSource ssIn, Vector3d alternative2SS, double rotangle, ObservationPoint opIn ) {

      nhistory = 0;

      ss = ssIn;
      op = opIn;

      U_old = new Vector3d(); // initial guess
   
      calcPf(U_old,TectonicStress.DFRICMODE,false);
      pfOld = ss.pf;
      pfmin = ss.pf;
      lold = 0;
      logger.finest("----------------------------------starting iteration ------------------ DYNPF "
            + pfOld);
      
      // Some probably nasty trial and error to get a stable iteration
      // If the stress source has rotation provided then use that one

      Vector3d uTry1 = null;
      
      uTry1 = getScalingFactor ( ss, alternative2SS, rotangle, ss.sfric, ss.dfric);
      
      // direction of u becomes fixed
      udir = new Vector3d(uTry1);
      // Normalising before adding the z part leaves lnew as the only unknown of the search.
      udir.scale(1.0 / udir.length());
      udir.z = Math.tan(DILATATIONANGLE); // dilation angle
      lnew = uTry1.length();

      double depth = -ss.x.z;

      Vector3d U = new Vector3d(udir);
      U.scale(lnew);
      ss.u = U;
      U_new = U;
      calcPf(ss.u, TectonicStress.DFRICMODE, false );
      pfNew = ss.pf;
      
      // Copied because calcPfScale later overwrites ss.stress_change in place.
      reference_stress_change = new Matrix3d (ss.stress_change);
      reference_u = new Vector3d (uTry1);
      U_min = reference_u;
      
      Uhistory[nhistory++] = new Vector3d ( reference_u);

   }

   /**
    * Returns true only when the step limit forced a stop. The chosen slip is finally capped at
    * ULENGTHMAX and re-evaluated with the full calcPf, so ss holds recomputed stresses on return.
    */
   public static boolean DislocationIterate() {

      int iter = 0;
      boolean problemconvergence = false;
      boolean breaknonlinear = false;

      while (   (Math.abs(pfNew) >= ITER_TRESHOLD*1.e-3) // needs to be small for location dependent pf as
                                                     // the plastics then can have a limit...
            && iter < NITERMAX) { 
         Vector3d Utry = new Vector3d();
         Utry = getDislocation(pfNew, pfOld, U_old, U_new);
         
         Uhistory[nhistory++] = new Vector3d ( Utry);
         
         // Signed comparison: the most negative pf wins, not the one nearest zero.
         if ( pfNew < pfmin ) {
            pfmin = pfNew;
            U_min = new Vector3d(U_new);
         }
         
         // recompute at last due to wild jumps of pf
         if (iter != NITERMAX - 1) {
            calcPfScale(Utry, TectonicStress.DFRICMODE, iter , false);
         } 
         if (iter != NITERMAX - 1) {
            pfOld = pfNew;
            U_old = U_new;
            U_new = ss.u;
            pfNew = ss.pf;
            iter++;
      
         } else {
            // This step's Utry is recorded in Uhistory but never evaluated. Example: a U_min of
            // length 0.001 is scaled by 0.3 to length 0.0003.
            problemconvergence = true;
            if ( U_min == null ) { 
               logger.warning(" U_min ==null ");
            }
            if ( U_min.length() > ULENGTHMAX* ULENGTHSCALE) {
               double l = U_min.length() ;
               U_min.scale( ULENGTHMAX* ULENGTHSCALE/l);
            }
            calcPfScale(U_min, TectonicStress.DFRICMODE, iter , false);
            breaknonlinear = true;
            break;
         }
      }
      if (  ! breaknonlinear && Math.abs(pfNew)>= ITER_TRESHOLD ) { 
                logger.warning("------------- SERIOUS ERROR IN ITERATION ---------");
                logger.warning("------------- CHECK CODING THIS SHOULD NOT HAPPEN ---------");
                // set the compaction to zero.
                logger.warning("------------- SETTING ss.u to 0---------");
                ss.u = new Vector3d (0,0,0);
                logger.warning("------------- EXITING PROGRAM -----------");
                System.exit(1);
      } else {
         if ( breaknonlinear)  {
            ss.u = U_min;
         }

         // Example: a slip of length 0.06 is halved to 0.03, with a dot printed to standard
         // output.
         if ( ss.u.length() > ULENGTHMAX ) {
            double l = ss.u.length() ;
            System.out.print( "u.");
            ss.u.scale( ULENGTHMAX/l);
            calcPf(ss.u,TectonicStress.DFRICMODE, false);
         } else {
               calcPf(ss.u,TectonicStress.DFRICMODE, false);
         }
         // pfNew is still the loop value; the recomputed one is in ss.pf.
         logger.finer("DISL Iterated  " + ss.u + " Pfnew " + pfNew);
         iter++;
      }
     return problemconvergence;
   }

   /**
    * Scales ss.u by scale each step and recomputes pf with calcPf, stopping once pf is below
    * ITER_TRESHOLD (any negative pf stops it); with scale 0.5 the length halves per step.
    */
   public static void DislocationIterateTest(int niter, double scale) {

      for (int i = 0; i < niter; i++) {
         ss.u.scale(scale);
         System.out.println("DISL Iterated  " + i+" "+ ss.u);
         calcPf(ss.u, TectonicStress.DFRICMODE, false);
         pfNew = ss.pf;

         if ( pfNew < ITER_TRESHOLD) {
             break;
         }

      }
   }
   
    /**
     * Scratch tensors shared by calcPf and calcPfScale, valid only within one call.
     */
    private static Matrix3d total = new Matrix3d();
   private static  Matrix3d sc = new Matrix3d();


   /**
    * Full evaluation: the observation point recomputes ss.stress_change, and the total stress is
    * the initial tensor minus that change. Results are read from TectonicStress static fields
    * right after stressCalculation returns.
    */
   public static void calcPf(Vector3d Disl, int frictionmode, boolean modify_stressdrop) {

      ss.u = Disl;
      op.calculate(ss, ObservationPoint.NOTHING);
 
      sc.mul(-1.,ss.stress_change);
      total.add(ss.stress_tensor_initial, sc );
      // The first call's return value corrects ss.stressdrop before the second call uses it.
      if (modify_stressdrop) {
         double addstressdrop = TectonicStress.stressCalculation(ss.azim, ss.dip,
               total, ss.dfric, ss.vnormal,
               ss.pressure, ss.stressdrop);
         ss.stressdrop += addstressdrop;
      }
      TectonicStress.stressCalculation(ss.azim, ss.dip, total, ss.dfric, ss.vnormal,
               ss.pressure, ss.stressdrop);
      ss.pf = TectonicStress.pf;
      ss.SS.scale(1.0, TectonicStress.vparalel);
      ss.SN.scale(1.0, TectonicStress.vperp);
      ss.snscalar = TectonicStress.sn;
      ss.ssscalar = TectonicStress.ss;
      op.setPf(TectonicStress.pf, ss.pressure, 0 );
      double fricangle = ss.sfric; 
      // A value above 1e30 in op.cs counts as unset and receives this coulomb value; example:
      // ssscalar 2e6, snscalar 1e6 and sfric 30 degrees give about 1.42e6.
      if ( op.cs > 1.e30) {
         op.cs = ss.ssscalar - Math.tan(fricangle*Math.PI/180.)* ss.snscalar; 
      }
      ss.dcs = ss.ssscalar - Math.tan(fricangle*Math.PI/180.)* ss.snscalar;
      op.setPf(TectonicStress.pf, ss.pressure, ss.dcs );

   }
   
 
   
   static Vector3d Disl = new Vector3d();
   
   /**
    * Linear-elastic shortcut: ss.stress_change becomes reference_stress_change times the
    * horizontal slip length over reference_u's length, negated when the slip opposes reference_u.
    * Example: reference_u of length 0.02 and Dislin (-0.01, 0, 0) along -reference_u give -0.5
    * times the reference.
    */
   public static void calcPfScale(Vector3d Dislin, int frictionmode, int iter, boolean modify_stressdrop ) {
      
      Disl.set(Dislin);
      Disl.z = 0;
      double uchange = Disl.length() / reference_u.length();
      double dot = Disl.dot(reference_u);
      double sign = 1.0;
      if ( dot < 0 ) {
         sign = -1.0;
      }
      // Any z in Dislin is discarded and rebuilt from udir.z.
      Disl.z = Disl.length() * udir.z;
      ss.u = new Vector3d(Disl);
      // stress change scales linearly with the reference dislocation
      ss.stress_change.mul(uchange*sign, reference_stress_change );
      sc.mul(-1.,ss.stress_change);
      
      total.add(ss.stress_tensor_initial, sc );
           if (modify_stressdrop) {
              double addstressdrop = TectonicStress.stressCalculation(ss.azim, ss.dip,
                    total, ss.dfric, ss.vnormal,
                    ss.pressure, ss.stressdrop);
              ss.stressdrop += addstressdrop;
           }
      TectonicStress.stressCalculation(ss.azim, ss.dip, total, ss.dfric, ss.vnormal,
            ss.pressure, ss.stressdrop);
      
      ss.pf = TectonicStress.pf;
      ss.SS.scale(1.0, TectonicStress.vparalel);
      ss.SN.scale(1.0, TectonicStress.vperp);
      ss.snscalar = TectonicStress.sn;
      ss.ssscalar = TectonicStress.ss;
      op.setPf(TectonicStress.pf, ss.pressure, 0 );
      double fricangle = ss.sfric; 
      if ( op.cs > 1.e30) {
         op.cs = ss.ssscalar - Math.tan(fricangle*Math.PI/180.)* ss.snscalar; 
      }
      ss.dcs = ss.ssscalar - Math.tan(fricangle*Math.PI/180.)* ss.snscalar;
      op.setPf(TectonicStress.pf, ss.pressure, ss.dcs );
      
   }
   
   /**
    * Secant step on length: pfRatio = -pfNew / (pfNew - pfOld), clamped to [-10, 10]. Example:
    * lold 0, lnew 0.02, pfOld 5, pfNew 3 give pfRatio 1.5 and length 0.05, where the line through
    * both points crosses zero. Shifts the shared lold and lnew.
    */
   public static Vector3d getDislocation(double pfNew, double pfOld, Vector3d uOld, Vector3d uNew) {

      final double SCALE = 1.0;

      final double MAXSCALE = 10;

      // should this be a global constant ?
      double pfRatio = (0 - pfNew) / (pfNew - pfOld);
      
      // Equal pfNew and pfOld give an infinity, which the clamp turns into -10 or 10.
      if ( pfRatio < 0) { 
         pfRatio = Math.max(-MAXSCALE,pfRatio);
      } else  {
         pfRatio = Math.min(MAXSCALE,pfRatio);
      }
      
      
      logger.finest(" pfTarget " + pfNew + " dpF/dl " + (pfNew - pfOld) / (lnew - lold) + "  ss "
            + ss.ssscalar + " sn " + ss.snscalar);

      double temp = lnew;
      // secant step on the length of the dislocation along the fixed direction

      lnew = lnew + (SCALE * ((lnew - lold)) * pfRatio);
      lold = temp;

      Vector3d U = new Vector3d(udir);
      U.scale(lnew);
      // z is never negative on return, so a negative length reverses only the horizontal slip.
      if ( U.z < 0) { 
           U.z = -U.z;
      }
      return U;
   }

   /**
    * Same clamped ratio applied to whole vectors, uNew + pfRatio * (uNew - uOld), leaving lold and
    * lnew untouched.
    */
   public static Vector3d getDislocationVector(double pfNew, double pfOld, Vector3d uOld,
         Vector3d uNew) {

      Vector3d U = new Vector3d();

      // should this be a global constant ?
      final double SCALE = 1.0;

      final double MAXSCALE = 10.0;

      double pfRatio = (0 - pfNew) / (pfNew - pfOld);
      if ( pfRatio < 0) { 
         pfRatio = Math.max(-MAXSCALE,pfRatio);
      } else {
         pfRatio = Math.min(MAXSCALE,pfRatio);
      }

      Vector3d uDiff = new Vector3d(uNew);
      uDiff.sub(uOld);
      uDiff.scale(pfRatio);

      U = new Vector3d(uDiff);
      U.add(uNew);
     
      logger.finest("DISL Iterated  " + U + " Pfold " + pfOld + " Pfnew " + pfNew);
      return U;
   }
   private double func ( double x) {
      return 0.;
   }
   /**
    * Returns |a| with the sign of b; b of 0 counts as negative, so sign(2, 0) is -2.
    */
   static double sign(double a,double b) {
      if( b > 0.0) 
       return Math.abs(a);
      else
       return -Math.abs(a);
   }
   
   /**
    * Brent minimisation of func on [min(ax, cx), max(ax, cx)] starting at bx. It tries a parabola
    * through x, w and v, and falls back to a golden-section step when the parabola leaves the
    * interval or shrinks too slowly. Returns {x, f(x)}; after 500 passes it returns both entries
    * as 0.0.
    */
   public double[] brent(double ax, double bx, double cx, double tol, double xmin) {
      double brentres [] = new double[2];
      int itbrentmax = 500 ;
      double cgold = 0.3819660 ;
      double zeps = 1.0e-5 ;
      boolean skipone = false ;
      boolean skiprest = false ;
      double d = 0 ;
   
      double a ;
      if ( ax < cx ) a = ax ; else a = cx;
      double b ;
      if ( ax > cx ) b = ax ; else b = cx;
      double v = bx ;
      double w = v ;
      double x = v ;
      double e = 0 ;
      double fx = func (x) ;
      double fv = fx ;
      double fw = fx ;
      for (int iter = 1 ; iter <= itbrentmax; iter ++ ) {
        skipone = false ;
        skiprest = false ;
        double xm = 0.5 * (a+b) ;
        double tol1 = tol * Math.abs(x) + zeps ;
        double tol2 = 2 * tol1 ;
        if ( Math.abs(x - xm) <= (tol2-0.5 * (b-a)) )  {   // exit point
            brentres[0] = x ;
            brentres[1] = fx ; 
            
            return brentres;
        }
        if ( Math.abs(e) > tol1) {
          // construct a trial parabolic fit
            double r = (x-w) * (fx - fv) ;
            double q = (x-v) * (fx - fw) ;
            double p = (x-v) * q - (x-w) * r ;
            q = 2.0 * (q-r) ;
            if ( q > 0.0 ) p = -p ;
            q = Math.abs(q) ;
            double etemp = e ;
            e = d ;
            if ( ( Math.abs(p) >= Math.abs(0.5*q*etemp) ) ||
                 ( p <= q*(a-x) ) ||
                 ( p >= q*(b-x) ) )
             skiprest = true ;
            if ( skiprest == false ) {
                // a parabolic step
                 d = p/q ;
                 double u = x+d ;
                // f must not be evaluated too close to ax or bx.
                 if ( (u - a < tol2) || ( b - u < tol2) ) {
                   d = sign( tol1, (xm - x) );
                   skipone = true ;
                 }
            }
        }
        if ( skipone == false) {
           // a golden section step
           if ( x >= xm )
             
             e = a - x ;
           else
            e = b - x ;
          d = cgold * e ;
        }
        double u;

        if ( Math.abs(d) >= tol1 ) 
            u = x+d ;
        else 
            u = x + sign(tol1, d);
        double fu = func (u);
        // single function evaluation per iteration
        if ( fu <= fx ) {
            // u improves on x, so the bound beyond x moves in and the history shifts v <- w <- x
            // <- u.
            if ( u >= x  ) a = x ;
            else b = x ;
            v = w ;
            fv = fw ;
            w = x ;
            fw = fx ;
            x = u ;
            fx = fu ;
        } else {
            if ( u < x ) a = u ;
            else b = u ;
            if ( ( fu <= fw ) ||
                 ( w == x ) ) {
                v = w ;
                fv = fw ;
                w = u ;
                fw = fu ;
                
            } else {
                if ( ( fu <= fv ) || ( v == x ) || ( v == 2.0 ) ) {
                    v = u ;
                    fv = fu ;
                }
            }
         }
      } // for loop
      
      logger.warning("fatal in routine BRENT - too many iterations" );
      return brentres;
   }

   /**
    * test the logging output...
    * 
    * @param args
    */
   public static void main(String[] args) {
      Logging.setLogHandler(Level.FINE);
      logger.info("test");
      logger.fine("fine");
      logger.finer("finer");

   }

}
