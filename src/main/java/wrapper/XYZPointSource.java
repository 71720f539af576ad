/*
 * Kd-tree point at a stress source's 3D position, holding that source; the two-coordinate
 * constructor leaves the source null.
 */
package wrapper;

import javax.vecmath.Vector3d;

import util.KdTree;

public class XYZPointSource extends KdTree.XYZPoint {
	StressSource ss = null;
	
	public XYZPointSource(double x, double y) {
		super(x, y);
	}
	
	public XYZPointSource(Vector3d x, StressSource ss) {
		super(x.x, x.y, x.z);
		this.ss=ss;
	}
	
	public static void main(String[] args) {

	}

}
