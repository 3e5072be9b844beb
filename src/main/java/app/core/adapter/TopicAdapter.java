/*
 * Lists topic names as chips and keeps the selected names in the order they were turned on. Each
 * tap toggles its topic and redraws that row. It then reports either that nothing is selected, or
 * a copy of the selected names along with the tapped position. Selection is stored by name rather
 * than by position, so a chip is marked wherever its topic sits in the list.
 */
package app.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import luxury.art.blend.me.photo.maker.R;

/**
 * A row of topic chips. A tap turns its topic on or off; the listener gets the topics that are
 * on, or hears that none is (all topics).
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    public FragmentActivity activity;
    public ArrayList<String> topics;
    /**
     * An empty list stands for all topics, which the listener hears through onAllSelected rather
     * than as an empty list.
     */
    public ArrayList<String> selected = new ArrayList<>();
    public Listener listener;

    public TopicAdapter(FragmentActivity activity, ArrayList<String> topics, Listener listener) {
        this.activity = activity;
        this.topics = topics;
        this.listener = listener;
    }

    public int indexOf(String topic) {
        return topics.indexOf(topic);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        String topic = topics.get(position);
        holder.title.setText(topic);
        holder.itemView.setSelected(selected.contains(topic));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the topic wasn't selected, and then it is added. So one
            // tap turns a topic on and the next turns it off.
            if (!selected.remove(topic)) {
                selected.add(topic);
            }
            notifyItemChanged(position);
            if (selected.isEmpty()) {
                listener.onAllSelected();
            } else {
                // A copy is passed so the listener can keep it without seeing later toggles.
                listener.onTopicSelected(new ArrayList<>(selected), position);
            }
        });
    }

    public interface Listener {
        void onAllSelected();

        void onTopicSelected(ArrayList<String> topics, int position);
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View indicator;

        public TopicViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_topic);
            indicator = itemView.findViewById(R.id.topic_indicator);
        }
    }
}
