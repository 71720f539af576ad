package tno.geoenergy.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.vecmath.Point3f;

import tno.geoenergy.util.ProcessException;

/**
 * Base of the geodata objects (grids): units, data format, file name and the extent (low/high) of the data.
 *
 */
public abstract class Geodata {

	// number of header lines of a ZYCOR file up to and including the @... HEADER line
	public static int SKIPZYCORLINES = 6;

	// extent of the data; z is the value range
	public float xlow, xhigh, ylow, yhigh, zlow, zhigh;

	// units: 1.0f for meter, 1000.0f for kilometer
	private float unitX = 1.0f, unitY = 1.0f, unitZ = 1.0f;
	private String dataFormat;
	private String fileName;

	public Geodata() {
	}

	public Geodata(float ux, float uy, float uz) {
		unitX = ux;
		unitY = uy;
		unitZ = uz;
	}

	/**
	 * Reads the geodata from a file in the given format
	 */
	public Geodata(float ux, float uy, float uz, String format, String file) throws FileNotFoundException, ProcessException {
		this(ux, uy, uz);
		dataFormat = format;
		fileName = file;
		InputStream in = new FileInputStream(file);
		try {
			read(in);
		} finally {
			try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

	/**
	 * Reads the geodata from a stream in the given format
	 */
	public Geodata(float ux, float uy, float uz, String format, InputStream in) throws ProcessException {
		this(ux, uy, uz);
		dataFormat = format;
		read(in);
	}

	abstract public void read(InputStream in) throws ProcessException;

	abstract public void determine_low_high();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the file name without folder and extension
	 */
	public String getFileNameNoExtension() {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public float getUnitX() {
		return unitX;
	}

	public void setUnitX(float unitX) {
		this.unitX = unitX;
	}

	public float getUnitY() {
		return unitY;
	}

	public void setUnitY(float unitY) {
		this.unitY = unitY;
	}

	public float getUnitZ() {
		return unitZ;
	}

	public void setUnitZ(float unitZ) {
		this.unitZ = unitZ;
	}

	public float x2si(float x) {
		return x * unitX;
	}

	public float si2x(float x) {
		return x / unitX;
	}

	public float y2si(float y) {
		return y * unitY;
	}

	public float si2y(float y) {
		return y / unitY;
	}

	public float z2si(float z) {
		return z * unitZ;
	}

	public float si2z(float z) {
		return z / unitZ;
	}

	public Point3f maxXyz() {
		return new Point3f(xhigh, yhigh, zhigh);
	}
}
