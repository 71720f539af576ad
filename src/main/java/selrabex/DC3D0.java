/*
 * Computes displacement, its gradient, strain and stress at a point below the surface of an
 * elastic half-space caused by a buried point source with strike, dip, tensile and inflation
 * potencies. calculateAtObservation drives the work. dislocation adds a real-source term and an
 * image-source term built by UA0, UB0 and UC0. Each of these reads the geometric quantities stored
 * by the preceding DCCON1.DCCON1 call, writes one source type into DU, and add then scales it into
 * an output array. Inflation is assembled from three tensile sources on orthogonal planes, with
 * DCCON0 reconfigured between them. Results are left in static fields that each call overwrites.
 */
package selrabex;

import tno.geoenergy.data.Grid;

public class DC3D0 extends DCCON1 {

	/*
	C******    DISPLACEMENT AND STRAIN AT DEPTH DUE TO A BURIED POINT SOURCE    *******
	C******    IN A SEMIINFINITE MEDIUM (OKADA, 1992, BSSA 82, 1018-1040)       *******
	C
	C***** INPUT
	C*****   X,Y,Z : COORDINATE OF OBSERVING POINT IN THE SOURCE FRAME (X ALONG STRIKE, Z <= 0)
	C*****   DEPTH : SOURCE DEPTH (> 0)
	C*****   POT1-POT4 : STRIKE-, DIP-, TENSILE- AND INFLATE-POTENCY
	C*****               UNIT=(UNIT OF DISLOCATION)*(UNIT OF X,Y,D)**2
	C***** OUTPUT
	C*****   UX, UY, UZ  : DISPLACEMENT (UNIT=(UNIT OF POTENCY)/(UNIT OF X,Y,D)**2)
	C*****   UXX,UYX .. UZZ : DERIVATIVES (UYX = D UY / D X)
	C*****   IRET  : 0 NORMAL, 1 SINGULAR (AT THE SOURCE), 2 Z > 0
	*/
	public static double UX, UY, UZ, UXX, UYX, UZX, UXY, UYY, UZY, UXZ, UYZ, UZZ, IRET;
	/**
	 * Strain tensor components, written by setStrainStress from the symmetric part of the
	 * displacement gradient.
	 */
	public static double exx, eyy, ezz, exy, exz, eyz;
	/**
	 * Stress components from Hooke's law, also written by setStrainStress.
	 */
	public static double Sxx, Syy, Szz, Sxy, Sxz, Syz;
	/**
	 * These are 1-based arrays of twelve components: displacement x, y, z, then the x-, y- and
	 * z-derivatives of those three; index 0 is unused. U holds the running result, DU is scratch
	 * for one source type, and DUA, DUB and DUC receive parts A, B and C.
	 */
	public static double[] U = new double[13], DU = new double[13], DUA = new double[13], DUB = new double[13], DUC = new double[13];

	public static Grid getGrid(double orx, double ory, double dx, double dy, int nx, int ny, String filename) {
		return DC3D.getGrid(orx, ory, dx, dy, nx, ny, filename);
	}

	/**
	 * common constants of the source: ALPHA=(LAMBDA+MYU)/(LAMBDA+2*MYU) and the dip of the source plane
	 */
	public static void initializeSource(double dip, double alpha) {
		// DCCON0 takes alpha first and dip second, in degrees as the 0 and 90 calls below show;
		// later DCCON1 and part calls read the constants it sets.
		DCCON0.DCCON0(alpha, dip);
	}

	public static void calculateAtObservation(double x, double y, double z, double depth, double pot1, double pot2, double pot3, double pot4) {
		// A z above zero lies outside the half-space, so outputs come from SINGULAR.singular, IRET
		// marks the case, and no source terms are evaluated.
		if (z > F0) {
			SINGULAR.singular();
			IRET = F2;
			setStrainStress();
			return;
		}
		// At the source itself (R zero), dislocation has already applied the singular values and
		// strain/stress, so nothing below runs.
		if (!dislocation(x, y, z, depth, pot1, pot2, pot3)) return;
		if (pot4 != F0) {
			// inflation: three tensile sources on orthogonal planes with together the same isotropic moment,
			// each of potency POT4*MYU/(3*LAMBDA+2*MYU)
			double[] sum = U.clone();
			// sum keeps the strike/dip/tensile result because each dislocation call below
			// overwrites U. ALP5 is read back as alpha, and the dip is recovered from SD and CD,
			// so the caller's constants can be restored at the end.
			double alpha = ALP5, dip = Math.toDegrees(Math.atan2(SD, CD));
			// With alpha = (λ+μ)/(λ+2μ), (2α−1)/(1−α) reduces to λ/μ. For example, alpha = 2/3
			// gives lm = 1 (λ = μ) and pot = pot4/5.
			double lm = (F2 * alpha - F1) / (F1 - alpha); // LAMBDA/MYU
			double pot = pot4 / (F3 * lm + F2);
			// Dip 0 is a horizontal plane, so the tensile opening is vertical.
			DCCON0.DCCON0(alpha, 0);
			dislocation(x, y, z, depth, 0, 0, pot);
			for (int i = 1; i <= 12; i++) sum[i] += U[i];
			// Dip 90 is a vertical plane along x; it stays set for the next call, which reuses it
			// for the plane along y.
			DCCON0.DCCON0(alpha, 90);
			dislocation(x, y, z, depth, 0, 0, pot);
			for (int i = 1; i <= 12; i++) sum[i] += U[i];
			// the plane along y: source frame x' = y, y' = -x
			dislocation(y, -x, z, depth, 0, 0, pot);
			// Maps the rotated-frame result back. With x = −y' and y = x', UX = −U'y and UY = U'x,
			// and each derivative swaps both component and axis. For example, UYX (index 5) =
			// ∂U'x/∂(−y') = −U'[7].
			int[] from = { 0, 2, 1, 3, 8, 7, 9, 5, 4, 6, 11, 10, 12 };
			double[] sign = { 0, -1, 1, 1, 1, -1, -1, -1, 1, 1, -1, 1, 1 };
			for (int i = 1; i <= 12; i++) sum[i] += sign[i] * U[from[i]];
			// Restores the caller's dip so that later calls see the original source constants.
			DCCON0.DCCON0(alpha, dip);
			U = sum;
		}
		UX = U[1]; UY = U[2]; UZ = U[3];
		UXX = U[4]; UYX = U[5]; UZX = U[6];
		UXY = U[7]; UYY = U[8]; UZY = U[9];
		UXZ = U[10]; UYZ = U[11]; UZZ = U[12];
		// IRET zero marks a normal result.
		IRET = F0;
		setStrainStress();
	}

	/** the dislocation sources (strike, dip, tensile) into U; false at the source itself */
	private static boolean dislocation(double x, double y, double z, double depth, double pot1, double pot2, double pot3) {
		// U accumulates the parts, so it is cleared first.
		for (int i = 0; i <= 12; i++) U[i] = F0;
		// ------- REAL-SOURCE CONTRIBUTION --------
		DCCON1.DCCON1(x, y, depth + z);
		// R is the distance DCCON1 computed for the real-source depth; zero means the observation
		// point coincides with the source.
		if (R == F0) {
			SINGULAR.singular();
			setStrainStress();
			return false;
		}
		UA0(X(x), Y(y), depth + z, pot1, pot2, pot3, DUA);
		for (int i = 1; i <= 12; i++) {
			// Real-source part A enters subtracted for displacements and x/y derivatives (1..9)
			// and added for z derivatives (10..12).
			U[i] += (i < 10) ? -DUA[i] : DUA[i];
		}
		// ------- IMAGE-SOURCE CONTRIBUTION --------
		double dd = depth - z;
		// Reloads the DCCON1 quantities for the image depth; UA0, UB0 and UC0 all read them, so
		// this call must come first.
		DCCON1.DCCON1(x, y, dd);
		UA0(X(x), Y(y), dd, pot1, pot2, pot3, DUA);
		UB0(X(x), Y(y), dd, z, pot1, pot2, pot3, DUB);
		UC0(X(x), Y(y), dd, z, pot1, pot2, pot3, DUC);
		for (int i = 1; i <= 12; i++) {
			U[i] += DUA[i] + DUB[i] + z * DUC[i];
			// By the product rule, the z-derivative of z·uC is uC plus z·∂uC/∂z, so the C
			// displacement components 1..3 are added to derivatives 10..12.
			if (i >= 10) U[i] += DUC[i - 9];
		}
		return true;
	}

	// the coordinates as DCCON1 uses them (zeroed near 0)
	private static double X(double x) {
		// Values within DCCON1.EPS of zero become exactly zero.
		return Math.abs(x) < DCCON1.EPS ? F0 : x;
	}

	private static double Y(double y) {
		return Math.abs(y) < DCCON1.EPS ? F0 : y;
	}

	/** strain and Hooke's stress from the displacement derivatives */
	private static void setStrainStress() {
		// sk is 2G and gk·sk is λ, so Sxx = λ·vol + 2G·UXX; for example, v = 0.25 gives gk = 0.5.
		// On the singular paths these read whatever the derivative fields hold at that point.
		double vol = UXX + UYY + UZZ;
		double sk = E / (1d + v);
		double gk = v / (1d - 2d * v);
		exx = UXX;
		eyy = UYY;
		ezz = UZZ;
		exy = .5d * (UYX + UXY);
		exz = .5d * (UXZ + UZX);
		eyz = .5d * (UYZ + UZY);
		Sxx = sk * (gk * vol + UXX);
		Syy = sk * (gk * vol + UYY);
		Szz = sk * (gk * vol + UZZ);
		// Shear stress is G times the engineering shear strain, i.e. twice the tensor component.
		Sxy = E / (2d * (1d + v)) * (UXY + UYX);
		Sxz = E / (2d * (1d + v)) * (UXZ + UZX);
		Syz = E / (2d * (1d + v)) * (UYZ + UZY);
	}

	private static void add(double[] u, double pot) {
		// Adds DU scaled by potency over PI2; callers fill DU[1..12] completely before each call.
		for (int i = 1; i <= 12; i++) u[i] += pot / PI2 * DU[i];
	}

	/** infinite-medium terms of the point source (Okada 1992, table 2, part A) */
	public static void UA0(double x, double y, double d, double pot1, double pot2, double pot3, double[] u) {
		// u is cleared because add accumulates; with all three potencies zero, u stays zero. Q,
		// R3, QR and the other unqualified quantities come from the latest DCCON1.DCCON1 call,
		// which must have used the same x, y and d.
		for (int i = 1; i <= 12; i++) u[i] = F0;
		if (pot1 != F0) {
			DU[1] = ALP1 * Q / R3 + ALP2 * X2 * QR;
			DU[2] = ALP1 * x / R3 * SD + ALP2 * XY * QR;
			DU[3] = -ALP1 * x / R3 * CD + ALP2 * x * d * QR;
			DU[4] = x * QR * (-ALP1 + ALP2 * (F1 + A5));
			DU[5] = ALP1 * A3 / R3 * SD + ALP2 * y * QR * A5;
			DU[6] = -ALP1 * A3 / R3 * CD + ALP2 * d * QR * A5;
			DU[7] = ALP1 * (SD / R3 - y * QR) + ALP2 * F3 * X2 / R5 * DCCON1.UY;
			DU[8] = F3 * x / R5 * (-ALP1 * y * SD + ALP2 * (y * DCCON1.UY + Q));
			DU[9] = F3 * x / R5 * (ALP1 * y * CD + ALP2 * d * DCCON1.UY);
			DU[10] = ALP1 * (CD / R3 + d * QR) + ALP2 * F3 * X2 / R5 * DCCON1.UZ;
			DU[11] = F3 * x / R5 * (ALP1 * d * SD + ALP2 * y * DCCON1.UZ);
			DU[12] = F3 * x / R5 * (-ALP1 * d * CD + ALP2 * (d * DCCON1.UZ - Q));
			add(u, pot1);
		}
		if (pot2 != F0) {
			DU[1] = ALP2 * x * P * QR;
			DU[2] = ALP1 * S / R3 + ALP2 * y * P * QR;
			DU[3] = -ALP1 * T / R3 + ALP2 * d * P * QR;
			DU[4] = ALP2 * P * QR * A5;
			DU[5] = -ALP1 * F3 * x * S / R5 - ALP2 * y * P * QRX;
			DU[6] = ALP1 * F3 * x * T / R5 - ALP2 * d * P * QRX;
			DU[7] = ALP2 * F3 * x / R5 * VY;
			DU[8] = ALP1 * (S2D / R3 - F3 * y * S / R5) + ALP2 * (F3 * y / R5 * VY + P * QR);
			DU[9] = -ALP1 * (C2D / R3 - F3 * y * T / R5) + ALP2 * F3 * d / R5 * VY;
			DU[10] = ALP2 * F3 * x / R5 * VZ;
			DU[11] = ALP1 * (C2D / R3 + F3 * d * S / R5) + ALP2 * F3 * y / R5 * VZ;
			DU[12] = ALP1 * (S2D / R3 - F3 * d * T / R5) + ALP2 * (F3 * d / R5 * VZ - P * QR);
			add(u, pot2);
		}
		if (pot3 != F0) {
			DU[1] = ALP1 * x / R3 - ALP2 * x * Q * QR;
			DU[2] = ALP1 * T / R3 - ALP2 * y * Q * QR;
			DU[3] = ALP1 * S / R3 - ALP2 * d * Q * QR;
			DU[4] = ALP1 * A3 / R3 - ALP2 * Q * QR * A5;
			DU[5] = -ALP1 * F3 * x * T / R5 + ALP2 * y * Q * QRX;
			DU[6] = -ALP1 * F3 * x * S / R5 + ALP2 * d * Q * QRX;
			DU[7] = -ALP1 * F3 * XY / R5 - ALP2 * x * QR * WY;
			DU[8] = ALP1 * (C2D / R3 - F3 * y * T / R5) - ALP2 * (y * WY + Q) * QR;
			DU[9] = ALP1 * (S2D / R3 - F3 * y * S / R5) - ALP2 * d * QR * WY;
			DU[10] = ALP1 * F3 * x * d / R5 - ALP2 * x * QR * WZ;
			DU[11] = -ALP1 * (S2D / R3 - F3 * d * T / R5) - ALP2 * y * QR * WZ;
			DU[12] = ALP1 * (C2D / R3 + F3 * d * S / R5) - ALP2 * (d * WZ - Q) * QR;
			add(u, pot3);
		}
	}

	/** surface terms of the point source (part B) */
	public static void UB0(double x, double y, double d, double z, double pot1, double pot2, double pot3, double[] u) {
		for (int i = 1; i <= 12; i++) u[i] = F0;
		// With d = depth − z as dislocation passes it, c equals the source depth.
		double c = d + z;
		double rd = R + d;
		double d12 = F1 / (R * rd * rd);
		double d32 = d12 * (F2 * R + d) / R2;
		double d33 = d12 * (F3 * R + d) / (R2 * rd);
		double d53 = d12 * (F8 * R2 + F9 * R * d + F3 * D2) / (R2 * R2 * rd);
		double d54 = d12 * (F5 * R2 + F4 * R * d + D2) / R3 * d12;
		// The fi, fj and fk helper terms serve all three potencies and are computed once. The
		// strike, dip and tensile branches scale them by SD, SDCD and SDSD respectively.
		double fi1 = y * (d12 - X2 * d33);
		double fi2 = x * (d12 - Y2 * d33);
		double fi3 = x / R3 - fi2;
		double fi4 = -XY * d32;
		double fi5 = F1 / (R * rd) - X2 * d32;
		double fj1 = -F3 * XY * (d33 - X2 * d54);
		double fj2 = F1 / R3 - F3 * d12 + F3 * X2 * Y2 * d54;
		double fj3 = A3 / R3 - fj2;
		double fj4 = -F3 * XY / R5 - fj1;
		double fk1 = -y * (d32 - X2 * d53);
		double fk2 = -x * (d32 - Y2 * d53);
		double fk3 = -F3 * x * d / R5 - fk2;
		if (pot1 != F0) {
			DU[1] = -X2 * QR - ALP3 * fi1 * SD;
			DU[2] = -XY * QR - ALP3 * fi2 * SD;
			DU[3] = -c * x * QR - ALP3 * fi4 * SD;
			DU[4] = -x * QR * (F1 + A5) - ALP3 * fj1 * SD;
			DU[5] = -y * QR * A5 - ALP3 * fj2 * SD;
			DU[6] = -c * QR * A5 - ALP3 * fk1 * SD;
			DU[7] = -F3 * X2 / R5 * DCCON1.UY - ALP3 * fj2 * SD;
			DU[8] = -F3 * XY / R5 * DCCON1.UY - x * QR - ALP3 * fj4 * SD;
			DU[9] = -F3 * c * x / R5 * DCCON1.UY - ALP3 * fk2 * SD;
			DU[10] = -F3 * X2 / R5 * DCCON1.UZ + ALP3 * fk1 * SD;
			DU[11] = -F3 * XY / R5 * DCCON1.UZ + ALP3 * fk2 * SD;
			DU[12] = F3 * x / R5 * (-c * DCCON1.UZ + ALP3 * y * SD);
			add(u, pot1);
		}
		if (pot2 != F0) {
			DU[1] = -x * P * QR + ALP3 * fi3 * SDCD;
			DU[2] = -y * P * QR + ALP3 * fi1 * SDCD;
			DU[3] = -c * P * QR + ALP3 * fi5 * SDCD;
			DU[4] = -P * QR * A5 + ALP3 * fj3 * SDCD;
			DU[5] = y * P * QRX + ALP3 * fj1 * SDCD;
			DU[6] = c * P * QRX + ALP3 * fk3 * SDCD;
			DU[7] = -F3 * x / R5 * VY + ALP3 * fj1 * SDCD;
			DU[8] = -F3 * y / R5 * VY - P * QR + ALP3 * fj2 * SDCD;
			DU[9] = -F3 * c / R5 * VY + ALP3 * fk1 * SDCD;
			DU[10] = -F3 * x / R5 * VZ - ALP3 * fk3 * SDCD;
			DU[11] = -F3 * y / R5 * VZ - ALP3 * fk1 * SDCD;
			DU[12] = -F3 * c / R5 * VZ + ALP3 * A3 / R3 * SDCD;
			add(u, pot2);
		}
		if (pot3 != F0) {
			DU[1] = x * Q * QR - ALP3 * fi3 * SDSD;
			DU[2] = y * Q * QR - ALP3 * fi1 * SDSD;
			DU[3] = c * Q * QR - ALP3 * fi5 * SDSD;
			DU[4] = Q * QR * A5 - ALP3 * fj3 * SDSD;
			DU[5] = -y * Q * QRX - ALP3 * fj1 * SDSD;
			DU[6] = -c * Q * QRX - ALP3 * fk3 * SDSD;
			DU[7] = x * QR * WY - ALP3 * fj1 * SDSD;
			DU[8] = QR * (y * WY + Q) - ALP3 * fj2 * SDSD;
			DU[9] = c * QR * WY - ALP3 * fk1 * SDSD;
			DU[10] = x * QR * WZ + ALP3 * fk3 * SDSD;
			DU[11] = y * QR * WZ + ALP3 * fk1 * SDSD;
			DU[12] = c * QR * WZ - ALP3 * A3 / R3 * SDSD;
			add(u, pot3);
		}
	}

	/** depth-multiplied terms of the point source (part C) */
	public static void UC0(double x, double y, double d, double z, double pot1, double pot2, double pot3, double[] u) {
		for (int i = 1; i <= 12; i++) u[i] = F0;
		// As in UB0, c equals the source depth when d = depth − z.
		double c = d + z;
		double q2 = Q * Q;
		// a7 through d7 and the qr and dr ratios are factors built from squared coordinates or Q
		// over R2, shared by the three potency branches.
		double a7 = F1 - F7 * X2 / R2;
		double b5 = F1 - F5 * Y2 / R2;
		double b7 = F1 - F7 * Y2 / R2;
		double c5 = F1 - F5 * D2 / R2;
		double c7 = F1 - F7 * D2 / R2;
		double d7 = F2 - F7 * q2 / R2;
		double qr5 = F5 * Q / R2;
		double qr7 = F7 * Q / R2;
		double dr5 = F5 * d / R2;
		if (pot1 != F0) {
			DU[1] = -ALP4 * A3 / R3 * CD + ALP5 * c * QR * A5;
			DU[2] = F3 * x / R5 * (ALP4 * y * CD + ALP5 * c * (SD - y * qr5));
			DU[3] = F3 * x / R5 * (-ALP4 * y * SD + ALP5 * c * (CD + d * qr5));
			DU[4] = ALP4 * F3 * x / R5 * (F2 + A5) * CD - ALP5 * c * QRX * (F2 + a7);
			DU[5] = F3 / R5 * (ALP4 * y * A5 * CD + ALP5 * c * (A5 * SD - y * qr5 * a7));
			DU[6] = F3 / R5 * (-ALP4 * y * A5 * SD + ALP5 * c * (A5 * CD + d * qr5 * a7));
			// Part C takes the x-derivative of UY and the y-derivative of UX as equal, so DU[7]
			// copies DU[5]; each branch does the same.
			DU[7] = DU[5];
			DU[8] = F3 * x / R5 * (ALP4 * b5 * CD - ALP5 * F5 * c / R2 * (F2 * y * SD + Q * b7));
			DU[9] = F3 * x / R5 * (-ALP4 * b5 * SD + ALP5 * F5 * c / R2 * (d * b7 * SD - y * c7 * CD));
			DU[10] = F3 / R5 * (-ALP4 * d * A5 * CD + ALP5 * c * (A5 * CD + d * qr5 * a7));
			DU[11] = F15 * x / R7 * (ALP4 * y * d * CD + ALP5 * c * (d * b7 * SD - y * c7 * CD));
			DU[12] = F15 * x / R7 * (-ALP4 * y * d * SD + ALP5 * c * (F2 * d * CD - Q * c7));
			add(u, pot1);
		}
		if (pot2 != F0) {
			DU[1] = ALP4 * F3 * x * T / R5 - ALP5 * c * P * QRX;
			DU[2] = -ALP4 * (C2D / R3 - F3 * y * T / R5) + ALP5 * F3 * c / R5 * (S - y * P * qr5);
			DU[3] = -ALP4 * A3 / R3 * SDCD + ALP5 * F3 * c / R5 * (T + d * P * qr5);
			DU[4] = ALP4 * F3 * T / R5 * A5 - ALP5 * F5 * c * P * QR / R2 * a7;
			DU[5] = F3 * x / R5 * (ALP4 * (C2D - F5 * y * T / R2) - ALP5 * F5 * c / R2 * (S - y * P * qr7));
			DU[6] = F3 * x / R5 * (ALP4 * (F2 + A5) * SDCD - ALP5 * F5 * c / R2 * (T + d * P * qr7));
			DU[7] = DU[5];
			DU[8] = F3 / R5 * (ALP4 * (F2 * y * C2D + T * b5) + ALP5 * c * (S2D - F10 * y * S / R2 - P * qr5 * b7));
			DU[9] = F3 / R5 * (ALP4 * y * A5 * SDCD - ALP5 * c * ((F3 + A5) * C2D + y * P * dr5 * qr7));
			DU[10] = F3 * x / R5 * (-ALP4 * (S2D - T * dr5) - ALP5 * F5 * c / R2 * (T + d * P * qr7));
			DU[11] = F3 / R5 * (-ALP4 * (d * b5 * C2D + y * c5 * S2D) - ALP5 * c * ((F3 + A5) * C2D + y * P * dr5 * qr7));
			DU[12] = F3 / R5 * (-ALP4 * d * A5 * SDCD - ALP5 * c * (S2D - F10 * d * T / R2 + P * qr5 * c7));
			add(u, pot2);
		}
		if (pot3 != F0) {
			DU[1] = F3 * x / R5 * (-ALP4 * S + ALP5 * (c * Q * qr5 - z));
			DU[2] = ALP4 / R3 * (S2D - F3 * y * S / R2) + ALP5 * F3 / R5 * (c * (T - y + y * Q * qr5) - y * z);
			DU[3] = -ALP4 / R3 * (F1 - A3 * SDSD) - ALP5 * F3 / R5 * (c * (S - d + d * Q * qr5) - d * z);
			DU[4] = -ALP4 * F3 * S / R5 * A5 + ALP5 * (c * QR * qr5 * a7 - F3 * z / R5 * A5);
			DU[5] = F3 * x / R5 * (-ALP4 * (S2D - F5 * y * S / R2) - ALP5 * F5 / R2 * (c * (T - y + y * Q * qr7) - y * z));
			DU[6] = F3 * x / R5 * (ALP4 * (F1 - (F2 + A5) * SDSD) + ALP5 * F5 / R2 * (c * (S - d + d * Q * qr7) - d * z));
			DU[7] = DU[5];
			DU[8] = F3 / R5 * (-ALP4 * (F2 * y * S2D + S * b5) - ALP5 * (c * (F2 * SDSD + F10 * y * (T - y) / R2 - Q * qr5 * b7) + z * b5));
			DU[9] = F3 / R5 * (ALP4 * y * (F1 - A5 * SDSD) + ALP5 * (c * (F3 + A5) * S2D - y * dr5 * (c * d7 + z)));
			DU[10] = F3 * x / R5 * (-ALP4 * (C2D + S * dr5) + ALP5 * (F5 * c / R2 * (S - d + d * Q * qr7) - F1 - z * dr5));
			// d/dz of DU[2]: c = d + z is constant, d = depth - z
			DU[11] = F3 / R5 * (ALP4 * (d * S2D - F5 * y * S * d / R2 - y * C2D)
					+ ALP5 * (c * (-S2D + F10 * y * Q * (CD + Q * d / R2) / R2) - y + dr5 * (c * (T - y + y * Q * qr5) - y * z)));
			// d/dz of DU[3]
			DU[12] = F3 / R5 * (-ALP4 * d * (CDCD + F5 * X2 * SDSD / R2) - ALP5 * (c * (C2D + F1 - Q * qr5
					+ F10 * d * Q * (CD + Q * d / R2) / R2) + z - d + dr5 * (c * (S - d + d * Q * qr5) - d * z)));
			add(u, pot3);
		}
	}
}
