/*
 * RecyclerView adapter for material rows, used either as the downloaded list (first constructor:
 * every row shown, each with a remove button) or as the shop's paged list (second constructor:
 * loadingBar set, rows limited by shownCount, ad rows bound by a listener). Topic selection goes
 * through filterByCategories and FilterTask. Text search goes through getFilter, which also
 * honours the stored topics. restoreMaterials and resetFilter put allMaterials back.
 * removeMaterial updates the store and storage, reloads from the store and sends a local
 * broadcast. Every path that changes the shown rows ends in updateEmptyState, which tells the
 * listener whether the list is empty.
 */
package app.material.downloaded;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.makeramen.roundedimageview.RoundedImageView;

import app.core.helper.ConfirmDialog;
import app.core.helper.ShopConfig;
import app.core.material.model.Material;
import app.core.util.AppData;
import app.core.util.AppUtils;
import app.core.util.FileUtils;
import app.core.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

/**
 * Two lists are kept: allMaterials is the full set of downloaded materials that every filter
 * starts from, and shownMaterials is what the list shows. Only the shown list is cleared or
 * replaced by filtering.
 */
public class MaterialDownloadedAdapter extends RecyclerView.Adapter<MaterialDownloadedAdapter.MaterialViewHolder> implements Filterable {

    public List<Material> shownMaterials;
    public Context context;
    public List<Material> allMaterials;
    public ArrayList<String> topics;
    public OnMaterialClickListener listener;
    public int thumbnailSize;
    // The shop's list (second constructor): a page at a time, more as it is scrolled to its end;
    // its ad rows (status 4, 32) are bound by the shop, and its rows have no remove button.
    public ProgressBar loadingBar;
    /**
     * Integer.MAX_VALUE means no page limit, so the downloaded list shows all its rows;
     * getItemCount takes the smaller of this and the list size.
     */
    public int shownCount = Integer.MAX_VALUE;
    public OnLoadStateListener loadStateListener;
    public OnAdBindListener adBindListener;

    /**
     * The list passed in becomes shownMaterials itself, so clear and addAll in this class also
     * change the caller's list. allMaterials is a separate list. The loadingDialog argument is not
     * stored.
     */
    public MaterialDownloadedAdapter(Context context, List<Material> shownMaterials, LoadingDialog loadingDialog, OnMaterialClickListener listener) {
        this.context = context;

        this.shownMaterials = shownMaterials;

        allMaterials = new ArrayList<>();
        allMaterials.addAll(shownMaterials);

        this.listener = listener;

        // Thumbnails are loaded as 100dp squares, converted to pixels once here.
        this.thumbnailSize = AppUtils.dpToPx(context, 100);
        // An empty topics list means no topic filter.
        topics = new ArrayList<>();
    }

    /**
     * Only loadingBar is kept from the extra arguments. items becomes the shown list, while
     * layoutManager, activity and originalItems are not stored.
     */
    public MaterialDownloadedAdapter(ProgressBar loadingBar, LinearLayoutManager layoutManager, LoadingDialog loadingDialog, FragmentActivity activity,
                                     List<Material> originalItems, List<Material> items, Context context, OnMaterialClickListener listener) {
        this(context, items, loadingDialog, listener);
        this.loadingBar = loadingBar;
        // The shop list starts with one page of rows, sized by ShopConfig.
        shownCount = getPageStep();
    }

    public void setLoadStateListener(OnLoadStateListener loadStateListener) {
        this.loadStateListener = loadStateListener;
    }

    public void setAdBindListener(OnAdBindListener adBindListener) {
        this.adBindListener = adBindListener;
    }

    /**
     * For example, 20 rows shown out of 45 gives true.
     */
    public boolean hasMore() {
        return shownCount < shownMaterials.size();
    }

    public int getOffset() {
        return shownCount;
    }

    public int getPageStep() {
        return ShopConfig.getPageSize();
    }

    /**
     * Needs both loadingBar and loadStateListener set, which only the second constructor plus
     * setLoadStateListener provide.
     */
    public void startLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        loadStateListener.onLoadStarted();
    }

    /** Shows the rows up to count. */
    public void loadAt(int count) {
        // count is absolute, not added to the current count, and it may exceed the list size
        // because getItemCount caps it.
        shownCount = count;
        notifyDataSetChanged();
        finishLoading();
    }

    public void finishLoading() {
        loadingBar.setVisibility(View.GONE);
        loadStateListener.onLoadFinished();
    }

    /** Loaded ads take rows of their own on top of the materials shown. */
    public void setLoadedCount(int count) {
        // Raises the limit by the number of inserted ad rows so they do not push materials out of
        // the page. For example, 20 plus 2 ads gives 22.
        shownCount += count;
    }

    /** Puts each ad row at its offset. */
    public void setMaterials(List<Material> ads, List<Integer> offsets) {
        for (int i = 0; i < ads.size(); i++) {
            // Offsets beyond the end are clamped to an append. Insertion is in order, so each
            // offset counts the ads already inserted. The ad also goes into allMaterials, so a
            // restore keeps it.
            shownMaterials.add(Math.min(offsets.get(i), shownMaterials.size()), ads.get(i));
            allMaterials.add(Math.min(offsets.get(i), allMaterials.size()), ads.get(i));
        }
        loadAt(shownCount);
    }

    /** All materials again, with no topic. */
    public void resetFilter() {
        // Assigns a new list rather than clearing the old one, so the list earlier passed to
        // filterByCategories, which may belong to the caller, is left intact.
        topics = new ArrayList<>();
        restoreMaterials();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return shownMaterials == null ? 0 : Math.min(shownCount, shownMaterials.size());
    }

    public final void removeMaterial(Material material) {
        // mark the material as no longer downloaded in the AppData cache
        String materialPackage = material.getPackageName();
        List<Material> availableMaterialsCache = AppData.materialStore.getMaterials();
        for (int i = 0; i < availableMaterialsCache.size(); i++) {
            Material item = availableMaterialsCache.get(i);
            // Only the first downloaded entry whose package name matches, ignoring case, goes back
            // to status 1; any later duplicates keep status 2.
            if (item.getStatus() == 2 && item.getPackageName().equalsIgnoreCase(materialPackage)) {
                item.setStatus(1);
                break;
            }
        }
        // remove textures in storage
        String storagePath = material.getStoragePath();
        File textureFile = FileUtils.getFile(materialPackage + ".io", context, storagePath + materialPackage, "");
        // Deletes the whole directory holding the texture file, then the file named after that
        // directory plus ".dat".
        FileUtils.removeDirectory(textureFile.getParent());

        File configFile = new File(textureFile.getParent() + ".dat");
        if (configFile.exists()) {
            configFile.delete();
        }

        // Rebuilds both lists from the store, so the removed material disappears. The current
        // topics are reapplied, but any search text is not.
        loadMaterials();
        sendRemoveBroadcast(material.getPackageName());
    }

    @Override
    public void onBindViewHolder(final MaterialViewHolder holder, int position) {

        final Material material = shownMaterials.get(position);
        // Status 4 and 32 rows are ad rows; they need adBindListener set, or binding them throws.
        if (material.getStatus() == 4 || material.getStatus() == 32) {
            adBindListener.onBindAd(holder.itemView);
            return;
        }

        holder.titleView.setText(material.getPackageName());
        // Reads the texture file's size from disk on every bind.
        holder.sizeView.setText(getFileSizeText(material));

        //Set header image
        File headerFile = new File(material.getThumbnailPath());
        RequestCreator requestCreator;
        // A local thumbnail is decoded from disk and center-cropped; otherwise the remote URL is
        // loaded and only resized.
        if (headerFile.exists()) {
            requestCreator = Picasso.with(this.context).load(Uri.fromFile(headerFile));
            requestCreator.resize(this.thumbnailSize, this.thumbnailSize);
            requestCreator.centerCrop();
        } else {
            requestCreator = Picasso.with(this.context).load(material.getThumbnailUrl());
            requestCreator.resize(this.thumbnailSize, this.thumbnailSize);
        }
        requestCreator.into(holder.imageView);

        // Adds "s" to the category for counts above one: 3 and "Frame" give "3 Frames", while 1 or
        // 0 give "1 Frame" and "0 Frame".
        if (material.getCount() > 1)
            holder.subtitleView.setText(String.format("%d %ss", material.getCount(), material.getCategory()));
        else
            holder.subtitleView.setText(String.format("%d %s", material.getCount(), material.getCategory()));

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // Both overloads are called on every click; each has an empty default body, so a
                // listener overrides only the one it needs. position is the one captured at bind
                // time.
                listener.onMaterialClick(material, material.getPackageName(), position);
                listener.onMaterialClick(material, shownMaterials, position);
            }
        });

        // The remove button is visible only when there is no loadingBar, which means the first
        // constructor was used.
        holder.removeButton.setVisibility(loadingBar == null ? View.VISIBLE : View.GONE);
        // The material is removed only after the user confirms the dialog.
        holder.removeButton.setOnClickListener(view ->
                ConfirmDialog.show(context, null, context.getString(R.string.are_you_sure), context.getString(R.string.ok), true, true, (dialogInterface, which) -> removeMaterial(material)));
    }

    /**
     * The shown list is emptied now and refilled by FilterTask, whose matches are found in the
     * background and shown in onPostExecute.
     */
    public void filterByCategories(ArrayList<String> topics) {

        if (shownMaterials == null)
            return;

        if (allMaterials == null)
            return;

        shownMaterials.clear();
        notifyDataSetChanged();
        // Stored so later text searches, reloads and removals reapply the same topics.
        this.topics = topics;

        // FilterTask only appends, so this call depends on the clear above to avoid keeping old
        // rows.
        new FilterTask(topics).execute();
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_downloaded, parent, false);
        return new MaterialViewHolder(view);
    }

    public final String getFileSizeText(Material material) {
        String materialPackage = material.getPackageName();
        String materialPath = material.getStoragePath();
        File textureFile = FileUtils.getFile(materialPackage + ".io", context, materialPath + materialPackage, "");
        // File.length returns 0 for a missing file, so the size then shows as zero.
        return Formatter.formatShortFileSize(context, textureFile.length());

    }

    public final void sendRemoveBroadcast(String packageName) {
        Intent intent = new Intent("remove-material-broadcastintent");
        intent.setAction("remove-material-broadcastintent");
        intent.putExtra("packageNameSticker", packageName);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered in this
        // process get the package name under "packageNameSticker".
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread and passes its result to publishResults on
                // the main thread.
                String filterString = constraint.toString();

                List<Material> filterList = new ArrayList<>();

                // With empty text and no topics, everything in allMaterials is shown, ad rows
                // included. With topics, ad rows and uncategorized materials are skipped, and a
                // material is kept when its category matches a topic, ignoring case.
                if (filterString.isEmpty()) {
                    if (topics.size() != 0) {
                        for (int i = 0; i < allMaterials.size(); i++) {
                            Material material = allMaterials.get(i);
                            if (material == null || material.getStatus() == 4 || material.getStatus() == 32)
                                continue;
                            if (!TextUtils.isEmpty(material.getCategory())) {
                                for (String category : topics) {
                                    if (material.getCategory().equalsIgnoreCase(category)) {
                                        filterList.add(material);
                                    }
                                }
                            }
                        }
                    } else {
                        filterList.addAll(allMaterials);
                    }
                } else {
                    // Non-empty text never matches ad rows. A material with tags matches when its
                    // package name or any tag contains the text, ignoring case; for example,
                    // "gold" matches the package "GoldFrame".
                    for (Material material : allMaterials) {

                        if(material == null){
                            continue;
                        }

                        //Skip for other materials types
                        if (material.getStatus() == 4 || material.getStatus() == 32)
                            continue;

                        if (material.getTags() != null && material.getTags().size() > 0) {
                            List<String> tags = material.getTags();
                            for (int i = 0; i < tags.size(); i++) {
                                String tag = tags.get(i);
                                if (material.getPackageName().toLowerCase().contains(constraint.toString().toLowerCase())
                                        || tag.toLowerCase().contains(constraint.toString().toLowerCase())) {

                                    //Filter in current category
                                    if (topics.size() != 0) {
                                        for (String category : topics) {
                                            if (category.equalsIgnoreCase(material.getCategory())) {
                                                filterList.add(material);
                                                break;
                                            }
                                        }
                                    } else {
                                        filterList.add(material);
                                    }

                                    // Stops after the first matching tag, so a material is checked
                                    // and added at most once.
                                    break;
                                }
                            }
                        } else {
                            // Without tags, only the package name is searched.
                            if (!material.getPackageName().toLowerCase().contains(filterString.toLowerCase())) continue;

                            //Filter in current category
                            if (topics.size() != 0) {
                                for (String category : topics) {
                                    if (category.equalsIgnoreCase(material.getCategory())) {
                                        filterList.add(material);
                                        break;
                                    }
                                }
                            } else {
                                filterList.add(material);
                            }
                        }
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filterList;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults filterResults) {
                // The shown list is swapped for the fresh result and allMaterials is left
                // untouched. A null result becomes an empty list, so getItemCount and
                // updateEmptyState stay consistent.
                shownMaterials = (ArrayList<Material>) filterResults.values;
                if (shownMaterials == null) {
                    shownMaterials = new ArrayList<>();
                }
                notifyDataSetChanged();
                updateEmptyState();
            }
        };
    }

    /**
     * Same status-2 selection the fragment uses. It reads the live store, so it reflects the
     * status that removeMaterial has just changed.
     */
    public final List<Material> getDownloadedMaterials() {
        List<Material> list = new ArrayList<>();
        for (Material material : AppData.materialStore.getMaterials()) {
            if (material.getStatus() == 2) {
                list.add(material);
            }
        }
        return list;
    }

    /**
     * Does nothing without a listener or a list; otherwise it reports whether the shown list is
     * empty.
     */
    public void updateEmptyState() {
        if (listener != null && shownMaterials != null) {
            if (shownMaterials.size() > 0) {
                listener.onEmptyStateChanged(false);
            } else {
                listener.onEmptyStateChanged(true);
            }
        }
    }

    public void restoreMaterials() {
        if (shownMaterials == null)
            return;

        if (allMaterials == null)
            return;

        // allMaterials is a separate list, so clearing the shown list first and then refilling it
        // does not lose any material.
        shownMaterials.clear();

        shownMaterials.addAll(allMaterials);

        notifyDataSetChanged();
        updateEmptyState();
    }

    public final void loadMaterials() {
        // Replaces the shown list with a fresh list from the store; shownCount is left unchanged.
        this.shownMaterials = getDownloadedMaterials();

        //initFilter
        allMaterials = new ArrayList<>();
        allMaterials.addAll(shownMaterials);

        // With no topics, everything is shown at once. Otherwise the topic filter runs again on
        // the new data.
        if (topics.size() == 0) {
            notifyDataSetChanged();
            updateEmptyState();
        } else {
            filterByCategories(topics);
        }
    }


    /**
     * Holds the row views looked up once when the holder is created, so binding only sets their
     * content.
     */
    public static class MaterialViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView sizeView;
        public RoundedImageView imageView;
        public RelativeLayout removeButton;
        public TextView subtitleView;


        public MaterialViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvMaterial);
            sizeView = itemView.findViewById(R.id.tvSizeDownload);
            imageView = itemView.findViewById(R.id.imageMaterial);
            removeButton = itemView.findViewById(R.id.buttonRemove);
            subtitleView = itemView.findViewById(R.id.txtMaterialDownloadedSubtitle);
        }
    }

    public interface OnMaterialClickListener {
        default void onMaterialClick(Material material, String packageName, int position) {
        }

        /** The shop's: the material among the rows shown. */
        default void onMaterialClick(Material material, List<Material> items, int position) {
        }

        default void onEmptyStateChanged(boolean empty) {
        }
    }

    public interface OnLoadStateListener {
        void onLoadFinished();

        void onLoadStarted();
    }

    public interface OnAdBindListener {
        void onBindAd(View adView);
    }

    /**
     * Matches materials against the topics off the main thread. Unlike the text filter, it does
     * not skip ad rows, and a topic repeated in the list adds the same material more than once.
     */
    public class FilterTask extends AsyncTask<String, Void, Void> {

        public ArrayList<String> topics;
        // Filled off the main thread, and moved to the shown list on it.
        public List<Material> found = new ArrayList<>();

        public FilterTask(ArrayList<String> topics) {
            this.topics = topics;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... constraint) {

            // Reads allMaterials on the background thread, so replacing that list before the task
            // finishes changes what it sees.
            for (Material material : allMaterials) {

                if(material == null){
                    continue;
                }

                if (!TextUtils.isEmpty(material.getCategory())) {
                    for (String category : topics) {
                        if (material.getCategory().equalsIgnoreCase(category)) {
                            found.add(material);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread, appending the matches to the list cleared in
            // filterByCategories.
            shownMaterials.addAll(found);
            notifyDataSetChanged();
            updateEmptyState();
        }
    }
}
