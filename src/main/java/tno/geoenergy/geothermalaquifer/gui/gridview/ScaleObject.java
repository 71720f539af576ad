/*
 * Picks tick marks for an axis from Min to Max. The step starts as the power of ten just below the
 * range and is divided by 5 and 2 for decimal axes, or by 3 and 2 otherwise, while too few steps
 * fit. The ends are then widened to whole steps. Example: 0 to 37, decimal, gives step 10 and
 * three steps, then step 5, so GridMin 0, GridMax 40 and nGrids 9.
 */
package tno.geoenergy.geothermalaquifer.gui.gridview;

public class ScaleObject {

	public double Max;
	public double Min;
	public double GridInt;
	public double GridMin;
	public double GridMax;
	public int nGrids;
	
	public ScaleObject(double MinVal, double MaxVal, boolean isDecimal){
		int GridMinIndex;
		int GridMaxIndex;
		
		Max = MaxVal;
		Min = MinVal;
		
		if (Max == Min) {
			Max += 0.1 * Math.abs(Max);
			Min -= 0.1 * Math.abs(Min);
		}
		
		double tempVal1 = Math.log(Max - Min);
		double tempVal2 = Math.log(10);
		double tempVal3 = Math.floor(tempVal1/tempVal2);
		GridInt = (float) Math.pow(10, tempVal3);
		
		nGrids = (int) ((Max - Min)/GridInt);

		if (isDecimal){
			if (nGrids < 2){
				nGrids *= 5;
				GridInt /= 5;
			}
			
			if (nGrids < 5){
				nGrids *= 2;
				GridInt /= 2;
			}
		} else {
			if (nGrids < 3){
				nGrids *= 3;
				GridInt /= 3;
			}
			
			if (nGrids < 5){
				nGrids *= 2;
				GridInt /= 2;
			}			
		}
		

		GridMinIndex = (int) Math.floor(Min/GridInt);
		GridMaxIndex = (int) Math.ceil(Max/GridInt);

		
		GridMin = (float) (GridInt*GridMinIndex);
		GridMax = (float) (GridInt*GridMaxIndex);
		// nGrids counts tick positions including both ends, not intervals.
		nGrids = 1 + GridMaxIndex - GridMinIndex;
		
	}
	
}
