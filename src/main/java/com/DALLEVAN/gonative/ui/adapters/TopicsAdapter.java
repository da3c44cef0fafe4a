/*
 * Backs an expandable list in which each group is one TopicModel from the response, shown by its
 * category. The children of a group are the strings in that model's topics array. Every count and
 * lookup goes straight to the TopicResponse by group index. Views are reused when convertView is
 * given, and only their text is replaced.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.TopicModel;
import com.DALLEVAN.gonative.io.gsonmodel.TopicResponse;

public class TopicsAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private TopicResponse topics;

	public TopicsAdapter(Context context, TopicResponse topics) {
		mContext = context;

		this.topics = topics;
	}

	@Override
	public int getGroupCount() {
		return topics.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A group whose topics array is empty has no children.
		String[] topicChild = topics.get(groupPosition).getTopics();

		return topicChild.length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return topics.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		String[] topicChild = topics.get(groupPosition).getTopics();

		return topicChild[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain indexes while hasStableIds reports true; child ids repeat across groups
		// because each is only the child index.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		TopicModel topicGroup = topics.get(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.item_topic_adapter_group, null);
		}

		TextView txtGroup = (TextView) convertView
				.findViewById(R.id.txtGroup_TopicAdapter);
		txtGroup.setText(topicGroup.getCategory());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		TopicModel topicGroup = topics.get(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.item_topic_adapter_child, null);
		}

		TextView txtChild = (TextView) convertView
				.findViewById(R.id.txtChild_TopicAdapter);
		txtChild.setText(topicGroup.getTopics()[childPosition]);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every topic row can be selected, so the list's child-click callback fires for each one.
		return true;
	}
}
