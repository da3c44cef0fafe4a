/*
 * Fills a list with one row per comment, showing the author's photo and full name, the rating and
 * the comment text. Each row's views are looked up once and kept in a ViewHolder stored as its
 * tag. On every bind they are cleared first and then filled from the comment. The photo comes
 * through the shared NativeApi image loader and is applied only if the row still wants that URL.
 */
package com.DALLEVAN.gonative.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.DALLEVAN.gonative.R;
import com.DALLEVAN.gonative.io.gsonmodel.CommentsModel;
import com.DALLEVAN.gonative.network.NativeApi;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class UserCommentsAdapter extends BaseAdapter {

	private Context context;
	private CommentsModel[] list;

	public UserCommentsAdapter(Context context, CommentsModel[] list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of failing.
		return list == null ? 0 : list.length;
	}

	@Override
	public CommentsModel getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;

		// Only a newly inflated row looks up its child views; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.activity_favorite_user_info_list, parent, false);

			holder = new ViewHolder();
			holder.photo = (ImageView) convertView
					.findViewById(R.id.photo_UserCommentsAdapter);
			holder.name = (TextView) convertView
					.findViewById(R.id.name_UserCommentsAdapter);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating_UserCommentsAdapter);
			holder.comments = (TextView) convertView
					.findViewById(R.id.coments_UserCommentsAdapter);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentsModel item = list[position];

		// Reset to the placeholder so a recycled row does not keep the previous author's photo,
		// name, rating or text; the cleared tag drops a late answer.
		holder.photo.setImageResource(R.drawable.image_temp_photo);
		holder.photo.setTag(null);
		holder.name.setText("");
		holder.ratingBar.setRating(0);
		holder.comments.setText("");
		// A null comment, or one with no author, keeps the blank row set above.
		if (item != null && item.getCommentUser() != null) {
			if (!TextUtils.isEmpty(item.getCommentUser().getImageUri().trim())) {
				// The URL tag lets the callback below tell whether the row is still showing this
				// comment.
				holder.photo.setTag(NativeApi.getBaseUrl()+ item.getCommentUser().getImageUri());
				NativeApi.getSharedInstance().getImageLoader()
						.get(NativeApi.getBaseUrl() + item.getCommentUser().getImageUri(),
								new ImageLoader.ImageListener() {
									// On error nothing is done, so the placeholder photo stays.
									@Override
									public void onErrorResponse(
											VolleyError error) {
									}

									@Override
									public void onResponse(
											ImageLoader.ImageContainer response,
											boolean isImmediate) {
										// the row may have been recycled for another comment meanwhile
										if (response.getBitmap() != null && response.getRequestUrl().equals(holder.photo.getTag())) {
											holder.photo.setImageBitmap(response
													.getBitmap());
										}
									}
								});
			}
			holder.name.setText(item.getCommentUser().getFullName());
			holder.ratingBar.setRating(item.getRate());
			holder.comments.setText(item.getComment());
		}

		return convertView;

	}

	/**
	 * Holds a row's four child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {

		ImageView photo;
		TextView name;
		RatingBar ratingBar;
		TextView comments;

	}

}
