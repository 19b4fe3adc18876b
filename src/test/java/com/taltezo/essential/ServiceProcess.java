/*
 * Switches Robolectric's single process into the service-process state and back by writing static
 * fields through reflection, and gives tests two loops that let background threads and the main
 * looper's clock move forward together. Tests call start() before code that depends on the
 * service-process flag and stop() afterwards, so the next test's Application does not find the
 * singletons of the previous one.
 */
package com.taltezo.essential;

import com.cmcm.freevpn.ProcessNameHelper;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.common.kinfoc.KInfocClient;
import com.taltezo.essential.cloud.CloudConfigReader;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: runs the app's service-process start (the part of FreeVPNApplication.onCreate that
 * the ":FreeVPNService_intl" process does) in Robolectric's single process, after clearing the
 * process-wide singletons that an earlier test's Application left behind.
 */
public final class ServiceProcess {

    /**
     * The flag and the cleared statics are written first, so the updateConfig and reload calls
     * that follow see the service-process flag and none of the context, receiver or client
     * instance an earlier test left behind.
     */
    public static void start() throws Exception {
        setStatic(ProcessNameHelper.class, "isServiceProcess", true);
        setStatic(CloudConfigState.class, "context", null);
        setStatic(CloudConfigReader.class, "receiver", null);
        setStatic(KInfocClient.class, "instance", null);
        setStatic(KInfocClient.class, "enabled", false);
        EssentialImpl.getInstance().updateConfig("10", "free_vpn", false, true);
        EssentialImpl.getInstance().reload();
    }

    /** Back to the main process that Robolectric's app starts as, leaving no old Application behind. */
    public static void stop() throws Exception {
        setStatic(ProcessNameHelper.class, "isServiceProcess", false);
        // Written directly rather than through setStatic, because initialized is an instance field
        // of the object that getInstance returns.
        com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfig.getInstance().initialized = false;
        setStatic(CloudConfigState.class, "context", null);
        // The receiver and enabled fields are left as they are here, because start() resets them
        // before its own work.
        setStatic(KInfocClient.class, "instance", null);
    }

    /**
     * getDeclaredField looks only at cls itself, not its superclasses, and throws
     * NoSuchFieldException for an unknown name; a boxed value such as true is unwrapped for a
     * primitive boolean field, and a static final field throws IllegalAccessException even after
     * setAccessible.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the app's threads and the main looper (with its clock) run until the condition holds, up to ~10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pass; each pass sleeps 50 ms for other threads,
        // then runs main-looper tasks due within the next 500 ms of the looper's clock, for at
        // most 100 passes.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The condition is called one last time so the test fails with an assertion when it still
        // does not hold after the last pass.
        assertTrue(condition.call());
    }

    /** Lets the app's threads and the main looper run for about a second. */
    public static void settle() throws Exception {
        // Same step as await but with no condition: 20 passes give 20 × 50 ms = 1 s of sleep and
        // 20 × 500 ms = 10 s on the looper clock.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
