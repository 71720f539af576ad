package selrabex;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

public class Stress3D {
    
    Matrix3f sigma_tectonic;
    Matrix3f sigma;
    float[] press_coeffs;
    float transDepth;
    float rockdens;
    Vector3f vparalel;
    Vector3f vperp;
    float ss;
    float sn;
    float critstress;
    
    /**
     * sh and sH are ratios on the horizontal diagonal; calcSigma scales them by
     * rockdens·depth·0.1.
     */
    public  Stress3D(float sh, float sH, float azimsh, float rockdens) {
        this.sigma_tectonic=new Matrix3f();
        sigma=new Matrix3f();
        press_coeffs=new float[2];
        transDepth=0.f;
        this.rockdens=0.f;
        vparalel=new Vector3f();
        vperp=new Vector3f();
        ss=0.f;
        sn=0.f;
        critstress=0.f;

        Matrix3f teta=new Matrix3f();
        /* Set tectonic stress */
        sigma_tectonic=new Matrix3f();
        sigma_tectonic.m00 = sh;
        sigma_tectonic.m11 = sH;
        sigma_tectonic.m22 = 1.f;
        float rot=azimsh;
        // The angle is π/2 minus azimsh in radians; azimsh=90 gives 0, leaving sh on x and sH on
        // y.
        teta.rotZ((float) (Math.PI/2.-2.*Math.PI*rot/360.f));
        Matrix3f tetaT=new Matrix3f(teta);
        tetaT.transpose();
        // Forms teta·S·tetaᵀ; the second product uses the result of the first, so the two lines
        // must stay in this order.
        sigma_tectonic.mul(sigma_tectonic,tetaT);
        sigma_tectonic.mul(teta,sigma_tectonic);
        press_coeffs[0]=0.1f;
        press_coeffs[1]=0.f;
        this.rockdens=rockdens;
    }

    /** Calculate the proximity to failure. Proximity to failure > 0 means
     * failure, < 0 means no failure
     * @param norm normal vector (units are meters; z-axis is positive
     * downward)
     * @param depth depth of point in m (downward is negative)
     * @param p pore pressure subtracted from the normal stress
     * @param frictionangle angle of friction
     * @param c cohesion
     * @param ssdrop shear stress drop
     * @return PF proximity to failure
     */
    public float getProximityToFailure(Vector3f norm, float depth,float p, float frictionangle, float c, float ssdrop) {
        // critstress starts at the cohesion and gets the friction term added below. sn, ss and
        // critstress keep the last call's values for main to print.
        critstress=c;
        Vector3f t=getStress(norm,depth);
        sn=t.dot(norm);
        vperp.scale(sn,norm);
        vparalel.sub(t,vperp);
        // ssdrop is taken off the shear magnitude, so ss can go negative.
        ss=vparalel.length()-ssdrop;
        /* subtract pore pressure from the normal stress */
        sn-=p;
        // With normal stress within 0.001 of zero, it divides by cohesion instead, or returns raw
        // shear if cohesion is also about 0, so it never divides by about zero.
        if(Math.abs(sn)>0.001) {
          // Example: friction 30° and sn=-100 with c=0 give critstress≈-57.7 and a result of
          // (ss+57.7)/57.7.
          critstress+=(float)Math.tan(frictionangle*Math.PI/180.)*sn;
          return (float) ((ss-critstress)/Math.abs(critstress));
        } else {
          if (c>0.001) {
            return (float)((ss-critstress)/c);
          } else {
            return ss;
          }
        }

    }

    /**
     * Get the traction vector acting on a plane with the given normal at a
     * particular depth.
     * @param norm normal vector (positive downward)
     * @param depth depth in m
     * @return traction vector
     */
    public Vector3f getStress(Vector3f norm, float depth) {

        /* first, force hydrostatic pressure, i.e. override input argument
         * hydrostatic pressure offset */
        press_coeffs[1]=0.f;
        sigma=calcSigma(depth);
        Vector3f v=new Vector3f();
        for(int j=0; j<3; ++j) {
            Vector3f row=new Vector3f();
            sigma.getRow(j, row);
            float prod=row.dot(norm);
            switch(j) {
            case 0:
                v.x=prod;
                break;
            case 1:
                v.y=prod;
                break;
            case 2:
                v.z=prod;
                break;
            }
        }

        return v;
    }

    /**
     * Calculate sigma at a particular depth
     * @param depth depth in meters (downward is negative)
     */
    public Matrix3f calcSigma(float depth) {
        Matrix3f total_stress=new Matrix3f();
        Matrix3f ts=new Matrix3f(sigma_tectonic);
        // Example: depth=1000 gives P=-100 on the diagonal, and with rockdens 2.3 the tectonic
        // part is scaled by 230. P uses |depth|, but the scale uses signed depth.
        float P=(float) -(press_coeffs[0]*Math.abs(depth)+press_coeffs[1]);
        ts.mul(rockdens*depth*0.1f);
        total_stress.add(ts,(new Matrix3f(P,0.f,0.f,0.f,P,0.f,0.f,0.f,P)));
        return total_stress;
    }

    /**
     * Get a vector normal to a plane of desired strike and dip
     * @param azim strike of the plane in degrees
     * @param dip dip of the plane in degrees
     */
    public Vector3f getNormal(float azim, float dip) {
        Vector3f norm=new Vector3f();
        // The angle is taken from the horizontal: dip 0 gives the normal (0,0,1), and dip 90 gives
        // a horizontal normal. The length is always 1.
        dip=90-dip;
        norm.z=(float)Math.sin(dip*Math.PI/180.);
        float rh=(float)Math.cos(dip*Math.PI/180.);
        // azim=90 makes rotradians 0, so a vertical plane's normal lies along x.
        float rotradians=(float) (Math.PI/2.-2.*Math.PI*azim/360.);
        norm.x=(float)Math.cos(rotradians)*rh;
        norm.y=(float)Math.sin(rotradians)*rh;
        return norm;
    }

    public static void main(String[] args) {
        float sh=0.35f;
        float sH=0.6f;
        float azim_sh=90.f;
        float rockdens=2.3f;
        float frictionangle=30;
        float cohesion=0;
        float azim_fault=90.f;
        float depth=1000.f;
        float pressure=0;

        /* Create stress3d object */
        Stress3D s=new Stress3D(sh,sH,azim_sh,rockdens);

        // Sweeps dip 0..89 degrees on one strike to tabulate proximity to failure.
        for(int i=0;i<90;++i) {
            float dip_fault=i;
            Vector3f normal=s.getNormal(azim_fault,dip_fault);
            float pf=s.getProximityToFailure(normal,depth,pressure,frictionangle,cohesion,0.f);
            System.out.println("dip "+dip_fault+"  "+s.sn+"  "+s.ss+" "+s.critstress+" "+normal.length()+"  prox failure "+pf);
        }
        System.out.println(s.sigma.toString());
    }

}
