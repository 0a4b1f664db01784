/*
 * Holds one log entry for display: an item id plus time-in, time-out, in-date, out-date and total,
 * all as text. The values are set once in the constructor and read through getters.
 */
package jf.timelogger.application;

public class Palette {
	private int itemId;
	private String timein;
	private String timeout;
	private String indate;
	private String outdate;
	private String total;

	/**
	 * Values are stored as given, unparsed and unchecked. total is taken ready-made, not computed
	 * from the times.
	 */
	public Palette(int itemId, String timein, String timeout, String indate, String outdate, String total) {
		this.itemId = itemId;
		this.timein = timein;
		this.timeout = timeout;
		this.indate = indate;
		this.outdate = outdate;
		this.total = total;
	}
	
	public int getItemId() {
		return itemId;
	}
	
	public String getTimeIn() {
		return timein;
	}
	
	public String getTimeOut() {
		return timeout;
	}
	
	public String getIndate() {
		return indate;
	}
	
	public String getOutdate() {
		return outdate;
	}
	
	public String getTotal() {
		return total;
	}
}
