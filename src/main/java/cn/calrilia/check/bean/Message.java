/*
 * Holds one message as plain public fields, where the constructor overwrites the defaults, and
 * toString joins them with "#" separators for logging.
 */
package cn.calrilia.check.bean;

public class Message {
	public final static int READ = 0;
	public final static int UNREAD = 1;
	public int id = -1;
	public String title = ""; // 消息标题
	public String ctime = ""; // 时间
	public String content = ""; // 消息内容
	public int unread = UNREAD; // 0:已读，1：未读

	/**
	 * Arguments are stored as given with no null check, so a null argument replaces the
	 * empty-string default.
	 */
	public Message(int id, String title, String ctime, String content, int unread) {
		this.id = id;
		this.title = title;
		this.ctime = ctime;
		this.content = content;
		this.unread = unread;
	}

	@Override
	public String toString() {
		return "id=" + id + "#title=" + title + "#ctime=" + ctime
				+ "#content=" + content + "#unread=" + unread;
	}
}
