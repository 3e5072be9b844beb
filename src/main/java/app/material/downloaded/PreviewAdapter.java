/*
 * A ViewPager adapter that builds one page per material in items. Each page comes from the
 * item_preview layout and shows the material's thumbnail, loaded by Picasso, and its name. Taps on
 * the action and close buttons are forwarded to the PreviewListener, which must be set with
 * setListener before the first tap. The action label depends on the material's status, its premium
 * flag and the adapter's isPremium flag. That flag is read only while a page is built, so after
 * setLoading only pages built later change their label.
 */
package app.material.downloaded;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.core.material.model.Material;
import luxury.art.blend.me.photo.maker.R;

/**
 * One page per material: its picture, its name, a close button and its action (use, download, or
 * the premium offer), tagged "preview" + position.
 */
public class PreviewAdapter extends PagerAdapter {
    public FragmentActivity activity;
    public List<Material> items;
    /**
     * Shown on a premium material's action while isPremium is false.
     */
    public String premiumText;
    public boolean isPremium;
    public PreviewListener listener;

    public PreviewAdapter(FragmentActivity activity, List<Material> items, String premiumText, boolean isPremium) {
        this.activity = activity;
        this.items = items;
        this.premiumText = premiumText;
        this.isPremium = isPremium;
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /** Set once premium became active: premium materials' pages offer their download. */
    public void setLoading(boolean premium) {
        // No refresh is triggered, so pages already built keep the label they were given.
        isPremium = premium;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Material material = items.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.item_preview, container, false);
        // The tag lets a caller find a built page with findViewWithTag, for example "preview3" for
        // the fourth material.
        page.setTag("preview" + position);
        ((TextView) page.findViewById(R.id.txt_preview_title)).setText(material.getName());
        Picasso.with(activity).load(material.getThumbnailUrl()).into((ImageView) page.findViewById(R.id.imv_preview_thumb));
        TextView action = page.findViewById(R.id.txt_preview_download);
        // The first match wins. Status 2 means "use". Otherwise a free material means "download /
        // watch video", a premium one means "download" once isPremium is true, and else
        // premiumText. For example, a premium material with status 0 while isPremium is false gets
        // premiumText.
        action.setText(material.getStatus() == 2 ? activity.getString(R.string.use)
                : !material.isPremium() ? activity.getString(R.string.download_watch_video)
                : isPremium ? activity.getString(R.string.download) : premiumText);
        // The material and position are captured for this page. The listener is read at tap time,
        // so it may be set after the page is built.
        action.setOnClickListener(v -> listener.onItemClick(v, material, position));
        page.findViewById(R.id.txt_preview_close).setOnClickListener(v -> listener.onCloseClick(v));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView of instantiateItem. The object is the page view that was returned
        // there.
        container.removeView((View) object);
    }

    public interface PreviewListener {
        void onCloseClick(View view);

        void onItemClick(View view, Material material, int position);
    }
}
