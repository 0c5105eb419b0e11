/*
 * Binds a list of article entities to rows of a list view and opens the detail screen when a row
 * is tapped. Each row is inflated from one layout that holds two alternative blocks. When
 * `recommend` is 1 the detail block is shown, with image, title, description and counts. Any other
 * value shows the simple block, with image, title, author and counts. A view holder stored in the
 * row's tag caches the view lookups for recycled rows. The list is kept by reference, so
 * `getCount` and `getView` always read its current contents.
 */
package com.dorvilia.android.world;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.EWorldArticle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class WorldArticleAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Assigned directly from the constructor argument, so changes the caller makes to this list
     * are seen here once the adapter is notified.
     */
    List<EWorldArticle> mNewsArrayList;
    private final int ITEM_OFFSET = 4;

    public WorldArticleAdapter(Context context, List<EWorldArticle> newsArrayList) {
        super();
        this.mContext = context;
        this.mNewsArrayList = newsArrayList;
    }

    @Override
    public int getCount() {
        return mNewsArrayList.size();
    }
    @Override
    public Object getItem(int position) {
        return mNewsArrayList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an article's id changes whenever the list is
        // reordered or items are inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null `convertView` means no recycled row is available: inflate with the parent for
        // layout params but without attaching, since the list view adds the row itself, and look
        // up views from both blocks once.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_world_article, parent, false);
            holder = new ViewHolder();

            holder.imageViewHeadSimple = (ImageView)convertView.findViewById(R.id.world_simple_iv);
            holder.imageViewLikeSimple = (ImageView)convertView.findViewById(R.id.iv_simple_like);
            holder.textViewAuthorSimple = (TextView)convertView.findViewById(R.id.world_simple_tv_author);
            holder.textViewTitleSimple = (TextView)convertView.findViewById(R.id.world_simple_tv_title);
            holder.textViewFavNumSimple = (TextView)convertView.findViewById(R.id.world_simple_tv_fav);
            holder.textViewReadNumSimple = (TextView)convertView.findViewById(R.id.world_simple_tv_read);

            holder.imageViewHeadDetail = (ImageView)convertView.findViewById(R.id.world_detail_iv);
            holder.imageViewLikeDetail = (ImageView)convertView.findViewById(R.id.iv_detail_like);
            holder.textViewTitleDetail = (TextView)convertView.findViewById(R.id.world_detail_tv_title);
            holder.textViewBeginDetail = (TextView)convertView.findViewById(R.id.world_detail_tv_begin);
            holder.textViewFavNumDetail = (TextView)convertView.findViewById(R.id.world_detail_tv_fav);
            holder.textViewReadNumDetail = (TextView)convertView.findViewById(R.id.world_detail_tv_read);

            holder.linearLayoutSimple = (LinearLayout)convertView.findViewById(R.id.ll_simple);
            holder.linearLayoutDetail = (LinearLayout)convertView.findViewById(R.id.ll_detail);
            // The holder rides on the row so a recycled row skips every `findViewById` call above.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // A recycled row may still show another article's values and block, so each branch sets
        // both blocks' visibility and every view it shows.
        final EWorldArticle article = mNewsArrayList.get(position);
        if (article.recommend == 1) {
            holder.linearLayoutSimple.setVisibility(View.GONE);
            holder.linearLayoutDetail.setVisibility(View.VISIBLE);

            // The placeholder is set first so a recycled row does not keep showing the previous
            // article's picture while the new one loads asynchronously.
            holder.imageViewHeadDetail.setImageResource(R.drawable.img_loading);
            ImageAware imageAware = new ImageViewAware(holder.imageViewHeadDetail, false);
            ImageLoader.getInstance().displayImage(article.img_url, imageAware);

            holder.textViewTitleDetail.setText(article.title);
            holder.textViewBeginDetail.setText(article.describe);
            holder.textViewFavNumDetail.setText(String.valueOf(article.likes));
            holder.textViewReadNumDetail.setText(String.valueOf(article.views));

            // An `islike` of 0 shows the unliked icon; any other value shows the liked one.
            if (article.islike == 0) {
                holder.imageViewLikeDetail.setBackgroundResource(R.drawable.icon_like);
            }
            else {
                holder.imageViewLikeDetail.setBackgroundResource(R.drawable.icon_like1);
            }
        }
        else {
            holder.linearLayoutSimple.setVisibility(View.VISIBLE);
            holder.linearLayoutDetail.setVisibility(View.GONE);

            holder.imageViewHeadSimple.setImageResource(R.drawable.img_loading);
            ImageAware imageAware = new ImageViewAware(holder.imageViewHeadSimple, false);
            ImageLoader.getInstance().displayImage(article.img_url, imageAware);

            holder.textViewTitleSimple.setText(article.title);
            holder.textViewFavNumSimple.setText(String.valueOf(article.likes));
            holder.textViewReadNumSimple.setText(String.valueOf(article.views));
            // An empty, null or literal "null" partner name gives a blank author, which also
            // clears text left by a recycled row.
            if (!TextUtils.isEmpty(article.partner_name) && !article.partner_name.equals("null")) {
                holder.textViewAuthorSimple.setText(article.partner_name);
            } else {
                holder.textViewAuthorSimple.setText("");
            }
            if (article.islike == 0) {
                holder.imageViewLikeSimple.setBackgroundResource(R.drawable.icon_like);
            }
            else {
                holder.imageViewLikeSimple.setBackgroundResource(R.drawable.icon_like1);
            }
        }
        // A new listener is attached on every bind and captures the final `article`, so a tap
        // opens the article currently bound to the row, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WorldArticleDetailActivity.class);
                intent.putExtra("url", article.content_url);
                intent.putExtra("title", article.title);
                intent.putExtra("describe", article.describe);
                intent.putExtra("islike", article.islike);
                intent.putExtra("_id", article._id);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the simple-block views, the detail-block views and the two block containers whose
     * visibility chooses between them.
     */
    public class ViewHolder {
        ImageView imageViewHeadSimple;
        ImageView imageViewLikeSimple;
        TextView textViewAuthorSimple;
        TextView textViewTitleSimple;
        TextView textViewFavNumSimple;
        TextView textViewReadNumSimple;

        ImageView imageViewHeadDetail;
        ImageView imageViewLikeDetail;
        TextView textViewTitleDetail;
        TextView textViewBeginDetail;
        TextView textViewFavNumDetail;
        TextView textViewReadNumDetail;

        LinearLayout linearLayoutSimple;
        LinearLayout linearLayoutDetail;
    }
}
