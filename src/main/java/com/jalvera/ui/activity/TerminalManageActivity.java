/*
 * Terminal management screen with two entries, one opening BindActivity and the other
 * TerminalAddOrChangeActivity, each started with mContext as the Intent source. The back row
 * finishes the activity.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;

public class TerminalManageActivity extends BaseActivity {

    @ViewInject(R.id.back_text)
    TextView backText;
    @ViewInject(R.id.title_text)
    TextView titleText;
    private Context mContext;
    private boolean hasCar;

    @OnClick(R.id.back_layout)
    public void backClick(View v) {
        this.finish();
    }

    @OnClick(R.id.add_new_layout)
    public void addNewClick(View v) {
        this.goAddNew();
    }

    @OnClick(R.id.add_change_layout)
    public void addChangeClick(View v) {
        this.goAddChange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_terminal_manage);

        // Binds the annotated views and @OnClick handlers. titleText is null until this runs, so
        // it must come before the title is set.
        ViewUtils.inject(this);

        titleText.setText(getResources().getString(R.string.terminal_manage));

        mContext = this;

        hasCar = true;
    }

    private void goAddNew() {
        startActivity(new Intent(mContext, BindActivity.class));
    }

    private void goAddChange() {
        startActivity(new Intent(mContext, TerminalAddOrChangeActivity.class));
    }


}
