/*
 * Plain holder for a description string and a LASTUPDATE long, with a getter and a setter for each
 * and no other logic.
 */
package fenteza.transport.app.model;

public class UVersions {
    private String Descr;

    public long getLASTUPDATE() {
        return LASTUPDATE;
    }

    public void setLASTUPDATE(long LASTUPDATE) {
        this.LASTUPDATE = LASTUPDATE;
    }

    private long LASTUPDATE;

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }


}
