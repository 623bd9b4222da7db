/*
 * Shows purchase options as price cards in an adapter-backed list and tracks which card is
 * selected. setData supplies the items together with a version type, and that type picks the
 * colour scheme switchVerionView applies to each card. The selection lives in each item's focus
 * flag, not in the adapter. A click reports the version type and position to the listener, moves
 * the focus flag to the clicked item and redraws the list, so exactly one card is highlighted
 * after a click.
 */
package com.vm.shadowsocks.tunnel.shadowsocks.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vm.shadowsocks.R;
import com.vm.shadowsocks.bean.ProductBean;

import java.util.List;

/**
 * 价格卡片
 */
public class BuyPriceAdapter extends BaseAdapter {

    /**
     * Shared with the click handlers created in getView, which clear and set the focus flags on
     * these same item objects.
     */
    List<ProductBean.Data.Item> list;
    Context context;
    OnItemClickListener listener;
    //2:专线  3:定向  其他:普通版
    int versionType;

    public BuyPriceAdapter(Context context,OnItemClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * The type is stored next to the list because every card's styling and every click callback
     * read it; the refresh makes visible rows rebind with the new colours at once.
     */
    public void setData(int type,List<ProductBean.Data.Item> list){
        this.list = list;
        this.versionType = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
         // A null list counts as empty, so the adapter can be attached before setData is called.
         return list == null ? 0:list.size();
    }

    @Override
    public Object getItem(int position) {
         return list.get(position);
    }

    @Override
    public long getItemId(int position) {
               // Ids are just positions, so they are not stable when setData swaps in a different
               // list.
               return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ProductBean.Data.Item item = list.get(position);
        // Standard view recycling: a new row is inflated only when no old one is passed in, and
        // the ViewHolder rides on the row's tag so the child lookups happen once per inflated row.
        ViewHolder holder = null;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.prices_item,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        //顶部左侧
        if(!TextUtils.isEmpty(item.getTtips())){
            // INVISIBLE rather than GONE keeps the tip's space, so cards with and without a top
            // tip keep the same layout.
            holder.tvTopTip.setVisibility(View.VISIBLE);
            holder.tvTopTip.setText(""+item.getTtips());
        }else{
            holder.tvTopTip.setVisibility(View.INVISIBLE);
        }

        //底部
        if(!TextUtils.isEmpty(item.getBtips())){
            holder.tvBottomTip.setText(""+item.getBtips());
        }

        holder.tvTime.setText("" + item.getDuration());
        holder.tvPrice.setText(""+item.getPrice());
        // Focus styling runs before the status check, so an unavailable item's grey background
        // replaces whatever background the focus styling just set.
        switchVerionView(holder,item.isFocus());

        //status 不为1时背景变灰且不可点击
        if(item.getStatus() != 1){
            holder.itemLayout.setBackgroundResource(R.drawable.bg_price_normal_grey);
            view.setClickable(false);
            view.setEnabled(false);
        }else{
            view.setClickable(true);
            view.setEnabled(true);
        }

        // A new listener is set on every bind, so a recycled row always reports its current
        // position and item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The listener gets the position first, before the focus flags change, so it can
               // read the list as it was before this click.
               listener.onItemClick(versionType,position);
               // Clearing every flag before setting the clicked one keeps the selection single;
               // with items A, B and C and B focused, a click on C leaves only C focused.
               for (int i = 0;i<list.size();i++){
                   list.get(i).setFocus(false);
               }
               item.setFocus(true);
               // The full refresh rebinds all rows, so the card that just lost focus also returns
               // to the unfocused style.
               BuyPriceAdapter.this.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Every branch sets the card background, the four text colours and the bottom tip's background
     * and text colour, so a recycled row never keeps styling from its last item. When focused, the
     * version type picks the card background and tip text colour and the tip background is shared;
     * when not focused, the version type picks only the tip background.
     */
    void switchVerionView(ViewHolder finalHolder,boolean isFocus){
        if(isFocus){
            if(versionType == BuyFragment.TYPE_ZX){
                //专线
                finalHolder.itemLayout.setBackgroundResource(R.drawable.bg_price_select_zx);
                finalHolder.tvBottomTip.setTextColor(context.getResources().getColor(R.color.price_tips_zx));
            }else if(versionType == BuyFragment.TYPE_DX){
                //定向
                finalHolder.itemLayout.setBackgroundResource(R.drawable.bg_price_select_dx);
                finalHolder.tvBottomTip.setTextColor(context.getResources().getColor(R.color.price_tips_dx));
            }else{
                //普通
                finalHolder.itemLayout.setBackgroundResource(R.drawable.bg_price_select_pt);
                finalHolder.tvBottomTip.setTextColor(context.getResources().getColor(R.color.price_tips_pt));
            }
            finalHolder.tvTime.setTextColor(context.getResources().getColor(R.color.price_focus));
            finalHolder.tvTimeUnit.setTextColor(context.getResources().getColor(R.color.price_focus));
            finalHolder.tvPrice.setTextColor(context.getResources().getColor(R.color.price_focus));
            finalHolder.tvPriceUnit.setTextColor(context.getResources().getColor(R.color.price_focus));
            finalHolder.tvBottomTip.setBackgroundResource(R.drawable.bg_text_price_item);
        }else{
            if(versionType == BuyFragment.TYPE_ZX){
                //专线
                finalHolder.tvBottomTip.setBackgroundResource(R.drawable.bg_text_price_item_zx);
            }else if(versionType == BuyFragment.TYPE_DX){
                //定向
                finalHolder.tvBottomTip.setBackgroundResource(R.drawable.bg_text_price_item_dx);
            }else{
                //普通
                finalHolder.tvBottomTip.setBackgroundResource(R.drawable.bg_text_price_item_pt);
            }
            finalHolder.itemLayout.setBackgroundResource(R.drawable.bg_price_normal);
            // Unfocused cards use the shared price colour for time and price text whatever the
            // version type.
            finalHolder.tvTime.setTextColor(context.getResources().getColor(R.color.price));
            finalHolder.tvTimeUnit.setTextColor(context.getResources().getColor(R.color.price));
            finalHolder.tvPrice.setTextColor(context.getResources().getColor(R.color.price));
            finalHolder.tvPriceUnit.setTextColor(context.getResources().getColor(R.color.price));
            finalHolder.tvBottomTip.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Holds the child views of one inflated row, found once in the constructor.
     */
    class ViewHolder{
         FrameLayout itemLayout;
         TextView tvTopTip;
         TextView tvTime;
         TextView tvTimeUnit;
         TextView tvPrice;
         TextView tvPriceUnit;
         TextView tvBottomTip;

         public ViewHolder(View view) {
              itemLayout = view.findViewById(R.id.id_price_item_layout);
              tvTopTip = view.findViewById(R.id.id_price_top_tip);
              tvTime = view.findViewById(R.id.id_price_time);
              tvTimeUnit = view.findViewById(R.id.id_time_unit);
              tvPrice = view.findViewById(R.id.id_price);
              tvPriceUnit = view.findViewById(R.id.id_price_unit);
              tvBottomTip = view.findViewById(R.id.id_price_bottom_tip);
         }
    }

    /**
     * Receives the adapter's version type with the clicked position, so one listener can serve
     * several adapters with different types.
     */
    public interface OnItemClickListener{
        void onItemClick(int versionType, int position);
    }

}
