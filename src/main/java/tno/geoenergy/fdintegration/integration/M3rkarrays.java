/*
 * Supplies size constants and freshly allocated, zero-filled arrays for the M3rk solver state; the
 * geotherm arrays come from ModelRealisation instead of being created here.
 */
package tno.geoenergy.fdintegration.integration;

import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.logging.Logger;

public class M3rkarrays {
  private static Logger logger=Logger.getLogger(M3rkarrays.class.getName());

  public static final int m3rknmax = 2000000;
    public static final int m3rkNtools = 20;

  public M3rkarrays() {

  }


  /**
   * Each call allocates a new array, so no two callers share one.
   */
  public static double[] getM3rk2ar() {
    return new double[3]; //[3]
  }

  public static double[] getM3rk15ar() {
    return new double[16];
  }

  public static double[] getM3rkGeotar() {
    return ModelRealisation.getGeotar();

  }

  public static int[] getM3rkiGeotar() {
    return ModelRealisation.getiGeotar();
  }

  public static int[] getM3rkiar() {
    return new int[16];
  }

}
