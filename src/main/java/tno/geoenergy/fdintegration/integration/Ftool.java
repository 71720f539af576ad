package tno.geoenergy.fdintegration.integration;

import tno.geoenergy.logging.Logger;

/**
 * Base for the f-tools. Subclasses override f and the geometry hooks; the methods here do nothing.
 */
public class Ftool {
  private static Logger logger=Logger.getLogger(Ftool.class.getName());
  public String id= "dummy_example";
  public M3rk m3rk;
  public double difus;
  public double vz;
  public double dz, overdz, overdz2;

 
  /**
    * Sets the m3rk reference.
    */
  public Ftool(M3rk m3rk) {
    this.m3rk = m3rk;
  }

  /**
    * Prepare some auxiliary variables.
    */
  public void prepf() {
    // The following will be needed for each f-tool
    dz= m3rk.getGeom().dz; //first disc depth
    // The reciprocals are cached so derivative code can multiply instead of divide. For example,
    // dz=50 gives overdz=0.02 and overdz2=0.0004. A zero dz gives infinity. m3rk and its geometry
    // must be set before this runs.
    overdz= 1.0/dz;
    overdz2= overdz*overdz;
  }

  /**
    * Text output.
    */
  public void output() {
  }

  /**
    * Computes the derivatives. Should be overwritten for any implementation.
    * @param fy result is returned in this array which should have the same size as y.
    */
  public void f(double[] fy) {
  }

  public void finfinish() {
  }

  /**
    * May be used to update geometry. This should always be done before dependencies!!!!!
    * <p> In this method temperature change can be caused.
    */
  public void updategeom(double timepres, double dtsec) {
  }

  public void updategeomm3rk(double timepres, double dtsec) {
  }

  static public boolean getLocal() {
    return true;
  }

}
