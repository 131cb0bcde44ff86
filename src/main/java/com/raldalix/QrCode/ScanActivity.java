/*
 * Shows a camera scan screen and returns its outcome to the launching activity. onCreate loads the
 * layout, takes button text, title and vibrate flag from the launch extras, and registers as the
 * QRCodeView delegate; onResume starts the camera and spotting, onPause stops both. A decode or
 * camera failure vibrates if asked, returns result code 18 with SCAN_SUCCESS and SCAN_RESULT, and
 * finishes.
 */
package com.raldalix.QrCode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

/**
 * 通用扫描界面
 */
public class ScanActivity extends AppCompatActivity implements QRCodeView.Delegate
{
	private boolean scanningEnabled = true;
	/**
	 * Off unless the launch extras set SCAN_NEED_VIBRATE; read by vibrateIfNeeded.
	 */
	private boolean needVibrate = false;

	private QRCodeView qrCodeView;

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onBackPressed();
		}
	};

	private void vibrateIfNeeded()
	{
		if (needVibrate)
		{
			// Any vibrator failure is swallowed so the result is still returned.
			try
			{
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(200);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onScanQRCodeSuccess(String result)
	{
		vibrateIfNeeded();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("SCAN_SUCCESS", true);
		bundle.putString("SCAN_RESULT", result);
		intent.putExtras(bundle);
		// Same code 18 as the camera-error path; callers tell them apart by SCAN_SUCCESS.
		this.setResult(18, intent);
		finish();
	}

	@Override
	public void onScanQRCodeOpenCameraError()
	{
		vibrateIfNeeded();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("SCAN_SUCCESS", false);
		bundle.putString("SCAN_RESULT", "");
		intent.putExtras(bundle);
		this.setResult(18, intent);
		finish();

	}

	/**
	 * No setResult here, so the caller gets the default cancelled result with no extras.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.activity_scan);

		Button btnBack = (Button) this.findViewById(ResourceIds.ViewIds.btn_back);
		TextView txtTitle = (TextView) this.findViewById(ResourceIds.ViewIds.txt_title);
		btnBack.setOnClickListener(backClickListener);

		// Without extras, the layout's own texts remain and vibration stays off.
		if (getIntent().getExtras() != null)
		{
			btnBack.setText(getIntent().getExtras().getString("SCAN_BTN_TXT", "返回"));
			txtTitle.setText(getIntent().getExtras().getString("SCAN_TITLE", "扫描"));
			needVibrate = getIntent().getExtras().getBoolean("SCAN_NEED_VIBRATE", false);
		}
		this.findViewById(ResourceIds.ViewIds.img_arrow_back).setOnClickListener(backClickListener);

		qrCodeView = (ZXingView) findViewById(ResourceIds.ViewIds.zxingview);
		qrCodeView.setDelegate(this);
	}

	@Override
	protected void onPause()
	{
		// Each stop is guarded separately, so a stopSpot failure still lets stopCamera and
		// super.onPause run.
		try
		{
			qrCodeView.stopSpot();
		}
		catch (Exception e)
		{
		}

		try
		{
			qrCodeView.stopCamera();
		}
		catch (Exception e)
		{
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		qrCodeView.startCamera();
		qrCodeView.startSpotAndShowRect();
	}
}
