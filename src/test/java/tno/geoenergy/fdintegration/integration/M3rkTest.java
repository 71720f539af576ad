package tno.geoenergy.fdintegration.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import tno.geoenergy.fdintegration.model.ModelComponentContainer;
import tno.geoenergy.fdintegration.model.ModelRealisation;

/** the integrator on a diffusion problem with a known solution */
public class M3rkTest {

	/**
	 * Nodes 1..N are unknowns. Nodes 0 and N+1 stay zero.
	 */
	static final int N = 60;
	static final double D = 1.e-6; // [1/s] diffusion number D/dx^2

	/** dy/dt = D (y[i+1] - 2 y[i] + y[i-1]), y[0] = y[N+1] = 0 */
	static class DiffusionTool extends Ftool {
		int calls = 0;
		DiffusionTool(M3rk m) { super(m); id = "diffusion"; }
		@Override public void prepf() { }
		@Override public void f(double[] w) {
			calls++;
			double[] d = new double[N + 2];
			for (int i = 1; i <= N; i++)
				d[i] = D * ((i < N ? w[i + 1] : 0.) - 2 * w[i] + (i > 1 ? w[i - 1] : 0.));
			// The rates are copied in only after all are computed, so no rate uses an already
			// replaced value.
			for (int i = 1; i <= N; i++) w[i] = d[i];
		}
	}

	@Test
	public void decayingModeReachesTolerance() {
		// The step counter is static. Resetting it here makes the final count cover only this
		// test.
		M3rk.info[1] = 0;
		M3rk m = new M3rk(1.e-5);
		DiffusionTool tool = new DiffusionTool(m);
		m.addftool(tool);
		ModelRealisation g = new ModelRealisation(new ModelComponentContainer(), 0.);
		g.maxnodes = N;
		// The lowest sine mode of the discrete system decays exactly as exp(-lambda t).
		for (int i = 1; i <= N; i++) ModelRealisation.geotherm[i] = Math.sin(Math.PI * i / (N + 1));
		// eigenvalue of the discrete mode
		double lambda = 4 * D * Math.pow(Math.sin(Math.PI / (2 * (N + 1))), 2);
		Step s = new Step();
		// A zero-length step comes first. It must call f without moving the time.
		s.update(g, 0., 0., 0., tool.id);
		m.dostepForward(s, g);
		assertTrue(tool.calls >= 1, "f is called on a zero-length step");
		assertEquals(0., g.timepres, 0.);
		for (int year = 1; year <= 3; year++) {
			s.update(g, g.timepres, year, year, tool.id);
			m.dostepForward(s, g);
			assertTrue(s.finish);
			assertEquals(year, g.timepres, 0.);
			// D is per second, so year * fys is the elapsed time in the same unit as 1/lambda.
			double decay = Math.exp(-lambda * year * ModelRealisation.fys);
			for (int i = 1; i <= N; i += 7)
				assertEquals(decay * Math.sin(Math.PI * i / (N + 1)), ModelRealisation.geotherm[i], 2.e-4);
		}
		// the step is set by accuracy, not by the explicit stability limit 1/(4D)
		assertTrue(M3rk.info[1] < 3 * ModelRealisation.fys / (2 / (4 * D)), "steps " + M3rk.info[1]);
	}

	/** dy/dt = t, as the wall heat exchange reads m3rk.x: each stage sees its own time */
	@Test
	public void timeDependentRateIsIntegratedAtTheStageTimes() {
		M3rk m = new M3rk(1.e-5);
		Ftool clock = new Ftool(m) {
			@Override public void prepf() { }
			@Override public void f(double[] w) {
				// With x running from 0 to fys over one year, the integral is fys^2/2 / fys^2 =
				// 0.5. Rates taken only at the step start would give 0.
				for (int i = 1; i <= N; i++) w[i] = m3rk.x / (ModelRealisation.fys * ModelRealisation.fys);
			}
		};
		m.addftool(clock);
		ModelRealisation g = new ModelRealisation(new ModelComponentContainer(), 0.);
		g.maxnodes = N;
		for (int i = 1; i <= N; i++) ModelRealisation.geotherm[i] = 0.;
		Step s = new Step();
		s.update(g, 0., 1., 1., clock.id);
		m.dostepForward(s, g);
		assertEquals(0.5, ModelRealisation.geotherm[1], 1.e-6);
	}
}
