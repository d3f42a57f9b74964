/*
 * Holds one camera orientation as three mutable floats, each starting at 0, with no conversion or
 * range checking, so each getter returns whatever its setter last received.
 */
package jp.co.jaltavik.arwalker2.ui.spot.airtag;

/**
 * カメラ座標(カメラの向き)<br>
 * Azimuth, pitch and roll in radians, as SensorManager.getOrientation gives them (see SensorData).
 */
public class CameraCoordinates {
    /** 方位角 */
    private float azimuth = 0f;
    /** 傾斜角 */
    private float pitch = 0f;
    /** 回転角 */
    private float roll = 0f;

    public CameraCoordinates() {
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }
}
