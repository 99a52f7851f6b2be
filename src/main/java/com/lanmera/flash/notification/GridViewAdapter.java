/*
 * Builds grid cells that pair titles[i] with drawable imageIds[i], inflating a cell layout only
 * when no recycled view is given. The ViewHolder stored as the view's tag lets a reused cell skip
 * its findViewById lookups. Each time a cell is bound, its image starts a zoom-in animation, and
 * the two listeners then make zoom-in and zoom-out restart each other endlessly.
 */
package com.lanmera.flash.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private final String[] titles;
    private final int[] imageIds;


    public GridViewAdapter(Context c, String[] titles, int[] imageIds) {
        mContext = c;
        this.imageIds = imageIds;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count comes from titles. imageIds must be at least as long, or getView fails on the
        // image lookup.
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means the grid has no cell to recycle, so a new one is inflated and
        // its holder is created.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView = inflater.inflate(R.layout.grid_item_layout, null);

            holder = new ViewHolder();
            holder.imageTitle = gridView.findViewById(R.id.text);
            holder.image = gridView.findViewById(R.id.image);

            // Storing the holder as the tag is what lets the else branch below get the views back
            // without searching for them.
            gridView.setTag(holder);

            convertView = gridView;


        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Both animations are loaded fresh on every getView call, so each bind gets its own pair
        // and its own listeners.
        final Animation zoomin = AnimationUtils.loadAnimation(mContext, R.anim.zoomin);
        final Animation zoomout = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
        // position indexes imageIds directly, so the order of titles and imageIds must match.
        holder.imageTitle.setText(titles[position]);
        holder.image.setImageResource(imageIds[position]);
        holder.image.startAnimation(zoomin);
        // When zoom-in ends, zoom-out starts, and the listener below starts zoom-in again, so the
        // image pulses until its animation is replaced.
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.image.startAnimation(zoomout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.image.startAnimation(zoomin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return convertView;
    }

    /**
     * Holds a cell's two views; it is created once per inflated cell and reused each time that
     * cell is bound again.
     */
    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }

}
