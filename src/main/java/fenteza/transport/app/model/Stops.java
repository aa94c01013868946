/*
 * Holds one transit stop's identifiers, street address, coordinates and heading, plus per-user
 * state (favourite flag, distance, display order) and lists of arriving Routes and Lines.
 * Comparable sorts stops nearest first by distance, so callers must set distance before sorting.
 * writeToParcel and the private Parcel constructor must keep exactly the same field order, because
 * the parcel holds values without names and they are read back in sequence.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Stops implements Comparable, Parcelable {

    private int STOP_ID,PROJ_CODE,STOPTYP_CODE,STOP_STREETNO;
    private String STOP_CODE,STOP_DESCR,STOP_STREET;
    private double STOP_LNG,STOP_LAT;
    /**
     * Not parcelled, so it comes back null after unparcelling; order likewise comes back as 0.
     */
    private String arriving_routes_terminals;
    private boolean isFavorite;
    private List<Routes> arrivingRoutes;
    private int order;
    private List<Lines> lines;

    /**
     * Sets the same field as setFavorite.
     */
    public void setIsFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    public String getArriving_routes_terminals() {
        return arriving_routes_terminals;
    }

    public void setArriving_routes_terminals(String arriving_routes_terminals) {
        this.arriving_routes_terminals = arriving_routes_terminals;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    private double heading;


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Lines> getLines() {
        return lines;
    }

    public void setLines(List<Lines> lines) {
        this.lines = lines;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Sort key for compareTo; it is parcelled, so it survives unparcelling.
     */
    private double distance;
    /**
     * Starts with empty mutable lists so callers can add to them directly; the Parcel constructor
     * runs this first.
     */
    public Stops(){
        this.arrivingRoutes = new ArrayList<Routes>();
        this.lines = new ArrayList<>();
    }
    /**
     * Leaves arrivingRoutes and lines null, unlike the no-argument constructor, so code reading an
     * object built here must allow for null.
     */
    public Stops(int STOP_CODE, int PROJ_CODE, int STOPTYP_CODE, String STOP_ID, String STOP_DESCR, String STOP_STREET, int STOP_STREETNO, double STOP_LNG, double STOP_LAT,double heading) {

        this.STOP_ID = STOP_CODE;
        this.PROJ_CODE = PROJ_CODE;
        this.STOPTYP_CODE = STOPTYP_CODE;
        this.STOP_CODE = STOP_ID;
        this.STOP_DESCR = STOP_DESCR;
        this.STOP_STREET = STOP_STREET;
        this.STOP_STREETNO = STOP_STREETNO;
        this.STOP_LNG = STOP_LNG;
        this.STOP_LAT = STOP_LAT;
        this.heading = heading;
    }

    public int getSTOP_ID() {

        return STOP_ID;
    }

    public void setSTOP_ID(int STOP_ID) {
        this.STOP_ID = STOP_ID;
    }

    public int getPROJ_CODE() {
        return PROJ_CODE;
    }

    public void setPROJ_CODE(int PROJ_CODE) {
        this.PROJ_CODE = PROJ_CODE;
    }

    public int getSTOPTYP_CODE() {
        return STOPTYP_CODE;
    }

    public void setSTOPTYP_CODE(int STOPTYP_CODE) {
        this.STOPTYP_CODE = STOPTYP_CODE;
    }

    public String getSTOP_CODE() {
        return STOP_CODE;
    }

    public void setSTOP_CODE(String STOP_CODE) {
        this.STOP_CODE = STOP_CODE;
    }

    public String getSTOP_DESCR() {
        return STOP_DESCR;
    }

    public void setSTOP_DESCR(String STOP_DESCR) {
        this.STOP_DESCR = STOP_DESCR;
    }

    public String getSTOP_STREET() {
        return STOP_STREET;
    }

    public void setSTOP_STREET(String STOP_STREET) {
        this.STOP_STREET = STOP_STREET;
    }

    public int getSTOP_STREETNO() {
        return STOP_STREETNO;
    }

    public void setSTOP_STREETNO(int STOP_STREETNO) {
        this.STOP_STREETNO = STOP_STREETNO;
    }

    public double getSTOP_LNG() {
        return STOP_LNG;
    }

    public void setSTOP_LNG(double STOP_LNG) {
        this.STOP_LNG = STOP_LNG;
    }

    public double getSTOP_LAT() {
        return STOP_LAT;
    }

    public void setSTOP_LAT(double STOP_LAT) {
        this.STOP_LAT = STOP_LAT;
    }

    public List<Routes> getArrivingRoutes() {
        return arrivingRoutes;
    }

    public void setArrivingRoutes(List<Routes> arrivingRoutes) {
        this.arrivingRoutes = arrivingRoutes;
    }

    /**
     * Sorts ascending by distance. This at 120 against other at 300 gives -1, so this sorts first;
     * 300 against 120 gives 1; equal distances give 0. A non-Stops argument fails the cast with
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        Stops other = (Stops)another;
        Double a = other.getDistance();
        if (other.getDistance() == this.distance) return 0;
        return (a > this.distance) ? -1 : 1;
    }

    /**
     * No file descriptors are written, so the mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen values in order: the three id ints, the three strings, street number,
     * longitude, latitude, distance, the favourite flag as 1 or 0, both lists via writeList, then
     * heading. A new field must be appended here and read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel pc, int flags) {
        try {
            pc.writeInt(STOP_ID);
            pc.writeInt(PROJ_CODE);
            pc.writeInt(STOPTYP_CODE);
            pc.writeString(STOP_CODE);
            pc.writeString(STOP_DESCR);
            pc.writeString(STOP_STREET);
            pc.writeInt(STOP_STREETNO);
            pc.writeDouble(STOP_LNG);
            pc.writeDouble(STOP_LAT);
            pc.writeDouble(distance);
            pc.writeInt(isFavorite ? 1 : 0);
            pc.writeList(this.arrivingRoutes);
            pc.writeList(this.lines);
            pc.writeDouble(this.heading);
        } catch (Exception ex){
            throw ex;
        }
    }



    /**
     * Android calls this to rebuild a Stops from a parcel; newArray returns an array of the given
     * size holding nulls.
     */
    public static final Parcelable.Creator<Stops> CREATOR = new Parcelable.Creator<Stops>() {
        @Override
        public Stops createFromParcel(Parcel parcel) {
            return new Stops(parcel);
        }

        @Override
        public Stops[] newArray(int i) {
            return new Stops[i];
        }
    };
    /**
     * Reads values in writeToParcel's order; the lists created by this() are replaced with the
     * ones read from the parcel.
     */
    private Stops(Parcel in){
        this();
        try {
            this.STOP_ID = in.readInt();
            this.PROJ_CODE = in.readInt();
            this.STOPTYP_CODE = in.readInt();
            this.STOP_CODE = in.readString();
            this.STOP_DESCR = in.readString();
            this.STOP_STREET = in.readString();
            this.STOP_STREETNO = in.readInt();
            this.STOP_LNG = in.readDouble();
            this.STOP_LAT = in.readDouble();
            this.distance = in.readDouble();
            // Any value other than 1 reads as not favourite.
            this.isFavorite = in.readInt() == 1 ? true : false;
            // writeList records each element's type, so readArrayList needs a class loader able to
            // load the element classes; the Routes and Lines loaders provide it.
            this.arrivingRoutes = in.readArrayList(Routes.class.getClassLoader());
            this.lines = in.readArrayList(Lines.class.getClassLoader());
            this.heading = in.readDouble();
        } catch (Exception ex){
            throw  ex;
        }
    }
}
