/*
 * Pressure model component that holds fluid properties for injection and production. It gives
 * hydraulic conductivity as permeability divided by viscosity. It also gives a viscosity ratio
 * relative to the injection viscosity, taken from a water property correlation when an aquifer
 * pressure is set and from a linear temperature law when it is not.
 */
package tno.geoenergy.fdintegration.model;

import tno.geoenergy.TnoWaterProperties;
import tno.geoenergy.properties.Property;

public class GAPropertiesPres extends ModelComponent{
	public static final double PA2BAR =1E5;
	public static final double GRAVITY = 9.8;
	public double getK() {
		return k;
	}

	public void setK(double k) {
		this.k = k;
	}

	public double getC() {
		return c;
	}

	public void setC(double c) {
		this.c = c;
	}

	double permeability;
	public double viscosityinjection;
	double tempinjection;
	public double viscosityproduction;
	double tempproduction;
	double viscoalfa,k,c;
	double salinity = 0;

	double aquiferdepth = 0.0;
	double aquiferpressure = 0.0; // required for viscosity computations
	
	
	public GAPropertiesPres(Property pmodel, Property pinitial) {
		super(pmodel, pinitial);
	}


	
	
	public double getHydraulicConductivity(double permeability, double viscosity){
		return permeability/viscosity;
	}
	public double getViscosityRatioOld(double temperature){
		return 1.0+this.viscoalfa*(temperature-this.tempinjection);
	}
	/**
	 * With aquifer pressure above zero, viscosity is looked up from that pressure, the temperature
	 * and the salinity, then divided by the injection viscosity; otherwise a viscoalfa of 0.02 and
	 * a temperature 10 above the injection temperature give 1 + 0.02 × 10 = 1.2.
	 */
	public double getViscosityRatio(double temperature){
		double v = 0.0;
		if (this.aquiferpressure >0){
			v = TnoWaterProperties.Viscosity(this.aquiferpressure, temperature, this.salinity);
			return v/this.viscosityinjection;
		}
		else{
			return 1.0+this.viscoalfa*(temperature-this.tempinjection);
		}

	}



	public static void main(String[] args) {
		

	}

}
