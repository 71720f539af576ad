/*
 * Converts coordinates among UTM, the Dutch Rijksdriehoekstelsel (RD), latitude/longitude in
 * degrees and Web Mercator, using series and polynomial approximations. Every method is static and
 * returns a new two-element array. The composite methods chain UTM to RD to latitude/longitude to
 * Web Mercator, and back. The only shared state is the pair of static UTM offsets used by both
 * UTM/RD conversions. The element order of the result differs from method to method, so read each
 * method's order before indexing.
 */
package tno.geoenergy.projection;

public class UTM2RD {
	
		/**
		 * UTM easting and northing pinned to the RD origin (155000, 463000): with E0/N0 as input,
		 * convert2RD's scaled offsets are zero, so the result is exactly that origin. These are
		 * non-final statics, so changing them shifts both directions.
		 */
		static double E0 = 663395.607;
		static double N0 = 5781194.38;

		
		
		/**
		 * Transform to Rijksdriehoekstelsel
		 * 
		 * @param UTM_E
		 * @param UTM_N
		 * @return
		 */
		public static double[] convert2RD (double UTM_E, double UTM_N, boolean	utm2rd){
			// True runs the UTM-to-RD overload. False treats the two inputs as RD x/y and returns
			// UTM easting/northing, whatever the parameter names say.
			if(utm2rd){
				return convert2RD(UTM_E,UTM_N);
			}
			else{
				
				return convert2UTM(UTM_E,UTM_N);
			}
		}
		
		public static double[] convert2RD (double UTM_E, double UTM_N){
			double A = 56.619;
			double B = 3290.362;
			double C = 20.184;
			double D = -0.861;
			double E = 2.082;
			double F = -0.023;
			double G = 0.070;
			double H = -0.025;
			
			// translation & scalation
			double X = (UTM_E - E0) * 0.00001;
			// Offsets are scaled by 1e-5, so X and Y are in units of 100 km. For example, UTM_E =
			// E0 + 100000 gives X = 1, which keeps the higher powers small.
			double Y = (UTM_N - N0) * 0.00001;
			
			//Complex functions
			double P = X; // P = Re(x)
			double Q = Y; // Q = Im(y)
			// X and Y form the complex number z = X + iY; R+iS, T+iU and V+iW are z², z³ and z⁴,
			// each built by one more complex multiplication.
			double R = P * X - Q * Y; // Re(xx)
			double S = P * Y + Q * X; // Im(xx)
			double T = R * X - S * Y; // Re(xxx)
			double U = R * Y + S * X; // Im(xxx)
			double V = T * X - U * Y; // Re(xxxx)
			double W = T * Y + U * X; // Im(xxxx)
			
			// dX + i·dY is (A+iB)z + (C+iD)z² + (E+iF)z³ + (G+iH)z⁴. The signs in these two lines
			// are the real and imaginary parts of those products, so each sign must stay paired
			// with its counterpart.
			double dX = A * P - B * Q + C * R - D * S + E * T - F * U + G * V - H * W;
			double dY = B * P + A * Q + D * R + C * S + F * T + E * U + H * V + G * W;
			
			// Parallel shift
			double RD_X = UTM_E - E0 + 155000.0 - dX;
			// The correction is subtracted here, while convert2UTM adds a correction computed with
			// its own coefficients. The two directions are separate approximations, not exact
			// inverses.
			double RD_Y = UTM_N - N0 + 463000.0 - dY;
			
			double[] output = { RD_X, RD_Y };
			
			return output;
		}
		
		
		
		  /** Transform from Rijksdriehoekstelsel to UTM
		  * 
		  * @param RD_X
		  * @param RD_Y
		  * @return
		  */
		  public static double[] convert2UTM(double RD_X,double RD_Y){
			    // Same complex-polynomial scheme as convert2RD, but expanded around the RD origin
			    // with a separate coefficient set.
			    double A = -51.681;
				double B = 3290.525;
				double C = 20.172;
				double D = 1.133;
				double E = 2.075;
				double F = 0.251;
				double G = 0.075;
				double H = -0.012;
				
				// translation & scalation
				double X = (RD_X-155000) * 0.00001;
				double Y = (RD_Y-463000) * 0.00001;
				
				//Complex functions
				double P = X; // P = Re(x)
				double Q = Y; // Q = Im(y)
				double R = P * X - Q * Y; // Re(xx)
				double S = P * Y + Q * X; // Im(xx)
				double T = R * X - S * Y; // Re(xxx)
				double U = R * Y + S * X; // Im(xxx)
				double V = T * X - U * Y; // Re(xxxx)
				double W = T * Y + U * X; // Im(xxxx)
				
				double dX = A * P - B * Q + C * R - D * S + E * T - F * U + G * V - H * W;
				double dY = B * P + A * Q + D * R + C * S + F * T + E * U + H * V + G * W;
				
				// Parallel shift					
				double E_UTM = (E0 + (RD_X-155000) + dX);
				// E0/N0 enter again here, so RD (155000, 463000) maps back to exactly (E0, N0).
				double N_UTM = (N0+(RD_Y-463000) + dY);
				
				double[] output = { E_UTM, N_UTM };
				
				return output;
			}
		
		

		/**
		 *  Transformation from WGS84 (LatLong) to UTM 
		 * 
		 * 
		 * @param Lat
		 * @param Long
		 * @return
		 */
		public static double[] convertLatLong2UTM(double Lat,double Long){
			//Parameters
			double k = 0.99960;
			// a scales both the meridian arc and the radius R below, e2 enters both as squared
			// eccentricity, and A to D weight the sine terms of the arc series.
			double a = 6378388.000;
			double e2 = 0.00672267002;
			double A = 1.00507398882;
			double B = 0.00254234295;
			double C = 2.67953e-06;
			double D = 3.51e-09;
			
			// The central meridian is fixed at 3 degrees. Long is overwritten in place with its
			// radian value, so it is in radians from here on.
			double Long0 = Math.toRadians(3);
			double Latr = Math.toRadians(Lat);
			Long = Math.toRadians(Long);
			
			//intermediate parameters
			double x = a*(1-e2)*(A*Latr-B*Math.sin(2*Latr)+C*Math.sin(4*Latr)-D*Math.sin(6*Latr)); //arc length along meridian
			double dlong = (Long - Long0)*Math.cos(Latr); //longitude difference, adjusted for lat
			double t = Math.tan(Latr);
			double t2 = Math.pow(t, 2);
			double n2 = (e2*Math.pow(Math.cos(Latr),2))/(1-e2); //seccond ellipsoid parameter
			double R = a/Math.sqrt(1-e2*Math.pow(Math.sin(Latr),2));
			
			double p = 1.0/12*(5-t2+9*n2+4*n2*n2);
			double q = 1.0/360*(61-58*t2 + Math.pow(t,4) + 270*n2 - 330*t2*n2);
			double r = 1.0/6*(1-t2 + n2);
			double s = 1.0/120*(5-18*t2+Math.pow(t,4)+14*n2-58*t2*n2);
			double u = 1.0/5040*(61-479*t2+179*Math.pow(t,4)-Math.pow(t,6));
			
			// dx is the northing correction and y the distance from the central meridian, each a
			// truncated series in dlong, in metres before the scale factor k is applied.
			double dx = 0.5*Math.pow(dlong,2)*R*t*(1+p*Math.pow(dlong,2)+q*Math.pow(dlong,4)); 
			double y = dlong*R*(1+r*Math.pow(dlong,2)+s*Math.pow(dlong,4)+u*Math.pow(dlong, 6));
		
			double E_UTM = k*y + 500000.0; //false easting
			double N_UTM = k*(x+dx); //for northern hemisphere

			// Returned as {northing, easting}, the reverse of the {easting, northing} order of
			// convert2RD and convert2UTM.
			double [] output = {N_UTM, E_UTM};
			
			return output;
		}
		
		/**
		 * Transformation from UTM to WGS84 (LatLong)
		 * 
		 * @param N_UTM
		 * @param E_UTM
		 * @return
		 */
		public static double[] convertUTM2LatLong(double N_UTM, double E_UTM){
			//Parameters
			double k = 0.99960;
			double a = 6378388.000;
			double e2 = 0.00672267002;
			double A = 1.00507398882;
			double B = 0.00254234295;
			double C = 2.67953e-06;
			double D = 3.51e-09;
			
			// The central meridian is kept in degrees here, because dLong is converted to degrees
			// before it is added.
			double Long0 = 3;
			
			//first: get arc-leng of meridians
			double y = (E_UTM - 500000.0)/k;
			double x_dx = N_UTM/k;
			// Start value, in degrees, for the footpoint-latitude iteration.
			double Lat_est = 52.0;
			
			// Fixed-point iteration that inverts the meridian-arc series. Each pass solves A·φ =
			// x/(a(1−e2)) + B·sin2φ − C·sin4φ + D·sin6φ for φ, using the previous estimate on the
			// right. There are exactly four passes with no convergence test, and each estimate is
			// printed to standard output.
			for(int i = 0; i<4; i++){
				double Lat_r = Math.toRadians(Lat_est);
				Lat_est = (x_dx/(a*(1-e2))*(1/A)+ (B/A) *Math.sin(2*Lat_r)-(C/A)*Math.sin(4*Lat_r)+(D/A)*Math.sin(6*Lat_r));
				Lat_est = Math.toDegrees(Lat_est);
				System.out.println(Lat_est);
			}
			
			double Lat_est_r = Math.toRadians(Lat_est);
			
			//intermediate parameters
			double t = Math.tan(Lat_est_r);
			double t2 = Math.pow(t,2);
			double n2 = e2*Math.pow(Math.cos(Lat_est_r),2)/(1-e2);
			double R = a/Math.sqrt(1-e2*Math.pow(Math.sin(Lat_est_r),2));
			// y_est is the easting offset as an angle (metres divided by R), the variable of the
			// dLat and dLong series below.
			double y_est = y/R;
			
			double p = 1.0/12*(5+3*t2+n2-9*t2*n2);
			double q = 1.0/360*(61+90*t2+45*(Math.pow(t,4))+107*n2-162*t2*n2-45*(Math.pow(t,4))*n2);
			double r = 1.0/6*(1+2*t2+n2);
			double s = 1.0/120*(5+28*t2+24*(Math.pow(t,4))+6*n2+8*t2*n2);
			double u = 1.0/5040*(61+662*t2+1320*Math.pow(t,4)+720*Math.pow(t,6));
			
			//final functions
			double dLat = 0.5*Math.pow(y_est, 2)*t*(1+n2)*(1-p*Math.pow(y_est,2)+q*Math.pow(y_est, 4));
			double dLong = (y_est/Math.cos(Lat_est_r))*(1-r*Math.pow(y_est,2)+s*Math.pow(y_est,4)-u*Math.pow(y_est,6));
			
			dLat = Math.toDegrees(dLat);
			dLong = Math.toDegrees(dLong);
			
			System.out.println("dlong"+dLong);
			System.out.println("dlat"+dLat);
			// dLat is subtracted from the footpoint latitude, and dLong is added to the central
			// meridian. The output is {latitude, longitude} in degrees.
			double Lat = Lat_est - dLat;
			double Long = Long0 + dLong;
			
			double[] output = {Lat,Long};
			
			return output;
		}
		
		/**
		
		 * Transformation from WGS84 (Lat Long) to Rijksdriehoekstelsel
		 * 
		 * @param Lat
		 * @param Long
		 * @return
		 */
		public static double[] convertLatLong2RD(double Lat, double Long){
			//Parameters
			double x0 = 155000.000;
			double y0 = 463000.000;
			double Lat0 = 52.156160556; //in degrees	
			double Long0 = 5.38763889;
			
			// 0.36 = 3600/10000, so dlat and dlong are offsets in units of 10,000 arc seconds. For
			// example, Lat = Lat0 + 1 gives dlat = 0.36.
			double dlat = (Lat-Lat0)*0.36;
			double dlong = (Long-Long0)*0.36;

			//RD Coefficients				
			double C01 = 190066.98903;
			double C11 = -11830.85831;
			double C21 = -114.19754;
			double C03 = -32.38360;
			double C31 = -2.34078;
			double C13 = -0.60639;
			double C23 = 0.15774;
			double C41 = -0.04158;
			double C05 =  -0.00661;
			
			//RD coefficients, y
			double D10 = 309020.31810;
			double D02 = 3638.36193;
			double D12 = -157.95222;
			double D20 = 72.97141;
			double D30 = 59.79734;
			
			double D22 = -6.43481;
			double D04 = 0.09351;
			double D32 = -0.07379;
			double D14 = -0.05419;
			double D40 = -0.03444;

							
			//Compute dx, dy

			double dx = C01*dlong +C11*dlat*dlong +C21*Math.pow(dlat,2)*dlong +C03*Math.pow(dlong,3)
					+C31*Math.pow(dlat,3)*dlong +C13*dlat*Math.pow(dlong, 3) +C23*Math.pow(dlat,2)*Math.pow(dlong, 3)
					+C41*Math.pow(dlat,4)*dlong +C05*Math.pow(dlong, 5);
			// A coefficient Cpq or Dpq multiplies dlat^p·dlong^q. Every dx term has an odd power
			// of dlong and every dy term an even one. At the reference point every term vanishes,
			// giving exactly (155000, 463000).
			double dy = D10*dlat +D20*Math.pow(dlat,2) +D02*Math.pow(dlong,2) +D12*dlat*Math.pow(dlong, 2)
					+D30*Math.pow(dlat, 3) +D22*Math.pow(dlat, 2)*Math.pow(dlong, 2) +D40*Math.pow(dlat, 4)
					+D04*Math.pow(dlong, 4) +D32*Math.pow(dlat, 3)*Math.pow(dlong, 2) +D14*dlat*Math.pow(dlong, 4);
			
			double RD_X = x0+dx;
			double RD_Y = y0+dy;

			double[] output = {RD_X,RD_Y};
			
			return output;
		}
		
		
		/**
		 * Transformation from Rijksdriehoekstelsel to WGS84 (Lat Long)
		 * @param x
		 * @param y
		 * @return
		 */
		public static double[] convertRD2LatLong(double x, double y){

		//Parameters
		double x0 = 155000.000;
		double y0 = 463000.000;
		double Lat0 = 52.156160556; //in degrees	
		double Long0 =  5.38763889;
		
		// Offsets are scaled to units of 100 km to match the coefficients below.
		double dx = (x-x0)*0.00001;
		double dy = (y-y0)*0.00001;

		//Cooefficients dlat
		double A01 = 3236.0331637;
 	    double	A20 = -32.5915821;
 	    double	A02 = -0.2472814;
 	    double	A21 = -0.8501341;
 	    double	A03 = -0.0655238;
 	    double	A22 = -0.0171137;
 	    double	A40 = 0.0052771;
 	    double	A23 = -0.0003859;
 	    double	A41 = 0.0003314;
 	    double	A04 = 0.00003471;
 	    double	A42 = 0.0000143;
 	    double	A24 = -0.000009;
 			
 	    //Coefficients dlong
 	    double	B10 = 5261.3028966;
 	    double	B11 = 105.9780241;
 	    double	B12 = 2.4576469;
 	    double	B30 = -0.8192156;
 	    double	B31 = -0.0560092;
 	    double	B13 = 0.0560089;
 	    double	B32 = -0.0025614;
 	    double	B14 = 0.0012770;
 	    double	B50 = 0.0002574;
 	    double	B33 = -0.0000973;
 	    double	B51 = 0.0000293;
 	    double	B15 = 0.0000291;
 	   				
		// A coefficient Apq or Bpq multiplies dx^p·dy^q. The sums are in arc seconds, hence the
		// division by 3600 further down.
		double dlat = A01*dy + A20*Math.pow(dx,2) +A02*Math.pow(dy,2) +A21*Math.pow(dx,2)*dy 
		+A03*Math.pow(dy,3) +A40*Math.pow(dx,4) +A22*Math.pow(dx,2)*Math.pow(dy,2) + A04*Math.pow(dy,4)
		+A41*Math.pow(dx,4)*dy +A23*Math.pow(dx,2)*Math.pow(dy,3) + A42*Math.pow(dx,4)*Math.pow(dy,2)
		+A24*Math.pow(dx,2)*Math.pow(dy,4);

		double dlong = B10*dx +B11*dx*dy +B30*Math.pow(dx,3) +B12*dx*Math.pow(dy,2) +B31*Math.pow(dx,3)*dy
		+B13*dx*Math.pow(dy,3) +B50*Math.pow(dx,5) +B32*Math.pow(dx,3)*Math.pow(dy,2) 
		+B14*dx*Math.pow(dy,4) +B51*Math.pow(dx,5)*dy +B33*Math.pow(dx,3)*Math.pow(dy,3) + B15*dx*Math.pow(dy, 5);

		// At (x0, y0) both sums are zero, so the result is exactly (Lat0, Long0). The output order
		// is {latitude, longitude}.
		double Lat = Lat0 +dlat/3600;
		double Long = Long0 +dlong/3600;
		
		double[] output = {Lat, Long};
		
		return output;
		}
	


		
		public static double[] webMercatorToGeographic(double mercatorX, double mercatorY) throws Exception {
				  // The bound is π times the semi-major axis, the x of longitude ±180. y is not
				  // range-checked.
				  if (mercatorX < -20037508.3427892 || mercatorX > 20037508.3427892) throw new Exception("Point does not fall within a valid range of the mercator projection.");
				  double semiMajorAxis = 6378137.0 ; 
				  double x = mercatorX; 
				  double y = mercatorY;
				  // Inverse Mercator: lat = 2·atan(e^(y/a)) − 90°. For y = 0 this gives 2·atan(1)
				  // = 90°, so lat 0. The output is {lat, lon} in degrees.
				  double lat = Math.toDegrees((Math.atan(Math.exp(y/semiMajorAxis))*2))-90.0;
				  double lon = Math.toDegrees(x/semiMajorAxis);

					double[] output = { lat, lon };
					
					return output;
		}

	/**
	 * 	  return [mercatorX,mercatorY];
	 * @param lat
	 * @param lon
	 * @return
	 * @throws Exception
	 */
	public static double[] geographicToWebMercator (double lat, double lon) throws Exception {
					  // Only latitude is checked. At exactly ±90 the log ratio becomes a division
					  // by zero or log of zero, so y comes out infinite.
					  if (lat < -90 || lat > 90) throw new Exception("Point does not fall within a valid range of a geographic coordinate system. lat: "+ lat + "long: " + lon);
					  double semiMajorAxis = 6378137.0 ;
					  double mercatorX = semiMajorAxis * Math.toRadians(lon);
					  lat = Math.toRadians(lat);
					  // y = a·atanh(sin lat), written as half the log ratio. lon = 180 gives x ≈
					  // 20037508.34, the bound checked in the inverse.
					  double y = 0.5 * semiMajorAxis * Math.log((1.0 + Math.sin(lat)) / (1.0 - Math.sin(lat)));
					  

						double[] output = { mercatorX, y };
						
						return output;
		}

		public static double[] convertUTM2WebMercator(double utm_e, double utm_n) throws Exception {
			// UTM → RD → latitude/longitude → Web Mercator. The only source of an exception is the
			// latitude check in geographicToWebMercator.
			double[] rd =  convert2RD(utm_e,utm_n);

			double[] latlong = convertRD2LatLong(rd[0], rd[1]);
			return geographicToWebMercator(latlong[0], latlong[1]);
		}

		public static double[] convertWebMercator2UTM(double x, double y) throws Exception {
			// Reverse chain. The errors of three approximations add up, so a round trip through
			// both chain methods need not return the starting point exactly.
			double[] latlong = webMercatorToGeographic(x, y);
			double[] rd = convertLatLong2RD(latlong[0], latlong[1]);
			return convert2UTM(rd[0], rd[1]);
				  
	}
		
		/**
		 * Prints the results of convertLatLong2UTM and convertUTM2LatLong beside fixed expected
		 * values; out3 is read as {northing, easting}.
		 */
		public static void main(String[] args) throws Exception {
			System.out.println("== test ==");
			
			double x = 760430.79;
			double y = 5721326.199;
			
			double e = 250000.0;
			double n = 400000.0;
			
			double lat = 52.12345;
			double lon = 5.12345;
			
			double n1 = 5777015.88;
			double e1 = 645373.51;
			
			double lat1 = 53.00000;
			double lon1 = 6.00000;
			
			double x1 = 196105.2833;
			double y1 = 557057.7410;
			
			double lat2 = 52.17930;
			double lon2 = 5.21490;
			
			double x2 = 580520.00;
			double y2 = 6832606.00;
			
			double[] out3 = convertLatLong2UTM(lat, lon);
			
			double [] out4 =  convertUTM2LatLong(n1,e1);
			
			System.out.println(out3[0]+" expected: "+n1);
			System.out.println(out3[1]+" expected: "+e1);
			
			System.out.println("=========");
			
			
			System.out.println(out4[0]+" expected: "+lat);
			System.out.println(out4[1]+" expected: "+lon);
			
		}
}
