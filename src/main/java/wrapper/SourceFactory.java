/*
 * Builds point or rectangular stress sources and appends each one to a single static list shared
 * by every caller, returning the new source, or null for any other type without adding anything.
 */
package wrapper;

import javax.vecmath.Vector3d;

public class SourceFactory {
	static StressSourceData stressSourceData = new StressSourceData();

	public static StressSourceData getStressSourceData() {
		return stressSourceData;
	}

	// keeps a local list of stress sources

	public static StressSource createSource(int type, Vector3d x, double azim,
			double dip, double length, double width, double height, Vector3d u,
			double volstrain, boolean output) {

		if (type == StressSource.SOURCE_POINT) {
			PointSource ps = null;
			// Heights below 1e-3 in absolute value use the PointSource constructor without a
			// height.
			if (Math.abs(height)<1e-3)
				ps = new PointSource(x, azim, dip, length, width, u, volstrain,false);
			else
				ps = new PointSource(x, azim, dip, length, width,height, u, volstrain,false);
			stressSourceData.add(ps);
			if (output)
			System.out.println("generated Point source  " + ps.x.toString()
				 + "length  "+ ps.length + "  width " + ps.width +  " " + ps.volstrain)	;
			return ps;
		}
		if (type == StressSource.SOURCE_RECTANGULAR) {
			RectangularSource rs = new RectangularSource(x, azim, dip, length, width, height, u);
			stressSourceData.add(rs);
			if (output)
				System.out.println("generated Rectangular source (center location)  " + rs.x.toString()
					+ "length  "+ rs.length + "  width " + rs.width + " Dip"+ rs.dip + "azim"+ rs.azim
					+ " U " + u	) ;
			return rs;
		}
		return null;
	}

}
