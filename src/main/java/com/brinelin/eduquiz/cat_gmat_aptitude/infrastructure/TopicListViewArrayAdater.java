/*
 * Lists topics by name and opens the Notes screen for a tapped topic, passing the topic and the
 * current user along.
 */
package com.brinelin.eduquiz.cat_gmat_aptitude.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelin.eduquiz.cat_gmat_aptitude.Notes;
import com.brinelin.eduquiz.cat_gmat_aptitude.R;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.TopicModel;
import com.brinelin.eduquiz.cat_gmat_aptitude.model.UserModel;

import java.util.List;

public class TopicListViewArrayAdater extends ArrayAdapter<TopicModel>{
	
	List<TopicModel> topics = null;
	Context context;
	private TextView tvTopicName;
	TopicModel topic;
	UserModel userM;
	RelativeLayout rlTopic;
	
	public TopicListViewArrayAdater(Context context, int resource,
			List<TopicModel> topics, UserModel userM) {
		super(context, resource, topics);
		this.topics = topics;
		this.context = context;
		this.userM = userM;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// topic is an instance field shared by all rows, so it holds only the row being bound at
		// this moment.
		topic = getItem(position);
		// A recycled row can be reused as it is, because every call rebinds the name and replaces
		// the click listener below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.topics_listview, parent, false);
		}
		
		rlTopic = (RelativeLayout) convertView.findViewById(R.id.rlTopic);
		tvTopicName = (TextView) convertView.findViewById(R.id.tvTopicName);
		
		tvTopicName.setText(topic.getTopicName());
		rlTopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					// Reads the item again by the captured position instead of using the shared
					// topic field, which by the time of the tap holds whichever row was bound
					// last.
					topic = getItem(position);
					Intent i = new Intent(context, Notes.class);
		            // Sending data to Notes Activity
		            Bundle b = new Bundle();
		            // Both values go to Notes as Serializable extras under the keys "topic" and
		            // "UserModel", so the receiving screen has to read these same keys.
		            b.putSerializable("topic", topic);
		            b.putSerializable("UserModel", userM);
		            i.putExtras(b);
		            context.startActivity(i);
			}
		});
		return convertView;
	}
}
