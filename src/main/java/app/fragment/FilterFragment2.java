/*
 * Hosts a child filter editor fragment, shows the image being edited and reports the user's choice
 * to a FilterCallback. The image comes from imagePath through Picasso, or from originalBitmap when
 * no path is set. showEditor, posted from onCreateView, finds or adds the editor and wires its
 * listeners. The editor's preview and source callbacks keep lastBitmap current, and the apply
 * button hands lastBitmap on. applyFilter only reaches the editor once showEditor has set
 * editorFragment.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import lib.image.editor.core.data.params.FilterParams;

import com.squareup.picasso.Picasso;

import java.io.File;

import luxury.art.blend.me.photo.maker.R;

public class FilterFragment2 extends Fragment {
    public ImageView imageView;
    public Bitmap originalBitmap;
    /**
     * Newest bitmap from the editor's preview or source callback; while it is null, the apply
     * button closes without calling onApply.
     */
    public Bitmap lastBitmap;
    public FilterFragment editorFragment;
    public FilterCallback listener;
    public Context context;
    /**
     * A null or empty path makes onActivityCreated show originalBitmap instead of loading a file.
     */
    public String imagePath = "";
    public TextView titleView;
    public View headerView;

    public boolean loaded;
    /**
     * selectedIndex follows the editor's position listener, while savedIndex changes only on
     * apply; both start at -1.
     */
    public int selectedIndex = -1;
    public int savedIndex = -1;

    public void closeEditor(){
        // Nothing happens unless an editor exists and is visible.
        if(editorFragment != null && editorFragment.isVisible()){
            editorFragment.onEffectChanged();
            listener.onClose();
        }
    }

    public boolean canHandleBack(){
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_full_filter, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView1);
        headerView = view.findViewById(R.id.full_fragment_apply_filter_header);
        titleView = (TextView) view.findViewById(R.id.txt_fragment_effect_title);

        // Posting defers the child transaction until onCreateView has returned the view that holds
        // fragment_container.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showEditor(false);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    public void setOriginalBitmap(Bitmap bitmap){
        originalBitmap = bitmap;
    }

    public void applyFilter(Bitmap bitmap, FilterParams params){
        originalBitmap = bitmap;
        if(imageView != null){
            imageView.setImageBitmap(bitmap);
        }

        if(editorFragment != null){
            // If the incoming params' source equals the editor's current effectParams' one, the bitmap
            // becomes the editor's source; otherwise it is only a preview.
            if(params != null && editorFragment.effectParams != null && params.sourceId == editorFragment.effectParams.sourceId){
                editorFragment.setSourceBitmap(originalBitmap);
            }else{
                editorFragment.setPreviewBitmap(originalBitmap);
            }
            editorFragment.updateOverlayBitmap(originalBitmap);
            if(params != null){
                editorFragment.setEffectParams(params);
            }
        }

        // With a null bitmap the editor still gets the set, overlay and params calls above, but
        // population is skipped.
        if(originalBitmap != null && editorFragment != null){
            editorFragment.population(originalBitmap);
        }
    }

    public void setCallback(FilterCallback callback){
        listener = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(imagePath == null || imagePath.isEmpty()){
            // The runnable reads originalBitmap when it runs, not when it is posted, so a bitmap
            // set in between is the one shown.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(originalBitmap);
                }
            });
        }else {
            // Picasso loads the file asynchronously, using the activity context stored in
            // onAttach.
            Picasso.with(context).load(new File(imagePath)).into(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Dispatches on the clicked view's id: apply, cancel, or any other control forwarded to the
     * editor.
     */
    public void myClickHandler(View view) {
        if (view.getId() == R.id.button_apply_filter) {
            if(lastBitmap == null){
                listener.onClose();
                return;
            }

            // Apply commits the current position, so a later cancel reports this index.
            savedIndex = selectedIndex;
            // The listener gets a separate FilterParams object, not the editor's own instance.
            FilterParams params = new FilterParams(editorFragment.effectParams);
            listener.onApply(lastBitmap, params);
            listener.onIndexChanged(savedIndex);
        } else if (view.getId() == R.id.button_lib_cancel) {
            // Cancel reports the last applied index, not the current one: after applying at 2 and
            // moving to 5, the listener receives 2.
            listener.onIndexChanged(savedIndex);
            editorFragment.onEffectChanged();
            listener.onClose();
        } else {
            // headerView is normally set in onCreateView; otherwise it is looked up through getView().
            if (headerView == null) {
                headerView = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            int id = view.getId();
            if(id == R.id.button_filter_reset){
                // The reset control makes the header visible before the editor handles the same
                // id.
                headerView.setVisibility(View.VISIBLE);
            }
            editorFragment.onControlClicked(id);
        }
    }

    // Finds or adds the editor fragment under "MY_FRAGMENT", shows it and wires its listeners.
    public void showEditor(boolean refresh){
        // Because of this guard, the editor is set up and its listeners wired only once per
        // fragment instance, and later calls ignore refresh.
        if(editorFragment == null){
            editorFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            // When the child manager already holds an editor under the tag, only fast mode is set
            // on it; its source bitmap, arguments and display listener are left as they are.
            if(editorFragment == null){
                editorFragment = FilterFragment.newInstance();
                editorFragment.setSourceBitmap(originalBitmap);
                editorFragment.setShowNavigation(false);
                editorFragment.setFastMode(refresh);
                editorFragment.setArguments(getArguments());

                editorFragment.setDisplayListener(new ProgressListener() {
                    @Override
                    public void onProgress(int position) {
                        loaded = true;
                        titleView.setText(editorFragment.getTitle(position));
                    }
                });
                FragmentTransaction tr = getChildFragmentManager().beginTransaction();
                tr.add(R.id.fragment_container, editorFragment, "MY_FRAGMENT");
                tr.commit();
            }else {
                editorFragment.setFastMode(refresh);
            }

            // Show runs as its own transaction after the add transaction, and covers both new and
            // found editors.
            FragmentTransaction tr = getChildFragmentManager().beginTransaction();
            tr.show(editorFragment);
            tr.commit();

            // Both callbacks put the bitmap on screen and store it in lastBitmap, which apply
            // sends to the listener.
            editorFragment.setResultListener(new FilterFragment.PreviewListener() {
                @Override
                public void onPreviewReady(Bitmap result) {
                    imageView.setImageBitmap(result);
                    lastBitmap = result;
                }

                @Override
                public void onSourceReady(Bitmap source) {
                    imageView.setImageBitmap(source);
                    lastBitmap = source;
                }
            });
            editorFragment.setPositionListener((position)->{
                selectedIndex = position;
            });
            editorFragment.setCallback(new ChangeListener() {});
        }
    }

    /**
     * Receives the applied bitmap with a copy of the editor's params, the committed index, and
     * close requests.
     */
    public interface FilterCallback{
        void onApply(Bitmap bitmap, FilterParams params);
        void onClose();

        void onIndexChanged(int index);
    }

    /**
     * The position reported here is used to fetch the title shown in titleView.
     */
    public interface ProgressListener{
        void onProgress(int position);
    }

    /**
     * Declares no methods, so showEditor passes an empty anonymous implementation.
     */
    public interface ChangeListener{
    }

}
