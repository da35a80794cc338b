/*
 * Tests make one ServiceHost before any screen starts; its constructor swaps two of Robolectric's
 * instrumentation collections by reflection, so that binds bypass the started list and get real
 * binders. deliver pops started intents into services and destroys those that stopped; idle
 * repeats main-looper runs, deliveries and worker waits until a pass changes nothing; waitFor
 * polls for a condition instead. The state they share is running (one controller per class name),
 * the start id counter, each service's last start id, and the set of bound services, which are
 * never destroyed here.
 */
package com.ixlerel.dev6716.app167948;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android that Robolectric leaves out, for the tests and the start command: each
 * started-service intent reaches a real instance of its service (made on first use), bindService
 * gets the real service's binder, and a service that stopped itself is destroyed and forgotten
 * (so a stopSelf() with more intents queued drops them). An IntentService's worker is a real
 * thread; idle() waits for it. Make one per test: it also sets up the sample media.
 */
class ServiceHost {
    /** How long idle() waits for a busy worker before leaving it running (an endless download). */
    static final long WORKER_WAIT_MILLIS = 2000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, so every intent for a class reaches the same instance until that
     * instance is destroyed.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * The last start id given to each service, compared against its stopSelf(int) id.
     */
    private final Map<Service, Integer> lastStartIds = new HashMap<>();
    /**
     * Bound services stay alive through stopSelf, since deliver never destroys them.
     */
    private final Set<Service> bound = new HashSet<>();
    /**
     * One counter for all services, so ids keep rising across services: 1, 2, 3 and on.
     */
    private int startId;

    @SuppressWarnings({"serial", "unchecked", "rawtypes"})
    ServiceHost() {
        // Sample media is reset first, because Robolectric cleared its registrations after the
        // last test.
        SampleMedia.setUp();
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        // Robolectric also lists each bindService intent as started; Android starts nothing for a
        // bind, so those are left out of the list.
        ReflectionHelpers.setField(instrumentation, "startedServices", new ArrayList<Intent.FilterComparison>() {
            @Override
            public boolean add(Intent.FilterComparison intent) {
                // A bindService frame anywhere on the calling thread's stack marks the add as part
                // of a bind, and add then returns false.
                return !StackWalker.getInstance().walk(frames -> frames.anyMatch(
                        frame -> frame.getMethodName().equals("bindService"))) && super.add(intent);
            }
        });
        // Robolectric looks up the binder for a bindService intent here: the first bind of an
        // intent to one of the app's services makes the service (or takes the running one) and
        // registers its onBind binder for that intent.
        ReflectionHelpers.setField(instrumentation, "serviceConnectionDataForIntent", new HashMap() {
            @Override
            public Object getOrDefault(Object key, Object fallback) {
                Intent intent = ((Intent.FilterComparison) key).getIntent();
                // Only the first lookup of an intent for one of the app's own components makes and
                // binds a service; later lookups find the stored entry.
                if (!containsKey(key) && intent.getComponent() != null
                        && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    Service service = service(serviceClass(intent));
                    bound.add(service);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                            new Intent(intent), intent.getComponent(), service.onBind(intent));
                }
                // The entry registered just above is found here on the first lookup.
                return super.getOrDefault(key, fallback);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service for " + intent, e);
        }
    }

    /** The running instance of the service, made now if there is none. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        // create() runs only when the class has no running instance.
        return (T) running.computeIfAbsent(cls.getName(), name -> Robolectric.buildService(cls).create()).get();
    }

    /**
     * Hands each pending started-service intent to its service's onStartCommand, without waiting
     * for workers, then destroys the services that stopped themselves. Returns whether it did any.
     */
    boolean deliver() {
        boolean any = false;
        // getNextStartedService removes each intent as it returns it, so the loop ends once the
        // list is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; any = true) {
            Service service = service(serviceClass(intent));
            lastStartIds.put(service, ++startId);
            service.onStartCommand(intent, 0, startId);
        }
        for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            ShadowService shadow = shadowOf(controller.get());
            int stopId = shadow.getStopSelfId();
            // stopSelf() records id 0 and always stops. stopSelf(n) stops only if n is the last id
            // delivered: with ids 4 and 5 delivered, stopSelf(4) keeps the service. A service
            // never started compares against -1.
            boolean stopped = shadow.isStoppedBySelf()
                    && (stopId == 0 || stopId == lastStartIds.getOrDefault(controller.get(), -1));
            // Cleared, so that a later stopSelf() or stopSelf(int) is seen afresh.
            ReflectionHelpers.setField(shadow, "selfStopped", false);
            ReflectionHelpers.setField(shadow, "stopSelfId", 0);
            if (stopped && !bound.contains(controller.get())) {
                lastStartIds.remove(controller.get());
                it.remove();
                controller.destroy();
                any = true;
            }
        }
        return any;
    }

    /**
     * Until nothing changes: runs the main looper's due tasks, delivers started intents, waits for
     * the IntentService workers and destroys the services that stopped themselves. A worker still
     * busy after WORKER_WAIT_MILLIS (an endless download) is left running, and idle() returns.
     */
    void idle() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = deliver();
            boolean busy = false;
            for (ServiceController<? extends Service> controller : new ArrayList<>(running.values()))
                if (controller.get() instanceof IntentService)
                    busy |= !settle(ReflectionHelpers.getField(controller.get(), "mServiceLooper"));
            // A busy worker ends the loop at once. Otherwise, another pass runs if deliver did
            // anything, if an earlier step changed something, or if the main looper has tasks
            // pending. The non-short-circuit | makes deliver run every time.
            changed = !busy && (deliver() | changed | !shadowOf(Looper.getMainLooper()).isIdle());
        }
    }

    /** Runs the main looper and delivers started intents until the condition holds; fails after the timeout. */
    void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Each round sleeps 5 ms, so worker threads can progress between checks.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out after " + timeoutMillis + " ms");
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** Whether the worker looper ran all its queued work within WORKER_WAIT_MILLIS. */
    private static boolean settle(Looper worker) {
        CountDownLatch done = new CountDownLatch(1);
        try {
            // The latch falls only when the worker reaches this task, which is after everything
            // queued before it. A post that fails, as on a looper that is quitting, counts as
            // settled.
            return !new Handler(worker).post(done::countDown) || done.await(WORKER_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
