/*
 * Computes, for one point given by X, Y and depth D, the shared distance powers and coefficients
 * used by the point-source functions, and stores them in static fields. The SD and CD it reads
 * come from DCCON0, so DCCON0(alpha, dip) must run first.
 */
package selrabex;

/**
 * *******************************************************************
 * SUBROUTINE DCCON1(X,Y,D)                                      *
 * < COMPUTE COMMON PARAMETERS FOR X, F, G, AND H FUNCTIONS >        *
 * *******************************************************************
 */
public class DCCON1 extends DCCON0{

    public static double P, Q, S, T, XY, X2, Y2, D2, R, R2, R3, R5, R7, QR, QRX,
            A3, A5, B3, C3, UY, VY, WY, UZ, VZ, WZ;

    public static int F0=0, F1=1, F3=3, F5=5;
    public static double EPS= 1.0e-6;


    public static void DCCON1(double X, double Y, double D){

        // AVOID X=0
        if(Math.abs(X)<EPS) X=F0;

        // AVOID Y=D=0
        if(Math.abs(Y)<EPS) Y=F0;
        if(Math.abs(D)<EPS) D=F0;

        // COMMON-DEPENDENT VARIABLES
        P=CD*Y+D*SD;
        Q=SD*Y-D*CD;

        S=SD*P+Q*CD;
        T=CD*P-Q*SD;

        XY=X*Y; X2=X*X; Y2=Y*Y; D2=D*D;
        R2=X2+Y2+D2;
        R=Math.sqrt(R2);

        // A point at the source gives R=0, so the method returns before R3 onward, and those
        // fields keep the previous call's values.
        if(R==F0) return;
        R3=R*R2; R5=R3*R2; R7=R5*R2;

        // COEFFICIENT B3
        A3=F1-F3*X2/R2;
        // For X=1 and Y=D=0, R2=1 gives A3=-2, A5=-4, B3=1 and C3=1.
        A5=F1-F5*X2/R2;
        B3=F1-F3*Y2/R2;
        C3=F1-F3*D2/R2;

        // COEFFICIENT C3
        QR=F3*Q/R5;
        QRX=F5*QR*X/R2;

        // COEFFICIENT B3,B5,C3,C5 VECTORS
        UY=SD-F5*Y*Q/R2; UZ=CD+F5*D*Q/R2;
        VY=S-F5*Y*P*Q/R2; VZ=T+F5*D*P*Q/R2;
        WY=UY+SD; WZ=UZ+CD;
    }
}
