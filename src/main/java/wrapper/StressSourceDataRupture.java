/*
 * Simulates earthquake ruptures on an nx-by-ny grid of fault patches, stored in one list with
 * patch (i,j) at index i*ny+j and paired by index with the observation points in opd. A seed
 * search picks the converging patch whose |pf| is largest among those at or above
 * PatchDislocation.ITER_TRESHOLD. A rupture routine (stack-based, recursive or fast-incremental)
 * then slips that patch through performIteration and spreads to grid neighbours that also reach
 * the threshold. The per-patch arrays indexevent, didnotconverge and inspectedpatch carry state
 * between these calls and are reset at the start of a seed search. After each seed the newest
 * event in sed gets its moment, area and magnitude, and rupture slip is cleared. The static
 * counters ITOTALPATCH and MAXTOTALPATCH, shared by every instance, bound how many patches one
 * stack rupture handles.
 */
package wrapper;

import java.util.Random;
import java.util.logging.Logger;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import tno.geoenergy.tableutil.TableFD;

public class StressSourceDataRupture extends StressSourceData {


    /** the selrabex expression for coulomb stress depends on the sign convention.
     * a negative >-1.0 coulomb stress means that selrabex stress change is defined in dilatancy positive.*/

    public final static double OKADASTRESSSIGN = -1.0;

    private final static int NSUBEVENTMAX = 100;
    /**
     * Static count of patches taken from the stack in the current rupture; checkPfSeedStack sets
     * it to 0 for each seed and progressRuptureStack raises it by one per patch taken and stops
     * once it passes MAXTOTALPATCH.
     */
    public static int  ITOTALPATCH = 0;
    /**
     * Patch budget per rupture: MAXTOTALPATCH is reset to this at each new seed and pushed to
     * ITOTALPATCH plus this whenever performIteration meets a convergence problem, so a troubled
     * rupture gets a fresh allowance from its current count.
     */
    private static final int MAXTOTALPATCHCHECK = 10000;
    /**
     * Magnitude floor: at the end of checkPfSeedStack the newest event is removed when its MW is
     * below this; the default of -100 keeps any event at or above that value.
     */
    private static double MWTRESHOLD=-100;

    /**
     * @param mWTRESHOLD the mWTRESHOLD to set
     */
    public static void setMWTRESHOLD(double mWTRESHOLD) {
        MWTRESHOLD = mWTRESHOLD;
    }

    public static int  MAXTOTALPATCH = MAXTOTALPATCHCHECK;
    /**
     * progressRuptureStack returns at once when the icount it receives exceeds this;
     * checkPfSeedStack always passes 0, so with the default of 40 the entry check does not trip
     * there.
     */
    public static int  MAXPATCHSTEP =40;


    Vector3d ssOld = new Vector3d();
    Vector3d snOld = new Vector3d();
    double pfOld = 0;
    Vector3d U_old = new Vector3d();

    Vector3d ssNew = new Vector3d();
    Vector3d snNew = new Vector3d();
    double pfNew = 0;
    Vector3d U_new = new Vector3d();

    Matrix3d sc = new Matrix3d();
    /**
     * Grid size along the first index; with ny it fixes the linear layout i*ny+j, and the
     * constructor sizes every per-patch array to nx*ny.
     */
    int nx;
    int ny;

    /**
     * One observation point per patch, same index as the patch, holding the accumulated stress
     * change, the initial Coulomb stress cs and the pf values read back in updateTotalStressPF.
     */
    ObservationPointData opd=null;
    /**
     * Event table; progress routines attach ruptured patches to its last element, and the seed
     * loops read that last element back to set moment, area and magnitude.
     */
    SeismicEventData sed = new SeismicEventData();
    /**
     * Records patches whose dislocation iteration failed at zero rotation, written out by
     * writePatchProblems.
     */
    PatchProblemData ppd = new PatchProblemData();
    /**
     * Stress-state records for flagged patches still above the threshold when checkPfSeedStack
     * ends.
     */
    StressSTData sstd = new StressSTData();
    /**
     * Per patch, the event index it joined during the current seed search, or -1; a patch already
     * in an event needs |pf| at least ITER_TRESHOLD+0.01, of either sign, to slip again.
     */
    int indexevent[] = null;
    /**
     * Per patch, its position in the inspected list or -1; inspectedpatch_ss_opd maps a position
     * back to a patch index and Ninspected counts the entries, so the two arrays are inverse maps
     * over the first Ninspected positions.
     */
    int inspectedpatch[] = null;
    int inspectedpatch_ss_opd[] = null;
    /**
     * -1 for normal patches, 1 once performIteration has tried every rotation angle without
     * converging; such patches are skipped as seeds and stepped over by getIbakIfor and
     * getJbakJfor.
     */
    int didnotconverge[] = null;

    int Ninspected = 0;
    /**
     * Time of the current checkPfSeedStack call, stamped on PatchProblem and StressST records.
     */
    private double thistime;

    private static Logger logger = Logger.getLogger(StressSourceDataRupture.class.getName());

    /**
     * @return the opd
     */
    public ObservationPointData getOpd() {
        return opd;
    }


    /**
     * Shared unseeded generator used by generateNoiseFriction and by the per-patch term of
     * generateNoiseFrictionX2, so results that depend on it differ from run to run.
     */
    public static Random ran = new Random();

    /**  HACKISH at the moment
     * parameter 1 uniform noise amplitude in sfric; the difference sfric - dfric is kept.
     *
     * @param value
     */

    public void generateNoiseFriction(double value)
    {

        // Adds uniform noise in [-value/2, value/2) to sfric and moves dfric by the same amount,
        // keeping the static-minus-dynamic gap; e.g. sfric 30, dfric 25, value 2 and a draw of
        // 0.75 give dev 0.5, sfric 30.5 and dfric 25.5.
        for(int i=0;i<size();i++)
        {
            double diffric=get(i).sfric-get(i).dfric;
            double dev =value*(ran.nextDouble()-0.5);
            get(i).sfric+=dev;
            get(i).dfric=get(i).sfric-diffric;
        }




    }



    /**
     * Interpolates both the noise amplitude and sfric linearly in depth, from (noise1, sfric1) at
     * the last patch's z to (noise2, sfric2) at the first patch's z, then adds uniform noise in
     * [-amp/2, amp/2); dfric is left as it is, and the first and last patch must lie at different
     * depths or the slopes divide by zero.
     */
    public void generateNoiseFriction(double noise1,double noise2,double sfric1, double sfric2)
    {

        double zstart=get(size()-1).x.z;
        double zend=get(0).x.z;

        double noise_s=(noise2-noise1)/(zend-zstart);
        double sfric_s=(sfric2-sfric1)/(zend-zstart);

        double dev=0;
        double value=0;
        for(int i=0;i<size();i++)
        {
            // E.g. zstart -2000, zend -1000, noise 0 to 2, sfric 30 to 35: a patch at z -1500 gets
            // amplitude 1 and base sfric 32.5, and then a noise term in [-0.5, 0.5).
            value =noise1+(get(i).x.z-zstart)*noise_s;
            get(i).sfric=sfric1+(get(i).x.z-zstart)*sfric_s;

            dev =value*ran.nextDouble();
            get(i).sfric+=dev-0.5*value ;
            get(i).dfric+=0 ;
        }




    }

    /**
     * Draws one offset in [-value/2, value/2) per first-grid index and applies it to all ny
     * patches of that column; the local seeded generator means the same seed reproduces the same
     * field.
     */
    public void generateNoiseFrictionX(double value, int randomseed) {
        Random ran = new Random();
        ran.setSeed(randomseed);
        for(int i=0;i<nx;i++) {

            double dev =value*ran.nextDouble();

            for(int j=0;j<ny;j++) {
                int iseed = getIseed(i,j);
                get(iseed).sfric+=dev-0.5*value ;
                get(iseed).dfric+=0 ;

            }
        }

    }


    /**
     * The column offset comes from the seeded ran2 as in generateNoiseFrictionX, plus a per-patch
     * term horscale*(value*u - value/2) drawn from the shared unseeded ran, so only the column
     * part repeats for a given seed.
     */
    public void generateNoiseFrictionX2(double value,double horscale, int randomseed) {
        Random ran2 = new Random();
        ran2.setSeed(randomseed);
        for(int i=0;i<nx;i++) {

            double dev =value*ran2.nextDouble();

            for(int j=0;j<ny;j++) {
                int iseed = getIseed(i,j);
                double dev2 =horscale*(value*ran.nextDouble()-0.5*value) ;
                get(iseed).sfric+=dev-0.5*value+dev2 ;
                get(iseed).dfric+=0 ;

            }
        }

    }

    /**
     * Constructor
     *
     * @param sd
     * @param nx
     * @param ny
     * @param nobs
     */
    public StressSourceDataRupture(StressSourceData sd,int nx,int ny,int nobs) {
        // The base class receives nx*ny as the patch count; the int arrays below start at 0 rather
        // than -1 until a check routine resets them, so before such a reset
        // updateTotalStressPFFast treats every patch as inspected.
        super(sd,nx*ny);
        this.nx = nx;
        this.ny = ny;
        indexevent = new int[nx*ny];
        didnotconverge = new int[nx*ny];
        inspectedpatch = new int[nx*ny];
        inspectedpatch_ss_opd = new int[nx*ny];


        opd = new ObservationPointData(this,nobs);

    }


    /**
     * get observation data
     * @return
     */
    public ObservationPointData getObservationData()
    {
        return opd;
    }


    /**
     * set strength friction constant
     * @param sfric
     * @param dfric
     */
    public void setSfricDfricConstant(double sfric,double dfric) {
        for (int i = 0; i < size(); i++) {
            get(i).sfric=sfric;
            get(i).dfric=dfric;
        }

    }


    /**
     * stress changed occured and update pf index
     * for this we need the initial tectonic stress defined in the patch
     *
     * @param i
     */
    public void updateTotalStressPF(int i)
    {
        // Rebuilds patch i's total stress as tectonic stress plus the sign-flipped accumulated
        // stress change, resolves it on the patch plane with dynamic friction if the patch has
        // failed in the current event and static friction otherwise, and stores pf, the traction
        // vectors and scalars, and the Coulomb stresses.
        StressSource ss = get(i);
        ObservationPoint op = opd.get(i);


        // Copies the change so that the sign flip does not alter op.stress_change, which keeps
        // accumulating across updates.
        Matrix3d sc = new Matrix3d(op.stress_change);
        sc.mul(OKADASTRESSSIGN);

        // Overwrites stress_tensor_initial with the sum each call, so it always holds the current
        // total stress, not a starting value.
        ss.stress_tensor_initial.add(ss.tect_stress,sc);

        double fricangle=ss.sfric;

        // rupture after friction changes!
        if (ss.failed_ruptureevent)  fricangle=ss.dfric;

        // Results come back through static fields of TectonicStress, so the reads below must
        // follow this call directly, before any other TectonicStress calculation.
        TectonicStress.stressCalculation(ss.azim,ss.dip,ss.stress_tensor_initial,fricangle,ss.vnormal,ss.pressure,ss.stressdrop);

        ss.pf = TectonicStress.pf;
        ss.SS.scale(1,TectonicStress.vparalel);
        ss.SN.scale(1,TectonicStress.vperp);
        ss.snscalar = TectonicStress.sn;
        ss.ssscalar = TectonicStress.ss;



        // static coulomb stress is the stress with respect to sfric at beginning of simulation
        fricangle=ss.sfric;
        // A cs above 1e30 marks an unset value: the first update stores the initial Coulomb stress
        // and later updates keep it. E.g. ss 10 MPa, sn 20 MPa and 30 degrees give 10 - 0.577*20 =
        // -1.55 MPa.
        if (op.cs>1.0e30){
            op.cs = ss.ssscalar-Math.tan(fricangle*Math.PI/180.0)*ss.snscalar;

        }

        // Current Coulomb stress, always measured against static friction even after failure, so
        // it can be compared directly with op.cs.
        ss.dcs = ss.ssscalar-Math.tan(fricangle*Math.PI/180.0)*ss.snscalar;

        // TODO  verify timewindow pf -calculation !
        op.setPf(TectonicStress.pf,ss.pressure,ss.dcs);

    }

    /**
     * recalculate stress and pf for all patches using iterferometric field
     *
     */
    public void updateTotalStressPF()
    {
        for (int i = 0; i < size(); i++) {
            updateTotalStressPF(i);
        }

    }

    /**
     * after a rupture the stress in a few places can be updated
     *
     */
    public void updateTotalStressPFFast()
    {


        // Refreshes only patches added through addSStoInspected, matching stressUpdateFast, which
        // changes stress only at inspected observation points.
        for (int i = 0; i < size(); i++) {
            if (inspectedpatch[i]>-1) updateTotalStressPF(i);
        }

    }


    /**
     * reset activation status of all patches
     *
     */
    public void setAllHealed()
    {
        // Clearing the flag makes the next updateTotalStressPF use sfric again instead of dfric.
        for (int i = 0; i < size(); i++) {
            StressSource ss = get(i);
            ss.failed_ruptureevent=false;
        }
    }

    /**
     * get tectonic stresses for depth and shmin value.
     * negative darcy convention
     */
    public void getTectonicStresses()
    {
        // Depth is taken as -z, so patch centres below the surface have negative z; every patch
        // uses the one static ShminAzim with its own sh, sH and rock density.
        for (int i=0;i<size();i++)
        {
            StressSource ss = get(i);
            double depth = -ss.x.z;
            //                We use negative pressures for tension and strictly postive for compression   index thisis negative depth disk center is negative
            Matrix3d temp = new Matrix3d();
            temp = TectonicStress.TectStress(ss.sh,ss.sH,TectonicStress.ShminAzim,ss.rockdens,depth);
            ss.tect_stress=temp;
        }


    }


    public void outputStressState()
    {
        for (int i = 0; i < size(); i++) {
            StressSource ss = get(i);
            System.out.println("number "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf before iterate"+ss.pf);
        }
    }



    /**
     * Fails every patch with pf at or above the threshold through performIteration and repeats
     * through recursion until none fail or iter reaches 100. Each performIteration recomputes all
     * pf values, so later patches in the same pass see the stress left by earlier ones.
     */
    public void checkPf(int iter)
    {
        System.out.println( "checking another iteration "+iter);
        boolean stillfailing=false;
        for (int i = 0; i < size(); i++) {
            StressSource ss = get(i);
            ObservationPoint op = opd.get(i);
            if (ss.pf>=PatchDislocation.ITER_TRESHOLD) {
                stillfailing=true;
                double ssdif=ss.ssscalar;
                System.out.println( "before failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf before  iterate "+ss.pf);
                this.performIteration(i);
                System.out.println( "after failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf after iterate "+ss.pf);
                // Divides by 1e5 to print the shear-stress change in bar.
                System.out.println( "effective change of SS [bar] "+(ss.ssscalar-ssdif)/1.e5);

            }
        }
        if (stillfailing){
            if (iter<100){
                iter++;
                this.checkPf(iter);
            }
            else System.out.println( "routine did not converge in "+iter+" iterations");
        }
        else System.out.println( "iteration converged in #iterations "+iter);

    }


    /**
     * use this method to translate 2diensional indice to linear indice
     *
     * @param i
     * @param j
     * @return
     */
    public int getIseed(int i, int j) {
        // Row-major linear index, e.g. ny 20 maps (3,5) to 65; the rupture routines invert it with
        // iseed = i/ny and jseed = i - iseed*ny.
        return (i*ny+j);

    }

    /**
     * progress rupture with minimum  overhead in iterative step but could miss situations due to raising cs in neighbourhood
     * using stack
     * @param ps
     * @param updateperm
     * @param time
     * @param se
     * @param icount
     * @return
     */
    private boolean progressRuptureStack(PatchStack ps,boolean updateperm, double time,SeismicEvent se,int icount) {

        // Drains the patch stack: each patch taken that meets the failure rule joins the current
        // event, is slipped by performIteration, and has its four neighbours pushed. It stops when
        // the stack is empty or ITOTALPATCH passes MAXTOTALPATCH, and returns true on every path.
        if(icount>MAXPATCHSTEP) return true;
        if(ITOTALPATCH>MAXTOTALPATCH) return true;
        int i = ps.getNextIndexFromStack(true);
        if (didnotconverge[i]!=-1) logger.warning(" handling patch which has been problematic before "+i);
        while (i>-1) {
            // Prints a progress dot every hundredth patch of the rupture.
            if ((ITOTALPATCH+1)%100 == 0) System.out.print("p.");

            if(ITOTALPATCH>MAXTOTALPATCH) return true;
            if(icount%100==0) {
                logger.fine( "iterating on patch "+i+"  x "+get(i).x+"  Nstack "+ps.NSTACK+" NTOTALADDED "+ps.NTOTALADDED);
            }
            icount++;

            int ievent=-1;
            int iseed =i/ny;
            int jseed = i-iseed*ny;
            StressSource ss = get(i);
            ObservationPoint op = opd.get(i);


            double dpfcriterium = ss.pf;

            dpfcriterium=Math.abs(ss.pf);
            // A fresh patch fails at pf at or above the threshold; a patch already in this
            // search's event needs |pf| at least 0.01 above it, in either sign, to slip again.
            boolean okfail =((indexevent[i]==-1)&&(ss.pf>=PatchDislocation.ITER_TRESHOLD))
                    ||((indexevent[i]!=-1)&&(dpfcriterium>=PatchDislocation.ITER_TRESHOLD+0.01));

            if(okfail) {
                updateperm=true;
                // Neighbours are found by stepping past patches flagged in didnotconverge; at an
                // edge, or when none is found, the patch's own index comes back, which the inew !=
                // i checks below filter out.
                int ibak = getIbakIfor(iseed,jseed,-1);
                int ifor = getIbakIfor(iseed,jseed,1);
                int jbak = getJbakJfor(iseed,jseed,-1);
                int jfor = getJbakJfor(iseed,jseed,1);


                double ssorig=ss.ssscalar;
                double snorig=ss.snscalar;

                logger.finer(" patch (" +iseed+","+jseed+")   "+
                        "before iteration stress diag   DISL initial    "+ss.u+
                        "  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf before  iterate "+ss.pf+
                        "  fluid pressure "+ss.pressure);


                double scale=1;
                // With no event yet a new one is created at this patch's centre; otherwise the
                // patch is tagged with the last event in sed, which the seed loops pass in as se.
                if (se==null) {
                    se=new SeismicEvent(ss.x.x,ss.x.y,ss.x.z,time,0,0);
                    ievent =sed.add(se);
                    indexevent[i]=ievent;
                } else
                {
                    indexevent[i]=sed.getSeismicEventContainer().size()-1;
                }


                performIteration(i);
                logger.finest( "after failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf after iterate "+ss.pf);
                logger.finer(" patch ("+iseed+","+jseed+")  "+ss.x+"  effective change of SS [bar] "+(ss.ssscalar-ssorig)/1.e5+" for  SN change  "+(ss.snscalar-snorig)/1.e5
                        +"  fluid pressure "+ss.pressure+"    after iteration stress determinant "+ diag(ss.stress_tensor_initial));


                // Slot order is 0 i-back, 1 i-forward, 2 j-back, 3 j-forward; a slot set to false
                // was pushed in the first round and is skipped in the second, so already-ruptured
                // neighbours go on the stack before fresh ones and none twice here.
                boolean[] ok = new boolean[4];
                for (int ii=0;ii<4;ii++) ok[ii]=true;

                // first try to add the neighbour points with indexevent!=-1
                int inew=-1;
                inew=getIseed(ifor,jseed);
                if((indexevent[inew] !=-1)&&(inew!=i)) {
                    ps.add2Stack(get(inew),inew);
                    ok[1]=false;
                }

                inew=getIseed(ibak,jseed);
                if((indexevent[inew] !=-1)&&(inew!=i))  {
                    ps.add2Stack(get(inew),inew);
                    ok[0]=false;
                }

                inew=getIseed(iseed,jbak);
                if((indexevent[inew] !=-1)&&(inew!=i))  {
                    ps.add2Stack(get(inew),inew);
                    ok[2]=false;
                }

                inew=getIseed(iseed,jfor);
                if((indexevent[inew] !=-1)&&(inew!=i))  {
                    ps.add2Stack(get(inew),inew);
                    ok[3]=false;
                }

                inew=getIseed(ifor,jseed);
                if(ok[1]&&(inew!=i)) ps.add2Stack(get(inew),inew);

                inew=getIseed(ibak,jseed);
                if(ok[0]&&(inew!=i)) ps.add2Stack(get(inew),inew);

                inew=getIseed(iseed,jbak);
                if(ok[2]&&(inew!=i)) ps.add2Stack(get(inew),inew);

                inew=getIseed(iseed,jfor);
                if(ok[3]&&(inew!=i)) ps.add2Stack(get(inew),inew);



            }
            // Counts every patch taken from the stack, whether or not it failed, so the budget
            // limits work done rather than patches ruptured.
            ITOTALPATCH++;
            i = ps.getNextIndexFromStack(true);


        }

        return true;


    }


    /**
     * progress rupture with minimum  overhead in iterative step but could miss situations due to raising cs in neighbourhood
     *
     * @param i
     * @param updateperm
     * @param time
     * @param se
     * @return
     */
    private boolean progressRupture(int i,boolean updateperm, double time,SeismicEvent se) {


        // Depth-first recursive variant: a failing patch joins the event, is slipped, and recurses
        // into its four grid neighbours, clamped at the edges. Each failing patch adds a call
        // frame, and updateperm comes back true once any patch in the chain fails.
        int ievent=-1;
        int iseed =i/ny;
        int jseed = i-iseed*ny;
        StressSource ss = get(i);
        ObservationPoint op = opd.get(i);


        double dpfcriterium = ss.pf;

        dpfcriterium=Math.abs(ss.pf);
        boolean okfail =((indexevent[i]==-1)&&(ss.pf>=PatchDislocation.ITER_TRESHOLD))
                ||((indexevent[i]!=-1)&&(dpfcriterium>=PatchDislocation.ITER_TRESHOLD+0.01));

        if(okfail) {
            updateperm=true;
            // Clamping makes an edge neighbour equal to the patch itself, and the checks before
            // recursing skip that case.
            int ibak = Math.max(0,iseed-1);
            int ifor = Math.min(iseed+1,nx-1);
            int jbak = Math.max(0,jseed-1);
            int jfor = Math.min(jseed+1,ny-1);
            double ssorig=ss.ssscalar;
            double snorig=ss.snscalar;

            logger.finer(" patch (" +iseed+","+jseed+")   "+
                    "before iteration stress diag   DISL initial    "+ss.u+
                    "  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf before  iterate "+ss.pf
                    );


            double scale=1;
            if (se==null) {
                se=new SeismicEvent(ss.x.x,ss.x.y,ss.x.z,time,0,0);
                ievent =sed.add(se);
                indexevent[i]=ievent;
            } else
            {
                indexevent[i]=sed.getSeismicEventContainer().size()-1;
            }


            performIteration(i);

            logger.finest( "after failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf after iterate "+ss.pf);

            logger.finer(" patch ("+iseed+","+jseed+")  "+ss.x+"  effective change of SS [bar] "+(ss.ssscalar-ssorig)/1.e5+" for  SN change  "+(ss.snscalar-snorig)/1.e5
                    + "    after iteration stress determinant "+ diag(ss.stress_tensor_initial));




            if(jfor!=jseed) updateperm=this.progressRupture(getIseed(iseed,jfor),updateperm,time,se);
            if(jbak!=jseed) updateperm=this.progressRupture(getIseed(iseed,jbak),updateperm,time,se) ;
            if(ibak!=iseed) updateperm=this.progressRupture(getIseed(ibak,jseed),updateperm,time,se) ;
            if(ifor!=iseed) updateperm=this.progressRupture(getIseed(ifor,jseed),updateperm,time,se) ;

        }



        return updateperm;


    }

    /**
     * One third of the trace, i.e. the mean normal stress of the tensor.
     */
    private double diag(Matrix3d t) {
        return (t.m00+t.m11+t.m22)/3;
    }

    /** core iteration step  between disloaction and tectonic stress
     * in case of failure of convergence it is done with rotated state of stress tensor*/
    public void performIteration( int i) {

        get(i).failed_ruptureevent=true;
        // Marks the patch failed first, so the stress update at the end resolves it with dynamic
        // friction.
        StressSource ss = get(i);
        ObservationPoint op = this.getObservationData().get(i);
        // Starts true so the solving block always runs; it then holds whether PatchDislocation
        // still reports a problem.
        boolean problemconvergence = true;

        if(problemconvergence) {
            // A patch already flagged as non-converging is not solved again; it only extends the
            // patch budget and then applies whatever slip ss.u holds.
            if (didnotconverge[i]==-1) {
                Vector3d alternative2SS = new Vector3d();
                Vector3d newnormal1 = new Vector3d();
                Vector3d newnormal2 = new Vector3d();

                Vector3d newnormal = new Vector3d();
                // Two candidate optimal planes come from getST with signs +1 and -1 at static
                // friction; the one whose normal is closer to the patch normal (larger |dot|) is
                // kept, and its traction goes to DislocationTry1 as an alternative shear
                // direction.
                Vector3d oldnormal=TectonicStress.getNormal(ss.azim, ss.dip) ;
                TectonicStress.getST(ss.stress_tensor_initial, null, 1, ss.sfric, newnormal1);
                TectonicStress.getST(ss.stress_tensor_initial, null, -1, ss.sfric, newnormal2);

                double d1 = Math.abs(newnormal1.dot(oldnormal));
                double d2 = Math.abs(newnormal2.dot(oldnormal));

                if(d1>d2) newnormal=newnormal1;
                else newnormal=newnormal2;
                TectonicStress.getStress(newnormal,ss.stress_tensor_initial,alternative2SS);


                double rotangle=0.0;
                // Tries rotation angles 0, 5, ..., 85, at most 18 attempts, until
                // DislocationIterate returns false, which here means convergence.
                while((problemconvergence)&&(rotangle<90)) {
                    PatchDislocation.DislocationTry1(ss, alternative2SS, rotangle, op);
                    problemconvergence=PatchDislocation.DislocationIterate();
                    if(problemconvergence) {

                        // test if stressdrop can not be acchieoved with given friction
                        if(problemconvergence&&(rotangle<.001))  {

                            MAXTOTALPATCH=ITOTALPATCH+MAXTOTALPATCHCHECK;
                            Vector3d traction = TectonicStress.getT();
                            PatchProblem pp = new PatchProblem(i,ss.x.x,ss.x.y,ss.x.z,thistime,traction.x,traction.y,traction.z);
                            this.ppd.add(pp);
                        }
                        rotangle+=5;
                    }
                }


                // All angles failed, so the patch is flagged; later seed searches and neighbour
                // steps skip it, and later calls here skip solving it.
                if (problemconvergence) didnotconverge[i]=1;

            }
            else {
                MAXTOTALPATCH=ITOTALPATCH+MAXTOTALPATCHCHECK;
            }

        }


        // The slip is applied and then pf is recomputed for every patch, so each call costs a full
        // pass over the grid.
        stressUpdate(i);

        updateTotalStressPF();


    }

    /**
     * test function (dubious)
     *
     * @param time
     * @param maxdist
     */
    public void checkPfSeed( double time,double maxdist)
    {
        // Recursive-rupture loop: picks the patch with the largest |pf| that meets the failure
        // rule as seed, ruptures from it, updates the last event's moment, area and magnitude, and
        // repeats until nothing fails, with no cap on the number of seeds.
        StressSource ss = null;
        boolean updateperm = false;
        boolean failed=true;
        SeismicEvent se = null;
        int iseed=-1;
        double maxproxfailure = 0.0;
        // indexevent is reset only once, so ruptured patches stay marked across seeds; this feeds
        // both the 0.01 margin and the distance test.
        for (int i=0;i<size();i++) indexevent[i]=-1;

        while(failed) {
            failed=false;

            // The comparison below uses >=, so among equal |pf| the later index becomes the seed.
            maxproxfailure= PatchDislocation.ITER_TRESHOLD;
            for (int i = 0; i < size(); i++) {

                ss = get(i);
                double offset=0;

                double dpfcriterium = ss.pf;
                dpfcriterium=Math.abs(ss.pf);

                boolean okfail =((indexevent[i]==-1)&&(ss.pf>=PatchDislocation.ITER_TRESHOLD))
                        ||((indexevent[i]!=-1)&&(dpfcriterium>=PatchDislocation.ITER_TRESHOLD+0.01));

                // in case previous patch remains seed patch
                if(okfail)
                {
                    failed=true;
                    if(dpfcriterium>=maxproxfailure) {

                        maxproxfailure=dpfcriterium;
                        iseed=i;
                    }
                }
            }
            if(failed) {
                logger.fine("FINDING A PATCH TO FAIL "+iseed);
                ss = get(iseed);
                logger.finer("entering iteration for iseed "+iseed+"with pf "+ss.pf);
                // A seed within maxdist of any patch already ruptured in this call continues the
                // previous event; otherwise null starts a new one.
                if(mindistRuptured(ss)<maxdist)
                    updateperm=progressRupture(iseed,updateperm,time,se);
                else  updateperm=progressRupture(iseed,updateperm,time,null);
                logger.finest("performed rupture for iseed "+iseed+"  pf  "+ss.pf);

                int index=sed.getSeismicEventContainer().size()-1;
                se = sed.get(index);
                double moment = calculateMoment(se.getRuptureCentroid());
                double area =  calculateRuptureArea();
                se.setArea(area);
                // Added to the stored moment because the event may already hold moment from
                // earlier seeds it absorbed.
                se.setMoment(se.getMoment()+moment);
                se.calculateSI_MW();
                clearRupture_u();


            }
        }

    }

    /**.
     * Stack version !! the one to use
     *
     *
     * test function attempts to form a rupture including maximum distance from event
     *
     * @param time
     * @param maxdist
     * @param ps
     */
    public void checkPfSeedStack( double time,double maxdist,PatchStack ps)
    {

        // Main rupture driver using the patch stack. It runs two passes, each clearing
        // didnotconverge, and seeds ruptures until no converging patch fails. Every seed resets
        // the stack and patch budget, grows one event, and sets that event's moment, area, mean
        // displacement and magnitude. The seed counter icount is shared by both passes, so 100
        // seeds in total end both loops.
        this.thistime=time;

        int icount=0;
        StressSource ss = null;
        boolean updateperm = false;
        boolean failed=true;
        SeismicEvent se = null;
        int iseed=-1;
        double maxproxfailure = 0.0;
        for (int i=0;i<size();i++) {
            indexevent[i]=-1;
            didnotconverge[i]=-1;
        }

        // Event slip is cleared once per call, whereas rupture slip is cleared after each seed.
        this.clearEvent_u();
        for(int ipass=0;ipass<2;ipass++)
        {

            failed=true;
            // reset list of patch which did not converge in iteration
            for (int i = 0; i < size(); i++) {
                didnotconverge[i]=-1;
            }

            while(failed&&(icount<100)) {

                ITOTALPATCH=0;
                MAXTOTALPATCH = MAXTOTALPATCHCHECK;
                icount++;
                ps.forecedCleanStack();
                System.out.println( "new rupture event");
                failed=false;

                maxproxfailure= PatchDislocation.ITER_TRESHOLD;
                int ncandidate=0;
                for (int i = 0; i < size(); i++) {

                    ss = get(i);
                    double offset=0;
                    double dpfcriterium = ss.pf;
                    dpfcriterium=Math.abs(ss.pf);
                    boolean okfail =((indexevent[i]==-1)&&(ss.pf>=PatchDislocation.ITER_TRESHOLD))
                            ||((indexevent[i]!=-1)&&(dpfcriterium>=PatchDislocation.ITER_TRESHOLD+0.01));


                    // in case previous patch remains seed patch
                    if(okfail) {
                        if(dpfcriterium>=maxproxfailure)
                        {

                            // Math.random() is never negative, so this test always passes; the
                            // seed is the converging patch with the largest |pf|, the later index
                            // winning ties.
                            if ((ncandidate==0)||(Math.random()>=0.0)) {
                                if(didnotconverge[i]==-1) {
                                    failed=true;

                                    maxproxfailure=dpfcriterium;
                                    iseed=i;
                                    ncandidate++;

                                }
                            }
                        }
                    }
                }

                if(failed) {
                    ss = get(iseed);
                    logger.fine("FOUND A PATCH TO FAIL "+iseed+" with pf "+ss.pf);

                    if(didnotconverge[iseed]!=-1) logger.warning(" handling patch which has been problematic before "+iseed);
                    ps.add2Stack(ss,iseed);

                    // A seed within maxdist of any patch ruptured earlier in this call passes the
                    // previous event so the new patches join it; otherwise null makes
                    // progressRuptureStack create a new event.
                    if(mindistRuptured(ss)<maxdist)
                        updateperm=progressRuptureStack(ps,updateperm,time,se,0);
                    else  updateperm=progressRuptureStack(ps,updateperm,time,null,0);
                    logger.finest("performed rupture for iseed "+iseed+"  pf  "+ss.pf);

                    int index=sed.getSeismicEventContainer().size()-1;
                    se = sed.get(index);
                    // Moment and area are computed from the event index together with indexevent,
                    // and the moment is set rather than added, so a continued event is measured
                    // over all its tagged patches.
                    double moment = calculateMoment2(index,indexevent,se.getRuptureCentroid());
                    double area =  calculateRuptureArea(index,indexevent);
                    se.setArea(area);
                    se.setMoment(moment);
                    se.setD(this.calculateDisplacement(area,se.getMoment()));
                    se.calculateSI_MW();
                    clearRupture_u();
                }
            }
        }
        // Only the newest event is checked against MWTRESHOLD, and only when some seed ruptured
        // during this call.
        if(se!=null)
        {
            int index=sed.getSeismicEventContainer().size()-1;

            if(se.MW<MWTRESHOLD) { sed.getSeismicEventContainer().removeElementAt(index);

            }

        }

        // list the problematic patches
        for (int i = 0; i < size(); i++) {

            ss = get(i);
            if(didnotconverge[i]!=-1){
                double dpfcriterium = ss.pf;
                dpfcriterium=Math.abs(ss.pf);
                boolean okfail =((ss.pf>=PatchDislocation.ITER_TRESHOLD))
                        ||((indexevent[i]!=-1)&&(dpfcriterium>=PatchDislocation.ITER_TRESHOLD+0.01));

                if(okfail){

                    logger.warning("unresolved problem finding U --> pf==0 for patch "+i);
                    Vector3d stresses = new Vector3d();
                    Vector3d p1 = new Vector3d();
                    Vector3d p2 = new Vector3d();
                    Vector3d p3 = new Vector3d();
                    double stfav = 0;
                    double stnormal = 0;

                    Vector3d normal = TectonicStress.getNormal(ss.azim,ss.dip) ;
                    TectonicStress.getEig(ss.stress_tensor_initial,p1, p2, p3, stresses);
                    Vector3d outputNormal = new Vector3d();
                    stnormal= TectonicStress.getST(ss.stress_tensor_initial, normal, 1, ss.sfric, outputNormal);
                    stfav= TectonicStress.getST(ss.stress_tensor_initial, null, 1, ss.sfric, outputNormal);

                    StressST st = new StressST(i,0,0,ss.x,thistime,stresses,p1,p2,p3,stnormal,stfav);
                    sstd.add(st);

                }
            }
        }


    }

    /**
     * Smallest distance from ss to any patch with an event index in the current search; with no
     * such patch it returns 1e38, so any ordinary maxdist leads the callers to start a new event.
     */
    public double mindistRuptured(StressSource ss) {
        double mindist=1.e38;


        for (int i=0;i<nx;i++){
            for (int j=0;j<ny;j++){

                if(indexevent[i*ny+j]!=-1)
                {
                    Vector3d dist = new Vector3d(ss.x);
                    dist.sub(this.get(i*ny+j).x) ;
                    double d = dist.length();
                    if(d<mindist) mindist=d;
                }
            }
        }

        return mindist;

    }

    /**
     * return true if rupture was formed
     *
     * @param time
     * @param maxdist
     * @return
     */
    public boolean checkPfSeedFast( double time,double maxdist)
    {

        // Incremental variant that returns true if any patch failed. progressRuptureFast updates
        // stress only at inspected patches. After each seed, stressUpdateFastEndSeed applies the
        // rupture slip to all other patches, and then rupture slip is cleared and every pf
        // recomputed. That order matters, because the end-of-seed update reads rupture_u.
        StressSource ss = null;
        boolean updateperm = false;
        boolean failed=true;
        boolean foundrupture=false;
        int iseed=-1;
        double maxproxfailure = 0.0;
        for (int i=0;i<size();i++) {
            indexevent[i]=-1;
            inspectedpatch[i]=-1;
            Ninspected=0;
        }

        SeismicEvent se = null;
        while(failed) {
            failed=false;

            maxproxfailure= PatchDislocation.ITER_TRESHOLD;
            for (int i = 0; i < size(); i++) {
                ss = get(i);
                double offset=0;

                boolean okfail =((indexevent[i]==-1)&&(ss.pf>=PatchDislocation.ITER_TRESHOLD))
                        ||((indexevent[i]!=-1)&&(Math.abs(ss.pf)>=PatchDislocation.ITER_TRESHOLD+0.01));
                if(okfail) {
                    failed=true;
                    foundrupture=true;
                    if(Math.abs(ss.pf)>=maxproxfailure) {
                        maxproxfailure=Math.abs(ss.pf);
                        iseed=i;
                    }
                }
            }
            if(failed) {
                logger.fine("FINDING A PATCH TO FAIL "+iseed+"  inspectedpatch "+this.inspectedpatch[iseed]+ " index event "+ this.indexevent[iseed]);
                ss = get(iseed);
                logger.finest("entering iteration for iseed "+iseed+"with pf "+ss.pf);
                if(mindistRuptured(ss)<maxdist)
                    updateperm=progressRuptureFast(iseed,updateperm,time,se);
                else  updateperm=progressRuptureFast(iseed,updateperm,time,null);
                logger.finer("performed rupture for iseed "+iseed);

                int index=sed.getSeismicEventContainer().size()-1;
                se = sed.get(index);
                double moment = calculateMoment(se.getRuptureCentroid());
                double area =  calculateRuptureArea();


                se.setArea(area);
                se.setMoment(se.getMoment()+moment);
                se.calculateSI_MW();
                stressUpdateFastEndSeed();
                this.clearRupture_u();
                this.updateTotalStressPF();
                logger.finest("performed rupture for iseed "+iseed);
            }
        }
        return foundrupture;

    }

    /**
     * test function (dubious)
     *
     */
    public void checkPfSeedFastOld( double time)
    {
        // Older fast variant that resets indexevent and the inspected list on each loop, so every
        // seed starts a new event; the offset below is therefore always 0, the rule is plain pf
        // strictly above the running maximum, and all patches are healed after each seed.
        StressSource ss = null;
        boolean updateperm = false;
        boolean failed=true;
        boolean foundrupture=false;
        int iseed=-1;
        double maxproxfailure = 0.0;
        while(failed) {
            failed=false;

            for (int i = 0; i < size(); i++) {
                indexevent[i]=-1;
                inspectedpatch[i]=-1;
                Ninspected=0;
            }

            maxproxfailure= PatchDislocation.ITER_TRESHOLD;
            for (int i = 0; i < size(); i++) {
                ss = get(i);
                double offset=0;
                if (indexevent[i]!=-1) offset=0.01;

                if(ss.pf>maxproxfailure+offset)
                {
                    failed=true;
                    foundrupture=true;
                    maxproxfailure=ss.pf;
                    iseed=i;
                }
            }
            if(failed) {
                System.out.println("FINDING A PATCH TO FAIL "+iseed+"  inspectedpatch "+this.inspectedpatch[iseed]+ " index event "+ this.indexevent[iseed]);
                ss = get(iseed);
                System.out.println("entering iteration for iseed "+iseed+"with pf "+ss.pf);

                updateperm=progressRuptureFast(iseed,updateperm,time,null);
                System.out.println("performed rupture for iseed "+iseed);
                int index=sed.getSeismicEventContainer().size()-1;
                SeismicEvent se = sed.get(index);
                double moment = calculateMoment(se.getRuptureCentroid());
                double area =  calculateRuptureArea();
                se.setArea(area);
                se.setMoment(moment);
                se.calculateSI_MW();
                stressUpdateFastEndSeed();
                this.clearRupture_u();
                this.setAllHealed();
                this.updateTotalStressPF();
                System.out.println("performed rupture for iseed "+iseed);
            }
        }
    }

    /**
     * progress rupture with stressty initialization but fast stress updating
     *
     * @param i
     * @param updateperm
     * @param time
     * @param se
     * @return
     */
    private boolean progressRuptureFast(int i,boolean updateperm, double time,SeismicEvent se) {


        // Recursive rupture that keeps stress updates local: each visited patch joins the
        // inspected list first, even if it does not fail, so it has received the rupture slip so
        // far before its own failure test. A failing patch is tagged to the event, slipped with
        // performIterationFast, and recurses in the order i-back, i-forward, j-forward, j-back.
        double scale=1;
        int ievent=-1;
        int iseed =i/ny;
        int jseed = i-iseed*ny;
        StressSource ss = get(i);
        ObservationPoint op = opd.get(i);



        // Adding a patch computes its stress from the rupture slip of all earlier inspected
        // patches and refreshes its pf; without this a newly reached neighbour would be tested
        // with stale stress.
        if( inspectedpatch[i]<0) this.addSStoInspected(i);


        double dpfcriterium = ss.pf;
        dpfcriterium=Math.abs(ss.pf);
        boolean okfail =((indexevent[i]==-1)&&(ss.pf>=PatchDislocation.ITER_TRESHOLD))
                ||((indexevent[i]!=-1)&&(dpfcriterium>=PatchDislocation.ITER_TRESHOLD+0.01));

        if(okfail) {
            if (se==null) {
                se=new SeismicEvent(ss.x.x,ss.x.y,ss.x.z,time,0,0);
                ievent =sed.add(se);
                indexevent[i]=ievent;
            } else
                indexevent[i]=sed.getSeismicEventContainer().size()-1;

            updateperm=true;
            int ibak = Math.max(0,iseed-1);

            int ifor = Math.min(iseed+1,nx-1);
            int jbak = Math.max(0,jseed-1);
            int jfor = Math.min(jseed+1,ny-1);
            double ssorig=ss.ssscalar;
            double snorig=ss.snscalar;
            logger.finer( "before failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ssorig+" sn  "+snorig+"  pf before  iterate "+ss.pf);
            performIterationFast(i);
            logger.finer( "after failure patch "+i+"  DISL initial    "+ss.u+"  ss "+ss.ssscalar+" sn  "+ss.snscalar+"  pf after iterate "+ss.pf);
            logger.finer( " patch ("+iseed+","+jseed+") + effective change of SS [bar] "+(ss.ssscalar-ssorig)/1.e5+" for  SN change  "+(ss.snscalar-snorig)/1.e5);
            if(ibak!=iseed) updateperm=progressRuptureFast(getIseed(ibak,jseed),updateperm,time,se) ;
            if(ifor!=iseed) updateperm=progressRuptureFast(getIseed(ifor,jseed),updateperm,time,se) ;
            if(jfor!=jseed) updateperm=progressRuptureFast(getIseed(iseed,jfor),updateperm,time,se) ;
            if(jbak!=jseed) updateperm=progressRuptureFast(getIseed(iseed,jbak),updateperm,time,se) ;

        }
        return updateperm;
    }

    /**
     * Steps from j by jstep, clamped to the grid, until it reaches a patch not flagged in
     * didnotconverge or hits an edge. E.g. ny 10, j 4, step +1, with patch 5 flagged and 6 clear,
     * returns 6; if 5 through 9 are all flagged it returns 4.
     */
    private int getJbakJfor(int i,int j,int jstep) {

        boolean edge=false;
        boolean ok=false;
        int jtarget = j;
        int ij=0;
        while((!edge)&&(!ok)) {

            jtarget+=jstep;
            jtarget = Math.max(0,jtarget);
            jtarget = Math.min(ny-1,jtarget);
            edge=(jtarget==0)||(jtarget==ny-1);
            ok=true;
            ij=getIseed(i,jtarget);
            ok=didnotconverge[ij]==-1;

        }

        if(ok) return jtarget;
        else return j;
    }

    /**
     * Same search along the first index; it returns i when every patch up to the edge is flagged.
     */
    private int getIbakIfor(int i,int j,int istep) {
        boolean edge=false;
        boolean ok=false;
        int itarget = i;
        int ij=0;
        while((!edge)&&(!ok)) {
            itarget+=istep;
            itarget = Math.max(0,itarget);
            itarget = Math.min(nx-1,itarget);
            edge=(itarget==0)||(itarget==nx-1);
            ok=true;
            ij=getIseed(itarget,j);
            ok=didnotconverge[ij]==-1;
        }
        if(ok) return itarget;
        else return i;


    }

    /**
     * Single attempt without rotated retries, whose convergence result is not checked; the slip
     * reaches only inspected observation points, and only their pf is refreshed.
     */
    public void performIterationFast(int i) {

        get(i).failed_ruptureevent=true;
        StressSource ss = get(i);
        ObservationPoint op = this.getObservationData().get(i);
       // Passes no alternative shear vector and a zero rotation angle.
       PatchDislocation.DislocationTry1(ss, null, 0, op);
        PatchDislocation.DislocationIterate();


        stressUpdateFast(i);

        updateTotalStressPFFast();


    }
    /** core iteration step  between disloaction and tectonic stress, without rotated retries */
    public void performIterationOld( int i) {

        get(i).failed_ruptureevent=true;
        // Same sequence as performIterationFast but with the full stress update and a pf recompute
        // over all patches.
        StressSource ss = get(i);
        ObservationPoint op = this.getObservationData().get(i);

        PatchDislocation.DislocationTry1(ss, null, 0, op);
        PatchDislocation.DislocationIterate();


        stressUpdate(i);

        updateTotalStressPF();


    }

    /**
     * write seismic events as ascii
     *
     * @param refx reference easting
     * @param refy reference northing
     * @param basename
     */
    public void writeSeismicEvents(double refx, double refy,String basename )  {

        // Writes the events to basename plus seismicevents.csv in CSV mode, with coordinates
        // converted as floats relative to refx and refy.
        sed.setFilename(basename+"seismicevents.csv");
        sed.convert2Data((float) refx,(float)refy);
        sed.setReadwritemode(TableFD.CSV);

        sed.SaveFile();
    }


    public void writePatchProblems(String basename ){

        // Writes two tables: the convergence problems and the stress states of unresolved patches.
        ppd.setFilename(basename+"patchProblems.txt");
        ppd.convert2Data();
        ppd.SaveFile();

        sstd.setFilename(basename+"patchstdata.txt");
        sstd.convert2Data();
        sstd.SaveFile();

    }


    /**
     * write slip plane
     * @param basename
     * @param subdirname
     * @param xmin xmin coordinate of section
     * @param xmax xmax coordinate of section
     * @param y
     * @param zmin
     * @param loadnumber
     * @param additional
     */
    public void plotSectionXZ(String basename, String subdirname,double xmin, double xmax, double y, double zmin,int loadnumber, StressSourceData additional){


        // Section runs along x at fixed y from zmin up to z 0, sampled on a 20 by 80 point grid;
        // an optional second source set adds its field to the same points.
        Vector3d xzs = new Vector3d(xmin,y,zmin);
        System.out.println( " plotsectionXZ  start " +xzs.toString() );
        Vector3d xze = new Vector3d(xmax,y,0.0);
        System.out.println( " plotsectionXZ  end " +xze.toString()  );


        ObservationPointData opdlocal = new ObservationPointData();
        ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray(xzs,xze,ObservationPoint.IDIRXZ,20,80,opdlocal);

        // final_u2u is called before calculateAll, so the plotted field is computed from the
        // sources' state after that call.
        this.final_u2u();

        this.calculateAll(opdlocal);
        if (additional!=null) additional.calculateAll(opdlocal);
        ObservationPointData.outputPlane(gopXZ,ObservationPoint.IDIRXZ,basename,subdirname,loadnumber);

    }



    /**
     * write slip plane
     *
     * @param basename
     * @param xmin xmin coordinate of section
     * @param xmax xmax coordinate of section
     * @param y
     * @param zmin
     * @param loadnumber
     */
    public void write(String basename, double xmin, double xmax, double y, double zmin, int loadnumber) {

        Vector3d xzs = new Vector3d(xmin,y,zmin);
        Vector3d xze = new Vector3d(xmax,y,0.0);


        ObservationPointData opdlocal = new ObservationPointData();
        // Same as plotSectionXZ on a 40 by 40 grid, without extra sources, always into the
        // XZdislocation subdirectory.
        ObservationPoint[][] gopXZ = ObservationPoint.getObservationPointArray(xzs,xze,ObservationPoint.IDIRXZ,40,40,opdlocal);

        this.final_u2u();

        this.calculateAll(opdlocal);
        ObservationPointData.outputPlane(gopXZ,ObservationPoint.IDIRXZ,basename,"XZdislocation",loadnumber);

    }
    /**
     * stress update of patch i
     *
     * @param i
     */
    public  void  stressUpdate( int i)
    {

        // Applies the patch's current slip increment u to all observation points, adds it to the
        // final, rupture and event slip totals, and zeroes u so that the next increment starts
        // from zero.
        StressSource ss = get(i);
        ss.calculate(opd);

        ss.final_u.add(ss.u);
        ss.rupture_u.add(ss.u);
        ss.event_u.add(ss.u);
        ss.u.scale(0.0);
    }

    /**
     * add newly activated strip to list of inspected rx
     *
     * @param inspect
     */
    public void addSStoInspected(int inspect) {

        // Appends the patch to the inspected list; the guard in progressRuptureFast keeps a patch
        // from being added twice per search, so at most nx*ny entries are used.
        inspectedpatch[inspect]=Ninspected;
        inspectedpatch_ss_opd[Ninspected]=inspect;
        Ninspected++;
        int index=0;
        StressSource ss;
        Vector3d temp = null;
        ObservationPoint op = opd.get(inspect);
        // update stress at new patch
        for (int i=0;i<Ninspected-1;i++) {
            index = inspectedpatch_ss_opd[i];
            ss = get(index);
            temp = ss.u;
            ss.u = ss.rupture_u;
            ss.calculate(op);
            ss.u = temp;
        }
        updateTotalStressPF(inspect);
    }

    /**
     *  recalculate stress of all patches which are ruptured (have indexevent)
     *  and slip under permeability update
     */
    public void stressUpdateFastEndSeed() {
        // For every patch in the current event, applies its rupture slip to observation points
        // outside the inspected list, filling in what the incremental updates skipped during the
        // seed.
        for (int i=0;i<size();i++)
            if(indexevent[i]>-1) {
                StressSource ss = get(i);
                Vector3d temp = ss.u;
                ss.u =  ss.rupture_u;
                ss.calculateNotInspected(opd,inspectedpatch);
                ss.u = temp;
            }
    }
    /**
     *  recalculate stress of all patches which are inspected during rupture seed
     *
     * @param i
     */
    public void stressUpdateFast(int i)
    {
        // Like stressUpdate, but the increment reaches only the first Ninspected observation
        // points of the inspected list.
        StressSource ss = get(i);
        ss.calculateInspected(opd,this.inspectedpatch_ss_opd,this.Ninspected);
        ss.final_u.add(ss.u);
        ss.event_u.add(ss.u);
        ss.rupture_u.add(ss.u);
        ss.u.scale(0.0);
    }
    public ObservationPoint[][] getObservationPointArray(){


        // Uses the first and last observation points as grid corners; the step values computed
        // below are not read in this method.
        Vector3d xxs=opd.get(0).x;
        Vector3d xxe=opd.get(nx*ny-1).x;
        int IDIR=ObservationPoint.IDIRXY;

        double[] dxdy = new double[2];
        double[] sxsy = new double[2];
        Vector3d stepX = new Vector3d();
        Vector3d stepY = new Vector3d()	;

        ObservationPoint.initializeStepXY(xxs,xxe,IDIR,nx,ny,stepX,stepY,sxsy,dxdy);
        ObservationPoint[][] gop = new ObservationPoint[nx][ny];
        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                // Fills the 2D view in the same i*ny+j order as the patches.
                gop[i][j]=opd.get(i*ny+j);

            }
        }
        return gop;
    }


    /**
     * set aseismic zone as element without stick slip
     *
     * @param zmin
     * @param zmax
     */
    public void setAseismic(double zmin, double zmax) {

        for (int i = 0; i < size(); i++) {
            StressSource ss = get(i);
            // Applies only strictly between zmin and zmax; there sfric becomes dfric+0.01, e.g.
            // dfric 25 gives sfric 25.01, leaving almost no gap between static and dynamic
            // friction.
            if ((ss.x.z>zmin)&&(ss.x.z<zmax)) ss.sfric=ss.dfric+0.01;
        }

    }
    /**
     * set the fluid pressure of all patches from the well pressure at their distance to the central patch
     *
     * @param pw
     * @param qwell
     * @param time
     * @param icentral
     * @param jcentral
     */
    public void updatePressure(PressureWell pw, double qwell,double time,int icentral,int jcentral) {
        // Each patch's pressure depends on its distance from the central patch at (icentral,
        // jcentral).
        int ijcentral = getIseed(icentral,jcentral);
        double radius=0;
        Vector3d center = get(ijcentral).x;

        Vector3d sub = new Vector3d();

        for (int i=0;i<nx;i++) {
            for (int j=0;j<ny;j++) {
                int ij = getIseed(i,j);
                StressSource ss = get(ij);
                sub.sub(center,ss.x);
                // The radius is clamped to at least 1, so the central patch itself is evaluated at
                // radius 1 rather than 0.
                radius=Math.max(1.0,sub.length());
                // The well pressure is multiplied by 1e5, the same factor the logs divide by to
                // print bar.
                ss.pressure = 1.e5*pw.getPressure(time,radius,qwell);
            }
        }
    }

}
