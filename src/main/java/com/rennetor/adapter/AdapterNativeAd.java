/*
 * Binds a list of T in which each null entry is an ad slot and every other entry is a row with a
 * name and a picture; subclasses say how to name, picture and open a T. getItemViewType maps null
 * to VIEW_AD, so onCreateViewHolder makes an empty FrameLayout for bindAd, while rows inflate
 * row_item. addAds and setFBNativeAdManager both rebind everything, and AdMob ads win over
 * Audience Network ones whenever at least one is held. The filter rewrites the items list in
 * place, so searches change the list the caller passed in.
 */
package com.rennetor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rennetor.allnigeriaradio.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The list adapters' shared part: rows with a picture and a name, null entries as native ad slots
 * (filled with the AdMob ads handed to addAds or from the Audience Network manager), and a filter
 * by name over allItems.
 */
public abstract class AdapterNativeAd<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int VIEW_ITEM = 0, VIEW_AD = 1;

    protected Context context;
    /**
     * items is the caller's own list as shown on screen. original is a snapshot taken at
     * construction, ad slots included, and allItems is what non-empty queries search.
     */
    private ArrayList<T> items, original, allItems;
    /**
     * AdMob ads are reused in rotation. Audience Network ads are pulled one per slot and kept, so
     * a slot shows the same ad on every rebind.
     */
    private ArrayList<UnifiedNativeAd> adMobAds = new ArrayList<>();
    private ArrayList<NativeAd> fbAds = new ArrayList<>();
    private NativeAdsManager fbNativeAdsManager;

    protected AdapterNativeAd(Context context, ArrayList<T> items, ArrayList<T> allItems) {
        this.context = context;
        this.items = items;
        this.original = new ArrayList<>(items);
        this.allItems = allItems;
    }

    protected abstract String getName(T item);

    protected abstract String getImage(T item);

    protected abstract void onItemClick(T item);

    public T getItem(int position) {
        return items.get(position);
    }

    public boolean isHeader(int position) {
        // True exactly for null entries, which are the ad slots.
        return items.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_AD : VIEW_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == VIEW_AD ? new FrameLayout(context)
                : LayoutInflater.from(context).inflate(R.layout.row_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        if (item == null) {
            bindAd((FrameLayout) holder.itemView, position);
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.textView_row_name)).setText(getName(item));
        loadImage(holder.itemView.findViewById(R.id.imageView_row), getImage(item));
        // Set on every bind, so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener(v -> onItemClick(item));
    }

    /** Shows the ad for this slot, the n-th null entry, once an ad service has given one. */
    private void bindAd(FrameLayout frame, int position) {
        // Clears what an earlier bind left in this recycled frame.
        frame.removeAllViews();
        // slot counts the null entries before position; for [A, null, B, null] at position 3 it is
        // 1.
        int slot = 0;
        for (int i = 0; i < position; i++) {
            slot += items.get(i) == null ? 1 : 0;
        }
        TextView headline = new TextView(context);
        if (!adMobAds.isEmpty()) {
            // With fewer ads than slots they repeat: two ads over slots 0, 1, 2 give ads 0, 1, 0.
            UnifiedNativeAd ad = adMobAds.get(slot % adMobAds.size());
            UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
            headline.setText(ad.getHeadline());
            adView.addView(headline);
            adView.setHeadlineView(headline);
            adView.setNativeAd(ad);
            frame.addView(adView);
        } else if (fbNativeAdsManager != null) {
            // Pulls from the manager only until this slot has an ad, and only while it holds more
            // unique ads than fbAds. If it runs short, the frame stays empty.
            while (fbAds.size() <= slot && fbNativeAdsManager.getUniqueNativeAdCount() > fbAds.size()) {
                fbAds.add(fbNativeAdsManager.nextNativeAd());
            }
            if (slot < fbAds.size()) {
                NativeAd ad = fbAds.get(slot);
                NativeAdLayout adLayout = new NativeAdLayout(context);
                MediaView mediaView = new MediaView(context);
                headline.setText(ad.getAdvertiserName());
                adLayout.addView(headline);
                adLayout.addView(mediaView);
                ad.registerViewForInteraction(adLayout, mediaView);
                frame.addView(adLayout);
            }
        }
    }

    public void addAds(UnifiedNativeAd unifiedNativeAd) {
        adMobAds.add(unifiedNativeAd);
        // Rebinds every row, since any ad slot may now pick up an ad.
        notifyDataSetChanged();
    }

    public void setFBNativeAdManager(NativeAdsManager nativeAdsManager) {
        fbNativeAdsManager = nativeAdsManager;
        notifyDataSetChanged();
    }

    /**
     * Covers every AdMob ad received and only the Audience Network ads already pulled; neither
     * list is emptied.
     */
    public void destroyNativeAds() {
        for (UnifiedNativeAd ad : adMobAds) {
            ad.destroy();
        }
        for (NativeAd ad : fbAds) {
            ad.destroy();
        }
    }

    /** An empty query brings back the list as it was given, ad slots included. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the query and the names are lower-cased with Locale.ROOT after trimming, so
                // " BEST " matches a row named "The Best One".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                ArrayList<T> found = new ArrayList<>();
                for (T item : query.isEmpty() ? original : allItems) {
                    // Null entries pass every query, so ad slots in allItems stay in the results,
                    // and getName is never called on them.
                    if (item == null || query.isEmpty() || getName(item).toLowerCase(Locale.ROOT).contains(query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Contents are replaced in place, so every holder of this list sees the filtered
                // rows. performFiltering runs on the Filter's worker thread and this on the main
                // thread.
                items.clear();
                items.addAll((ArrayList<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    /** Loads a picture off the main thread and shows it when it arrives. */
    static void loadImage(ImageView view, String url) {
        if (url == null) {
            return;
        }
        // The tag holds the latest URL asked for this view. A result for an older URL, from before
        // the view was recycled, is dropped at the check below.
        view.setTag(url);
        // Each call starts its own thread with no cache, so a picture that scrolls back is fetched
        // again.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.post(() -> {
                    if (url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // A network or URL failure is only printed, and the view keeps what it showed.
                e.printStackTrace();
            }
        }).start();
    }
}
