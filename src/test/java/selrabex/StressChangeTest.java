package selrabex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** StressChange: the Coulomb stress change on a fault plane from the stress change of DC3D */
public class StressChangeTest {

	@Test
	public void coulombStressChangeTakesSkemptonFromPoissonRatio() {
		// an isotropic stress change p: its trace 3p raises the pore pressure by B p
		double p = 2.0;
		DC3D.Sxx = DC3D.Syy = DC3D.Szz = p;
		DC3D.Sxy = DC3D.Sxz = DC3D.Syz = 0;
		StressChange.vectors(-1.0, 30, 60);
		double k = DCCON2.E / (3 * (1 - 2 * DCCON2.v)), kw = 2.2e4, a = 1 - k / kw;
		double B = (1 / k) / (1 / k + DCCON2.phi / a / kw);
		assertEquals(StressChange.ss + 0.9 * (StressChange.sn - B * p), StressChange.CFF, 1e-9);
	}
}
