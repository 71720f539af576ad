/*
 * Collects PatchProblem records and exposes them as an eight-column ASCII table through TableFD:
 * ID, position, time and TX/TY/TZ. Records are added with add and turned into string rows by
 * convert2Data. SaveFile sets the file name before calling the base save.
 */
package wrapper;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

public class PatchProblemData extends TableFD {
    Vector<PatchProblem> PatchProblemContainer = new Vector<PatchProblem>();

    public Vector<PatchProblem> getPatchProblemContainer() {
        return PatchProblemContainer;
    }

    public static String[] colNames = { "ID", "X", "Y", "Z", "TIME", "TX", "TY", "TZ" };
    public static int[] colTypes = { TableFD.INT, TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE,
            TableFD.DOUBLE, TableFD.DOUBLE, TableFD.DOUBLE };

    /**
     * A new boolean array is all false, so no column is editable.
     */
    private static final boolean[] editable = new boolean[8];

    @Override
    public int[] getColTypes() {
        return this.colTypes;
    }

    @Override
    public String[] getColNames() {
        return this.colNames;
    }

    @Override
    public boolean[] getEditable() {
        return this.editable;
    }

    @Override
    public Vector[] getCategories() {
        return CATEGORIES;
    }

    public PatchProblemData(String fileName) {
        super(fileName, ASCII);
    }

    public PatchProblemData() {

        this.setReadwritemode(TableFD.ASCII);
    }

    /**
     * Returns the new record's position, the index that get expects.
     */
    public int add(PatchProblem se) {
        PatchProblemContainer.add(se);
        return PatchProblemContainer.size() - 1;
    }

    public PatchProblem get(int i) {
        return PatchProblemContainer.get(i);
    }

    public void convert2Data() {

        // One row per record and one column per name; the array goes to setData before the loop
        // fills it.
        String s[][] = new String[PatchProblemContainer.size()][getColNames().length];
        setData(s);
        float cummoment = 0.0f;
        for (int i = 0; i < PatchProblemContainer.size(); i++) {
            PatchProblem se = PatchProblemContainer.get(i);
            s[i][0] = se.getId() + "";

            s[i][1] = se.getX() + "";
            s[i][2] = se.getY() + "";
            s[i][3] = se.getZ() + "";

            s[i][4] = se.getTime() + "";

            s[i][5] = se.getTx() + "";
            s[i][6] = se.getTy() + "";
            s[i][7] = se.getTz() + "";

        }

    }

    public void SaveFile(String filename) {
        setFilename(filename);
        super.SaveFile();

    }

    public static void main(String[] args) {

    }

}
