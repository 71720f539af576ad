/*
 * Pairs any object with a display colour. When the object is a Grid it also reports the grid's map
 * extent; otherwise every bound is zero.
 */
package tno.geoenergy.data;

import java.awt.Color;

public class ColoredObject {
  final Color color;
  final Object object;

  public ColoredObject(Object object, Color color) {
    this.object = object;
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  public Object getObject() {
    return object;
  }

  public Grid getGrid() {
    return (Grid) object;
  }

  public float getXmin() {
    if (object instanceof Grid)
      return ( (Grid) object).originx;
    else
      return 0;
  }

  public float getYmin() {
    if (object instanceof Grid)
      return ( (Grid) object).originy;
    else
      return 0;
  }

  public float getXmax() {
    if (object instanceof Grid) {
      Grid g = (Grid) object;
      // The extent is origin plus cell count times cell size, so origin 100 with 20 cells of 5
      // gives 200.
      return g.originx + g.nx * g.dx;
    }else
      return 0;
  }

  public float getYmax() {
    if (object instanceof Grid) {
      Grid g = (Grid) object;
      return g.originy + g.ny * g.dy;
    } else
      return 0;
  }

  /**
   * Skips element 0, so the result has one entry fewer than the input and lines up with
   * getLegendtexts. An empty input throws NegativeArraySizeException.
   */
  public static Color[] getColorsArray(ColoredObject[] grids) {
    Color[] cols = new Color[grids.length - 1];
    for (int i = 1; i < grids.length; i++)
      cols[i - 1] = ( (grids[i]).getColor());
    return cols;
  }

  public static String[] getLegendtexts(ColoredObject[] grids) {
    String[] s = new String[grids.length - 1];
    // Every element after the first must hold a Grid, or the cast throws ClassCastException.
    for (int i = 1; i < grids.length; i++)
      s[i - 1] = ( (Grid) (grids[i]).getObject()).getFileName();
    return s;

  }
}
