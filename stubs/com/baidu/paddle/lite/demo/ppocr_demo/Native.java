// Plain stand-in for the Paddle-Lite PP-OCR JNI wrapper (com.baidu.paddle.lite.demo.ppocr_demo, not served: demo
// code plus native libraries; an OCR engine is not rebuilt): there is no native OCR library, so init fails and
// the caller reports OCR as unavailable.
package com.baidu.paddle.lite.demo.ppocr_demo;

import android.content.Context;

public class Native {

    public boolean init(Context context, String detModelPath, String clsModelPath, String recModelPath,
                        String configPath, String labelPath, int cpuThreadNum, String cpuPowerMode) {
        return false;
    }

    public String processImage(String imagePath, int mode) {
        throw new IllegalStateException("PaddleOCR native library is not available");
    }

    public void release() {
    }
}
