/*
 * Parcelable data holder for one segment of a directions result: conn_type, distance and
 * sumdistance, the stepguide string, two stop codes, a route code, a wait value, and the Locations
 * the step runs from and to. Segments are parcelled inside the segment list of
 * EsavlDirectionsResponse, whose totals are summed from distance and sumdistance.
 */
package fenteza.transport.app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class EsavlDirectionsResponseSegment implements Parcelable {
    private int conn_type;
    private int distance;
    /**
     * Added into sumdistanceall by EsavlDirectionsResponse.initData, while distance is added into
     * distanceall.
     */
    private int sumdistance;
    private String stepguide;
    private int stopcode1;
    private int stopcode2;
    private int route_code;
    private int wait;
    private Location stepfrom;
    private Location stepto;

    public EsavlDirectionsResponseSegment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // route_code is written first, out of declaration order. What matters is that the Parcel
        // constructor reads in this same order, so any new field must be added at the same
        // position in both methods.
        parcel.writeInt(route_code);
        parcel.writeInt(conn_type);
        parcel.writeInt(distance);
        parcel.writeInt(sumdistance);
        parcel.writeString(stepguide);
        parcel.writeInt(stopcode1);
        parcel.writeInt(stopcode2);
        parcel.writeInt(wait);
        // The two Locations go last through writeValue, which also carries null, so a segment
        // without stepfrom or stepto can still be parcelled.
        parcel.writeValue(stepfrom);
        parcel.writeValue(stepto);
    }

    public static final Parcelable.Creator<EsavlDirectionsResponseSegment> CREATOR
            = new Parcelable.Creator<EsavlDirectionsResponseSegment>() {
        public EsavlDirectionsResponseSegment createFromParcel(Parcel in) {
            return new EsavlDirectionsResponseSegment(in);
        }

        public EsavlDirectionsResponseSegment[] newArray(int size) {
            return new EsavlDirectionsResponseSegment[size];
        }
    };

    private EsavlDirectionsResponseSegment(Parcel in) {
        this();
        route_code = in.readInt();
        conn_type = in.readInt();
        distance = in.readInt();
        sumdistance = in.readInt();
        stepguide = in.readString();
        stopcode1 = in.readInt();
        stopcode2 = in.readInt();
        wait = in.readInt();
        // The Location class loader lets readValue find the Location CREATOR; a null written for
        // either end reads back as null.
        stepfrom = (Location) in.readValue(Location.class.getClassLoader());
        stepto = (Location) in.readValue(Location.class.getClassLoader());
    }

    public int getConn_type() {
        return conn_type;
    }

    public void setConn_type(int conn_type) {
        this.conn_type = conn_type;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSumdistance() {
        return sumdistance;
    }

    public void setSumdistance(int sumdistance) {
        this.sumdistance = sumdistance;
    }

    public String getStepguide() {
        return stepguide;
    }

    public void setStepguide(String stepguide) {
        this.stepguide = stepguide;
    }

    public int getStopcode1() {
        return stopcode1;
    }

    public void setStopcode1(int stopcode1) {
        this.stopcode1 = stopcode1;
    }

    public int getStopcode2() {
        return stopcode2;
    }

    public void setStopcode2(int stopcode2) {
        this.stopcode2 = stopcode2;
    }

    public int getRoute_code() {
        return route_code;
    }

    public void setRoute_code(int route_code) {
        this.route_code = route_code;
    }

    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public Location getStepfrom() {
        return stepfrom;
    }

    public void setStepfrom(Location stepfrom) {
        this.stepfrom = stepfrom;
    }

    public Location getStepto() {
        return stepto;
    }

    public void setStepto(Location stepto) {
        this.stepto = stepto;
    }

}
