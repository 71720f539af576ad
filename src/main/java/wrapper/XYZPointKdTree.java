/*
 * Builds a kd-tree over all sources in a StressSourceData, one point per source at its position
 * vector, so spatial queries return points that still reference their StressSource.
 */
package wrapper;

import java.util.ArrayList;
import java.util.List;

import util.KdTree;

public class XYZPointKdTree extends KdTree<XYZPointSource> {

	public static void main(String[] args) {
		
	}
	
	public XYZPointKdTree(List<XYZPoint> list) {
		
		super(list);
		
	}
	
	public static XYZPointKdTree getKdTree(StressSourceData ssdata) {
		List<XYZPoint> ls = new ArrayList<XYZPoint>();
		for (int i = 0; i < ssdata.size(); i++) {
			StressSource ss = ssdata.get(i);
			XYZPointSource sspoint = new XYZPointSource(ss.x, ss);
			ls.add(sspoint);
		}
		XYZPointKdTree kd = new XYZPointKdTree(ls);
		return kd;
	}

	@Override
	public XYZPointSource castNode(XYZPoint node) {
		// Throws ClassCastException for any node not built as an XYZPointSource; getKdTree inserts
		// only that type.
		return (XYZPointSource) node;
	}

}
