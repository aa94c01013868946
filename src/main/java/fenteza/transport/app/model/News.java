/*
 * Plain bean for a news item holding its code, title, date added, summary and content, read and
 * written through getters and setters. AdapterNews reads n_date_added as milliseconds since the
 * epoch, so it must be stored in that unit. An unset date stays 0, the epoch itself.
 */
package fenteza.transport.app.model;

/**
 * A news item of the OASTH news feed. Content and summary stay null until the item itself is fetched.
 */
public class News {

    private int n_code;
    private String n_title;
    private long n_date_added;
    private String n_summary;
    private String n_content;

    public News() {
    }

    public int getN_code() {
        return n_code;
    }

    public void setN_code(int n_code) {
        this.n_code = n_code;
    }

    public String getN_title() {
        return n_title;
    }

    public void setN_title(String n_title) {
        this.n_title = n_title;
    }

    public long getN_date_added() {
        return n_date_added;
    }

    public void setN_date_added(long n_date_added) {
        this.n_date_added = n_date_added;
    }

    public String getN_summary() {
        return n_summary;
    }

    public void setN_summary(String n_summary) {
        this.n_summary = n_summary;
    }

    public String getN_content() {
        return n_content;
    }

    public void setN_content(String n_content) {
        this.n_content = n_content;
    }
}
