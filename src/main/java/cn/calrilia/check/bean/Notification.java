/*
 * A holder for one notification setting (time, plus sound, shake and on/off as ints), with each
 * int defaulting to -1 until the constructor sets it.
 */
package cn.calrilia.check.bean;

public class Notification {
	public int id = -1;
	public String time = "";
	public int sound = -1;
	public int shake = -1;
	public int onOff = -1;

	public Notification(int id, String time, int sound, int shake, int onoff) {
		this.id = id;
		this.time = time;
		this.sound = sound;
		this.shake = shake;
		this.onOff = onoff;
	}

	@Override
	public String toString() {
		return "id=" + id + "# time=" + time + "# sound=" + sound
				+ "# shake=" + shake + "# onoff=" + onOff;
	}

}
