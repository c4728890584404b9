/*
 * Turns one TLV value into showing or removing the car problem marker number on an
 * IndexItemCarFragment.
 */
package com.jalvera.ui.fragment;

import com.jalvera.domain.entity.TLV;

class ShowDideImgTLVHandler implements TLVHandler {
    IndexItemCarFragment view;
    private int number;

    public ShowDideImgTLVHandler(IndexItemCarFragment view, int number) {
        this.view = view;
        this.number = number;
        // Plain form: a value of "1" shows the problem.
        isBleAndWindow = false;
    }

    public ShowDideImgTLVHandler(IndexItemCarFragment view, int number, boolean isBleAndWindow) {
        this.view = view;
        this.number = number;
        this.isBleAndWindow = isBleAndWindow;
    }

    private boolean isBleAndWindow;

    @Override
    public void handler(TLV t) {
        if (isBleAndWindow) {
            // Matches when the value is a prefix of "2": "2" shows the problem, while "1" or "20"
            // removes it.
            if ("2".startsWith(t.getValue())) {
                view.showCarProblem(number);
            } else {
                view.removeCarProblem(number);
            }
        } else {
            if ("1".startsWith(t.getValue())) {
                view.showCarProblem(number);
            } else {
                view.removeCarProblem(number);
            }
        }
    }
}
