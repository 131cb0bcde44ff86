/*
 * Shows the current robot's state (activity text, battery level and storage arc) and lets the user
 * open offline resources or options, or leave by an arrow tap or an upward fling. onCreate
 * subscribes to AppState.robotSubject for the whole life of the screen and redraws from
 * AppState.currentRobot each time a non-null bean arrives. onResume asks CcRequests for the push
 * status and passes any non-null result to AppState.updateRobotStatus. That request is dropped at
 * pause, and the arrow blink started in onResume is stopped in onPause.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.raldalix.common.utils.ScreenUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.RobotBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.CcRequests;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.ArrowView;
import com.galrarel.honeybot.honeybotapplication.View.widget.ColorArcProgressBar;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.galrarel.honeybot.honeybotapplication.config.PathConfig;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.concurrent.TimeUnit;

public class StatusActivity extends BaseActivity{
	/**
	 * Shared by the three views wired in onCreate; the offline resources screen opens only when
	 * FuncUtils.checkRobotOnline passes for this activity.
	 */
	private View.OnClickListener clickListener = (v) -> {
			switch (v.getId()) {
				case R.id.img_offline_res:
					if (FuncUtils.checkRobotOnline(StatusActivity.this))
						startActivity(new Intent(StatusActivity.this , OfflineResActivity.class));
					break;
				case R.id.img_option:
					startActivity(new Intent(StatusActivity.this , OptionsActivity.class));
					break;
				case R.id.ArrowView:
					onBackPressed();
					finish();
					break;
			}

	};
	private GestureDetector gestureDetector;

	/**
	 * The back key, the arrow tap and the upward fling all pass through here, so each exit gets
	 * the same slide transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_bottom , R.anim.out_from_top);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When AppState.needsEntryScreen is set, the activity closes before any layout exists. The
		// return is needed because every later findViewById depends on setContentView.
		if (AppState.needsEntryScreen) {
			finish();
			return;
		}
		setContentView(R.layout.activity_status);

		// The status picture depends on the build flavor: the two robot flavors show it with their
		// own drawable, the common flavor hides it, and any other flavor keeps the layout default.
		if(PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidHoneyBot")){
			findViewById(R.id.img_honey).setVisibility(View.VISIBLE);
			findViewById(R.id.img_honey).setBackgroundResource(R.drawable.activity_status_nomal);
		}else if(PathConfig.getRobotFlavor().equalsIgnoreCase("HyAndroidCommon")){
			findViewById(R.id.img_honey).setVisibility(View.INVISIBLE);
		}else if(PathConfig.getRobotFlavor().equalsIgnoreCase("HoneyDeer")){
			findViewById(R.id.img_honey).setVisibility(View.VISIBLE);
			findViewById(R.id.img_honey).setBackgroundResource(R.drawable.activity_status_nomal_deer);
		}
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				float dy = e2.getY() - e1.getY();
				float screenHeight = ScreenUtils.getScreenHeight(StatusActivity.this);
				// A fling counts only past a tenth of the screen height; on a 1920-pixel screen,
				// an upward move with dy below -192 closes the screen.
				if (dy > 0 && dy > screenHeight / 10) { // 向下滑动
				} else if (dy < 0 && dy < -screenHeight / 10) { // 向上滑动
					StatusActivity.this.onBackPressed();
					finish();
				}
				// Every fling is reported as consumed, even one too short to act on.
				return true;
			}
		});

		findViewById(R.id.img_option).setOnClickListener(clickListener);
		findViewById(R.id.img_offline_res).setOnClickListener(clickListener);
		findViewById(R.id.ArrowView).setOnClickListener(clickListener);
		// Set up only in onCreate, so it lasts until the screen is destroyed.
		AppState.robotSubject
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(robotBean -> {
					// The emitted bean only triggers the redraw; all shown values are read from
					// AppState.currentRobot.
					if (robotBean != null) {
						TextView txt_doing = ((TextView)findViewById(R.id.txt_doing));
						TextView txt_battery = ((TextView)findViewById(R.id.txt_battery));
						ImageView img_battery = (ImageView)findViewById(R.id.img_battery);
						ColorArcProgressBar bar1 = (ColorArcProgressBar)findViewById(R.id.bar1);

						if(AppState.currentRobot.isOnline)											{

							// An empty doing string leaves the earlier text in place; otherwise
							// the activity and its detail go on two lines.
							if(AppState.currentRobot.doing.length()!=0){
								txt_doing.setText("{0}\n{1}".replace("{0}",AppState.currentRobot.doing).replace("{1}",AppState.currentRobot.detail));
							}
							// A value of -1 skips the battery icon, percentage and storage arc
							// updates together.
							if(AppState.currentRobot.electricity!=-1){
								// 66 and above shows the full icon, 33 to 65 the normal one, below
								// 33 the warning one; an electricity of 50 shows the normal icon
								// and "50 %".
								if (AppState.currentRobot.electricity >= 66)
								{
									img_battery.setImageResource(R.drawable.activity_status_battery_full);
								}
								else if (AppState.currentRobot.electricity >= 33)
								{
									img_battery.setImageResource(R.drawable.activity_status_battery_nomal);
								}
								else
								{
									img_battery.setImageResource(R.drawable.activity_status_battery_warn);
								}
								txt_battery.setText("{0} %".replace("{0}",String.valueOf(AppState.currentRobot.electricity)));
								bar1.setMaxValues(AppState.currentRobot.storage);
								bar1.setCurrentValues(AppState.currentRobot.usedStorage);
							}

						} else {
							// Offline, the battery text becomes the offline message, but the
							// storage arc is still refreshed.
							txt_battery.setText(getString(R.string.activity_status_robot_offline));
							img_battery.setImageResource(R.drawable.activity_status_battery_warn);
							bar1.setMaxValues(AppState.currentRobot.storage);
							bar1.setCurrentValues(AppState.currentRobot.usedStorage);
						}
					}
				});
	}

	@Override
	protected void onPause() {
		// The blink stops here and onResume starts it again, after its delay, on each return.
		super.onPause();
		((ArrowView)findViewById(R.id.ArrowView)).stopBlink();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When defaultRobotuid is -1, no status request is sent.
		if(AppState.currentUser.defaultRobotuid!=-1) {
			// Bound to PAUSE, so each resume sends a fresh request and a reply arriving after
			// pause is dropped.
			CcRequests
					.getPushStatus()
					.compose(bindUntilEvent(ActivityEvent.PAUSE))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(robotStatus -> {
						if (robotStatus != null) {

							AppState.updateRobotStatus(robotStatus);
						}
					}, e -> {

					});
		}

		// start the arrow blink after a short delay
		rx.Observable.just(1)
				.delay(1100 , TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(i -> {
					((ArrowView)findViewById(R.id.ArrowView))
							.setUp()
							.startBlink();
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the detector, which is how the fling gesture
		// gets its events.
		return gestureDetector.onTouchEvent(event);
	}
}
