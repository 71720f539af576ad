/*
 * Shows one two-dimensional grid in a Swing frame, as an editable table of values above a coloured
 * plot with a position label under it. A constructor builds the menu, then `init` copies the
 * grid's geometry, sizes the arrays, fills them through `fillData` and builds the split panel.
 * `fillData` flips grid lines so that table row 0 and plot row 0 hold the grid's highest line.
 * Mouse moves over the plot turn plot coordinates into world coordinates and one-based cell
 * indices. Left clicks pass the chosen cell to the `RawGridViewControl`. Pressing Enter in the
 * table writes the edited value back into `data` and redraws the plot.
 */
package tno.geoenergy.geothermalaquifer.gui.gridview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import tno.geoenergy.data.Grid;
import tno.geoenergy.data.SmartGrid;

public class RawGridView extends JFrame {
	
	/**
	 * Returns the plot, so the view control and the left-click handler can set its scaling,
	 * selected column and line, and repaint it.
	 */
	public GridGraph getGridPane() {
		return GridPane;
	}
	
	/**
	 * Column and row of the last table cell edited with Enter; the column is a table column, so it
	 * is one more than the data column.
	 */
	int lc = 0;
	int lr = 0;
	
	String[] tablecolumnNames;
	float[][] data;
	int numberOfColumns;
	int numberOfLines;
	Grid inputGrid;
	Grid outputGrid;

	float[] x;
	float[] y;
	float[] ix;
	float[] iy;
	String[] wellNames;
	float xor;
	float yor;
	float dx;
	float dy;
	float datamin;
	float datamax;
	float undef;
	String USC;
	
	/**
	 * World coordinates and value under the mouse, shared by all three mouse handlers and shown in
	 * `positionLabel`.
	 */
	float xhit = 0;
	float yhit = 0;
	float val = 0;
	/**
	 * Half a cell when the plot is cell-centred, so a cell's centre maps to its grid node; set in
	 * `makeGridViewPanel`.
	 */
	float xshift = 0;
	float yshift = 0;
	
	private JTable DataTable;
	DefaultTableModel DataTableModel;
	Object[][] tabledata;
	RawGridViewControl viewControl = null;
	boolean isCellcentered = false;
	JLabel positionLabel;
	String Ilabel = "I";
	String Jlabel = "J";

	Component GridPanel;
	GridGraph GridPane;
	RawGridView thisRVG;
	boolean inverseJ;

	/**
	 * Loads the grid from the name through `SmartGrid`; the menu is built before `init` adds the
	 * grid panel.
	 */
	public RawGridView(String gridname, float[] xwell, float[] ywell, String[] namewell, RawGridViewControl viewControl, boolean inverseJ, String Ilabel, String Jlabel, boolean isCellCentered) {
		super("Grid Viewer");
		this.inverseJ = inverseJ;
    	this.viewControl = viewControl;
		this.isCellcentered = isCellCentered;
        makeViewMenu();
        Grid g = new SmartGrid(gridname ,"").getAsGrid();
        init(g , gridname, xwell ,ywell ,namewell, Ilabel, Jlabel);
	}

	public RawGridView(Grid g, String gridname, float[] xwell, float[] ywell, String[] namewell, RawGridViewControl viewControl,boolean inverseJ, String Ilabel,String Jlabel, boolean isCellCentered) {
		super("Grid Viewer");
		this.inverseJ = inverseJ;
    	this.viewControl = viewControl;
		this.isCellcentered = isCellCentered;
        makeViewMenu();
        init(g , gridname, xwell ,ywell ,namewell, Ilabel, Jlabel );
	}

    /**
     * Reuses the arrays that `init` sized, so the new grid must have the same nx and ny; larger
     * sizes would run past the array bounds.
     */
    public void updateGrid(Grid g, String gridname) {
    	System.out.println("updating the grid "+gridname);
		inputGrid = g;
		fillData();
		packTable(DataTable, 2);
		GridPane.setData(data, numberOfColumns, numberOfLines, isCellcentered);
    }

    /**
     * Arrays must be allocated here before `fillData`; the table gets one extra column (index 0)
     * for line labels.
     */
    public void init(Grid g, String gridname, float[] xwell, float[] ywell, String[] namewell, String Ilabel, String Jlabel) {
    	thisRVG= this;
    	x = xwell;
		y = ywell;
		wellNames = namewell;
		this.Ilabel = Ilabel;
		this.Jlabel = Jlabel;
		inputGrid = g;
		xor = inputGrid.originx;
		yor = inputGrid.originy;
		dx = inputGrid.dx;
		dy = inputGrid.dy;
		numberOfColumns = inputGrid.nx;
		numberOfLines = inputGrid.ny;
		tabledata = new Object[numberOfLines][numberOfColumns + 1];
		data = new float[numberOfColumns][numberOfLines];
		tablecolumnNames = new String[numberOfColumns + 1];
		fillData();
		GridPanel = makeGridViewPanel(gridname);
		getContentPane().add(GridPanel, BorderLayout.CENTER);
    }
    
    /**
     * Copies grid values into `data` and `tabledata` with lines reversed. During `init` the table
     * does not exist yet, so only `tabledata` feeds it. From `updateGrid` the live table cells are
     * rewritten too.
     */
    public void fillData() {
		for (int ix = 0; ix < numberOfColumns; ix++) {
			for (int iy = 0; iy < numberOfLines; iy++) {
				if (inputGrid.defined(inputGrid.values[ix][iy])) {
					// Reverses the line index: with 5 lines, grid line iy=0 goes to row 4 and iy=4
					// goes to row 0.
					data[ix][numberOfLines - iy - 1] = inputGrid.values[ix][iy];
					if (DataTable != null) DataTable.setValueAt(Float.toString(data[ix][numberOfLines - iy - 1]), numberOfLines - iy - 1, ix + 1);
				} else {
					data[ix][numberOfLines - iy - 1] = inputGrid.values[ix][iy];
					if (DataTable != null) DataTable.setValueAt(Float.toString(data[ix][numberOfLines - iy - 1]), numberOfLines - iy - 1, ix + 1);
				}
			}
		}

		// Sentinels replaced by the first defined value. With no defined cells they remain, so min
		// stays larger than max.
		datamax = -1.e35f;
		datamin = 1.e38f;
		undef = inputGrid.unknown;

		for (int ix = 0; ix < numberOfColumns; ix++) {
			tablecolumnNames[ix + 1] = Integer.toString(ix + 1);
			for (int iy = 0; iy < numberOfLines; iy++) {
				// `data` is already flipped here, so table row iy shows view row iy.
				tabledata[iy][ix + 1] = Float.toString(data[ix][iy]);
				if (inputGrid.defined(ix, iy)) {
					datamax = (datamax < inputGrid.values[ix][iy] ? inputGrid.values[ix][iy] : datamax);
					datamin = (datamin > inputGrid.values[ix][iy] ? inputGrid.values[ix][iy] : datamin);
				}
			}
		}
		tablecolumnNames[0] = Integer.toString(0);
		// Row labels count down from numberOfLines at the top, or count up from 1 when `inverseJ`
		// is set.
		if (!inverseJ) {
			for (int iy = 0; iy < numberOfLines; iy++) {
				tabledata[iy][0] = Integer.toString(numberOfLines - iy);
			}
		} 
		else {
			for (int iy = 0; iy < numberOfLines; iy++) {
				tabledata[iy][0] = Integer.toString(iy + 1);
			}
		}

	}
    
	/**
	 * Builds the table and plot, and wires the listeners that keep the table, plot and label in
	 * step.
	 */
	protected Component makeGridViewPanel(String Name) {
		JLabel fillerEdit1 = new JLabel("Interpreted Grid View of " + Name);
	    fillerEdit1.setHorizontalAlignment(JLabel.CENTER);
	    
        DataTableModel = new DefaultTableModel(tabledata, tablecolumnNames);
        DataTable      = new JTable(DataTableModel);
        packTable(DataTable, 2);
    	DataTable.addKeyListener(new KeyListener() {
    		public void keyTyped(KeyEvent e) {
    			// JTable's own Enter handling has usually moved the selection one row down by the
    			// time this runs, so subtracting one points back at the edited row. A result of -1
    			// means the selection wrapped to the top, so the edited row was the last.
    			if (e.getKeyChar() == '\n') {
    				int rr = DataTable.getSelectedRow()-1;
    				if (rr == -1) rr = DataTable.getRowCount()-1;
    				int cc = DataTable.getSelectedColumn();
    				// Column 0 holds row labels and cannot be edited into `data`.
    				if(cc >= 1) {
    					try {
    						lc = cc;
    						lr = rr;
    						data[cc-1][rr] = Float.parseFloat((String) DataTable.getValueAt(rr, cc));
    						GridPane.setData(data, numberOfColumns, numberOfLines, isCellcentered);
    					}
    					catch (NumberFormatException er) {
    						// Text that is not a float is replaced by the previous value, so the
    						// table and `data` stay equal.
    						DataTable.setValueAt(Float.toString(data[cc - 1][rr]), rr, cc);;
    					}
    				}
    			}
    		}
    		public void keyPressed(KeyEvent e) {
    		}
    		public void keyReleased(KeyEvent e) {
    		}
    	});
	    
	    JScrollPane tableScroll = new JScrollPane(DataTable);
	    JPanel edit1 = new JPanel();
	    edit1.setLayout(new BorderLayout());
	    edit1.add("North",  fillerEdit1);
	    edit1.add("Center", tableScroll);
	    
		GridPane = new GridGraph();
	    GridPane.setProjectName(USC);
	    GridPane.setScaling(datamin, datamax, false, undef);
	    GridPane.setData(data, numberOfColumns, numberOfLines, isCellcentered);
	    GridPane.setscale(inputGrid.originx, inputGrid.originy, inputGrid.dx, inputGrid.dy);
	    if(x!= null) GridPane.setWells(x, y, wellNames);
	    
		// Must run after `setData`, which passes the cell-centred flag the plot reports here.
		if (GridPane.isCellCentered()) {
	      xshift = dx / 2;
	      yshift = dy / 2;
		} else {
	      xshift = 0;
		  yshift = 0;
		}

		GridPane.addMouseMotionListener(new MouseMotionAdapter() {
		      public void mouseMoved(MouseEvent e) {
		        Point2D.Float pnt = GridPane.getXYvalue(e);
		        // Plot x counts in cells from the left. For example, with pnt.x=2.5, dx=100,
		        // xor=1000 and a cell-centred shift of 50, xhit is 1200.
		        xhit = pnt.x * dx + xor - xshift;
		        // Plot y counts in cells from the top, so it is turned into lines from the bottom.
		        // With 10 lines, pnt.y=3, dy=50 and yor=0, yhit is 350.
		        yhit = (numberOfLines - pnt.y) * dy + yor - yshift;

		        // One-based indices counted from the top-left, clamped so a pointer just outside
		        // the grid still reports an edge cell.
		        int row = (int) pnt.y + 1;
		        int col = (int) pnt.x + 1;
		        if (col < 1) col = 1; if (col > numberOfColumns) col = numberOfColumns;
		        if (row < 1) row = 1; if (row > numberOfLines) row = numberOfLines;

				if (inverseJ) {
			        val = inputGrid.getValueAtxy(xhit, yhit);
			        positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ row);
				}
				else {
			        val = inputGrid.getValueAtxy(xhit, yhit);
			        // Without `inverseJ`, the J index counts from the bottom: with 10 lines, row 3
			        // from the top shows as 8.
			        positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ (numberOfLines - row + 1));
				}
		      }

		      public void mouseDragged(MouseEvent e) {
			        Point2D.Float pnt = GridPane.getXYvalue(e);
			        xhit = pnt.x * dx + xor - xshift;
			        yhit = (numberOfLines - pnt.y) * dy + yor - yshift;
			        
			        val = inputGrid.getValueAtxy(xhit, yhit);
			    
			        int row = (int) pnt.y + 1;
			        int col = (int) pnt.x + 1;
			        if (col < 1) col = 1; if (col > numberOfColumns) col = numberOfColumns;
			        if (row < 1) row = 1; if (row > numberOfLines) row = numberOfLines;
		    
			        // Keeps the table selection following the drag.
			        DataTable.changeSelection(row-1, col-1, false, false);

					if (inverseJ) {
						positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ row);
					}
					else {
				        positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ (numberOfLines - row + 1));
					}
		      }
		});
		
		GridPane.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Left button: report the cell and, when a view control is set, mark it on this
				// plot and tell the control.
				if((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
					Point2D.Float pnt = GridPane.getXYvalue(e);
					xhit = pnt.x * dx + xor - xshift;
					yhit = (numberOfLines - pnt.y) * dy + yor - yshift;
					if (inverseJ) {
						val = inputGrid.getValueAtxy(xhit, yhit);
						System.out.println(" mouse released xhit + yhit + value "+xhit+" "+yhit+" "+val);

					}
					else {
						val = inputGrid.getValueAtxy(xhit, yhit);
					}
					int row = (int) pnt.y + 1;
					int col = (int) pnt.x + 1;
					if (col < 1) col = 1; if (col > numberOfColumns) col = numberOfColumns;
					if (row < 1) row = 1; if (row > numberOfLines) row = numberOfLines;

					DataTable.changeSelection(row-1, col-1, false, false);
					int rowselect = row;

					if (inverseJ) {
						rowselect = row;
					}
					else {
						rowselect = numberOfLines - row + 1;
					}

					positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ rowselect);
					if (viewControl != null) {
						thisRVG.getGridPane().setM_icolumn(col);
						// The plot receives the bottom-based line unless `inverseJ` is set,
						// together with the flag so it can interpret it.
						thisRVG.getGridPane().setM_jlineRow(rowselect, inverseJ);
						thisRVG.getGridPane().repaint();

						System.out.println("col "+col+" row "+rowselect);
						if (inverseJ) {
							viewControl.modifyView(thisRVG,col,row);
						}
						else {
							viewControl.modifyView(thisRVG,col,rowselect);
						}
					}
				}
				// Right button: only when wells were given; it updates the label with the hit
				// position.
				if((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
					if (x != null) {
						Point2D.Float pnt = GridPane.getXYvalue(e);
						xhit = pnt.x * dx + xor - xshift;
						yhit = (numberOfLines - pnt.y) * dy + yor - yshift;
						if (inverseJ) {
							val = inputGrid.getValueAtxy(xhit, yhit);
						} 
						else {
							val = inputGrid.getValueAtxy(xhit, yhit);
						}

						int row = (int) pnt.y + 1;
						int col = (int) pnt.x + 1;
						if (col < 1)col = 1;
						if (col > numberOfColumns) col = numberOfColumns;
						if (row < 1)row = 1;
						if (row > numberOfLines) row = numberOfLines;
						int hit = 0;
						float dist = (xhit - x[0]) * (xhit - x[0]) + (yhit - y[0]) * (yhit - y[0]);
						if (inverseJ) positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ row);
						else positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  "+Ilabel+ col + " "+Jlabel+ (numberOfLines - row + 1));
					}
				}
			}
		});//end MouseListener
		
	    // Created after the listeners are added, but they only read it on later mouse events, by
	    // which time it exists.
	    positionLabel = new JLabel("[" + xhit + " : " + yhit + "]");
	    JPanel edit2 = new JPanel();
	    edit2.setLayout(new BorderLayout());
	    edit2.add("South",  positionLabel);
	    edit2.add("Center", GridPane);

	    JSplitPane dataPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	    dataPane.setTopComponent(edit1);
	    dataPane.setBottomComponent(edit2);

	    // Gives the table a 100-pixel strip and the rest to the plot.
	    dataPane.setDividerLocation(100);

	    return dataPane;
	}

    private void makeViewMenu() {
      // Only this frame is released on close; `dispose` decides whether the linked views close
      // too.
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      JMenuBar menuBar = new JMenuBar();
      setJMenuBar(menuBar);
      JMenu menu = new JMenu("GraphView Menu");
      menu.setMnemonic(KeyEvent.VK_T);
      menu.getAccessibleContext().setAccessibleDescription("The only menu in this program that has menu items");
      menuBar.add(menu);

      JMenuItem menuItem = new JMenuItem("toggle color scaling", KeyEvent.VK_C);
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.ALT_MASK));
      menuItem.getAccessibleContext().setAccessibleDescription("toggles the scaling from normal to log values");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          switchColorScale();
        }
      });
      menu.add(menuItem);

      menuItem = new JMenuItem("Close", KeyEvent.VK_C);
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.ALT_MASK));
      menuItem.getAccessibleContext().setAccessibleDescription("This Closes the Grid");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          CloseFileAction();
        }
      });
      menu.add(menuItem);
    }
    
    /**
     * Flips this plot between linear and log colouring over its own data range. When the control
     * holds a value source, the three linked views get the same log setting over that source's
     * range.
     */
    public void switchColorScale() {
      GridPane.setScaling(datamin, datamax, !GridPane.isLogscale(), undef);

	  if(viewControl !=null && viewControl.v!=null) {
		    viewControl.rvgI.getGridPane().setScaling(viewControl.v.getMin(),viewControl.v.getMax(), GridPane.isLogscale(), undef);
		    viewControl.rvgI.repaint();
		    viewControl.rvgJ.getGridPane().setScaling(viewControl.v.getMin(),viewControl.v.getMax(), GridPane.isLogscale(), undef);
		    viewControl.rvgJ.repaint();
		    viewControl.rvgK.getGridPane().setScaling(viewControl.v.getMin(),viewControl.v.getMax(), GridPane.isLogscale(), undef);
		    viewControl.rvgK.repaint();
	  }
    }
    
   
    
    /**
     * When the control asks to close the others, the flag is cleared first. The other views'
     * `dispose` calls then skip this block instead of calling back into each other. References are
     * dropped after disposal.
     */
    public void dispose() {
    	if(viewControl != null && viewControl.v != null && viewControl.isCloseOthers()) {
    		viewControl.setCloseOthers(false);
			if(this != viewControl.rvgI) viewControl.rvgI.CloseFileAction();
			if(this != viewControl.rvgJ) viewControl.rvgJ.CloseFileAction();
			if(this != viewControl.rvgK) viewControl.rvgK.CloseFileAction();
    	}
    	super.dispose();
    	setVisible(false);
    	inputGrid = null;
        outputGrid = null;
        data = null; 
        DataTable = null;
        DataTableModel = null;
        tabledata = null;
    }

    public void CloseFileAction() {
        dispose();
    }
    
    
    
    

  /**
   * Sets each column's preferred width to the widest of its header and all its cells, plus
   * `margin` on each side. Auto-resize is switched off so the table scrolls sideways instead of
   * squeezing those widths.
   */
  private void packTable(JTable table, int margin) {
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    for (int j = 0; j < table.getColumnCount(); j++)  {
      TableColumn col = table.getColumnModel().getColumn(j);
      TableCellRenderer renderer = col.getHeaderRenderer();
      if (renderer == null)  { renderer = 
                            table.getTableHeader().getDefaultRenderer();
      }
      Component comp = renderer.getTableCellRendererComponent(
         table, col.getHeaderValue(), false, false, 0, 0);
      int width = comp.getPreferredSize().width;
      for (int i = 0; i < table.getRowCount(); i++)  {
          renderer = table.getCellRenderer(i, j);
          comp = renderer.getTableCellRendererComponent(
               table, table.getValueAt(i, j), false, false, i, j);
          width = Math.max(width, comp.getPreferredSize().width);
      }
      width += 2 * margin;
      col.setPreferredWidth(width);
    }
  }

}
