/*
 * Bean holding one search hit. Type says what the hit is, Keyword and KeywordSubTitle give its two
 * display texts, and the other fields carry the identifiers or coordinates that the type needs.
 */
package fenteza.transport.app.model;

/**
 * An item of the search index and of the recent searches:
 * type 2 = route, 3 = address, 4 = stop, -1 = current location.
 */
public class SearchResults {

    private int Type;
    private String Keyword;
    private String KeywordSubTitle;
    /**
     * Holds any object, so a reader must know from Type which class to cast it to.
     */
    private Object Obj;
    /**
     * Route_Code and Line_Code default to 0 when never set.
     */
    private int Route_Code;
    private int Line_Code;
    private int ItemId;
    /**
     * Lat and Lng default to 0.0, so these fields alone cannot tell an unset position from the
     * point 0,0.
     */
    private double Lat;
    private double Lng;

    public SearchResults() {
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String keyword) {
        Keyword = keyword;
    }

    public String getKeywordSubTitle() {
        return KeywordSubTitle;
    }

    public void setKeywordSubTitle(String keywordSubTitle) {
        KeywordSubTitle = keywordSubTitle;
    }

    public Object getObj() {
        return Obj;
    }

    public void setObj(Object obj) {
        Obj = obj;
    }

    public int getRoute_Code() {
        return Route_Code;
    }

    public void setRoute_Code(int route_Code) {
        Route_Code = route_Code;
    }

    public int getLine_Code() {
        return Line_Code;
    }

    public void setLine_Code(int line_Code) {
        Line_Code = line_Code;
    }

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int itemId) {
        ItemId = itemId;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }
}
