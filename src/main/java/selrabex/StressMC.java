/*
 * Rates how close a fault plane is to Coulomb failure. The constructor fixes a rotated tectonic
 * tensor. calcSigma scales that tensor by depth and adds an isotropic term plus the stress in
 * DC3D's static fields. getStress turns the tensor into a traction on a plane, and
 * getProximityToFailure splits it into normal and shear parts. proximity runs the chain with fixed
 * inputs and stores the results in the static fields.
 */
package selrabex;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

public class StressMC
{ float[] press_coeffs = new float[2];
  float transDepth=0;
  float rockdens=0;
  Vector3f vparalel = new Vector3f();
  Vector3f vperp = new Vector3f();
  
  float ss=0;
  float sn=0;
  float critstress=0;
  public static float critStress;
  public static float SS;
  public static float SN;
  public static float pf;

  
  public StressMC(float sh, float sH, float azimsh, float rockdens )
  { sigma_tectonic = new Matrix3f();
	
    Matrix3f teta = new Matrix3f();
    sigma_tectonic.m00=sh;
    sigma_tectonic.m11=sH;
    sigma_tectonic.m22=1;
    
    float rot = azimsh;

    // Azimuth in degrees clockwise from north becomes an angle from +x, so azimsh 90 gives 0 and
    // leaves sh along x.
    float rotradians = (float)(Math.PI/2-2*Math.PI*rot/360);

    teta.rotZ(rotradians);

    Matrix3f tetaT = new Matrix3f(teta);
    tetaT.transpose();
    // Together with the next line this forms teta·diag·tetaᵀ, which rotates the principal tensor
    // into map axes.
    sigma_tectonic.mul(sigma_tectonic,tetaT);
    sigma_tectonic.mul(teta,sigma_tectonic);

    press_coeffs[0] = 0.1f;
    press_coeffs[1] = 0;
    this.rockdens = rockdens;
  }

  /**
   *
   * @param norm Vector3f normal of the fault plane
   * @param depth float
   * @param p float pore pressure
   * @param frictionangle float in degrees
   * @param c float cohesion
   * @param ssdrop float shear stress drop
   * @return float
   */
  public float getProximityToFailure(Vector3f norm, float depth, float p, float frictionangle, float c, float ssdrop)
  { critstress = c;
    Vector3f t = getStress(norm, depth);
    sn = t.dot(norm);

    vperp.scale(sn, norm);
    // The shear part is the traction minus its projection on norm, which holds only for a
    // unit-length norm.
    vparalel.sub(t,vperp);

    ss = vparalel.length()-ssdrop;
    sn += -p;

    if(Math.abs(sn)>0.001)
    { critstress += (float)Math.tan(frictionangle* Math.PI/180)*(sn);
      return (ss-critstress)/Math.abs(critstress);
    }
    else
    if(c>0.001)
      return (ss-critstress)/c;
    else
      return ss;
  }

  Matrix3f sigma_tectonic = new Matrix3f();
  Matrix3f sigma = new Matrix3f();

  /**
   *
   * @param norm Vector3f normal of the plane
   * @param depth float
   * @return Vector3f traction vector acting on the plane
   */
  public Vector3f getStress(Vector3f norm, float depth)
  { press_coeffs[1] = 0;
    sigma = calcSigma(depth);

    Vector3f v = new Vector3f();
    for(int j=0;j<3;j++)
    { Vector3f row = new Vector3f();
      sigma.getRow(j,row);
      float prod = row.dot(norm);
      switch(j)
      { case 0:v.x=prod;break;
        case 1:v.y=prod;break;
        case 2:v.z=prod;break;
      }
    }

    return v;
  }

  public Matrix3f calcSigma(float depth)
  {
    Matrix3f total_stress = new Matrix3f();
    Matrix3f ts = new Matrix3f(sigma_tectonic);
    // With depth 1000 and rockdens 2.3, the tectonic part is scaled by 230 and P is -100.
    float P = -(press_coeffs[0]*(float)Math.abs(depth) + press_coeffs[1]);
    ts.mul((float)rockdens*depth*0.1f);
    total_stress.add(ts,new Matrix3f(P,0,0,0,P,0,0,0,P));

// Whatever DC3D's static stress fields hold at call time is added unscaled.
Matrix3f internalStress=new Matrix3f();
internalStress.m00=(float)DC3D.Sxx;
internalStress.m11=(float)DC3D.Syy;
internalStress.m22=(float)DC3D.Szz;
internalStress.m01=internalStress.m10=(float)DC3D.Sxy;
internalStress.m02=internalStress.m20=(float)DC3D.Sxz;
internalStress.m12=internalStress.m21=(float)DC3D.Syz;
Matrix3f final_stress = new Matrix3f();
final_stress.add(internalStress,total_stress);
    return final_stress;
  }

/**
 * Builds a unit normal where z is cos(dip) and the horizontal part, sin(dip), points along the
 * azimuth. Dip 0 gives (0,0,1), and azim 0 points to +y.
 */
public Vector3f getNormal(float azim, float dip)
{
  Vector3f norm = new Vector3f();
  dip=90-dip;
  norm.z = (float)Math.sin(dip*Math.PI/180);
  float rh = (float)Math.cos(dip*Math.PI/180);
  float rotradians = (float)(Math.PI/2-2*Math.PI*azim/360);
  norm.x = (float)Math.cos(rotradians)*rh;
  norm.y = (float)Math.sin(rotradians)*rh;
  return norm;
}




  public static void proximity(double azim, double dip, double depth) {

    float sh = 0.35f;
    float sH = 0.6f;
    float azim_sh = 90;
    float rockdens = 2.3f;

    float frictionangle = 30;
    float cohesion = 0;

    float azim_fault = (float) azim;
    float dip_fault = (float) dip;
    float Depth = (float) depth;
    float pressure = 0;


    StressMC s = new StressMC(sh, sH, (float)azim_sh, (float)rockdens);
    final Vector3f normal = s.getNormal((float)azim_fault, (float)dip_fault);


    pf = (float) s.getProximityToFailure(normal,(float) Depth,(float) pressure,frictionangle,
                                                    cohesion, 0);

    SS=(float)s.ss;
    SN=(float)s.sn;
    critStress=(float)s.critstress;
  }
}
