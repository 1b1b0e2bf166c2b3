/*
 * Inherits the library's barcode capture screen unchanged, under its own activity class.
 */
package com.calnozo.call.zone.backup.lan;

import com.journeyapps.barcodescanner.CaptureActivity;

public class PortraitCaptureActivity extends CaptureActivity {
}
