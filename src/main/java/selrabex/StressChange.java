package selrabex;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class StressChange{

    static Matrix3d stressChange=new Matrix3d();
    static Vector3d normVector=new Vector3d();
    static Matrix3d sigma_tectonic=new Matrix3d();
    public static Vector3d vparalel=new Vector3d();
    public static Vector3d vperp=new Vector3d();
    static Matrix3d sigma=new Matrix3d();
    private static double[] press_coeff=new double[2];
    private static double PI8=0.01745329238474369;
    private static double rockdens=2.3;
    public static double ss=0;
    public static double sn=0;
    public static double tow=0;
    float critstress=0.0f;
    public static double CFF;

    /**
     * @param sh
     * @param sH
     * @param azimsh
     * @param rockdens
     */
    public void Stress3D(float sh, float sH, float azimsh, float rockdens) {
        sigma_tectonic=new Matrix3d();

        Matrix3d teta=new Matrix3d();
        /* Set tectonic stress */
        sigma_tectonic=new Matrix3d();
        sigma_tectonic.m00 = sh;
        sigma_tectonic.m11 = sH;
        sigma_tectonic.m22 = 1.d;
        float rot=azimsh;
        teta.rotZ((float) (Math.PI/2.-rot*PI8));
        Matrix3d tetaT=new Matrix3d(teta);
        tetaT.transpose();
        sigma_tectonic.mul(sigma_tectonic,tetaT);
        sigma_tectonic.mul(teta,sigma_tectonic);
        press_coeff[0]=0.1f;
        press_coeff[1]=0.f;
        StressChange.rockdens=rockdens;
    }

    public static Vector3d getNormal(double azim, double dip) {
        Vector3d norm=new Vector3d();
        dip=90.-dip;
        norm.z=Math.sin(dip*PI8);
        double rh=Math.cos(dip*PI8);
        double rotradians=(double) (Math.PI/2.-azim*PI8);
        norm.x=Math.cos(rotradians)*rh;
        norm.y=Math.sin(rotradians)*rh;
        return norm;
    }
    public static void vectors(double depth, double azim, double dip) {
        Vector3d norm=getNormal(azim, dip);
        //get total stress tensor.
        Vector3d t=getStress(norm, depth, azim*PI8);
        // compute normal stress, that acting along normal vector.
        sn=t.dot(norm);
        vperp.scale(sn,norm);
        // Transform stress into a vector which lies along the plane.
        vparalel.sub(t,vperp);
        ss=vparalel.length();
        //unit vector
        Vector3d u=new Vector3d();
        double d=1./vparalel.length();
        u.scale(d,vparalel);
        ColoumbStressChange(ss,sn);
    }

    public static void ColoumbStressChange(double ShearChange, double normChange){

        /* Trace of stress tensor, is proportional to the volumetric strain change,
         * and therefore the pore pressure change. */
            Matrix3d stressTensor= new Matrix3d(stressChange);
            double skk=(stressTensor.m00+stressTensor.m11+stressTensor.m22);
            double k_skel=DCCON2.E/(3.*(1.-2*DCCON2.v));
            double kw=2.2e4;//pore fluid bulk modulus
            double a,B,u;
            a=1.-k_skel/kw;
            B=(1./ k_skel)/(1./k_skel +(DCCON2.phi/a)*(1./kw));
            u=0.9;//effective friction coefficient
            
            CFF=ShearChange+u*(normChange-B*skk/3.);

        }

    /**
     * Get the traction vector acting on a plane with the given normal at a
     * particular depth, including the Selrabex stress change.
     * @param norm normal vector (positive downward)
     * @param depth depth
     * @param azim rotation angle in radians
     * @return traction vector
     */
    public static Vector3d getStress(Vector3d norm, double depth, double azim) {
        /* first, force hydrostatic pressure, i.e. override input argument
         * hydrostatic pressure offset */
        press_coeff[1]=0.f;
            Matrix3d sigma=calcSigma(depth, azim);
            Vector3d v=new Vector3d();
            for(int i=0; i<3; ++i) {
                Vector3d row=new Vector3d();
                sigma.getRow(i, row);
                double prod=row.dot(norm);
                switch(i) {
                case 0:
                    v.x=prod;
                case 1:
                    v.y=prod;
                case 2:
                    v.z=prod;
                }
            }
            return v;
    }

    /**
     * Calculate sigma at a particular depth.
     * @param depth depth
     * @param azim rotation angle in radians
     */
    public static Matrix3d calcSigma(double depth, double azim) {
        Matrix3d total_stress=new Matrix3d();
        Matrix3d ts=new Matrix3d(sigma_tectonic);
        press_coeff[0]=0.1;
        double p=(double) (-(press_coeff[0]*Math.abs(depth)*1.E3+press_coeff[1]));
            ts.mul(rockdens*Math.abs(depth)*1.0e-1*1.0e3);
        total_stress.add(ts,(new Matrix3d(p,0.f,0.f,0.f,p,0.f,0.f,0.f,p)));

        /* get stress change Selrabex space, */
        Matrix3d internalStress=new Matrix3d();
        internalStress.m00=DC3D.Sxx;
        internalStress.m11=DC3D.Syy;
        internalStress.m22=DC3D.Szz;
        internalStress.m01=internalStress.m10=DC3D.Sxy;
        internalStress.m02=internalStress.m20=DC3D.Sxz;
        internalStress.m12=internalStress.m21=DC3D.Syz;

        Matrix3d R=new Matrix3d();// clockwise system
        R.m00=R.m11=Math.cos(azim);
        R.m22=1.d;
        R.m01=Math.sin(azim);
        R.m10=-1.d*R.m01;
        R.m21=0.d;
        R.m20=0.d;
        R.m12=0.d;
        R.m02=0.d;
        Matrix3d Rt=new Matrix3d();
        Rt.transpose(R);
        stressChange.mul(internalStress,R);
        stressChange.mul(Rt,stressChange);

        Matrix3d final_stress=new Matrix3d();
        final_stress.add(stressChange,total_stress);
        return final_stress;
    }

}
