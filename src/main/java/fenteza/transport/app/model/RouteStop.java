/*
 * Holds one stop along a route: its link ids, its order in the route, coordinates, a metric value,
 * two int flags and a nested Stops object, all carried as a Parcelable. writeToParcel writes nine
 * primitive fields and then the nested Stop, and the private Parcel constructor reads them back in
 * that same order. It then rebuilds the Stop through the Stops class loader, and CREATOR exposes
 * that constructor to Android.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteStop implements Parcelable {

	private int ROUTSTOP_ID;
	private int ROUTE_ID;
	private int STOP_ID;
	private int ROUTSTOP_ORDER;
	private double ROUTSTOP_X;
	private double ROUTSTOP_Y;
	private double ROUTSTOP_METRIC;
	private int ROUTSTOP_ALTER;
	private int ROUTSTOP_TELEMATIC;
	/**
	 * Nested stop record; no constructor here sets it, so it stays null until setStop is called.
	 */
	private Stops Stop;
	
	
	public RouteStop(){}
	

	public int getROUTSTOP_ID() {
		return ROUTSTOP_ID;
	}


	public void setROUTSTOP_ID(int rOUTSTOP_ID) {
		this.ROUTSTOP_ID = rOUTSTOP_ID;
	}


	public int getROUTE_ID() {
		return ROUTE_ID;
	}


	public void setROUTE_ID(int rOUTE_ID) {
		this.ROUTE_ID = rOUTE_ID;
	}


	public int getSTOP_ID() {
		return STOP_ID;
	}


	public void setSTOP_ID(int sTOP_ID) {
		this.STOP_ID = sTOP_ID;
	}


	public int getROUTSTOP_ORDER() {
		return ROUTSTOP_ORDER;
	}


	public void setROUTSTOP_ORDER(int rOUTSTOP_ORDER) {
		this.ROUTSTOP_ORDER = rOUTSTOP_ORDER;
	}


	public double getROUTSTOP_X() {
		return ROUTSTOP_X;
	}


	public void setROUTSTOP_X(double rOUTSTOP_X) {
		this.ROUTSTOP_X = rOUTSTOP_X;
	}


	public double getROUTSTOP_Y() {
		return ROUTSTOP_Y;
	}


	public void setROUTSTOP_Y(double rOUTSTOP_Y) {
		this.ROUTSTOP_Y = rOUTSTOP_Y;
	}


	public double getROUTSTOP_METRIC() {
		return ROUTSTOP_METRIC;
	}


	public void setROUTSTOP_METRIC(double rOUTSTOP_METRIC) {
		this.ROUTSTOP_METRIC = rOUTSTOP_METRIC;
	}


	public int getROUTSTOP_ALTER() {
		return ROUTSTOP_ALTER;
	}


	public void setROUTSTOP_ALTER(int rOUTSTOP_ALTER) {
		this.ROUTSTOP_ALTER = rOUTSTOP_ALTER;
	}


	public int getROUTSTOP_TELEMATIC() {
		return ROUTSTOP_TELEMATIC;
	}


	public void setROUTSTOP_TELEMATIC(int rOUTSTOP_TELEMATIC) {
		this.ROUTSTOP_TELEMATIC = rOUTSTOP_TELEMATIC;
	}

	

	public Stops getStop() {
		return Stop;
	}


	public void setStop(Stops stop) {
		Stop = stop;
	}


	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		pc.writeInt(ROUTSTOP_ID);
		pc.writeInt(ROUTE_ID);
		pc.writeInt(STOP_ID);
		pc.writeInt(ROUTSTOP_ORDER);
		pc.writeDouble(ROUTSTOP_X);
		pc.writeDouble(ROUTSTOP_Y);
		pc.writeDouble(ROUTSTOP_METRIC);
		pc.writeInt(ROUTSTOP_ALTER);
		pc.writeInt(ROUTSTOP_TELEMATIC);
		// Stop is written last, after the fixed-size fields; writeParcelable records its class
		// name so the reader can rebuild the right type, and a null Stop is written as a null
		// marker.
		pc.writeParcelable(Stop, PARCELABLE_WRITE_RETURN_VALUE);
		
	}

	public static final Parcelable.Creator<RouteStop> CREATOR = new Parcelable.Creator<RouteStop>() {  
		public RouteStop createFromParcel(Parcel in) {  
			return new RouteStop(in);  
		}  
		public RouteStop[] newArray(int size) {  
			return new RouteStop[size];  
		}  
	};  

	private RouteStop(Parcel in) {  
		this();  
		ROUTSTOP_ID=in.readInt();
		ROUTE_ID=in.readInt();
		STOP_ID=in.readInt();
		ROUTSTOP_ORDER=in.readInt();
		ROUTSTOP_X=in.readDouble();
		ROUTSTOP_Y=in.readDouble();
		ROUTSTOP_METRIC=in.readDouble();
		ROUTSTOP_ALTER=in.readInt();
		ROUTSTOP_TELEMATIC=in.readInt();
		// The Stops class loader lets the nested object's CREATOR be found; this read must stay
		// after the nine primitive reads to match writeToParcel.
		Stop=in.readParcelable(Stops.class.getClassLoader());
		
	}  
}
