package tno.geoenergy.data;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class CoordLine {
  Point3d p1 = null;
  Point3d p2 = null;

  CoordLine(double x1,double y1,double z1,double x2,double y2,double z2)
  { p1 = new Point3d(x1,y1,z1);
    p2 = new Point3d(x2,y2,z2);
  }

  public Point3f getCoordLineIntersection(double z)
  { //get point at depth z on line between p1 and p2
    //p1=(x1,y1,z1); p2=(x2,y2,z2)
    Point3f origin = new Point3f(p1);
    Point3f r = new Point3f(p2);

    r.sub(origin);
    // Fraction of the way from p1 to p2. A z outside the end points extrapolates, and a level line
    // (equal z) gives Infinity or NaN.
    float p=(float)((z-p1.z)/(p2.z-p1.z));
    r.scaleAdd(p,origin);

    return r;
  }
}
