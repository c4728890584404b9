/*
 * Adds index to the fragment's listViews on a TLV value of exactly "1" and removes it on any other
 * value.
 */
package com.jalvera.ui.fragment;

import com.jalvera.domain.entity.TLV;

class ShowHideErrorTextHandler implements TLVHandler {
    IndexItemCarFragment view;
    int index;

    public ShowHideErrorTextHandler(int index) {
        this.index = index;
    }

    @Override
    public void handler(TLV t) {
        if ("1".equals(t.getValue())) {
            view.listViews.add(index);
        } else {
            // Boxing makes index an element to remove rather than a position.
            view.listViews.remove(Integer.valueOf(index));
        }
    }
}
