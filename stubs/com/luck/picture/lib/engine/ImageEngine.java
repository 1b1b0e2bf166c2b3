// Replacement for PictureSelector's ImageEngine (com.luck.picture.lib, not served): the image loader handed to
// the selector. The replacement selector shows the system image picker, which draws its own thumbnails, so it
// calls no member of the engine.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
