/*
 * Writes a Voxet in the gocad layout that VoxetReader parses: a text header named fileName plus
 * .vo, and a raw float file named fileName_propName@@. write calls writeHeaderData first, then
 * writeValues puts the grid through a ByteBufferHelper over a file channel. Two SaveFileCSV
 * overloads instead flatten one or several voxets into comma-separated rows of cell coordinates
 * and values, taking geometry from the first voxet.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

/**
 * Writer for gocad voxet files
 * 
 */
public class VoxetWriter {
	
	//
	// write simple gocad header data
	//
	public static void writeHeaderData(Voxet voxet) throws ProcessException, IOException {

		PrintStream pos = null;
		
		try {
			
			// Most header lines are fixed display settings; only the origin, cell sizes, counts,
			// property name and no-data value come from the voxet.
			pos = new PrintStream(new BufferedOutputStream( new FileOutputStream(voxet.fileName + ".vo")) );
			pos.println("GOCAD Voxet 1");
			pos.println("HEADER {");
			pos.println(" name:density2");
			pos.println("*painted:on");
			pos.println("\t         *painted*variable:density");
			pos.println(" *regions*painted_grid:density");
			pos.println("last_selected_folder:Property Sections");
			pos.println("*psections*solid:true");
			pos.println("*density*psections:1 1 1 1 1 1 1 1 1 0");
			pos.println("*psections*grid:false");
			pos.println("properties_movie:off");
			pos.println("movie:on");
			pos.println("*movie_property:density");
			pos.println("*low_clip:0");
			pos.println("*colormap*low_clip_transparent:false");
			pos.println("*colormap*high_clip_transparent:false");
			pos.println("*high_clip:1500");
			pos.println("ascii:off");
			pos.println("}");
			pos.println("GOCAD_ORIGINAL_COORDINATE_SYSTEM");
			pos.println("NAME Default");
			pos.println("AXIS_NAME \"X\" \"Y\" \"Z\"");
			pos.println("AXIS_UNIT \"m\" \"m\" \"ms\"");
			pos.println("ZPOSITIVE Depth");
			pos.println("END_ORIGINAL_COORDINATE_SYSTEM");
			// Each size sits at the token position VoxetReader takes it from: dx first on AXIS_U,
			// dy second on AXIS_V, dz third on AXIS_W.
			pos.println("AXIS_O " + voxet.getOriginx() + " "+ voxet.getOriginy() + " " + voxet.getOriginz() );
			pos.println("AXIS_U " + voxet.getDx() + " 0  0" );	
			pos.println("AXIS_V  0 " + voxet.getDy() + " 0");
			pos.println("AXIS_W  0 0 " + voxet.getDz());
			pos.println("AXIS_MIN 0 0 0");
			pos.println("AXIS_MAX 1 1 1");
			// AXIS_N must follow the other AXIS_ lines because the reader stops parsing axes when
			// it meets it.
			pos.println("AXIS_N " + voxet.getNx() + " "+ voxet.getNy() + " " + voxet.getNz());
			pos.println("AXIS_NAME \"axis-1\" \"axis-2\" \"axis-3\"");
			pos.println("AXIS_UNIT \" number\" \" number\" \" number\"");
			pos.println("AXIS_TYPE even even even");
			pos.println("PROPERTY 1 \"" + voxet.propName + "\"");
			pos.println("PROPERTY_CLASS 1 \"" + voxet.propName + "\"");
			pos.println("PROPERTY_CLASS_HEADER 1 \"" + voxet.propName + "\" {");
			pos.println(" *pclip:99");
			pos.println("last_selected_folder:Property");
			pos.println("*colormap*low_clip_transparent:true");
			pos.println("*colormap*high_clip_transparent:true");
			pos.println("*scale_function:linear");
			pos.println("*low_clip:200");
			pos.println("*high_clip:4386.596");
			pos.println("}");
			pos.println("PROP_ORIGINAL_UNIT 1 none");
			pos.println("PROP_UNIT 1 none");
			// PROP_NO_DATA_VALUE comes before PROP_FILE because the reader ends its property scan
			// at PROP_FILE.
			pos.println("PROP_NO_DATA_VALUE 1 " + voxet.getUnknown());
			pos.println("PROP_SAMPLE_STATS 1 75000 1367.9 108839 50 1500");
			pos.println("PROP_ESIZE 1 4");
			pos.println("PROP_ETYPE 1  IEEE");
			pos.println("PROP_FORMAT 1 RAW");
			pos.println("PROP_OFFSET 1 0");
			// Backslashes become slashes so getName drops the directory on any platform; PROP_FILE
			// then names the binary file relative to the header, so fileName data\vox with
			// property x gives vox_x@@.
			String fname = new File(voxet.fileName.replace('\\', '/')).getName();		
			pos.println("PROP_FILE 1 " + fname + "_" + voxet.propName+"@@");
			pos.println("END");
			pos.close();


		} catch(Exception e) {
			// Any failure here is printed to standard error and not rethrown, so write still goes
			// on to the binary file.
			System.err.println("Exception\n  " + e);
		}
	}
	/**
	 * Puts the values in the order VoxetReader.readValues reads them, x fastest, then y, then z;
	 * the grid must be at least Nz by Ny by Nx.
	 */
	private static void writeValues(Voxet voxet, ByteBufferHelper buffer) throws IOException {	

		System.out.println(" Nx " +  voxet.getNx() );
		System.out.println(" Ny " +  voxet.getNy() );
		System.out.println(" Nz " +  voxet.getNz() );
		
		float[][][] values = voxet.getValues();
		
		for (int i=0; i<voxet.getNz(); i++) {
			for (int j=0; j<voxet.getNy(); j++) {
				for (int k=0; k<voxet.getNx(); k++) {
					buffer.putFloat(values[i][j][k]);
				}
			}
		}
	}

	//
	// write gocad voxet
	//
	public static void write( Voxet voxet ) {
		
		FileOutputStream is = null;
		FileChannel fc = null;

		try {
			
			System.out.println(" writing voxet " + voxet.fileName + "_" + voxet.propName + ".vo");
			
			// The header is written before the binary file, whose name fileName_propName@@ matches
			// the one VoxetReader.read builds from the base path and property name.
			writeHeaderData(voxet);

			// write binary file
			File f = new File(voxet.fileName + "_" + voxet.propName + "@@");

			is = new FileOutputStream(f);
			fc = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(fc);

			// write voxet values
			writeValues(voxet, buffer);
			// flipwrite is called once, after every value has been put.
			buffer.flipwrite();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (ProcessException e) {

			e.printStackTrace();
			
		}  finally {
			
			// Channel and stream are closed whether or not writing succeeded; errors are printed,
			// not rethrown.
			if (fc != null) {
				try { fc.close(); } catch (IOException e) { e.printStackTrace(); }
			}

			if (is != null) {
				try { is.close();	} catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	/**
	 * Writes a header X,Y,Z followed by one column per entry of name, then one row per cell.
	 * Geometry and loop bounds come from v[0], so every voxet must be at least that size and name
	 * needs as many entries as v.
	 */
	public static void SaveFileCSV(Voxet[] v, String[] name, String filename) {

		String del = ",", newLine="\n";  
		
		String getColNames[] = new String[] {"X", "Y", "Z"};

		StringBuffer Strbuf = new StringBuffer();
		File file = new File(filename);
		FileOutputStream StreamOut = null;
		int i;

		try{
			StreamOut = new FileOutputStream(filename);
		}catch(IOException e){
			System.out.println("Error opening output file: " + filename);	
		}

		//writing column names 
		double[] nrs = new double[getColNames.length];
		// nrs is used only for its length, the three coordinate columns.
		for(i = 0; i < nrs.length; i++){
			if ( i > 0) Strbuf.append(del);  // column separator
			Strbuf.append(getColNames[i]);                      
		}  
 
		for (int iv=0; iv<v.length; iv++) {
			Strbuf.append("," + name[iv]);  
		}
		
		Strbuf.append(newLine);  

		// Rows run with the x index fastest, then y, then z, the same cell order as the binary
		// file; x and y take only the column indices, while z also takes the layer k.
		for (int k=0; k<v[0].getNz(); k++) {
        	for (int j=0; j<v[0].getNy(); j++) {
       		  	for (int i1=0; i1<v[0].getNx(); i1++) {
		        	double x = v[0].getX(i1,j);
		        	double y = v[0].getY(i1,j);
					double z = v[0].getZ(i1, j, k); 
					try {
						// write coordinate values
						Strbuf.append(x + "," + y + "," + z );
						for (int iv=0; iv<v.length; iv++) {
							// For two voxets a row reads x,y,z,value0,value1.
							Strbuf.append("," + v[iv].getValues()[k][j][i1] );
						}
						Strbuf.append("\n");

					}catch(NumberFormatException er){
						// Either exception breaks only the innermost loop, so that cell and the
						// rest of its x row are skipped and the next y index follows.
						break;
					}catch(NullPointerException en){
						break;
					}

					// Each row is encoded with the platform default charset and written at once,
					// then the buffer is replaced so the next row starts empty.
					String Str = Strbuf.toString();
					byte[] byteDataOut = Str.getBytes();
					Strbuf = new StringBuffer();

					try{StreamOut.write(byteDataOut);}catch(IOException e){
						System.out.println("Error writing to output file " + filename);
					}
				}
			}
		}
		
		try {
			StreamOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e);
		};

	}

	
	/**
	 * Single-voxet form of the method above: the value column is headed by name and each row is
	 * x,y,z,value.
	 */
	public static void SaveFileCSV(Voxet v, String name, String filename) {

		String del = ",", newLine="\n";  
		
		String getColNames[] = new String[] {"X", "Y", "Z", name};

		StringBuffer Strbuf = new StringBuffer();
		File file = new File(filename);
		FileOutputStream StreamOut = null;
		int i;

		try{
			StreamOut = new FileOutputStream(filename);
		}catch(IOException e){
			System.out.println("Error opening output file: " + filename);	
		}

		//writing column names 
		double[] nrs = new double[getColNames.length];
		for(i = 0; i < nrs.length; i++){
			if ( i > 0) Strbuf.append(del);  // column separator
			Strbuf.append(getColNames[i]);                      
		}  
 
		Strbuf.append(newLine);  

		// Same cell order and exception handling as the multi-voxet form.
		for (int k=0; k<v.getNz(); k++) {
        	for (int j=0; j<v.getNy(); j++) {
       		  	for (int i1=0; i1<v.getNx(); i1++) {
		        	double x = v.getX(i1,j);
		        	double y = v.getY(i1,j);
					double z = v.getZ(i1, j, k); 
					try {
						// write coordinate values
						Strbuf.append(x + "," + y + "," + z 
								+"," + v.getValues()[k][j][i1] + "\n");
					}catch(NumberFormatException er){
						break;
					}catch(NullPointerException en){
						break;
					}

					String Str = Strbuf.toString();
					byte[] byteDataOut = Str.getBytes();
					Strbuf = new StringBuffer();

					try{StreamOut.write(byteDataOut);}catch(IOException e){
						System.out.println("Error writing to output file " + filename);
					}
				}
			}
		}
		
		try {
			StreamOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e);
		};

	}

	/**
	 * Reads a sample voxet and writes a copy with _copy added to both names, giving base_copy.vo
	 * and base_copy_prop_copy@@ beside the original.
	 */
	public static void main(String[] args) throws FileNotFoundException, ProcessException {

		String fname = "d:\\voxet\\voxettest";

		Voxet v1 = VoxetReader.read( fname );

		String fileName = v1.fileName;
		v1.fileName = fileName + "_copy";
		
		String propName = v1.propName;
		v1.propName     = propName + "_copy";
		
		VoxetWriter.write(v1);

	}

}
