/*
 * Serves the person list to a ListView and, as a SectionIndexer, maps letters to positions for
 * fast scrolling. Sections are rebuilt each time a list is set, in the constructor or in setList,
 * so sections and sectionPos always describe the current list; setList then tells the view to
 * redraw.
 */
package cn.calrilia.check.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.calrilia.check.bean.Person;
import cn.calrilia.check.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表适配器: one row per person (name, department). The sections are the upper-case first
 * letters of the pinyin in list order ("#" when there is none), so the list must be ordered by
 * pinyin as PersonDao returns it.
 */
public class AddressBookAdapter extends BaseAdapter implements SectionIndexer {

	private Context ctx = null;
	private List<Person> list = null;
	private ViewHolder holder = null;
	private String[] sections = null;
	/** First position of each section. */
	private int[] sectionPos = null;

	public AddressBookAdapter(Context ctx, List<Person> list, PreferencesUtil util) {
		this.ctx = ctx;
		this.list = list;
		buildSections();
	}

	public void setList(List<Person> list) {
		this.list = list;
		buildSections();
		notifyDataSetChanged();
	}

	private String getInitial(Person p) {
		// Null or empty pinyin gives "#", and so does a first character that is not a letter: "3g"
		// gives "#", "zhang" gives "Z".
		String s = p.pinyin == null || p.pinyin.length() == 0 ? "#" : p.pinyin.substring(0, 1).toUpperCase();
		return Character.isLetter(s.charAt(0)) ? s : "#";
	}

	private void buildSections() {
		List<String> names = new ArrayList<String>();
		List<Integer> pos = new ArrayList<Integer>();
		for (int i = 0; i < getCount(); i++) {
			String s = getInitial(list.get(i));
			// A section starts only where the initial differs from the row before it, so an
			// unsorted list Z, A, Z yields three sections with Z twice.
			if (names.isEmpty() || !names.get(names.size() - 1).equals(s)) {
				names.add(s);
				pos.add(i);
			}
		}
		sections = names.toArray(new String[names.size()]);
		sectionPos = new int[pos.size()];
		for (int i = 0; i < sectionPos.length; i++)
			sectionPos[i] = pos.get(i);
	}

	@Override
	public String[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionPos.length == 0)
			return 0;
		// An out-of-range section is clamped to the first or last one rather than failing; with no
		// sections at all the answer is position 0.
		return sectionPos[Math.max(0, Math.min(section, sectionPos.length - 1))];
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Linear scan for the last section starting at or before position; e.g. with sectionPos
		// {0, 4, 9}, position 5 gives section 1.
		while (section + 1 < sectionPos.length && sectionPos[section + 1] <= position)
			section++;
		return section;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Person p = list.get(position);
		// Rows are recycled: a view is inflated only when none is handed back, and its TextViews
		// are kept in the tag so findViewById runs once per view.
		if (convertView == null) {
			LayoutInflater lif = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = lif.inflate(android.R.layout.simple_list_item_2, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(android.R.id.text1);
			holder.department = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(p.name);
		holder.department.setText(p.department);
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView department;
	}
}
