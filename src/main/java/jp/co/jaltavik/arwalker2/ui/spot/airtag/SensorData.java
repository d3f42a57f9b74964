/*
 * Smooths accelerometer and magnetometer readings and turns them into camera azimuth, pitch and
 * roll. Callers feed raw samples to updateAccelerometer and updateMagneticField, then call
 * updateCameraCoordinates. That method builds a rotation matrix from the filtered vectors, remaps
 * the axes for the current screen orientation, and stores a new CameraCoordinates object for
 * getCameraCoordinates. getCameraCoordinates returns null until updateCameraCoordinates has run
 * once.
 */
package jp.co.jaltavik.arwalker2.ui.spot.airtag;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;

/**
 * センサーデータクラス
 */
public class SensorData {
    // 出力
    private CameraCoordinates mCameraCoordinates = null;

    private static final int VECTOR_SIZE = 9; // マトリックスサイズ
    /**
     * DATA_X, DATA_Y and DATA_Z are 0, 1 and 2. They serve both as vector component indices and as
     * the azimuth, pitch and roll positions in getOrientation's output.
     */
    private final int X = SensorManager.DATA_X;
    private final int Y = SensorManager.DATA_Y;
    private final int Z = SensorManager.DATA_Z;
    private final int AZIMUTH = SensorManager.DATA_X;
    private final int PITCH = SensorManager.DATA_Y;
    private final int ROLL = SensorManager.DATA_Z;
    private static final String TAG = SensorData.class.getSimpleName();

    /**
     * Both filters start at zero, so early readings are pulled toward zero until the filter
     * settles.
     */
    private float[] mAccelLPF = {0f, 0f, 0f};
    private float[] mMagneLPF = {0f, 0f, 0f};
    /**
     * Each update moves the filtered value 7.5% toward the new sample. Example: starting at 0 with
     * samples of 9.8, the value is 0.735 after one update and about 5.3 after ten, since 9.8 × (1
     * − 0.925^10).
     */
    private final float FILTER_VALUE = 0.075f;

    public CameraCoordinates getCameraCoordinates() {
        return mCameraCoordinates;
    }

    public void updateAccelerometer(float[] values) {
        // ローパスフィルターをかける
        mAccelLPF[X] = (values[X] * FILTER_VALUE) + (mAccelLPF[X] * (1 - FILTER_VALUE));
        mAccelLPF[Y] = (values[Y] * FILTER_VALUE) + (mAccelLPF[Y] * (1 - FILTER_VALUE));
        mAccelLPF[Z] = (values[Z] * FILTER_VALUE) + (mAccelLPF[Z] * (1 - FILTER_VALUE));
    }

    public void updateMagneticField(float[] values) {
        // ローパスフィルターをかける
        mMagneLPF[X] = (values[X] * FILTER_VALUE) + (mMagneLPF[X] * (1 - FILTER_VALUE));
        mMagneLPF[Y] = (values[Y] * FILTER_VALUE) + (mMagneLPF[Y] * (1 - FILTER_VALUE));
        mMagneLPF[Z] = (values[Z] * FILTER_VALUE) + (mMagneLPF[Z] * (1 - FILTER_VALUE));
    }

    public void updateCameraCoordinates(Context context) {
        CameraCoordinates result = new CameraCoordinates();
        float[] inR = new float[VECTOR_SIZE];
        float[] inI = new float[VECTOR_SIZE];
        float[] outR = new float[VECTOR_SIZE];
        Configuration config = context.getResources().getConfiguration();
        int orientation = config.orientation;

        // 加速度センサーと磁気センサーから回転行列を取得
        if (SensorManager.getRotationMatrix(inR, inI, mAccelLPF, mMagneLPF)) {
            // 縦横画面ロジック
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);
            } else {
                SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
            }
        }
        // 方位角、傾斜角、回転角
        float camera_orientation[] = new float[3];
        // If getRotationMatrix returns false, for example while the filters are still near zero,
        // outR stays all zeros. The angles stored below then do not come from the sensors.
        SensorManager.getOrientation(outR, camera_orientation);
        result.setAzimuth(camera_orientation[AZIMUTH]);
        result.setPitch(camera_orientation[PITCH]);
        result.setRoll(camera_orientation[ROLL]);
        // ここで結果をセットする
        mCameraCoordinates = result;
    }
}
