/*
 * Snapshots the solver state held by an M3rk at a given start time so it can be written back
 * later. The constructor copies scalar settings, the values of sigma and info, and the first n
 * entries of M3rk's static work arrays y through ty and of ModelRealisation.geotherm. restore
 * writes each of these back to the same places. Geometry, f-tools, step control and the Ran object
 * are kept only as references, so restore does not undo changes made inside those objects after
 * the snapshot.
 */
package tno.geoenergy.fdintegration.integration;

import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.logging.Logger;

public class M3rkBackup {
  /**
   * Time key that M3rkBackupContainer.find matches against; set by the constructor and changeable
   * through setStarttime.
   */
  double starttime;

  public double getStarttime() {
    return starttime;
  }

  public void setStarttime(double starttime) {
    this.starttime = starttime;
  }
private static Logger logger=Logger.getLogger(M3rk.class.getName());

  boolean newstart;
  double timestart;
  public double x;
  public double xe;
  public int n; // Number of equations

  double h;   // Current step size

  double hmin; //  Minimum  step size allowed

  /**
   * Own zero-filled three-slot array from M3rkarrays, so the copied values do not follow later
   * changes to m3rk.sigma.
   */
  double[] sigma = M3rkarrays.getM3rk2ar(); // sigma = A[0],  sigma1 = A[1], sigma2 = A[2]

  double  tol;     //  Desired  relative  accuracy  in  the iteration

  double[] y = null;      //  Dependent  variable. (1 to n)
  double[] y1 = null;     //  Derivatives Y' Y"
  double[] y2 = null;
  double[] yxe = null;        //  Temporary  array
  double[] dy = null;
  double[] dy1 = null;
  double[] ty = null;

  double[] backupy = null;

  int iflag;
  int[] info = M3rkarrays.getM3rkiar();         // Flag array
  static double apr;
  Ftool ftool;
  FtoolCollection availftools;
  int nrftools;
  private ModelRealisation modelrealisation;

  Step stepcon;

  Ran ran;


  public M3rkBackup(double starttime, M3rk m3rk) {
    this.starttime=starttime; //store
    timestart= m3rk.timestart;
    newstart= m3rk.newstart;
    n= m3rk.n;
    x= m3rk.x;
    xe= m3rk.xe;
    availftools= m3rk.availftools;
    ftool= m3rk.ftool;
    h= m3rk.h;
    hmin= m3rk.hmin;
    iflag= m3rk.iflag;
    modelrealisation=m3rk.getGeom();
    nrftools= m3rk.nrftools;
    ran= m3rk.ran;
    for (int i=0; i<m3rk.sigma.length; i++) {
      sigma[i] = m3rk.sigma[i];
    }
    for (int i=0; i<info.length; i++) {
      info[i]= M3rk.info[i];
    }
    tol= m3rk.tol;
    stepcon= m3rk.stepcon;

    // Fresh arrays of length n keep the backup apart from M3rk's static arrays, which must hold at
    // least n entries both here and in restore.
    y = new double[n];      //  Dependent  variable.
    y1 = new double[n];     //  Derivatives Y ' Y" Y"'
    y2 = new double[n];
    yxe = new double[n]; //  Temporary  array
    dy = new double[n];
    dy1 = new double[n];
    ty = new double[n];

    backupy = new double[n];


    for (int i = 0; i < n; i++) {
      y[i] = M3rk.y[i];
      y1[i] = M3rk.y1[i];
      y2[i] = M3rk.y2[i];
      yxe[i] = M3rk.yxe[i];
      dy[i] = M3rk.dy[i];
      dy1[i] = M3rk.dy1[i];
      ty[i] = M3rk.ty[i];
      backupy[i]= ModelRealisation.geotherm[i];
    }

  }

  /**
   * Copies values into the existing arrays of m3rk, M3rk and ModelRealisation rather than
   * replacing them, so every holder of those arrays sees the restored values.
   */
  public void restore(M3rk m3rk) { //restores in m3rk object
    m3rk.timestart= timestart;
    m3rk.newstart= newstart;
    m3rk.n= n;
    m3rk.x= x;
    m3rk.xe= xe;
    m3rk.availftools= availftools;
    m3rk.ftool= ftool;
    m3rk.h= h;
    m3rk.hmin= hmin;
    m3rk.iflag= iflag;
    m3rk.setGeom(modelrealisation);
    m3rk.nrftools= nrftools;
    m3rk.ran= ran;
    for (int i=0; i<sigma.length; i++) {
      m3rk.sigma[i]= sigma[i];
    }
    for (int i=0; i<info.length; i++) {
      M3rk.info[i]= info[i];
    }
    m3rk.tol= tol;
    m3rk.stepcon= stepcon;

    for (int i = 0; i < n; i++) {
      M3rk.y[i] = y[i];
      M3rk.y1[i] = y1[i];
      M3rk.y2[i] = y2[i];
      M3rk.yxe[i] = yxe[i];
      M3rk.dy[i] = dy[i];
      M3rk.dy1[i] = dy1[i];
      M3rk.ty[i] = ty[i];
      ModelRealisation.geotherm[i]= backupy[i];

    }

  }

}
