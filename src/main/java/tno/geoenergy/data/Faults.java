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
		int dx = x2 - x1;
		int dy = Math.abs(y2 - y1);
		int err = 2 * dy - dx;
		int y = y1;
		for (int x = x1; x <= x2; x++) {
			mark(x, y, id, cells);
			if (err > 0) {
				y += yinc;
				err -= 2 * dx;
			}
			err += 2 * dy;
		}
	}

	/**
	 * y-major line from (x1,y1) to (x2,y2), y1 <= y2; x steps by xinc
	 */
	public static void bresY(int x1, int y1, int x2, int y2, int xinc, int id, int[][] cells) {
		int dy = y2 - y1;
		int dx = Math.abs(x2 - x1);
		int err = 2 * dx - dy;
		int x = x1;
		for (int y = y1; y <= y2; y++) {
			mark(x, y, id, cells);
			if (err > 0) {
				x += xinc;
				err -= 2 * dy;
			}
			err += 2 * dx;
		}
	}

	private static void mark(int i, int j, int id, int[][] cells) {
		if (i >= 0 && i < cells.length && j >= 0 && j < cells[i].length) {
			cells[i][j] = id;
		}
	}
}
