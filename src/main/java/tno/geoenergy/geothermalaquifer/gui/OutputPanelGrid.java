/*
 * Displays one 2D grid result map with a map type combo box and a time step slider. update loads
 * the map type keys from the project's grid results, and loadMap resolves the selected type and
 * step to an output file. A file ending in ".vo" opens in a separate raw grid viewer; any other
 * file goes through loadData, init and fillData, which read the grid, flip its rows and widen the
 * shared datamin/datamax range used for colour scaling. That range is reset only when the map type
 * changes, so it spans every time step viewed for one type. Mouse movement converts the pointer
 * position into world coordinates, the cell value and I/J indices shown in the bottom label.
 */
package tno.geoenergy.geothermalaquifer.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lombok.SneakyThrows;
import tno.geoenergy.data.Grid;
import tno.geoenergy.geothermalaquifer.AQUIFERMAIN;
import tno.geoenergy.geothermalaquifer.OutputReference;
import tno.geoenergy.geothermalaquifer.OutputReferenceContainer;
import tno.geoenergy.geothermalaquifer.gui.gridview.GraphLegend;
import tno.geoenergy.geothermalaquifer.gui.gridview.GridGraph;
import tno.geoenergy.geothermalaquifer.gui.gridview.RawGridViewControl;

/**
 * This is the grid output panel
 */
public class OutputPanelGrid extends JPanel implements ActionListener, ChangeListener {

	//------------------------------------------------------------------------------------------------------------------------------
	// FIELDS
	//------------------------------------------------------------------------------------------------------------------------------
	/** parent component and the gridpane */
	Frame															parent;
	/**
	 * Draws the data array scaled with datamin/datamax, and reports pointer positions in cell
	 * units.
	 */
	GridGraph														GridPane;
	/** input grid */
	Grid															inputGrid;
	/** position label */
	JLabel															positionLabel;
	/** control panel */
	JPanel															controllPanel;
	/** grid legend */
	GraphLegend														legend;
	/**
	 * Model behind the map type combo box; holds the sorted result keys.
	 */
	DefaultComboBoxModel											cmodel;
	JComboBox														maptype;
	/**
	 * The slider position indexes the label table, and each label's text holds the time step
	 * number used to look up the map.
	 */
	JSlider															timestepper;
	/** table to store the data */
	private JTable													DataTable;
	/** data organization */
	Object[][]														tabledata;
	/**
	 * Set up in init: column 0 is left empty, and columns 1 to nx hold the cell values as text,
	 * with row 0 at the top of the map.
	 */
	String[]														tablecolumnNames;

	float[][]														data;
	int																numberOfColumns;
	int																numberOfLines;
	float[]															x, y;
	float[]															ix, iy;
	String[]														wellNames;
	/**
	 * Grid origin and cell size, copied from the grid in init and used to convert pointer
	 * positions.
	 */
	float															xor, yor, dx, dy;
	/**
	 * Running value range over defined cells; the sentinels are replaced by the first real value,
	 * since the minimum starts above and the maximum below any expected value.
	 */
	float															datamin, datamax;
	/**
	 * The grid's marker for undefined cells, passed to the graph's scaling.
	 */
	float															undef;
	/**
	 * Last pointer position in world coordinates and the grid value there; val keeps its old value
	 * while no grid is loaded.
	 */
	float															xhit	= 0;
	float															yhit	= 0;
	float															val		= 0;
	/** reference calculation for xshift ad yshift **/
	float															xshift	= 0;
	/**
	 * Half a cell when the graph is cell-centred, otherwise zero; recomputed on each mouse move.
	 */
	float															yshift	= 0;
	/**
	 * Prefixes for the column and row indices in the position label.
	 */
	String															Ilabel	= "I";
	String															Jlabel	= "J";
	/**
	 * Slider maximum, recomputed in loadMap; timestep is the tick spacing.
	 */
	int																timemax	= 30;
	int																timestep = 1;
	/**
	 * Legend label that loadMap sets to the units of the shown map.
	 */
	JLabel															leg;

	/**
	 * Assigned in update; loadMap reads it whenever a map type is selected, so update must run
	 * first.
	 */
	OutputReferenceContainer										gridresults;

	/**
	 * Sorted result keys; it starts as a single empty entry, so the combo box has one item before
	 * the first update.
	 */
	String[]														mapprefix	= { "" };

	/** the viewer of the voxet map shown and its file */
	RawGridViewControl												voxetView;
	/**
	 * File currently open in voxetView; equal names skip reopening, and update clears it.
	 */
	String															voxetFile;

	//------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor for the grid output panel.
	 * 
	 * @param parent
	 *            -> parent component with input data.
	 */
	public OutputPanelGrid(Frame parent) {
		super();
		this.parent = parent;
		// initialize minimum/maximum values
		// ------------------------------------------------------------------
		datamax = -1.0E35F;
		// Starting sentinels for the colour range; fillData widens them from defined cells only.
		datamin = 1.0E38F;
		// initialize gridpane and legend
		// ------------------------------------------------------------------
		GridPane = new GridGraph();
		legend = new GraphLegend();
		// Binds the legend to the graph so it can show the graph's colour scale.
		legend.setGraph(GridPane);
		leg = new JLabel("legend text");
		legend.add(leg);

		// initialize the control panel
		// ------------------------------------------------------------------
		controllPanel = new JPanel();
		controllPanel.add(new JLabel("map type"));

		cmodel = new DefaultComboBoxModel<String>(mapprefix);

		maptype = new JComboBox<String>(cmodel);
		// Range 0 to 30 with starting value 1, until loadMap sets the maximum from the number of
		// stored time steps.
		timestepper = new JSlider(JSlider.HORIZONTAL, 0, timemax, timestep);
		// Tick spacing 1 with snapping, so the slider stops only at whole positions, each of which
		// indexes a label.
		timestepper.setMajorTickSpacing(timestep);
		timestepper.setSnapToTicks(true);
		timestepper.setPaintTicks(true);
		timestepper.setPaintLabels(true);

		controllPanel.add(maptype);
		controllPanel.add(new JLabel("timestep"));
		controllPanel.add(timestepper);

		// add components to the panel
		// ------------------------------------------------------------------
		positionLabel = new JLabel("[" + xhit + " : " + yhit + "]");
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, GridPane);
		add(BorderLayout.SOUTH, positionLabel);
		add(BorderLayout.NORTH, controllPanel);
		add(BorderLayout.EAST, legend);

		// Listeners are attached after the components are built, so setup changes do not trigger
		// loadMap.
		maptype.addActionListener(this);
		timestepper.addChangeListener(this);

		// update the position label for the selected item
		// ------------------------------------------------------------------
		GridPane.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// update the values xshift and yshift of the GridGraph = value at the center of cells
				if (GridPane.isCellCentered()) {
					// A cell-centred graph reports cell centres, so half a cell is subtracted;
					// with dx 100, xshift becomes 50.
					xshift = dx / 2;
					yshift = dy / 2;
				} else {
					xshift = 0;
					yshift = 0;
				}
				Point2D.Float pnt = GridPane.getXYvalue(e);
				// Cell units to world x: with pnt.x 2.0, dx 100, xor 1000 and a centred graph,
				// xhit is 2.0*100+1000-50 = 1150.
				xhit = pnt.x * dx + xor - xshift;
				// Screen rows count downward and world y counts upward; with 10 lines and pnt.y 0
				// at the top, yhit is 10*dy + yor - yshift.
				yhit = (numberOfLines - pnt.y) * dy + yor - yshift;
				if (inputGrid != null) {
					val = inputGrid.getValueAtxy(xhit, yhit);
				}
				// 1-based cell indices, clamped so a pointer outside the grid reports the nearest
				// edge cell.
				int row = (int) pnt.y + 1;
				int col = (int) pnt.x + 1;
				if (col < 1) {
					col = 1;
				}
				if (col > numberOfColumns) {
					col = numberOfColumns;
				}
				if (row < 1) {
					row = 1;
				}
				if (row > numberOfLines) {
					row = numberOfLines;
				}
				// J is counted from the bottom: the top row (row 1) is shown as J equal to
				// numberOfLines.
				positionLabel.setText("[" + xhit + " : " + yhit + " : " + val + "]  " + Ilabel + col + " " + Jlabel
						+ (numberOfLines - row + 1));
			}
		});
	}

	//------------------------------------------------------------------------------------------------------------------------------
	// METHODS
	//------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Loads the grid file, the optional polygon and the wells into the grid pane
	 **/
	@SneakyThrows
	public void loadData(final String gridname) {

		// Reads the grid from the file; @SneakyThrows lets checked exceptions from this method
		// escape without a throws clause.
		Grid g = new Grid(gridname);
		// Called with null wells; the project's well positions are assigned right after.
		init(g, gridname, null, null, null, this.Ilabel, this.Jlabel);

		this.x = AQUIFERMAIN.getProject().getWellsX();
		this.y = AQUIFERMAIN.getProject().getWellsY();
		this.wellNames = AQUIFERMAIN.getProject().getWellsStrings();

		GridPane.setProjectName("test");
		// Uses the range that fillData has just widened, which may include values from earlier
		// time steps of the same map type.
		GridPane.setScaling(datamin, datamax, false, undef);
		GridPane.setData(this.data, this.numberOfColumns, this.numberOfLines, true);
		GridPane.setscale(this.inputGrid.originx, this.inputGrid.originy, this.inputGrid.dx, this.inputGrid.dy);
		// Optional outline in the current directory, read as one "x,y" point per line.
		String polygon = AQUIFERMAIN.getCurrentDir() + "/polygon.txt";
		Vector<Float> vx = new Vector<Float>();
		Vector<Float> vy = new Vector<Float>();
		try (BufferedReader br = new BufferedReader(new FileReader(polygon))) {
			String line = br.readLine();
			while (line != null) {
				// Only the first two fields are used; a line without a comma or with a non-number
				// throws an unchecked exception that neither handler below catches.
				String[] vals = line.split(",");
				vx.add(Float.parseFloat(vals[0]));
				vy.add(Float.parseFloat(vals[1]));
				line = br.readLine();
			}
			// The outline is set only when at least one point was read.
			if (vx.size() > 0) {
				float[] ixv = new float[vx.size()];
				float[] iyv = new float[vy.size()];
				for (int i = 0; i < vx.size(); i++) {
					ixv[i] = vx.get(i);
					iyv[i] = vy.get(i);
				}
				GridPane.setPol(ixv, iyv, "");
			}
		} catch (FileNotFoundException e) {
			// the polygon file is optional
		} catch (IOException e) {
			// Other read errors are printed, and loading continues with the wells.
			e.printStackTrace();
		}
		// Wells are drawn only when the project returned X coordinates.
		if (this.x != null) {
			GridPane.setWells(this.x, this.y, this.wellNames);
		}
	}

	/**
	 * Takes over the grid's geometry, reallocates the data and table arrays for its size, and
	 * refills them; it must run before the mouse handler or fillData use the new size.
	 */
	public void init(Grid g, String gridname, float[] xwell, float[] ywell, String[] namewell, String Ilabel,
			String Jlabel) {

		this.x = xwell;
		this.y = ywell;
		this.wellNames = namewell;

		this.Ilabel = Ilabel;
		this.Jlabel = Jlabel;

		this.inputGrid = g;

		this.xor = this.inputGrid.originx;
		this.yor = this.inputGrid.originy;
		this.dx = this.inputGrid.dx;
		this.dy = this.inputGrid.dy;

		this.numberOfColumns = this.inputGrid.nx;
		this.numberOfLines = this.inputGrid.ny;

		// nx+1 columns, so column 0 is kept apart from the values in columns 1 to nx.
		this.tabledata = new Object[this.numberOfLines][this.numberOfColumns + 1];
		this.data = new float[this.numberOfColumns][this.numberOfLines];
		this.tablecolumnNames = new String[this.numberOfColumns + 1];

		// --------------------------------------
		fillData();
		// --------------------------------------
	}

	/**
	 * fill the structure GRID Data with the inputGrid Data data
	 */
	public void fillData() {
		for (int ix = 0; ix < this.numberOfColumns; ix++) {
			for (int iy = 0; iy < this.numberOfLines; iy++) {
				if (this.inputGrid.defined(this.inputGrid.values[ix][iy])) {
					this.data[ix][this.numberOfLines - iy - 1] = this.inputGrid.values[ix][iy];
					if (this.DataTable != null) {
						this.DataTable.setValueAt(Float.toString(this.data[ix][this.numberOfLines - iy - 1]),
								this.numberOfLines - iy - 1, ix + 1);
					}
				} else {
					// Even if the value obtained is unknown we put this value in the grid.data 
					this.data[ix][this.numberOfLines - iy - 1] = this.inputGrid.values[ix][iy];
					if (this.DataTable != null) {
						this.DataTable.setValueAt(Float.toString(this.data[ix][this.numberOfLines - iy - 1]),
								this.numberOfLines - iy - 1, ix + 1);
					}
				}
			}
		}
		this.undef = this.inputGrid.unknown;
		// --------------------------------------------

		// fill tablecolumn
		// --------------------------------------------
		for (int ix = 0; ix < this.numberOfColumns; ix++) {
			this.tablecolumnNames[ix + 1] = Integer.toString(ix + 1);
			for (int iy = 0; iy < this.numberOfLines; iy++) {
				// Reads the flipped data, so table row 0 is the top row of the map.
				this.tabledata[iy][ix + 1] = Float.toString(this.data[ix][iy]);
				// Only defined cells widen the range; it is not reset here, so it keeps growing
				// until the map type changes.
				if (this.inputGrid.defined(ix, iy)) {
					this.datamax = this.datamax < this.inputGrid.values[ix][iy] ? this.inputGrid.values[ix][iy]
							: this.datamax;
					this.datamin = this.datamin > this.inputGrid.values[ix][iy] ? this.inputGrid.values[ix][iy]
							: this.datamin;
				}
			}
		}
		// Header of the column 0 that sits before the value columns.
		this.tablecolumnNames[0] = Integer.toString(0);

	}

	/**
	 * Reloads the map types from the grid results of the project and shows the selected map
	 */
	public void update() {
		// Assigned before the combo box is changed, because adding the first key changes the
		// selection and fires actionPerformed, which calls loadMap.
		gridresults = AQUIFERMAIN.getProject().getGridresults();
		// Forces the next voxet map to open a new viewer even if its file name equals the previous
		// one.
		voxetFile = null; // new results: the voxet map is opened again
		mapprefix = gridresults.keySet().toArray(new String[gridresults.size()]);
		// Keys are shown in alphabetical order.
		Arrays.sort(mapprefix);
		cmodel.removeAllElements();
		for (String s : mapprefix) {
			cmodel.addElement(s);
		}
		loadMap();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Only a map type change resets the range, so a new quantity is not scaled with the
		// previous one's values; slider changes keep widening it.
		if (e.getSource() == maptype) {
			datamax = -1.0E35F;
			datamin = 1.0E38F;
		}
		loadMap();
	}

	/**
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
		JSlider source = (JSlider) e.getSource();
		// Loads only after a drag ends, not at each intermediate position.
		if (!source.getValueIsAdjusting()) {
			loadMap();
		}
	}

	/**
	 * Updates the time step slider and loads the map for the selected type and time step
	 */
	public void loadMap() {
		if (maptype.getSelectedItem() != null) {
			String mapkey = maptype.getSelectedItem().toString();
			List<Integer> steps = this.gridresults.getTimeSteps(mapkey);
			if (steps.size() > 0) {
				// One slider position per stored step: 4 steps give positions 0 to 3, labelled
				// with the step numbers from gridresults.
				timemax = steps.size() - 1;
				timestepper.setLabelTable(gridresults.getTimeStepLabels(mapkey));
			} else {
				// With no stored steps the slider collapses to position 0, and the earlier label
				// table stays in place.
				timemax = 0;
			}
		}

		timestepper.setMaximum(timemax);
		timestepper.setMajorTickSpacing(timestep);

		if (maptype.getSelectedItem() != null) {
			// determine which file to load
			String mapkey = maptype.getSelectedItem().toString();
			// The label at the slider position must exist, and its text must be an integer,
			// because the text is parsed as the time step for the lookup.
			JLabel label = (JLabel) timestepper.getLabelTable().get(timestepper.getValue());
			OutputReference map = gridresults.getMap(mapkey, Integer.parseInt(label.getText()));
			// The legend shows the units of the selected map.
			leg.setText(map.getUnits());
			// Voxet files open in their own viewer, and the grid pane keeps whatever it showed
			// before.
			if (map.getFileName().endsWith(".vo")) {
				// one viewer for the voxet shown: a new file closes the previous one's windows
				if (!map.getFileName().equals(voxetFile)) {
					if (voxetView != null) voxetView.dispose();
					voxetView = AquiferDialog.makeRawGridView(map.getFileName(), parent);
					voxetFile = map.getFileName();
				}
			} else loadData(map.getFileName());
			repaint();
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------

}
