/*
 * Sets fracture defaults on the aquifer property set: unit porosity, 0.01 thickness, zero
 * salinity, depth 5000, injection temperature 50, initial temperature 200, and both switches on.
 */
package tno.geoenergy.axisymetric;

import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.PropertyFactory;

public class FractureProperties extends AquiferProperties {
  private static double H=0.01;// default thickness
  private static double WELLDEPTH=5e3;
  /**
   * Guards instantiateProperties so the defaults are applied once per class load, and later calls
   * return at once.
   */
  private static boolean done=false;


  public static void instantiateProperties(int modelgeom) {
    if (done) return;

    // The base setup runs before the overrides, so these values are the last ones this method
    // sets.
    AquiferProperties.instantiateProperties(modelgeom);

    PropertyFactory.getProperty(IPOROSITY).
        setDefaultvalue(1);
    PropertyFactory.getProperty(ITHICKNESS).
        setDefaultvalue(H);
    PropertyFactory.getProperty(IWATERSALINITY).
        setDefaultvalue(0);
    PropertyFactory.getProperty(IAQUIFERDEPTH).
        setDefaultvalue(WELLDEPTH);
    PropertyFactory.getProperty(IINJECTIONTEMPERATURE).
        setDefaultvalue(50);
    PropertyFactory.getProperty(IINITIALTEMPERATURE).
        setDefaultvalue(200);
    PropertyFactory.getProperty(ISWITCH_STEADYSTATE).
        setDefaultvalue(1);
    PropertyFactory.getProperty(ISWITCH_INCLUDEWALL).
        setDefaultvalue(1);

    done=true;
  }
}
