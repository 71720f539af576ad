/*
 * Writes 10 by 10 by 40 voxets into a temporary folder, each holding a base value plus its layer
 * index. It runs ConvectionTest as a separate Java process with the test's classpath and that
 * folder as the working directory. It then checks the process's printed output for a first-layer
 * row and a time-series row.
 */
package tno.geoenergy.geothermalaquifer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import tno.geoenergy.data.Voxet;
import tno.geoenergy.data.VoxetWriter;

/** ConvectionTest.main reads voxets as the 3D output writes them (in its own folder) */
public class ConvectionTestTest {

	/**
	 * Values are indexed [k][j][i], and every cell in layer k holds base + k, so the layer can be
	 * read from the value.
	 */
	static void write(File dir, String name, float base) {
		Voxet v = new Voxet();
		v.setNx(10); v.setNy(10); v.setNz(40);
		v.setDx(500); v.setDy(500); v.setDz(10);
		float[][][] val = new float[40][10][10];
		for (int k = 0; k < 40; k++) for (int j = 0; j < 10; j++) java.util.Arrays.fill(val[k][j], base + k);
		v.setValues(val);
		v.setUnknown(-999.25f);
		v.setPropName(name);
		v.setFileName(new File(dir, "C:\\Users\\user\\AppData\\Local\\My Local Documents\\projectruns\\" + name).getPath());
		VoxetWriter.write(v);
	}

	@Test
	public void pilarValuesFromVoxets() throws Exception {
		File dir = Files.createTempDirectory("convection").toFile();
		write(dir, "thickness", 10);
		write(dir, "temp_init", 100);
		write(dir, "temp10005", 200);
		write(dir, "temp19005", 300);
		// Writes temp5, temp1005, …, temp4005; layer 39 of temp4005 holds 4005 + 39 = 4044, the
		// row checked below.
		for (int v = 5; v < 5005; v += 1000) write(dir, "temp" + v, v);
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), ConvectionTest.class.getName()).directory(dir)
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// All output is read to its end before waitFor, so the child cannot block on a full pipe;
		// redirectErrorStream puts stderr in the same text that serves as the failure message.
		assertEquals(0, p.waitFor(), out);
		// first layer: z = thickness 10, temp_init 100, temp10005 200, temp19005 300
		assertTrue(out.contains("3900.0 \t 2500.0 \t 10.0 \t 100.0 \t 200.0 \t 300.0"), out);
		// time series at layer 39
		assertTrue(out.contains("4005 \t 4044.0"), out);
	}
}
