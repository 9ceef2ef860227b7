package com.quick.gamebooster;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.traffic.BoostController;
import com.quick.gamebooster.traffic.ForegroundPackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The app's own Application, started as a fresh process would start it: Robolectric keeps static
 * fields from one test to the next, so the singletons (each held in a static field of its own
 * type), the event bus, the task pool with its pending tasks and the boost flags left by earlier
 * tests are cleared before onCreate, and again when the test ends.
 */
public class FreshStartApplication extends ApplicationEx {

    @Override
    public void onCreate() {
        clearProcessState();
        super.onCreate();
    }

    /** Robolectric ends each test with this; the next test then starts clean whatever its application. */
    @Override
    public void onTerminate() {
        super.onTerminate();
        clearProcessState();
    }

    private void clearProcessState() {
        if (ApplicationEx.getInstance() != null) {
            ForegroundPackageManager.instance(this).stopForegroundPackage();
            BoostController.instance(this).stop();
        }
        try {
            Field pool = TaskExecutor.class.getDeclaredField("executor");
            pool.setAccessible(true);
            Object tasks = pool.get(null);
            for (Field f : tasks == null ? new Field[0] : tasks.getClass().getDeclaredFields()) {
                if (ExecutorService.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    ((ExecutorService) f.get(tasks)).shutdownNow();
                }
            }
            pool.set(null, null);
            for (Class<?> c : appClasses()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == c && c != ApplicationEx.class) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field lastKill = Class.forName("com.quick.gamebooster.traffic.ProcessKiller").getDeclaredField("lastKillTime");
            lastKill.setAccessible(true);
            lastKill.set(null, 0L);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApplicationEx.boostBlocked = false;
    }

    /** Installs an app into the package manager; flags as in ApplicationInfo. */
    public static PackageInfo install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Creates the main service from the intent the application started it with, as Android does. */
    public static void startService(Class<? extends Service> service) {
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildService(service, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(service.getName() + " was not started");
    }

    /** Runs the main looper while background work goes on, until the condition holds or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    private List<Class<?>> appClasses() throws Exception {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            if (Files.isRegularFile(root.resolve("com/quick/gamebooster/ApplicationEx.class"))) {
                try (Stream<Path> files = Files.walk(root.resolve("com/quick/gamebooster"))) {
                    return files.filter(p -> p.toString().endsWith(".class")).map(p -> {
                        String name = root.relativize(p).toString().replace(File.separatorChar, '.');
                        try {
                            return (Class<?>) Class.forName(name.substring(0, name.length() - 6), false, FreshStartApplication.class.getClassLoader());
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException(e);
                        }
                    }).collect(Collectors.toList());
                }
            }
        }
        throw new IllegalStateException("app classes not on the class path");
    }
}
