package tno.geoenergy.geothermalaquifer.gui.gridview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import tno.geoenergy.data.Grid;
import tno.geoenergy.graphics.ColorPalette;

/**
 * Coloured picture of a grid: data[col][row] with row 0 at the top, wells, a polygon and the marker lines
 * of the current cross-section.
 */
public class GridGraph extends JPanel {

	static final int MARGIN = 10, TOP = 25;

	String projectName;
	float[][] data;
	int ncols, nlines;
	boolean cellCentered = true;
	boolean logscale = false;
	float min = 0, max = 1, undef = 1.70141e38f;
	ColorPalette palette = new ColorPalette(ColorPalette.COLORS);
	float orx = 0, ory = 0, dx = 1, dy = 1;
	float[] wellx, welly, polx, poly;
	String[] wellNames;
	int m_icolumn = -1, m_jline = -1;
	// drawn grid: left, top and cell size in pixels
	float left, top, cellw, cellh;

	public GridGraph() {
		setBackground(Color.white);
		setPreferredSize(new Dimension(500, 500));
	}

	public void setProjectName(String name) {
		projectName = name;
	}

	/** colour range, log10 scaling and the no-data value */
	public void setScaling(float min, float max, boolean log, float undef) {
		this.logscale = log;
		this.undef = undef;
		this.min = scaled(min);
		this.max = scaled(max);
		if (!(this.max > this.min)) this.max = this.min + Math.max(1e-6f, Math.abs(this.min) * 1e-3f);
		palette.setZminmaxLinear(this.min, this.max);
		repaint();
	}

	float scaled(float v) {
		return logscale ? (float) Math.log10(Math.max(v, Float.MIN_VALUE)) : v;
	}

	public void setData(float[][] data, int ncols, int nlines, boolean cellCentered) {
		this.data = data;
		this.ncols = ncols;
		this.nlines = nlines;
		this.cellCentered = cellCentered;
		repaint();
	}

	/** georeference of the grid, for the wells and the polygon */
	public void setscale(float orx, float ory, float dx, float dy) {
		this.orx = orx;
		this.ory = ory;
		this.dx = dx;
		this.dy = dy;
	}

	public void setWells(float[] x, float[] y, String[] names) {
		wellx = x;
		welly = y;
		wellNames = names;
		repaint();
	}

	public void setPol(float[] x, float[] y, String name) {
		polx = x;
		poly = y;
		repaint();
	}

	public boolean isCellCentered() {
		return cellCentered;
	}

	public boolean isLogscale() {
		return logscale;
	}

	/** 1-based column of the marker line */
	public void setM_icolumn(int icolumn) {
		m_icolumn = icolumn;
	}

	/** 1-based row of the marker line, counted from the top when inverse, else from the bottom */
	public void setM_jlineRow(int row, boolean inverse) {
		m_jline = inverse ? row : nlines - row + 1;
	}

	/** fractional column from the left and row from the top of the drawn grid */
	public Point2D.Float getXYvalue(MouseEvent e) {
		return new Point2D.Float((e.getX() - left) / cellw, (e.getY() - top) / cellh);
	}

	/** cells sized per axis, so that a section (250 m cells, layers 1 high) fills the panel too */
	private void layoutGrid() {
		cellw = Math.max((getWidth() - 2 * MARGIN) / (float) ncols, 1e-3f);
		cellh = Math.max((getHeight() - TOP - MARGIN) / (float) nlines, 1e-3f);
		left = MARGIN;
		top = TOP;
	}

	private int px(float x) {
		return Math.round(left + ((x - orx) / dx + (cellCentered ? 0.5f : 0)) * cellw);
	}

	private int py(float y) {
		return Math.round(top + (nlines - (y - ory) / dy - (cellCentered ? 0.5f : 0)) * cellh);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (projectName != null) g.drawString(projectName, MARGIN, TOP - 8);
		if (data == null || ncols == 0 || nlines == 0) return;
		layoutGrid();
		for (int i = 0; i < ncols; i++) {
			for (int j = 0; j < nlines; j++) {
				float v = data[i][j];
				if (!Grid.defined(v, undef) || (logscale && v <= 0)) continue;
				g.setColor(palette.getColor(scaled(v), true));
				int x0 = Math.round(left + i * cellw), y0 = Math.round(top + j * cellh);
				g.fillRect(x0, y0, Math.round(left + (i + 1) * cellw) - x0, Math.round(top + (j + 1) * cellh) - y0);
			}
		}
		g.setColor(Color.black);
		g.drawRect(Math.round(left), Math.round(top), Math.round(ncols * cellw), Math.round(nlines * cellh));
		if (m_icolumn > 0) {
			int x = Math.round(left + (m_icolumn - 0.5f) * cellw);
			g.drawLine(x, Math.round(top), x, Math.round(top + nlines * cellh));
		}
		if (m_jline > 0) {
			int y = Math.round(top + (m_jline - 0.5f) * cellh);
			g.drawLine(Math.round(left), y, Math.round(left + ncols * cellw), y);
		}
		if (polx != null) {
			for (int i = 1; i < polx.length; i++) g.drawLine(px(polx[i - 1]), py(poly[i - 1]), px(polx[i]), py(poly[i]));
		}
		if (wellx != null) {
			for (int i = 0; i < wellx.length; i++) {
				g.fillOval(px(wellx[i]) - 4, py(welly[i]) - 4, 8, 8);
				if (wellNames != null && i < wellNames.length) g.drawString(wellNames[i], px(wellx[i]) + 6, py(welly[i]) - 6);
			}
		}
	}
}
