/*
 * Configuration screen for one placed clock widget. It reads the widget id from the launching
 * intent and loads that widget's stored foreground and background color settings from the default
 * shared preferences. It binds those settings to seek bars whose changes immediately re-tint the
 * preview images through applyColorFilters. The wallpaper, cut to the visible window, fills a
 * preview that doubles as a color picker: a picker button sets a picking flag and goes fullscreen,
 * dragging samples a pixel into the hue, saturation and value fields, and lifting the finger
 * restores the layout. The add button stores every setting under keys suffixed with the widget id,
 * broadcasts an update to the widget provider and returns RESULT_OK with the id.
 */
package com.sylelor.wheelclock.app;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The configuration screen for the {@link WheelClock WheelClock} AppWidget.
 */
public class WheelClockConfigureActivity extends Activity
{
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent; it suffixes every
	 * preference key, so each placed widget keeps its own settings.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Foreground hue on a 0 to 100 scale, which applyColorFilters turns into 0 to 360 degrees;
	 * contrast (used as HSV value) and saturation run 0 to 10 in tenths, and opacity is an alpha
	 * of 0 to 255.
	 */
	private int hue;
	private int contrast;
	private int saturation;
	private int opacity;
	/**
	 * Background counterparts of the four foreground fields, with the same ranges, applied to the
	 * iv_sert image.
	 */
	private int backHue;
	private int backContrast;
	private int backSaturation;
	private int backOpacity;
	/**
	 * Mirrors the checkbox and is stored under the back_ key only when the add button is pressed.
	 */
	private boolean backgroundEnabled;
	private ImageView backImageView;
	/**
	 * Set by a picker button and cleared on ACTION_UP; while true, drags over the wallpaper
	 * preview sample the foreground color, and foregroundPixel keeps the last sampled ARGB value.
	 */
	private boolean foregroundPicking;
	private int foregroundPixel;
	/**
	 * Same role as the foreground pair, for sampling the background color.
	 */
	private boolean backPicking;
	private int backPixel;

	/**
	 * Each setting is written with its own editor and apply() under a name plus the widget id,
	 * e.g. hue_42 and hue_b_42 for widget 42; the broadcast and the result follow the writes, in
	 * that order, before the activity closes.
	 */
	private View.OnClickListener saveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// It is the responsibility of the configuration activity to update the app widget
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
			preferences.edit().putInt("hue_" + appWidgetId, hue).apply();
			preferences.edit().putInt("contrast_" + appWidgetId, contrast).apply();
			preferences.edit().putInt("satur_" + appWidgetId, saturation).apply();
			preferences.edit().putInt("opac_" + appWidgetId, opacity).apply();
			preferences.edit().putInt("hue_b_" + appWidgetId, backHue).apply();
			preferences.edit().putInt("contrast_b_" + appWidgetId, backContrast).apply();
			preferences.edit().putInt("satur_b_" + appWidgetId, backSaturation).apply();
			preferences.edit().putInt("opac_b_" + appWidgetId, backOpacity).apply();
			saveBackgroundFlag(getApplication(), appWidgetId, backgroundEnabled);

			// Sent after the writes; apply() commits to the in-memory preferences at once and to
			// disk later, so the new values are already readable in this process when the update
			// goes out.
			notifyWidgetUpdate();

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// RESULT_OK with the same id tells the widget host to keep the placed widget.
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// Set the result to CANCELED.  This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // НЕТ ЗАГОЛОВКА АКТИВНОСТИ

		setContentView(R.layout.wheel_clock_configure);
		findViewById(R.id.add_button).setOnClickListener(saveListener);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// Without extras the id stays invalid and the check below closes the screen, leaving
			// the RESULT_CANCELED set earlier.
			appWidgetId = extras.getInt(
			  AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If this activity was started with an intent without an app widget ID, finish with an error.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
			return;
		}
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// Builds the banner request with the listed devices registered as test devices; the banner
		// is hidden while picking and shown again afterwards.
		AdRequest adRequest = new AdRequest.Builder()
																						 .addTestDevice("7AC518F33F6DEA6F5FBCFA8E0BAC8778")
																						 .addTestDevice("44CAD3CD4A6FA31F8FA05EE1CEF1F145")
																						 .addTestDevice("AA05908A8C689F8E1436713AA8542E1B")
																						 .build();
		mAdView.loadAd(adRequest);
		// Background controls start disabled and are set to the stored flag further down, after
		// their seek bars have been initialised.
		findViewById(R.id.sb_hue_back).setEnabled(false);
		findViewById(R.id.sb_value_back).setEnabled(false);
		findViewById(R.id.sb_satur_back).setEnabled(false);
		findViewById(R.id.sb_opac_back).setEnabled(false);
		findViewById(R.id.textView15).setEnabled(false);
		findViewById(R.id.textView16).setEnabled(false);
		findViewById(R.id.textView17).setEnabled(false);
		findViewById(R.id.textView18).setEnabled(false);
		findViewById(R.id.ib_back_pick).setEnabled(false);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults for a widget never saved are hue 0, contrast 10, saturation 10 and opacity 255,
		// which applyColorFilters turns into fully opaque pure red (0 degrees, saturation 1.0,
		// value 1.0).
		hue = preferences.getInt(("hue_" + appWidgetId), 0);
		SeekBar sb_hue = (SeekBar) findViewById(R.id.sb_hue);
		sb_hue.setMax(100);
		// The listener is attached only after setProgress, so loading does not re-tint here; the
		// applyColorFilters call at the end of onCreate does that once all fields are loaded.
		sb_hue.setProgress(hue);
		sb_hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				// Stores the new value and re-tints both previews from the current fields; user
				// drags and programmatic setProgress calls, such as the picker's, both arrive
				// here.
				hue = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		contrast = preferences.getInt(("contrast_" + appWidgetId), 10);
		SeekBar sb_contrast = (SeekBar) findViewById(R.id.sb_value);
		sb_contrast.setMax(10);
		sb_contrast.setProgress(contrast);
		sb_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				contrast = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
		saturation = preferences.getInt(("satur_" + appWidgetId), 10);
		SeekBar sb_satur = (SeekBar) findViewById(R.id.sb_satur);
		sb_satur.setMax(10);
		sb_satur.setProgress(saturation);
		sb_satur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				saturation = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		opacity = preferences.getInt(("opac_" + appWidgetId), 255);
		SeekBar sb_opac = (SeekBar) findViewById(R.id.sb_opac);
		sb_opac.setMax(255);
		sb_opac.setProgress(opacity);
		sb_opac.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				opacity = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		// Loads the background values and binds their seek bars in the same way; like every key
		// lookup here, it needs appWidgetId to be set already.
		initBackSeekBars();
		// Wires the two picker buttons; they only set flags and resize the layout, while the
		// sampling happens in the touch listener attached below.
		setupPickerButtons();

		final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_background);
		backgroundEnabled = loadBackgroundFlag(this, appWidgetId);

		findViewById(R.id.sb_hue_back).setEnabled(backgroundEnabled);
		findViewById(R.id.sb_value_back).setEnabled(backgroundEnabled);
		findViewById(R.id.sb_satur_back).setEnabled(backgroundEnabled);
		findViewById(R.id.sb_opac_back).setEnabled(backgroundEnabled);
		findViewById(R.id.textView15).setEnabled(backgroundEnabled);
		findViewById(R.id.textView16).setEnabled(backgroundEnabled);
		findViewById(R.id.textView17).setEnabled(backgroundEnabled);
		findViewById(R.id.textView18).setEnabled(backgroundEnabled);
		findViewById(R.id.ib_back_pick).setEnabled(backgroundEnabled);
		// The checked state is set before the listener is attached, so this initial value does not
		// run it; the branch below does the same image update by hand.
		checkBox.setChecked(backgroundEnabled);
		if (backgroundEnabled)
		{
			((ImageView) findViewById(R.id.iv_sert)).setImageResource(R.drawable.back);
		}
		else
		{
			((ImageView) findViewById(R.id.iv_sert)).setImageResource(0);
		}
		// Toggling enables or disables all background controls together and shows the back
		// drawable in iv_sert or clears it with resource 0; nothing is saved until the add button
		// is pressed.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				/** Изменить фон на прозрачный при !isChecked */
				backgroundEnabled = isChecked;
				findViewById(R.id.sb_hue_back).setEnabled(isChecked);
				findViewById(R.id.sb_value_back).setEnabled(isChecked);
				findViewById(R.id.sb_satur_back).setEnabled(isChecked);
				findViewById(R.id.sb_opac_back).setEnabled(isChecked);
				findViewById(R.id.textView15).setEnabled(isChecked);
				findViewById(R.id.textView16).setEnabled(isChecked);
				findViewById(R.id.textView17).setEnabled(isChecked);
				findViewById(R.id.textView18).setEnabled(isChecked);
				findViewById(R.id.ib_back_pick).setEnabled(isChecked);
				if (isChecked)
				{
					((ImageView) findViewById(R.id.iv_sert)).setImageResource(R.drawable.back);
				}
				else
				{
					((ImageView) findViewById(R.id.iv_sert)).setImageResource(0);
				}
			}
		});

		// The preview is the wallpaper cut to the visible window frame; shift is the frame's
		// bottom edge (top plus height), so the crop also covers the area above the frame.
		Drawable d = WallpaperManager.getInstance(this).getDrawable();
		Rect rect = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int top = rect.top;
		int shift = top+rect.height();
		int width = rect.width();

		Bitmap bm = null;
		// Only a BitmapDrawable wallpaper yields pixels; any other drawable leaves bm null, and
		// then no preview image or picker touch handling is set up.
		if (d instanceof BitmapDrawable)
		{
			BitmapDrawable bd = (BitmapDrawable) d;
			if (bd.getBitmap() != null)
			{
				bm = bd.getBitmap();
			}
		}

		// The wallpaper must be at least as large as the crop in both dimensions, so createBitmap
		// below stays within its bounds.
		if (bm != null && bm.getWidth() >= width && bm.getHeight() >= shift)
		{

			Bitmap crop = null;
			// A landscape or square wallpaper is centred horizontally and cut from the top: a 1440
			// px wide bitmap with width 1080 starts at x = 180. A portrait one is centred
			// vertically from x = 0: height 2560 with shift 1920 starts at y = 320.
			if (bm != null && bm.getWidth() >= bm.getHeight())
			{
				crop = Bitmap.createBitmap(
				  bm,
						Math.abs(bm.getWidth() - width) / 2,
				  0,
						width,
				  shift
				);
			}
			else if (bm != null && bm.getWidth() < bm.getHeight())
			{
				crop = Bitmap.createBitmap(
				  bm,
				  0,
						Math.abs(bm.getHeight() - shift) / 2,
						width,
				  shift
				);

			}

			backImageView = ((ImageView) findViewById(R.id.iv_back));
			backImageView.setImageBitmap(crop);
			// Pixels are sampled only while a picker flag is set; returning true consumes every
			// event, so ACTION_MOVE and ACTION_UP keep arriving for the gesture.
			backImageView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Извлечь данные из события
					final int pointerIndex = event.getActionIndex();
					final int action = MotionEventCompat.getActionMasked(event);
					event.getPointerId(pointerIndex);
					ImageView imageView = (ImageView) v;
					// The bitmap is read back from the view's drawable, which is the crop set
					// above.
					Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
					switch (action)
					{
						case MotionEvent.ACTION_MOVE:
							if (foregroundPicking)
							{
								float x, y;
								x = event.getRawX();
								y = event.getRawY();
								// Only positions inside the view's width and height are sampled.
								if (x >= 0 && x < v.getWidth()
								  && y >= 0 && y < v.getHeight()
								  )
								{
									// Screen position is scaled to bitmap pixels by the
									// bitmap-to-view ratio: with a 540 px wide view over a 1080 px
									// bitmap, x = 100 maps to pixel 200.
									int pixelX = (int) (x * ((double) bitmap.getWidth() / v.getWidth()));
									int pixelY = (int) (y * ((double) bitmap.getHeight() / v.getHeight()));
									foregroundPixel = bitmap.getPixel(pixelX, pixelY);
									float[] hsvColor = {0.0F, 1.0F, 1.0f};
									Color.colorToHSV(foregroundPixel, hsvColor);
									// HSV is mapped back to the seek bar scales with truncation:
									// 180 degrees gives hue 50, saturation 0.57 gives 5, value
									// 0.99 gives 9.
									hue = (int) ((hsvColor[0] * 100) / 360);
									saturation = (int) ((hsvColor[1] * 10));
									contrast = (int) ((hsvColor[2] * 10));
									((SeekBar) findViewById(R.id.sb_hue)).setProgress(hue);
									((SeekBar) findViewById(R.id.sb_value)).setProgress(contrast);
									((SeekBar) findViewById(R.id.sb_satur)).setProgress(saturation);
									// The setProgress calls above may already have re-tinted from
									// the truncated values; this call then tints the clock with
									// the exact sampled pixel instead, leaving opacity unchanged.
									applyColorFilters(true, foregroundPixel, false, 0);
								}
							}
							// Same sampling for the background fields; both blocks run for the
							// same event if both flags are set.
							if (backPicking)
							{
								float x, y;
								x = event.getRawX();
								y = event.getRawY();
								if (x >= 0 && x < v.getWidth()
								  && y >= 0 && y < v.getHeight())
								{
									int pixelX = (int) (x * ((double) bitmap.getWidth() / v.getWidth()));
									int pixelY = (int) (y * ((double) bitmap.getHeight() / v.getHeight()));
									backPixel = bitmap.getPixel(pixelX, pixelY);
									float[] hsvColor = {0.0F, 1.0F, 1.0f};
									Color.colorToHSV(backPixel, hsvColor);
									backHue = (int) ((hsvColor[0] * 100) / 360);
									backSaturation = (int) ((hsvColor[1] * 10));
									backContrast = (int) ((hsvColor[2] * 10));
									((SeekBar) findViewById(R.id.sb_hue_back)).setProgress(backHue);
									((SeekBar) findViewById(R.id.sb_value_back)).setProgress(backContrast);
									((SeekBar) findViewById(R.id.sb_satur_back)).setProgress(backSaturation);
									applyColorFilters(false, 0, true, backPixel);
								}
							}
							break;
						case MotionEvent.ACTION_UP:
							// Lifting the finger ends either pick and undoes what the picker
							// button did: sv_back returns to a fixed height, the fullscreen flag
							// is cleared and the banner is shown again.
							foregroundPicking = false;
							backPicking = false;
							ViewGroup.LayoutParams layoutParams = findViewById(R.id.sv_back).getLayoutParams();
							// 230 dp in pixels: density 3.0 gives 690 px, density 1.5 gives 345 px.
							layoutParams.height = (int) (getResources().getDisplayMetrics().density * 230);
							findViewById(R.id.sv_back).setLayoutParams(layoutParams);

							WindowManager.LayoutParams attributes = getWindow().getAttributes();
							attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							getWindow().setAttributes(attributes);
							findViewById(R.id.adView).setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
					return true;
				}
			});
		}
		// Initial tint from the loaded values; it runs whether or not a wallpaper preview was
		// built.
		applyColorFilters(false, 0, false, 0);

	}

	/**
	 * Builds two color matrices that scale the red, green and blue channels of each preview image
	 * by the chosen color's components and keep alpha: for foreground red (255, 0, 0) the diagonal
	 * is 1, 0, 0, so a white clock pixel becomes red and a black one stays black. A true flag uses
	 * the given ARGB color as is instead of the one derived from the HSV fields, which is how the
	 * picker applies an exact pixel. Opacity is then applied as image alpha to iv_clock and
	 * iv_sert.
	 */
	private void applyColorFilters(boolean isChangeForeColor, int foreColor, boolean isChangeBackColor, int backColor)
	{
		float[] hsv = new float[]{0, 1, 1};
		// Seek bar scales to HSV: hue 25 of 100 is 90 degrees, and saturation 5 of 10 is 0.5.
		hsv[0] = 360 * hue / 100.0f;
		hsv[1] = saturation * 1.0f / 10;
		hsv[2] = contrast * 1.0f / 10;
		if (!isChangeForeColor)
		{
			foreColor = Color.HSVToColor(hsv);
		}
		float[] src = {
		  Color.red(foreColor) / 255f, 0, 0, 0, 0,
		  0, Color.green(foreColor) / 255f, 0, 0, 0,
		  0, 0, Color.blue(foreColor) / 255f, 0, 0,
		  0, 0, 0, 1, 0};
		ColorMatrix colorA1 = new ColorMatrix();
		colorA1.setSaturation(0);
		colorA1.set(src);

		float[] hsv2 = new float[]{0, 1, 1};
		// The background default hue of 70 gives 252 degrees.
		hsv2[0] = 360 * backHue / 100.0f;
		hsv2[1] = backSaturation * 1.0f / 10;
		hsv2[2] = backContrast * 1.0f / 10;
		if (!isChangeBackColor)
		{
			backColor = Color.HSVToColor(hsv2);
		}
		float[] src2 = {
		  Color.red(backColor) / 255f, 0, 0, 0, 0,
		  0, Color.green(backColor) / 255f, 0, 0, 0,
		  0, 0, Color.blue(backColor) / 255f, 0, 0,
		  0, 0, 0, 1, 0};
		ColorMatrix colorA2 = new ColorMatrix();
		colorA2.setSaturation(0);
		colorA2.set(src2);

		ColorMatrixColorFilter colorFilter1 = new ColorMatrixColorFilter(colorA1);
		ColorMatrixColorFilter colorFilter2 = new ColorMatrixColorFilter(colorA2);
		((ImageView) findViewById(R.id.iv_sert)).setColorFilter(colorFilter2);
		// setImageAlpha needs API 16, above ICE_CREAM_SANDWICH_MR1; older versions use
		// setAlpha(int), which takes the same 0 to 255 range.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			((ImageView) findViewById(R.id.iv_sert)).setImageAlpha(backOpacity);
		}
		else
		{
			((ImageView) findViewById(R.id.iv_sert)).setAlpha(backOpacity);
		}

		((ImageView) findViewById(R.id.iv_clock)).setColorFilter(colorFilter1);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			((ImageView) findViewById(R.id.iv_clock)).setImageAlpha(opacity);
		}
		else
		{
			((ImageView) findViewById(R.id.iv_clock)).setAlpha(opacity);
		}
		findViewById(R.id.iv_clock).invalidate();
	}

	/**
	 * Returns false for a widget that was never saved, so the background starts off.
	 */
	private static boolean loadBackgroundFlag(Context context, int appWidgetId)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("back_" + appWidgetId, false);
	}

	/**
	 * Background counterpart of the foreground setup in onCreate, with defaults hue 70, contrast
	 * 5, saturation 5 and opacity 127 (about half transparent); each seek bar updates its field
	 * and re-tints both previews.
	 */
	private void initBackSeekBars()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		backHue = preferences.getInt(("hue_b_" + appWidgetId), 70);
		SeekBar sb_hue = (SeekBar) findViewById(R.id.sb_hue_back);
		sb_hue.setMax(100);
		sb_hue.setProgress(backHue);
		sb_hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				backHue = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		backContrast = preferences.getInt(("contrast_b_" + appWidgetId), 5);
		SeekBar sb_contrast = (SeekBar) findViewById(R.id.sb_value_back);
		sb_contrast.setMax(10);
		sb_contrast.setProgress(backContrast);
		sb_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				backContrast = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		backSaturation = preferences.getInt(("satur_b_" + appWidgetId), 5);
		SeekBar sb_satur = (SeekBar) findViewById(R.id.sb_satur_back);
		sb_satur.setMax(10);
		sb_satur.setProgress(backSaturation);
		sb_satur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				backSaturation = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		backOpacity = preferences.getInt(("opac_b_" + appWidgetId), 127);
		SeekBar sb_opac = (SeekBar) findViewById(R.id.sb_opac_back);
		sb_opac.setMax(255);
		sb_opac.setProgress(backOpacity);
		sb_opac.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				backOpacity = i;
				applyColorFilters(false, 0, false, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});
	}

	/**
	 * Writes the flag under back_ plus the widget id, the same key loadBackgroundFlag reads.
	 */
	private static void saveBackgroundFlag(Context context, int appWidgetId, boolean backgroundEnabled)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("back_" + appWidgetId, backgroundEnabled);
		prefsEditor.apply();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Both buttons prepare the screen for picking in the same way and differ only in which flag
	 * they set; sampling waits for ACTION_MOVE in the preview's touch listener, which exists only
	 * when a wallpaper bitmap was loaded.
	 */
	private void setupPickerButtons()
	{
		findViewById(R.id.ib_font_pick).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				foregroundPicking = true;
				/** Устанавливаем возможность размещения activity на весь экран */
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attributes);

				Rect rect = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int top = rect.top;

				/** Устанавливаем высоту picker'a на высоту экрана устройства */
				ViewGroup.LayoutParams layoutParams = findViewById(R.id.sv_back).getLayoutParams();
				// Top plus height is the frame's bottom edge, the same size the wallpaper crop
				// used, so the picker area matches the preview image.
				layoutParams.height = top+rect.height();
				findViewById(R.id.sv_back).setLayoutParams(layoutParams);

				/**
				 *
				 * Самое главное, что activity должна находиться над баннером рекламы => спрячем на это время баннер.
				 * */
				findViewById(R.id.adView).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.ib_back_pick).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backPicking = true;
				/** Устанавливаем возможность размещения activity на весь экран */
				WindowManager.LayoutParams attributes = getWindow().getAttributes();
				attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attributes);

				Rect rect = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int top = rect.top;

				/** Устанавливаем высоту picker'a на высоту экрана устройства */
				ViewGroup.LayoutParams layoutParams = findViewById(R.id.sv_back).getLayoutParams();
				layoutParams.height = top+rect.height();
				findViewById(R.id.sv_back).setLayoutParams(layoutParams);

				/**
				 *
				 * Самое главное, что activity должна находиться над баннером рекламы => спрячем на это время баннер.
				 * */
				findViewById(R.id.adView).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to WheelClock carrying a one-element id
	 * array, so the provider is asked to update only this widget.
	 */
	private void notifyWidgetUpdate()
	{
		Intent intent = new Intent(this, WheelClock.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = new int[]{appWidgetId};
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

		sendBroadcast(intent);
	}


}
