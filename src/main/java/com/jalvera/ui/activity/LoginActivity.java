/*
 * Login screen with a username and password form, a show-password toggle, and links to register,
 * recover a password or log in by QR scan. A visitor button logs in with fixed experience
 * credentials, and three quick taps on the title button open an IP settings page. Both login paths
 * check the network, show a progress dialog, then call M.login.login with the shared
 * loginCallBack. On success the callback either goes to the index or, when the result has an
 * update URL, hands the update to DownloaderManager; its confirm and cancel listeners both dismiss
 * the dialog and go to the index. onResume forwards a launcher start to the index when allowed,
 * and posts a LogoutEvent otherwise.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.domain.event.LogoutEvent;
import com.jalvera.ui.R;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.AppManager;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.downloader.DownloadNotificationService;
import com.jalvera.ui.downloader.DownloadService;
import com.jalvera.ui.downloader.DownloaderManager;
import com.jalvera.ui.qrcode.activity.CaptureActivity;
import com.jalvera.ui.util.NetworkUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.CustomerAppData;
import com.jalvera.util.StringUtils;
import com.jalvera.util.eventbus.EventBusUtil;

import java.io.File;

public class LoginActivity extends BaseActivity {
    private Context mContext;
    @ViewInject(R.id.username)
    EditText username;
    @ViewInject(R.id.password)
    EditText password;
    @ViewInject(R.id.show_password)
    ImageView showPassword;
    @ViewInject(R.id.fork)
    LinearLayout fork;
    /**
     * False means the password is masked; only changePasswordDrawable flips it.
     */
    private Boolean isPressed = false;
    private String strUsername;
    private String strPassword;
    private Boolean doubleBackToExitPressedOnce = false;
    PrefUtil prefUtil = PrefUtil.instance();
    /**
     * Uptimes of the last three title-button taps, oldest first; all start at 0.
     */
    long[] mHits = new long[3];
    DownloaderManager downloadManager;

    @OnClick(R.id.show_password)
    public void titleButtonClick(View v) {
        changePasswordDrawable();
    }

    @OnClick(R.id.tv_register)
    public void registerClick(View v) {
        goRegisterPage();
    }

    @OnClick(R.id.tv_forget)
    public void forgetPasswordClick(View v) {
        goForgetPassword();
    }

    @OnClick(R.id.fork)
    public void forkPasswordClick(View v) {
        goIndex();
    }

    @OnClick(R.id.loginButton)
    public void loginButtonClick(View v) {
        doLogin();
    }

    @OnClick(R.id.buttonVister)
    public void buttonVisterClick(View v) {
        doVistorLogin();
    }

    @OnClick(R.id.qrcode)
    public void scanQrcodeClick(View v) {
        goScanQrcode();
    }

    @OnClick(R.id.title_button)
    public void goSetting(View view) {
        // 把从第二位至最后一位之间的数字复制到第一位至倒数第二位
        // (实现点击出现时间依次向前移动)
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        // 给数组最后一个元素赋值为当前时间
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // 实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于500ms
        // 即连续启动3次
        if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {

            Intent intent = new Intent(mContext, SettingIpActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        mContext = this;
        // Hidden and disabled, so the fork click handler cannot be reached from the screen.
        fork.setVisibility(View.GONE);
        fork.setEnabled(false);
        // When a previous username exists, it is prefilled and focus moves to the password field.
        String uName = M.login.getLastLoginedName();
        if (!StringUtils.isEmpty(uName)) {
            username.setText(uName);
            password.setFocusable(true);
            password.requestFocus();
        }
    }

    private void changePasswordDrawable() {
        // Toggles between masked input and plain visible characters, swapping the eye icon to
        // match.
        if (isPressed) {
            isPressed = false;
            showPassword.setImageDrawable(mContext.getResources().getDrawable(R.drawable.password_hide));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            isPressed = true;
            showPassword.setImageDrawable(mContext.getResources().getDrawable(R.drawable.password_show));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    private void goRegisterPage() {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        startActivity(intent);
    }

    private void goForgetPassword() {
        Intent intent = new Intent(mContext, FindPasswordActivity.class);
        startActivity(intent);
    }

    private void goScanQrcode() {
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        // The type extra tells the scanner that this scan is for login.
        intent.putExtra("type", Constants.SCAN_TYPE_LOGIN);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            AppManager.getAppManager().AppExit(getApplicationContext());
        } else {
            doubleBackToExitPressedOnce = true;
            ToastUtil.show(this, R.string.back_again_exit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void doLogin() {
        // Input is trimmed, so a field of spaces counts as empty and shows an error toast.
        strUsername = username.getText().toString().trim();
        if (StringUtils.isEmpty(strUsername)) {
            ToastUtil.show(mContext, R.string.user_name_error);
            return;
        }

        strPassword = password.getText().toString().trim();
        if (StringUtils.isEmpty(strPassword)) {
            ToastUtil.show(mContext, R.string.password_error);
            return;
        }
        // The network is checked after field validation, so empty fields are reported even when
        // offline.
        if (!hasNetWork()) {
            ToastUtil.show(this, R.string.network_error);
            return;
        }

        ProgressDialogUtil.showProgressDialog(mContext, "登陆中,请稍候");
        // Set before the request; IndexActivity clears it on the first back press.
        PrefUtil.instance().setBooleanPref("isFirstLogin", true);
        M.login.login(strUsername, strPassword, loginCallBack);
    }

    private void doVistorLogin() {
        if (!hasNetWork()) {
            ToastUtil.show(this, R.string.network_error);
            return;
        }

        ProgressDialogUtil.showProgressDialog(mContext, "登陆中,请稍候");
        // Visitor login skips field validation and does not set isFirstLogin.
        M.login.login(Constants.ExperienceAccount, Constants.ExperiencePassword, loginCallBack);
    }

    IEntityCallBack<LoginResult> loginCallBack = new IEntityCallBack<LoginResult>() {
        @Override
        public void callback(Result r, final LoginResult entity) throws Exception {
            // The dialog is dismissed before the result is inspected, so it closes on success and
            // failure alike.
            ProgressDialogUtil.dismissProgressDialog();
            if (r.isSucc()) {
                // An empty update URL goes straight to the index. Otherwise the first listener is
                // for confirm and the second for cancel, and both dismiss the shared static dialog
                // before going to the index.
                if (!StringUtils.isEmpty(entity.getUpdateURL())) {
                    forceUpdata(
                            entity.getUpdateURL(),
                            entity.getUpdateVersion(),
                            entity.isNeedUpdate(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm starts the download through the notification
                                    // service, using the result's URL and version.
                                    DownloadNotificationService.actionStart(mContext,
                                            entity.getUpdateURL(), entity.getUpdateVersion());
                                    DownloaderManager.dialog.dismiss();
                                    goIndex();
                                }

                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel starts a background download only when a network is
                                    // available, it is Wi-Fi, and no updatePath is saved.
                                    if (NetworkUtil.isNetworkAvailable(mContext) && NetworkUtil.isWifi(mContext) && "".equals(prefUtil.getPref("updatePath"))) {
                                        DownloadService.actionStart(mContext,
                                                entity.getUpdateURL(), entity.getUpdateVersion());
                                    }
                                    DownloaderManager.dialog.dismiss();
                                    goIndex();
                                }

                            });

                } else {
                    goIndex();
                }
            } else {
                ToastUtil.show(mContext, r.getResultMessage());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves this activity as the only one kept by AppManager.
        AppManager.getAppManager().finishOtherActivity(LoginActivity.class);
        Intent i = getIntent();
        LogUtils.i(i.toString());

        // A launcher start goes to the index if the user is logged in outside exhibition mode, or
        // if no name was ever logged in; otherwise the login form stays.
        if (i != null && Intent.ACTION_MAIN.equals(i.getAction())) {

            if (M.login.isLogined()
                    && !CustomerAppData.instance.isExhibitionMode()) {
                goIndex();
            } else if (StringUtils.isEmpty(M.login.getLastLoginedName())) {
                goIndex();
            }

        } else {
            // Any other start, such as an explicit intent, posts a LogoutEvent.
            EventBusUtil.post(new LogoutEvent());
        }
    }

    public void forceUpdata(final String downloadUrl,String version,boolean isNeedUpdate,final View.OnClickListener onconfirmClickListener, final View.OnClickListener oncancelClickListener) {

        // If a saved updatePath names an existing file, DownloaderManager gets that path and only
        // the cancel listener. Otherwise it gets both the confirm and cancel listeners.
        if (!"".equals(prefUtil.getPref("updatePath")) && new File(prefUtil.getPref("updatePath")).exists()) {
            downloadManager = new DownloaderManager(this, downloadUrl, version, isNeedUpdate, prefUtil.getPref("updatePath"), oncancelClickListener);
        } else {
            downloadManager = new DownloaderManager(this, downloadUrl, version, isNeedUpdate, onconfirmClickListener, oncancelClickListener);
        }
    }
}
