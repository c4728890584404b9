/*
 * Registers a new account from a mobile number, an auth code and a digits-only password, then logs
 * the new user in and may offer an app update before moving on. getCaptcha validates the number
 * and calls M.login.sendRegAuthCode; its callback either starts a countdown on the code button or
 * loads an image code into imageView. register validates the inputs, calls M.login.reg, and on
 * success logs in with the same mobile and password. loginCallBack then either calls goIndex
 * directly or passes two click listeners to forceUpdata, which builds a DownloaderManager.
 * strMobile and strPassword are fields shared with the nested callbacks, so the login uses the
 * values read at the last register click.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IInvokeCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.entity.login.LoginResult;
import com.jalvera.domain.entity.login.SendAuthCodeResult;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.downloader.DownloadNotificationService;
import com.jalvera.ui.downloader.DownloadService;
import com.jalvera.ui.downloader.DownloaderManager;
import com.jalvera.ui.util.CaptchaCountDown;
import com.jalvera.ui.util.NetworkUtil;
import com.jalvera.ui.util.PrefUtil;
import com.jalvera.ui.util.ProgressDialogUtil;
import com.jalvera.ui.util.StringUtils;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.CustomerAppData;

import java.io.File;

public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.mobile)
    EditText mobile;
    @ViewInject(R.id.regisetr_captcha)
    EditText captcha;
    @ViewInject(R.id.password)
    EditText password;
    @ViewInject(R.id.show_password)
    ImageView showPassword;
    @ViewInject(R.id.tv_register_protocol)
    TextView tvProtocol;
    @ViewInject(R.id.register_get_captcha)
    Button getCaptchaText;
    /**
     * These hold the trimmed input from the last click. The reg callback reads strMobile and
     * strPassword again when it logs in, so a second click before the answer arrives would
     * overwrite what the login sends.
     */
    private String strMobile;
    private String strCaptcha;
    private String strPassword;
    /**
     * Starts false, so the first tap on show_password takes the else branch and reveals the text.
     */
    private Boolean isPressed = false;
    private Context mContext;
    
    @ViewInject(R.id.imageView)
	ImageView imageView;
    
	private ImageLoader imageLoader;
	private DisplayImageOptions contentImageOptions;
	
	/**
	 * Assigned by forceUpdata each time login returns an update URL. The listeners close the
	 * dialog through the static DownloaderManager.dialog, not through this field.
	 */
	DownloaderManager downloadManager;
	
    @OnClick(R.id.show_password)
    public void titleButtonClick(View view) {
        changePasswordDrawable();
    }

    @OnClick(R.id.back_text)
    public void backClick(View view) {
        finish();
    }

    @OnClick(R.id.register_get_captcha)
    public void getCaptchaClick(View view) {
        getCaptcha();
    }

    @OnClick(R.id.register)
    public void registerClick(View view) {
        register();
    }

    @OnClick(R.id.tv_register_protocol)
    public void showProtocol(View view) {
        skipProtocol();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        // The callbacks use mContext for toasts, the progress dialog and the download services, so
        // it must be set here before any click can start a request.
        mContext = this;
    }

    private void skipProtocol() {

    }

    /**
     * Each tap flips isPressed and applies the matching state. Going from false to true shows the
     * password_show icon and sets HideReturnsTransformationMethod so the text is visible. Going
     * from true to false restores the password_hide icon and PasswordTransformationMethod. Only
     * the password field is affected.
     */
    private void changePasswordDrawable() {
        if (isPressed) {
            isPressed = false;
            showPassword.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.password_hide));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());

        } else {
            isPressed = true;
            showPassword.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.password_show));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * Answer to sendRegAuthCode. The progress dialog is closed first on every path. Success starts
     * a CaptchaCountDown on the code button. A failure whose entity carries a non-empty auth code
     * loads entity.getImageURL() into imageView. Any other failure shows the server's message.
     */
    IEntityCallBack<SendAuthCodeResult> regAuthCodeCallBack = new IEntityCallBack<SendAuthCodeResult>() {
		@Override
		public void callback(Result r, SendAuthCodeResult entity) throws Exception {
            ProgressDialogUtil.dismissProgressDialog();
            if (r.isSucc()) {
                new CaptchaCountDown(getCaptchaText, mContext).start();
            } else {
            	// the server asks for an image code first: show it
            	if(entity!=null&&!StringUtils.isEmpty(entity.getAuthCode())){
            		// The loader and its options are set up on every image-code answer, not once.
            		// initImageLoader must run before displayImage, because contentImageOptions is
            		// null until then.
            		imageLoader = ImageLoader.getInstance();
            		String imageURL=entity.getImageURL();
            		initImageLoader();
            		imageView.setVisibility(View.VISIBLE);
            		imageLoader.displayImage(imageURL,imageView, contentImageOptions, null);
            	}else{
            		ToastUtil.show(mContext, r.getResultMessage());
            	}
            }
		}
	};

    /**
     * The number must be non-empty and pass StringUtils.isMobile before the network is checked, so
     * an offline user still sees input errors first.
     */
    private void getCaptcha() {

        strMobile = mobile.getText().toString().trim();
        if (StringUtils.isEmpty(strMobile)) {
            ToastUtil.show(mContext, R.string.tips_mobile_null);
        } else if (!StringUtils.isMobile(strMobile)) {
            ToastUtil.show(mContext, R.string.tips_mobile_error);
        } else {
            if (!hasNetWork()) {
                ToastUtil.show(this, R.string.network_error);
            } else {
            	 
                ProgressDialogUtil.showProgressDialog(mContext);
                CustomerAppData.instance.setInput1("");
                M.login.sendRegAuthCode(strMobile,regAuthCodeCallBack);
                       
            }
        }
    }

    /**
     * Checks run in a fixed order: mobile empty, mobile format, code empty, password empty,
     * password digits-only, then network. The first failure shows one toast and stops. For
     * example, "abc123" fails TextUtils.isDigitsOnly and shows tips_password_error, while "123456"
     * passes.
     */
    private void register() {
        strMobile = mobile.getText().toString().trim();
        if (StringUtils.isEmpty(strMobile)) {
            ToastUtil.show(mContext, R.string.tips_mobile_null);
        } else if (!StringUtils.isMobile(strMobile)) {
            ToastUtil.show(mContext, R.string.tips_mobile_error);
        } else {
            strCaptcha = captcha.getText().toString().trim();
            if (StringUtils.isEmpty(strCaptcha)) {
                ToastUtil.show(mContext, R.string.tips_auth_code_null);
            } else {
                strPassword = password.getText().toString().trim();
                if (StringUtils.isEmpty(strPassword)) {
                    ToastUtil.show(mContext, R.string.tips_password_null);
                } else {
                    if (!TextUtils.isDigitsOnly(strPassword)) {
                        ToastUtil.show(mContext, R.string.tips_password_error);
                    } else {
                        if (!hasNetWork()) {
                            ToastUtil.show(this, R.string.network_error);
                        } else {
                            ProgressDialogUtil.showProgressDialog(mContext);
                            // On success the dialog is closed before M.login.login is called, and
                            // no new one is shown while the login runs. loginCallBack's dismiss
                            // then finds nothing open.
                            M.login.reg(strMobile, strPassword, strCaptcha, new IInvokeCallBack() {
                                @Override
                                public void callback(Result r) throws Exception {
                                    ProgressDialogUtil.dismissProgressDialog();
                                    if (r.isSucc()) {
                                        M.login.login(strMobile, strPassword, loginCallBack);
                                    } else {
                                        ToastUtil.show(mContext, r.getResultMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Answer to the automatic login. On success with an empty update URL it goes straight to
     * goIndex. With a URL it opens the update dialog through forceUpdata, and both buttons also
     * end in goIndex. entity is final so both listeners can still read its URL and version when
     * clicked.
     */
    IEntityCallBack<LoginResult> loginCallBack = new IEntityCallBack<LoginResult>() {
        @Override
        public void callback(Result r, final LoginResult entity) throws Exception {
            ProgressDialogUtil.dismissProgressDialog();
            if (r.isSucc()) {
            	
            	if (!StringUtils.isEmpty(entity.getUpdateURL())) {
            		forceUpdata(entity.getUpdateURL(),
            				entity.getUpdateVersion(),
            				entity.isNeedUpdate(),
            				new View.OnClickListener() {
            					@Override
            					public void onClick(View v) {
            						// Confirm starts a notification download of the given URL and
            						// version, then closes the dialog and moves on without waiting
            						// for the download.
            						DownloadNotificationService.actionStart(
            								mContext,entity.getUpdateURL(),entity.getUpdateVersion());
            						DownloaderManager.dialog.dismiss();
            						goIndex();
            					}
		},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel starts a background DownloadService fetch only when the network is
				// available, it is Wi-Fi, and no updatePath is stored yet. The dialog closes and
				// goIndex runs in every case.
				if (NetworkUtil.isNetworkAvailable(mContext)&&
						NetworkUtil.isWifi(mContext)) {
					if("".equals(prefUtil.getPref("updatePath"))){
						DownloadService.actionStart(
								mContext,entity.getUpdateURL(),entity.getUpdateVersion());
					}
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
    /**
     * Initialised at construction, before onCreate, so it is ready whenever loginCallBack or
     * forceUpdata runs.
     */
    PrefUtil prefUtil = PrefUtil.instance();

    /**
     * Chooses between two DownloaderManager constructors. If the stored updatePath is non-empty
     * and names an existing file, the manager gets that path and only the cancel listener.
     * Otherwise it gets both listeners, so the downloading confirm path is offered only when no
     * existing file is known.
     */
    public void forceUpdata(String url, String version,
			boolean isNeedUpdate,View.OnClickListener onconfirmClickListener,View.OnClickListener oncancelClickListener) {
		if (!"".equals(prefUtil.getPref("updatePath"))&&new File(prefUtil.getPref("updatePath")).exists()) {
			downloadManager = new DownloaderManager(
					this, url, version, isNeedUpdate, prefUtil
					.getPref("updatePath"),oncancelClickListener);
		} else {
			downloadManager = new DownloaderManager(
					this, url, version, isNeedUpdate,
					onconfirmClickListener,oncancelClickListener);
		}
	}
    /**
     * Uses the launcher icon as the placeholder, the empty-URL image and the failure image, and
     * caches loaded images in memory and on disc.
     */
    private void initImageLoader() {
    	contentImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher)
    			.showImageForEmptyUri(R.drawable.ic_launcher)
    			.showImageOnFail(R.drawable.ic_launcher)
    			.cacheInMemory(true)
    			.cacheOnDisc(true)
    			.build();
    	}
}
