/*
 * Loads a gocad voxet from a text header ending in .vo and a raw float file stored beside it. read
 * opens the header. readHeaderData takes the origin, cell sizes and cell counts from the AXIS_
 * lines, and readNextProperty then takes the property name and no-data value from the lines after
 * them. The header stream is closed before the binary file is opened; that file is named from the
 * base path, the property name and "@@", and readValues fills the voxet's value grid from it.
 */
package tno.geoenergy.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;

import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

/**
 * Reader for gocad voxet files
 * 
 */
public class VoxetReader {
	
	//
	// read header data
	//
	public static void readHeaderData(Voxet voxet, AsciiStream ds) throws ProcessException, IOException {
		
		String line_str;
		int l   = 150; 
		int nrLines = 0; 
		
		String AxisO = "AXIS_O", AxisU = "AXIS_U", AxisV = "AXIS_V", AxisW = "AXIS_W", AxisN = "AXIS_N";
		String asciiDataFile = "ASCII_DATA_FILE";
		
		while (ds.more() && (line_str = ds.readString(l, false)) != null) {
			
			nrLines++;
			StringTokenizer st = new StringTokenizer(line_str);
			
			// get first word
			if (st.countTokens() == 0) {
				// empty line
				ds.nextLine();
				continue;
			} else {
				String singleWord = st.nextToken();
				// Only the first word selects the field; the remaining tokens are the numbers on
				// that axis line.
				if ( singleWord.equals(AxisO) ) {
					// set corner
					voxet.setOriginx( Float.valueOf(st.nextToken()) );
					voxet.setOriginy( Float.valueOf(st.nextToken()) );
					voxet.setOriginz( Float.valueOf(st.nextToken()) );
				}
				if ( singleWord.equals(AxisU) ) {
					// size x
					voxet.setDx( Float.valueOf(st.nextToken()) );
				}
				
				// AXIS_V is written as "0 dy 0", so the first token is skipped and the second
				// becomes dy.
				if ( singleWord.equals(AxisV) ) {
					// size y
					double d = Float.valueOf(st.nextToken()).floatValue();
					voxet.setDy( Float.valueOf(st.nextToken()) );	
				}

				// AXIS_W is written as "0 0 dz", so two tokens are skipped and the third is dz,
				// while AXIS_U, written as "dx 0 0", uses its first token.
				if ( singleWord.equals(AxisW) ) {
					// size z
					double d = Float.valueOf(st.nextToken()).floatValue();
					d = Float.valueOf(st.nextToken()).floatValue();
					voxet.setDz( Float.valueOf(st.nextToken()) );
				}
				
				if ( singleWord.equals(AxisN) ) {
					// set nx,ny,nz
					voxet.setNx( (int)Float.valueOf(st.nextToken()).floatValue() );
					voxet.setNy( (int)Float.valueOf(st.nextToken()).floatValue() );
					voxet.setNz( (int)Float.valueOf(st.nextToken()).floatValue() );
					// Axis parsing stops at AXIS_N, so AXIS_O, AXIS_U, AXIS_V and AXIS_W must come
					// before it; the lines after it are left for readNextProperty.
					break;
				}
			}
			ds.nextLine(); // next
		}
	}
	
	//
	// get property name and unknown value
	//
	static boolean readNextProperty(AsciiStream d, String[] s, String baseName) throws ProcessException, IOException {
		 
		String t;
		// Scans token by token and skips the property number after each tag; PROP_NO_DATA_VALUE
		// fills s[1], and PROP_FILE fills s[0] and ends the scan, so a no-data value placed after
		// PROP_FILE is not read.
		while ( d.more() && (t = d.readString()) != null ) {
			if (t.equals("PROP_NO_DATA_VALUE")) {
				d.readString(); // number
				s[1] = new String (d.readString());
			}

			if (t.equals("PROP_FILE")) {
				d.readString(); // number
				s[0] = new String(d.readString());
				String[] s2 = s[0].split("_");
				
				// Derives the property name from the binary file name: with base name vox,
				// "vox_x@@" gives x; otherwise "a_b_c_d@@" keeps its last half, c_d; a two-part
				// "a_b@@" keeps b, each once "@@" is cut off.
				if ( s[0].startsWith(baseName + "_") ) {
					s[0] = s[0].substring(baseName.length() + 1);
				} else if ( s2.length > 2 ) {
					s[0] = "";
					for ( int i=s2.length/2; i<s2.length; i++) {
						if ( i == s2.length -1 ) {
							s[0] += s2[i];
						} else {
							s[0] += s2[i] + "_";
						}
					}	
				} else {
					s[0]= s2[1]; 
				}
				
				// strip the trailing "@@"
				s[0] = s[0].substring(0, s[0].length()-2);
				return true;
			}
		}
		// false means the stream ended before a PROP_FILE entry, so s[0] may still be null.
		return false;
	}

	//
	// read binary voxet values
	//
	private static void readValues(Voxet voxet, ByteBufferHelper buffer) throws IOException {	

		// The grid is indexed [z][y][x] and filled with x varying fastest, then y, then z, the
		// order VoxetWriter.writeValues puts the values in.
		float[][][] values = new float[voxet.getNz()][voxet.getNy()][voxet.getNx()];

		for (int i=0; i<voxet.getNz(); i++) {
			for (int j=0; j<voxet.getNy(); j++) {
				for (int k=0; k<voxet.getNx(); k++) {
					values[i][j][k] = buffer.getFloat();
				}
			}
		}
		voxet.setValues(values);
		voxet.getMinMax();

	}

	//
	// read gocad voxet
	//
	public static Voxet read( String fileName ) {
		
		FileInputStream is = null;
		FileChannel fc = null;
		
		// A trailing .vo is cut at its first occurrence so the base path can name both the header
		// and the binary file.
		if ( fileName.endsWith(".vo") ) {
			fileName = fileName.substring(0, fileName.indexOf(".vo"));
		}
	
		Voxet voxet = new Voxet();
		voxet.setFileName(fileName);	

		try {

			// data input stream
			InputStream inputStream = new FileInputStream( fileName + ".vo");
			AsciiStream ast = new AsciiStream(inputStream, 4098);

			// get header data of voxet
			readHeaderData(voxet,ast);

			// get property name of voxet
			String[] s = new String[2];
			// The base name without directories is the prefix readNextProperty strips from the
			// PROP_FILE entry.
			readNextProperty(ast,s,new File(fileName).getName());
			voxet.setPropName(s[0]);
			voxet.setUnknown( Float.parseFloat(s[1]));

			//close file
			ast.close();

			// read binary file
			File f = new File(fileName + "_" + voxet.getPropName() + "@@");

			is = new FileInputStream(f);
			fc = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(fc);
			buffer.clearread();	

			// read voxet values
			readValues(voxet, buffer);

			return voxet;

		} catch (IOException e) {

			// On an IOException or ProcessException the trace is printed and null is returned, so
			// callers must check for null.
			e.printStackTrace();

		} catch (ProcessException e) {

			e.printStackTrace();
		}  finally {
			
			// Channel and stream are closed on every path, including the successful return.
			if (fc != null) {
				try { fc.close(); } catch (IOException e) { e.printStackTrace(); }
			}

			if (is != null) {
				try { is.close();	} catch (IOException e) { e.printStackTrace(); }
			}
		}
		return null;
	}

	/**
	 * Reads one fixed sample voxet and prints its values.
	 */
	public static void main(String[] args) throws FileNotFoundException, ProcessException {

		String fname = "d:\\voxet\\vox_x";

		Voxet v1 = VoxetReader.read( fname );
		v1.printValues();

	}

}
