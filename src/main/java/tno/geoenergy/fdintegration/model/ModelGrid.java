package tno.geoenergy.fdintegration.model;

/**
 * Regular grid realisation of the model: dimensions, origin and spacing. The 1D, 2D and 3D grids set them.
 *
 */
public class ModelGrid extends ModelRealisation {

	protected int nx, ny, nz;
	protected double orx, ory, orz;
	protected double dx, dy;

	public ModelGrid(ModelComponentContainer gp, double starttime) {
		super(gp, starttime);
	}

	public int getNx() {
		return nx;
	}

	public int getNy() {
		return ny;
	}

	public int getNz() {
		return nz;
	}

	public double getOrx() {
		return orx;
	}

	public double getOry() {
		return ory;
	}

	public double getOrz() {
		return orz;
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public double getDz() {
		return dz;
	}
}
