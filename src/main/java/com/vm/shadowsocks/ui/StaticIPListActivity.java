/*
 * Lists the static IP lines saved as JSON under "static_ip_list" in shared preferences. Each row
 * can have its description edited, be chosen as the current line, or be deleted. Choosing a row
 * stores its host id, line id and the is_choose_curr_line flag, then closes the screen; deleting
 * or cancelling the chosen row clears those keys. The activity and its adapter share one list
 * object, so every change made through the adapter is what onPause writes back as JSON.
 */
package com.vm.shadowsocks.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.vm.shadowsocks.R;
import com.vm.shadowsocks.bean.StaticIPBean;
import com.vm.shadowsocks.utils.GsonUtil;
import com.vm.shadowsocks.utils.RxSharedPreferencesUtil;
import com.vm.shadowsocks.utils.SystemBarUtils;
import com.vm.shadowsocks.view.StaticIpEditDialog;
import com.vm.shadowsocks.view.StaticIpOptionDialog;

import java.util.List;

public class StaticIPListActivity extends AppCompatActivity {

    IPAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Stays null when nothing was saved; getItemCount returns 0 in that case.
     */
    List<StaticIPBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.setStatusBarColor(this,getResources().getColor(R.color.color2a7fff));
        setContentView(R.layout.activity_static_iplist);
        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String ipListJsonStr = RxSharedPreferencesUtil.getInstance().getString("static_ip_list");
        if (!TextUtils.isEmpty(ipListJsonStr)){
            // The TypeToken keeps the generic element type, so Gson builds StaticIPBean objects
            // instead of maps.
            list = GsonUtil.getGson().fromJson(ipListJsonStr,new TypeToken<List<StaticIPBean>>(){}.getType());
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list reference, not a copy, so its edits reach the list that
        // onPause saves.
        adapter = new IPAdapter(this,list);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one after finish() in onConfirm, so new checked flags
        // and descriptions are kept.
        RxSharedPreferencesUtil.getInstance().putString("static_ip_list",GsonUtil.toJsonString(list));
    }

    public class IPAdapter extends RecyclerView.Adapter<IPAdapter.ViewHolder>{

        Context context;
        List<StaticIPBean> list;
        public IPAdapter(Context context,List<StaticIPBean> list){
            this.context = context;
            this.list = list;
        }
        @Override
        public IPAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.static_ip_item,parent,false));
        }

        @Override
        public void onBindViewHolder(IPAdapter.ViewHolder holder, int position) {
            StaticIPBean bean = list.get(position);
            // Shown as "name-lineId", for example a bean with ipName "A" and lineId 3 reads "A-3".
            holder.tvTitle.setText(bean.ipName+"-"+bean.lineId);
            holder.tvDate.setText("开始日期:"+bean.date);
            // Sets an empty string on purpose so a recycled row does not keep a previous row's
            // description.
            if (TextUtils.isEmpty(bean.desc)){
                holder.tvDesc.setText("");
            }else {
                holder.tvDesc.setText(bean.desc);
            }
            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StaticIpEditDialog(StaticIPListActivity.this, new StaticIpEditDialog.OnListener() {
                        @Override
                        public void onEditConfirm(String desc) {
                            list.get(position).desc = desc;
                            // Rebinds only this row, which reads the new desc into its text view.
                            adapter.notifyItemChanged(position);
                        }
                    }).show();
                }
            });
            //如果已选中静态路线，都需要判断checked
            holder.checkBox.setChecked(bean.checked==1);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new StaticIpOptionDialog(StaticIPListActivity.this, new StaticIpOptionDialog.OnListener() {
                        @Override
                        public void onConfirm() {
                            // Clears every flag before setting one, so at most one row is chosen;
                            // with three rows, choosing the second gives flags 0,1,0.
                            for (int i=0;i<list.size();i++){
                                list.get(i).checked = 0;
                            }
                            list.get(position).checked = 1;
                            RxSharedPreferencesUtil.getInstance().putInt("static_hostid",list.get(position).hostId);
                            RxSharedPreferencesUtil.getInstance().putInt("static_lineid",list.get(position).lineId);
                            RxSharedPreferencesUtil.getInstance().putBoolean("is_choose_curr_line",true);
                            finish();
                        }

                        @Override
                        public void onDelete() {
                            // The saved line must be cleared before removal, because
                            // clearChosenLine reads the bean's checked flag.
                            clearChosenLine(list.get(position));
                            list.remove(position);
                            // Rebinds every row, so the positions the click listeners captured
                            // match the shortened list again.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {
                            // clearChosenLine runs before checked is set to 0, because it only
                            // clears the saved keys while the flag is still 1.
                            holder.checkBox.setChecked(false);
                            clearChosenLine(list.get(position));
                            list.get(position).checked = 0;
                        }
                    }).show();

                }
            });

        }

        /** A deleted or cancelled row that was the chosen line takes the saved line with it. */
        void clearChosenLine(StaticIPBean bean) {
            // Only the row marked checked owns the saved host id, line id and flag, so other rows
            // leave them alone.
            if (bean.checked == 1){
                RxSharedPreferencesUtil.getInstance().putInt("static_hostid",0);
                RxSharedPreferencesUtil.getInstance().putInt("static_lineid",0);
                RxSharedPreferencesUtil.getInstance().putBoolean("is_choose_curr_line",false);
            }
        }

        @Override
        public int getItemCount() {
            // Covers the case where no list was ever saved.
            if (list == null) return 0;
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            TextView tvTitle,tvDate,tvDesc,tvState,tvEdit;
            CheckBox checkBox;
            public ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cb_ip_check);
                tvTitle = itemView.findViewById(R.id.id_ip_title);
                tvDate = itemView.findViewById(R.id.id_ip_date);
                tvDesc = itemView.findViewById(R.id.id_ip_desc);
                tvEdit = itemView.findViewById(R.id.id_edit_text);
            }
        }
    }
}
