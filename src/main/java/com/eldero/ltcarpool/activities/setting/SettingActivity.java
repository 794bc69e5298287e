/*
 * Serves as the settings menu. Each row opens another screen, and the left title-bar item closes
 * the menu. All rows and the title bar share this activity as their click listener, and onClick
 * dispatches on the view id. Rows for password, phone, messages and feedback start their
 * activities directly. The about row opens XieYiActivity with an extra. The customer-service row
 * shows a phone popup instead of opening a new screen.
 */
package com.eldero.ltcarpool.activities.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldero.ltcarpool.R;
import com.eldero.ltcarpool.activities.XieYiActivity;
import com.eldero.ltcarpool.utils.PopupUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设置界面
 *
 */
public class SettingActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.set_changepass)
	TextView set_changepass;
	@ViewInject(R.id.set_changephone)
	TextView set_changephone;
	@ViewInject(R.id.set_xiaoxi)
	TextView set_xiaoxi;
	@ViewInject(R.id.set_yijian)
	TextView set_yijian;
	@ViewInject(R.id.set_about)
	TextView set_about;
	@ViewInject(R.id.set_kefu)
	TextView set_kefu;
	
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();
	}

	private void initView() {
		titlebar_text.setText("设置");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		set_changepass.setOnClickListener(this);
		set_changephone.setOnClickListener(this);
		set_xiaoxi.setOnClickListener(this);
		set_yijian.setOnClickListener(this);
		set_about.setOnClickListener(this);
		set_kefu.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Every case starts a separate activity or popup and leaves this menu open beneath it. The
		// exception is titlebar_left, which finishes the menu.
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
			case R.id.set_changepass:
				startActivity(new Intent(this, ChangePassActivity.class));
				break;
			case R.id.set_changephone:
				startActivity(new Intent(this, ChangePhoenActivity.class));
				break;
			case R.id.set_xiaoxi:
				// XiaoXiActivity and YiJianActivity have no import, so they resolve from this same
				// package.
				startActivity(new Intent(this,XiaoXiActivity.class));
				break;
			case R.id.set_yijian:
				startActivity(new Intent(this,YiJianActivity.class));
				break;
			case R.id.set_about:
				// The about row opens XieYiActivity with the int extra "webview" set to 1, rather
				// than opening AboutActivity.
				Intent intent  = new Intent(this,XieYiActivity.class);
				intent.putExtra("webview", 1);
				startActivity(intent);
				break;
			case R.id.set_kefu:
				// The phone popup is anchored on the tapped row itself.
				PopupUtil.showPhone(this,set_kefu);
				break;
		}
	}
}
