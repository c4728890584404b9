/*
 * Shows the About screen: the version text and four rows that open the feature introduction,
 * welcome page, help screen or a share sheet. The share path first prepares a cache image path,
 * then builds an OnekeyShare with the app name, URL, text and a saved copy of the logo. Share
 * results come back as toasts through mHandler.
 */
package com.jalvera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.ui.R;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.BitmapUtil;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * 关于界面
 */
public class AboutJalveRaActivity extends BaseActivity {
	
	/**返回控件*/
	@ViewInject(R.id.back_text)
	TextView backText;
	/**返回事件*/
	@OnClick(R.id.back_text)
	public void backClick(View v){
		finish();
	}
	
	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.version)
	TextView versionText;
	private Context mContext;
	
	
	/**功能介绍点击事件*/
	@OnClick(R.id.rl_function_introduction)
	public void functionIntroductionClick(View v){
		goFunctionIntroduction();
	}
	
	/**欢迎页面点击事件*/
	@OnClick(R.id.rl_welcome_page)
	public void welcomePageClick(View v){
		goWelcomePage();
	}
	
	/**推荐给朋友点击事件*/
	@OnClick(R.id.rl_recommend_us)
	public void recommendUsClick(View v){
		goRecommendUs();
	}
	
	/**新手帮助点击事件*/
	@OnClick(R.id.rl_help)
	public void helpClick(View v){
		goHelp();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// ViewUtils.inject binds the annotated views and click methods, so it must follow
		// setContentView and come before titleText is used.
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.about_jalvera));
		mContext = this;
		versionText.setText(CommonUtil.getSoftWareVersion(mContext));
	}
	
	/**
	 * 打开功能介绍Activity
	 */
	private void goFunctionIntroduction(){
		Intent intent =new Intent(mContext,FunctionIntroduceActivity.class);  
		startActivity(intent);
	}
	
	/**
	 * 打开欢迎页面Activity
	 */
	private void goWelcomePage(){
		Intent intent =new Intent(mContext,WelcomeActivity.class); 
		startActivity(intent);
	}
	
	/**
	 * 推荐给朋友，弹出分享
	 */
	private void goRecommendUs(){
		initImagePath();
        showShare(testImage);
	}
	/**
	 * 打开功能帮助Activity
	 */
	private void goHelp(){
		Intent intent =new Intent(mContext,HelpActivity.class); 
		startActivity(intent);
	}
	
	private static final String FILE_NAME = "/logo.jpg";
    private String testImage;
    Date lastClickTime = null;
    
    /**
     * A tap within 500 ms of the last accepted tap returns without showing anything. For example,
     * taps at 0 ms and 300 ms open one share sheet, and a tap at 600 ms opens another, because
     * lastClickTime moves only on accepted taps.
     */
    private void showShare(String filePath) {
    	//判断点击时间，如果小于500ms，不弹窗
    	if(lastClickTime==null 
    			|| (new Date()).getTime()-lastClickTime.getTime()>=500){
    		lastClickTime = new Date();
    	} else{
    		return;
    	}
    	try{
	    	LogUtils.e("========showShare============");
	    	// The logo bitmap is written out by BitmapUtil.saveBitmap, and that saved path becomes
	    	// the shared image.
	    	Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
	    	
	    	OnekeyShare oks = new OnekeyShare();
	    	// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	    	oks.setTitle(getResources().getString(R.string.app_name));
	    	// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	    	oks.setTitleUrl(getResources().getString(R.string.app_url));
	    	oks.setSiteUrl(getResources().getString(R.string.app_url));
	    	// text是分享文本，所有平台都需要这个字段
	    	oks.setText(getResources().getString(R.string.share_tips));
	    	// imagePath是本地的图片路径，除Linked-In外的所有平台都支持这个字段
	    	oks.setImagePath(BitmapUtil.saveBitmap(iconBitmap,"logo"));
	    	// url仅在微信（包括好友和朋友圈）中使用
	    	oks.setUrl(getResources().getString(R.string.app_url));
	    	oks.setSilent(false);
	    	//关闭sso授权
	    	oks.disableSSOWhenAuthorize();
	    	
	    	//有了此设置，“朋友圈”就会独立出来，而“微信好友”就是真正的“微信好友”分享。不会弹出二次确认的窗口。选择好友后，直接发送了
	    	oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					// Only a platform whose id equals 5 gets the alternate title; all others keep
					// the app name.
					if (platform.getId() == 5)// 微信朋友圈
					{
						paramsToShare.setTitle(getResources().getString(R.string.share_wechat_moments));
					}
				}
			});
	    	
	    	// Results go through mHandler instead of toasting here, so the toasts run on the
	    	// thread that created the activity. Completion sends what 1, an error sends what 0,
	    	// and a cancel shows nothing.
	    	oks.setCallback(new PlatformActionListener(){

				@Override
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					System.out.println(res.toString());
					try{
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onError(Platform plat, int action, Throwable t) {
					t.printStackTrace();
					try{
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onCancel(Platform plat, int action) {
					
				}
	    		
	    	});
	    	// 启动分享GUI
	    	oks.show(this);
    	}catch(Exception ex){
    		// Any exception while the share sheet is built or shown ends in a failure toast
    		// instead of a crash.
    		ToastUtil.show(mContext, "分享失败");
    	}
    }
	
	/**
     * 处理分享的回调
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		switch(msg.what){
    		case 0:{
    			ToastUtil.show(mContext, "分享失败");
    			}break;
    		case 1:{
    			ToastUtil.show(mContext, "分享成功");
    			}break;
    		}
    	}
    };
    
    /**
     * Builds testImage from the share library's cache path plus /logo.jpg and creates that file if
     * it is absent. Any Throwable leaves testImage null.
     */
    private void initImagePath() {
    	try {
    	String cachePath = com.mob.tools.utils.R.getCachePath(this, null);
    	testImage = cachePath + FILE_NAME;
    	File file = new File(testImage);
    	if(!file.exists()){
    		file.createNewFile();
    		BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			FileOutputStream fos = new FileOutputStream(file);
    		fos.flush();
    		fos.close();
    	}
    	} catch(Throwable t) {
    	t.printStackTrace();
    	testImage = null;
    	}
    }
}
