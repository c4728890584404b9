/*
 * Binds scheduled start entries (StartClock) to rows that show time, repeat days, plate number and
 * run length, in gray with the images deselected when the entry is off. Tapping a row's switch
 * flips the entry's open state and sends it through M.vehicle.updateStartClock behind a progress
 * dialog. The callback closes the dialog and shows the result message. On success it recolors the
 * row and sets the selected state of the three images to match.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.start.StartClock;
import com.jalvera.port.db.BasicDBModule;
import com.jalvera.ui.R;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlanDataAdapter extends CommonAdapters<StartClock> {

    private Context context;
    private List<StartClock> data;

    public PlanDataAdapter(Context context, List<StartClock> data) {
        super(context, data, R.layout.activity_plan_list_item);
        this.context = context;
        this.data = data;
    }

    @Override
    @SuppressLint("NewApi")
    public void convert(final ViewHolder viewHolder, final StartClock startClock, final int position) {
        // Black for open entries, gray otherwise; convert applies this color to all four text
        // fields at its end.
        int textColor = context.getResources().getColor(R.color.black);
        if (!startClock.getIsOpen()) {
            textColor = context.getResources().getColor(R.color.gray_text_color);
            // The selected state of the three images mirrors isOpen, and the switch click later
            // reads it as the current state.
            viewHolder.getView(R.id.swiftImage).setSelected(false);
            viewHolder.getView(R.id.timeImageView).setSelected(false);
            viewHolder.getView(R.id.carImageView).setSelected(false);
        } else {
            viewHolder.getView(R.id.swiftImage).setSelected(true);
            viewHolder.getView(R.id.timeImageView).setSelected(true);
            viewHolder.getView(R.id.carImageView).setSelected(true);
        }
        final View swiftPlan = viewHolder.getView(R.id.swiftPlan);
        viewHolder.getView(R.id.swiftPlan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final ImageView imageView = (ImageView) swiftPlan.findViewById(R.id.swiftImage);
                // The current state is read from the image, not the model, so image and isOpen
                // must agree when the row is bound.
                final boolean selected = imageView.isSelected();
                // The model is flipped before the request is sent, and flipped back if it fails.
                // The row's look changes only after a successful result.
                startClock.setIsOpen(!selected);
                ProgressDialogUtil.showProgressDialog(context, "加载中,请稍候");
                M.vehicle.updateStartClock(startClock, new IInvokeCallBack() {
                    @Override
                    public void callback(Result r) throws Exception {
                        ProgressDialogUtil.dismissProgressDialog();
						// The result message is shown whether or not the update succeeded.
						ToastUtil.show(context, r.getResultMessage());
						if (r.isSucc()) {
							// selected holds the state before the tap: true means the entry was
							// just turned off, so the row goes gray.
							if (selected) {
								viewHolder.setTextColor(R.id.time,
										context.getResources().getColor(R.color.gray_text_color));
								viewHolder.setTextColor(R.id.day,
										context.getResources().getColor(R.color.gray_text_color));
								viewHolder.setTextColor(R.id.plateNumber,
										context.getResources().getColor(R.color.gray_text_color));
								viewHolder.setTextColor(R.id.startTime,
										context.getResources().getColor(R.color.gray_text_color));
								viewHolder.getView(R.id.timeImageView).setSelected(false);
								viewHolder.getView(R.id.carImageView).setSelected(false);
								imageView.setSelected(false);
							} else {
								viewHolder.setTextColor(R.id.time,
										context.getResources().getColor(R.color.black));
								viewHolder.setTextColor(R.id.day,
										context.getResources().getColor(R.color.black));
								viewHolder.setTextColor(R.id.plateNumber,
										context.getResources().getColor(R.color.black));
								viewHolder.setTextColor(R.id.startTime,
										context.getResources().getColor(R.color.black));
								viewHolder.getView(R.id.timeImageView).setSelected(true);
								viewHolder.getView(R.id.carImageView).setSelected(true);
								imageView.setSelected(true);
							}
						} else {
							startClock.setIsOpen(selected);
						}
					}
				});
			}
		});
		// The pattern's first 11 characters are the MM-dd-yyyy- prefix, so substring(11) leaves
		// only HH:mm.
		viewHolder.setTextAndColor(R.id.time,new SimpleDateFormat("MM-dd-yyyy-HH:mm").format(startClock.getStartTime()).substring(11),textColor);
        viewHolder.setTextAndColor(R.id.day, startClock.getRepeateTypeDetailShort(), textColor);
        // The plate number comes from a local database lookup by vehicle ID for each bound row.
        viewHolder.setTextAndColor(R.id.plateNumber, BasicDBModule.instance.getVehicle(startClock.getVehicleID()).getPlateNumber(), textColor);
        // A length of 10, for example, is shown as 启动10分钟.
        viewHolder.setTextAndColor(R.id.startTime, "启动" + startClock.getStartTimeLength() + "分钟", textColor);
    }
}
