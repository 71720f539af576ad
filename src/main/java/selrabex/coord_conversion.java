package selrabex;

public class coord_conversion
{
  public coord_conversion()
  {
  }

  public static double xn,yn,aw,al;

  /**
   * Puts point (xgg,ygg) into the fault-centred frame. Results go to the static fields: xn and yn,
   * al as half the trace length, aw as half the down-dip width.
   */
  public static void CoordConver(double xs, double xf, double ys, double yf,
                          double top, double bottom,  double dip,
                          double xgg, double ygg  )
  {
    //modified coordinates of center of the fault
    double xc=(xf+xs)/2.;
    double yc=(yf+ys)/2.;

    h1: ;
    double h1  =(bottom-top)/2.0;        // z_c
    double PI8 = Math.PI/180;

    double k = Math.tan(dip*PI8);
    // avoid division by zero for a zero dip
    if(k == 0)
    {
      k=1e-6;
    }
    double d = h1/k;
    // atan only spans -pi/2..pi/2, so the sign flip below handles traces running toward negative
    // x. Coincident end points give NaN.
    double filen = Math.atan((yf-ys)/(xf-xs));

    // shift the center along the dip direction
    double ydipshift = Math.abs(d*Math.cos(dip*PI8));
    double xdipshift = Math.abs(d*Math.sin(dip*PI8));
    if(xf > xs)
    {
      if(yf > ys)
      {
        xc += xdipshift;
        yc -= ydipshift;
      }
      else
      {
        xc -= xdipshift;
        yc -= ydipshift;
      }
    }
    else if(yf > ys)
    {
      xc += xdipshift;
      yc += ydipshift;
    }
    else
    {
      xc -= xdipshift;
      yc += ydipshift;
    }

    xn=(xgg-xc)*Math.cos(filen)+(ygg-yc)*Math.sin(filen);
    yn=-(xgg-xc)*Math.sin(filen)+(ygg-yc)*Math.cos(filen);
    if(xf-xs<0){xn=-xn;yn=-yn;}
    al=Math.sqrt((xf-xs)*(xf-xs)+(yf-ys)*(yf-ys))/2;// length of fault window - L
    // A zero dip gives an infinite width here, because k's guard does not apply.
    aw=(bottom-top)*0.5/Math.sin(dip*PI8);// width of fault window - W
  }
}
