/*
 * Binds offline shop rows from DepVO entries. Each row gets a coloured icon chosen from five
 * drawables by its position, followed by the shop's name, address, phone and distance as text.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jalvera.domain.entity.mainten.DepVO;
import com.jalvera.ui.R;

import java.util.List;

/**
 * 线下门店对应的adapter
 */
public class ShopDataAdapter extends CommonAdapters<DepVO> {
    private Context context;

    public ShopDataAdapter( Context context, List<DepVO> data) {
        super(context, data, R.layout.activity_shop_list_item);
        this.context = context;

    }

    @SuppressLint("NewApi")
    @Override
    public void convert(ViewHolder viewHolder, DepVO shop, int position) {
        // The remainder picks the icon colour in a repeating cycle, so rows 0, 5 and 10 are blue.
        // Row 7 gives 7 % 5 = 2 and so is red. Each case sets the icon, so a recycled row never
        // keeps the colour of its old position.
        switch (position%5){
            case 0:
                viewHolder.setImageResrouce(R.id.imageView,R.drawable.list_maintance_blue);
                break;
            case 1:
                viewHolder.setImageResrouce(R.id.imageView,R.drawable.list_maintance_green);

                break;
            case 2:
                viewHolder.setImageResrouce(R.id.imageView,R.drawable.list_maintance_red);

                break;
            case 3:
                viewHolder.setImageResrouce(R.id.imageView,R.drawable.list_maintance_purple);

                break;
            case 4:
                viewHolder.setImageResrouce(R.id.imageView,R.drawable.list_maintance_orange);

                break;
        }
        viewHolder.setText(R.id.deptName, shop.getName());
        viewHolder.setText(R.id.deptAddr, shop.getAddress());
        viewHolder.setText(R.id.deptPhone, shop.getPhone());
        viewHolder.setText(R.id.deptDistance, shop.getDistance());
    }
}
