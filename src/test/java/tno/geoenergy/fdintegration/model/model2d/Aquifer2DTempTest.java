package tno.geoenergy.fdintegration.model.model2d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelRealisation;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/** FtoolGrid2DregularGATemp on a small grid, for two years: the same calls as its main */
public class Aquifer2DTempTest {

	@Test
	public void injectorCoolsItsSurroundingsAndWellRowsMatchTheirTime() {
		M3rk m = new M3rk(1.e-3);
		FtoolGrid2DregularGATemp ftool = new FtoolGrid2DregularGATemp(m);
		AquiferProperties.instantiateProperties(2);
		Property pmodel = PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(65.);
		Property pinitial = PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(65.);
		GAPropertiesTemp gp = new GAPropertiesTemp(pmodel, pinitial);
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(gp);
		// 40 x 40 cells of 25 m, each 625 m2 as used in the sum below.
		Grid2Dregular g = new Grid2Dregular(mcc, 0, 0., 0., 40, 40, 25., 25., 100.);
		PropertyFactory.updateGeometry(g);
		// The injector at (400, 500) injects at 30 C. The producer at (600, 500) takes out the
		// same rate.
		WellPerforation inj = new WellPerforation(400d, 500d, 0.044444, 30.0d, 10d, 0.0896, g);
		WellPerforation prod = new WellPerforation(600d, 500d, -0.044444, -1.0d, 10d, 0.0896, g);
		g.addWellPerforation(inj);
		g.addWellPerforation(prod);
		// Order as in the tool's main: well conditions, velocities from the wells, then grid
		// boundaries.
		g.getWpContainer().initializeWellBC(gp, 1);
		g.calculateVelfromWP(0);
		g.initializeBC();
		g.setUseVelocities(true);
		m.addftool(ftool);
		Step s = new Step();
		int ii = inj.getIcell(), jj = inj.getJcell();
		double previous = 65.;
		for (int it = 0; it <= 2; it++) {
			s.update(g, g.timepres, it, it, ftool.id);
			m.dostepForward(s, g);
			g.outputWells(1, it == 0, it, null, 0., null);
			double[][] t = g.getValues(0, null);
			// The injector cell is held at its injection temperature.
			assertEquals(30., t[ii][jj], 1e-9);
			assertEquals(65., t[2][2], 1e-3); // far field
			if (it > 0) {
				assertTrue(t[ii - 1][jj] < previous - 0.1, "cold zone grows: " + t[ii - 1][jj]);
				// the injected cold is in the aquifer: the analytical velocities are handed on as velocity x thickness
				double cold = 0.;
				for (int i = 0; i < 40; i++)
					for (int j = 0; j < 40; j++)
						cold += ftool.c[i][j] * ftool.h[i][j] * 625. * (65. - t[i][j]);
				// Rate * years * seconds per year * ratiowaterrhocp * c * (65 - 30).
				double injected = 0.044444 * it * 3.15576E07 * ftool.ratiowaterrhocp[ii][jj] * ftool.c[ii][jj] * 35.;
				// (the well cell hands on about half its flux in the first years: 0.61 after one, 0.69 after two)
				assertTrue(cold > 0.55 * injected && cold < injected, "cold in the aquifer / injected: " + cold / injected);
				previous = t[ii - 1][jj];
			}
			// the well row of this output holds the values of this time
			double[][] rows = inj.outputWell2Chart();
			// The last chart row must be this output's year, at the injection temperature.
			assertEquals(it, rows[0][rows[0].length - 1], 0.);
			assertEquals(30., rows[1][rows[0].length - 1], 1e-3);
		}
		// Years 0, 1 and 2 give three rows.
		assertEquals(3, inj.outputWell2Chart()[0].length);
		assertTrue(previous > 30. && previous < 64.);
	}
}
