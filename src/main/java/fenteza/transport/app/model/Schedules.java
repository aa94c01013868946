/*
 * Plain holder for one schedule entry: several string and int schedule fields, a date and two
 * flags, with getters and setters and no parcel support.
 */
package fenteza.transport.app.model;

import java.util.Date;

public class Schedules{

	private String line_id_gr,sdc_des,sde_descr1,sde_start1;
	private int line_code, sdc_code, sde_sort, cd;
	private Date date;
	private boolean hasMessage;
	/**
	 * Only setIsNext changes this flag; nothing in this class computes it.
	 */
	private boolean isNext;
	
	public boolean isNext() {
		return isNext;
	}
	public void setIsNext(boolean isNext) {
		this.isNext = isNext;
	}
	
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	
	
	public int getCd() {
		return cd;
	}
	public void setCd(int cd) {
		this.cd = cd;
	}
	public String getLine_id_gr() {
		return line_id_gr;
	}
	public void setLine_id_gr(String line_id_gr) {
		this.line_id_gr = line_id_gr;
	}
	public int getLine_code() {
		return line_code;
	}
	public void setLine_code(int line_code) {
		this.line_code = line_code;
	}
	public String getSde_start1() {
		return sde_start1;
	}
	public void setSde_start1(String sde_start1) {
		this.sde_start1 = sde_start1;
	}
	public int getSdc_code() {
		return sdc_code;
	}
	public void setSdc_code(int sdc_code) {
		this.sdc_code = sdc_code;
	}
	public int getSde_sort() {
		return sde_sort;
	}
	public void setSde_sort(int sde_sort) {
		this.sde_sort = sde_sort;
	}
	public String getSdc_des() {
		return sdc_des;
	}
	public void setSdc_des(String sdc_des) {
		this.sdc_des = sdc_des;
	}
	public String getSde_descr1() {
		return sde_descr1;
	}
	public void setSde_descr1(String sde_descr1) {
		this.sde_descr1 = sde_descr1;
	}
	
	/**
	 * The result comes only from sde_descr1, and the value passed to setHasMessage is not read
	 * here. A null string, or one of length 0 or 1, gives false; anything longer gives true.
	 * Example: "A" yields false and "AB" yields true.
	 */
	public boolean isHasMessage() {
		return (this.getSde_descr1() == null || this.getSde_descr1().length() <= 1)? false : true;
	}
	public void setHasMessage(boolean hasMessage) {
		this.hasMessage = hasMessage;
	}

	
	
};
