/*
 * Shows a list of game entries in a RecyclerView, one title row per entry, and reports a tapped
 * title to a listener supplied by the caller. The adapter is the click listener for every title:
 * binding stores the row's Bean in the view's tag, and onClick reads it back to hand to the
 * callback. setData replaces the list and refreshes all rows.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.bean.GameListInfo;

import java.util.List;

public class GameBindingAdapter extends RecyclerView.Adapter<GameBindingAdapter.ViewHolder> implements View.OnClickListener {
    Context context;
    final OnItemClickListener listener;

    List<GameListInfo.Bean> list;
    public GameBindingAdapter(Context context,OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is allowed and gives zero rows through getItemCount.
     */
    public void setData(List<GameListInfo.Bean> list){
         this.list = list;
         notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GameListInfo.Bean item = list.get(position);
        holder.tvGameTitle.setText(item.name);
        holder.tvGameTitle.setOnClickListener(this);
        // Recycled holders get their tag overwritten here, so a tap always passes the item
        // currently bound to that row.
        holder.tvGameTitle.setTag(item);
    }


    @Override
    public int getItemCount() {
        return list == null ? 0:list.size();
    }


    @Override
    public void onClick(View view) {
        // Only clicks from the title id are forwarded; any other view id is ignored.
        switch (view.getId()){
            case R.id.id_game_title:
                listener.onItemClick((GameListInfo.Bean)view.getTag());
                break;
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
         TextView tvGameTitle;
        public ViewHolder(View itemView) {
            super(itemView);
            tvGameTitle = itemView.findViewById(R.id.id_game_title);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(GameListInfo.Bean bean);
    }
}
