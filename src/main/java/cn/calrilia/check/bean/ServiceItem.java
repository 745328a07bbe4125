/*
 * Pairs a service label with an icon resource id, which is -1 when unset.
 */
package cn.calrilia.check.bean;

public class ServiceItem {
	public String item = "";
	public int icon = -1;

	public ServiceItem(String item, int icon) {
		this.item = item;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return "item=" + item + "#icon=" + icon;
	}
}
