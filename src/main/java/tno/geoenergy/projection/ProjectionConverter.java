/*
 * Converts coordinates between EPSG systems with proj4j, caching one transform per source and
 * target pair in a static map. An instance holds the point arrays given to its constructor;
 * getTransformedCoords converts all of them into an array that getCoordinates then reads, so it
 * must be called first. The static getTransform and transform are also used by
 * TnoProjectionFactory, which recovers the EPSG code from the name that getProjection sets.
 */
package tno.geoenergy.projection;

import java.util.HashMap;
import java.util.Map;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;

/**
 * Converts coordinates between two EPSG coordinate systems (lat/lon: x = longitude, y = latitude in degrees)
 *
 */
public class ProjectionConverter {

	public static final int LL84 = 4326;
	public static final int WEBMERCARTOR = 3857;
	public static final int UTM31N = 32631;

	private static final CRSFactory crsFactory = new CRSFactory();
	private static final Map<String, CoordinateTransform> transforms = new HashMap<String, CoordinateTransform>();

	private CoordinateTransform transform;
	private double[] x, y;
	private double[][] transformed;

	public ProjectionConverter(int epsgSource, int epsgTarget, double[] x, double[] y) {
		this.x = x;
		this.y = y;
		transform = getTransform(epsgSource, epsgTarget);
	}

	/** made once per pair of codes: reading the EPSG file takes tens of ms */
	static CoordinateTransform getTransform(int epsgSource, int epsgTarget) {
		// For example 4326 to 3857 is stored under "4326>3857", so the reverse direction is a
		// separate entry.
		return transforms.computeIfAbsent(epsgSource + ">" + epsgTarget,
				k -> new CoordinateTransformFactory().createTransform(crsFactory.createFromName("EPSG:" + epsgSource),
						crsFactory.createFromName("EPSG:" + epsgTarget)));
	}

	public static ProjectionConverter LL2WebMercartor(double[] x, double[] y) {
		return new ProjectionConverter(LL84, WEBMERCARTOR, x, y);
	}

	public static ProjectionConverter webMercartor2LL(double[] x, double[] y) {
		return new ProjectionConverter(WEBMERCARTOR, LL84, x, y);
	}

	public static ProjectionConverter utm31n2WebMercartor(double[] x, double[] y) {
		return new ProjectionConverter(UTM31N, WEBMERCARTOR, x, y);
	}

	public static ProjectionConverter webMercartor2utm31n(double[] x, double[] y) {
		return new ProjectionConverter(WEBMERCARTOR, UTM31N, x, y);
	}

	/**
	 * transforms all stored points
	 */
	public void getTransformedCoords() {
		// Rebuilt on each call, so later changes to the x and y arrays show up only after calling
		// this again.
		transformed = new double[x.length][];
		for (int i = 0; i < x.length; i++) {
			transformed[i] = transform(transform, x[i], y[i]);
		}
	}

	/**
	 * @return transformed point i as {x, y}
	 */
	public double[] getCoordinates(int i) {
		return transformed[i];
	}

	public float[] transformCoordinates(double x, double y) {
		double[] xy = transform(transform, x, y);
		// Narrowing to float keeps about seven significant digits, so coordinates near 600000 m
		// move in steps of about 6 cm.
		return new float[] { (float) xy[0], (float) xy[1] };
	}

	static double[] transform(CoordinateTransform t, double x, double y) {
		ProjCoordinate out = t.transform(new ProjCoordinate(x, y), new ProjCoordinate());
		return new double[] { out.x, out.y };
	}

	/**
	 * @return the projection of an EPSG code, named by its code
	 */
	public static Projection getProjection(int epsg) {
		Projection p = ProjectionFactory.getNamedPROJ4CoordinateSystem("" + epsg);
		// The name is set to the bare code so that it can be parsed back with Integer.parseInt.
		p.setName("" + epsg);
		return p;
	}
}
