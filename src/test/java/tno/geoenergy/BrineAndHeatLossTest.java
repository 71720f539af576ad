package tno.geoenergy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tno.geoenergy.vinsome.Vinsome;

/** Brine properties and Vinsome heat loss. */
public class BrineAndHeatLossTest {

  @Test
  public void brinePropertiesAtReservoirConditions() {
    // fresh water at 20 C, 0.1 MPa: ~998 kg/m3, ~1.0 mPa s, ~4.18 kJ/kg/K
    assertEquals(998.2, TnoWaterProperties.Density(1e5, 20, 0), 2.0);
    assertEquals(1.0e-3, TnoWaterProperties.Viscosity(1e5, 20, 0), 0.05e-3);
    assertEquals(4182, TnoWaterProperties.HeatCapacity(1e5, 20, 0), 40);
    // salt makes brine denser and more viscous, and hot water thinner
    double p = 20e6, t = 80, s = 0.1;
    // At 20 MPa and 80 C, salinity 0.1 must add more than 60 kg/m3.
    assertEquals(true, TnoWaterProperties.Density(p, t, s) > TnoWaterProperties.Density(p, t, 0) + 60);
    assertEquals(true, TnoWaterProperties.Viscosity(p, t, s) > TnoWaterProperties.Viscosity(p, t, 0));
    assertEquals(true, TnoWaterProperties.Viscosity(p, t, 0) < 0.5e-3);
    // geometric mean mixing of conductivities
    assertEquals(Math.sqrt(0.6 * 2.4), TnoWaterProperties.getMixedLithologyConductivity(0.6, 2.4, 0.5), 1e-12);
  }

  @Test
  public void vinsomeHeatFlowFollowsSemiInfiniteConduction() {
    Vinsome v = new Vinsome();
    double theta = 150;
    double day = 0.1;
    // Time runs from 0.2 to 10.0 days in 0.1-day steps. updatePcQc takes seconds.
    for (int i = 1; i < 100; i++) {
      day += 0.1;
      v.updatePcQc(day * 24 * 3600, theta);
    }
    // The exact flux uses the integrator's own time, not the loop's.
    double t = v.getTime();
    // exact: q = k theta / sqrt(pi a t) for a step of theta at the wall
    double exact = Vinsome.getConductivity() * theta / Math.sqrt(Math.PI * Vinsome.getK() * t);
    // The approximation only has to come within 10 % of the semi-infinite solution.
    assertEquals(exact, v.calcHeatflow(), 0.1 * exact);
    double[] temp = v.getTemperature(200, 50, 0.1);
    // The profile starts at the second argument and approaches the first by its 50th entry.
    assertEquals(50, temp[0], 1e-9);
    assertEquals(200, temp[49], 1.0);
  }
}
