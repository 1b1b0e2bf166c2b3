/*
 * Ties a Dialog to its host Activity's lifecycle so the dialog is dismissed when the Activity is
 * destroyed. The static bind method registers a private observer that holds the dialog, and that
 * observer acts on the ON_DESTROY event.
 */
package test.liruimin.utils.permission;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public final class WindowLifecycleManager {
    
    /**
     * 绑定Dialog生命周期管理
     */
    public static void bindDialogLifecycle(@NonNull Activity activity, @NonNull Dialog dialog) {
        // Activities that are not a LifecycleOwner get no observer, so their dialogs are left as
        // they are.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DialogLifecycleObserver(dialog));
        }
    }
    
    private static class DialogLifecycleObserver implements LifecycleObserver {
        private final Dialog dialog;
        
        DialogLifecycleObserver(@NonNull Dialog dialog) {
            this.dialog = dialog;
        }
        
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {
        }
        
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy() {
            // Only a dialog that is still showing is dismissed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
