/*
 * Reads, writes and converts stacks of gridded layers kept in a binary container. The container
 * holds an int layer count, each layer's name and RGB color, a float bounding rectangle, then one
 * block per layer with nx, ny, origin, cell size, undefined marker and the values column by
 * column. Text grids are first turned into .bin files, then create3DBIN and writeCustomlayers cut
 * a window from them and stack them in list order, clamping each layer against a running surface
 * kept in the first grid. The readers parse containers back, and the export methods turn their
 * layers into depth, thickness and mid-depth grids in SURFER, ARC or ZYCOR form. Most paths are
 * relative to the static modelPath, which merge3Dbin overwrites, while nfillfirst and nfillother
 * set hole-filling counts for convert2BinIrregular.
 */
package tno.geoenergy.data;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import tno.geoenergy.projection.UTM2RD;
import tno.geoenergy.util.AsciiStream;
import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

public class BinIO
{
	public static int getNfillfirst()
   {
	   return nfillfirst;
   }
	public static void setNfillfirst(int nfillfirst)
   {
	   BinIO.nfillfirst = nfillfirst;
   }
	public static int getNfillother()
   {
	   return nfillother;
   }
	public static void setNfillother(int nfillother)
   {
	   BinIO.nfillother = nfillother;
   }
	
	/**
	 * Passed as the first fillHoles argument for the first grid in convert2BinIrregular;
	 * nfillother is passed the same way for every later grid before it is resampled.
	 */
	public static int nfillfirst=0;
	public static int nfillother=2;
	
	
	/**
	 * Copies the index window of one stored grid file that covers mr, decimated by iresx and
	 * iresy, into buffer as one layer block. It also updates grid in place, so grid holds the
	 * running surface that the next layer is clamped against. The source file must have the same
	 * node layout as grid, because indices into grid.values also step through the file.
	 */
	public static void writeInsetofGrid(String modelPath, String GridName, Grid grid, MapRect mr, int iresx, int iresy, boolean depth,  ByteBufferHelper buffer    ) throws IOException
	{
		int ixMin = 0;
		int ixMax = grid.nx;
		int iyMin = 0;
		int iyMax = grid.ny;
		// getI and getJ turn the rectangle corners into node indices on grid at the requested
		// step; ixMax and iyMax act as exclusive loop bounds below.
		ixMin = MapRect.getI(mr.getXymin().x, grid.originx, grid.dx, grid.nx, iresx);
		ixMax = MapRect.getI(mr.getXymax().x, grid.originx, grid.dx, grid.nx, iresx);
		iyMin = MapRect.getJ(mr.getXymin().y, grid.originy, grid.dy, grid.ny, iresy);
		iyMax = MapRect.getJ(mr.getXymax().y, grid.originy, grid.dy, grid.ny, iresy);
		
		
		// Window size in source nodes. The written block declares nx/iresx columns, which equals
		// the number of columns the loop writes only when nx is a multiple of iresx; the same
		// holds for ny.
		int nx =  (ixMax - ixMin) ;
		int ny =  (iyMax - iyMin) ;
		

		FileInputStream is = new FileInputStream(modelPath+"/"+GridName);
		FileChannel channel = is.getChannel();

		ByteBufferHelper bufin = new ByteBufferHelper(channel);
		bufin.clearread();
		// The file's own header is read to move past it and to get its undefined marker gunknown;
		// the block header below is built from grid instead.
		int gnx = bufin.getInt();
		int gny = bufin.getInt();
		float gorx = bufin.getFloat();
		float gory = bufin.getFloat();
		float gdx = bufin.getFloat();
		float gdy = bufin.getFloat();
		float gunknown = bufin.getFloat();
		
		// Block header: decimated node counts, origin moved to the first kept node, cell size
		// multiplied by the step, and grid's undefined marker. Example: originx 1000, dx 100,
		// ixMin 5, iresx 2 give origin 1500 and cell size 200.
		buffer.putInt(nx/iresx);
		buffer.putInt(ny/iresy);
		buffer.putFloat(grid.originx+ixMin*grid.dx);
		buffer.putFloat(grid.originy+iyMin*grid.dy);
		buffer.putFloat(grid.dx*iresx);
		buffer.putFloat(grid.dy*iresy);
		buffer.putFloat(grid.unknown);

		
	
		float value=0;
		// Values are stored column by column (all iy for one ix), so skipping ixMin*gny floats
		// jumps to the first column of the window.
		bufin.skipFloat(ixMin*gny); 
     	boolean defined = true;
     	
     	// A name containing THICKINPUT marks a layer stored as thickness, which is added to or
     	// subtracted from the running surface instead of being taken as a surface.
     	boolean isthickness = (GridName.contains("THICKINPUT")) ;
		for (int ix = ixMin; ix<ixMax; ix += iresx)
		{
			// Each column is read from iyMin. With the reads, the iresy-1 skips and the trailing
			// gny-iyMax skip, the read position lands on the next column start when (iyMax-iyMin)
			// is a multiple of iresy.
			bufin.skipFloat(iyMin);
	
			for (int iy = iyMin; iy<iyMax; iy += iresy)
			{
				
				value = bufin.getFloat();

					// Nodes undefined in the running grid stay undefined in the output and leave
					// grid unchanged.
					if (!grid.defined(ix,iy)) 
				{
					buffer.putFloat(grid.unknown); 
				}
				else
				{
						// In depth mode a layer may not rise above the one before it: the larger
						// of the file value and the running value wins, and its negation is
						// written. Example: running 100 and file 90 write -100; a thickness value
						// 20 on running 100 writes -120.
						if (depth) // negative value... 
						{
							
							
							// An undefined file value falls back to the running value, so the
							// layer follows the one above where it has no data.
							if (!Grid.defined(value, gunknown))
							{
							   value = grid.values[ix][iy]; 	
							}
							else
							{
								if (isthickness) value = grid.values[ix][iy] + value; 
								value = Math.max(value, grid.values[ix][iy]);   
							}
							buffer.putFloat(-value); 
							// Storing the clamped value makes it the reference for the next layer
							// written through the same grid.
							grid.values[ix][iy] = value;	
						}
						else
						{
							// Without depth the rule is mirrored: thickness is subtracted, the
							// smaller value wins and the sign is kept. Example: running -100 and
							// file -90 write -100.
							if (!Grid.defined(value, gunknown))
							{
							   value = grid.values[ix][iy]; 	
							}
							else
							{
								if (isthickness) value = grid.values[ix][iy] - value; 
								value = Math.min(value, grid.values[ix][iy]);   
							}
							
							buffer.putFloat(value); 
							grid.values[ix][iy] = value;	
						}
		
				}

				
				 if (iresy>1)  bufin.skipFloat(iresy-1); 
				
			}
			// Skip the rest of this column below the window.
			bufin.skipFloat(gny-iyMax); 
			
			// Skip the whole columns that the x step leaves out.
			if (iresx>1)  bufin.skipFloat((iresx-1)*gny); 
			
		}

		// flipwrite runs once per layer, after the whole block has been put into buffer.
		buffer.flipwrite();
		

		if (channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	// writes a set of grids to a single output file
	// modelname - merged grid
	// grids - selected grids to merge
	// ModelPath - directory where grids are located
	// xmin, xmax, ymin, ymax bounding box for output
	// res output resolution
	//
	public static boolean writeCustomlayers(String modelname, ColoredObject[] grids, String modelPath, float xMin, float xMax, float yMin, float yMax, float res, boolean depth ) throws FileNotFoundException, IOException
	{
		 // The output file is created before any check, so it exists even when the method later
		 // returns false.
		 File output = new File(modelPath+"/"+modelname);
		 FileOutputStream outputStream = new FileOutputStream(output);
		 FileChannel channel = outputStream.getChannel();
		 ByteBufferHelper buffer = new ByteBufferHelper(channel);
		
		// Container header order: layer count, then each name with its color, then the rectangle;
		// layer blocks follow.
		buffer.putInt(grids.length);
		
	
		// The first listed grid supplies the geometry for every layer and is also the running
		// surface that writeInsetofGrid mutates, so list order is the stacking order.
		Grid shrinkgrid = Grid.readBinGrid(modelPath+"/"+(String)grids[0].object);
		 MapRect mr = new MapRect(xMin, yMin, xMax, yMax);
		 // target mr: needs to fit on the grid...
		 mr.shrink2Grid(shrinkgrid, res);
	
 
		// Looks for at least one defined node inside the snapped rectangle; without one the method
		// returns false before names, rectangle or blocks go into the buffer.
		boolean ok=false;
		for(int i=0;i<shrinkgrid.nx;i++)
		{
			for(int j=0 ; j<shrinkgrid.ny;j++)
			{
				float x = shrinkgrid.getx(i); 
				float y = shrinkgrid.gety(j); 
				 
				if (x>=mr.getXymin().x&&y>=mr.getXymin().y&&x<=mr.getXymax().x&&y<=mr.getXymax().y &&shrinkgrid.defined(i, j) ) 
				{
					ok=true;
				}
			}
		}
			
		// NO GRID FOUND, RETURN... 
		if (!ok) return ok;
		
		
		ok=true;
		for (int i = 0; i < grids.length; i++)
		{
			// Each ColoredObject must carry the grid file name as a String in object and a Color
			// in color, or the casts fail.
			String s = (String)grids[i].object;
			buffer.putString(s);
		    Color c = (Color) grids[i].color;
		     buffer.putInt(c.getRGB() );	
		}	 

		 // The rectangle is stored after shrink2Grid, so readers see the snapped area rather than
		 // the requested one.
		 buffer.putFloat(mr.getXymin().x); 
		   buffer.putFloat(mr.getXymin().y); 
		   buffer.putFloat(mr.getXymax().x);
		   buffer.putFloat(mr.getXymax().y); 
		 
		   buffer.flipwrite();
		   
		   
		   // Step in source nodes per output node, rounded. Example: res 200 and dx 100 give 2, so
		   // every second node is kept; res 250 gives round(2.5) = 3.
		   int iresx = Math.round(res/shrinkgrid.dx);
		   int iresy = Math.round(res/shrinkgrid.dy);
		   for (int i = 0; i < grids.length; i++)
			{
				String gridname = (String)grids[i].object;
			
		 
				// Each call reads one grid file and appends its block; the shared shrinkgrid
				// carries the clamped surface from one layer to the next.
				writeInsetofGrid(modelPath, gridname, shrinkgrid, mr, iresx,  iresy, depth,   buffer); 
			}	
		   if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		 return ok;
	}


	
	
	

	
	
	// gridsdefinition: file where information on which grids and color scheme is given
	// gmodelname
	// xMin, xMax, yMin, yMax are written to bin file to be the active user area used for
	//       calculations
	// res: resolution of output bin in m
	
	public static boolean create3DBIN(String modelname,  String gridsdefinition, String modelPath, float xMin, float xMax, float yMin, float yMax, float res ) throws FileNotFoundException, IOException
	{
	
	 
		
		File file = new File(modelPath+"/"+gridsdefinition);
		InputStream inputStream =  new FileInputStream( file );
		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);

		// Definition file layout: layer count, depth flag, then for each layer a file name and its
		// red, green and blue values.
		int ngrids = Math.round( ast.readFloat());
		int DEPTH = Math.round( ast.readFloat());
		ColoredObject[] grids = new ColoredObject[ngrids];
		for (int i=0;i<ngrids;i++)
		{
			 String name = ast.readString();
			 int r = Math.round( ast.readFloat());
			 int g= Math.round( ast.readFloat());
			 int b = Math.round( ast.readFloat());

			 // Color needs each component in 0..255 and throws IllegalArgumentException otherwise.
			 grids[i] = new ColoredObject(name, new Color(r,g,b));
		}
	
		// Only a flag of 1 selects depth mode; any other value, such as 0 or -1, stacks with the
		// smaller-value rule.
		return writeCustomlayers( modelname,  grids,  modelPath,  xMin,  xMax,  yMin,  yMax,  res, DEPTH==1 );
	 
	}


	
	
	/**
	 * Merges several containers with matching layer lists. For each layer index, the layers of all
	 * files are combined onto a master grid spanning the given bounds, and each merged layer is
	 * written as a .bin in modelPath. writeCustomlayers then stacks those into outputbin. fbin and
	 * imode are indexed by file, ithick by layer, and errors are printed rather than thrown.
	 */
	public static void merge3Dbin(String [] fbin, int[] imode, int[] ithick, String outputbin, String modelPath, float xmin, float xmax, float ymin, float ymax, float distance_error )
	{
		// Replaces the shared static modelPath, which later calls such as the depth exports also
		// read.
		BinIO.modelPath = modelPath;
		int nbin = fbin.length;
		ColoredObject[][] co = null;
		int ngrids = 0;
		
		
		int niter_fillholes=3000;
		for (int i=0;i<fbin.length; i++)
		{
			
			// read
			
			 File f = new File(modelPath+"/"+fbin[i]);
			 ColoredObject[] coread = BinIO.readCustomlayers(f);
			 // The first file fixes the layer count; each file's array then becomes its row, so a
			 // row's length is that file's own layer count.
			 if (co==null)
			 {
				 ngrids = coread.length;
				 co = new ColoredObject[fbin.length][ngrids];
			 }
			 if (co!=null)
			 {
				 if (coread.length<ngrids)
				 {
					 co[i] = new ColoredObject[ngrids];
					 for (int ic=0;ic<coread.length; ic++)
					 {
					 }
				 }
				 co[i] = coread;
			 }
		}
		// The cell size of the first layer of the first file sets the master resolution for every
		// merged layer.
		Grid g = (Grid)co[0][0].getGrid();
		float res = g.dx;
		
	
		ColoredObject[] co_result = new ColoredObject[ngrids];
	

		// create master
		int nx = (int) (Math.round((xmax-xmin)/res)+1);
		int ny = (int) (Math.round((ymax-ymin)/res)+1);
		float unknown=-999999;
		// The master has nodes on both edges: xmin 0, xmax 1000 and res 250 give round(4)+1 = 5
		// columns. Its undefined marker is -999999.
		Grid master = new Grid(xmin,	ymin, 0, res, res, nx, ny, unknown);
		// Result names and colors come from the first file's layers; master's name is reset on
		// each pass only to produce that name string.
		for (int i=0;i<ngrids;i++)
		{
		  Color color = co[0][i].getColor();
		  master.setFileName(co[0][i].getGrid().getFileName());
		  co_result[i] = new ColoredObject(master.getFileName(),color);
		}
		
		// mask keeps each file's first layer so deeper layers from that file are cut to its
		// extent; allmask is the merged first layer and prev the merged layer above the current
		// one.
		Grid [] mask = new Grid[nbin];
		Grid allmask = null;
		Grid prev=null;

		for (int j=0; j<ngrids;j++)
		{
			boolean filledholes=false;
			
			Grid gmerge = new Grid(master);
			for (int i=0;i<nbin; i++)
			{
				if (co[i].length>j)
				{
					Grid gin = co[i][j].getGrid();
					
					// Layer 0 of a file is stored before its deeper layers are masked with it, so
					// j must run in increasing order.
					if (j==0) mask[i] = gin;
					if (j>0) gin.mask(mask[i]);
					
					// concat combines this file's layer into gmerge using the file's mode and the
					// tolerance distance_error.
					gmerge.concat( gin ,  imode[i],  distance_error);
					
				}
				else if (ithick!=null && ithick[j]!=0)
				{
					// For a file that lacks layer j, ithick[j] chooses how gaps are closed, at
					// most once per layer. Mode 1 fills holes in the surface itself; mode 2 fills
					// holes in the difference to the layer above and adds that layer back. In both
					// modes the result is masked by the merged first layer.
					if (ithick[j]==1)
					{
					  if (!filledholes)
					  {
					    System.out.println("filling holes");
					    gmerge.fillHoles(niter_fillholes, niter_fillholes );
					    // don't extent outside envelope
					    gmerge.mask(allmask);
					    filledholes=true;
					  }
					}
					else if (ithick[j]==2)
					{
					  if (filledholes==false)
					  {
						  // subtract "prev", fill holes, add "prev" back
						  gmerge.add(prev, -1);
						  System.out.println("filling holes");
						    gmerge.fillHoles(niter_fillholes, niter_fillholes );
						    // don't extent outside envelope
						    gmerge.mask(allmask);
						    gmerge.add(prev, 1);
						  filledholes=true;
					  }
					  
					}
					
				}
			}
			// The merged first layer becomes the envelope for later hole filling, and each merged
			// layer becomes prev for the next.
			if (j==0) allmask = gmerge;
			prev = gmerge;
			

			
			// write intermediate result
			try
			{
				// Written as the first file's layer name without extension plus .bin;
				// writeCustomlayers below reads layers by name from the same directory.
				gmerge.writeBinGrid(BinIO.modelPath+"/"+co[0][j].getGrid().getFileNameNoExtension()+".bin");
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		
		
		
		
		
		try
		{
			// depth is false, so the merged layers are stacked with the smaller-value clamp.
			BinIO.writeCustomlayers(outputbin, co_result,modelPath, xmin, xmax,  ymin,  ymax, res, false);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Exports a container in modelPath as separate grids in the bin file's directory. The first
	 * layer is written as _TOP, each other layer as depth (_TVDSS or _TVD), and the thickness
	 * between consecutive layers as _THICK3DBIN. Layer i-1 is written during the pass for layer i,
	 * so the last layer contributes only as the base of the final thickness.
	 */
	public static void bin3DgetDepthFromSurface(String binname, String dataformat, boolean TVDSS, boolean clipdepth, int  nfillclean, float  cleanmatch, String thickgridsdir) 
	{
		  
		
		 File f = new File(modelPath+"/"+binname);
		FileInputStream is = null;
		 FileChannel channel = null;
		  // Thickness magnitudes up to this value count as zero when clipdepth is set.
		  float TINY = 0.001f;
	 
		try
		{
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();
			Grid g;
			
			Grid gold=null;
 
			Grid gtop=null;
			String[] gridnames = new String[n];
			
			// Header pass: names are kept in order and the first one also names gtop; colors are
			// read only to advance the buffer.
			for (int i = 0; i < n; i++)
			{
				 String fileName = buffer.getString();
			
				 if (i==0)
				 {
					 gtop = new Grid();
					 gtop.setFileName(fileName);
				 }
		
				gridnames[i]=fileName;
		     
				Color c = new Color(buffer.getInt());
			}

			// The rectangle floats are read only to reach the layer blocks.
			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
	
 
			for (int i = 0; i < n; i++)
			{
				if (i!=0)
				{
					g = new Grid();
				    read(g,   buffer);
				    
				    g.setFileName(gridnames[i]);
				    // A THICKINPUT layer already stores thickness, so its value is copied instead
				    // of differenced.
				    boolean thickinput = (gridnames[i].contains("THICKINPUT")) ;
				    Grid gthick = new Grid(g);
				   
				   for (int ii=0;ii< g.nx; ii++)
				   {
					   for (int jj=0;jj< g.ny; jj++)
					   {
						   // Only nodes defined in the current layer, the top and the layer above
						   // change; elsewhere gold keeps its stored value and gthick keeps the
						   // value copied from g.
						   if (g.defined(ii, jj)&&gtop.defined(ii,jj)&&gold.defined(ii, jj) )
						   {
							   if (!thickinput)
							   {
							     // Thickness is the drop from the layer above to this one.
							     // Example: above -100 and current -150 give 50.
							     gthick.values[ii][jj] = -(g.values[ii][jj] - gold.values[ii][jj]);
							   }
							   else
							   {
								   // output thickness already available, read from file
								   gthick.values[ii][jj] = g.values[ii][jj];
							   }
						     								   
							   // With clipdepth, a thickness whose magnitude is at most 0.001
							   // removes the node from both the depth and the thickness output.
							   if (clipdepth&&!(Math.abs(gthick.values[ii][jj] )>TINY))
							   {
								   gold.values[ii][jj] = gold.unknown;
								   gthick.values[ii][jj]= gold.unknown;
							   }
							   else
							   {
								   // TVDSS gives the positive depth of the layer above; otherwise
								   // depth is measured down from the top layer. Example: above
								   // -100 and top -10 give 100 as TVDSS and 90 as TVD.
								   if (TVDSS)
								   {
								     gold.values[ii][jj] = -gold.values[ii][jj];
								   }
								   else
								   {
								     gold.values[ii][jj] = -(gold.values[ii][jj] - gtop.values[ii][jj]);
								   }
							   }
						   }
					   }
				   }
				   String ext;
				   // The output extension follows the format name; unrecognised names get
				   // .notknown.
				   if (dataformat.equals("SURFER"))
				     ext=".grd";
				   else if (dataformat.equals("ARC"))
					   ext=".asc";
				   else if (dataformat.equals("ZYCOR"))
					   ext=".dat";
				   else
					   ext=".notknown";
				   
				    
				   // gold holds layer i-1, so it takes that layer's name before the suffix is
				   // added.
				   gold.setFileName(gridnames[i-1] );
				   System.out.println("grid "+gridnames[i-1]+" grid number "+i);
				   
				   
				   
				   System.out.println("writing "+gold.getFileName());
				   
				   if (TVDSS)
				     gold.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gold.getFileNameNoExtension()+"_TVDSS"+ext);
				   else
					   
					   gold.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gold.getFileNameNoExtension()+"_TVD"+ext);
		
				   gold.setDataFormat( dataformat );
		   
	
				   gthick.setDataFormat( dataformat );
				   String thickname = gthick.getFileNameNoExtension();
				   gthick.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gthick.getFileNameNoExtension()+"_THICK3DBIN"+ext);
	
					try
					{
						gold.write();
						
						
						// When nfillclean is positive, gthick first goes through
						// fillParticularValues with cleanmatch and nfillclean, then through
						// takemin if thickgridsdir is given.
						if (nfillclean>0)
						{
							gthick.fillParticularValues(cleanmatch, nfillclean);
						    if (thickgridsdir!=null)
						    {
						    	takemin(gthick, thickname, f, thickgridsdir);
						    }
						}
						gthick.write();
						
			
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// An unmodified copy of the current layer becomes the layer above for the next
					// pass, since gold's own values were turned into depth.
					gold= new Grid(g);
				}
				else
				{
					 // The first block fills gtop, which is written as _TOP and copied into gold
					 // as the first reference layer.
					 read(gtop, buffer);
					
					 String ext;
					   if (dataformat.equals("SURFER"))
					     ext=".grd";
					   else if (dataformat.equals("ARC"))
						   ext=".asc";
					   else if (dataformat.equals("ZYCOR"))
						   ext=".dat";
					   else
						   ext=".notknown";
					   
					 
					 
					 gtop.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gtop.getFileNameNoExtension()+"_TOP"+ext);
					 gtop.setDataFormat( dataformat);
					 System.out.println("writing "+gtop.getFileName());
					 try
						{
							gtop.write();
							
				
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					 gold = new Grid(gtop);
				}
			}
			
			
			
		
		 
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Exports every layer of a container in modelPath on its own, including the first: stored
	 * values for _TVD, sign-flipped values for _TVDSS. There is no differencing against the top
	 * layer and no thickness output.
	 */
	public static void bin3DgetDepthFromSurfaceNEW(String binname, String dataformat, boolean TVDSS, boolean clipdepth, int  nfillclean, float  cleanmatch, String thickgridsdir) 
	{
		  
		
		 File f = new File(modelPath+"/"+binname);
		FileInputStream is = null;
		 FileChannel channel = null;
		  float TINY = 0.001f;
	 
		try
		{
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();
			Grid g;
			
			Grid gold=null;
 
			Grid gtop=null;
			String[] gridnames = new String[n];
			
			for (int i = 0; i < n; i++)
			{
				 String fileName = buffer.getString();
			
				 if (i==0)
				 {
					 gtop = new Grid();
					 gtop.setFileName(fileName);
				 }
		
				gridnames[i]=fileName;
		     
				Color c = new Color(buffer.getInt());
			}

			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
	
 
			for (int i = 0; i < n; i++)
			{
				
				g = new Grid();
			    read(g,   buffer);
			    
			    // scale(-1) is applied before writing, so only the TVDSS variant differs from the
			    // stored values.
			    if (TVDSS) g.scale(-1);
			    
			    g.setFileName(gridnames[i]);
			    g.setDataFormat(dataformat);
			    
			    String ext;
				   if (dataformat.equals("SURFER"))
				     ext=".grd";
				   else if (dataformat.equals("ARC"))
					   ext=".asc";
				   else if (dataformat.equals("ZYCOR"))
					   ext=".dat";
				   else
					   ext=".notknown";
			   
			    // The logged name is the stored one; the output path is set just after.
			    System.out.println("writing "+g.getFileName());
				   
				   if (TVDSS)
				     g.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + g.getFileNameNoExtension()+"_TVDSS"+ext);
				   else
					   
					   g.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + g.getFileNameNoExtension()+"_TVD"+ext);
		    
				
			    
			    
		   
					try
					{
						g.write();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
			}
			
			
			
		
		 
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Caps a thickness grid by a reference ARC grid from thickgridsdir beside the bin file. A file
	 * matches when the part of its name between the last underscore and the last dot, lowercased
	 * and followed by _bot, occurs in thickname; the first match in listing order wins. Example:
	 * top_Unit.asc gives unit_bot. Each defined cell keeps the smaller of its value and the
	 * reference value sampled at its x, y, when that sample is defined.
	 */
	private static void takemin(Grid gthick, String thickname, File f, String thickgridsdir )
	{
		String dir = f.getParent()+"/"+thickgridsdir;
		String[] files = dirlist(dir);
		int imatch=-1;
		File fnew=null;
		// find the first file whose name suffix matches "<suffix>_bot" in the thickness grid name
		for (int i=0;i<files.length; i++)
		{
		  // fnew stops changing once a match is found, so after the loop it still names the
		  // matched file.
		  if (imatch==-1)	
		  {
		    fnew = new File(files[i]);
		    
		    String fname = fnew.getName();
		    String fmatch = fname.substring(fname.lastIndexOf("_")+1, fname.lastIndexOf(".") ) ;
		    if (thickname.indexOf( fmatch.toLowerCase()+"_bot")>=0  )
		    {
		      imatch=i;	
		    }
		  }
		}
		
		if (imatch>=0)
		{
			System.out.println(" correcting "+thickname+" with grid "+fnew.getName());
			try
			{
			// A failure to load the reference grid is printed and leaves gthick unchanged.
			Grid g = new Grid(1,1,1,"ARC", dir+"/"+fnew.getName());
			
			for(int i=0;i<gthick.nx;i++)
			{
				for(int j=0;j<gthick.ny;j++)
				{
					float x = gthick.getx(i);
					float y = gthick.gety(j);
					
					if (gthick.defined(i, j) )
					{
						float v0 = gthick.values[i][j];
						float v1 = g.getValueAtxy(x, y);
						
						// new thickness = min(old thickness, new thickness)
						if (g.defined(v1) && v1< v0)
						{
							gthick.values[i][j] = v1;
						}
					}
				}
			}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (ProcessException e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns bare entry names, not paths, or an empty array when the path is not a readable
	 * directory, so callers can loop without a null check.
	 */
	private static String [] dirlist(String directory)
	{
		 File dir = new File(directory);
		 String[] chld = dir.list();
		if (chld == null) {
			System.out.println("BINIO Specified directory does not exist or is not a directory.");
			System.out.println(directory);
			return new String[0];
		}
		return chld;
	}

	/**
	 * Converts each listed .bin grid back to text. The listed name's extension is replaced by .bin
	 * to read and by .asc to write, whatever format is requested. A failure on one grid is printed
	 * and the loop continues.
	 */
	public static void convertBin2orig( String gridsdefinition, String format, String modelPath ) throws FileNotFoundException, IOException 
	{
			File file = new File(modelPath+"/"+gridsdefinition);
			InputStream inputStream =  new FileInputStream( file );
			AsciiStream ast = new AsciiStream(inputStream, 4098);
			ast.setSkipType(1);

			int ngrids = Math.round( ast.readFloat());
			// The second number is read only to reach the names.
			int DEPTH = Math.round( ast.readFloat());
			
			for (int i = 0; i < ngrids; i++)
			{
				 String gridname = ast.readString();
				 try
				 {
					 int index = gridname.lastIndexOf(".");
					 if (index>=0)  gridname = gridname.substring(0,index);
					 Grid g = Grid.readBinGrid(modelPath + "/" + gridname+".bin");
					 g.setDataFormat(format);
					 g.setFileName(modelPath + "/" +gridname+".asc");
					 g.write();
				 }
				 catch (ProcessException e)
				 {
					 e.printStackTrace();  
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();  
				 }
			}
		

	}

	/**
	 * Reads each listed grid in the given format and writes it as its name without extension plus
	 * .bin in modelPath. A ProcessException skips that grid, while an IOException from writing
	 * leaves the method.
	 */
	public static void convert2Bin( String gridsdefinition, String format, String modelPath ) throws FileNotFoundException, IOException 
	{

			File file = new File(modelPath+"/"+gridsdefinition);
			InputStream inputStream =  new FileInputStream( file );
			AsciiStream ast = new AsciiStream(inputStream, 4098);
			ast.setSkipType(1);

			int ngrids = Math.round( ast.readFloat());
			int DEPTH = Math.round( ast.readFloat());
			
			for (int i = 0; i < ngrids; i++)
			{
				 String gridname = ast.readString();
				 try
				 {
					 Grid g = new Grid(1, 1, 1, format, modelPath + "/" + gridname);
				 
					 int index = gridname.lastIndexOf(".");
					 if (index>=0)  gridname = gridname.substring(0,index);
					 g.writeBinGrid(modelPath + "/" + gridname+".bin");
				 }
				 catch (ProcessException e)
				 {
					 e.printStackTrace();  
				 }
			}
		

	}
	
	/**
	 * Resamples each listed .bin grid onto one regular grid in the coordinates returned by
	 * UTM2RD.convert2RD and writes it as .binRD. The target geometry comes only from the first
	 * grid: its four corners are transformed, their bounding box is padded by one cell on the low
	 * side, and every grid is sampled on that template.
	 */
	public static void convertBin2RD( String gridsdefinition, String format, String modelPath ) throws FileNotFoundException, IOException 
	{
			File file = new File(modelPath+"/"+gridsdefinition);
			InputStream inputStream =  new FileInputStream( file );
			AsciiStream ast = new AsciiStream(inputStream, 4098);
			ast.setSkipType(1);

			int ngrids = Math.round( ast.readFloat());
			int DEPTH = Math.round( ast.readFloat());
			float minx=1e30f;
			float maxx=-1e30f;
			float miny=1e30f;
			float maxy=-1e30f;
			Grid gtemplate = new Grid();
			for (int i = 0; i < ngrids; i++)
			{
				 String gridname = ast.readString();
 
					 Grid g = Grid.readBinGrid(modelPath + "/" + gridname);
					 if (i==0)
					 {
						 // find extremes 1 grid
						 double[] xyRD = UTM2RD.convert2RD((double)g.xlow, (double)g.ylow);

						 if (xyRD[0]<minx) minx = (float) xyRD[0]; 
						 if (xyRD[0]>maxx) maxx = (float) xyRD[0]; 
						 
						 if (xyRD[1]<miny) miny = (float) xyRD[1]; 
						 if (xyRD[1]>maxy) maxy = (float) xyRD[1]; 
						 
						 
						 xyRD = UTM2RD.convert2RD((double)g.xhigh, (double)g.ylow);
						 if (xyRD[0]<minx) minx = (float) xyRD[0]; 
						 if (xyRD[0]>maxx) maxx = (float) xyRD[0]; 
						 if (xyRD[1]<miny) miny = (float) xyRD[1]; 
						 if (xyRD[1]>maxy) maxy = (float) xyRD[1]; 

						 xyRD = UTM2RD.convert2RD((double)g.xhigh, (double)g.yhigh);
						 if (xyRD[0]<minx) minx = (float) xyRD[0]; 
						 if (xyRD[0]>maxx) maxx = (float) xyRD[0]; 
						 if (xyRD[1]<miny) miny = (float) xyRD[1]; 
						 if (xyRD[1]>maxy) maxy = (float) xyRD[1]; 

						 xyRD = UTM2RD.convert2RD((double)g.xlow, (double)g.yhigh);
						 if (xyRD[0]<minx) minx = (float) xyRD[0]; 
						 if (xyRD[0]>maxx) maxx = (float) xyRD[0]; 
						 if (xyRD[1]<miny) miny = (float) xyRD[1]; 
						 if (xyRD[1]>maxy) maxy = (float) xyRD[1]; 
						 
						 gtemplate = new Grid();
						 
						 // The origin is one cell below the transformed minimum, and the count
						 // reaches past the maximum. Example: minx 1000, maxx 2000, dx 100 give
						 // origin 900 and nx int(11)+1 = 12.
						 gtemplate.originx = minx-g.dx;
						 gtemplate.originy = miny-g.dy;
						 int nx =  (int) ((maxx-gtemplate.originx)/g.dx)+1;
						 int ny =  (int) ((maxy-gtemplate.originy)/g.dy)+1;
						 gtemplate.values = new float[nx][ny];
						 gtemplate.nx = nx;
						 gtemplate.ny = ny;
						 gtemplate.unknown = g.unknown;
						 
						 for (int ii=0; ii<gtemplate.nx; ii++)
						 {
							 for (int jj=0; jj<gtemplate.ny; jj++)
							 {
								 gtemplate.values[ii][jj] = gtemplate.unknown;
							 }
						 }
						 
					 }
					 
					 int index = gridname.lastIndexOf(".");
					 if (index>=0)  gridname = gridname.substring(0,index);
					 
					 Grid gnew = new Grid(gtemplate);
					 for (int ii=0; ii<gnew.nx; ii++)
					 {
						 
						 for (int jj=0; jj<gnew.ny; jj++)
						 {
							 double xRD = gnew.getx(ii);
							 double yRD = gnew.gety(jj);
							 
							 // Each template node is mapped back with convert2UTM and the source
							 // is sampled there, so every template node gets exactly one sample.
							 double[] xyUTM = UTM2RD.convert2UTM(xRD, yRD);
							 
							 gnew.values[ii][jj] = g.getValueAtxy( (float)xyUTM[0],  (float)xyUTM[1]);
 						 }
					 }
					 
					 
					 gnew.writeBinGrid(modelPath + "/" + gridname+".binRD");
				 
			}
		

	}

	
	/**
	 * Brings a list of text grids onto the geometry of the first one and derives layer
	 * thicknesses. The first grid becomes guide and is written as .bin; each later grid is
	 * resampled onto guide and written as .bin and SURFER .grd. The difference between consecutive
	 * resampled layers is written as _THICKINPUT in .bin, .grd and .asc. All working grids share
	 * guide's node layout, so they are compared index by index.
	 */
	public static void convert2BinIrregular( String gridsdefinition, String format, String modelPath ) throws FileNotFoundException, IOException 
	{

			File file = new File(modelPath+"/"+gridsdefinition);
			InputStream inputStream =  new FileInputStream( file );
			AsciiStream ast = new AsciiStream(inputStream, 4098);
			ast.setSkipType(1);

			int ngrids = Math.round( ast.readFloat());
			int DEPTH = Math.round( ast.readFloat());
			
			Grid guide = null;
			Grid gmask = null;
			Grid gout = null;
			Grid gprev = null;
			
			float val = 0;
			for (int i = 0; i < ngrids; i++)
			{
				 String gridname = ast.readString();
				 
				 System.out.println("grid input "+gridname);
			  
					 // The extension overrides the format argument, and the choice carries over to
					 // later names without a known extension.
					 if (gridname.endsWith("asc")||gridname.endsWith("ASC")) format = "ARC";
					 if (gridname.endsWith("dat")||gridname.endsWith("DAT")) format = "ZYCOR";
					 if (gridname.endsWith("grd")||gridname.endsWith("GRD")) format = "SURFER";
				 
				 try
				 {
					 
					 Grid g;
					 // A flag of -1 marks depth input: the grid is negated in memory and a copy is
					 // written as INPUT plus its name, in the same format, before further use.
					 if (DEPTH==-1)
					 {
						 // if input grid is depth, write negative grid to "INPUT" grid
						 g = new Grid(1, 1, 1, format, modelPath + "/" + gridname);
						 g.scale(-1);
						 g.setFileName(modelPath + "/INPUT" + gridname);
						   try
						   {
							   g.write();
						   }
						   catch (Exception e)
						   {
								e.printStackTrace();  
						   }
					 }
					 else
					 {
						   g = new Grid(1, 1, 1, format, modelPath + "/" + gridname);
					 }
						   
						   
						   
					
					 int index = gridname.lastIndexOf(".");
					 if (index>=0)  gridname = gridname.substring(0,index);
					 
					 // The first grid is hole-filled with nfillfirst passes and fixes the
					 // geometry; gmask starts all undefined with guide's layout.
					 if (i==0)
					 {
						 guide = g;
						 guide.fillHoles(nfillfirst, 0);
						 gmask = new Grid(guide);
						 for (int ii=0;ii<gmask.nx;ii++)
						 {
							 for (int jj=0;jj<gmask.ny;jj++)
							 {
								 gmask.values[ii][jj] = gmask.unknown;
							 }
						 } 
					     g.writeBinGrid(modelPath + "/" + gridname+".bin");
					 }
					 else
					 {
						 // Later grids are hole-filled with nfillother passes and then sampled at
						 // guide's nodes.
						 g.fillHoles(nfillother, 0);
						  gout = new Grid(guide);
						 System.out.println(" processing resampling of nx "+gout.nx+" - ny  "+gout.ny);
						 for (int ii=0;ii<gout.nx;ii++)
						 { 
							 if (ii%10==0) System.out.print(" .. "+ii+".."); 
							 for (int jj=0;jj<gout.ny;jj++)
							 {
								 val = g.getValueAtxy(gout.getx(ii), gout.gety(jj)); 
								 
								 gout.values[ii][jj] = gout.unknown; 
								 
								 if (g.defined(val))
								 {
									 gout.values[ii][jj] = val;
									 if (guide.defined(ii,jj))
									 {
									   
									    // A node gets 1 in gmask where this layer is lower than
									    // the guide; flagged nodes stay flagged for later layers.
									    if (val<guide.values[ii][jj]) gmask.values[ii][jj]=1;
									 }
								 }
							 }
						 }
						 System.out.println();
						   gout.writeBinGrid(modelPath + "/" + gridname+".bin");  
						   
						   gout.setFileName(modelPath + "/" +gridname+".grd");
						   gout.setDataFormat( "SURFER");
						   try
						   {
							   gout.write();
							   
						   }
						   catch (Exception e)
						   {
								e.printStackTrace();  
						   }

					 }
					 
				
				 }
				 catch (ProcessException e)
				 {
					 e.printStackTrace();  
				 }
				 
				 // Difference is previous layer minus current. Example: previous -100 and current
				 // -130 give 30; a difference under 0.001 in magnitude becomes undefined. Nodes
				 // where either layer is undefined keep the previous layer's value.
				 float TINY = 0.001f;
				 if ( i>0 ) 
				 {
					  // calculate delta-grid
					   for (int ii=0;ii<gout.nx;ii++)
					   {
						   for (int jj=0;jj<gout.ny;jj++)
						   {
							   if ( gprev.defined(ii,jj)&& gout.defined(ii,jj))
							   {
								   if (Math.abs(gprev.values[ii][jj] -  gout.values[ii][jj]  )>=TINY) // small rounding error cleanup...
								   {
								      gprev.values[ii][jj] = gprev.values[ii][jj] -  gout.values[ii][jj]  ;
								   }
								   else
								   {
									   gprev.values[ii][jj] = gprev.unknown;
								   }
							   }
						   }
					   }
					   
					   
					   
				   // Named after the current, lower layer and written in three forms.
				   gprev.writeBinGrid(modelPath + "/" + gridname+"_THICKINPUT.bin");
			      
				   gprev.setFileName(modelPath + "/" +gridname+"_THICKINPUT.grd");
				   gprev.setDataFormat( "SURFER");
				   try
				   {
					   gprev.write();
				   }
				   catch (Exception e)
				   {
						e.printStackTrace();  
				   }
				   

				   gprev.setDataFormat( "ARC");
				   gprev.setFileName(modelPath + "/" +gridname+"_THICKINPUT.asc");
				   try
				   {
					   gprev.write();
				   }
				   catch (Exception e)
				   {
						e.printStackTrace();  
				   }
				   
				 }
				 // A copy of this layer becomes the previous one for the next difference.
				 if (i==0)
				 {
					 gprev = new Grid(guide);
				 }
				 else
				 {
					 gprev = new Grid(gout);
				 }
			}
			
			   // gmask is written once, after all layers, and shows every node where some later
			   // layer fell below the guide.
			   gmask.setFileName(modelPath + "/gmask.grd");
			   gmask.setDataFormat( "SURFER");
			   try
			   {
				   gmask.write();
			   }
			   catch (Exception e)
			   {
					e.printStackTrace();  
			   }
		
	}
	   

	
	
	/**
	 * Rewrites every listed .bin grid in place, running fillHoles(100, 0) on all but the first; a
	 * load or write error stops the loop and is printed.
	 */
	private static void extendbingrids_notseabed( String gridsdefinition,  String modelPath  )
	{
		
		File file = new File(modelPath+"/"+gridsdefinition);
		
		try
		{
			InputStream inputStream;
			inputStream = new FileInputStream( file );
			

		AsciiStream ast = new AsciiStream(inputStream, 4098);
		ast.setSkipType(1);

		int ngrids = Math.round( ast.readFloat());
		int DEPTH = Math.round( ast.readFloat());
		
		for (int i = 0; i < ngrids; i++)
		{
			 String gridname = ast.readString();
			 System.out.println("processing grid "+gridname);
			 
			 Grid g = Grid.readBinGrid(modelPath + "/" + gridname);
			 if (i>0)
			 {
				 g.fillHoles(100,0);
			 }
			 g.writeBinGrid(modelPath + "/" + gridname); 
		}
		
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * Parses a whole container into ColoredObjects whose object is a Grid named after the stored
	 * layer and carrying its stored color, with values filled from the layer blocks in order. The
	 * rectangle is read only to reach the blocks. Returns null when reading fails.
	 */
	public static ColoredObject[] readCustomlayers(File f)
	{
		FileInputStream is = null;
		FileChannel channel = null;
		try
		{
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();
			Grid g;
			ColoredObject[] grids = new ColoredObject[n];

			for (int i = 0; i < grids.length; i++)
			{
				 g = new Grid();
				g.setFileName(buffer.getString());
				Color c = new Color(buffer.getInt());
				grids[i] = new ColoredObject(g, c);
			}

			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
	
 
			for (int i = 0; i < grids.length; i++)
			{
				read( ((Grid) grids[i].object),   buffer);
			}
	
			return grids;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Exports every layer of the container at binname, taken as given rather than joined with
	 * modelPath, to the bin file's directory under its stored name cut at the first dot. For each
	 * layer after the first it also writes a mid-depth grid (_MDEPTH) and, when thickness is set,
	 * a thickness grid (_MTHICK) and a reduced thickness grid (_MTHICKREDUCED).
	 */
	public static void bin3D2grids(String binname, String dataformat, boolean thickness) 
	{
		 File f = new File(binname);
		 FileInputStream is = null;
		 FileChannel channel = null;
		try
		{
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();
			Grid g;
			ColoredObject[] grids = new ColoredObject[n];

			for (int i = 0; i < grids.length; i++)
			{
				 g = new Grid();
				g.setFileName(buffer.getString());
				Color c = new Color(buffer.getInt());
				grids[i] = new ColoredObject(g, c);
			}

			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
	
			Grid gold=null;
			Grid gsurface = null;
			Grid gmdepth = null;
			Grid gthickness = null;
			Grid goldthickness=null;
			
			for (int i = 0; i < grids.length; i++)
			{
				 g = new Grid();
				 read(g,buffer);
				 if (i==0) gsurface = g;
				 
				 String ext;
				   if (dataformat.equals("SURFER"))
				     ext=".grd";
				   else if (dataformat.equals("ARC"))
					   ext=".asc";
				   else if (dataformat.equals("ZYCOR"))
					   ext=".dat";
				   else
					   ext=".notknown";
				   String filename = ((Grid)grids[i].object).getFileName();
				   
				   // The name is cut at the first dot, so a.b.bin becomes a.
				   int iend = filename.indexOf(".");
				   if (iend >0) filename = filename.substring(0,iend);
				   g.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + filename + ext);
				  
			       g.setDataFormat( dataformat);
			       try
					{
						g.write();
					}
					catch (Exception e)
					{
						e.printStackTrace(); 
					}
			       if (i>0)
			       {
			    	   // Both derived grids start as copies of the layer above.
			    	   gthickness = new Grid(gold);
				       gmdepth = new Grid(gold);
			    	   for(int ii=0 ;ii<g.nx;ii++)
					   {
						   for(int jj=0 ;jj<g.ny;jj++)
						   {
							   if (g.defined(ii,jj))
							   {
								   if (gold.defined(ii,jj))
								   {
									   // Mid depth is the surface minus the mean of this layer and
									   // the one above. Example: surface 0, above -100 and current
									   // -150 give 125, and thickness -100 - -150 = 50.
									   gmdepth.values[ii][jj] = gsurface.values[ii][jj] - 0.5f* (gold.values[ii][jj]+g.values[ii][jj]);
									   float g1 = gold.values[ii][jj];
									   float g2 = g.values[ii][jj];
									   float d= g1-g2;
									   gthickness.values[ii][jj] = d;
								   }
								   else
								   {
									   // Where the layer above is undefined, the depth of the
									   // current layer itself is used, and thickness keeps the
									   // value copied from the layer above.
									   gmdepth.values[ii][jj] =  gsurface.values[ii][jj]-g.values[ii][jj];
								   }
							   }
							   else
							   {
								   gmdepth.values[ii][jj] = gmdepth.unknown;
								   gthickness.values[ii][jj] = gthickness.unknown;
							   }
						   }
					   }
			    	   Grid reducedthickness = new Grid(gthickness);
			    	   // reduced thickness... if grid above was thin
			    	   if (i>1)
			    	   {
			    	      for(int ii=0 ;ii<g.nx;ii++)
						   {
						     for(int jj=0 ;jj<g.ny;jj++)
						     {
							   if (reducedthickness.defined(ii,jj) &&  goldthickness.values[ii][jj]<3) reducedthickness.values[ii][jj] = reducedthickness.unknown; 
						     }
						   }
			    	   }
			    	   String fname = filename+"_MDEPTH";
			    	   gmdepth.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + fname + ext);
			    	   gmdepth.setDataFormat( dataformat);
			    	   fname = filename+"_MTHICK";
			    	   gthickness.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + fname + ext);
					   gthickness.setDataFormat( dataformat);
					   
					   fname = filename+"_MTHICKREDUCED";
					   reducedthickness.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + fname + ext);
					   reducedthickness.setDataFormat( dataformat);
			    	   
			    	   try
						{
							 gmdepth.write();
							 
							 // Mid depth is always written; the two thickness grids only when
							 // thickness is true.
							 if( thickness)
							 {
							   gthickness.write();
							   reducedthickness.write();
							 }
						}
						catch (Exception e)
						{
							e.printStackTrace(); 
						}
			       }
			       // The current grid becomes the layer above without a copy; it is not modified
			       // after this point.
			       gold = g;
			       goldthickness = gthickness;
			}
		
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	
	
	/**
	 * Same export as the seven-argument overload, except that every thickness is the difference to
	 * the layer above (no THICKINPUT case) and cleaned thickness is not capped by takemin.
	 */
	public static void bin3DgetDepthFromSurface(String binname, String dataformat, boolean TVDSS, boolean clipdepth, int  nfillclean, float  cleanmatch) 
	{
		  
		
		 File f = new File(modelPath+"/"+binname);
		FileInputStream is = null;
		 FileChannel channel = null;
		  float TINY= 0.001f;
		 
		try
		{
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();
			Grid g;
			
			Grid gold=null;
 
			Grid gtop=null;
			String[] gridnames = new String[n];
			for (int i = 0; i < n; i++)
			{
				 String fileName = buffer.getString();
			
				 if (i==0)
				 {
					 gtop = new Grid();
					 gtop.setFileName(fileName);
				 }
				gridnames[i]=fileName;
				Color c = new Color(buffer.getInt());
			}

			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
	
 
			for (int i = 0; i < n; i++)
			{
				
				if (i==0)
				{
					 read(gtop, buffer);
					
					 String ext;
					   if (dataformat.equals("SURFER"))
					     ext=".grd";
					   else if (dataformat.equals("ARC"))
						   ext=".asc";
					   else if (dataformat.equals("ZYCOR"))
						   ext=".dat";
					   else
						   ext=".notknown";
					   
					 
					 
					 gtop.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gtop.getFileNameNoExtension()+"_TOP"+ext);
					 gtop.setDataFormat( dataformat);
					 System.out.println("writing "+gtop.getFileName());
					 try
						{
							gtop.write();
							
				
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					 gold = new Grid(gtop);
				}
				else
				{
					g = new Grid();
				    read(g,   buffer);
				    
				    g.setFileName(gridnames[i]);
				   Grid gthick = new Grid(g);
				 
				   for (int ii=0;ii< g.nx; ii++)
				   {
					   for (int jj=0;jj< g.ny; jj++)
					   {
						   if (g.defined(ii, jj)&&gtop.defined(ii,jj)&&gold.defined(ii, jj) )
						   {
						     gthick.values[ii][jj] = -(g.values[ii][jj] - gold.values[ii][jj]);
						     // With clipdepth, a thickness of magnitude at most 0.001 removes the
						     // node from both outputs.
						     if (clipdepth&&!(Math.abs(gthick.values[ii][jj] )>TINY))
						     {
						    	   gold.values[ii][jj] = gold.unknown;
						    	   gthick.values[ii][jj]= gold.unknown;
						     }
						     else
						     {
							   if (TVDSS)
							   {
							     gold.values[ii][jj] = -gold.values[ii][jj];
							   }
							   else
							   {
							     gold.values[ii][jj] = -(gold.values[ii][jj] - gtop.values[ii][jj]);
							   }
						     }
						   }
					   }
				   }
				   String ext;
				   if (dataformat.equals("SURFER"))
				     ext=".grd";
				   else if (dataformat.equals("ARC"))
					   ext=".asc";
				   else if (dataformat.equals("ZYCOR"))
					   ext=".dat";
				   else
					   ext=".notknown";
				   
				    
				   gold.setFileName(gridnames[i-1] );
				   System.out.println("grid "+gridnames[i-1]+" grid number "+i);
				   
				   
				   
				   System.out.println("writing "+gold.getFileName());
				   
				   if (TVDSS)
				     gold.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gold.getFileNameNoExtension()+"_TVDSS"+ext);
				   else
					   
					   gold.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gold.getFileNameNoExtension()+"_TVD"+ext);
		
				   gold.setDataFormat( dataformat);
		   
	
				   gthick.setDataFormat( dataformat);
				   gthick.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gthick.getFileNameNoExtension()+"_THICK3DBIN"+ext);
	
					try
					{
						gold.write();
						
						if (nfillclean>0) gthick.fillParticularValues(cleanmatch, nfillclean);
						gthick.write();
						
			
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// An unmodified copy of the current layer is the reference for the next pass.
					gold= new Grid(g);
				}
			}
			
			
			
		
		 
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes only the layers whose stored names equal topgrid and basegrid to the bin file's
	 * directory, as the full stored name plus the format extension. Every block is still read in
	 * order so that the buffer position stays right. A name that is absent keeps index -1 and
	 * nothing is written for it; if both names are equal, only the top branch runs.
	 */
	public static void bin3DgetThickness(String binname, String dataformat, String topgrid, String basegrid, String thick) 
	{
		 File f = new File(modelPath+"/"+binname);
		 FileInputStream is = null;
		 FileChannel channel = null;
		try
		{
			is = new FileInputStream(f);
			channel = is.getChannel();
			int filesize = (int) channel.size();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();
			Grid g;
	
			Grid gbase=null;
 
			Grid gtop=null;
			int itop=-1;
			int ibase=-1;
			for (int i = 0; i < n; i++)
			{
				 String fileName = buffer.getString();
				
				if (fileName.equals(topgrid))
				{
					gtop = new Grid();
					gtop.setFileName(fileName);
					itop=i;
				}
				if (fileName.equals(basegrid))
				{
					gbase = new Grid();
					gbase.setFileName(fileName);
					ibase=i;
				}
				Color c = new Color(buffer.getInt());
			}

			float xmin = buffer.getFloat();
			float ymin = buffer.getFloat();
			float xmax = buffer.getFloat();
			float ymax = buffer.getFloat();
	
 
			for (int i = 0; i < n; i++)
			{
				
				if (itop==i)
				{
					 read(gtop, buffer);
				
					 String ext;
					   if (dataformat.equals("SURFER"))
					     ext=".grd";
					   else if (dataformat.equals("ARC"))
						   ext=".asc";
					   else if (dataformat.equals("ZYCOR"))
						   ext=".dat";
					   else
						   ext=".notknown";
					 gtop.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gtop.getFileName()+ext);
					 gtop.setDataFormat( dataformat);
					 try
						{
							gtop.write();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
				}
				else if (ibase==i)
				{
					 read(gbase, buffer);
					
					 String ext;
					   if (dataformat.equals("SURFER"))
					     ext=".grd";
					   else if (dataformat.equals("ARC"))
						   ext=".asc";
					   else if (dataformat.equals("ZYCOR"))
						   ext=".dat";
					   else
						   ext=".notknown";
					 gbase.setFileName( new File(f.getParent()).getAbsolutePath() + "/" + gbase.getFileName()+ext);
					 gbase.setDataFormat( dataformat);
					 try
						{
							gbase.write();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
				}
				else
				{
					g = new Grid();
				    read(g,   buffer);
				}
			}
		 
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Assembles one set of layers from a directory of tile containers that share the same layer
	 * list. Pass one reads each tile's header to flag tiles overlapping mr and to find the extent
	 * of all tiles. Pass two takes names and colors from the first file and builds empty layers on
	 * the grid fitted by shrink2target. Pass three copies the blocks of overlapping tiles into
	 * those layers with readFill. Returns null when dir is not a directory.
	 */
	public static ColoredObject[] readCustomlayers(File dir, MapRect mr)
	{
		FileInputStream is = null;
		FileChannel channel = null;
		
		if(!dir.isDirectory())
		{
			System.out.println("cannot read, no directory");
			return null;
		}
		 
		File[] files = null;
		boolean[] okfile = null;
		// Only plain files are read; subdirectories are ignored.
		FileFilter fileFilter = new FileFilter()
		 {
			@Override
			public boolean accept(File file)
			{
				return !file.isDirectory();
			}
		};

		files = dir.listFiles(fileFilter);
		okfile = new boolean[files.length];
		float gxmin=1e30f;
		float gymin=1e30f;
		float gxmax=-1e30f;
		float gymax=-1e30f;
		for (int ifile=0;ifile<files.length;ifile++)
		{
			try
			{
				is = new FileInputStream( files[ifile]);
				channel = is.getChannel();
				int filesize = (int) channel.size();
				ByteBufferHelper buffer = new ByteBufferHelper(channel);
				buffer.clearread();

				int n = buffer.getInt();
				Grid g;
				ColoredObject[] grids = new ColoredObject[n];

				for (int i = 0; i < grids.length; i++)
				{
					 g = new Grid();
					g.setFileName(buffer.getString());
					Color c = new Color(buffer.getInt());
					grids[i] = new ColoredObject(g, c);
				}

				float xmin = buffer.getFloat();
				float ymin = buffer.getFloat();
				float xmax = buffer.getFloat();
				float ymax = buffer.getFloat();
				
                // file does overlap with search area
				if (!( (mr.getXymin().x>xmax) || (mr.getXymin().y>ymax) || (mr.getXymax().x<xmin) || (mr.getXymax().y<ymin) ))
				{
					// Touching edges count as overlap, since only a strict gap on some side
					// rejects a tile.
					okfile[ifile]=true;
				}
				else
				{
					// intersection empty
					okfile[ifile]=false;
				}
				
				// determine global extent
				if (xmin<gxmin) gxmin = xmin;
				if (ymin<gymin) gymin = ymin;
				if (xmax>gxmax) gxmax = xmax;
				if (ymax>gymax) gymax = ymax;

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (channel != null)
				{
					try
					{
						channel.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			
		}
		// extent to read user
		MapRect mrtarget = new MapRect(gxmin, gymin, gxmax, gymax);
		// The directory name must parse as a float and gives the resolution; a folder named 250
		// gives 250, and a non-numeric name makes parseFloat throw NumberFormatException.
		float res = Float.parseFloat(dir.getName());
		mrtarget.shrink2target(mr, res);
			
		ColoredObject[] grids=null;
		
		// read names from all grids
		try
		{
			is = new FileInputStream( files[0]);
			channel = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();

			int n = buffer.getInt();

			grids = new ColoredObject[n];

			for (int i = 0; i < grids.length; i++)
			{
				// Each layer gets its own default grid from mrtarget at that resolution.
				Grid g = mrtarget.getDefaultGrid(res); 
				g.setFileName(buffer.getString());
				Color c = new Color(buffer.getInt());
				grids[i] = new ColoredObject(g, c);
				 
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// proceed reading... 
		for (int ifile=0;ifile<files.length;ifile++)
		{
			if (okfile[ifile])
			{
				
			try
			{
				is = new FileInputStream( files[ifile]);
				channel = is.getChannel();

				ByteBufferHelper buffer = new ByteBufferHelper(channel);
				buffer.clearread();

				// Names and colors are skipped using the layer count from the first file, so every
				// tile must list the same number of layers.
				int n = buffer.getInt();
				// read names, colors
				for (int i = 0; i < grids.length; i++)
				{
					String name = buffer.getString();
					int red = buffer.getInt();
				}

				float xmin = buffer.getFloat();
				float ymin = buffer.getFloat();
				float xmax = buffer.getFloat();
				float ymax = buffer.getFloat();

				// read each grid grids.lengths
				for (int i = 0; i < grids.length; i++)
				{
					// readFill places each block by its origin, so tiles can be read in any order;
					// where tiles overlap, a later tile's defined values replace earlier ones.
					readFill( ((Grid) grids[i].object),   buffer);
				}

				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (channel != null)
				{
					try
					{
						channel.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			}
		}
		// Extremes are determined only once every tile has been copied in.
		for ( int i = 0; i < grids.length; i++)
		{
			((Grid) grids[i].object).determine_low_high();
		}
		return grids;
	}

	/**
	 * Copies one layer block into an existing grid at an offset equal to the difference of origins
	 * in units of the block's cell size, rounded. Example: block origin 1500, grid origin 1000 and
	 * dx 250 give offset 2. Values within a relative 1e-5 of the block's undefined marker are
	 * skipped, so earlier data stays; nodes outside grid are dropped. The block must use grid's
	 * cell size for its nodes to line up.
	 */
	public static void readFill(Grid grid, ByteBufferHelper buffer) throws IOException
	{
		
		int nx = buffer.getInt();
		int ny = buffer.getInt();
		float originx = buffer.getFloat();
		float originy = buffer.getFloat();
		float dx = buffer.getFloat();
		float dy = buffer.getFloat();
		
		// offset in grid
		int ioffset = Math.round((originx-grid.originx)/dx);
		int joffset = Math.round((originy-grid.originy)/dy);
		
		float unknown = buffer.getFloat();

		
		float valf=0;
		for (int i = 0; i < nx; i++)
			{
				for (int j = 0; j < ny; j++)
				{
					valf = buffer.getFloat();
				
					// skip values equal to unknown
					double valtest = Math.abs((valf/unknown)-1);
					if (valtest>1e-5)
					{
						if (i+ioffset>=0&&i+ioffset<grid.nx&&j+joffset>=0&&j+joffset<grid.ny)
						{ 
					   grid.values[i+ioffset][j+joffset] = valf;
						}
					}
				}
		}
	}

	/**
	 * Reads one layer block into grid, replacing its size, origin, cell size, undefined marker and
	 * values. Floats come column by column, with j fastest, matching the order writeInsetofGrid
	 * writes them, and determine_low_high runs once all values are in.
	 */
	public static void read(Grid grid, ByteBufferHelper buffer) throws IOException
	{
		grid.nx = buffer.getInt();
		grid.ny = buffer.getInt();
		grid.originx = buffer.getFloat();
		grid.originy = buffer.getFloat();
		grid.dx = buffer.getFloat();
		grid.dy = buffer.getFloat();
		grid.unknown = buffer.getFloat();

		float[][] values = new float[grid.nx][grid.ny];
		for (int i = 0; i < grid.nx; i++)
		{
			for (int j = 0; j < grid.ny; j++)
			{
				values[i][j] = buffer.getFloat();
 
			}
		}
		grid.values = values;
		grid.determine_low_high();
	}

	/**
	 * Reads a single layer block from fileName plus .gridbin in sourceDir into a new grid named
	 * fileName without that extension; returns null when reading fails.
	 */
	public static Grid readGrid(File sourceDir, String fileName)
	{
		FileInputStream is = null;
		FileChannel channel = null;
		try
		{
			File f = new File(sourceDir, fileName+".gridbin");
			is = new FileInputStream( f);
			channel = is.getChannel();
			ByteBufferHelper buffer = new ByteBufferHelper(channel);
			buffer.clearread();
			Grid grid = new Grid();
			grid.setFileName(fileName);
			read(grid, buffer);
			return grid;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;

	}

  
/**
 * Base directory that most methods here join with a slash to relative names; merge3Dbin replaces
 * it.
 */
public	static String modelPath = "d:\\3dmodelfiles" ;
	
	 
	
	final static int PREPARECONVERTGRIDS = 1;
	final static int CREATE3DBIN = 2;
	final static int CREATE3DBINCUSTOM = 3;
	final static int EXPORTTVDSS = 4;
	
	/**
	 * Runs convert2Bin on inputconvert.txt in modelPath, with ARC as the format.
	 */
	public static void convert()
	{
		String gridnames = "inputconvert.txt";
	  
		try
		{
			convert2Bin(gridnames,  "ARC", modelPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * convert2BinIrregular switches the format by file extension, so ARC applies only to names
	 * with an unrecognised extension.
	 */
	public static void convertIrregular()
	{
		String gridnames = "inputconvert.txt";
	  
		try
		{
			convert2BinIrregular(gridnames,  "ARC", modelPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	public static void convertIrregular(String gridnames)
	{
		try
		{
			convert2BinIrregular(gridnames,  "ARC", modelPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	 
	 
	 

	
	/**
	 * With RD set, fixed bounds x 0 to 300000 and y 300000 to 650000 are used; otherwise x 521000
	 * to 783500 and y 5626000 to 5948500.
	 */
	public static void create3DBIN( String modelname, String gridnames, float res)
	{
		try
		{
			if (RD)
			{
			 create3DBIN(modelname, gridnames, modelPath, 0, 300e3f, 300e3f, 650e3f  ,res);
			}
			else
			{
				create3DBIN(modelname, gridnames, modelPath, 521e3f, 783.5e3f, 5.626e6f, 5.9485e6f,res);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void create3DBIN( String modelname, String gridnames,  float xmin, float xmax, float ymin, float ymax, float res)
	{
		try
		{
			create3DBIN(modelname, gridnames, modelPath, xmin, xmax, ymin, ymax,res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The (String, float, String, bounds) parameter order is what tells this overload apart from
	 * the (String, String, bounds, float) one, so arguments must follow it exactly.
	 */
	public static void create3DBIN( String modelname, float res, String inputname, float xmin, float xmax, float ymin, float ymax)
	{
         String gridnames = inputname;
		try
		{
			create3DBIN(modelname, gridnames, modelPath, xmin, xmax, ymin, ymax,res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same fixed bounds choice as the two-string overload, with res given before the definition
	 * file name.
	 */
	public static void create3DBIN( String modelname, float res, String inputname)
	{
         String gridnames = inputname;
		try
		{
			if (RD)
			{
			 create3DBIN(modelname, gridnames, modelPath, 0, 300e3f, 300e3f, 650e3f  ,res);
			}
			else
			{
				create3DBIN(modelname, gridnames, modelPath, 521e3f, 783.5e3f, 5.626e6f, 5.9485e6f,res);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects which fixed bounds the create3DBIN overloads without explicit bounds pass on.
	 */
	public static boolean RD=true;
	public static void main(String[] args)
	{
	}

}
