/*
 * Writes two triangles to a temporary binary polygon file. It reads the file back whole to check
 * the polygon count, order, names and coordinates. It then reads the file again through a bounding
 * box that keeps only the triangle near the origin.
 */
package tno.geoenergy.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Polygons written to a .bis file and read back, whole or within a box. */
public class PolygonCollectionTest {

  @Test
  public void writeBinReadBackAndBoxSelection() throws Exception {
    // A new temporary directory makes sure the read below finds only the file written here.
    File f = new File(Files.createTempDirectory("pol").toFile(), "pol.bis");
    // Built with the flag false, unlike the reading constructors below, and filled by assigning pd
    // directly before writeBin.
    PolygonCollection pc = new PolygonCollection(f, false, PolygonCollection.CoordSystem.UTM);
    pc.pd = new PolygonData[] {
        new PolygonData(new float[] {0, 10, 10}, new float[] {0, 0, 10}, "near"),
        new PolygonData(new float[] {500, 600, 600}, new float[] {500, 500, 600}, "far") };
    pc.writeBin(f.getPath());

    PolygonCollection all = new PolygonCollection(f, true, PolygonCollection.CoordSystem.UTM);
    assertEquals(2, all.getPd().length);
    assertEquals("far", all.getPd()[1].getName());
    assertArrayEquals(new float[] {500, 600, 600}, all.getPd()[1].getXcoor(), 0f);
    assertArrayEquals(new float[] {0, 0, 10}, all.getPd()[0].getYcoor(), 0f);

    // The box -5..5 in both axes overlaps the first triangle, whose vertices include (0,0), and
    // lies far from the second, whose coordinates start at 500, so exactly one polygon remains.
    PolygonCollection box = new PolygonCollection(f, -5, 5, -5, 5);
    assertEquals(1, box.getPd().length);
    assertEquals("near", box.getPd()[0].getName());
  }
}
