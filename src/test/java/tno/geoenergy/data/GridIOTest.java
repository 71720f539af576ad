/*
 * Round-trips grids and models through the package's readers and writers and checks the exact
 * values that come back. Each test writes into its own temporary directory and reads back from
 * there. Most tests build on depthGrid, whose values are easy to predict, so each expected number
 * can be traced to a node. The tests cover the Surfer, Arc and Zycor formats and GMT text,
 * smoothing and hole filling, voxets, GRDECL input, .bin3d models with insets, depth stacks and
 * merges, and UTM reprojection.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.jhlabs.map.proj.Projection;

import tno.geoenergy.projection.ProjectionConverter;
import tno.geoenergy.projection.TnoProjectionFactory;
import tno.geoenergy.util.GaussianSmoothingGrid;

/** Grid formats, smoothing, hole filling, voxets, GRDECL, 3D model .bin and reprojection. */
public class GridIOTest {

	/**
	 * Marker for an unknown value; it is passed to every Grid built here and is the value used to
	 * punch holes.
	 */
	static final float UNKNOWN = 1.70141e38f;

	/**
	 * Builds 5 x 4 nodes at 100 m spacing from (1000, 2000). Node (i, j) holds -2000 - 10 i - j,
	 * so the values run from -2043 to -2000 and values[3][2] is -2032.
	 */
	static Grid depthGrid() {
		Grid g = new Grid(1000, 2000, 0, 100, 100, 5, 4, UNKNOWN);
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 4; j++)
				g.values[i][j] = -2000 - 10 * i - j;
		g.determine_low_high();
		return g;
	}

	static File tempDir() throws Exception {
		return Files.createTempDirectory("grid").toFile();
	}

	@Test
	public void eachFormatReadsBackValuesAndExtent() throws Exception {
		File dir = tempDir();
		Grid g = depthGrid();
		assertEquals(-2000f, g.zhigh, 0f); // all negative: the high is the shallowest
		// Each entry pairs a format name with a file name.
		for (String[] fmt : new String[][] { { "SURFER", "g.grd" }, { "ARC", "g.asc" }, { "ZYCOR", "g.dat" } }) {
			g.setFileName(new File(dir, fmt[1]).getPath());
			g.setDataFormat(fmt[0]);
			g.write();
			Grid r = new Grid(g.getFileName());
			assertEquals(fmt[0], r.getDataFormat());
			assertEquals(5, r.nx);
			assertEquals(4, r.ny);
			assertEquals(1000f, r.xlow, 1e-2f, fmt[0]);
			// xhigh is 1000 + 4 * 100 and yhigh is 2000 + 3 * 100.
			assertEquals(1400f, r.xhigh, 1e-2f, fmt[0]);
			assertEquals(2300f, r.yhigh, 1e-2f, fmt[0]);
			assertEquals(-2043f, r.zlow, 1e-2f, fmt[0]);
			assertEquals(-2000f, r.zhigh, 1e-2f, fmt[0]);
			assertEquals(-2032f, r.values[3][2], 1e-2f, fmt[0]);
		}
		g.setFileName(new File(dir, "g.xyz").getPath());
		g.setDataFormat("GMT");
		g.write();
		List<String> lines = Files.readAllLines(new File(dir, "g.xyz").toPath());
		// One line per node, 5 * 4 = 20, each holding x, y and z; node (3, 2) gives the line
		// checked next.
		assertEquals(20, lines.size());
		assertTrue(lines.contains("1300.0 2200.0 -2032.0"), lines.toString());
	}

	@Test
	public void smoothingAndHoleFilling() {
		Grid g = depthGrid();
		// The node's own value was -2022 before the spike.
		g.values[2][2] = -1000; // spike
		GaussianSmoothingGrid.smoothGrid(g, 100);
		assertTrue(g.values[2][2] < -1200 && g.values[2][2] > -2000, "spike smoothed " + g.values[2][2]);
		// Node (1, 2) started at -2012 and must rise toward the spike.
		assertTrue(g.values[1][2] > -2012 + 1e-3, "neighbour raised " + g.values[1][2]);

		Grid h = depthGrid();
		h.values[2][1] = UNKNOWN;
		SmartGrid sg = new SmartGrid(h);
		sg.fillHoles(3);
		// The four neighbours of node (2, 1) are (1, 1) = -2011, (3, 1) = -2031, (2, 0) = -2020
		// and (2, 2) = -2022, so their mean is -2021.
		assertEquals((-2011 - 2031 - 2020 - 2022) / 4f, sg.getAsGrid().values[2][1], 1e-3f);
	}

	@Test
	public void voxetWrittenIsReadBack() throws Exception {
		File dir = tempDir();
		Voxet v = new Voxet();
		v.setNx(3);
		v.setNy(2);
		v.setNz(2);
		v.setOriginx(10);
		v.setOriginy(20);
		v.setOriginz(-300);
		v.setDx(5);
		v.setDy(6);
		v.setDz(7);
		// Values are indexed [k][j][i], and each value is 100 k + 10 j + i, so [1][1][2] reads
		// back as 112.
		float[][][] val = new float[2][2][3];
		for (int k = 0; k < 2; k++)
			for (int j = 0; j < 2; j++)
				for (int i = 0; i < 3; i++)
					val[k][j][i] = 100 * k + 10 * j + i;
		v.setValues(val);
		v.setPropName("temp_init");
		v.setFileName(new File(dir, "temp_init").getPath());
		v.setUnknown(-999.25f);
		VoxetWriter.write(v);
		// The data file is named from the base name, an underscore, the property name and "@@".
		assertTrue(new File(dir, "temp_init_temp_init@@").exists());

		Voxet r = VoxetReader.read(new File(dir, "temp_init.vo").getPath());
		assertEquals("temp_init", r.getPropName());
		assertEquals(3, r.getNx());
		assertEquals(2, r.getNz());
		assertEquals(6f, r.getDy(), 0f);
		assertEquals(-300f, r.getOriginz(), 0f);
		assertEquals(112f, r.getValues()[1][1][2], 0f);
		// a base name with an underscore, as VoxetReader.main reads "vox_x"
		v.setPropName("temp");
		v.setFileName(new File(dir, "vox_x").getPath());
		VoxetWriter.write(v);
		assertEquals(112f, VoxetReader.read(v.getFileName()).getValues()[1][1][2], 0f);
	}

	@Test
	public void eclipseGridGivesAVoxetPerKeyword() throws Exception {
		File dir = tempDir();
		File f = new File(dir, "small.GRDECL");
		try (PrintStream p = new PrintStream(f)) {
			// A 2 x 2 x 1 grid on a 3 x 3 set of pillars 100 m apart.
			p.println("NOECHO\n/\nMAPAXES\n 0 1000 0 0 1000 0 /\nSPECGRID\n 2 2 1 1 F /\nCOORD");
			for (int j = 0; j <= 2; j++)
				for (int i = 0; i <= 2; i++)
					p.println(" " + (100 * i) + " " + (1000 - 100 * j) + " 0 " + (100 * i) + " " + (1000 - 100 * j) + " 100");
			p.println("/\nZCORN");
			// 16 corner depths at 2000 and 16 at 2050 give every cell a thickness of 50.
			for (int k = 0; k < 2; k++)
				for (int n = 0; n < 16; n++)
					p.print(" " + (k == 0 ? 2000 : 2050));
			// The fourth cell is inactive, and PORO comes in through an INCLUDE file.
			p.println("\n/\nACTNUM\n 1 1 1 0 /\nINCLUDE\n 'poro.inc' /\nECHO");
		}
		Files.write(new File(dir, "poro.inc").toPath(), List.of("PORO", " 0.1 0.2 0.3 0.4 /"));
		EclipseGrid egr = new EclipseGrid(f.getPath());
		assertTrue(egr.keywords.contains("PORO"), egr.keywords.toString());
		assertTrue(egr.keywords.contains(EclipseGrid.ACTNUM));
		assertTrue(egr.keywords.contains(EclipseGrid.THICKNESS));
		for (String kw : egr.keywords) {
			Voxet v = egr.getPropertyVoxet(kw);
			v.setFileName(new File(dir, kw).getPath());
			v.setUnknown(-999.25f);
			VoxetWriter.write(v);
		}
		Voxet poro = VoxetReader.read(new File(dir, "PORO.vo").getPath());
		// With i running fastest, cell (i = 0, j = 1) is the third PORO value.
		assertEquals(0.3f, poro.getValues()[0][1][0], 1e-6f);
		assertEquals(50f, VoxetReader.read(new File(dir, "THICKNESS.vo").getPath()).getValues()[0][1][1], 1e-3f);
		// The inactive cell (1, 1) reads as 0 in the ACTNUMFLOW voxet.
		assertEquals(0f, VoxetReader.read(new File(dir, "ACTNUMFLOW.vo").getPath()).getValues()[0][1][1], 0f);
		assertEquals(100f, egr.dx, 1e-6);
	}

	@Test
	public void binModelRoundTripWithInset() throws Exception {
		File dir = new File(tempDir(), "100");
		dir.mkdirs();
		Grid top = depthGrid();
		Grid base = depthGrid();
		base.add(-30f);
		top.writeBinGrid(new File(dir, "top.bin").getPath());
		base.writeBinGrid(new File(dir, "base.bin").getPath());
		try (PrintStream p = new PrintStream(new File(dir, "grids.txt"))) {
			// The header gives the layer count and a 0 flag, and each following line gives a grid
			// file and an RGB colour.
			p.println("2 0\ntop.bin 255 0 0\nbase.bin 0 0 255");
		}
		// The clip window runs over x 1100..1350 and y 1950..2500 at 100 m.
		assertTrue(BinIO.create3DBIN("model.bin3d", "grids.txt", dir.getPath(), 1100, 1350, 1950, 2500, 100));
		File model = new File(dir, "model.bin3d");
		ColoredObject[] all = BinIO.readCustomlayers(model);
		Grid t = (Grid) all[0].object;
		assertEquals("top.bin", t.getFileName());
		assertEquals(3, t.nx); // columns 1..3 of 0..4: the nodes up to xmax 1350
		assertEquals(4, t.ny); // the last row too
		assertEquals(1100f, t.originx, 0f);
		// The first kept node is depthGrid column 1, row 0, which holds -2010; the base is 30
		// lower.
		assertEquals(-2010f, t.values[0][0], 0f);
		assertEquals(-2040f, ((Grid) all[1].object).values[0][0], 0f);

		// The source files are deleted, so the inset read cannot draw on them.
		new File(dir, "grids.txt").delete();
		new File(dir, "top.bin").delete();
		new File(dir, "base.bin").delete();
		ColoredObject[] inset = BinIO.readCustomlayers(dir, new MapRect(1150, 2000, 1400, 2300));
		Grid b = (Grid) inset[1].object;
		assertEquals(1200f, b.originx, 0f);
		// the inset reaches the model's last column and row, all of them read
		assertEquals(2, b.nx);
		assertEquals(4, b.ny);
		// Model column 3, row 3 of the base is -2033 - 30 = -2063.
		assertEquals(-2063f, b.values[1][3], 0f);
	}

	@Test
	public void depthStackGivesTheLayersOfTheSameElevations() throws Exception {
		File dir = tempDir();
		Grid top = depthGrid(), cross = depthGrid(), thick = depthGrid();
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 4; j++) {
				// In the last column -1900 lies above the top (-2040 to -2043), so the layers
				// cross there.
				cross.values[i][j] = i == 4 ? -1900 : top.values[i][j] - 20; // crosses the top in the last column
				thick.values[i][j] = 50;
			}
		cross.values[1][1] = UNKNOWN;
		// The file name marked THICKINPUT makes this layer a thickness input, with a hole at (2,
		// 2).
		thick.values[2][2] = UNKNOWN;
		for (int depth = 0; depth < 2; depth++) {
			top.writeBinGrid(new File(dir, "top.bin").getPath());
			cross.writeBinGrid(new File(dir, "cross.bin").getPath());
			thick.writeBinGrid(new File(dir, "base_THICKINPUT.bin").getPath());
			try (PrintStream p = new PrintStream(new File(dir, "grids.txt"))) {
				// The second header number is 0 on the first pass and 1 on the second.
				p.println("3 " + depth + "\ntop.bin 255 0 0\ncross.bin 0 255 0\nbase_THICKINPUT.bin 0 0 255");
			}
			BinIO.create3DBIN("model" + depth + ".bin3d", "grids.txt", dir.getPath(), 1000, 1400, 2000, 2300, 100);
			// After the first pass the grids are negated into depths, so the second model gets the
			// same surfaces with the flag set to 1.
			for (Grid g : new Grid[] { top, cross }) // the same stack as depths, positive down
				for (int i = 0; i < 5; i++)
					for (int j = 0; j < 4; j++)
						if (g.values[i][j] != UNKNOWN) g.values[i][j] = -g.values[i][j];
		}
		ColoredObject[] elevation = BinIO.readCustomlayers(new File(dir, "model0.bin3d"));
		ColoredObject[] depth = BinIO.readCustomlayers(new File(dir, "model1.bin3d"));
		// In column 4 the base lies 50 below the top (-2040), not below the crossing layer at
		// -1900.
		assertEquals(-2040f - 50, ((Grid) elevation[2].object).values[4][0], 0f);
		for (int k = 0; k < 3; k++)
			for (int i = 0; i < 5; i++)
				assertArrayEquals(((Grid) elevation[k].object).values[i], ((Grid) depth[k].object).values[i], 0f,
						"layer " + k + " column " + i);
	}

	@Test
	public void mergedTilesKeepTheirOwnValuesAtTheSeam() throws Exception {
		File dir = tempDir();
		// Each column i holds i * i, so any shift at the seam would show up.
		Grid g = new Grid(0, 0, 0, 100, 100, 7, 3, UNKNOWN);
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 3; j++)
				g.values[i][j] = i * i;
		g.determine_low_high();
		g.writeBinGrid(new File(dir, "top.bin").getPath());
		try (PrintStream p = new PrintStream(new File(dir, "grids.txt"))) {
			p.println("1 0\ntop.bin 255 0 0");
		}
		// The west tile covers columns 0..3 and the east tile columns 3..6, so they share column
		// 3.
		BinIO.create3DBIN("west.bin3d", "grids.txt", dir.getPath(), 0, 300, 0, 200, 100);
		BinIO.create3DBIN("east.bin3d", "grids.txt", dir.getPath(), 300, 600, 0, 200, 100);
		BinIO.merge3Dbin(new String[] { "west.bin3d", "east.bin3d" }, new int[] { 0, 0 }, null, "all.bin3d",
				dir.getPath(), 0, 600, 0, 200, 100);
		Grid m = BinIO.readCustomlayers(new File(dir, "all.bin3d"))[0].getGrid();
		assertEquals(7, m.nx);
		for (int i = 0; i < 7; i++)
			assertEquals(i * i, m.values[i][1], 0f, "column " + i);
	}

	@Test
	public void reprojectionOfAUtmGrid() {
		Projection utm = ProjectionConverter.getProjection(ProjectionConverter.UTM31N);
		// Longitude 5, latitude 52 in UTM 31N.
		double[][] xy = TnoProjectionFactory.convert(utm, new double[] { 5 }, new double[] { 52 }, false);
		assertEquals(637294, xy[0][0], 1);
		assertEquals(5762927, xy[1][0], 1);
		double[][] ll = TnoProjectionFactory.convert(utm, xy[0], xy[1], true);
		assertEquals(5, ll[0][0], 1e-5);
		assertEquals(52, ll[1][0], 1e-5);

		Grid g = new Grid(630000, 5755000, 0, 1000, 1000, 16, 16, UNKNOWN);
		for (int i = 0; i < 16; i++)
			for (int j = 0; j < 16; j++)
				g.values[i][j] = g.getx(i) - 600000;
		g.determine_low_high();
		Grid web = Grid.convertUTM2WebMercartor(g);
		double ymerc = 6378137 * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(52) / 2));
		// The Web Mercator point for longitude 5 and latitude 52 has easting 637294, so its value
		// should be 37294.
		assertEquals(37294, web.getValueAtxy((float) (6378137 * Math.toRadians(5)), (float) ymerc), 2);
	}
}
