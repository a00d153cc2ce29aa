package sse.ngts.common.core.framework.chain;

/**
 * Stand-in for the host framework's plain event. The third argument travels with the event
 * and no handler reads it.
 */
public class SimpleEvent implements Event {

	private final int id;
	private final Object data;
	private final Object extra;
	private final String txt;
	private final long timeStamp = System.currentTimeMillis();

	public SimpleEvent(int id, Object data, Object extra, String txt) {
		this.id = id;
		this.data = data;
		this.extra = extra;
		this.txt = txt;
	}

	public int getId() {
		return id;
	}

	public Object getData() {
		return data;
	}

	public Object getExtra() {
		return extra;
	}

	public String getTxt() {
		return txt;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public String toString() {
		return "Event[" + id + ", " + txt + "]";
	}
}
