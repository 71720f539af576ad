/*
 * Keeps the medium constants, the rectangular source geometry and the per-point terms as shared
 * static fields, filled in order. setSourceDimensions stores azimuth, dip, half extents and the
 * dip sine and cosine. prepareSource builds the strike-rotated axes XL and YL and the ALPHA
 * constants, and setObervationLocation needs it first. DCCON2 computes the distance, arctangent
 * and logarithm terms for one (xi, eta, q), using the SD and CD passed to it rather than the
 * fields.
 */
package selrabex;

import javax.vecmath.Vector3d;

/**
 ********************************************************
 * Try to reproduce the subroutine of same name in the original
 * fortran source, but not exactly
 ********************************************************
 */
public class DCCON2{

    public static double XI2,ET2,Q2,R,R2,R3,R5,SD,CD,SA,CA,TEMPX,TEMPY,SDSD,SDCD,CDCD,S2D,C2D,D,TT,ALX,
            ALE,X11,Y11,X32,Y32,EY,EZ,FY,FZ,GY,GZ,HY,HZ,RET,ALP1,ALP2,ALP3,ALP4,ALP5,AZIM,DIP,
            Y, Z, DISL1, DISL2, DISL3, L1, L2, DEPTH, W1, W2, ox, oy, oz, S_X, S_Y, S_Z, L, W, RXI;

    public static double[] KXI1=new double[2], KET1=new double[2];
    public static double E=800000, v=0.18d;

    /**
     * These are computed once at class load from E and v, so later changes to E or v leave LAMBDA,
     * MYU and ALPHA unchanged; with v=0.18, ALPHA is 1/(2(1-v)), about 0.6098.
     */
    public static double LAMBDA=E*v/((1d+v)*(1d-2d*v));
    public static double MYU=E/(2d*(1d+v));
    public static double ALPHA=(LAMBDA+MYU)/(LAMBDA+2d*MYU);
    public static double phi=0.15d;
    public static double PI2=2*Math.PI;
    public static double P18=PI2/360d;
    public static double EPS=1e-6;
    public static double F1=(double)1.0, F2=(double)2.0, F3=(double)3.0, F4=(double)4.0,
            F5=(double)5.0, F6=(double)6.0, F0=(double)0.0;


    /*
     * OBSERVING LOCATION IN TERM OF LOCAL COODINATE (Z IS POSITIVE DOWNWARD)
     */
    public static Vector3d XL, YL, ZL;

    public static void setSourceLocation(double x, double y, double z){
        S_X=x; S_Y=y; S_Z=z;
    }

    public static void setObervationLocation(double o_x, double o_y, double o_z){
        ox=o_x; oy=o_y; oz=o_z;
        // Projects the point onto the rotated axes: with AZIM=90, XL=(0,-1) and YL=(1,0), so point
        // (2,3) becomes ox=-3, oy=2.
        TEMPX=ox; TEMPY=oy;
        // VECTOR CONVERSION
        ox = (TEMPX*XL.x)+(TEMPY*XL.y);
        oy = (TEMPX*YL.x)+(TEMPY*YL.y);
    }

    public static void setSourceDimensions(double azim, double dip, double L, double W){
        // Bounds are symmetric about the source centre: L=10 gives L1=-5 and L2=5.
        AZIM=azim; DIP=dip; L1=-0.5*L; L2=0.5*L; W1=-0.5*W; W2=0.5*W;
        // calculate some things for orientation
        SD = Math.sin(DIP * P18);
        CD = Math.cos(DIP * P18);
    }

    public static void prepareSource(){
        if(XL==null)
            XL=new Vector3d();
        if(YL==null)
            YL=new Vector3d();

        XL.x=(double)1.0; XL.y=(double)0.0; XL.z=(double) 0.0;
        YL.x=(double)0.0; YL.y=(double)1.0; YL.z=(double)0.0;

        // ASSIGNE VECTORS OF LOCAL AND CARTESIAN COODINATES TAKING STRIKE INTO ACCOUNT
        SA=Math.sin(AZIM*P18);
        CA=Math.cos(AZIM*P18);
        TEMPX=XL.x; TEMPY=XL.y;
        XL.x=CA*TEMPX+SA*TEMPY;
        XL.y=-SA*TEMPX+CA*TEMPY;
        TEMPX=YL.x; TEMPY=YL.y;
        YL.x=CA*TEMPX+SA*TEMPY;
        YL.y=-SA*TEMPX+CA*TEMPY;

        // PREPARE CONSTANT PARAMETERS FROM MEDIAN PARAMETER
        ALP1=(F1-ALPHA)/F2;
        ALP2=ALPHA/F2;
        ALP3=(F1-ALPHA)/ALPHA;
        ALP4=F1-ALPHA;
        ALP5=ALPHA;

        // AVOID THE EXACT 0.0 DEGREE CASE FOR CD
        if(Math.abs(CD)<EPS){
            // A 90-degree dip leaves the cosine near 6e-17, below EPS, so CD becomes exactly 0 and
            // SD becomes 1.
            CD=F0;
            if(SD>F0) SD=F1;
            if(SD<F0) SD=-F1;
        }
        SDSD=SD*SD;
        CDCD=CD*CD;
        SDCD=SD*CD;
        S2D =F2*SDCD;
        // S2D and C2D are sin 2δ and cos 2δ by the double-angle identities.
        C2D=CDCD-SDSD;
    }

    public static void DCCON2(double XIX, double ETE, double Q, double SD, double CD, double KXI, double KET){

        // AVOID SINGULAR CASE
        if(Math.abs(XIX)<EPS) XIX=F0;
        // Snapping values below EPS to zero lets the q==0 test pick TT=0 instead of an arctangent
        // over a near-zero divisor.
        if(Math.abs(ETE)<EPS) ETE=F0;
        if(Math.abs(Q)  <EPS) Q  =F0;

        // REPEATEDLY USED PARAMETERS
        XI2=XIX*XIX;
        ET2=ETE*ETE;
        Q2 =Q*Q;
        R2 =XI2+ET2+Q2;
        R  =Math.sqrt(R2);

        // A zero distance returns early, leaving R3 through HZ from the previous call.
        if(R==F0) return;

        R3=R*R2;
        R5=R3*R2;

        Y=ETE*CD+Q*SD;
        D=ETE*SD-Q*CD;

        // AVOID SINGULAR CASE
        if(Q==F0) TT=F0;
        else TT=Math.atan(XIX*ETE/(Q*R));

        // MODIFICATION FOR SINGULAR ARGUMENT
        for(int i=0; i<2; ++i) KXI1[i]=F1;
        if(DC3D.KXI == KXI1) {
            ALX=-Math.log(R-XIX);
            X11=F0;
            X32=F0;
        }else{
            RXI=R+XIX;
            ALX=Math.log(RXI);
            X11=F1/(R*RXI);
            // This equals (2R+xi)/(R^3 (R+xi)^2), since X11 is 1/(R(R+xi)).
            X32=(R+RXI)*X11*X11/R;
        }

        for(int i=0; i<2; ++i) KET1[i]=F1;
        if(DC3D.KET == KET1) {
            ALE=-Math.log(R-ETE);
            Y11=F0;
            Y32=F0;
        }else{
            RET=R+ETE;
            ALE=Math.log(RET);
            Y11=F1/(R*RET);
            Y32=(R+RET)*Y11*Y11/R;
        }

        EY=SD/R-Y*Q/R3;
        EZ=CD/R+D*Q/R3;
        FY=D/R3+XI2*Y32*SD;
        FZ=Y/R3+XI2*Y32*CD;
        GY=F2*X11*SD-Y*Q*X32;
        GZ=F2*X11*CD+D*Q*X32;
        HY=D*Q*X32+XIX*Q*Y32*SD;
        HZ=Y*Q*X32+XIX*Q*Y32*CD;

    }

    public static double getALPHA(){
        return ALPHA;
    }

    /**
     * Only ALPHA changes; ALP1 to ALP5 follow it after the next prepareSource call.
     */
    public static void setALPHA(double alpha){
        ALPHA=alpha;
    }

}
