package tno.geoenergy;

public class TnoWaterProperties {

/**
 * aqueous solution properties
 */
  public static double Density(double P, double T, double S) {
    // input:
    // P Pressure (Pa)
    // T Temperature (degrees Celsius)
    // S Water Salinity (dimensionless (i.e. mass/mass))
    // resulting water density is calculated in kg/m3
    P = Math.max(P, 1.);
    T = Math.max(T, 0.);
    S = Math.max(S, 0);
    P *= 1e-6; // P in pascal to megapascals
    // With P in MPa this is the fresh-water density in g/cm3. Multiplying by 1e3 below gives
    // kg/m3.
    double densityFresh = 1 + 1e-6 * (-80 * T - 3.3 * T * T + 0.00175 * T * T * T
                                      + 489 * P
                                      - 2 * T * P + 0.016 * T * T * P - 1.3e-5 * T * T * T
                                      * P - 0.333 * P * P
                                      - 0.002 * T * P * P);
    double density = densityFresh + S *
        (0.668 + 0.44 * S + 1e-6 * (300 * P - 2400 * P * S + T * (80 + 3 * T - 3300 * S - 13 * P + 47 * P * S)));
    density *= 1e3;
    return density;
  }

  public static double Viscosity(double P, double T, double S) {
    // input:
    // P Pressure (Pa)
    // T Temperature (degrees Celsius)
    // S Water Salinity
    // resulting water viscosity is in Pa s
    P = Math.max(P, 1.);
    T = Math.max(T, 0.);
    S = Math.max(S, 0);
    // Result in mPa s. The clamps above matter here: Math.pow of a negative T or S yields NaN.
    double viscosity = .1 + .333 * S + (1.65 + 91.9 * S * S * S) *
        Math.exp( -(.42 * Math.pow( Math.pow(S, .8) - 0.17, 2) + 0.045) * Math.pow(T, .8));

    //  mPa s to Pa s
    viscosity *= 1e-3;
    return viscosity;
  }

  public static double HeatCapacity(double P, double T, double S) {
    // input:
    // P Pressure (Pa)
    // T Temperature (degrees Celsius)
    // S Water Salinity
    // resulting water heat capacity is in J/(kg K)
    P = Math.max(P, 1.);
    T = Math.max(T, 0.);
    S = Math.max(S, 0);
    // The fit takes T in kelvin and salinity in parts per thousand (mass fraction times 1e3).
    T += 273.15; // toKelvin
    S *= 1e3;
    double heatCapacity = 5.328 + -0.0976 * S + 4.04e-4 * S * S +
        ( -0.006913000000000001 + 7.351e-4 * S - 3.15e-6 * S * S) * T +
        (9.6e-6 - 1.927e-6 * S + 8.23e-9 * S * S) * T * T +
        (2.5e-9 +1.666e-9 * S - 7.125e-12 * S * S) * T * T * T;

    // kJ to J
    heatCapacity *= 1e3;
    return heatCapacity;
  }

  public static double getMixedLithologyConductivity(double kw, double kr, double f)
  {//geometrical means method
    // Geometric mean kr^(1-f)*kw^f. f=0 gives kr and f=1 gives kw.
    return kr*Math.pow(kw/kr,f);
  }

  /**
   * Prints properties at 35 MPa and 115 °C for salinities 0.25 to 0.70 in steps of 0.05.
   */
  public static void main(String[] args)
  { double p = 35e6, t=115;
    for (int i=0;i<10;i++)
    { double s= 0.25+0.05*i;
      System.out.println("cp "+HeatCapacity(p, t, s));
      System.out.println("density "+Density(p, t, s));
      System.out.println(HeatCapacity(p, t, s)*Density(p, t, s));
      System.out.println("viscosity [Pa s] "+Viscosity(p, t, s));
    }


  }
}
