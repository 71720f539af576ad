package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

/**
 * Creation of SGrid voxet
 */
public class SgridWriter {
	/**
	 * Writes the .sg header, and for each property it also writes that property's raw data file.
	 * The header refers to the points file by base name only, while write() creates it next to
	 * sg.fileName. The two match only when the .sg file and its data files share a directory.
	 */
	static public void writeHeaderData(Sgrid sg) throws ProcessException, IOException {
		PrintStream pos = null;
		try {
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(sg.fileName + ".sg")));
			File fsg = new File(sg.fileName);
			String sg_name = fsg.getName();
			String pointsfile = sg_name + "__points@@";
			pos.println("GOCAD SGrid 1");
			pos.println("HEADER {");
			pos.println("name:" + sg_name);
			pos.println("*skin:false");
			pos.println("*sections*solid:true");
			pos.println("*sections*grid:false");
			pos.println("*edge*color:black");
			pos.println("*property:litho");
			pos.println("*painted:true");
			pos.println("cage:false");
			pos.println("*sections:3 1 0 0 2 0 0 3 1 0");
			pos.println("*volume*grid:true");
			pos.println("*volume:false");
			pos.println("*grid*color:gray80");
			pos.println("}");
			pos.println();
			pos.println("AXIS_N " + sg.getNx() + " " + sg.getNy() + " " + sg.getNz());
			pos.println("PROP_ALIGNMENT CELLS");
			pos.println("POINTS_OFFSET 0");
			pos.println("POINTS_FILE " + pointsfile);
			pos.println();
			// write the properties to the header and each to its own data file
			for (int i = 0; i < sg.props.size(); i++) {
				Voxet voxet = sg.getProperty(i);
				// Property numbers in the header are 1-based: list index 0 becomes PROPERTY 1.
				int iprop = i + 1;
				pos.println("PROPERTY " + iprop + " \"" + voxet.propName + "\"");
				pos.println("PROPERTY_CLASS " + iprop + " " + "\"" + voxet.propName + "\"");
				pos.println("PROPERTY_CLASS_HEADER " + iprop + " " + "\"" + voxet.propName + "\" {");
				pos.println(" *pclip:99");
				pos.println("last_selected_folder:Property");
				pos.println("*colormap*low_clip_transparent:true");
				pos.println("*colormap*high_clip_transparent:true");
				pos.println("*scale_function:linear");
				pos.println("*low_clip:200");
				pos.println("*high_clip:4386.596");
				pos.println("}");
				pos.println("PROP_ORIGINAL_UNIT " + iprop + " none");
				pos.println("PROP_UNIT " + iprop + " none");
				pos.println("PROP_NO_DATA_VALUE " + iprop + " " + voxet.getUnknown());
				pos.println("PROP_SAMPLE_STATS " + iprop + " 75000 1367.9 108839 50 1500");
				pos.println("PROP_ESIZE " + iprop + " 4");
				pos.println("PROP_ETYPE " + iprop + "  IEEE");
				pos.println("PROP_FORMAT " + iprop + " RAW");
				pos.println("PROP_OFFSET " + iprop + " 0");
				String fname = new File(voxet.fileName).getName();
				// The header gives the base name, but the file below is created at the full
				// voxet.fileName path with the same "_" + propName + "@@" suffix.
				pos.println("PROP_FILE " + iprop + " " + fname + "_" + voxet.propName + "@@");
				// Only the last property is followed by END; the others get a blank line. With no
				// properties the loop never runs and no END line is written.
				if(i == sg.props.size()-1) 
					pos.println("END");
				else 
					pos.println();
				FileOutputStream is = null;
				FileChannel channel = null;
				File f = new File(voxet.fileName + "_" + voxet.propName + "@@");
				is = new FileOutputStream(f);
				channel = is.getChannel();
				// Make a buffer for our data
				ByteBufferHelper buffer = new ByteBufferHelper(channel);
				writeVoxetValues(voxet, buffer);
				buffer.flipwrite();
				channel.close();
				is.close();
			}
			pos.close();
		} catch (Exception e) {
			// Errors here are printed and not rethrown, so write() goes on to write the points
			// file anyway.
			System.err.println("Exception\n  " + e);
		}
	}
	/**
	 * Write the data to the point file
	 * 
	 * @param sg the Sgrid object
	 * @param buffer the buffer used for writing (speeding up)
	 * @throws IOException
	 */
	static private void writePointValues(Sgrid sg, ByteBufferHelper buffer) throws IOException {
		float[][][] xval = sg.getXval();
		float[][][] yval = sg.getYval();
		float[][][] zval = sg.getZval();
		// Point order: i (x) varies fastest, then j, then k. Each node gives three floats, x, y
		// and z, interleaved.
		for (int k = 0; k < sg.getNz(); k++)
			for (int j = 0; j < sg.getNy(); j++)
				for (int i = 0; i < sg.getNx(); i++) {
						buffer.putFloat(xval[i][j][k]);
						buffer.putFloat(yval[i][j][k]);
						buffer.putFloat(zval[i][j][k]);
		
		}
	}

	
	/**
	 * Write the data to a voxet file
	 * 
	 * @param voxet the Voxet object
	 * @param buffer the buffer used for writing (speeding up)
	 * @throws IOException
	 */
	static private void writeVoxetValues(Voxet voxet, ByteBufferHelper buffer) throws IOException {
		System.out.println(" Nx " + voxet.getNx());
		System.out.println(" Ny " + voxet.getNy());
		System.out.println(" Nz " + voxet.getNz());
		float[][][] values = voxet.getValues();
		// Unlike the point arrays, values is indexed [z][y][x] here: the first index runs to Nz
		// and the last index (Nx) varies fastest.
		for (int i = 0; i < voxet.getNz(); i++)
			for (int j = 0; j < voxet.getNy(); j++)
				for (int k = 0; k < voxet.getNx(); k++) {
					buffer.putFloat(values[i][j][k]);
				}
	}
	
	static public void write(Sgrid sg) { 
		FileOutputStream is = null;
		FileChannel channel = null;
		try {
			System.out.println(" writing Sgrid " + sg.fileName + ".sg");
			//---------- now write the header
			writeHeaderData(sg);
			//----- now open pointfile to write
			File f = new File(sg.fileName + "__points@@");
			// Create a FileOutputStream
			is = new FileOutputStream(f);
			// Get its FileChannel for the buffer
			channel = is.getChannel();
			// Make a buffer for our data
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			writePointValues(sg, buffer);
			buffer.flipwrite();
		} catch (IOException e) {
			// Catch output exception
			e.printStackTrace();
		} catch (ProcessException e) {
			// Catch process exception
			e.printStackTrace();
		} finally {
			// Close the stream
			if (channel != null)
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
