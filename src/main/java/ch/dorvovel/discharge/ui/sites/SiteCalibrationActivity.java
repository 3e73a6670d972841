/*
 * Lets the user type or measure the geometry of four markers (four distances, six weights and four
 * inclinations) and returns it to the caller as one float array. onCreate fills the fields from a
 * markersGeometry extra, or with fixed defaults when that extra is missing, the wrong length or
 * all zeros. onSetGeometryClick checks the fields, converts inclinations from degrees to radians
 * and finishes with the array as its result. A tap on an inclination button starts a worker thread
 * that runs InclinationSampler for about three seconds, then writes the rounded average into the
 * matching field on the UI thread. The orientation sensor is registered in onCreate and onResume,
 * unregistered in onPause and onStop, and released in onDestroy.
 */
package ch.dorvovel.discharge.ui.sites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.util.DeviceOrientationSensor;

import java.util.Arrays;

@SuppressLint("SetTextI18n")
public class SiteCalibrationActivity extends Activity {
	/**
	 * Ids for the pairs 12, 34, 14 and 23, in that order; inclinationFieldIds uses the same order,
	 * so index i in both arrays and in the geometry array refers to the same pair.
	 */
	private int[] distanceFieldIds;
	private int[] inclinationFieldIds;
	private int[][] calibTable;
	/**
	 * These are written by the UI and sampling threads and read by InclinationSampler, hence
	 * volatile. Clearing sampling ends the sampler loop, and averageInclination carries its result
	 * back.
	 */
	private volatile boolean sampling;
	private volatile float averageInclination;
	private float lastValue = 0.0f;
	/**
	 * Set in onCreate; if the constructor throws, it stays null and the exception is only logged.
	 */
	private DeviceOrientationSensor orientationSensor = null;
	/**
	 * Ids for w1 to w6; only w1 to w4 must be filled before the geometry is accepted.
	 */
	private int[] weightFieldIds;
	private String tag = "SiteHelper";
	private Context context = this;

	public SiteCalibrationActivity() {
		distanceFieldIds = new int[4];
		inclinationFieldIds = new int[4];
		sampling = false;
		averageInclination = 0.0f;
		weightFieldIds = new int[6];
		calibTable = null;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.activity_markers_calibration);

		try {
			this.orientationSensor = new DeviceOrientationSensor(this);
			orientationSensor.register();
		} catch (Exception ecx) {
			Log.i(this.tag, ecx.getMessage());
		}

		Button btn = findViewById(R.id.btn_sitecalibration_getinclination12);
		btn.setOnClickListener(inclinationClickListener);
		btn = findViewById(R.id.btn_sitecalibration_getinclination23);
		btn.setOnClickListener(inclinationClickListener);
		btn = findViewById(R.id.btn_sitecalibration_getinclination34);
		btn.setOnClickListener(inclinationClickListener);
		btn = findViewById(R.id.btn_sitecalibration_getinclination14);
		btn.setOnClickListener(inclinationClickListener);
		btn = findViewById(R.id.btn_sitecalibration_setsitegeometry);
		btn.setOnClickListener(setGeometryClickListener);
		btn = findViewById(R.id.btn_sitecalibration_cancel);
		btn.setOnClickListener(cancelClickListener);

		this.distanceFieldIds[0] = R.id.txt_sitecalibration_distance12;
		this.distanceFieldIds[1] = R.id.txt_sitecalibration_distance34;
		this.distanceFieldIds[2] = R.id.txt_sitecalibration_distance14;
		this.distanceFieldIds[3] = R.id.txt_sitecalibration_distance23;
		this.inclinationFieldIds[0] = R.id.txt_sitecalibration_inclination12;
		this.inclinationFieldIds[1] = R.id.txt_sitecalibration_inclination34;
		this.inclinationFieldIds[2] = R.id.txt_sitecalibration_inclination14;
		this.inclinationFieldIds[3] = R.id.txt_sitecalibration_inclination23;
		this.weightFieldIds[0] = R.id.txt_sitecalibration_w1;
		this.weightFieldIds[1] = R.id.txt_sitecalibration_w2;
		this.weightFieldIds[2] = R.id.txt_sitecalibration_w3;
		this.weightFieldIds[3] = R.id.txt_sitecalibration_w4;
		this.weightFieldIds[4] = R.id.txt_sitecalibration_w5;
		this.weightFieldIds[5] = R.id.txt_sitecalibration_w6;

		// Layout of markersGeometry: 4 distances, 6 weights, 4 inclinations (radians)
		Intent intent = getIntent();
		float[] markersGeometry;
		markersGeometry = intent.getFloatArrayExtra("markersGeometry");
		final float[] defaultArray = {0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f};
		boolean arrayIsDefault = Arrays.equals(defaultArray, markersGeometry);
		// Fields are pre-filled only from a full-length array holding some non-zero value;
		// otherwise the defaults below are used.
		if (markersGeometry != null && markersGeometry.length == Site.GEOMETRY && !arrayIsDefault) {
			for (int i = 0; i < 4; i++) {
				EditText distEdit = findViewById(this.distanceFieldIds[i]);
				distEdit.setText(Float.toString(markersGeometry[i]));
				EditText inclEdit = findViewById(this.inclinationFieldIds[i]);
				// radians to degrees, rounded to one decimal
				long round = Math.round(markersGeometry[4 + 6 + i] * 572.9577951308232);
				// The factor is 10 times 180/π, so the rounded product counts tenths of a degree:
				// 0.1 rad gives 57.3, which rounds to 57 and is shown as 5.7.
				inclEdit.setText(Float.toString(round / 10.f));
			}
			// w1 to w6 are filled from the array, so the optional w5 and w6 of a site are kept.
			for (int i = 0; i < 6; i++) {
				EditText weightEdit = findViewById(this.weightFieldIds[i]);
				weightEdit.setText(Float.toString(markersGeometry[4 + i]));
			}
		} else {
			// Defaults: pairs 12 and 34 get 1.0, pairs 14 and 23 get 1.414, and w1 to w4 and all
			// inclinations get 0, while w5 and w6 keep what the layout holds.
			EditText distEdit = findViewById(this.distanceFieldIds[0]);
			distEdit.setText(Float.toString(1.0f));
			distEdit = findViewById(this.distanceFieldIds[1]);
			distEdit.setText(Float.toString(1.0f));
			distEdit = findViewById(this.distanceFieldIds[2]);
			distEdit.setText(Float.toString(1.414f));
			distEdit = findViewById(this.distanceFieldIds[3]);
			distEdit.setText(Float.toString(1.414f));
			for (int i = 0; i < 4; i++) {
				EditText weightEdit = findViewById(this.weightFieldIds[i]);
				weightEdit.setText(Float.toString(0.f)); 
			}
			for (int i = 0; i < 4; i++) {
				EditText inclEdit = findViewById(this.inclinationFieldIds[i]);
				inclEdit.setText(Float.toString(0.f));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationSensor.unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		orientationSensor.register();
	}

	@Override
	protected void onStop() {
		super.onStop();
		orientationSensor.unregister();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orientationSensor.release();
	}

	// Averages the inclination reported by the sensor over three seconds
	private float sampleInclination() throws InterruptedException {
		// The flag is set before the sampler starts, since its loop ends as soon as it finds the
		// flag clear. The wait lasts up to three seconds on this activity's monitor; an interrupt
		// only ends it early and is swallowed.
		final InclinationSampler sampler = new InclinationSampler();
		this.sampling = true;
		sampler.start();
		try {
			synchronized(this) {
				this.wait(3000);
			}
		} catch(InterruptedException e) { }
		// Clearing the flag stops the sampler loop, and join waits until the sampler has written
		// averageInclination, so the value returned is this run's result. It also lets the
		// inclination buttons start a new run.
		this.sampling = false;
		sampler.join();
		return this.averageInclination;
	}

	private View.OnClickListener inclinationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The three seconds of sampling run on a thread of their own, so the screen does not
			// freeze meanwhile. A tap while one runs is ignored.
			if (!sampling) {
				// The flag is also set here on the UI thread, so a second tap that arrives before
				// the worker thread starts is already rejected.
				sampling = true;
				new Thread(() -> onGetInclinationClick(v)).start();
			}
		}
	};

	private View.OnClickListener setGeometryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSetGeometryClick(v);
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCancelClick(v);
		}
	};

	private void onCancelClick(View v) {
		cancel();
	}

	// Text that is no number, such as a lone sign or point, counts as blank too.
	private static boolean isBlank(final EditText field) {
		String text = field.getText().toString();
		try {
			// Any text that Float.parseFloat rejects makes this return true; the checks below run
			// only for text that parsed.
			Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return true;
		}
		return ( (text.equals("")) || (text.length() <= 0) || (text.equals(null)) || (text.trim().length() <= 0) );
	}

	private void onSetGeometryClick(View v) {
		// All four distances, all four inclinations and w1 to w4 must hold numbers; a single blank
		// among them shows a toast and keeps the screen open.
		boolean hasBlanks = false;
		for (int i = 0; i < 4; i++) {
			EditText field = findViewById(this.distanceFieldIds[i]);
			if (isBlank(field))
				hasBlanks = true;
			field = findViewById(this.inclinationFieldIds[i]);
			if (isBlank(field))
				hasBlanks = true;
		}
		for (int i = 0; i < 4; i++) {
			EditText field = findViewById(this.weightFieldIds[i]);
			if (isBlank(field)) {
				hasBlanks = true;
			}
		}
		if (hasBlanks) {
			Toast toast = Toast.makeText(this, R.string.msg_fill_all_fields, Toast.LENGTH_LONG);
			toast.show();
		} else {
			float[] distances = new float[4];
			float[] angles = new float[4];
			float[] weights = new float[6];
			for (int i = 0; i < 4; i++) {
				EditText distEdit = findViewById(this.distanceFieldIds[i]);
				// Every non-blank field parses as a float, as isBlank checks.
				distances[i] = Float.parseFloat(distEdit.getText().toString());
				EditText inclEdit = findViewById(this.inclinationFieldIds[i]);
				// degrees to radians
				angles[i] = (float)(Float.parseFloat(inclEdit.getText().toString()) * 0.017453292519943295);
			}
			for (int i = 0; i < 4; i++) {
				EditText weightEdit = findViewById(this.weightFieldIds[i]);
				weights[i] = Float.parseFloat(weightEdit.getText().toString());
			}
			// the last two weights are optional
			for (int i = 4; i < 6; i++) {
				EditText weightEdit = findViewById(this.weightFieldIds[i]);
				if (isBlank(weightEdit)){
					// A blank w5 or w6 becomes 0.
					weights[i] = 0.0f;
				} else {
					weights[i] = Float.parseFloat(weightEdit.getText().toString());
				}
			}
			// Packs distances at positions 0 to 3, weights at 4 to 9 and radians at 10 to 13, the
			// same layout onCreate reads.
			int p = 0;
			float[] markersGeometry = new float[Site.GEOMETRY];
			System.arraycopy(distances, 0, markersGeometry, p, 4);
			p += 4;
			System.arraycopy(weights, 0, markersGeometry, p, 6);
			p += 6;
			System.arraycopy(angles, 0, markersGeometry, p, 4);

			if (this.calibTable == null) {
				// Built once, as 4 rows of 128 zeros, the first time the geometry is set.
				this.calibTable = new int [4][128];
				for (int m = 0; m < 4; m++) {
					for (int t = 0; t < 128; t++) {
						this.calibTable[m][t] = 0;
					}
				}
			}
			Intent intent = new Intent();
			intent.putExtra("markersGeometry", markersGeometry);
			// The caller receives result code 123 with the array under the markersGeometry key;
			// cancel returns RESULT_CANCELED instead.
			setResult(123, intent);
			finish();
		}
	}

	private void onGetInclinationClick(View v) {
		// Runs on the worker thread started by inclinationClickListener, so the three seconds of
		// sampling block only that thread.
		float inclination = -1.f;
		try {
			inclination = sampleInclination();
		} catch (InterruptedException e) {
			e.printStackTrace();
			inclination = 0.0f;
		}
		// Rounds to two decimals: 12.3456 becomes 1234.56, which rounds to 1235 and is stored as
		// 12.35.
		inclination = Math.round(inclination * 100.0f) / 100.0f;

		EditText field = null;
		int vId = v.getId();
		if (vId == R.id.btn_sitecalibration_getinclination12) {
			field = findViewById(R.id.txt_sitecalibration_inclination12);
		} else if (vId == R.id.btn_sitecalibration_getinclination23) {
			field = findViewById(R.id.txt_sitecalibration_inclination23);
		} else if (vId == R.id.btn_sitecalibration_getinclination34) {
			field = findViewById(R.id.txt_sitecalibration_inclination34);
		} else if (vId == R.id.btn_sitecalibration_getinclination14) {
			field = findViewById(R.id.txt_sitecalibration_inclination14);
		}
		if (field != null) {
			final EditText target = field;
			final float value = inclination;
			// The field is changed on the UI thread, since Android views may only be touched from
			// that thread.
			runOnUiThread(() -> target.setText(Float.toString(value)));
		}
	}

	private void cancel() {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Reads the sensor in a tight loop for as long as sampling is set, sums the angles in degrees,
	 * and publishes their mean through averageInclination when the loop ends.
	 */
	final class InclinationSampler extends Thread {
		private long sampleCount = 0;
		private double sum = 0.0;
		private float[] gravity = {0.0f, 0.0f, 0.0f};
		@Override
		public final void run() {
			while (sampling) {
				this.sampleCount += 1;
				orientationSensor.getNormalizedGravity(gravity);
				// Turns the y component of normalized gravity into an angle of π/2 − acos(y): y =
				// 1 gives π/2, i.e. 90°, and y = 0 gives 0.
				final double angle = Math.PI/2.0 - Math.acos(gravity[1]);
				final double degrees = angle * 57.29577951308232;
				this.sum += degrees;
			}
			// sampleCount grows by one per loop pass, and each pass makes one sensor read, so this
			// is the mean over all readings taken.
			averageInclination = (float)(sum / sampleCount);
		}
	}
}
