/*
 * Turns a list of FAQ models into rows for a list view, where each answer can be opened or closed.
 * The adapter keeps the same list object its caller passes in. When the caller flips a model's
 * expanded flag and calls notifyDataSetChanged, getView redraws that row open or closed.
 */
package com.belsalix.faqs;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belsalix.R;
import com.belsalix.common.views.CustomTextView;

import java.util.ArrayList;

/**
 * Adapter class.
 */
public class FAQsAdapter extends ArrayAdapter<FAQsModel> {
	private FragmentActivity context;
	private LayoutInflater mInflater;
	private ArrayList<FAQsModel> faqsModelArrayList;

	/**
	 * Keeps a reference to the given list rather than building a new one, so changes to its models
	 * show up on the next redraw.
	 */
	public FAQsAdapter(FragmentActivity context, ArrayList<FAQsModel> faqsModelArrayList) {
		super(context, 0, faqsModelArrayList);
		this.context = context;
		this.faqsModelArrayList = faqsModelArrayList;
		mInflater = context.getLayoutInflater();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A fresh row is inflated and its views are looked up once. Recycled rows get those same
		// views back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_faqs, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.question = (CustomTextView) convertView.findViewById(R.id.questions);
			viewHolder.answer = (CustomTextView) convertView.findViewById(R.id.answer);
			viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// data from array list by pos
		viewHolder.question.setText(faqsModelArrayList.get(position).getQuestion());
		viewHolder.answer.setText(faqsModelArrayList.get(position).getAnswer());

		// A true isExpanded means the row is open: answer shown, up arrow. Both branches set
		// visibility and arrow because a recycled row keeps its last state.
		if (faqsModelArrayList.get(position).isExpanded()) {
			viewHolder.answer.setVisibility(View.VISIBLE);
			viewHolder.arrow.setImageResource(R.drawable.arrow_up);

		} else {
			viewHolder.answer.setVisibility(View.GONE);
			viewHolder.arrow.setImageResource(R.drawable.arrow_down);
		}

		return convertView;
	}


	/**
	 * Caches a row's views so that recycling a row does not repeat the findViewById calls.
	 */
	class ViewHolder {
		CustomTextView question, answer;
		ImageView arrow;
	}
}
