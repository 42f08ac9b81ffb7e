// Stands in for AndroidX View Binding's interface (androidx.viewbinding.ViewBinding, from the
// androidx.databinding:viewbinding AAR on Google's Maven, not served here): a binding's root view.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
