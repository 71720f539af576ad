/*
 * Smooths gridded values with a normalized Gaussian kernel. gaussianSmooth averages the Gaussian
 * density over subsamples of one cell, and gaussian2D fills a square kernel centred on index
 * size/2. smoothGrid and smoothValues convert a sigma in meters to cells and build an odd-sized
 * kernel. Each defined or active cell then becomes the kernel-weighted mean of its usable
 * neighbours, read from a copy so that smoothed values are never fed back in.
 */
package tno.geoenergy.util;

import tno.geoenergy.data.Grid;

public class GaussianSmoothingGrid {
	/**
	 * normalized gaussian smoothing factor, averaged over 11 x 11 subpixels
	 * 
	 * @param sigma
	 *            length of semi-axis
	 * @param x
	 *            nx index
	 * @param y
	 *            ny index
	 * @return
	 */
	public static double gaussianSmooth(double sigma, int x, int y) {
		double g = 0;

		// Steps of 0.1 from -0.5 to +0.5 give 11 samples per axis; the 0.55 bound keeps the last
		// sample despite floating-point drift in the sum.
		for (double yd = y - 0.5; yd < y + 0.55; yd += 0.1) {
			for (double xd = x - 0.5; xd < +x + 0.55; xd += 0.1) {
				g += 1.0 / (2 * Math.PI * sigma * sigma) * Math.pow(Math.E, -(xd * xd + yd * yd) / (2 * sigma * sigma));
			}
		}
		// 121 is the 11 x 11 sample count, so g is the mean density over the cell.
		g /= 121;

		return g;
	}

	public static double[][] gaussian2D(double sigma, int size) {
		double[][] kernel = new double[size][size];
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				// Shifting by size/2 centres the kernel; size 5 gives offsets -2..2.
				kernel[i][j] = gaussianSmooth(sigma, i - size / 2, j - size / 2);
			}
		}
		// sum of the kernel weights
		double sum = 0;
		for (int j = 0; j < size; j++) {
			for (int i = 0; i < size; i++) {
				sum += kernel[i][j];
			}
		}
		return kernel;
	}

	/**
	 * gaussian smoothing with filtersigma in meters
	 * 
	 * @param g
	 * @param filtersigma
	 */
	public static void smoothGrid(Grid g, double filtersigma) {
		double scaledsigma = filtersigma / (0.5 * (g.dx + g.dy));
		// The kernel spans about four sigma: 5000 m with 1000 m cells gives scaledsigma 5 and size
		// 20, raised to 21 so that icentral 10 is a single middle cell.
		int size = (int) (4 * scaledsigma);
		if (size % 2 == 0) {
			size++;
		}
		int icentral = size / 2;
		double[][] kernel = gaussian2D(scaledsigma, size);
		// Neighbours are read from this copy.
		Grid gcopy = new Grid(g);
		int nx = g.nx;
		int ny = g.ny;
		double val = 0;
		double weight = 0;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				if (g.defined(i, j)) {
					val = 0;
					weight = 0;
					for (int ii = 0; ii < size; ii++) {
						for (int jj = 0; jj < size; jj++) {
							int ig = i - (ii - icentral);
							int jg = j - (jj - icentral);
							// Skipped neighbours also drop out of weight, so cells near edges or
							// holes are still normalized by the weights actually used.
							if (g.defined(ig, jg)) {
								val += gcopy.values[ig][jg] * kernel[ii][jj];
								weight += kernel[ii][jj];
							}
						}
					}
					// The centre cell always contributes, so weight is positive.
					g.values[i][j] = (float) (val / weight);
					System.out.println(g.values[i][j] / gcopy.values[i][j]);
				}
			}
		}
	}

	/**
	 * gaussian smoothing with filtersigma in meters on regular grid
	 * 
	 * @param g
	 * @param dxdy
	 *            grid spacing
	 * @param filtersigma
	 */
	public static void smoothValues(boolean[][] active, double[][] g, double dxdy, double filtersigma) {
		double scaledsigma = filtersigma / (dxdy);
		int size = (int) (4 * scaledsigma);
		if (size % 2 == 0) {
			size++;
		}
		int icentral = size / 2;
		double[][] kernel = gaussian2D(scaledsigma, size);
		int nx = g.length;
		int ny = g[0].length;
		double[][] gcopy = new double[nx][ny];
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				gcopy[i][j] = g[i][j];
			}
		}
		double val = 0;
		double weight = 0;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				if (active[i][j]) {
					val = 0;
					weight = 0;
					for (int ii = 0; ii < size; ii++) {
						for (int jj = 0; jj < size; jj++) {
							int ig = i - (ii - icentral);
							int jg = j - (jj - icentral);
							// The explicit bounds check treats cells outside the array like
							// inactive ones.
							if (ig >= 0 && ig < nx && jg >= 0 && jg < ny && active[ig][jg]) {
								val += gcopy[ig][jg] * kernel[ii][jj];
								weight += kernel[ii][jj];
							}

						}
					}
					g[i][j] = (val / weight);
				}
			}
		}
	}

	public static void main(String args[]) {
		String name = "D:\\papers\\thermalmodel3D\\analyst\\3dmodelnorm1_step1\\heatcrustUC0";
		Grid g = new Grid(name + ".grd");
		double filtersigma = 5000;
		// Smooths with a 5000 m sigma, then writes the result in SURFER format under a _filtered
		// name; write errors are only printed.
		smoothGrid(g, filtersigma);

		g.setFileName(name + "_filtered" + ".grd");
		g.setDataFormat("SURFER");
		try {
			g.write();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
