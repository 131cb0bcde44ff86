/*
 * Loads the study report through two chained web calls and shows five ability scores as a radar
 * chart and as text, with a button to the detail screen. onResume starts the chain once per
 * instance. A non-null type-and-matrix response starts the detail call. That call adds each
 * record's minutes, weighted, into static totals on StudyReportTypeAndMatrixBean, and sorts the
 * records into AppState's four type lists. StudyReportDetailActivity reads those lists, and
 * onDestroy clears them. Each failing step shows a busy toast tagged -1 to -4.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldalix.common.utils.LogUtils;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportDetailBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportTypeAndMatrixBean;
import com.galrarel.honeybot.honeybotapplication.Model.account.AccountManager;
import com.galrarel.honeybot.honeybotapplication.Model.account.WebApi;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.RadarItem;
import com.galrarel.honeybot.honeybotapplication.View.widget.RadarView;
import com.galrarel.honeybot.honeybotapplication.config.AppState;
import com.galrarel.honeybot.honeybotapplication.config.FuncUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudyReportActivity extends BaseActivity {
	/**
	 * Makes onResume fetch the report only once per instance, not on every return from the detail
	 * screen.
	 */
	private boolean reportLoaded = false;
	private View.OnClickListener clickListener = (v) -> {
		switch (v.getId()) {

			case R.id.img_arrow_back:
				finish();
				break;
			case R.id.btn_report_detail:
				startActivity(new Intent(StudyReportActivity.this , StudyReportDetailActivity.class));
				break;
		}
	};
	private RadarView radarView;
	private String[] titles;
	private TextView[] valueViews;
	private TextView[] titleViews;
	/**
	 * Index order matches the values array built in loadReportDetail: health, language, science,
	 * society, art.
	 */
	private int[] matrixIcons = {R.drawable.matrix_health , R.drawable.matrix_language , R.drawable.matrix_science ,R.drawable.matrix_society , R.drawable.matrix_art};

	/**
	 * The response is only checked for null before the detail call starts; it is not stored here.
	 */
	private void loadTypeAndMatrix(){
		WebApi
				.getStudyReportTypeAndMatrix()
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(studyReportTypeAndMatrixBean -> {
					if (studyReportTypeAndMatrixBean != null) {
						 loadReportDetail();
					}else {
						FuncUtils.showToast(getString(R.string.internet_busy) + ":-1");
						LogUtils.e(logEnabled , localClassName , ":-1:");
					}
				},e -> {
					FuncUtils.showToast(getString(R.string.internet_busy) + ":-2");
					LogUtils.e(logEnabled , localClassName , ":-2:" + e.getMessage());
				});

	}
	private void loadReportDetail(){
		WebApi
				.getStudyReportDetail()
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.map(studyReportDetailBean -> {
					if (studyReportDetailBean != null) {
						// The totals are static and the type lists are shared, so both are reset
						// first; without this, a second load would add onto the first.
						StudyReportTypeAndMatrixBean.cleanData();
						AppState.clearStudyData();
						for (StudyReportDetailBean.DataBean dataBean : studyReportDetailBean.data) {
							// The scoring weights and display name for each record come from the
							// node that has its matrix id.
							StudyReportTypeAndMatrixBean.MatrixBean.NodeBean nodeBean = AppState.studyReportTypeAndMatrix.getNodeByMatrixId(dataBean.matrix_id);
							for (StudyReportDetailBean.DataBean.DetailBean detailBean : dataBean.detail
									) {
								// For example, a detail with last 180 gives 3 minutes; with a
								// health weight of 2, the health total grows by 6.
								int min = Math.round(detailBean.last / 60);
								dataBean.totalMin += min;
								dataBean.name = nodeBean.name;
								StudyReportTypeAndMatrixBean.art += (nodeBean.art * min);
								StudyReportTypeAndMatrixBean.health += (nodeBean.health * min);
								StudyReportTypeAndMatrixBean.language += (nodeBean.language * min);
								StudyReportTypeAndMatrixBean.science += (nodeBean.science * min);
								StudyReportTypeAndMatrixBean.society += (nodeBean.society * min);
							}
							// Types 1 to 4 go to the AR, video, sport and audio lists. Any
							// other type is left out of all lists.
							switch (AppState.studyReportTypeAndMatrix.getMatrixType(dataBean.matrix_id)) {
								case 1:
									AppState.arData.add(dataBean);
									break;
								case 2:
									AppState.videoData.add(dataBean);
									break;
								case 3:
									AppState.sportData.add(dataBean);
									break;
								case 4:
									AppState.audioData.add(dataBean);
									break;
								default:
							}
						}
					}
					return studyReportDetailBean;
				}).subscribe(studyReportDetailBean -> {
			if(studyReportDetailBean!=null){
				double[] values = {StudyReportTypeAndMatrixBean.health , StudyReportTypeAndMatrixBean.language , StudyReportTypeAndMatrixBean.science , StudyReportTypeAndMatrixBean.society , StudyReportTypeAndMatrixBean.art};
				// The largest of the five scores sets the radar scale; scores 6, 3, 9, 0 and 2
				// give a maximum of 9.
				double maxValues = Math.max(values[0], Math.max(values[1] , Math.max(values[2] , Math.max(values[3] , values[4]))));
				radarView.setMaxValue((float)maxValues);
				RadarItem[] items = new RadarItem[5];
				for (int i = 0;i < 5;i++){
					RadarItem item = new RadarItem();
					item.setName(titles[i]);
					item.setValue(values[i]);
					item.setIconRes(matrixIcons[i]);
					items[i] = item;

					titleViews[i].setText(titles[i]);
					// Scores are shown cut to whole numbers, so 7.9 shows as 7.
					valueViews[i].setText(String.valueOf((int)values[i]));
				}
				radarView.setItems(items);
			}else {
				FuncUtils.showToast(getString(R.string.internet_busy) + ":-3");
				LogUtils.e(logEnabled , localClassName , ":-3:");
			}
		}, e -> {
			FuncUtils.showToast(getString(R.string.internet_busy) + ":-4");
			LogUtils.e(logEnabled , localClassName , ":-4:" + e.getMessage());
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppState.needsEntryScreen) {
			finish();
			return;
		}
		setContentView(R.layout.activity_study_report);
		findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_report_detail).setOnClickListener(clickListener);
		valueViews = new TextView[5];
		valueViews[0] = (TextView)findViewById(R.id.txt_health);
		valueViews[1] = (TextView)findViewById(R.id.txt_language);
		valueViews[2] = (TextView)findViewById(R.id.txt_science);
		valueViews[3] = (TextView)findViewById(R.id.txt_society);
		valueViews[4] = (TextView)findViewById(R.id.txt_art);
		titleViews = new TextView[5];
		titleViews[0] = (TextView)findViewById(R.id.txt_health_title);
		titleViews[1] = (TextView)findViewById(R.id.txt_language_title);
		titleViews[2] = (TextView)findViewById(R.id.txt_science_title);
		titleViews[3] = (TextView)findViewById(R.id.txt_society_title);
		titleViews[4] = (TextView)findViewById(R.id.txt_art_title);
		// Titles are read at indexes 0 to 4 below, so the array needs at least five entries.
		titles = getResources().getStringArray(R.array.report_title_list);
		radarView = (RadarView)findViewById(R.id.radar_data);

		AccountManager.reportApkBehavior(StudyReportActivity.this, "STUDY_REPORT", "ONCE");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Study data is cleared here only when needsEntryScreen is false.
		if (!AppState.needsEntryScreen)
			AppState.clearStudyData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!reportLoaded) {
			reportLoaded = true;
			loadTypeAndMatrix();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH runs from 0 to 11, so the month array is indexed directly and needs
		// twelve entries; the date is refreshed on every start.
		String[] monthList = getResources().getStringArray(R.array.month);
		((TextView)findViewById(R.id.txt_month)).setText(monthList[calendar.get(Calendar.MONTH)]);
		((TextView)findViewById(R.id.txt_day)).setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
	}
}
