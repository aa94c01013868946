/*
 * Holds one schedule category with its code, description, week and month validity strings and an
 * int cd, and doubles as a Comparator over its own type.
 */
package fenteza.transport.app.model;

import java.util.Comparator;

public class SchedulesCats implements Comparator<SchedulesCats>  {

	private int sdc_code;
	private String sdc_desc, sdc_weekvalid, sdc_monthvalid;
	private int cd;
	
	
	public SchedulesCats(){}
	
	public int getCd() {
		return cd;
	}

	public void setCd(int cd) {
		this.cd = cd;
	}

	public SchedulesCats(int sdc_code,String sdc_desc, int cd){
		this.sdc_code = sdc_code;
		this.sdc_desc = sdc_desc;
		this.cd = cd;
	}
	


	public String getSdc_weekvalid() {
		return sdc_weekvalid;
	}

	public void setSdc_weekvalid(String sdc_weekvalid) {
		this.sdc_weekvalid = sdc_weekvalid;
	}

	public String getSdc_monthvalid() {
		return sdc_monthvalid;
	}

	public void setSdc_monthvalid(String sdc_monthvalid) {
		this.sdc_monthvalid = sdc_monthvalid;
	}

	public int getSdc_code() {
		return sdc_code;
	}

	public void setSdc_code(int sdc_code) {
		this.sdc_code = sdc_code;
	}

	public String getSdc_desc() {
		return sdc_desc;
	}

	public void setSdc_desc(String sdc_desc) {
		this.sdc_desc = sdc_desc;
	}

	/**
	 * Sorts by cd in descending order and ignores the comparator instance's own fields, so any
	 * instance, such as new SchedulesCats(), can serve. Example: lhs cd 5 and rhs cd 2 gives -1,
	 * so lhs comes first.
	 */
	@Override
	public int compare(SchedulesCats lhs, SchedulesCats rhs) {
		return (lhs.getCd() > rhs.getCd() )? -1:(lhs.getCd() < rhs.getCd() ? 1 : 0);	
	}

	
	
};
