/*
 * Turns accelerometer and magnetometer readings into a compass heading and rotates views to match.
 * start registers this listener for both sensors and stop removes it. Each event low-pass filters
 * its sensor's values into mGravity or mGeomagnetic; magnetic events also report the field
 * magnitude and a roll pair to the EditText callback and decide whether the needle rotates. Every
 * event then rebuilds the orientation, smooths the azimuth in degrees, passes a rounded 0 to 359
 * heading to changeCoordinate and calls adjustArrow.
 */
package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class SensorListenerMaps implements SensorEventListener {
	private Sensor gsensor, msensor;
	private SensorManager sensorManager;
	private float[] mGravity = new float[3]; // Gia tri gia toc trong truc x-y-z
	private float[] mGeomagnetic = new float[3];// Gia tri ca cam bien tu truong

	private Context mContext;

	private int mCount;

	public ImageView arrowView = null;
	public View loTvAzumi;

	// so do toa do
	private float azimuth = 0f;
	/**
	 * Angle the last rotation animation ended at; the next one starts from here.
	 */
	private float currectAzimuth = 0;
	public ImageView ivNeedle = null;
	private boolean isVisibleNedle;
	private EditText mEditText;

	public SensorListenerMaps(Context context, EditText eText) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// If either sensor is absent, the shared Constant.IS_SENSOR flag is set to false.
		if (gsensor == null || msensor == null) {
			Constant.IS_SENSOR = false;
		}
		mEditText = eText;
	}

	private float[] inclinationMatrix = new float[16];
	private final float mMData[] = new float[3];
	private final float mOrientation[] = new float[3];
	private float[] rotationMatrix = new float[16];

	public void start() {
		sensorManager.registerListener(this, gsensor,
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, msensor,
				SensorManager.SENSOR_DELAY_GAME);

	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	Float rawAzimuth = 0f;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each filtered component keeps 97% of its old value and takes 3% of the reading: from 0
		// with a reading of 9.8 it becomes 0.294, so the zero-filled arrays settle over many
		// events.
		final float alpha = 0.97f;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
			mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
			mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha)
					* event.values[0];
			mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha)
					* event.values[1];
			mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha)
					* event.values[2];

			// Magnitude uses the raw reading, not the filtered one; a reading of (30, 40, 0) gives
			// 50.
			double magX = event.values[0];
			double magY = event.values[1];
			double magZ = event.values[2];
			double xSquared = magX * magX;
			double xySquared = magY * magY + xSquared;
			double mag = Math.sqrt(magZ * magZ + xySquared); // co ban la pitagore
			mEditText.updateMagnetic(mag);
			if (mag >= 10 || mag <= -10) {
				ivNeedle.clearAnimation();
			}

			if (xySquared >= -70) {
				isVisibleNedle = false;
				ivNeedle.clearAnimation();
				mEditText.updateRoll(xSquared, xySquared);
			} else {
				if (xySquared <= -105) {
					mEditText.updateRoll(xSquared, xySquared);
					isVisibleNedle = false;
					ivNeedle.clearAnimation();
				} else {
					isVisibleNedle = true;
				}
			}
		}

		if (inclinationMatrix != null && rotationMatrix != null) {

			float R[] = new float[9];
			float inclination[] = new float[9];
			// getRotationMatrix returns false when the vectors cannot give an orientation, such as
			// while the filtered gravity is still near zero; the heading is then left unchanged.
			if (SensorManager.getRotationMatrix(R, inclination, mGravity,
					mGeomagnetic)) {
				float orientation[] = new float[3];

				SensorManager.getOrientation(R, orientation);

				rawAzimuth = orientation[0]; // have a value between -pi an pi.
				// Radians to degrees: an azimuth of pi/2 becomes about 90.
				float nAzimuth = rawAzimuth * 360;
				float PI = 3.14159f;
				nAzimuth = nAzimuth / (2 * PI);
				azimuth = smoothAzimuth(nAzimuth, azimuth);// quan trong ve toi
															// uu gia tri azimuth
				int degree = Math.round(360 + azimuth) % 360;
				mEditText.changeCoordinate(degree);
				adjustArrow();
			}
		}
	}

	/**
	 * Moves 5% of the way from the old azimuth to the new one: old 10 and new 30 give 11. A gap
	 * over 150 degrees is taken as crossing the ±180 line and stepped the short way around, so old
	 * 170 and new -170 give 170 + 20 * 0.05 = 171 rather than swinging back through 0.
	 */
	protected float smoothAzimuth(float nAzimuth, float azimuth2) {
		float smooth = 0.05f;
		float deltaAzi = nAzimuth - azimuth2;
		if (Math.abs(deltaAzi) > 150)
			if (nAzimuth > 0)
				return wrap(azimuth2 - (azimuth2 + 180 + (180 - nAzimuth)) * smooth);
			else
				return wrap(azimuth2 + (nAzimuth + 180 + (180 - azimuth2)) * smooth);
		return azimuth2 + deltaAzi * smooth;
	}

	// back into -180..180, where the next call's wrap test expects it
	private static float wrap(float azimuth) {
		return azimuth > 180 ? azimuth - 360 : azimuth <= -180 ? azimuth + 360 : azimuth;
	}

	private void adjustArrow() {
		if (arrowView == null) {
			return;
		}
		// Views are rotated about their centre by the negated heading, from the previous angle to
		// the new one.
		Animation arrowAnimation = new RotateAnimation(-currectAzimuth, -azimuth,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		arrowAnimation.setDuration(500); // 500ms tu animation
		arrowAnimation.setRepeatCount(0); // khong repeat
		// fillAfter keeps the final rotation after the animation ends instead of snapping back.
		arrowAnimation.setFillAfter(true);

		arrowView.startAnimation(arrowAnimation);
		if (loTvAzumi != null) {
			Animation labelAnimation = new RotateAnimation(-currectAzimuth, -azimuth,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			labelAnimation.setDuration(500); // 500ms tu animation
			labelAnimation.setRepeatCount(0); // khong repeat
			labelAnimation.setFillAfter(true);

			loTvAzumi.startAnimation(labelAnimation);
		}

		if (isVisibleNedle) {
			if (ivNeedle != null) {
				Animation needleAnimation = new RotateAnimation(-currectAzimuth, -azimuth,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// The needle animates in 200 ms, faster than the 500 ms used for the arrow and
				// label.
				needleAnimation.setDuration(200);
				needleAnimation.setRepeatCount(0);
				needleAnimation.setFillAfter(true);
				ivNeedle.startAnimation(needleAnimation);
			}
		}
		// Saved so the next animation starts exactly where this one ends.
		currectAzimuth = azimuth;
	}

	/**
	 * Callback receiving the heading, field magnitude and roll values; a nested interface,
	 * separate from Android's widget of the same name.
	 */
	public interface EditText {
		public void changeCoordinate(float degree);

		public void updateMagnetic(double magnitude);

		public void updateRoll(double roll, double pitch);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Smoothed heading in degrees, roughly -180..180 and not rounded, unlike the value given to
	 * changeCoordinate.
	 */
	public float getAzimuth() {
		return azimuth;
	}

}
