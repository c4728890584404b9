/*
 * Fills maintenance-history rows with mileage, start time and place. Taps on each row's delete
 * button go to a listener supplied by the caller, with the record's ID and the row position.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.jalvera.domain.entity.mainten.MaintenHis;
import com.jalvera.ui.R;

import java.util.List;

public class HistoryDataAdapter extends CommonAdapters<MaintenHis> {

    private Context context;
    private OnDeleteButtonClickListener onDeleteButtonClickListener;

    public HistoryDataAdapter(Context context, List<MaintenHis> data, OnDeleteButtonClickListener onDeleteButtonClickListener) {
        super(context, data, R.layout.activity_history_maintenance_list_item);
        this.context = context;
        this.onDeleteButtonClickListener = onDeleteButtonClickListener;
    }

    @Override
    @SuppressLint("NewApi")
    public void convert(ViewHolder viewHolder, final MaintenHis historyMaintenance, final int position) {
        // Mileage gets a km suffix, e.g. 1200 becomes "1200km".
        viewHolder.setText(R.id.distance, String.valueOf(historyMaintenance.getCurrentMileage()) + "km");
        viewHolder.setText(R.id.time, historyMaintenance.getStartTimeStr());
        viewHolder.setText(R.id.location, historyMaintenance.getDepName());
        Button delete = viewHolder.getView(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; delete taps then do nothing.
                if (onDeleteButtonClickListener != null) {
                    // The position is the one bound when this row was last converted.
                    onDeleteButtonClickListener.onClick(historyMaintenance.getMaintenID(), position);
                }
            }
        });
    }

    /**
     * Callback for delete taps, given the record's maintenance ID and the row index.
     */
    public static interface OnDeleteButtonClickListener {
        public void onClick(int maintenID, int position);
    }
}
