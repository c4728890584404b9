/*
 * Base fragment that offers login navigation and an experience-account check, and calls the
 * application's foreground/background check on every resume and pause.
 */
package com.jalvera.ui.core;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.util.GlobalConfig;

public class BaseFragment extends Fragment {



	public void goLogin(){
		startActivity(new Intent(getActivity(), LoginActivity.class));  
		getActivity().finish();
	}
	
	public boolean checkExperienceLogin(){
		// Unlike the BaseActivity version, this check shows no toast; it only returns the flag.
		return  GlobalConfig.isExperienceLogin();
	}
	
    @Override
	public void onResume() {
		super.onResume();
		JalveraApplication.checkAPPBackgroundForegroundStatus(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		JalveraApplication.checkAPPBackgroundForegroundStatus(getActivity());
	}
}
