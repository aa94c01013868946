/*
 * Parcelable bundle of directions request parameters: start and end Locations, ptype, method,
 * maxwalk, locale, routing_time and an isDepartureTime flag held as an int. Callers fill it
 * through setters. It is written to a Parcel and rebuilt from one field by field, in one fixed
 * order.
 */
package fenteza.transport.app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class EsavlDirectionsRequest implements Parcelable {
    private int ptype;
    private Location start;
    private Location end;
    private int method;
    private int maxwalk;
    private String locale;
    /**
     * A long written with writeLong, so values beyond int range survive parcelling.
     */
    private long routing_time;
    /**
     * Stored as an int rather than a boolean; nothing here checks or limits its value.
     */
    private int isDepartureTime;


    public EsavlDirectionsRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ptype);
        // writeValue tags each Location with its type, so a null start or end survives the round
        // trip and reads back as null.
        parcel.writeValue(start);
        parcel.writeValue(end);
        parcel.writeInt(method);
        parcel.writeInt(maxwalk);
        parcel.writeString(locale);
        parcel.writeLong(routing_time);
        parcel.writeInt(isDepartureTime);
    }

    public static final Parcelable.Creator<EsavlDirectionsRequest> CREATOR
            = new Parcelable.Creator<EsavlDirectionsRequest>() {
        public EsavlDirectionsRequest createFromParcel(Parcel in) {
            return new EsavlDirectionsRequest(in);
        }

        public EsavlDirectionsRequest[] newArray(int size) {
            return new EsavlDirectionsRequest[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the Location class loader
     * lets readValue rebuild the two Locations. Any new field must be written and read at the same
     * position.
     */
    private EsavlDirectionsRequest(Parcel in) {
        this();
        ptype = in.readInt();
        start = (Location) in.readValue(Location.class.getClassLoader());
        end = (Location) in.readValue(Location.class.getClassLoader());
        method = in.readInt();
        maxwalk = in.readInt();
        locale = in.readString();
        routing_time = in.readLong();
        isDepartureTime = in.readInt();
    }

    public int getIsDepartureTime() {
        return isDepartureTime;
    }

    public void setIsDepartureTime(int isDepartureTime) {
        this.isDepartureTime = isDepartureTime;
    }

    public long getRouting_time() {
        return routing_time;
    }

    public void setRouting_time(long routing_time) {
        this.routing_time = routing_time;
    }

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public Location getStart() {
        return start;
    }

    public void setStart(Location start) {
        this.start = start;
    }

    public Location getEnd() {
        return end;
    }

    public void setEnd(Location end) {
        this.end = end;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMaxwalk() {
        return maxwalk;
    }

    public void setMaxwalk(int maxwalk) {
        this.maxwalk = maxwalk;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
