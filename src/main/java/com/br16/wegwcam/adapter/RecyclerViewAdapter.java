/*
 * Shows favorites groups in a RecyclerView, with an optional header view at position 0 ahead of
 * them. Positions map to groups by subtracting the header count. Clicks leave through two
 * callbacks: the header's goes to ShowAddFavoritesDialogInterface, and a group's goes to
 * AddFavoritesInterface with its list index and group. The list is held by reference, so changes
 * to it appear after a notify call.
 */
package com.br16.wegwcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.br16.wegwcam.R;
import com.br16.wegwcam.bean.GroupInfoList;

import java.util.List;

/**
 * 收藏夹分组列表，第0项为“添加收藏夹”的头部
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEAD = 0;
    private static final int TYPE_GROUP = 1;

    public interface ShowAddFavoritesDialogInterface {
        void showDialog1(int ID);
    }

    public interface AddFavoritesInterface {
        void addDeviceToFavorites(int position, GroupInfoList groupInfoList);
    }

    private final Context context;
    private final List<GroupInfoList> groups;
    private View headView;
    private ShowAddFavoritesDialogInterface showAddFavoritesDialogInterface;
    private AddFavoritesInterface addFavoritesInterface;

    public RecyclerViewAdapter(Context context, List<GroupInfoList> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Adding or removing the header shifts every position and the item count, hence the full
     * refresh.
     */
    public void setHeadView(View headView) {
        this.headView = headView;
        notifyDataSetChanged();
    }

    public void setShowAddFavoritesDialogInterface(ShowAddFavoritesDialogInterface showAddFavoritesDialogInterface) {
        this.showAddFavoritesDialogInterface = showAddFavoritesDialogInterface;
    }

    public void setAddFavoritesInterface(AddFavoritesInterface addFavoritesInterface) {
        this.addFavoritesInterface = addFavoritesInterface;
    }

    /**
     * 1 while a header view is set, else 0; every translation between positions and group indexes
     * goes through this.
     */
    private int headCount() {
        return headView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headCount() ? TYPE_HEAD : TYPE_GROUP;
    }

    @Override
    public int getItemCount() {
        // For example, a header and two groups give 3 items.
        return groups.size() + headCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header item reuses the single headView instead of inflating, which works because
        // there is at most one header position.
        View view = viewType == TYPE_HEAD ? headView
                : LayoutInflater.from(context).inflate(R.layout.item_group_layout, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is enough.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEAD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The matching setter must run before any click, since each listener calls its
                    // interface directly.
                    showAddFavoritesDialogInterface.showDialog1(holder.getAdapterPosition());
                }
            });
            return;
        }
        // With a header, position 2 maps to groups index 1; the index and group are captured here
        // for the click listener below.
        int index = position - headCount();
        GroupInfoList groupInfoList = groups.get(index);
        ((TextView) holder.itemView.findViewById(R.id.group_name)).setText(groupInfoList.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoritesInterface.addDeviceToFavorites(index, groupInfoList);
            }
        });
    }
}
