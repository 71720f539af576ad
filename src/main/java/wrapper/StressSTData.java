/*
 * Collects stress records in a list and writes them out as a 21-column ASCII table through the
 * TableFD base class. Callers add records, and SaveFile then rebuilds the string grid from the
 * whole list before the base class writes it. The static column names and types describe that grid
 * to the base class.
 */
package wrapper;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

public class StressSTData extends TableFD{

	Vector<StressST> stressSTContainer = new Vector<StressST>();

	public Vector<StressST> getStressSTContainer() {
		return stressSTContainer;
	}

	/**
	 * The order here must match the order in which convert2Data fills each row; S1, S2 and S3 hold
	 * the x, y and z of the stress vector.
	 */
	public static String[] colNames={"ID","I","J",

		"TIME","X","Y","Z","S1","S2","S3","STNORMAL","STFAV",
        "p1x","p1y","p1z",
        "p2x","p2y","p2z",
        "p3x","p3y","p3z"
			};

	/**
	 * Gives one type per column, 21 in all: three integer columns first, then doubles.
	 */
	public static int[] colTypes={INT,INT,INT,DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,
			DOUBLE,DOUBLE,
			DOUBLE};


	private static final boolean[] editable=new boolean[18];

	  public int[] getColTypes(){
	    return colTypes;
	  }
	  public String[] getColNames(){
	    return colNames;
	  }

	  public boolean[] getEditable(){
	    return editable;
	  }

	  public Vector[] getCategories(){

	      return CATEGORIES;
	  }

	  public StressSTData(String fileName){
		  super(fileName,ASCII);
	  }

	  public StressSTData(){
		  this.setReadwritemode(ASCII);
	  }

	  /**
	   * The returned index is the position that get accepts for this record, e.g. 0 for the first
	   * add.
	   */
	  public int add(StressST se) {
			stressSTContainer.add(se);
			return stressSTContainer.size()-1;
		}

		// Returns the ith stress entry
		public StressST get(int i) {

			return stressSTContainer.get(i);
		}

		/**
		 * Builds one row per record, with columns in colNames order; an empty list gives zero
		 * rows, and a record with a null vector throws NullPointerException.
		 */
		public void convert2Data(){

			String[][] s=new String[stressSTContainer.size()][this.getColNames().length];
			this.setData(s);
			float cummoment=0;
			for (int i=0;i<stressSTContainer.size();i++){
				int j=0;

				StressST se=stressSTContainer.get(i);

				s[i][j++]=""+se.getId();
				s[i][j++]=""+se.getI();
				s[i][j++]=""+se.getJ();
				s[i][j++]=""+se.getTime();
				s[i][j++]=""+se.getX().x;
				s[i][j++]=""+se.getX().y;
				s[i][j++]=""+se.getX().z;
				s[i][j++]=""+se.getStresses().x;
				s[i][j++]=""+se.getStresses().y;
				s[i][j++]=""+se.getStresses().z;
				s[i][j++]=""+se.getStnormal();
				s[i][j++]=""+se.getStfav();
				s[i][j++]=""+se.getP1().x;
				s[i][j++]=""+se.getP1().y;
				s[i][j++]=""+se.getP1().z;

				s[i][j++]=""+se.getP2().x;
				s[i][j++]=""+se.getP2().y;
				s[i][j++]=""+se.getP2().z;

				s[i][j++]=""+se.getP3().x;
				s[i][j++]=""+se.getP3().y;
				s[i][j++]=""+se.getP3().z;

			}

		}

		/**
		 * Converts first so the written table reflects every record added so far.
		 */
		public void SaveFile(String filename){
			   convert2Data();
			   this.setFilename(filename);
			   super.SaveFile();
		   }

	  public static void main(String[] args) {

	}

}
