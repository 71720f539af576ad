package selrabex;

public class SINGULAR {

    // Zeroes all displacements and their derivatives and flags the singular return.
    public static void singular() {

        DC3D0.UX=DCCON0.F0;
        DC3D0.UY=DCCON0.F0;
        DC3D0.UZ=DCCON0.F0;
        DC3D0.UXX=DCCON0.F0;
        DC3D0.UYX=DCCON0.F0;
        DC3D0.UZX=DCCON0.F0;
        DC3D0.UXY=DCCON0.F0;
        DC3D0.UYY=DCCON0.F0;
        DC3D0.UZY=DCCON0.F0;
        DC3D0.UXZ=DCCON0.F0;
        DC3D0.UYZ=DCCON0.F0;
        DC3D0.UZZ=DCCON0.F0;
        // IRET of 1 tells this zeroed result apart from a computed field that happens to be zero.
        DC3D0.IRET=DCCON0.F1;

    }

}
