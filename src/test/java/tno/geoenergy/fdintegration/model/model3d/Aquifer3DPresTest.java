/*
 * Builds a 30 by 20 by 5 cell regular 3D grid with a temperature and a pressure component, and
 * places an injector and a producer perforated in layers 1 to 4. It steps the pressure f-tool with
 * the integrator to years 0, 5 and 10, writing well output after each step. It then checks that
 * the well rates recovered from the solved field equal the rates that were set. It also checks
 * that the last chart column holds year 10 with raised pressure at both wells, and that the
 * pressure voxet has opposite signs at the two wells.
 */
package tno.geoenergy.fdintegration.model.model3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import tno.geoenergy.fdintegration.integration.M3rk;
import tno.geoenergy.fdintegration.integration.Step;
import tno.geoenergy.fdintegration.model.GAPropertiesPres;
import tno.geoenergy.fdintegration.model.GAPropertiesTemp;
import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.WellPerforation;
import tno.geoenergy.properties.AquiferProperties;
import tno.geoenergy.properties.Property;
import tno.geoenergy.properties.PropertyFactory;

/** FtoolGrid3DregularGAPres on a small grid: the same calls as its calculate3D */
public class Aquifer3DPresTest {

	@Test
	public void wellRatesOfTheSolvedFieldMatchTheSetRates() {
		M3rk m = new M3rk(0.001);
		FtoolGrid3DregularGAPres ftool = new FtoolGrid3DregularGAPres(m);
		AquiferProperties.instantiateProperties(3);
		Property pmodel = PropertyFactory.getProperty(AquiferProperties.IMODELTEMPERATURE);
		pmodel.setDefaultvalue(65.);
		Property pinitial = PropertyFactory.getProperty(AquiferProperties.IINITIALTEMPERATURE);
		pinitial.setDefaultvalue(65.);
		GAPropertiesTemp gp = new GAPropertiesTemp(pmodel, pinitial);
		pmodel = PropertyFactory.getProperty(AquiferProperties.IMODELPRESSURE);
		pmodel.setDefaultvalue(0.);
		pinitial = PropertyFactory.getProperty(AquiferProperties.IINITIALPRESSURE);
		pinitial.setDefaultvalue(0.);
		GAPropertiesPres gpp = new GAPropertiesPres(pmodel, pinitial);
		ModelComponentContainer mcc = new ModelComponentContainer();
		mcc.add(gp);
		// Pressure is added after temperature, which makes it component 1, the index
		// getVoxetValues reads at the end.
		mcc.add(gpp);
		// 5 * x / 5 equals the default thickness up to rounding; it becomes the layer thickness of
		// the grid and is written back as the default at 231.
		double layerthickness = 5 * PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).getDefaultvalue() / 5;
		Grid3Dregular g = new Grid3Dregular(mcc, 0, 0, 0, 0, 30, 20, 5, 50, 50, layerthickness);
		PropertyFactory.getProperty(AquiferProperties.ITHICKNESS).setDefaultvalue(layerthickness);
		PropertyFactory.updateGeometry(g);
		g.initializeValues();
		// The producer mirrors the injector's rate with the opposite sign, so the two rates
		// checked at the end are equal and opposite.
		WellPerforation inj = new WellPerforation(500, 500, 1000 / 22500., 30., 60., 0.0896, g);
		inj.setKstart(1);
		inj.setKend(4);
		WellPerforation prod = new WellPerforation(1000, 500, -1000 / 22500., -1., -40., 0.0896, g);
		prod.setKstart(1);
		prod.setKend(4);
		g.addWellPerforation(inj);
		g.addWellPerforation(prod);
		// Well boundary conditions are built separately for each component, each across all
		// g.getNz() layers.
		g.getWpContainer().initializeWellBC(gp, g.getNz());
		g.getWpContainer().initializeWellBC(gpp, g.getNz());
		g.calculateVelfromWP(1);
		g.initializeBC();
		g.setUseVelocities(true);
		m.addftool(ftool);
		Step s = new Step();
		// it takes the values 0, 5 and 10, giving three steps and three output columns per well;
		// the first step has zero length, and it == 0 marks the first output call.
		for (int it = 0; it <= 10; it += 5) {
			s.update(g, g.timepres, it, it, ftool.id);
			m.dostepForward(s, g);
			g.outputWellsTempPres(mcc.size(), it == 0, it, gpp.getBcContainer(), ftool.viscosity, ftool.salinity, ftool.totalpres);
		}
		assertEquals(1000 / 22500., inj.getQ_calculated(), 1e-9);
		assertEquals(-1000 / 22500., prod.getQ_calculated(), 1e-9);
		double[][] rows = inj.outputWell2Chart();
		// Row 0 of the chart array holds the output times, so column 2 is the third output, at
		// year 10.
		assertEquals(10., rows[0][2], 0.);
		assertTrue(rows[2][2] > 0 && prod.outputWell2Chart()[2][2] > 0); // |cell pressure| up at both
		double[][][] p = g.getVoxetValues(false, 1, null); // component 1: pressure
		// Layer index 2 is the middle of the five layers and lies inside the perforated range 1 to
		// 4.
		assertTrue(p[inj.getIcell()][inj.getJcell()][2] > 0 && p[prod.getIcell()][prod.getJcell()][2] < 0);
	}
}
