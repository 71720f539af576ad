package selrabex;

import javax.vecmath.Vector3d;

/**
 ********************************************************
 * SUBROUTINE DCCON0(ALPHA,DIP)                       ***
 * < COMMON CONSTANTS FOR X, F, AND G RELATED FUNTIONS >  ***
 ********************************************************
 */
public class DCCON0{
    /**
     * Shared block of results: DCCON0 must run before anything reads ALP1..C2D, and P18 is only
     * set there.
     */
    public static double ALP1, ALP2, ALP3, ALP4, ALP5, SD, CD, SDSD, SDCD, CDCD,
            S2D, C2D, P18, POT1=0.0d, POT2=0.0d, POT3=0.0d, POT4=0.0d;

    public static int F0=0, F1=1, F2=2, F4=4, F7=7, F8=8, F9=9, F10=10, F15=15;
    public static double PI2 = 2*Math.PI;
    public static double EPS = 1.0e-6;
    public static double X, Y, Z, DEPTH;
    public static double E=(double)1.0e10;
    public static double v=(double)0.2d;

    /*
     * LAMBDA AND MYU ARE LAME'S CONSTANTS, ALPHA=(LAMBDA+MYU)/(LAMBDA+2*MYU)
     */
    public static double LAMBDA=E*v/((1+v)*(1-2*v));
    public static double MYU=E/(2*(1+v));
    /**
     * Example: E=1e10, v=0.2 gives LAMBDA≈2.778e9, MYU≈4.167e9, ALPHA=0.625.
     */
    public static double ALPHA=(LAMBDA+MYU)/(LAMBDA+2*MYU);

    /*
     * SOURCE LOCATION IN TERM OF LOCAL COODINATE (POSITIVE IN DIP-DIRECTION)
     */
    public static double S_X, S_Y;
    /*
     * OBSERVING LOCATION IN TERM OF LOCAL COODINATE (Z IS POSITIVE DOWNWARD)
     */
    public static Vector3d XL, YL, ZL;
    public static double ox, oy, oz;
    public static double SA, CA, TEMPX, TEMPY;

    public static void setSourceLocation(double x, double y, double z){
        S_X=x; S_Y=y; Z=z;
    }

    /**
     * Needs prepareSource first, or XL is null; only x and y are rotated into the strike frame,
     * and oz is kept as given.
     */
    public static void setObervationLocation(double o_x, double o_y, double o_z){
        ox=o_x; oy=o_y; oz=o_z;
        TEMPX=ox; TEMPY=oy;
        // VECTOR CONVERSION
        ox=TEMPX*XL.x+TEMPY*XL.y;
        oy=TEMPX*YL.x+TEMPY*YL.y;
    }

    /**
     * Reads P18, so it gives a real rotation only after DCCON0 has run; with P18 still 0, XL and
     * YL stay (1,0,0) and (0,1,0).
     */
    public static void prepareSource(double AZIM){
        if(XL==null)
            XL=new Vector3d();
        if(YL==null)
            YL=new Vector3d();

        XL.x=1D; XL.y=0D; XL.z=0D; YL.x=0D; YL.y=1D; YL.z=0D;
        SA=Math.sin(AZIM*P18);
        CA=Math.cos(AZIM*P18);
        TEMPX=XL.x; TEMPY=XL.y;
        XL.x=CA*TEMPX+SA*TEMPY;
        XL.y=-SA*TEMPX+CA*TEMPY;
        TEMPX=YL.x; TEMPY=YL.y;
        YL.x=CA*TEMPX+SA*TEMPY;
        YL.y=-SA*TEMPX+CA*TEMPY;
    }

    /**
     * The ALPHA parameter hides the static ALPHA; the ALP1..ALP5 values come from the argument
     * only.
     */
    public static void DCCON0(double ALPHA, double DIP){
        // REAL-TIME COMMON BLOCK, WHICH MUST BE GENERATED FOR EVERY NEW VALUES OF ALPHA!!
        ALP1=(F1-ALPHA)/F2;
        ALP2=ALPHA/F2;
        ALP3=(F1-ALPHA)/ALPHA;
        ALP4=F1-ALPHA;
        ALP5=ALPHA;

        // REAL-TIME COMMON BLOCK, WHICH MUST BE GENERATED FOR CHANGES OF DIP ANGLE!!
        P18=PI2/360D;
        SD=Math.sin(DIP*P18);
        CD=Math.cos(DIP*P18);

        // AVOID EXACT 0.0 DEGREE CASE FOR CD
        if(Math.abs(CD)<EPS){
            CD=F0;
            if(SD>F0) SD=F1;
            if(SD<F0) SD=-F1;
        }

        SDSD=SD*SD;
        CDCD=CD*CD;
        SDCD=SD*CD;
        S2D=F2*SDCD;
        // S2D and C2D are sin(2·DIP) and cos(2·DIP) from the double-angle identities.
        C2D=CDCD-SDSD;

    }
}
