/*
 * Tests two banded solvers. The first is a subclass that assembles a one-dimensional -u'' = 0
 * system by hand and must give the linear profile 1..9. The second is the regular-grid 3D solver
 * set up for pressure with point sources. Around one injector it must match the Thiem logarithmic
 * drop, and for an injector-producer pair it must be antisymmetric.
 */
package tno.geoenergy.pcg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tno.geoenergy.fdintegration.model.ModelBC;
import tno.geoenergy.fdintegration.model.ModelBCContainer;

/** The regular grid pressure solver: the banded matrix, the incomplete Cholesky CG and the regular grid assembly */
public class PCGBandTest {

	/** -u'' = 0 on 0..n-1 with u(-1) = 0 and u(n) = 10 from the boundary rows, assembled with a negative diagonal */
	static class Line extends PCGBand {
		/**
		 * x0 is zeroed and serves as the starting guess.
		 */
		Line(int n) { initParameters(n); java.util.Arrays.fill(x0, 0.); }
		@Override void APrepare(int mode) {
			// In the counting pass each row records in idiag where its entries start. It reserves
			// 2 slots (diagonal and i+1), or 1 for the last row, so for n = 9 nfill is 17, and
			// idiag[9] closes the last row.
			if (mode == PREPMODE_GETNFILL) {
				symband.nfill = 0;
				for (int i = 0; i < nx; i++) { symband.idiag[i] = symband.nfill; symband.nfill += i < nx - 1 ? 2 : 1; }
				symband.idiag[nx] = symband.nfill;
				return;
			}
			// The fill pass stores, per row, the diagonal -2 and the upper neighbour 1 in the
			// slots counted above.
			for (int i = 0; i < nx; i++) {
				int d = symband.idiag[i];
				symband.a[d] = -2; symband.ix[d] = i;
				if (i < nx - 1) { symband.a[d + 1] = 1; symband.ix[d + 1] = i + 1; }
			}
		}
		/**
		 * The value -10 in the last row carries u(n) = 10: with u = i + 1, row 8 reads -2·9 + 8 =
		 * -10, and row 0 reads -2·1 + 2 = 0 with u(-1) = 0.
		 */
		@Override public void initialize_dirichlet() { b[nx - 1] = -10; }
	}

	@Test
	public void bandSystemSolvesToTheLinearProfile() {
		Line l = new Line(9);
		l.doPCG(100, 1);
		for (int i = 0; i < 9; i++) assertEquals(i + 1, l.x[i], 1e-6);
		assertEquals(1, l.symband.checkPosdef());
	}

	static final int N = 101;
	static final double T = 2.0; // conductance between cells [m3/s/bar]
	static final double Q = 0.05; // [m3/s]

	/**
	 * Sets up a 101 by 101 single-layer grid with uniform conductance T in both directions. For
	 * each well it adds a source of q[w]/100 at cell (icell[w], 50), then solves and returns the
	 * pressure field.
	 */
	static double[][] solve(double[] q, int[] icell) {
		double[][] c = new double[N][N], one = new double[N][N], zero = new double[N][N];
		for (double[] r : c) java.util.Arrays.fill(r, T);
		for (double[] r : one) java.util.Arrays.fill(r, 1);
		PCG3DBand pcg = new PCG3DBand();
		PCG3DBand.DIAGSCALE = 1.; // as the pressure f-tools set it
		pcg.initGeometryProp(N, N, 10, 10, 0, 0, c, c, 1.2345e38, 1000, zero, one, one, one, zero, new double[N][N],
				new double[N][N], new double[N][N]);
		pcg.initializeValPressure(1.);
		pcg.setDefaultvalue(0.);
		ModelBCContainer bcs = new ModelBCContainer();
		for (int w = 0; w < q.length; w++) {
			ModelBC bc = new ModelBC(w, ModelBC.SOURCEVALUE, q[w] / 100, icell[w], icell[w], N / 2, N / 2, 0, 0);
			bc.setCwc(1);
			bcs.add(bc);
		}
		pcg.initBCPressure(bcs);
		pcg.initializeDirichlet(null, true);
		pcg.initializeDefaultValue();
		pcg.setupstartvalue((double[][]) null);
		pcg.doPCG(1000, 1);
		return pcg.getValues(0, false);
	}

	@Test
	public void injectorFollowsThiemAndDoubletIsAntisymmetric() {
		double[][] p = solve(new double[] { Q }, new int[] { N / 2 });
		// Thiem gives a drop between radii 5 and 15 cells of Q/(2πT)·ln 3 ≈ 0.003979 × 1.0986 ≈
		// 0.00437, to be met within 3 percent.
		double thiem = Q / (2 * Math.PI * T) * Math.log(15. / 5.);
		double dp = p[N / 2 + 5][N / 2] - p[N / 2 + 15][N / 2];
		assertEquals(thiem, dp, 0.03 * thiem);
		assertEquals(p[N / 2 + 5][N / 2], p[N / 2][N / 2 - 5], 1e-6); // radial symmetry

		// The injector at i 30 and the producer at i 70 mirror each other about i 50. So the field
		// is zero at the centre, and p(i) = -p(100 - i) along row 57.
		double[][] d = solve(new double[] { Q, -Q }, new int[] { 30, 70 });
		double tol = 1e-3 * d[30][N / 2];
		assertEquals(0., d[50][50], tol);
		for (int i = 0; i < N; i += 10)
			assertEquals(-d[N - 1 - i][N / 2 + 7], d[i][N / 2 + 7], tol);
		assertEquals(true, d[30][N / 2] > 0 && d[70][N / 2] < 0);
	}
}
