/*
 * Holds the segments of a directions result together with its request and two distance totals, and
 * can be parcelled as a whole. It is written as the segment list, then the nested request, then
 * the two totals, and read back in that same order. initData derives the totals by summing over
 * the segments, so it must run after setSegments.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Keeps a directions response: the request and its route segments.
 */
public class EsavlDirectionsResponse implements Parcelable {
    EsavlDirectionsRequest request;
    ArrayList<EsavlDirectionsResponseSegment> segments;
    int distanceall;
    int sumdistanceall;
    public EsavlDirectionsResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeList stores each segment through writeValue, so every segment is rebuilt through
        // its own CREATOR on read.
        parcel.writeList(segments);
        parcel.writeValue(request);
        parcel.writeInt(distanceall);
        parcel.writeInt(sumdistanceall);

    }

    public static final Parcelable.Creator<EsavlDirectionsResponse> CREATOR
            = new Parcelable.Creator<EsavlDirectionsResponse>() {
        public EsavlDirectionsResponse createFromParcel(Parcel in) {
            return new EsavlDirectionsResponse(in);
        }

        public EsavlDirectionsResponse[] newArray(int size) {
            return new EsavlDirectionsResponse[size];
        }
    };

    private EsavlDirectionsResponse(Parcel in) {
        this();
        // readArrayList needs the segment class loader to find the segment CREATOR; this read
        // order mirrors writeToParcel.
        segments = in.readArrayList(EsavlDirectionsResponseSegment.class.getClassLoader());
        request = (EsavlDirectionsRequest) in.readValue(EsavlDirectionsRequest.class.getClassLoader());
        distanceall = in.readInt();
        sumdistanceall = in.readInt();
    }

    public EsavlDirectionsRequest getRequest() {
        return request;
    }

    public void setRequest(EsavlDirectionsRequest request) {
        this.request = request;
    }

    public ArrayList<EsavlDirectionsResponseSegment> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<EsavlDirectionsResponseSegment> segments) {
        this.segments = segments;
    }

    public int getDistanceall() {
        return distanceall;
    }

    public void setDistanceall(int distanceall) {
        this.distanceall = distanceall;
    }

    public int getSumdistanceall() {
        return sumdistanceall;
    }

    public void setSumdistanceall(int sumdistanceall) {
        this.sumdistanceall = sumdistanceall;
    }

    /**
     * Recomputes both totals from zero by summing each segment's distance and sumdistance; for
     * example, segments with distance 300 and 450 give distanceall 750. The segment list must not
     * be null, or the loop throws NullPointerException; an empty list gives 0 for both totals.
     */
    public void initData() {
        this.setDistanceall(0);
        for (EsavlDirectionsResponseSegment seg : this.getSegments()) {
            this.setDistanceall(this.getDistanceall() + seg.getDistance());
        }
        this.setSumdistanceall(0);
        for (EsavlDirectionsResponseSegment seg : this.getSegments()) {
            this.setSumdistanceall(this.getSumdistanceall() + seg.getSumdistance());
        }
    }
}
