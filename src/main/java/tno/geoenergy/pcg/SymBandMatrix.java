package tno.geoenergy.pcg;

/**
 * Sparse symmetric matrix: compressed rows of the upper triangle, the diagonal first in each row (column
 * indices of the other entries in any order); idiag[i] is the start of row i, idiag[nx] the end mark.
 * Holds an incomplete Cholesky factor A ~ U^T U with the same pattern as preconditioner.
 */
public class SymBandMatrix {

	public static String[] DEFNAMES = { "negative definite", "indefinite", "positive definite" };

	int nx;
	int nfill;
	double[] a;
	int[] ix;
	int[] idiag;
	private double[] u; // incomplete Cholesky factor

	public SymBandMatrix(int nx) {
		this.nx = nx;
		idiag = new int[nx + 1];
	}

	public void setA(double[] a) {
		this.a = a;
	}

	public void setIx(int[] ix) {
		this.ix = ix;
	}

	public double[] getA() {
		return a;
	}

	public int[] getIdiag() {
		return idiag;
	}

	/**
	 * Scales A and b by the inverse of the diagonal entry of smallest magnitude (with its sign, so a negative
	 * diagonal becomes positive)
	 *
	 * @return the factor
	 */
	public double scaleA_b(double[] b) {
		double mindiag = a[idiag[0]];
		for (int i = 1; i < nx; i++) {
			if (Math.abs(a[idiag[i]]) < Math.abs(mindiag)) mindiag = a[idiag[i]];
		}
		for (int i = 0; i < nfill; i++) a[i] /= mindiag;
		for (int i = 0; i < nx; i++) b[i] /= mindiag;
		return mindiag;
	}

	/**
	 * @return 1 all diagonal entries positive, -1 all negative, 0 otherwise
	 */
	public int checkPosdef() {
		boolean pos = true, neg = true;
		for (int i = 0; i < nx; i++) {
			pos &= a[idiag[i]] > 0;
			neg &= a[idiag[i]] < 0;
		}
		return pos ? 1 : (neg ? -1 : 0);
	}

	/** out = A in */
	public void Atimesb(double[] in, double[] out) {
		for (int i = 0; i < nx; i++) out[i] = 0;
		for (int i = 0; i < nx; i++) {
			out[i] += a[idiag[i]] * in[i];
			for (int m = idiag[i] + 1; m < idiag[i + 1]; m++) {
				out[i] += a[m] * in[ix[m]];
				out[ix[m]] += a[m] * in[i];
			}
		}
	}

	private int find(int row, int col) {
		for (int m = idiag[row] + 1; m < idiag[row + 1]; m++) {
			if (ix[m] == col) return m;
		}
		return -1;
	}

	/** IC(0): U^T U = A on the pattern of A; a non-positive pivot falls back to the diagonal of A */
	public void IncompleteCholeskyFactorization() {
		u = a.clone();
		for (int i = 0; i < nx; i++) {
			int d = idiag[i];
			double pivot = u[d] > 0 ? u[d] : Math.abs(a[d]);
			u[d] = Math.sqrt(pivot);
			for (int m = d + 1; m < idiag[i + 1]; m++) u[m] /= u[d];
			for (int m = d + 1; m < idiag[i + 1]; m++) {
				int j = ix[m];
				u[idiag[j]] -= u[m] * u[m];
				for (int l = d + 1; l < idiag[i + 1]; l++) {
					int k = ix[l];
					if (k > j) {
						int jk = find(j, k);
						if (jk >= 0) u[jk] -= u[m] * u[l];
					}
				}
			}
		}
	}

	/** z = (U^T U)^-1 r; r and z may be the same array */
	public void BacksubSym(double[] r, double[] z) {
		if (z != r) System.arraycopy(r, 0, z, 0, nx);
		for (int i = 0; i < nx; i++) {
			z[i] /= u[idiag[i]];
			for (int m = idiag[i] + 1; m < idiag[i + 1]; m++) z[ix[m]] -= u[m] * z[i];
		}
		for (int i = nx - 1; i >= 0; i--) {
			double s = z[i];
			for (int m = idiag[i] + 1; m < idiag[i + 1]; m++) s -= u[m] * z[ix[m]];
			z[i] = s / u[idiag[i]];
		}
	}
}
