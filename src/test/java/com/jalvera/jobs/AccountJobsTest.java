package com.jalvera.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvera.AppTestBase;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.IndexActivity;
import com.jalvera.ui.activity.LoginActivity;
import com.jalvera.util.CustomerAppData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestBase {
	@Test
	public void loginWithNameAndPasswordOpensIndex() throws Exception {
		LoginActivity a = login("zhangsan", "123456");
		assertEquals(3, CustomerAppData.instance.getCustomerID());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loginWithEmptyNameIsRefused() throws Exception {
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.loginButton);
		assertEquals(a.getString(R.string.user_name_error), ShadowToast.getTextOfLatestToast());
	}
}
