/*
 * Shows support phone numbers by region in a two-level expandable list with a letter side bar for
 * jumping. initView parses two string-array resources into parent entries and per-region child
 * lists, sorts the parents, builds the side bar letters from the sorted names, and attaches the
 * adapter. The inner adapter reads parentList and sonMap directly and finds a group's children by
 * the parent's name, so a parent only expands when its name exactly matches a region key. A touch
 * on the side bar maps a letter to the first group with that head character through the adapter's
 * getPositionForSection.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.TclContactPhone;
import com.cymetro.wankasportwristlet.util.StringHelper;
import com.cymetro.wankasportwristlet.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfficialPhoneActivity extends BaseTitleActivity {

    //父级别数据
    private List<TclContactPhone> parentList;
    //父Expandable
    private ExpandableListView parentListView;
    private SideBar mSideBar;

    /**
     * Child entries keyed by the region text before the ';' in each child item; only Brazil,
     * Indonesia, Malaysia and Russia are ever added as keys.
     */
    private Map<String, List<TclContactPhone>> sonMap;

    /**
     * Read during field initialization through App.getInstance(), so the application instance must
     * exist before this activity is constructed. Each parent item is split on ':' and only parts 0
     * and 1 are used, so every item needs at least one colon.
     */
    private String[] regison_parent = App.getInstance().getResources().getStringArray(R.array.tcl_phone_parent);
    /**
     * Each child item is "region;name:phone" or "region;phone"; a missing ';' makes sonStr[1]
     * throw in initView.
     */
    private String[] regison_son = App.getInstance().getResources().getStringArray(R.array.tcl_phone_son);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_phone);
        setTitle("Official phone");
        initView();

    }

    private void initView() {
        parentListView = (ExpandableListView) findViewById(R.id.list_phone);
        mSideBar = (SideBar) findViewById(R.id.side_bar);
        TextView tv_model = (TextView) findViewById(R.id.tv_model);
        sonMap = new HashMap<>();
        parentList = new ArrayList<>();

        for (int i = 0; i < regison_parent.length; i++) {
            // For example "Brazil:123" gives name "Brazil" and phone "123", which is also the key
            // used to find Brazil's children in sonMap.
            String[] parentStr_str = regison_parent[i].split(":");
            TclContactPhone entity = new TclContactPhone(parentStr_str[0], parentStr_str[1]);
            parentList.add(entity);
        }
        List<TclContactPhone> sonOfBrazil = new ArrayList<>();
        List<TclContactPhone> sonOfIndonesia = new ArrayList<>();
        List<TclContactPhone> sonOfMalaysia = new ArrayList<>();
        List<TclContactPhone> sonOfRussia = new ArrayList<>();
        for (int i = 0; i < regison_son.length; i++) {
            String[] sonStr = regison_son[i].split(";");
            String[] str = sonStr[1].split(":");
            TclContactPhone entity;
            // With no colon after the region, the whole text becomes the phone number and the name
            // is left empty.
            if (str.length == 1) {
                entity = new TclContactPhone("", str[0]);
            } else {
                entity = new TclContactPhone(str[0], str[1]);
            }
            // The same list object is put again for each matching item, so the map keeps one
            // growing list per region; items whose region matches none of the four checks are
            // dropped.
            if (sonStr[0].equals("Brazil")) {
                sonOfBrazil.add(entity);
                sonMap.put(sonStr[0], sonOfBrazil);
            }
            if (sonStr[0].equals("Indonesia")) {
                sonOfIndonesia.add(entity);
                sonMap.put(sonStr[0], sonOfIndonesia);
            }
            if (sonStr[0].equals("Malaysia")) {
                sonOfMalaysia.add(entity);
                sonMap.put(sonStr[0], sonOfMalaysia);
            }
            if (sonStr[0].equals("Russia")) {
                sonOfRussia.add(entity);
                sonMap.put(sonStr[0], sonOfRussia);
            }

        }

        // Sorting must happen before the side bar letters are built and the adapter is attached,
        // because both derive section positions from this order.
        Collections.sort(parentList, new LetterComparator());

        mSideBar.setTextView(tv_model);
        String list_str = "";
        for (int i = 0; i < parentList.size(); i++) {
            TclContactPhone entity = parentList.get(i);
            String firstLetter = StringHelper.getHeadChar(entity.getName());
            if (!StringHelper.isLetter(firstLetter)) {
                continue;
            }
            if (!list_str.contains(firstLetter)) {
                list_str += "," + firstLetter;
            }
        }
        list_str += "," + "\u2606";
        mSideBar.setLetterArray(list_str.split(","));
        final MyAdapter adapter = new MyAdapter();
        parentListView.setAdapter(adapter);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // "#" is ignored; any other letter uses its first character, and -1 from the
                // adapter means no group starts with it, so the list does not move.
                if (s.equals("#")) {
                    return;
                }
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    parentListView.setSelection(position);
                }
            }
        });
    }


    /**
     * Reads the activity's parentList and sonMap directly rather than holding copies, so both must
     * be filled before setAdapter is called.
     */
    class MyAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return parentList == null ? 0 : parentList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Children are looked up by the group's name, so a group whose name has no entry in
            // sonMap reports zero children and shows no arrow.
            String key = parentList.get(groupPosition).getName();
            if (key != null && sonMap.get(key) != null) {
                return sonMap.get(key).size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = parentList.get(groupPosition).getName();
            // Uses the same name lookup as getChildrenCount; it is only called for positions that
            // count allowed.
            return sonMap.get(key).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled; the Holder stored as the view's tag saves repeated findViewById
            // calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(OfficialPhoneActivity.this).inflate(R.layout.item_tcl_phone, parent, false);
                holder = new Holder();
                holder.iv_selector = (ImageView) convertView.findViewById(R.id.iv_selector);
                holder.view_to_padding = convertView.findViewById(R.id.view_to_padding);
                holder.firstLetter = (TextView) convertView.findViewById(R.id.tv_first_letter);
                holder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
                holder.phoneNum = (TextView) convertView.findViewById(R.id.tv_phone_num);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // view_to_padding is hidden here and shown in getChildView, so group and child rows,
            // which share one layout, differ by it and by the arrow.
            holder.view_to_padding.setVisibility(View.GONE);

            // INVISIBLE rather than GONE keeps the arrow's space, so names line up whether or not
            // the group has children.
            if (getChildrenCount(groupPosition) > 0) {
                holder.iv_selector.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selector.setVisibility(View.INVISIBLE);
            }
            holder.iv_selector.setSelected(isExpanded);
            if (isExpanded) {
                holder.iv_selector.setImageResource(R.drawable.tcl_arrow_bottom);
            } else {
                holder.iv_selector.setImageResource(R.drawable.tcl_arrow_right);
            }

            TclContactPhone entity = parentList.get(groupPosition);
            // Non-letter heads are shown under the star, matching the star entry added to the side
            // bar.
            String firstLetter = StringHelper.getHeadChar(entity.getName());
            if (!StringHelper.isLetter(firstLetter)) {
                firstLetter = "\u2606";
            }
            int section = getSectionForPosition(firstLetter);

            // The letter header appears only on the first group of its letter. With sorted groups
            // India and Indonesia, both map to 'I' (73); getPositionForSection(73) returns 0, so
            // position 1 hides the header.
            if (groupPosition == getPositionForSection(section)) {
                holder.firstLetter.setVisibility(View.VISIBLE);
                holder.firstLetter.setText(firstLetter);
            } else {
                holder.firstLetter.setVisibility(View.GONE);
            }

            holder.regionName.setText(entity.getName());
            holder.phoneNum.setText(entity.getPhoneNum());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String key = parentList.get(groupPosition).getName();
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OfficialPhoneActivity.this).inflate(R.layout.item_tcl_phone, parent, false);
                holder = new Holder();
                holder.view_to_padding = convertView.findViewById(R.id.view_to_padding);
                holder.iv_selector = (ImageView) convertView.findViewById(R.id.iv_selector);
                holder.regionName = (TextView) convertView.findViewById(R.id.tv_region_name);
                holder.phoneNum = (TextView) convertView.findViewById(R.id.tv_phone_num);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.iv_selector.setVisibility(View.INVISIBLE);
            holder.view_to_padding.setVisibility(View.VISIBLE);

            TclContactPhone entity = sonMap.get(key).get(childPosition);
            holder.regionName.setText(entity.getName());
            holder.phoneNum.setText(entity.getPhoneNum());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Returns the character's code as the section number, e.g. "B" gives 66.
         */
        public int getSectionForPosition(String str) {
            return str.charAt(0);
        }

        /**
         * Linear scan for the first group whose upper-cased head character equals the section,
         * mapping non-letter heads to the star as getGroupView does; returns -1 when none matches.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getGroupCount(); i++) {
                String sortStr = StringHelper.getHeadChar(parentList.get(i).getName());
                if (!StringHelper.isLetter(sortStr)) {
                    sortStr = "\u2606";
                }
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * firstLetter is never looked up for child rows, so it stays null in holders made by
         * getChildView.
         */
        class Holder {
            View view_to_padding;
            ImageView iv_selector;
            TextView firstLetter;
            TextView regionName;
            TextView phoneNum;
        }
    }


    /**
     * Puts names whose head is a letter before those whose head is not; otherwise orders by
     * String.compareTo of the heads. For heads "R" and "B", "R".compareTo("B") is positive, so B
     * sorts first. Collections.sort is stable, so names with equal heads keep their resource
     * order.
     */
    public class LetterComparator implements Comparator<TclContactPhone> {
        @Override
        public int compare(TclContactPhone u1, TclContactPhone u2) {
            String letters1 = StringHelper.getHeadChar(u1.getName());
            String letters2 = StringHelper.getHeadChar(u2.getName());
            if (StringHelper.isLetter(letters1) && !StringHelper.isLetter(letters2)) {
                return -1;
            } else if (!StringHelper.isLetter(letters1) && StringHelper.isLetter(letters2)) {
                return 1;
            } else {
                return letters1.compareTo(letters2);
            }
        }
    }

}
