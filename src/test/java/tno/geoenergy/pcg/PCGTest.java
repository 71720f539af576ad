/*
 * Tests two matrix-free conjugate gradient solvers. The base solver solves its own built-in system
 * and is checked by multiplying the solution back. The 3D solver solves steady conduction through
 * a 3 by 3 by 6 voxet with fixed top and bottom values, and is checked for a linear profile in the
 * result voxet it writes.
 */
package tno.geoenergy.pcg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import tno.geoenergy.data.InputXyzPropData;
import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetReader;
import tno.geoenergy.data.VoxetWriter;

/** PCG3D and PCGbase: the matrix-free conjugate gradient solvers */
public class PCGTest {

	@Test
	public void pcgBaseSolvesItsSystem() {
		PCGbase g = new PCGbase();
		g.initParameters(50);
		g.initializetrans();
		g.doPCG(1000, 100);
		double[] ax = new double[50];
		// Residual check: A times the solution must reproduce b within 1e-3 in every entry.
		g.AtimesV(ax, new double[50], g.x);
		for (int i = 0; i < 50; i++) assertEquals(g.b[i], ax[i], 1e-3);
	}

	/**
	 * Writes a uniform voxet and returns it as read back from disk, so the solver receives the
	 * voxet as the reader produces it.
	 */
	static Voxet voxet(File dir, String name, float value) {
		Voxet v = new Voxet();
		v.setNx(3); v.setNy(3); v.setNz(6);
		v.setDx(100); v.setDy(100); v.setDz(100);
		v.setOriginz(0);
		float[][][] val = new float[6][3][3];
		for (float[][] a : val) for (float[] b : a) java.util.Arrays.fill(b, value);
		v.setValues(val);
		v.setPropName(name);
		v.setUnknown(-999.25f);
		v.setFileName(new File(dir, name).getPath());
		VoxetWriter.write(v);
		return VoxetReader.read(v.getFileName());
	}

	@Test
	public void steadyConductionBetweenFixedLayersIsLinear() throws Exception {
		File dir = Files.createTempDirectory("pcg3d").toFile();
		Voxet kh = voxet(dir, "KH", 2.5f), kv = voxet(dir, "KV", 2.5f);
		File bcd = new File(dir, "residuals_bcd.txt");
		try (PrintStream p = new PrintStream(bcd)) {
			// Each column at cell centres 50, 150 and 250 gets two fixed points: 0 at z 50 and 60
			// at z 550, the centres of the first and last of the six 100 m layers.
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					p.println((50 + 100 * i) + " " + (50 + 100 * j) + " 50 0\n" + (50 + 100 * i) + " " + (50 + 100 * j) + " 550 60");
		}
		// the top (k = 0) is held at the surface potential 0 as in PCG3D.main
		PCG3D g = new PCG3D();
		PCGbase.DIAGSCALE = 1;
		g.initGeometryProp(kh, kh, kv, null, 1e-5, 2700e3, 30);
		g.initializeValTemperatureBCD();
		g.setDefaultvalue(0.0);
		g.initializeDirichlet(new InputXyzPropData(bcd.getPath()));
		g.initializeDefaultValue();
		g.setupstartvalue();
		g.doPCG(1000, 1);
		g.outputAsGrids(kh, false);
		Voxet t = VoxetReader.read(new File(dir, "temp_result.vo").getPath());
		for (int k = 0; k < 6; k++)
			assertEquals(12 * k, t.getValues()[k][1][2], 1e-2);
	}
}
