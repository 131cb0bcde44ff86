/*
 * Lists the study records that StudyReportActivity gathered, with one type view per matrix type,
 * and fills an arc with the total minutes capped at 120. It only reads AppState's type lists and
 * studyReportTypeAndMatrix, once in onCreate, so it shows whatever the report screen last loaded.
 */
package com.galrarel.honeybot.honeybotapplication.View.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportDetailBean;
import com.galrarel.honeybot.honeybotapplication.Model.Bean.WebBean.StudyReportTypeAndMatrixBean;
import com.galrarel.honeybot.honeybotapplication.R;
import com.galrarel.honeybot.honeybotapplication.View.widget.ColorArcProgressBar;
import com.galrarel.honeybot.honeybotapplication.View.widget.MatrixItemView;
import com.galrarel.honeybot.honeybotapplication.View.widget.ReportDetailTypeView;
import com.galrarel.honeybot.honeybotapplication.config.AppState;

import java.util.List;

public class StudyReportDetailActivity extends BaseActivity {
	private View.OnClickListener clickListener = (v) -> {
		switch (v.getId()) {
			case R.id.img_arrow_back:
				finish();
				break;
		}
	};
	private ColorArcProgressBar progressBar;
	private LinearLayout detailLayout;
	/**
	 * Icons go by the type's position in the matrix list, not by its name.
	 */
	private int[] typeIcons = { R.drawable.svg_matrix_type_ar , R.drawable.svg_matrix_type_video , R.drawable.svg_matrix_type_sport , R.drawable.svg_matrix_type_audio };

	private void showReportDetail(){
		// Clearing first keeps a repeated call from stacking a second set of views.
		detailLayout.removeAllViews();
		int totalMin = 0;
		int typeIndex = 0;
		// If the matrix data is absent, no type views are added and the arc shows zero.
		if(AppState.studyReportTypeAndMatrix!=null && AppState.studyReportTypeAndMatrix.matrix != null) {
			for (StudyReportTypeAndMatrixBean.MatrixBean matrixBean : AppState.studyReportTypeAndMatrix.matrix) {
				List<StudyReportDetailBean.DataBean> list = null;
				ReportDetailTypeView typeView = new ReportDetailTypeView(StudyReportDetailActivity.this);
				typeView.setTypeIcon(typeIcons[typeIndex]);
				typeView.setTypeName(matrixBean.type);
				// The type name picks the list of that type: 视频, 运动, 音频 or AR. An
				// unknown name still adds an empty type view.
				switch (matrixBean.type) {
					case "视频":
						list = AppState.videoData;
						break;
					case "运动":
						list = AppState.sportData;
						break;
					case "音频":
						list = AppState.audioData;
						break;
					case "AR":
						list = AppState.arData;
						break;
				}
				if (list != null) {
					for (StudyReportDetailBean.DataBean dataBean : list) {
						MatrixItemView itemView = new MatrixItemView(StudyReportDetailActivity.this);
						itemView.setMatrixId(dataBean.matrix_id);
						itemView.setName(dataBean.name);
						itemView.setUsedTime(String.valueOf(dataBean.totalMin));
						typeView.addMatrix(itemView);
						// Minutes from every listed record add into one total, shown on the arc
						// below.
						totalMin += dataBean.totalMin;
					}
				}
				detailLayout.addView(typeView);
				// The index stops at the last icon, so a fifth or later type reuses the fourth
				// icon instead of running past the array.
				typeIndex = typeIndex < (typeIcons.length - 1) ? (typeIndex + 1) : typeIndex;
			}
		}

		// The scale is fixed at 120 minutes; a total of 150 draws as 120.
		progressBar.setMaxValues(120);
		progressBar.setCurrentValues(totalMin > 120 ? 120 : totalMin );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppState.needsEntryScreen) {
			finish();
			return;
		}
		setContentView(R.layout.activity_study_report_detail);
		findViewById(R.id.img_arrow_back).setOnClickListener(clickListener);
		progressBar = (ColorArcProgressBar)findViewById(R.id.bar1);
		detailLayout = (LinearLayout)findViewById(R.id.detail_layout);
		showReportDetail();
	}
}
