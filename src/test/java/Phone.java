import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts ArkaMidlet the way the phone does, in MicroEmulator without a window, and
 * reaches the private state that the screens keep.
 */
final class Phone {
    /** Starts a new ArkaMidlet and waits until it shows its first screen. */
    static ArkaMidlet start() throws InterruptedException {
        // A MIDlet left over from an earlier start must not be taken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        new Thread(new Runnable() {
            public void run() {
                // Runs on its own thread so this one can poll for the started MIDlet.
                Headless.main(new String[] {"--appclassloader", "system", "ArkaMidlet"});
            }
        }).start();
        // At most 200 × 50 ms, ten seconds.
        for (int i = 0; i < 200; i++) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            // Only a MIDlet that already shows a screen counts as started.
            if (current != before && current instanceof ArkaMidlet && shown((ArkaMidlet) current) != null) {
                return (ArkaMidlet) current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("ArkaMidlet did not start");
    }

    static Displayable shown(ArkaMidlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the phone shows a screen of the given class, as setCurrent is not immediate. */
    static Displayable await(ArkaMidlet midlet, Class<?> screen) throws InterruptedException {
        // On timeout it still returns whatever is shown, so callers check the type themselves.
        for (int i = 0; i < 100 && !screen.isInstance(shown(midlet)); i++) {
            Thread.sleep(50);
        }
        return shown(midlet);
    }

    /** Clears a screen's running flag and lets its thread finish the frame it is in. */
    static void stop(Object screen) throws Exception {
        set(screen, "running", Boolean.FALSE);
        Thread.sleep(100);
    }

    static Object get(Object target, String name) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void call(Object target, String name, Object... args) throws Exception {
        // Takes the first method of that name; overloads are not told apart, so args must fit it.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                // Exceptions thrown by the method come out wrapped in InvocationTargetException.
                method.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
