/*
 * Holds one fault patch record: an id, the patch position x, y, z, a time and the traction
 * components tx, ty, tz, all set once by the constructor and read back through plain getters.
 */
package wrapper;

/**
 * Traction on a fault patch at a time, an element of PatchProblemData
 */
public class PatchProblem {

	int id;
	double x, y, z, time, tx, ty, tz;

	public PatchProblem(int id, double x, double y, double z, double time, double tx, double ty, double tz) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		this.time = time;
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
	}

	public int getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getTime() {
		return time;
	}

	public double getTx() {
		return tx;
	}

	public double getTy() {
		return ty;
	}

	public double getTz() {
		return tz;
	}
}
