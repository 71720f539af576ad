/*
 * Exports a VTKgrid as a legacy ASCII VTK unstructured grid, or streams its coordinates and cell
 * values as floats into a ByteBufferHelper. writeVTK emits points with i fastest, then j, then k,
 * and builds each cell's eight corner indices from that same order, so changing either loop order
 * breaks the cell connectivity. Cell properties from the grid's props list are written as scalar
 * blocks in the same k, j, i cell order as the CELLS section.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import tno.geoenergy.util.ByteBufferHelper;

public class VTKgridWriter {
	public static void writeVTK(VTKgrid vtkg) {
		int nx = vtkg.getNx();
		int ny = vtkg.getNy();
		int nz = vtkg.getNz();

		float xval[][][] = vtkg.getXval();
		float yval[][][] = vtkg.getYval();
		float zval[][][] = vtkg.getZval();

		// Cells are one fewer than corners in each direction, e.g. 11 by 6 by 3 corners give
		// 10*5*2 = 100 cells.
		int ncells = (nx - 1) * (ny - 1) * (nz - 1);

		PrintStream pos = null;
		try {
			pos = new PrintStream(new BufferedOutputStream(new FileOutputStream(vtkg.getFileName() + ".vtk")));

			pos.println("# vtk DataFile Version 3.1");
			pos.println("vtk output");
			pos.println("ASCII");
			pos.println("DATASET UNSTRUCTURED_GRID");
			pos.println("POINTS " + nx * ny * nz + " " + "float");
			for (int k = 0; k < nz; ++k)
				for (int j = 0; j < ny; ++j)
					for (int i = 0; i < nx; ++i) {
						pos.println(xval[i][j][k] + " " + yval[i][j][k] + " " + zval[i][j][k]);
					}

			pos.println();
			// Each cell line holds the count 8 plus eight point indices, hence nine integers per
			// cell.
			int ntotal = 9 * ncells;
			pos.println("CELLS " + ncells + " " + ntotal);
			// point indices follow the write order above: i fastest, then j, then k
			for (int k = 0; k < nz - 1; ++k)
				for (int j = 0; j < ny - 1; ++j)
					for (int i = 0; i < nx - 1; ++i) {
						// p1 to p4 lie in the lower corner layer and p5 to p8 in the upper one,
						// each in the order (i,j), (i+1,j), (i,j+1), (i+1,j+1).
						int p1 = k * nx * ny + j * nx + i;
						int p2 = k * nx * ny + j * nx + (i + 1);
						int p3 = k * nx * ny + (j + 1) * nx + i;
						int p4 = k * nx * ny + (j + 1) * nx + (i + 1);
						int p5 = (k + 1) * nx * ny + j * nx + i;
						int p6 = (k + 1) * nx * ny + j * nx + (i + 1);
						int p7 = (k + 1) * nx * ny + (j + 1) * nx + i;
						int p8 = (k + 1) * nx * ny + (j + 1) * nx + (i + 1);

						pos.println("8 " + p1 + " " + p2 + " " + p3 + " " + p4 + " " + p5 + " " + p6 + " " + p7 + " " + p8);
					}

			pos.println();
			pos.println("CELL_TYPES " + ncells);
			for (int i = 0; i < ncells; ++i) {
				// Type 11 is VTK_VOXEL, whose corner order is the one used for p1 to p8.
				pos.println("11");

			}

			pos.println();
			pos.println("CELL_DATA " + ncells);

			for (int l = 0; l < vtkg.getProps().size(); ++l) {
				Voxet voxet = vtkg.getProperty(l);
				float values[][][] = voxet.getValues();

				pos.println("SCALARS " + voxet.propName + " " + "float");
				pos.println("LOOKUP_TABLE default");

				// Voxet values are read as [k][j][i], so cells are visited in the order the CELLS
				// section numbered them.
				for (int k = 0; k < voxet.getNz(); ++k)
					for (int j = 0; j < voxet.getNy(); ++j)
						for (int i = 0; i < voxet.getNx(); ++i) {
							pos.println(values[k][j][i]);
						}
				pos.println();
			}

			pos.close();

		} catch (Exception e) {
			System.err.println("Exception\n  " + e);
		}
	}

	public void writeVTKunstructuredGrid(VTKgrid vtkg, ByteBufferHelper buffer) throws IOException {
		float xval[][][] = vtkg.getXval();
		float yval[][][] = vtkg.getYval();
		float zval[][][] = vtkg.getZval();

		// Same point order as writeVTK: x, y and z for each corner, with i fastest.
		for (int k = 0; k < vtkg.getNz(); ++k)
			for (int j = 0; j < vtkg.getNy(); ++j)
				for (int i = 0; i < vtkg.getNx(); ++i) {
					buffer.putFloat(xval[i][j][k]);
					buffer.putFloat(yval[i][j][k]);
					buffer.putFloat(zval[i][j][k]);
				}
	}

	public void writeVTKcellProperty(Voxet voxet, ByteBufferHelper buffer) throws IOException {
		float values[][][] = voxet.getValues();

		// Here i runs over layers and k over x, matching the voxet's [z][y][x] layout.
		for (int i = 0; i < voxet.getNz(); ++i)
			for (int j = 0; j < voxet.getNy(); ++j)
				for (int k = 0; k < voxet.getNx(); ++k) {
					buffer.putFloat(values[i][j][k]);
				}
	}
}
