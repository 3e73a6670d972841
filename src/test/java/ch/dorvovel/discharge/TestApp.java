package ch.dorvovel.discharge;

import ch.dorvovel.discharge.util.TestCredits;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric makes a new App for each test in the same JVM, while App keeps the current user,
 * organization, site and measurement in static fields, EventBus keeps its default
 * instance in a static field that App installs once, the native stand-in keeps its credits, and
 * ButterKnife's click debouncing waits, in a static flag, for a main looper task that a finished
 * test never runs: each test starts as a new process would.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            for (Field field : App.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicksEnabled.setAccessible(true);
            clicksEnabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TestCredits.grant(0);
        super.onCreate();
    }
}
