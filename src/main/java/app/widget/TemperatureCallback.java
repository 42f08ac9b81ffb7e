/*
 * Kotlin one-argument function whose mode picks its job. Mode 0 treats target as the temperature
 * adjust view and forwards a Float to the activity's view model. Any other mode renders a
 * collection element as text.
 */
package app.widget;

import app.camera.CameraStateCollector;
import com.welrinix.camera.MainActivity;
import com.welrinix.camera.widget.RoliTemperatureAdjustView;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;

public final class TemperatureCallback implements Function1 {
    public final int mode;
    public final Object target;

    public TemperatureCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        // 0: temperatura manual da view; demais valores: texto de um item de coleção.
        return switch (mode) {
            case 0 -> {
                var view = (RoliTemperatureAdjustView) target;
                float temperature = (Float) p1;
                var listener = view.getListener();
                if (listener != null) {
                    MainActivity activity = ((CameraStateCollector) listener).activity;
                    activity.getViewModel().setManualTemperature(temperature);
                }
                // Returns Unit, as a Kotlin function with no result must.
                yield Unit.INSTANCE;
            }
            // The element is compared by reference with the target collection, so a collection
            // that contains itself prints "(this Collection)" instead of recursing.
            default -> p1 == (AbstractCollection) target ? "(this Collection)" : String.valueOf(p1);
        };
    }
}
