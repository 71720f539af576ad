/*
 * Offers three random sources that all draw on one shared java.util.Random: ran0 passes its output
 * through a 97-slot shuffle table, ran1 combines three congruential sequences with a table, and
 * ran3 returns the next double directly. All state is static. ran0 and ran1 share the idum flag,
 * so whichever initialises first resets it to 1 and the other then skips its own table setup.
 */
package tno.geoenergy.fdintegration.integration;

import java.util.Random;

public class Ran {
  static long glix1;
  static long glix2;
  static long glix3;
  static double[] glr = new double[98];
  static double[] glv = new double[98];
  static double gly;
  static int idum;
  public static Random random= new Random();

  public Ran() {
    super();
  }

  public static double ran0() {
    int j;
    if (idum < 0) {
      idum=1;
      for (j=1; j<=97; j++) {
        random.nextDouble();
      }
      for (j=1; j<=97; j++) {
        glv[j]= random.nextDouble();
      }
      gly= random.nextDouble();
    }
    // gly lies in [0,1), so j falls in 1..97; for example gly 0.5 gives 1 + floor(48.5) = 49.
    j=1+new Double(Math.floor(97*gly)).intValue();
    if (j>97 || j<1) {System.out.println("error pause in routine RAN0");}
    gly=glv[j];
    double ran0=gly;
    glv[j]= random.nextDouble();
    return ran0;
  }

  public static double ran1() {
    //VALUES OF THE MODULI, MULTIPLIERS
    //AND INCREMENTS;
    int m1 = 259200;

    int ia1 = 7141;
    int ic1 = 54773;
    double rm1 = 3.8580247E-06;
//[1/M1]
    int m2 = 134456;
    int ia2 = 8121;
    int ic2 = 28411;
    double rm2 = 7.4373773E-06;
//[1/M2]
    long m3 = 243000;
    int ia3 = 4561;
    int ic3 = 51349;
    long long1 = 1;
    long long97 = 97;
    if (idum < 0) {
      //ALL THREE HASH TABLES ARE INITIALIZED
      glix1 = (ic1 - idum) % m1;
      glix1 = (ia1 * glix1 + ic1) % m1;
      glix2 = glix1 % m2;
      glix1 = (ia1 * glix1 + ic1) % m1;
      glix3 = glix1 % m3;
      for (int j = 1; j <= 97; j++) {
        glix1 = (ia1 * glix1 + ic1) % m1;
        glix2 = (ia2 * glix2 + ic2) % m2;
        // Only slots 1 to 97 of glr are filled and read; slot 0 stays unused.
        glr[j] = (glix1 + glix2 * rm2) * rm1;
      }
      idum = 1;
    }
//GENERATE SEQUENCES
    glix1 = (ia1 * glix1 + ic1) % m1;

    glix2 = (ia2 * glix2 + ic2) % m2;

    glix3 = (ia3 * glix3 + ic3) % m3;

//USE JGLIX3 TO GET INDEX JGLY
//FROM TABLE JGLR.
    int j = new Long(long1 + (long97 * glix3) / m3).intValue();
    if (j > 97 || j < 1) {
      System.out.println("pause in routine RAN1");
    }
    double ran1 = glr[j];
    glr[j] = (glix1 + glix2 * rm2) * rm1;
    return ran1;
  }

  public static double ran3() {
    return random.nextDouble();
  }

  public static void main (String [] test) {

  }


}
