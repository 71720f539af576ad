/*
 * Records one integration step window and the id of the f-tool it belongs to.
 */
package tno.geoenergy.fdintegration.integration;

import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.logging.Logger;

public class Step {
  private static Logger logger=Logger.getLogger(Step.class.getName());

  public boolean finish;
  public double starttime, steptime, endtime;
  public String idftool;


  public void update(ModelRealisation geot, double stime, double stept, double etime, String tid) {
    // fatal only logs here; the fields are still assigned and finish is cleared, so a mismatching
    // start time does not stop the update.
    if (Math.abs(geot.timepres - stime)>1e-06) { //afronding zou anders kunnen geven dat er slechts kleine stapjes genomen kunnen worden.
      logger.fatal("starttime "+stime +"<>prestime "+geot.timepres);
    }
    finish=false;
    starttime=stime;
    steptime=stept;
    endtime=etime;
    idftool=tid;
  }

  public static void main (String [] test) {

  }

}
