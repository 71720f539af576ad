/*
 * Starts the desktop application and acts as a static hub for the current project, the main dialog
 * and the working directory. main picks a GUI mode from the first argument, then starts an
 * instance of this class as a thread whose run method builds and shows the dialog. Other code
 * reaches the project and dialog through the static getters. calculate and the three update
 * methods hand the project to the dialog, so they need a project set through read or setProject
 * and the dialog created by run.
 */
package tno.geoenergy.geothermalaquifer;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import tno.geoenergy.geothermalaquifer.gui.AquiferDialog;
import tno.geoenergy.geothermalaquifer.gui.ProgressDialog;
import tno.geoenergy.logging.Logger;

public class AQUIFERMAIN extends Thread{

    private static Logger logger = Logger.getLogger(AQUIFERMAIN.class.getName());

    /**
     * Set only by run, so it stays null until the started thread has built the dialog; getDialog
     * and the update methods depend on that.
     */
    public static AquiferDialog m = null;
    private static AquiferProject aquiferProject = null;
    private static String curdir = null;
    private static int guimode;
    /**
     * Maps a command-line keyword to a dialog GUI mode; the static block below registers only the
     * key 3DMode.
     */
    private static Map<String,Integer> GUIMODES = new HashMap<String, Integer>();

    static{
        GUIMODES.put("3DMode", AquiferDialog.GUIMODE2D3D);
    }

    public static void read(File file, Frame frame) {
        aquiferProject = new AquiferProject(file, frame);
    }

    public static void main(String[] argv) {

        try {
            // If the platform look and feel cannot be set, each exception is ignored and Swing
            // keeps its default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException ex) {
        } catch (ClassNotFoundException ex) {
        } catch (InstantiationException ex) {
        } catch (IllegalAccessException ex) {
        }

        if (argv.length > 0){
            try{
                // An unknown keyword makes get return null, and unboxing null into the int throws,
                // so the catch falls back to 2D; 3DMode gives GUIMODE2D3D, any other word gives
                // GUIMODE2D.
                guimode = GUIMODES.get(argv[0]);
            }catch(Exception ex){
                guimode = AquiferDialog.GUIMODE2D;
            }
        }else{
            guimode = AquiferDialog.GUIMODE2D;
        }

        final AQUIFERMAIN app =  new AQUIFERMAIN();
        // The dialog is built on this new thread in run, and main returns right after starting it.
        app.start();
    }

    @Override
    public void run() {
        try {
            logger.info("Starting Aquifer");
            m = new AquiferDialog(getProductName() , guimode);
            m.setSize(900, 750);
            m.setVisible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AquiferProject getProject(){
        return aquiferProject;
    }

    public static void setProject(AquiferProject p){
        aquiferProject = p;
    }

    public static AquiferDialog getDialog(){
        return m;
    }

    public static String getVersionName() {
        return "1.0";
    }

    public static String getIconName()
    {
        return "/tno/geoenergy/icons/TNO_icon.png";
    }

    public static String getIconSloganName()
    {
        return "/tno/geoenergy/icons/TNOinnovationforlife_small.png";
    }

    public static String getApplicationName() {
        return "DoubletCalc 2D";
    }

    public static String getProductName() {
        return getApplicationName() + " " + getVersionName();
    }

    public static String getCopyright()
    {
        return "(c)TNO 2015. All Rights Reserved";
    }

    public static String getAuthor()
    {
        return " Author One \n Author Two \n Author Three \n support@mail.example";
    }

    public static String getAboutText()
    {
        return "DoubletCalc 2D is a software tool that is being developed by TNO. It enables to "+
                "calculate the temperature and pressure development around two or more "+
                "geothermal wells in two dimensions over time. The software aims at bridging "+
                "the gap between simple 1D prediction tools like TNO's DoubletCalc v1.43 "+
                "(DC1D, Smith et al. 2014), and sophisticated 2D and 3D reservoir "+
                "simulators like Eclipse.";
    }

    /**
     * Runs the project's calculation with the given directory and progress dialog, then refreshes
     * the result views on the calling thread once calculate returns.
     */
    public static void calculate(String curdir, ProgressDialog pd){
        getProject().calculate(curdir, pd);
        updateGUIResults();
    }

    public static void setCurrentDir(String dirname) {
        curdir = dirname;
    }

    public static String getCurrentDir() {
        return curdir;
    }

    public static void updateGUIFromProject(){
        getDialog().updateGUIFromProject(getProject());
    }

    public static void updateProjectFromGUI(){
        getDialog().updateProjectFromGUI(getProject());
    }

    public static void updateGUIResults(){
        getDialog().updateGUIResults(getProject());
    }

}
