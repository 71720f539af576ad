package tno.geoenergy.data;

/**
 * Marks fault lines in a cell array with Bresenham's line algorithm
 *
 */
public class Faults {

	/**
	 * x-major line from (x1,y1) to (x2,y2), x1 <= x2; y steps by yinc
	 */
	public static void bresX(int x1, int y1, int x2, int y2, int yinc, int id, int[][] cells) {
		bres(x1, y1, x2, y2, yinc, id, cells, false);
	}

	/**
	 * y-major line from (x1,y1) to (x2,y2), y1 <= y2; x steps by xinc
	 */
	public static void bresY(int x1, int y1, int x2, int y2, int xinc, int id, int[][] cells) {
		bres(y1, x1, y2, x2, xinc, id, cells, true);
	}

	/** line along the major axis a (a1 <= a2), the minor axis b stepping by binc; swap: a is y */
	private static void bres(int a1, int b1, int a2, int b2, int binc, int id, int[][] cells, boolean swap) {
		int da = a2 - a1;
		int db = Math.abs(b2 - b1);
		int err = 2 * db - da;
		int b = b1;
		for (int a = a1; a <= a2; a++) {
			int i = swap ? b : a, j = swap ? a : b;
			if (i >= 0 && i < cells.length && j >= 0 && j < cells[i].length) cells[i][j] = id;
			if (err > 0) {
				b += binc;
				err -= 2 * da;
			}
			err += 2 * db;
		}
	}
}
