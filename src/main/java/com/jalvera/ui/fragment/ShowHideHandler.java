/*
 * Shows or hides one ImageView from a TLV value; the view starts hidden with its image already
 * set, so later values change only its visibility.
 */
package com.jalvera.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import com.jalvera.domain.entity.TLV;

class ShowHideHandler implements TLVHandler {
    ImageView view;
    boolean isBleAndWindow;

    public ShowHideHandler(ImageView view, int resID) {
        this.view = view;
        isBleAndWindow = false;
        view.setVisibility(View.INVISIBLE);
        view.setImageResource(resID);
    }

    public ShowHideHandler(ImageView view, int resID, boolean isBleAndWindow) {
        this.view = view;
        this.isBleAndWindow = isBleAndWindow;
        view.setVisibility(View.INVISIBLE);
        view.setImageResource(resID);
    }

    @Override
    public void handler(TLV t) {
        if (isBleAndWindow) {
            // Visible only when the value is a prefix of the expected flag, "2" here and "1"
            // otherwise; "12" or "0" hide it.
            view.setVisibility("2".startsWith(t.getValue()) ? View.VISIBLE : View.INVISIBLE);
        } else {
            view.setVisibility("1".startsWith(t.getValue()) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
