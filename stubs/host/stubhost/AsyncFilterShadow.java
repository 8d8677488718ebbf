/*
 * Part of the host stand-in: Robolectric's own Filter shadow filters and publishes at once, inside
 * filter(). On a device, filter() returns first and the results are published later on the
 * caller's looper; the app relies on that (GridListAdapter's filter runs before the activity sets
 * its content view). This shadow keeps the device's order: it filters, then posts the publishing.
 */
package stubhost;

import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Filter.class)
public class AsyncFilterShadow {

    @RealObject
    private Filter realFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        final Object results = ReflectionHelpers.callInstanceMethod(Filter.class, realFilter,
                "performFiltering", ClassParameter.from(CharSequence.class, constraint));
        final Class<?> resultsClass = ReflectionHelpers.loadClass(Filter.class.getClassLoader(),
                "android.widget.Filter$FilterResults");
        new Handler(Looper.myLooper()).post(() -> {
            ReflectionHelpers.callInstanceMethod(Filter.class, realFilter, "publishResults",
                    ClassParameter.from(CharSequence.class, constraint),
                    ClassParameter.from(resultsClass, results));
            if (listener != null) {
                listener.onFilterComplete(results == null ? -1 : (Integer) ReflectionHelpers.getField(results, "count"));
            }
        });
    }
}
