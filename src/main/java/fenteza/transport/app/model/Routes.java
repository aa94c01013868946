/*
 * Models one route of a line with its ids, codes, descriptions, distance, int flags and four child
 * lists: detail points, stops, arrivals and next departures. It is Parcelable, and writeToParcel
 * and the private Parcel constructor must agree on one field order. That order puts scalar fields
 * first, then the lists, with LINE_DESCR and MASTERLINE_ID placed between and after them.
 * compareTo orders routes by their arrivals, so it needs Route_Arrivals to be non-null on both
 * sides; the no-arg constructor supplies empty lists for that.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Routes implements Parcelable, Comparable{

	private int ROUTE_ID;
	private int LINE_ID;
	private String ROUTE_CODE;
	private String LINE_CODE;
	private String ROUTE_DESCR;
	private double ROUTE_DISTANCE;
	private int ROUTE_TYPE;
	private int ROUTE_ACTIVE;
	private int ROUTE_TELEMATIC;
	private int ROUTE_DEPARTURE;
	private int ROUTE_DEPARTURE_ENG;
	private double ROUTE_KILOMETERS;
	private List<RouteDetail> Route_Detail;
	private List<RouteStop> Route_Stops;
	private String LINE_DESCR;
	private List<Schedules> NEXT_DEPARTURES;
	private int MASTERLINE_ID;
	
	/**
	 * The list compareTo reads; only its first element affects sort order.
	 */
	private List<Arrivals> Route_Arrivals;
	
	/**
	 * Gives Route_Arrivals and Route_Stops empty lists; Route_Detail and NEXT_DEPARTURES stay null
	 * until their setters run.
	 */
	public Routes(){
		Route_Arrivals = new ArrayList<Arrivals>();
		Route_Stops = new ArrayList<RouteStop>();
		Route_Arrivals = new ArrayList<Arrivals>();
		new ArrayList<Schedules>();
	}

	public int getMASTERLINE_ID() {
		return MASTERLINE_ID;
	}

	public void setMASTERLINE_ID(int mASTERLINE_ID) {
		MASTERLINE_ID = mASTERLINE_ID;
	}

	public List<Schedules> getNEXT_DEPARTURES() {
		return NEXT_DEPARTURES;
	}

	public void setNEXT_DEPARTURES(List<Schedules> nEXT_DEPARTURES) {
		NEXT_DEPARTURES = nEXT_DEPARTURES;
	}

	public String getLINE_DESCR() {
		return LINE_DESCR;
	}

	public void setLINE_DESCR(String lINE_DESCR) {
		this.LINE_DESCR = lINE_DESCR;
	}

	/**
	 * Stores the int argument in ROUTE_ID and does not call the no-arg constructor, so every list
	 * field starts null here.
	 */
	public Routes(int ROUTE_CODE,String ROUTE_DESCR){
		this.ROUTE_ID=ROUTE_CODE;
		this.ROUTE_DESCR=ROUTE_DESCR;
	}
	
	
	public String getLINE_CODE() {
		return LINE_CODE;
	}

	public void setLINE_CODE(String lINE_CODE) {
		this.LINE_CODE = lINE_CODE;
	}

	public List<Arrivals> getRoute_Arrivals() {
		return Route_Arrivals;
	}

	public void setRoute_Arrivals(List<Arrivals> route_Arrivals) {
		this.Route_Arrivals = route_Arrivals;
	}

	public List<RouteStop> getRoute_Stops() {
		return Route_Stops;
	}

	public void setRoute_Stops(List<RouteStop> route_Stops) {
		Route_Stops = route_Stops;
	}

	public List<RouteDetail> getRoute_Detail() {
		return Route_Detail;
	}

	public void setRoute_Detail(List<RouteDetail> route_Detail) {
		Route_Detail = route_Detail;
	}

	public int getROUTE_ID() {
		return ROUTE_ID;
	}

	public void setROUTE_ID(int rOUTE_ID) {
		this.ROUTE_ID = rOUTE_ID;
	}

	public int getLINE_ID() {
		return LINE_ID;
	}

	public void setLINE_ID(int lINE_ID) {
		this.LINE_ID = lINE_ID;
	}

	public String getROUTE_CODE() {
		return ROUTE_CODE;
	}

	public void setROUTE_CODE(String rOUTE_CODE) {
		this.ROUTE_CODE = rOUTE_CODE;
	}

	public String getROUTE_DESCR() {
		return ROUTE_DESCR;
	}

	public void setROUTE_DESCR(String rOUTE_DESCR) {
		this.ROUTE_DESCR = rOUTE_DESCR;
	}

	public double getROUTE_DISTANCE() {
		return ROUTE_DISTANCE;
	}

	public void setROUTE_DISTANCE(double rOUTE_DISTANCE) {
		this.ROUTE_DISTANCE = rOUTE_DISTANCE;
	}

	public int getROUTE_TYPE() {
		return ROUTE_TYPE;
	}

	public void setROUTE_TYPE(int rOUTE_TYPE) {
		this.ROUTE_TYPE = rOUTE_TYPE;
	}

	public int getROUTE_ACTIVE() {
		return ROUTE_ACTIVE;
	}

	public void setROUTE_ACTIVE(int rOUTE_ACTIVE) {
		this.ROUTE_ACTIVE = rOUTE_ACTIVE;
	}

	public int getROUTE_TELEMATIC() {
		return ROUTE_TELEMATIC;
	}

	public void setROUTE_TELEMATIC(int rOUTE_TELEMATIC) {
		this.ROUTE_TELEMATIC = rOUTE_TELEMATIC;
	}

	public int getROUTE_DEPARTURE() {
		return ROUTE_DEPARTURE;
	}

	public void setROUTE_DEPARTURE(int rOUTE_DEPARTURE) {
		this.ROUTE_DEPARTURE = rOUTE_DEPARTURE;
	}

	public int getROUTE_DEPARTURE_ENG() {
		return ROUTE_DEPARTURE_ENG;
	}

	public void setROUTE_DEPARTURE_ENG(int rOUTE_DEPARTURE_ENG) {
		this.ROUTE_DEPARTURE_ENG = rOUTE_DEPARTURE_ENG;
	}

	public double getROUTE_KILOMETERS() {
		return ROUTE_KILOMETERS;
	}

	public void setROUTE_KILOMETERS(double rOUTE_KILOMETERS) {
		this.ROUTE_KILOMETERS = rOUTE_KILOMETERS;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Scalars are written first, in declaration order. The four lists go through writeList,
		// which tags each element with its type so readArrayList can rebuild it. LINE_DESCR sits
		// between the third and fourth list, so any new field must be added at the same point in
		// both methods.
		parcel.writeInt(ROUTE_ID);
		parcel.writeInt(LINE_ID);
		parcel.writeString(ROUTE_CODE);
		parcel.writeString(LINE_CODE);
		parcel.writeString(ROUTE_DESCR);
		parcel.writeDouble(ROUTE_DISTANCE);
		parcel.writeInt(ROUTE_TYPE);
		parcel.writeInt(ROUTE_ACTIVE);
		parcel.writeInt(ROUTE_TELEMATIC);
		parcel.writeInt(ROUTE_DEPARTURE);
		parcel.writeInt(ROUTE_DEPARTURE_ENG);
		parcel.writeDouble(ROUTE_KILOMETERS);
		parcel.writeList(Route_Detail);
		parcel.writeList(Route_Stops);
		parcel.writeList(Route_Arrivals);
		parcel.writeString(LINE_DESCR);
		parcel.writeList(NEXT_DEPARTURES);
		parcel.writeInt(MASTERLINE_ID);
	}

	public static final Parcelable.Creator<Routes> CREATOR = new Parcelable.Creator<Routes>() {  
		public Routes createFromParcel(Parcel in) {  
			return new Routes(in);  
		}  
		public Routes[] newArray(int size) {  
			return new Routes[size];  
		}  
	};
	
	private Routes(Parcel in) {  
		// this() first gives the lists defaults, but each readArrayList below replaces them with
		// what was written, including null for a list that was null when written.
		this();  
		ROUTE_ID = in.readInt();
		LINE_ID = in.readInt();
		ROUTE_CODE=in.readString();
		LINE_CODE=in.readString();
		ROUTE_DESCR=in.readString();
		ROUTE_DISTANCE=in.readDouble();
		ROUTE_TYPE=in.readInt();
		ROUTE_ACTIVE=in.readInt();
		ROUTE_TELEMATIC=in.readInt();
		ROUTE_DEPARTURE=in.readInt();
		ROUTE_DEPARTURE_ENG=in.readInt();
		ROUTE_KILOMETERS=in.readDouble();
		Route_Detail = in.readArrayList(RouteDetail.class.getClassLoader());
		Route_Stops=in.readArrayList(RouteStop.class.getClassLoader());
		Route_Arrivals=in.readArrayList(Arrivals.class.getClassLoader());
		LINE_DESCR = in.readString();
		NEXT_DEPARTURES = in.readArrayList(Schedules.class.getClassLoader());
		MASTERLINE_ID = in.readInt();
	}  
	
	
	
	/**
	 * Routes with at least one arrival sort before routes without any. Among those, the route
	 * whose first arrival has the larger getBTime2 comes first; only element 0 of each list is
	 * compared. Example: this at 5 and arg at 3 gives -1, so this sorts ahead. Two routes with no
	 * arrivals compare equal, and a non-Routes argument fails the cast with ClassCastException.
	 */
	@Override  
	public int compareTo(Object ar) {  
		Routes arg = ((Routes) ar);
		if(!arg.getRoute_Arrivals().isEmpty())
			if(this.Route_Arrivals.isEmpty())
				return 1;
			else
				if(arg.getRoute_Arrivals().get(0).getBTime2() == Route_Arrivals.get(0).getBTime2())
					return 0;
				else 
				if(arg.getRoute_Arrivals().get(0).getBTime2() < Route_Arrivals.get(0).getBTime2())
					return -1;
				else
					return 1;
		else
			return this.Route_Arrivals.isEmpty() ? 0 : -1;
	}
}
