/*
 * List adapter for ringtone rows in a ListView, with the row layout chosen by the type string
 * given at construction. Rows come from a ringtone list that can be replaced whole or extended
 * page by page; replacing it also resets RingtonePlayer's current ringtone id to -1. Each row gets
 * a new ViewHolder, has its Ringtone set as the layout tag and its favorite icon read from
 * RingtoneCacheUtils, and is then passed to an optional ViewListener. Listeners added through
 * addListener sit in a static list shared by all instances.
 */
package com.welmevan.halloween.collections.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.config.PagedList;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.listeners.ViewListener;
import com.welmevan.halloween.collections.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RingtoneListAdapter extends BaseAdapter {

    private Context context;
    private List<Ringtone> ringtones;
    private PagedList<Ringtone> loader;
    /**
     * Static, so it is shared by every RingtoneListAdapter instance and outlives any single
     * adapter; addListener keeps at most one entry.
     */
    private static List<KeyValueListener<Ringtone>> listeners = new ArrayList<>();
    /**
     * Picks the row layout in getView; the values handled there are home_ringtone,
     * collection_ringtone and profile_collection.
     */
    private String type ="";
    private ViewListener viewListener;
    // Store LayoutInflater to reuse later
    private LayoutInflater inflater;


    public PagedList<Ringtone> getLoader() {
        return loader;
    }

    /**
     * Replaces rather than appends: the shared list is cleared first, so after a call it holds
     * exactly this listener, also for other instances reading getListeners.
     */
    public void addListener(KeyValueListener<Ringtone> listener) {
        if (listeners.size() > 0) {
            listeners.clear();
        }
        listeners.add(listener);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Returns the static list itself, so callers see and can change the same list that addListener
     * fills.
     */
    public static List<KeyValueListener<Ringtone>> getListeners() {
        return listeners;
    }

    /**
     * The list is kept by reference and appendRingtones adds to it in place, so the caller's list
     * grows along with the adapter.
     */
    public RingtoneListAdapter(Context context, String type, List<Ringtone> ringtones) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
        this.ringtones = ringtones;
    }

    //set the list of ringtones
    public void setRingtones(List<Ringtone> r) {
        // A null list is ignored and the current rows stay; an empty list is accepted and empties
        // the view.
        if (r == null)
            return;
        this.ringtones = r;
        // The player's current id is reset only when the whole list is replaced; appendRingtones
        // leaves it as is, so paging keeps it.
        RingtonePlayer.getInstance().setCurrentRingtoneId(-1);
        notifyDataSetChanged();
    }

    public void appendRingtones(List<Ringtone> r) {
        // Null or empty pages cause no redraw; when no list exists yet, the page itself becomes
        // the backing list.
        if (r == null || r.isEmpty())
            return;
        if (this.ringtones == null) {
            this.ringtones = r;
        } else {
            this.ringtones.addAll(r);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0;
        if (ringtones == null) {
            return count;
        }
        return ringtones.size();
    }

    /**
     * A high index never throws: with no rows a new empty Ringtone is returned, and an index past
     * the end is stepped down to the last row, e.g. index 7 with 5 rows gives row 4. Negative
     * indexes are not adjusted.
     */
    public Ringtone getItem(int index) {
        if (getCount() <= 0) {
            return new Ringtone();
        }
        while (index >= getCount()) {
            index--;
        }
        return ringtones.get(index);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int index) {
        return 0;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        // A new row is inflated on every call for the three known types, so recycled views are not
        // reused; for any other type the passed convertView is used unchanged and must not be
        // null.
        if (type.equals("home_ringtone")) {
            convertView = inflater.inflate(
                    R.layout.ringtone_listview,
                    null);
        }
        else if (type.equals("collection_ringtone"))
            convertView = inflater.inflate(
                    R.layout.ringtone_listview_collection,
                    null);
        else if (type.equals("profile_collection"))/*profile*/
            convertView = inflater.inflate(
                    R.layout.ringtone_listview_profile,
                    null);
        // Each row gets its own holder that records the adapter position, readable later from the
        // row's tag.
        ViewHolder holder = new ViewHolder();
        holder.position = index;
        holder.layout = (RelativeLayout)convertView.findViewById(R.id.list_ringtone_layout);
        holder.statusIcon = (ImageView) convertView.findViewById(R.id.icon_ringtone_status_left);
        holder.timeProgress = (ProgressBar) convertView.findViewById(R.id.progressBarTimeRingDetail);
        holder.nameText = (TextView) convertView.findViewById(R.id.ringtone_list_name);
        holder.waitingProgress = (ProgressBar)convertView.findViewById(R.id.progress_bar_waiting);
        holder.detailButton = (ImageView) convertView.findViewById(R.id.btn_click_detail);
        holder.favoriteIcon = (ImageView)convertView.findViewById(R.id.img_favorite);
        Ringtone r = getItem(index);
        // The Ringtone is set as the layout's tag so click handlers can get it from the clicked
        // view.
        holder.layout.setTag(r);
        holder.nameText.setText(r.getName());
        if (r.isOnline())
            holder.statusIcon.setImageResource(R.drawable.icon_normal);
        else
            holder.statusIcon.setImageResource(R.drawable.icon_download_status);
        // Favorite state depends on how contains compares Ringtone objects, and the favorites are
        // fetched again for each bound row.
        if (RingtoneCacheUtils.getFavoriteRingtones(context).contains(r)) {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorited_status);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorite_status);
        }

        convertView.setTag(holder);
        // The listener gets the finished row with its holder tag set, after all default binding,
        // so what it changes wins over the values set above.
        if (this.viewListener != null)
            viewListener.onClick(convertView);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Per-row view cache; position is the index the row was bound for. timeProgress,
     * waitingProgress and detailButton are looked up but not set in getView.
     */
    public class ViewHolder {
        public RelativeLayout layout;
        public ImageView statusIcon;
        public ProgressBar timeProgress;
        public TextView nameText;
        public int position;
        public ProgressBar waitingProgress;
        public ImageView detailButton;
        public ImageView favoriteIcon;
    }
}
