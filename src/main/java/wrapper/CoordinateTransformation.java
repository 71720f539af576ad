package wrapper;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * Object that represents a linear coordinate transformation (translation and rotation) and is used to
 * convert between a fault reference frame an the absolute reference frame.
 *
 */
public class CoordinateTransformation {

    public Matrix4d getTransformG2F() {
	return transformG2F;
    }

    public Matrix4d getTransformF2G() {
	return transformF2G;
    }

    Matrix4d transformG2F;
    Matrix4d transformF2G;

    /**
     * Pass F2G for fault-to-global, and !F2G for the reverse.
     */
    public final static boolean F2G = true;

    /**
     * create a local coordinate system rotated by the dip around the x axis and by the azimuth around the
     * z axis, and translated to ad_origin
     *
     */
    public CoordinateTransformation(AzimDip ad, Vector3d ad_origin) {

	Matrix4d result = new Matrix4d(); // resulting affine transformation
	Matrix4d resultrotation = new Matrix4d();

	Matrix4d trans = new Matrix4d();
	trans.setIdentity();
	trans.setTranslation(ad_origin);

	Matrix4d r1 = new Matrix4d();
	r1.rotX(ad.getDip() * AzimDip.GRRAD);

	Matrix4d r2 = new Matrix4d();
	r2.rotZ(-ad.getAzim() * AzimDip.GRRAD);

	// Applied to a vector, the dip rotation about x acts first, then the azimuth about z. The
	// azimuth is negated because it runs clockwise from north while rotZ turns counterclockwise.
	resultrotation.mul(r2, r1);

	// The translation acts after the rotation, so F2G rotates fault coordinates and then shifts
	// them by ad_origin.
	result.mul(trans, resultrotation);

	transformF2G = result;
	transformG2F = new Matrix4d();
	// G2F is the exact inverse, so a round trip returns the input apart from rounding.
	transformG2F.invert(transformF2G);

    }

    /**
     * Shared scratch for all instances, so transformVector calls must not run concurrently.
     */
    private static Vector4d vtrans = new Vector4d();

    /**
     * transform a point including the translation
     * 
     * @param F2G
     * @param v
     */
    public void transformVector(boolean F2G, Vector3d v) {
	// w = 1 makes the translation part of the matrix apply; the point is treated as a position.
	vtrans.w = 1.0;

	vtrans.x = v.x;
	vtrans.y = v.y;
	vtrans.z = v.z;
	if (F2G) {
	    transformF2G.transform(vtrans);
	} else {
	    transformG2F.transform(vtrans);
	}

	v.x = vtrans.x;
	v.y = vtrans.y;
	v.z = vtrans.z;

    }

    public void transformNormal(boolean F2G, Vector3d v) {
	if (F2G) {
	    // The Vector3d overload of Matrix4d.transform applies only the rotation part, so normals
	    // are not shifted by the origin.
	    transformF2G.transform(v);
	} else {
	    transformG2F.transform(v);
	}
    }

    public static void main(String[] args) {
	AzimDip ad = new AzimDip(90, 20);
	Vector3d or = new Vector3d(1000, 0, 0);

	CoordinateTransformation t = new CoordinateTransformation(ad, or);

	System.out.println("t matrix:  " + t.toString());

	Vector4d vad = new Vector4d(100, 0, 0, 1);

	Vector4d v = new Vector4d();
	t.getTransformF2G().transform(vad, v);

	t.getTransformG2F().transform(v, vad);
	System.out.println("vector v " + v.toString());
	System.out.println("vector vad " + vad.toString());

	Vector3d vn = new Vector3d(0, 0, 1); // normalvector

	t.transformNormal(F2G, vn);

	System.out.println("vector vn " + vn.toString());

	Vector3d v1 = new Vector3d(vad.x, vad.y, vad.z);
	t.transformVector(F2G, v1);

	System.out.println("vector v1 " + v1.toString());

	Vector3d vad2 = new Vector3d(v.x, v.y, v.z);

	t.transformVector(!F2G, vad2);

	System.out.println("vector vad " + vad2.toString());

    }
}
