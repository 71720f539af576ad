package tno.geoenergy.data;

import javax.vecmath.Point2f;

/**
 * Rectangle on the map (bounding box) with helpers to fit it on a grid at a resolution
 *
 */
public class MapRect {

	private Point2f xymin;
	private Point2f xymax;

	public MapRect(float xmin, float ymin, float xmax, float ymax) {
		xymin = new Point2f(xmin, ymin);
		xymax = new Point2f(xmax, ymax);
	}

	public Point2f getXymin() {
		return xymin;
	}

	public Point2f getXymax() {
		return xymax;
	}

	/**
	 * node index of x on a grid axis, a multiple of ires and clamped to 0..n (so that the
	 * difference of two indices is a multiple of ires)
	 */
	public static int getI(float x, float originx, float dx, int nx, int ires) {
		int i = (Math.round((x - originx) / dx) / ires) * ires;
		return Math.max(0, Math.min(i, (nx / ires) * ires));
	}

	public static int getJ(float y, float originy, float dy, int ny, int ires) {
		return getI(y, originy, dy, ny, ires);
	}

	/**
	 * clip the rectangle to the extent of the grid, corners on the grid's origin + k*res; the max becomes
	 * the exclusive end, one res past the last node (as BinIO writes and reads it)
	 */
	public void shrink2Grid(Grid g, float res) {
		xymax.x += res;
		xymax.y += res;
		clip(g.originx, g.originy, g.originx + g.nx * g.dx, g.originy + g.ny * g.dy, g.originx, g.originy, res);
	}

	/**
	 * make the rectangle (max exclusive, as shrink2Grid leaves it) the intersection with target (max a last
	 * node), corners on the own xymin + k*res
	 */
	public void shrink2target(MapRect target, float res) {
		clip(target.xymin.x, target.xymin.y, target.xymax.x + res, target.xymax.y + res, xymin.x, xymin.y, res);
	}

	private void clip(float xmin, float ymin, float xmax, float ymax, float orx, float ory, float res) {
		xymin.x = snap(Math.max(xymin.x, xmin), orx, res, true);
		xymin.y = snap(Math.max(xymin.y, ymin), ory, res, true);
		xymax.x = snap(Math.min(xymax.x, xmax), orx, res, false);
		xymax.y = snap(Math.min(xymax.y, ymax), ory, res, false);
	}

	private static float snap(float v, float origin, float res, boolean up) {
		double k = (v - origin) / res;
		k = up ? Math.ceil(k - 1e-4) : Math.floor(k + 1e-4);
		return (float) (origin + k * res);
	}

	/**
	 * @return grid covering the rectangle (max exclusive) at spacing res, all values unknown
	 */
	public Grid getDefaultGrid(float res) {
		int nx = Math.round((xymax.x - xymin.x) / res);
		int ny = Math.round((xymax.y - xymin.y) / res);
		return new Grid(xymin.x, xymin.y, 0, res, res, nx, ny, 1.70141e38f);
	}
}
