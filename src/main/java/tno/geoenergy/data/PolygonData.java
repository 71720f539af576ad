/*
 * Represents one polygon as parallel x and y float arrays, with line and fill styling and a cached
 * bounding box. The binary collection readers call read once for each body after all headers.
 * writeHeader and writeBody emit the box and name, and the styling and coordinates, in the order
 * read expects. convertLL2UTM and convertLL2RD rewrite the coordinates in place.
 */
package tno.geoenergy.data;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.nio.BufferOverflowException;

import tno.geoenergy.projection.UTM2RD;
import tno.geoenergy.util.ByteBufferHelper;

public class PolygonData implements Serializable {
	private static final long serialVersionUID = 1L;
	int ncoor=0;
	float []xcoor=null;
	float []ycoor=null;
	float []zcoor=null;
	Color lineColor=Color.BLACK;
	int lineWidth;
	Color fillColor=Color.BLACK;
	/**
	 * The box starts inverted so the first coordinate sets both ends. With no coordinates it stays
	 * inverted, and both inBox methods return false for any ordinary query box.
	 */
	float xmin=1.e30f;
	float xmax=-1.e30f;
	float ymin=1.e30f;
	float ymax=-1.e30f;
	int filepos;
	/**
	 * Shared by all instances; counts names that did not fit the buffer.
	 */
	static int nerror=0;

	public String name=null;
	public PolygonData(float []xcoor,float []ycoor,float []zcoor,
			Color lineColor, int lineWidth,Color fillColor,String name){
		this.xcoor=xcoor;
		this.ycoor=ycoor;
		this.zcoor=zcoor;
		this.name=name;
		ncoor=xcoor.length;
		this.lineColor=lineColor;
		this.fillColor=fillColor;
		this.lineWidth=lineWidth;		
		this.determineBoundingbox();	
	}
	
	public PolygonData(float []xcoor,float []ycoor,String name){
		this.xcoor=xcoor;
		this.ycoor=ycoor;
		this.name=name;
		ncoor=xcoor.length;
		this.determineBoundingbox();
	}

	public Color getLineColor() {
		return lineColor;
	}

	/**
	 * Returns null while the field still holds the Color.BLACK default, which the
	 * coordinates-and-name constructor leaves in place.
	 */
	public Color getFillColor() {
		if (fillColor==Color.BLACK)return null;
		return fillColor;
	}	
	
	/**
	 * Only widens the current box and never resets it, so extremes from earlier coordinates stay
	 * included.
	 */
	public void determineBoundingbox(){
		for (int i=0;i<ncoor;i++){
			if (xcoor[i]>xmax) xmax = xcoor[i];
			if (xcoor[i]<xmin) xmin = xcoor[i];
			if (ycoor[i]>ymax) ymax = ycoor[i];
			if (ycoor[i]<ymin) ymin = ycoor[i];
		}			
	}
	
	public boolean inBox(float xminbox,float xmaxbox,float yminbox,float ymaxbox){
		boolean ok=true;
		if (xmax<xminbox) ok=false;
		if (xmin>xmaxbox) ok=false;
		if (ymax<yminbox) ok=false;
		if (ymin>ymaxbox) ok=false;
		return ok;
	}
	
	/**
	 * Reads one body as count, line RGB, line width, fill RGB, alpha, then x,y pairs. With read
	 * false those bytes are skipped and null is returned, keeping the buffer aligned for the next
	 * body.
	 */
	public static PolygonData read(ByteBufferHelper buffer,String name,boolean read)throws IOException{
		PolygonData pd=null;
		int ncoor=buffer.getInt();
	    if (read){
     		Color lc=new Color(buffer.getInt());
     		int lstyle=buffer.getInt();
     		int rgb=buffer.getInt();
     		Color c=new Color(rgb);
     		// new Color(int) ignores the top alpha byte, so alpha comes from the separate int. For
     		// example, fill 0x80FF0000 is stored as that int plus 128 and rebuilt as red with
     		// alpha 128.
     		Color fill=new Color(c.getRed(),c.getGreen(),c.getBlue(),buffer.getInt());
     		float []x=new float[ncoor];
     		float []y=new float[ncoor];
     		for (int i=0;i<ncoor;i++){	     				
     			x[i]=buffer.getFloat(); 
     			y[i]=buffer.getFloat(); 
     		}	
     		pd=new PolygonData(x,y,y,lc,lstyle,fill,name);
     		return pd;
	    } else {
	    	// skip line color, line width, fill color and alpha, then the coordinates
	    	buffer.skipInt(4);
	    	buffer.skipFloat(ncoor*2);
	    	return pd;
	    }
	}
		
	/**
	 * The box is written as xmin, ymin, xmax, ymax, matching the readers' header order. A name
	 * that overflows the buffer is printed and counted instead of thrown.
	 */
	public void writeHeader(ByteBufferHelper buffer) throws IOException{
		buffer.putFloat(xmin);
		buffer.putFloat(ymin);
		buffer.putFloat(xmax);
		buffer.putFloat(ymax);
		try {
		    buffer.putString(name);		    		
		} catch (BufferOverflowException e){
			e.printStackTrace();
			nerror++;
			System.out.println("name: "+ name+" "+nerror);
		}		
	}
	
	public void writeBody(ByteBufferHelper buffer) throws IOException{
		buffer.putInt(ncoor);
		int rgb=lineColor.getRGB();
		buffer.putInt(rgb);
		buffer.putInt(lineWidth);
		rgb=fillColor.getRGB();
		buffer.putInt(rgb);
		int alpha=fillColor.getAlpha();
		buffer.putInt(alpha);
		for (int i=0;i<ncoor;i++){	     				
			buffer.putFloat(xcoor[i]); 
			buffer.putFloat(ycoor[i]); 
		}	
	}
	
	
	/**
	 * Static overlap test on header values, used before a polygon is built; arguments come as the
	 * x range, then the y range.
	 */
	public static boolean inBox(float xmin,float xmax,float ymin,float ymax,
			                    float xminBox,float xmaxBox,float yminBox,float ymaxBox){
		boolean ok=true;
		if (xmax < xminBox) ok = false;
		if (xmin > xmaxBox) ok = false;
		if (ymax < yminBox) ok = false;
		if (ymin > ymaxBox) ok = false;
		return (ok);
	}
	/**
	 * Each point is passed y first, x second; results overwrite the arrays in place and the cached
	 * box is left unchanged.
	 */
	public void convertLL2UTM(){
		for (int i=0;i<ncoor;i++){
			double[] utm=UTM2RD.convertLatLong2UTM(ycoor[i], xcoor[i]);
			xcoor[i]=(float) utm[0];
			ycoor[i]=(float) utm[1];		
		}
	}
	public void convertLL2RD(){
		for (int i=0;i<ncoor;i++){
			// Goes through UTM first, then converts that result to RD.
			double[] utm=UTM2RD.convertLatLong2UTM(ycoor[i], xcoor[i]);
			double[] rd=UTM2RD.convert2RD(utm[0],utm[1]);
			xcoor[i]=(float) rd[0];
			ycoor[i]=(float) rd[1];
		}
	}
	public void convertLL2WebMercator(){
		double[]xc=new double[ncoor];
		double[]yc=new double[ncoor];
		for (int i=0;i<ncoor;i++){
			xc[i] = xcoor[i];
			yc[i] = ycoor[i];
		}
	}
	
	public float[] getXcoor() {
		return xcoor;
	}

	public float[] getYcoor() {
		return ycoor;
	}
		
	public String getName() {
		return name;
	}
}
