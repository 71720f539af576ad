/*
 * Holds the accumulated displacement, strain and stress change at one 3D point, and lays such
 * points out as grids for export. Results come in through calculate from a StressSource, or as
 * scaled contributions from another point or tensor; the two incrementStressChange methods keep
 * sii and sij in step with the stress_change tensor. The outputs array holds the same Vector3d
 * objects as x, u, eii, eij, sii, sij and final_u, so writers that index it see current values
 * without copying. Static factories build point grids and add each point to an
 * ObservationPointData, and the writers turn a grid into CSV, SURFER or GMT files.
 */
package wrapper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import selrabex.DC3D0;

import tno.geoenergy.data.Grid;

public class ObservationPoint {
	/**
	 * Indexes into outputs, EXTENSION and SUBSCRIPT, so the three arrays must keep the same slot
	 * order.
	 */
	public static int IX = 0;
	public static int IU = 1;
	public static int IEDIAG = 2;
	public static int IEDEV = 3;
	public static int ISDIAG = 4;
	public static int ISDEV = 5;
	public static int IPF = 6;
	public static int IFINALU = 7;
	public static int ITRACTION = 8;

	/**
	 * Modes for calculate. Only CUMULATE adds the source's output; NOTHING, CLEAR and any other
	 * value leave the accumulated fields unchanged.
	 */
	public static int CUMULATE = 0;
	public static int NOTHING = 1;
	public static int CLEAR = 2;
	/**
	 * Slots 6 and 8 are separate vectors, so changing pf, pressure or a field does not update them
	 * except through setPf.
	 */
	public Vector3d[] outputs = new Vector3d[9];
	public static String[] EXTENSION = { "X", "U", "EII", "EIJ", "SII", "SIJ",
			"pf", "DISPL", "TRACTION" };
	/**
	 * Three component labels per output slot, joined with EXTENSION to make CSV headers and grid
	 * file names.
	 */
	public static String[][] SUBSCRIPT = {
			{ "X", "Y", "Z" },
			{ "X", "Y", "Z" },
			{ "II", "JJ", "KK" },
			{ "IJ", "IK", "JK" },
			{ "II", "JJ", "KK" },
			{ "IJ", "IK", "JK" },
			{ "PF", "PRESSURE", "DCS" },
			{ "U", "V", "W" }, { "U", "V", "W" } };

	/**
	 * Field initializers run before this body, so u, eii and the others already exist when they
	 * are stored. The IPF slot starts as (-1234, 0, -1234), built from the initial pf and
	 * pressure, until setPf overwrites it.
	 */
	public ObservationPoint(Vector3d x) {
		this.x = x;
		outputs[0] = x;
		outputs[1] = u;
		outputs[2] = eii;
		outputs[3] = eij;
		outputs[4] = sii;
		outputs[5] = sij;
		outputs[6] = new Vector3d(pf, pressure, pf);
		outputs[7] = final_u;
		outputs[8] = new Vector3d(0,0,0);// traction output, left at zero
	}

	Vector3d x;

	public Vector3d getX() {
		return x;
	}

	Vector3d u = new Vector3d();
	Vector3d eii = new Vector3d();
	Vector3d eij = new Vector3d();
	Vector3d sii = new Vector3d();
	Vector3d sij = new Vector3d();
	private double pf = -1234;
	private double pressure = 0;

	public double getPressure() {
		return pressure;
	}

	public void setPressure(double p) {
		pressure = p;
	}

	public double getPf() {
		return pf;
	}

	/**
	 * Both reference values are divided by 100000 before they are stored. For example, refpressure
	 * 2.5e7 gives pressure 250. The y and z of the IPF slot take the scaled values.
	 */
	public void setPf(double pf, double refpressure, double refcs) {
		this.pf = pf;
		pressure = refpressure / 100000;
		outputs[IPF].x = pf;
		outputs[IPF].y = pressure;
		outputs[IPF].z = refcs / 100000;
	}

	Vector3d final_u = new Vector3d();
	Matrix3d stress_change = new Matrix3d();
	public double cs = 1.0e38;
	/**
	 * Plane selectors for the grid writers. Values 0 to 2 match the branches of initializeStepXY,
	 * and writeOutputGrid sends 3 or higher to its neighbour-spacing branch.
	 */
	public static int IDIRXZ = 0;
	public static int IDIRYZ = 1;
	public static int IDIRXY = 2;
	public static int IDIRNORMAL = 3;

	/**
	 * Zeroes the accumulated vectors, and the tensor by scaling it by zero. x, final_u, pf and
	 * pressure keep their values.
	 */
	public void clearOutput() {
		u.set(0, 0, 0);
		eii.set(0, 0, 0);
		eij.set(0, 0, 0);
		sii.set(0, 0, 0);
		sij.set(0, 0, 0);

		stress_change.mul(0);
	}

	/**
	 * The source is activated, evaluated at x, rotated and its change copied, in that order,
	 * before its cumulative output is read. With CUMULATE it adds into this point's own vectors
	 * and tensor.
	 */
	public void calculate(StressSource ss, int cumulationmode) {
		ss.ActivateSource();
		ss.calculateAtObservation(x);

		ss.rotateOutputGetStressChangeTensor();

		ss.copyStressChange();
		if (cumulationmode == CUMULATE) {
			ss.getCumulativeOutput(u, eii, eij, sii, sij, stress_change);
		}
	}

	/**
	 * Scales a copy, so the other point's or the caller's data is never altered.
	 */
	private Vector3d scaleInCopy(Vector3d v, double scale) {
		Vector3d temp = new Vector3d(v);
		temp.scale(scale);
		return temp;
	}

	private Matrix3d scaleInCopy(Matrix3d v, double scale) {
		Matrix3d temp = new Matrix3d(v);
		temp.mul(scale);
		return temp;
	}

	/**
	 * Adds scale times op's values and leaves op unchanged. The tensor is then rebuilt as a
	 * symmetric matrix from the summed sii and sij, so any part of it not reflected in those
	 * vectors is replaced.
	 */
	public void incrementStressChange(ObservationPoint op, double scale) {
		u.add(scaleInCopy(op.u, scale));
		eii.add(scaleInCopy(op.eii, scale));
		eij.add(scaleInCopy(op.eij, scale));
		sii.add(scaleInCopy(op.sii, scale));
		sij.add(scaleInCopy(op.sij, scale));

		stress_change.m00 = sii.x;
		stress_change.m11 = sii.y;
		stress_change.m22 = sii.z;
		stress_change.m01 = stress_change.m10 = sij.x;
		stress_change.m02 = stress_change.m20 = sij.y;
		stress_change.m12 = stress_change.m21 = sij.z;
	}

	/**
	 * Adds the scaled tensor, then adds its diagonal to sii and m10, m20 and m21 to sij. u, eii
	 * and eij are not touched.
	 */
	public void incrementStressChange(Matrix3d deltastress, double scale) {
		Matrix3d increment = scaleInCopy(deltastress, scale);
		stress_change.add(increment);

		sii.x += increment.m00;
		sii.y += increment.m11;
		sii.z += increment.m22;
		sij.x += increment.m10;
		sij.y += increment.m20;
		sij.z += increment.m21;
	}

	public void calculate(StressSource ss) {
		calculate(ss, CUMULATE);
	}

	/**
	 * Prints the position, then the z components of displacement, normal strain and normal stress
	 * change, on one line.
	 */
	public void output() {
		System.out.println("" + x.x + " " + x.y + " " + x.z + " " + u.z + " "
				+ +eii.z + " " + sii.z);
	}

	/**
	 * For example, length 1000 with NX 10 gives dx 100 and x from xx.x-500 to xx.x+400. xx.z -1000
	 * with NY 11 gives dz 100, so depths run from -1000 up to exactly 0. NY of 1 divides by zero.
	 */
	public static ObservationPoint[][] getObservationPointArrayXZ(Vector3d xx,
			double length, int NX, int NY, ObservationPointData opd) {
		double dx = length / NX;
		double dz = -xx.z / (NY - 1);
		double sx = xx.x - 0.5 * NX * dx;
		double sz = xx.z;

		ObservationPoint gop[][] = new ObservationPoint[NX][NY];
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d x = new Vector3d();
				x.x = sx + i * dx;
				x.y = xx.y;
				x.z = sz + j * dz;
				ObservationPoint op = new ObservationPoint(x);
				opd.add(op);
				gop[i][j] = op;
			}
		}
		return gop;
	}

	// use stepX stepY
	public static ObservationPoint[][] getObservationPointArray(Vector3d xxs,
			Vector3d xxe, int IDIR, int NX, int NY, ObservationPointData opd) {
		// Index i steps along the plane's first axis and j along its second, so gop[NX-1][NY-1]
		// lands on xxe projected onto the chosen plane, while the third coordinate stays at xxs's
		// value. sxsy and dxdy are filled, but only the step vectors place points here.
		double dxdy[] = new double[2];
		double sxsy[] = new double[2];// start x and y
		Vector3d stepX = new Vector3d();
		Vector3d stepY = new Vector3d();

		initializeStepXY(xxs, xxe, IDIR, NX, NY, stepX, stepY, sxsy, dxdy);

		ObservationPoint gop[][] = new ObservationPoint[NX][NY];
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				Vector3d x = new Vector3d();
				x.x = xxs.x + i * stepX.x + j * stepY.x;
				x.y = xxs.y + i * stepX.y + j * stepY.y;
				x.z = xxs.z + i * stepX.z + j * stepY.z;
				ObservationPoint op = new ObservationPoint(x);
				opd.add(op);
				gop[i][j] = op;
			}
		}
		return gop;
	}

	// IDIR: 0 = XZ plane, 1 = YZ plane, 2 = XY plane
	public static void initializeStepXY(Vector3d xxs, Vector3d xxe, int IDIR,
			int NX, int NY, Vector3d stepX, Vector3d stepY, double[] sxsy,
			double[] dxdy) {
		// Both steps start as xxe - xxs, and each branch zeroes what lies off its axis. For
		// example, IDIR 0 with xxs (0,0,-2000), xxe (1000,0,0), NX 11 and NY 21 gives stepX
		// (100,0,0), stepY (0,0,100), sxsy (0,-2000) and dxdy (100,100).
		stepX.scale(0);
		stepX.add(xxe);
		stepX.sub(xxs);

		stepY.scale(0);
		stepY.add(stepX);

		if (IDIR == 0) {
			stepX.y = 0;
			stepX.z = 0;
			stepY.x = 0;
			stepY.y = 0;
			sxsy[0] = xxs.x;
			sxsy[1] = xxs.z;
		} else if (IDIR == 1) {
			stepX.x = 0;
			stepX.z = 0;
			stepY.x = 0;
			stepY.y = 0;
			sxsy[0] = xxs.y;
			sxsy[1] = xxs.z;
		} else if (IDIR == 2) {
			stepX.y = 0;
			stepX.z = 0;
			stepY.x = 0;
			stepY.z = 0;
			sxsy[0] = xxs.x;
			sxsy[1] = xxs.y;
		}

		// Dividing by NX-1 and NY-1 makes the last index reach xxe; an NX or NY of 1 divides by
		// zero. For IDIR outside 0 to 2, nothing is zeroed, so both steps follow the full diagonal
		// and sxsy and dxdy are left as they were.
		stepX.scale(1.0 / (NX - 1));
		stepY.scale(1.0 / (NY - 1));

		if (IDIR == 0) {
			dxdy[0] = stepX.x;
			dxdy[1] = stepY.z;
		} else if (IDIR == 1) {
			dxdy[0] = stepX.y;
			dxdy[1] = stepY.z;
		} else if (IDIR == 2) {
			dxdy[0] = stepX.x;
			dxdy[1] = stepY.y;
		}
	}

	/**
	 * Writes basename/rupturesurface<loadnumber>.csv. gop must hold at least one point.
	 */
	public static void writeOutputGridCSV(ObservationPoint[][] gop, String basename,
			int loadnumber) {
		int NX = gop.length;
		int NY = gop[0].length;
		int noutputs = gop[0][0].outputs.length;
		PrintStream pos = null;
		String filename = basename + "/" + "rupturesurface" + loadnumber
				+ ".csv";
		try {
			pos = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(filename)));
			// The header is "X, Y, Z" followed by three names per output slot, each with a leading
			// comma. Slot 0 therefore appears twice, giving 3 + 9×3 = 30 columns.
			for (int kloop = -1; kloop < noutputs; kloop++) {
				if (kloop != -1) {
					for (int kk = 0; kk < 3; kk++) {
						int k = kloop;
						String v = EXTENSION[k] + "_" + SUBSCRIPT[k][kk];
						if (kloop != -1 || kk != 0) {
							pos.print(", ");
						}
						pos.print(v);
					}
				} else {
					pos.print("X, Y, Z");
				}
			}
			pos.println();
			Vector3d v = new Vector3d();
			double[] vd = new double[3];
			for (int i = 0; i < NX; i++) {
				for (int j = 0; j < NY; j++) {
					// kloop -1 maps to slot 0 and is the only entry without a leading comma, so
					// each row starts with a repeated position and matches the 30 header columns.
					// There is one row per point, with i in the outer loop.
					for (int kloop = -1; kloop < noutputs; kloop++) {
						int k = kloop;
						if (k < 0) {
							k = 0;
						}
						gop[i][j].outputs[k].get(v);
						vd[0] = v.x;
						vd[1] = v.y;
						vd[2] = v.z;
						for (int kk = 0; kk < 3; kk++) {
							if (kloop != -1 || kk != 0) {
								pos.print(", ");
							}
							pos.print(vd[kk]);
						}
					}
					pos.println();
				}
			}
			pos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeOutputGrid(ObservationPoint[][] gop, String basename,
			int IDIR, int output, int xyz, int loadnumber) {
		int NX = gop.length;
		int NY = gop[0].length;
		ObservationPoint llx = gop[0][0];
		ObservationPoint urx = gop[NX - 1][NY - 1];
		Vector3d stepX = new Vector3d();
		Vector3d stepY = new Vector3d();
		double[] dxdy = new double[2];
		double[] sxsy = new double[2];// start x and y
		Grid g = null;
		// For IDIR 0 to 2, the grid origin and spacing come from the corner points via
		// initializeStepXY. Otherwise the spacing is the distance from gop[0][0] to its j and i
		// neighbours, the origin is 0,0 and the grid is NY by NX, so values are stored transposed;
		// this branch needs NX and NY of at least 2.
		if (IDIR < 3) {
			initializeStepXY(llx.x, urx.x, IDIR, NX, NY, stepX, stepY, sxsy,
					dxdy);
			g = DC3D0.getGrid(sxsy[0], sxsy[1], dxdy[0], dxdy[1], NX, NY,
					basename);
		} else {
			Vector3d x = new Vector3d(gop[0][1].x);
			x.sub(gop[0][0].x);
			double dy = x.length();
			x = new Vector3d(gop[1][0].x);
			x.sub(gop[0][0].x);
			double dx = x.length();
			g = DC3D0.getGrid(0, 0, dy, dx, NY, NX, basename);
		}
		double[] v = new double[3];
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				// xyz selects component 0, 1 or 2 of the chosen output slot.
				gop[i][j].outputs[output].get(v);
				if (IDIR < 3) {
					g.values[i][j] = (float) v[xyz];
				} else {
					g.values[j][i] = (float) v[xyz];
				}
			}
		}
		try {
			String extension = ".grd";
			// The same grid is written twice, as SURFER .grd and then GMT .xyz, named
			// basename/<loadnumber>_IDIR<IDIR>_<EXT>_<SUB>. Low and high are determined once,
			// before both writes.
			g.setDataFormat("SURFER");
			g.unknown = 123456;
			g.determine_low_high();
			g.setFileName(basename + "/" + loadnumber + "_" + "IDIR" + IDIR
					+ "_" + EXTENSION[output] + "_" + SUBSCRIPT[output][xyz]
					+ extension);
			g.write();
			extension = ".xyz";

			g.setDataFormat("GMT");
			g.setFileName(basename + "/" + loadnumber + "_" + "IDIR" + IDIR
					+ "_" + EXTENSION[output] + "_" + SUBSCRIPT[output][xyz]
					+ extension);
			g.write();
			float average = g.getAverage();

			System.out.println("GRID " + g.getFileName());
			System.out.println("GRID AVERAGE " + average);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeOutputGridXZ(ObservationPoint[][] gop, String basename,
			int output, int xyz) {
		int NX = gop.length;
		int NY = gop[0].length;
		ObservationPoint llx = gop[0][0];
		double sx = llx.x.x;
		double sy = llx.x.z;
		ObservationPoint urx = gop[NX - 1][NY - 1];
		double ex = urx.x.x;
		double ey = urx.x.z;
		// The spacing is the corner-to-corner span in x and z divided by NX and NY. The file name
		// has no load number, so repeated calls with the same output and component overwrite one
		// file.
		double dx = (ex - sx) / NX;
		double dy = (ey - sy) / NY;
		Grid g = DC3D0.getGrid(sx, sy, dx, dy, NX, NY, basename);
		double[] v = new double[3];
		for (int i = 0; i < NX; i++) {
			for (int j = 0; j < NY; j++) {
				gop[i][j].outputs[output].get(v);
				g.values[i][j] = (float) v[xyz];
			}
		}
		try {
			String extension = ".grd";
			g.setDataFormat("SURFER");
			g.unknown = 123456;
			g.determine_low_high();
			g.setFileName(basename + "/" + EXTENSION[output] + "_"
					+ SUBSCRIPT[output][xyz] + extension);
			g.write();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ObservationPoint[][] getOPArraySameAsSP(Vector3d xx,
			double length, double width, int NXSP,
			int NZSP, ObservationPointData opd) {
		// Points sit at cell centres. For example, length 1000 with NXSP 4 gives dx 250 and x at
		// xx.x-375, -125, 125 and 375; the same applies along y with width and NZSP. z is set to
		// -xx.z, so a positive depth becomes a negative coordinate.
		double startx = xx.x - 0.5 * length;
		double starty = xx.y - 0.5 * width;
		double dx = length / NXSP;
		double dy = width / NZSP;
		double depth = xx.z;
		ObservationPoint gop[][] = new ObservationPoint[NXSP][NZSP];
		Vector3d checkOP[][] = new Vector3d[NXSP][NZSP];
		for (int i = 0; i < NXSP; i++) {
			for (int j = 0; j < NZSP; j++) {
				Vector3d x = new Vector3d();
				x.x = startx + (i + 0.5) * dx;
				x.y = starty + (j + 0.5) * dy;
				x.z = -depth;
				ObservationPoint op = new ObservationPoint(x);
				opd.add(op);
				gop[i][j] = op;
				checkOP[i][j] = x;
				System.out.println("Observation point same as source location   "
						+ checkOP[i][j]);
			}
		}
		return gop;
	}

	/**
	 * Evaluates TectonicStress.getDcs on the accumulated tensor and stores the result through
	 * setPf. pf becomes 0, pressure and IPF y become frictionangle/100000, and IPF z becomes the
	 * result divided by 100000.
	 */
	public void getDcs(double azim, double dip, double frictionangle) {
		double dcs = TectonicStress.getDcs(stress_change, azim, dip,
				frictionangle);
		setPf(0, frictionangle, dcs);
	}
}
