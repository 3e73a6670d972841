package ch.dorvovel.discharge;

import ch.dorvovel.discharge.util.TestCredits;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new App for each test in the same JVM, while EventBus keeps its default
 * instance in a static field that App installs once, and the native stand-in keeps its credits:
 * each test starts with neither.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TestCredits.grant(0);
        super.onCreate();
    }
}
