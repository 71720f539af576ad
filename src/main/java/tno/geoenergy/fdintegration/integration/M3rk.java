package tno.geoenergy.fdintegration.integration;

import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.logging.Logger;

/**
 * Stabilized explicit Runge-Kutta time integrator for the semi-discrete parabolic systems dy/dt = f(y) of
 * the f-tools, after J.G. Verwer's M3RK: the number of stages follows an estimate of the spectral radius of
 * the Jacobian (power method from a random start vector), so that the step is set by accuracy (tol) only.
 * The stages are the damped Chebyshev (second order) stages; the local error is estimated from y and f at
 * both ends of the step.
 * <p>
 * All arrays are 1-based, 1..n.
 */
public class M3rk {
  private static Logger logger = Logger.getLogger(M3rk.class.getName());

  // damping of the Chebyshev stages
  static final double EPS = 2. / 13.;
  static final int MAXSTAGES = 500;
  // re-estimate the spectral radius after this number of accepted steps
  static final int NSTEPSIGMA = 25;

  public static final double fys = ModelRealisation.fys;

  public boolean newstart = true;
  public double timestart;
  public double x;  // time [s] since the start of the current step
  public double xe; // end of the current step [s]
  public int n;     // number of equations

  public double h;  // current step size [s]
  public double hmin = 1.e-3; // minimum step size allowed [s]

  public double[] sigma = M3rkarrays.getM3rk2ar(); // [0] spectral radius estimate, [1] previous estimate
  public double tol; // desired relative accuracy

  public static double[] y = null;   // dependent variable
  public static double[] y1 = null;  // stage j-1
  public static double[] y2 = null;  // stage j-2
  public static double[] yxe = null; // scratch: argument and result of f
  public static double[] dy = null;  // f(y)
  public static double[] dy1 = null; // f at the end of the step
  public static double[] ty = null;  // derivatives as written by the f-tools

  public int iflag; // 0 ok, 1 a step at hmin did not reach tol
  // [1] accepted steps, [2] rejected steps, [3] spectral radius estimates, [4] f evaluations, [5] stages
  public static int[] info = M3rkarrays.getM3rkiar();

  public Ftool ftool;
  public FtoolCollection availftools = new FtoolCollection();
  public int nrftools = 0;
  public Ran ran = new Ran();
  public Step stepcon;

  private ModelRealisation geom;
  private double[] ynew;

  /**
   * @param tol relative accuracy
   */
  public M3rk(double tol) {
    this.tol = tol;
  }

  public ModelRealisation getGeom() {
    return geom;
  }

  public void setGeom(ModelRealisation geom) {
    this.geom = geom;
  }

  public void addftool(Ftool f) {
    if (nrftools < M3rkarrays.m3rkNtools) {
      availftools.ftools[nrftools++] = f;
    } else {
      logger.error("too many f-tools " + f.id);
    }
  }

  private Ftool getftool(String id) {
    for (int i = 0; i < nrftools; i++) {
      if (availftools.ftools[i].id.equals(id)) return availftools.ftools[i];
    }
    logger.error("f-tool not found " + id);
    return null;
  }

  /**
   * Integrates the model g over the step s with the f-tool s.idftool; the state is
   * ModelRealisation.geotherm[1..n].
   */
  public void dostepForward(Step s, ModelRealisation g) {
    setGeom(g);
    stepcon = s;
    ftool = getftool(s.idftool);
    n = g.maxnodes;
    if (y == null || y.length < n + 1) {
      y = new double[n + 1]; y1 = new double[n + 1]; y2 = new double[n + 1]; yxe = new double[n + 1];
      dy = new double[n + 1]; dy1 = new double[n + 1]; ty = new double[n + 1]; ynew = null;
    }
    if (ynew == null || ynew.length < n + 1) ynew = new double[n + 1];
    for (int i = 1; i <= n; i++) y[i] = ModelRealisation.geotherm[i];
    timestart = s.starttime;
    x = 0.;
    xe = (s.endtime - s.starttime) * fys;
    ftool.updategeom(g.timepres, xe);
    ftool.updategeomm3rk(g.timepres, xe);
    ftool.prepf();
    integrate();
    for (int i = 1; i <= n; i++) ModelRealisation.geotherm[i] = y[i];
    g.timepres = s.endtime;
    s.finish = true;
    ftool.finfinish();
  }

  /** f(v) into out; f-tools overwrite their argument, so they get a copy */
  private void f(double[] v, double[] out) {
    System.arraycopy(v, 0, out, 0, n + 1);
    info[4]++;
    ftool.f(out);
  }

  private double norm(double[] v) {
    double s = 0.;
    for (int i = 1; i <= n; i++) s += v[i] * v[i];
    return Math.sqrt(s);
  }

  private void integrate() {
    iflag = 0;
    f(y, dy); // the first f after prepf sees the current state
    if (xe <= 0.) return;
    estimateSpectralRadius();
    if (newstart || h <= 0.) {
      h = sigma[0] > 0. ? 1. / sigma[0] : xe;
      newstart = false;
    }
    int naccepted = 0;
    while (x < xe) {
      h = Math.max(Math.min(h, xe - x), Math.min(hmin, xe - x));
      if (x + 1.1 * h >= xe) h = xe - x;
      int stages = 1 + (int) Math.sqrt(1. + 1.54 * h * sigma[0]);
      if (stages > MAXSTAGES) {
        stages = MAXSTAGES;
        h = ((stages - 1.) * (stages - 1.) - 1.) / (1.54 * sigma[0]);
      }
      stages = Math.max(stages, 2);
      info[5] = stages;
      double err = step(h, stages);
      if (err <= 1. || h <= hmin) {
        if (err > 1.) iflag = 1;
        x += h;
        double[] t = y; y = ynew; ynew = t;
        t = dy; dy = dy1; dy1 = t;
        info[1]++;
        if (++naccepted % NSTEPSIGMA == 0 && x < xe) estimateSpectralRadius();
      } else {
        info[2]++;
      }
      double fac = err > 0. ? 0.8 * Math.pow(err, -1. / 3.) : 5.;
      h *= Math.max(0.1, Math.min(err > 1. ? 0.8 : 5., fac));
    }
  }

  /**
   * One step of size hh with the given number of stages from y (with dy = f(y)) into ynew, dy1 = f(ynew).
   *
   * @return weighted rms norm of the local error estimate (<= 1 accepted)
   */
  private double step(double hh, int stages) {
    double w0 = 1. + EPS / (stages * stages);
    // Chebyshev polynomials T_j(w0) and derivatives
    double[] t = new double[stages + 1], t1 = new double[stages + 1], t2 = new double[stages + 1];
    t[0] = 1.; t[1] = w0; t1[1] = 1.;
    for (int j = 2; j <= stages; j++) {
      t[j] = 2. * w0 * t[j - 1] - t[j - 2];
      t1[j] = 2. * t[j - 1] + 2. * w0 * t1[j - 1] - t1[j - 2];
      t2[j] = 4. * t1[j - 1] + 2. * w0 * t2[j - 1] - t2[j - 2];
    }
    double w1 = t1[stages] / t2[stages];
    double[] b = new double[stages + 1];
    for (int j = 2; j <= stages; j++) b[j] = t2[j] / (t1[j] * t1[j]);
    b[0] = b[1] = b[2];

    // stage 1
    double mut1 = b[1] * w1;
    for (int i = 1; i <= n; i++) {
      y2[i] = y[i];
      y1[i] = y[i] + mut1 * hh * dy[i];
    }
    double[] yjm1 = y1, yjm2 = y2;
    // each stage is evaluated at its own time x + c_j hh (the f-tools read m3rk.x)
    double x0 = x, cjm1 = mut1;
    for (int j = 2; j <= stages; j++) {
      double mu = 2. * w0 * b[j] / b[j - 1];
      double nu = -b[j] / b[j - 2];
      double mut = 2. * w1 * b[j] / b[j - 1];
      double gamt = -(1. - b[j - 1] * t[j - 1]) * mut;
      x = x0 + cjm1 * hh;
      f(yjm1, yxe);
      for (int i = 1; i <= n; i++) {
        yjm2[i] = (1. - mu - nu) * y[i] + mu * yjm1[i] + nu * yjm2[i] + mut * hh * yxe[i] + gamt * hh * dy[i];
      }
      double[] tmp = yjm1; yjm1 = yjm2; yjm2 = tmp;
      cjm1 = w1 * t2[j] / t1[j];
    }
    System.arraycopy(yjm1, 0, ynew, 0, n + 1);
    x = x0 + hh;
    f(ynew, dy1);
    x = x0;

    double err = 0.;
    for (int i = 1; i <= n; i++) {
      double est = (12. * (y[i] - ynew[i]) + 6. * hh * (dy[i] + dy1[i])) / 15.;
      double wt = tol * (1. + Math.max(Math.abs(y[i]), Math.abs(ynew[i])));
      err += (est / wt) * (est / wt);
    }
    return Math.sqrt(err / n);
  }

  /**
   * Power method on the Jacobian by difference quotients of f around y, from a random start vector.
   */
  private void estimateSpectralRadius() {
    info[3]++;
    double ynrm = norm(y);
    double dynrm = Math.sqrt(1.e-16) * Math.max(ynrm, 1.);
    for (int i = 1; i <= n; i++) y1[i] = Ran.ran0() - 0.5;
    double vnrm = norm(y1);
    double est = 0.;
    for (int iter = 1; iter <= 50; iter++) {
      for (int i = 1; i <= n; i++) y2[i] = y[i] + y1[i] * dynrm / vnrm;
      f(y2, yxe);
      for (int i = 1; i <= n; i++) y1[i] = yxe[i] - dy[i];
      vnrm = norm(y1);
      double previous = est;
      est = vnrm / dynrm;
      if (vnrm == 0.) break;
      if (iter > 1 && Math.abs(est - previous) <= 0.01 * Math.max(est, 1.e-30)) break;
    }
    sigma[1] = sigma[0];
    sigma[0] = 1.2 * est;
  }
}
