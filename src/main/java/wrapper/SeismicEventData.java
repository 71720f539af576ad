package wrapper;

import java.util.Vector;

import tno.geoenergy.tableutil.TableFD;

/**
 * Holds events in memory and turns them into a string table that TableFD saves.
 */
public class SeismicEventData extends TableFD {

	Vector<SeismicEvent> seismicEventContainer= new Vector<SeismicEvent>();
	

	public Vector<SeismicEvent> getSeismicEventContainer() {
		return seismicEventContainer;
	}

	/**
	 * The order must match colTypes, editable and the column indices used in convert2Data. All
	 * three arrays have 12 entries.
	 */
	public static String[] colNames={"X","Y","Z","ZAVE","TIME","AREA","DISPLACEMENT","MO","SUM_MO","MW","DISTANCE","RANK"};

	public static int[] colTypes ={DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,DOUBLE,INT};
	private static final boolean [] editable = {false,false,false,false,false,false,false,false,false,false,false,false};		// no column is editable

	/**
	 * @return the colTypes
	 */
	@Override
	public int[] getColTypes() {
		return colTypes;
	}
	/**
	 * @return the colNames
	 */
	@Override
	public String[] getColNames() {
		return colNames;
	}
	/**
	 * @return the editable
	 */
	@Override
	public boolean[] getEditable() {
		return editable;
	}

	/**
	 * @return the categories pointers
	 */
	@Override
	public Vector[] getCategories() {
		return CATEGORIES;
	}

	/**
	 * Constructor that reads a file.
	 * @param fileName (full path of) the file to read from.
	 */
	public SeismicEventData(String fileName) {
		// Uses ASCII mode by default.
		super(fileName, ASCII);
	}

	/**
	 * Constructor that takes a nonstandard type.
	 * @param fileName (full path of) the file to read from or write to.
	 * @param type	readwritemode (TableFD.ASCII vs TableFD.BINARY)
	 */
	public SeismicEventData(String fileName,
							int type) {
		super(fileName, type);
	}
	/**
	 * Constructor without  a filename
	 */
	public SeismicEventData() {
		super();
		super.setReadwritemode(TableFD.ASCII);
	}

	
	/**
	 * 
	 * @param se
	 * @return	arraylocation to get the stored reference.
	 */
	public int add(SeismicEvent se){
		seismicEventContainer.add(se);
		// The returned index stays valid only while events are only appended.
		return seismicEventContainer.size()-1;		
	}
	public SeismicEvent get(int i){
		return seismicEventContainer.get(i);
	}
	/**
	 * convert seismic events data structore into the tabel style data structure to use the tableeditor
	 * Fill the array called s_d with the values of the respective columns
	 * @param refx
	 * @param refy
	 */
	public void convert2Data(float refx, float refy){
		// The table is rebuilt on every call. With no events it has zero rows.
		String[][] s_d = new String[seismicEventContainer.size()][this.getColNames().length];

		this.setData(s_d);
		// The running sum is a float, so SUM_MO carries about seven significant digits.
		float cummoment = 0.0f;
		for (int i=0;i<seismicEventContainer.size();i++){
			SeismicEvent se = seismicEventContainer.get(i);
			// Horizontal distance only, ignoring z. For example, an event at (3,4) with reference
			// (0,0) gives 5.
			float distance = (float) Math.pow((Math.pow(se.getX()-refx,2.0)+Math.pow(se.getY()-refy,2.0)),0.5);
							
			s_d[i][0]=se.getX()+"";		// x coordinate in meters				
			s_d[i][1]=se.getY()+"";		// y coordinate in meters
			s_d[i][2]=se.getZ()+"";		// z coordinate in meters
			// ruptureCentroid starts as (0,0,0), so ZAVE is 0 for events that never had it set.
			s_d[i][3]=se.getRuptureCentroid().z+"";		// z coordinate centroid of rupture in meters
			s_d[i][4]=se.getTime()+"";		// time in sec				
			s_d[i][5]=se.getArea()+"";		// area in m2
			s_d[i][6]=se.getD()+""; 			// slip in meters
			// SUM_MO accumulates in list order, so a row's value depends on all earlier rows.
			cummoment = (float) (cummoment+se.getMoment());
				s_d[i][7]=""+se.getMoment(); 	//Mo in Nm
				s_d[i][8]=""+cummoment;	// cummulative Mo
				s_d[i][9]=""+se.MW;
			s_d[i][10]=""+distance;
			// RANK is 1-based insertion order.
			s_d[i][11]=""+(i+1);
		}
	}				
	/**
	 * Save a vector of seismic events to a file and uses the centercoordinates to calculate distance to center 
	 * @param filename (perhaps including a absolute path of) the name of file to save to.
	 * @param refx x coordinate of reference point to which the distance is measured
	 * @param refy idem
	 */
	public void SaveFile(String filename, float refx, float refy) {
		// This first overwrites every event's slip and moment from its stressdrop and area. The
		// saved DISPLACEMENT, MO and SUM_MO therefore ignore the constructor values, and a
		// stressdrop of 0 gives zero slip and zero moment.
		calculateMoment();
		convert2Data(refx,refy);			
		setFilename(filename);
		super.SaveFile();
	}

	private void calculateMoment() {
		for (int i=0;i<seismicEventContainer.size();i++){
			seismicEventContainer.get(i).calculateMoment();
		}
		
	}

	/**
	 * Not Implemented!
	 */
	public static void main(String[] args) {
		
	}

}
