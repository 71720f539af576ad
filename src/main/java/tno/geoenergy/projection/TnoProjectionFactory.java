package tno.geoenergy.projection;

import org.locationtech.proj4j.CoordinateTransform;

import com.jhlabs.map.proj.Projection;

/**
 * Projects lat/lon (degrees, x = longitude) to a projection's metres and back
 *
 */
public class TnoProjectionFactory {

	/**
	 * @param p projection from ProjectionConverter.getProjection
	 * @param inverse false: lon/lat to projected; true: projected to lon/lat
	 * @return {x'[], y'[]}
	 */
	public static double[][] convert(Projection p, double[] x, double[] y, boolean inverse) {
		int epsg = Integer.parseInt(p.getName());
		CoordinateTransform t = inverse ? ProjectionConverter.getTransform(epsg, ProjectionConverter.LL84)
				: ProjectionConverter.getTransform(ProjectionConverter.LL84, epsg);
		double[][] xy = new double[2][x.length];
		for (int i = 0; i < x.length; i++) {
			double[] c = ProjectionConverter.transform(t, x[i], y[i]);
			xy[0][i] = c[0];
			xy[1][i] = c[1];
		}
		return xy;
	}
}
