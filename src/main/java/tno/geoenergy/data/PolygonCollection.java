/*
 * Holds an array of polygons loaded from, or saved to, a binary file. The file starts with an int
 * count, then one header per polygon (four box floats and a name string), then one body per
 * polygon in the same order. Both readers go through ByteBufferHelper: they read all headers first
 * and keep the names, then hand each body to PolygonData.read. The box-filtering reader uses the
 * headers to choose which bodies to build, but it still walks every body in order. writeBin makes
 * the same layout by calling every writeHeader before any writeBody.
 */
package tno.geoenergy.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import tno.geoenergy.util.ByteBufferHelper;

public class PolygonCollection implements Serializable{
	private static final long serialVersionUID = 1L;

	public enum CoordSystem {UTM,RD,WEB_MERC};
	/**
	 * Null until a reader runs; each reader replaces it rather than appending.
	 */
	PolygonData[] pd=null;
			
	public PolygonData[] getPd() {
		return pd;
	}
// read constructor: reads the binary file when binary is set; cs is not used
	PolygonCollection(File file,boolean binary,CoordSystem cs){
		if (binary){
			getBinary(file);
		}
	}
	
// read constructor: reads the binary file, keeping only polygons whose bounding box touches the given box
	public PolygonCollection(File f,float xminBox,float xmaxBox,float yminBox,float ymaxBox){
		this.getBinary(f,xminBox,xmaxBox,yminBox,ymaxBox);	
	}
	
	/**
	 * On an IOException the trace is printed and the method returns normally. pd is then null, or,
	 * if the failure came after its allocation, an array with nulls for the polygons not yet read.
	 */
	public void getBinary( File f){
	 
		FileInputStream is = null;
	    FileChannel channel = null;
		 
     	try {
     	   
     	    is = new FileInputStream( f );
     	    channel = is.getChannel( );
     	    int filesize=(int)channel.size();
     	   
    		ByteBufferHelper buffer = new ByteBufferHelper(channel);
     		buffer.clearread();
	     	int n=buffer.getInt();
	     	
	     	pd=new PolygonData[n];
	     	String[] names=new String[n];
	     	for (int i=0;i<n;i++){
	     		// bounding box is not needed here
	     		float xmin0=buffer.getFloat();
	     		float ymin0=buffer.getFloat();
	     		float xmax0=buffer.getFloat();
	     		float ymax0=buffer.getFloat();
	     		names[i]=buffer.getString();
	     	}
	     	for (int i=0;i<n;i++){
	     		boolean read=true;
         		// Bodies follow all headers in the same order, so names[i] pairs with the i-th
         		// body; true makes read build the polygon.
         		PolygonData pdi=PolygonData.read(buffer,names[i], read);
         		pd[i]=pdi;         		
	     	}      
	     
          } catch (IOException e) {
    			e.printStackTrace();
          } finally {
              if (channel != null) {try {channel.close();} catch (IOException e) {e.printStackTrace();}}
              if (is != null) {try {is.close();} catch (IOException e) {e.printStackTrace();}}
          }             
	}
	
	/**
	 * Same layout as the full reader, but a polygon is built only if its stored box overlaps the
	 * query box. pd is assigned only at the end, so on an IOException it keeps its earlier value.
	 */
	public void getBinary( File f,float xminBox,float xmaxBox,float yminBox,float ymaxBox){
	 
		FileInputStream is = null;
	    FileChannel channel = null;
		 
     	try {
     	   
     	    is = new FileInputStream( f );
     	    channel = is.getChannel( );
     	   
    		ByteBufferHelper buffer = new ByteBufferHelper(channel);
     		buffer.clearread();
	     	int n=buffer.getInt();
	     	
	     	PolygonData[] pdBuf=new PolygonData[n];
	     	names=new String[n];
	     	boolean[] add=new boolean[n];
	     	for (int i=0;i<n;i++){
	     		float xmin=buffer.getFloat();
	     		float ymin=buffer.getFloat();
	     		float xmax=buffer.getFloat();
	     		float ymax=buffer.getFloat();
	     		// Edges that only touch count as overlap: a stored x range 0..10 against a query
	     		// 10..20 gives neither xmax<xminBox nor xmin>xmaxBox, so the polygon is kept.
	     		add[i]=PolygonData.inBox(xmin, xmax, ymin, ymax,xminBox,xmaxBox,yminBox,ymaxBox);
	     		names[i]=buffer.getString();
	     	}
	     	for (int i=0;i<n;i++){
         		// Rejected bodies are still passed in, with false, so read skips their bytes;
         		// otherwise the following bodies would be read from the wrong offset. pdBuf holds
         		// null for them.
         		pdBuf[i]=PolygonData.read(buffer,names[i],add[i]);
	     	}      
	     	List<PolygonData> pdList= new ArrayList<PolygonData>();
	     	for (int i=0;i<n;i++){
	     		if (add[i]){
	     			pdList.add(pdBuf[i]);
	     		}
	     	}
	     	// The result is compacted, so indices in pd no longer match file order; if nothing
	     	// overlaps, pd is an empty array.
	     	pd=pdList.toArray(new PolygonData[pdList.size()]);
					
          } catch (IOException e) {
    			e.printStackTrace();
          } finally {
              if (channel != null) {try {channel.close();} catch (IOException e) {e.printStackTrace();}}
              if (is != null) {try {is.close();} catch (IOException e) {e.printStackTrace();}}
          }             		
	}

	/**
	 * The count comes from pd.length and every entry is dereferenced, so pd must be non-null with
	 * no null entries. Any existing file at the path is overwritten.
	 */
	public void writeBin(String modelname) throws IOException{		
		File output=new File(modelname);
		FileOutputStream outputStream=new FileOutputStream(output);
		FileChannel channel=outputStream.getChannel();
		ByteBufferHelper buffer = new ByteBufferHelper(channel);
		buffer.flipwrite();
		buffer.putInt(pd.length);
		for (int i=0;i<pd.length;i++){
			pd[i].writeHeader(buffer);
		}
		for (int i=0;i<pd.length;i++){
			pd[i].writeBody(buffer);
		}
		buffer.flipwrite();
        if (channel != null) {try {channel.close();} catch (IOException e) {e.printStackTrace();}}
        if (outputStream != null) {try {outputStream.close();} catch (IOException e) {e.printStackTrace();}}
	}

// test
	static String[] names={
		"test_vergunningen",
		};
	/**
	 * For each listed name, builds three collections from the same source file, writes each to its
	 * own coordinate-system folder, then reads the UTM output back.
	 */
	public static void main( String[ ] args){
		String rundrive ="C:\\modeldata\\vectormaps_kml\\";		
		for (int i=0;i<names.length;i++){
    		String name=names[i];
			File file=new File( rundrive +name+".xml");		
			System.out.println("processing:"+file.getPath());

			PolygonCollection pcutm=new PolygonCollection(file,false,CoordSystem.UTM);
			PolygonCollection pcrd=new PolygonCollection(file,false,CoordSystem.RD);
			PolygonCollection pcWebM=new PolygonCollection(file,false,CoordSystem.WEB_MERC);
			
			String binnameutm="C:\\modeldata\\xml\\bin2\\UTM31N\\"+name+".bis";
			String binnamerd="C:\\modeldata\\xml\\bin2\\rd\\"+name+".bis";
			String binnameWebMerc="C:\\modeldata\\xml\\bin2\\wm\\"+name+".bis";
			try {
				System.out.println("writing:"+binnameutm);
				pcutm.writeBin( binnameutm);
				pcrd.writeBin( binnamerd);
				pcWebM.writeBin( binnameWebMerc);
			} catch (IOException e) {
				e.printStackTrace();
			}		
			PolygonCollection pcutm2=new PolygonCollection(new File( binnameutm),true,CoordSystem.UTM);
		}
		System.out.println("====ready===");		
	}
}
