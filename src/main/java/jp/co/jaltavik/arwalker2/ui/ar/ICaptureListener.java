/*
 * Declares a single callback for requesting a picture capture.
 */
package jp.co.jaltavik.arwalker2.ui.ar;

public interface ICaptureListener {
    void takePicture();
}
