/*
 * Builds one flat list from three sources in a fixed order: ringtone rows, collection rows, then
 * app rows. A position is mapped onto the three lists by subtracting the sizes of the lists before
 * it. The view type comes from that section and, for ringtones, from the placeholder id
 * "nativeAd". Binding only fills text and icons and sets tags; behaviour is left to the
 * ViewListener binders, which act only on rows bound after they are set. When the last ringtone
 * row is bound, the ringtones are extended from a PagedList one page at a time.
 */
package com.welmevan.halloween.collections.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.RingtonePlayer;
import com.welmevan.halloween.collections.ads.InterstitialManager;
import com.welmevan.halloween.collections.api.ApiRequest;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.PagedList;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.listeners.KeyValueListener;
import com.welmevan.halloween.collections.listeners.ViewListener;
import com.welmevan.halloween.collections.model.App;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the home, collection and more-apps screens: ringtone rows first (with a native-ad row
 * after every "native_ad_count" ringtones when native ads are on), then collection rows, then app
 * rows. Each bound row is handed to the fragment's binder (ViewListener) with its holder as tag.
 */
public class CollectionFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_RINGTONE = 0;
    private static final int TYPE_NATIVE_AD = 1;
    private static final int TYPE_COLLECTION = 2;
    private static final int TYPE_APP = 3;
    /**
     * Ad placeholders are ordinary Ringtone objects with this id, so they count in
     * ringtones.size() and in positions.
     */
    private static final String NATIVE_AD_ID = "nativeAd";

    /** hashCode of the status icon of the row that was selected last. */
    public static int selectedViewHash;
    /** Shared by every instance, like RingtoneListAdapter's; setDownloadListener keeps one entry. */
    private static List<KeyValueListener<Ringtone>> listeners = new ArrayList<>();

    final Context context;
    UnifiedNativeAd nativeAd;
    private final LayoutInflater inflater;
    private final String sourceType;
    private final List<Ringtone> ringtones = new ArrayList<>();
    private final List<Collection> collections = new ArrayList<>();
    private final List<App> apps = new ArrayList<>();
    private PagedList<Ringtone> pagedList;
    private ViewListener ringtoneBinder;
    private ViewListener collectionBinder;
    private ViewListener tagListener;
    /**
     * The number of ringtones between two ad rows; 0 turns native ads off. It is fixed at
     * construction, so a change to the prefs needs a new adapter.
     */
    private final int nativeAdInterval;
    /**
     * The ringtones added since the last placeholder. It carries over between pages, so the ad
     * spacing continues across page boundaries.
     */
    private int ringtonesSinceAd;
    /**
     * Main-thread handler used to put off paging until binding has finished.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MoreAppClickListener appClickListener = new MoreAppClickListener(this);

    public CollectionFragmentAdapter(Context context, String sourceType, List<Ringtone> ringtones) {
        this.context = context;
        // A null source type is stored as "", which selects the plain ringtone layout in
        // onCreateViewHolder.
        this.sourceType = sourceType == null ? "" : sourceType;
        this.inflater = LayoutInflater.from(context);
        AppPrefs prefs = AppPrefs.getInstance();
        // Example: with native ads supported and native_ad_count 3, an ad row follows every third
        // ringtone; unsupported ads or a missing count give 0 and no ads.
        nativeAdInterval = prefs.isSupportNative() ? prefs.getInt("native_ad_count", 0) : 0;
        addRingtones(ringtones);
    }

    public static List<KeyValueListener<Ringtone>> getListeners() {
        return listeners;
    }

    /** Replaces whatever listener was registered before, from this or any other instance. */
    public void setDownloadListener(KeyValueListener<Ringtone> listener) {
        listeners.clear();
        listeners.add(listener);
    }

    /** Binder of the ringtone rows. */
    public void setRingtoneBinder(ViewListener listener) {
        this.ringtoneBinder = listener;
    }

    /** Binder of the collection card (GridViewHolder.collectionView). */
    public void setCollectionBinder(ViewListener listener) {
        this.collectionBinder = listener;
    }

    /** Binder of the collection card's click area (GridViewHolder.clickArea). */
    public void setTagListener(ViewListener listener) {
        this.tagListener = listener;
    }

    /** The rest of the list: its next page is added when the last ringtone row is shown. */
    public void setPagedList(PagedList<Ringtone> pagedList) {
        this.pagedList = pagedList;
    }

    /** Replaces the ringtone rows; the paged list they came from is dropped. */
    public void updateRingtones(List<Ringtone> items) {
        ringtones.clear();
        // The ad spacing restarts with the new list, and paging stays off until setPagedList is
        // called again.
        ringtonesSinceAd = 0;
        pagedList = null;
        addRingtones(items);
        notifyDataSetChanged();
    }

    public void setCollections(List<Collection> items) {
        collections.clear();
        if (items != null) {
            collections.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setApps(List<App> items) {
        // addApps sends the change notification, so setApps needs none of its own.
        apps.clear();
        addApps(items);
    }

    public void addApps(List<App> items) {
        if (items != null) {
            apps.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** A native-ad placeholder goes in before a ringtone once nativeAdInterval ringtones came since the last one. */
    private void addRingtones(List<Ringtone> items) {
        if (items == null) {
            // A null list adds nothing.
            return;
        }
        for (Ringtone ringtone : items) {
            // Trace with interval 3 and items r1..r7: after r3 the counter is 3, so an ad goes in
            // before r4, giving r1 r2 r3 AD r4 r5 r6 AD r7. An ad is only ever added before a
            // ringtone, never at the end.
            if (nativeAdInterval > 0 && ringtonesSinceAd == nativeAdInterval) {
                ringtones.add(Ringtone.newRingtone(NATIVE_AD_ID, "", ""));
                ringtonesSinceAd = 0;
            }
            ringtones.add(ringtone);
            ringtonesSinceAd++;
        }
    }

    /** The row's item: a Ringtone (also for ad rows), a Collection or an App; null past the end. */
    public Object getItem(int position) {
        if (position < 0) {
            return null;
        }
        if (position < ringtones.size()) {
            return ringtones.get(position);
        }
        // Example with 5 ringtone rows, 2 collections and 3 apps: position 6 gives collections[1],
        // position 8 gives apps[1], and position 10 gives null.
        position -= ringtones.size();
        if (position < collections.size()) {
            return collections.get(position);
        }
        position -= collections.size();
        return position < apps.size() ? apps.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return ringtones.size() + collections.size() + apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < ringtones.size()) {
            // Ad rows are recognised only by the placeholder id; any other ringtone is a normal
            // row.
            return NATIVE_AD_ID.equals(ringtones.get(position).getId()) ? TYPE_NATIVE_AD : TYPE_RINGTONE;
        }
        // Anything past the collections is an app row; getItemCount keeps positions in range.
        return position < ringtones.size() + collections.size() ? TYPE_COLLECTION : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NATIVE_AD:
                return new NativeAdHolder(inflater.inflate(R.layout.item_native_ad, parent, false));
            case TYPE_COLLECTION:
                return new GridViewHolder(inflater.inflate(R.layout.item_collection, parent, false));
            case TYPE_APP:
                return new AppHolder(inflater.inflate(R.layout.item_more_app, parent, false));
            default:
                // TYPE_RINGTONE falls through to here; the collection_ringtone source uses its own
                // row layout.
                int layout = "collection_ringtone".equals(sourceType) ? R.layout.ringtone_listview_collection : R.layout.ringtone_listview;
                return new GridItemHolder(inflater.inflate(layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below depend on getItemViewType and getItem agreeing on the section of each
        // position.
        Object item = getItem(position);
        if (holder instanceof GridItemHolder) {
            bindRingtone((GridItemHolder) holder, (Ringtone) item, position);
        } else if (holder instanceof NativeAdHolder) {
            // Ad rows have no data to bind; the placeholder Ringtone is not read.
            loadNativeAd((NativeAdHolder) holder);
        } else if (holder instanceof GridViewHolder) {
            bindCollection((GridViewHolder) holder, (Collection) item);
        } else if (holder instanceof AppHolder) {
            AppHolder appHolder = (AppHolder) holder;
            App app = (App) item;
            appHolder.nameText.setText(app.getName());
            appHolder.layout.setTag(app);
            // One listener instance serves every app row, and each row carries its App as the view
            // tag.
            appHolder.layout.setOnClickListener(appClickListener);
        }
    }

    private void bindRingtone(GridItemHolder holder, Ringtone ringtone, int position) {
        holder.nameText.setText(ringtone.getName());
        // Online ringtones get the normal icon and local ones the download-status icon.
        holder.statusIcon.setImageResource(ringtone.isOnline() ? R.drawable.icon_normal : R.drawable.icon_download_status);
        // Membership uses Ringtone equality against the cached favourites list, which is read from
        // prefs only on first use.
        if (RingtoneCacheUtils.getFavoriteRingtones(context).contains(ringtone)) {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorited_status);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorite_status);
        }
        // A recycled view of the selected row that now shows another ringtone loses the highlight.
        if (holder.statusIcon.hashCode() == selectedViewHash
                && !String.valueOf(RingtonePlayer.getInstance().getCurrentRingtoneId()).equals(ringtone.getId())) {
            holder.detailButton.setVisibility(View.GONE);
            holder.waitingProgress.setVisibility(View.GONE);
            holder.timeProgress.setVisibility(View.GONE);
            holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item);
        }
        // Each clickable child carries its ringtone and position, which GridItemClickListener reads.
        View[] clickable = {holder.detailButton, holder.statusIcon, holder.layout, holder.favoriteIcon, holder.nameText};
        for (View view : clickable) {
            view.setTag(R.id.id_set_tag_save_ringtone, ringtone);
            // The keyed tag and the plain tag are separate slots, so each view keeps both the
            // ringtone and the position.
            view.setTag(position);
        }
        // The binder receives only itemView, so the holder goes on its tag to give the binder a
        // way to reach the child views.
        holder.itemView.setTag(holder);
        if (ringtoneBinder != null) {
            // onClick works here as a bind callback: it is called once per bind, not on a tap.
            ringtoneBinder.onClick(holder.itemView);
        }
        // Only the last ringtone row triggers paging, even when collection or app rows follow it.
        // That row is always a real ringtone, because ads are only added before a ringtone.
        if (position == ringtones.size() - 1 && pagedList != null && pagedList.hasPaging()) {
            // The adapter must not change while a row is being bound.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadNextPage();
                }
            });
        }
    }

    private void loadNextPage() {
        if (pagedList == null) {
            return;
        }
        List<Ringtone> page = pagedList.nextPage();
        // An empty page ends paging for good: pagedList is dropped, so later binds of the last row
        // post nothing.
        if (page.isEmpty()) {
            pagedList = null;
            return;
        }
        // The new ringtones are appended after the existing ones, and the ad spacing continues
        // from ringtonesSinceAd.
        addRingtones(page);
        notifyDataSetChanged();
    }

    private void bindCollection(GridViewHolder holder, Collection collection) {
        holder.nameText.setText(collection.getName());
        // Example: the hashtag "spooky" is shown as "#spooky".
        holder.tagText.setText("#" + collection.getHashtag());
        holder.collectionView.setTag(collection);
        holder.clickArea.setTag(collection);
        holder.itemView.setTag(holder);
        if (collectionBinder != null) {
            // Both binders receive the same itemView, the collection binder first and then the tag
            // listener.
            collectionBinder.onClick(holder.itemView);
        }
        if (tagListener != null) {
            tagListener.onClick(holder.itemView);
        }
    }

    /** One load per ad row; the row shows once an ad has loaded (AdLoadListener). */
    private void loadNativeAd(NativeAdHolder holder) {
        if (holder.adRequested) {
            return;
        }
        // The flag belongs to the holder, not the row, so a holder recycled onto another ad row
        // does not request a second ad.
        holder.adRequested = true;
        try {
            // The ad unit id comes from the admod_ad_native_id string resource; both listeners are
            // given this adapter and this holder.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admod_ad_native_id))
                    .forUnifiedNativeAd(new NativeAdLoadedListener(this, holder))
                    .withAdListener(new AdLoadListener(this, holder))
                    .build();
            adLoader.loadAd(InterstitialManager.getInstance().buildAdRequest());
        } catch (Exception e) {
            // A failure while building or requesting is only logged. adContainer then stays
            // hidden, as the holder's constructor left it, and adRequested stays true.
            RingtoneCacheUtils.logError(e, "load list native ad");
        }
    }

    /** Fills the ad view from the ad, hiding the parts the ad has not got. */
    static void bindNativeAd(CollectionFragmentAdapter adapter, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Each asset view is registered with the ad view before its content is set; setNativeAd
        // comes last, once every asset is filled.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // For each optional asset, a missing value hides its view and a present one sets it
        // visible again, which matters when the view was hidden for an earlier ad.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /** Reports a tap on a more-apps row to the server. */
    static class MoreAppTask extends AsyncTask<ApiRequest, Void, String> {
        @Override
        protected String doInBackground(ApiRequest... requests) {
            // Only the first request is sent, and with no onPostExecute the response text is not
            // used.
            return DataRepository.fetchRaw(requests[0], false);
        }
    }

    /** A ringtone row; its view's tag is this holder. */
    public static class GridItemHolder extends RecyclerView.ViewHolder {
        public View layout;
        public ImageView statusIcon;
        public ProgressBar timeProgress;
        public TextView nameText;
        public ProgressBar waitingProgress;
        public ImageView detailButton;
        public ImageView favoriteIcon;

        GridItemHolder(View view) {
            super(view);
            // The child views are looked up once per holder, not on every bind.
            layout = view.findViewById(R.id.list_ringtone_layout);
            statusIcon = view.findViewById(R.id.icon_ringtone_status_left);
            timeProgress = view.findViewById(R.id.progressBarTimeRingDetail);
            nameText = view.findViewById(R.id.ringtone_list_name);
            waitingProgress = view.findViewById(R.id.progress_bar_waiting);
            detailButton = view.findViewById(R.id.btn_click_detail);
            favoriteIcon = view.findViewById(R.id.img_favorite);
        }
    }

    /** A collection row; collectionView and clickArea (both the card) carry the Collection. */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public View collectionView;
        public View clickArea;
        TextView nameText;
        TextView tagText;

        GridViewHolder(View view) {
            super(view);
            collectionView = view.findViewById(R.id.layout_collection);
            clickArea = view.findViewById(R.id.layout_collection);
            nameText = view.findViewById(R.id.txt_collection_name);
            tagText = view.findViewById(R.id.txt_collection_tag);
        }
    }

    /** A native-ad row; the ad view goes into adContainer, which stays hidden until an ad loads. */
    static class NativeAdHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;
        /**
         * Set on the first bind and never cleared.
         */
        boolean adRequested;

        NativeAdHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.ad_container);
            // Hidden from creation, so an ad row shows nothing until an ad arrives.
            adContainer.setVisibility(View.GONE);
        }
    }

    private static class AppHolder extends RecyclerView.ViewHolder {
        final View layout;
        final TextView nameText;

        AppHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_more_app);
            nameText = view.findViewById(R.id.txt_app_name);
        }
    }
}
