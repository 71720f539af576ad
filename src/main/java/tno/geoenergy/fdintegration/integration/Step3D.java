/*
 * Describes a step that runs from a later start time back to an earlier end time, with per-cell
 * grids and surface temperatures attached through setters. Its 4-argument update overloads rather
 * than overrides Step.update and stores steptime as start minus end.
 */
package tno.geoenergy.fdintegration.integration;

import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.logging.Logger;

public class Step3D
   extends Step {
  private static Logger logger = Logger.getLogger(Step3D.class.getName());
  /**
   * Grids stay null and scalars zero until a setter fills them.
   */
  double[][] sedimentationthickness = null;
  double [][] sedimentdepth = null;
  double [][] delta = null;

  double dtstretch = 0;
  double surftempstart = 0;
  double surftempend = 0;

  public Step3D(ModelRealisation geot, double stime, double etime, String tid) {
    update(geot, stime, etime, tid);
  }

  public void update(ModelRealisation geot, double stime, double etime,
                     String tid) {
    if (etime > stime) {
      logger.fatal("starttime (" + stime + ") must be > endtime (" + etime +
                   ")");
    }
    finish = false;
    starttime = stime;
    // For stime 100 and etime 95, steptime becomes 5.
    steptime = stime - etime;
    endtime = etime;
    idftool = tid;
  }

  public static void main (String [] test) {

  }

  public double[][] getDelta() {
    return delta;
  }

  public void setDelta(double[][] delta) {
    this.delta = delta;
  }

  /**
   * Builds a name from the whole and hundredths parts of endtime, zero-padding the whole part to
   * three digits below 100 and the hundredths to two; 5.25 gives temp005%25 and 12.5 gives
   * temp012%50. Both parts are truncated, not rounded.
   */
  public static String getFileName(double endtime) {
    String name = "temp";
    int it=(int) endtime;
    if (it < 10) {
      name+= "00";
    } else if (it < 100) {
      name+= "0";
    }
    name += it + "%";
    int it2= ((int) (endtime*100)) % 100;
    if (it2 < 10) {
      name+= "0";
    }
    name += it2;
    return name;
  }

  public double[][] getSedimentationthickness() {
    return sedimentationthickness;
  }

  public void setSedimentationthickness(double[][] sedimentationspeed) {
    this.sedimentationthickness = sedimentationspeed;
  }

  public double[][] getSedimentdepth() {
    return sedimentdepth;
  }

  public void setSedimentdepth(double[][] sedimentdepth) {
    this.sedimentdepth = sedimentdepth;
  }

  public double getSurftempend() {
    return surftempend;
  }

  public void setSurftempend(double surftempend) {
    this.surftempend = surftempend;
  }

  public double getSurftempstart() {
    return surftempstart;
  }

  public void setSurftempstart(double surftempstart) {
    this.surftempstart = surftempstart;
  }

  public double getDtstretch() {
    return dtstretch;
  }

  public void setDtstretch(double dtstretch) {
    this.dtstretch = dtstretch;
  }
}
