/*
 * Lists undefined project names. Each row's delete button removes its name from the adapter's data
 * list and refreshes the list. getData hands out that same list, so a caller reading it sees every
 * deletion.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.jalvera.ui.R;

import java.util.List;

/**
 * 未定义项目列表
 */
public class UnDefineProjectAdapter extends CommonAdapters<String> {
    private Context context;
    public UnDefineProjectAdapter(Context context, List<String> data) {
        super(context, data, R.layout.activity_maintence_project_item);
        this.context = context;
    }


    @SuppressLint("NewApi")
    @Override
    public void convert(ViewHolder viewHolder, final String projectName, final int position) {
        viewHolder.setText(R.id.projectName,projectName);
        viewHolder.getView(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time stays valid because notifyDataSetChanged
                // rebinds every visible row, and each rebind captures a new position.
                data.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    public List<String> getData(){
        return data;
    }

}
