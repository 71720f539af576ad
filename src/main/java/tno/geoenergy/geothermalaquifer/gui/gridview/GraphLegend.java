/*
 * Paints a vertical colour bar for the GridGraph given to setGraph, maximum at the top, with tick
 * marks and labels from ScaleObject; nothing is drawn until a graph is set.
 */
package tno.geoenergy.geothermalaquifer.gui.gridview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Colour bar of a GridGraph with value labels
 */
public class GraphLegend extends JPanel {

	static final int BARTOP = 40, BARWIDTH = 20, BARLEFT = 8;

	GridGraph graph;

	public GraphLegend() {
		setPreferredSize(new Dimension(110, 300));
	}

	public void setGraph(GridGraph graph) {
		this.graph = graph;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (graph == null) return;
		int h = getHeight() - BARTOP - 20;
		if (h <= 0) return;
		float min = graph.min, max = graph.max;
		for (int p = 0; p < h; p++) {
			// Pixel row p maps linearly from max down to min: with h = 101, p = 0 gives max, p =
			// 50 the midpoint and p = 100 min.
			g.setColor(graph.palette.getColor(max - (max - min) * p / (h - 1f), true));
			g.drawLine(BARLEFT, BARTOP + p, BARLEFT + BARWIDTH, BARTOP + p);
		}
		g.setColor(Color.black);
		g.drawRect(BARLEFT, BARTOP, BARWIDTH, h - 1);
		ScaleObject so = new ScaleObject(min, max, true);
		for (int i = 0; i < so.nGrids && i < 100 && so.GridInt > 0; i++) {
			double v = so.GridMin + i * so.GridInt;
			if (v < min || v > max) continue;
			int y = Math.round(BARTOP + (h - 1) * (max - (float) v) / (max - min));
			g.drawLine(BARLEFT + BARWIDTH, y, BARLEFT + BARWIDTH + 4, y);
			// In log mode min and max hold log10 values, so each label shows 10 to the power v.
			double label = graph.logscale ? Math.pow(10, v) : v;
			g.drawString(String.format("%.3g", label), BARLEFT + BARWIDTH + 7, y + 4);
		}
	}
}
