/*
 * Holds one numbered point of a route as a plain bean with an x/y pair, an order number and an
 * alter value, and makes it Parcelable so it can be passed in an Intent or Bundle. writeToParcel
 * and the private Parcel constructor work as a pair: both handle the six fields in one fixed
 * order, and CREATOR is the hook Android calls to run the reading side.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteDetail implements Parcelable {

	private int ROUTED_CODE;
	private int ROUTE_ID;
	private double ROUTED_X;
	private double ROUTED_Y;
	private int ROUTED_ORDER;
	private int ROUTED_ALTER;
	
	
	public RouteDetail(){}

	
	/**
	 * The second parameter is named ROUTE_CODE but its value is stored in ROUTE_ID.
	 */
	public RouteDetail(int ROUTED_CODE, int ROUTE_CODE,double ROUTED_X,double ROUTED_Y,int ROUTED_ORDER,int ROUTED_ALTER){
		this.ROUTED_CODE=ROUTED_CODE;
		this.ROUTE_ID=ROUTE_CODE;
		this.ROUTED_X=ROUTED_X;
		this.ROUTED_Y=ROUTED_Y;
		this.ROUTED_ORDER=ROUTED_ORDER;
		this.ROUTED_ALTER=ROUTED_ALTER;
	}

	
	public int getROUTED_CODE() {
		return ROUTED_CODE;
	}


	public void setROUTED_CODE(int rOUTED_CODE) {
		this.ROUTED_CODE = rOUTED_CODE;
	}


	public int getROUTE_ID() {
		return ROUTE_ID;
	}


	public void setROUTE_ID(int rOUTE_ID) {
		this.ROUTE_ID = rOUTE_ID;
	}


	public double getROUTED_X() {
		return ROUTED_X;
	}


	public void setROUTED_X(double rOUTED_X) {
		this.ROUTED_X = rOUTED_X;
	}


	public double getROUTED_Y() {
		return ROUTED_Y;
	}


	public void setROUTED_Y(double rOUTED_Y) {
		this.ROUTED_Y = rOUTED_Y;
	}


	public int getROUTED_ORDER() {
		return ROUTED_ORDER;
	}


	public void setROUTED_ORDER(int rOUTED_ORDER) {
		this.ROUTED_ORDER = rOUTED_ORDER;
	}


	public int getROUTED_ALTER() {
		return ROUTED_ALTER;
	}


	public void setROUTED_ALTER(int rOUTED_ALTER) {
		this.ROUTED_ALTER = rOUTED_ALTER;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pc, int flags) {
		// The sequence here is code, route, x, y, order, alter, mixing ints and doubles; the
		// Parcel constructor must read the same types in the same sequence, or every field after
		// the first mismatch is misread.
		pc.writeInt(ROUTED_CODE);
		pc.writeInt(ROUTE_ID);
		pc.writeDouble(ROUTED_X);
		pc.writeDouble(ROUTED_Y);
		pc.writeInt(ROUTED_ORDER);
		pc.writeInt(ROUTED_ALTER);
		
	}

	public static final Parcelable.Creator<RouteDetail> CREATOR = new Parcelable.Creator<RouteDetail>() {  
		public RouteDetail createFromParcel(Parcel in) {  
			return new RouteDetail(in);  
		}  
		public RouteDetail[] newArray(int size) {  
			return new RouteDetail[size];  
		}  
	};  

	private RouteDetail(Parcel in) {  
		this();  
		ROUTED_CODE=in.readInt();
		ROUTE_ID=in.readInt();
		ROUTED_X=in.readDouble();
		ROUTED_Y=in.readDouble();
		ROUTED_ORDER=in.readInt();
		ROUTED_ALTER=in.readInt();
	}  
}
