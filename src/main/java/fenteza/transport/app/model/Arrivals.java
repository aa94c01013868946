/*
 * Holds two ints, VEH_CODE and BTime2, and implements Parcelable so instances can be written to
 * and rebuilt from an Android Parcel.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to keep next bus arrivals
 */
public class Arrivals implements Parcelable {

    private int VEH_CODE;
    private int BTime2;

    public Arrivals(int VEH_CODE, int BTime2) {
        this.VEH_CODE = VEH_CODE;
        this.BTime2 = BTime2;
    }
    public Arrivals(){}

    public int getVEH_CODE() {
        return VEH_CODE;
    }

    public void setVEH_CODE(int VEH_CODE) {
        this.VEH_CODE = VEH_CODE;
    }

    public int getBTime2() {
        return BTime2;
    }

    public void setBTime2(int BTime2) {
        this.BTime2 = BTime2;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor; swapping the two
        // lines would silently exchange the two values.
        parcel.writeInt(VEH_CODE);
        parcel.writeInt(BTime2);
    }

    public static final Parcelable.Creator<Arrivals> CREATOR
            = new Parcelable.Creator<Arrivals>() {
        public Arrivals createFromParcel(Parcel in) {
            return new Arrivals(in);
        }

        public Arrivals[] newArray(int size) {
            return new Arrivals[size];
        }
    };

    /**
     * Called only by CREATOR; reads the two ints back in the order writeToParcel wrote them.
     */
    private Arrivals(Parcel in) {
        this();
        VEH_CODE = in.readInt();
        BTime2 = in.readInt();
    }
}
