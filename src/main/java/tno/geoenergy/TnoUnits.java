/*
 * Holds shared physical constants and unit factors. A name X_Y multiplies a value in X to give Y,
 * so a pressure in bar times Bar_SI gives pascals.
 */
package tno.geoenergy;

public class TnoUnits {
  public static final double GravConstant = 9.80665;
  public static final double EulerConstant = .57721566490153286061;
  public static final double ExpEulerConstant = Math.exp(EulerConstant);
  public static final double SI_Bar = 1e-5;
  public static final double Bar_SI = 1e5;
  public static final double Atm_SI = 101325.;
  public static final double Darcy_SI = 9.869232667160128e-13;
  /**
   * Reciprocal of Darcy_SI.
   */
  public static final double SI_Darcy = 1.01325e12;
  public static final double mDarcy_SI = 9.86923266716013e-16;
  public static final double SI_mDarcy = 1.01325e15;
  public static final double Inch_SI = 0.0254;
  public static final double SI_Inch = 39.37007874015748;
  /**
   * Decimal prefix multipliers, from tera down to micro.
   */
  public static final double T = 1e12;
  public static final double G = 1e9;
  public static final double k = 1e3;
  public static final double c = 1e-2;
  public static final double m = 1e-3;
  public static final double mu = 1e-6;
}
