// Stand-in for the util.KdTree library class that wrapper.XYZPointKdTree extends: it keeps the points and
// offers only the members the project calls (no search, nothing in the project searches the tree).
package util;

import java.util.ArrayList;
import java.util.List;

public abstract class KdTree<T extends KdTree.XYZPoint> {

	protected List<XYZPoint> points = new ArrayList<XYZPoint>();

	public KdTree() {
	}

	public KdTree(List<XYZPoint> list) {
		points.addAll(list);
	}

	public abstract T castNode(XYZPoint node);

	public static class XYZPoint {
		protected double x, y, z;

		public XYZPoint(double x, double y) {
			this(x, y, 0);
		}

		public XYZPoint(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
