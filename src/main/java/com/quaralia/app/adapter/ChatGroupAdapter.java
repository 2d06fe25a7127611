/*
 * Feeds an expandable list from two parallel lists: groups.get(i) is a header and children.get(i)
 * holds that header's rows, so both lists must keep the same length and order. Headers and rows
 * are single text views built from the platform's stock layouts and recycled through one helper.
 * Ids are plain positions and are declared unstable.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Groups by "groupname", each with its members by "objectname" from the list at the same index.
 * It keeps the lists it was given, so a reload into them only needs notifyDataSetChanged.
 */
public class ChatGroupAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<Map<String, String>> groups;
    private final List<List<Map<String, String>>> children;

    public ChatGroupAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws IndexOutOfBoundsException if children has fewer entries than groups, so the two
        // lists must grow and shrink together.
        return children.get(groupPosition).size();
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so an id follows the slot rather than the group; hasStableIds
        // reports false for this reason.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only unique within its group: the first member of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, convertView, parent, getGroup(groupPosition).get("groupname"));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, convertView, parent, getChild(groupPosition, childPosition).get("objectname"));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View text(int layout, View convertView, ViewGroup parent, String text) {
        // A non-null convertView is reused without checking its layout; the cast relies on both
        // stock layouts having a TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
