/*
 * An in-process event bus that finds subscriber methods by reflection. register scans an object's
 * public methods into Subscription records and files them under their parameter type. post
 * collects, under the bus lock, the subscriptions for the event's class and all its supertypes. It
 * then passes each one to deliver. deliver runs invoke directly or through the main-thread
 * Handler, the single background executor or the async pool. unregister drops the records and
 * marks them inactive, so invocations already queued are skipped. The three maps are read and
 * changed only while the bus's monitor is held.
 */
package com.caldario.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Publish/subscribe between the app's parts. A subscriber is any object with public one-argument
 * methods named by where they run:
 * <ul>
 * <li>onEvent(T): on the thread that posts;</li>
 * <li>onEventMainThread(T): on the main thread;</li>
 * <li>onEventBackgroundThread(T): on a background thread (the posting one, unless that is the
 * main thread);</li>
 * <li>onEventAsync(T): always on a pool thread of its own.</li>
 * </ul>
 * A posted event reaches the methods whose argument type is the event's class or one of its
 * superclasses or interfaces. Registering an object twice is an error.
 */
public class EventBus {

    private static final String TAG = "EventBus";

    private static final String METHOD_PREFIX = "onEvent";

    private static volatile EventBus defaultInstance;

    private enum ThreadMode {
        POSTING, MAIN, BACKGROUND, ASYNC
    }

    /**
     * One subscriber method. active is volatile because unregister clears it on one thread while a
     * queued invocation checks it on another.
     */
    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final ThreadMode threadMode;
        volatile boolean active = true;

        Subscription(Object subscriber, Method method, ThreadMode threadMode) {
            this.subscriber = subscriber;
            this.method = method;
            this.threadMode = threadMode;
        }
    }

    /**
     * The lists are copy-on-write, so unregister can remove entries while iterating, and addAll in
     * post copies a consistent snapshot.
     */
    private final Map<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByEventType =
            new HashMap<Class<?>, CopyOnWriteArrayList<Subscription>>();
    /**
     * Records which event types each subscriber was filed under, so unregister visits only those
     * lists. A key in this map also marks the subscriber as registered.
     */
    private final Map<Object, List<Class<?>>> typesBySubscriber = new HashMap<Object, List<Class<?>>>();
    /**
     * Caches the supertype set for each event class; entries are only ever added.
     */
    private final Map<Class<?>, Set<Class<?>>> eventTypesCache = new HashMap<Class<?>, Set<Class<?>>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so BACKGROUND deliveries posted from the main thread run one at a time, in
     * post order.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Threads are created as needed, so ASYNC deliveries may run at the same time.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    /**
     * The bus the whole app shares.
     */
    public static EventBus getDefault() {
        // Double-checked locking; the volatile field makes the instance visible to other threads
        // only once it is fully built.
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * A bus of its own; most code uses getDefault().
     */
    public EventBus() {
    }

    /**
     * Subscribes every onEvent* method of the object.
     *
     * @throws IllegalStateException when the object is already registered
     */
    public void register(Object subscriber) {
        // The reflective scan runs outside the lock; only the duplicate check and the map updates
        // are locked.
        List<Subscription> found = findSubscriptions(subscriber);
        synchronized (this) {
            if (typesBySubscriber.containsKey(subscriber)) {
                throw new IllegalStateException("Subscriber " + subscriber.getClass()
                        + " is already registered");
            }
            List<Class<?>> types = new ArrayList<Class<?>>();
            for (Subscription subscription : found) {
                Class<?> eventType = subscription.method.getParameterTypes()[0];
                CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(eventType);
                if (subscriptions == null) {
                    subscriptions = new CopyOnWriteArrayList<Subscription>();
                    subscriptionsByEventType.put(eventType, subscriptions);
                }
                subscriptions.add(subscription);
                // A subscriber with several methods for the same event type gets that type listed
                // once.
                if (!types.contains(eventType)) {
                    types.add(eventType);
                }
            }
            typesBySubscriber.put(subscriber, types);
        }
    }

    /**
     * Removes the object's subscriptions; an object that is not registered is ignored. Events
     * already queued for it are not delivered.
     */
    public synchronized void unregister(Object subscriber) {
        // Removing the entry first makes a second unregister a logged no-op.
        List<Class<?>> types = typesBySubscriber.remove(subscriber);
        if (types == null) {
            Log.w(TAG, "Subscriber to unregister was not registered: " + subscriber.getClass());
            return;
        }
        for (Class<?> type : types) {
            CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(type);
            if (subscriptions == null) {
                continue;
            }
            for (Subscription subscription : subscriptions) {
                if (subscription.subscriber == subscriber) {
                    // Cleared before removal, so any invocation already handed to the Handler or
                    // an executor returns without calling the method.
                    subscription.active = false;
                    subscriptions.remove(subscription);
                }
            }
        }
    }

    /**
     * Delivers the event to every subscriber of its type.
     */
    public void post(Object event) {
        // Subscriptions are copied under the lock and delivered after it is released, so
        // subscriber code does not run under the bus lock and may itself register, unregister or
        // post.
        List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (this) {
            // Delivery order follows eventTypes: the exact class first, then its interfaces, then
            // each superclass in turn. A subscriber with methods for both a class and its
            // supertype receives the event once per method.
            for (Class<?> type : eventTypes(event.getClass())) {
                CopyOnWriteArrayList<Subscription> subscriptions = subscriptionsByEventType.get(type);
                if (subscriptions != null) {
                    targets.addAll(subscriptions);
                }
            }
        }
        if (targets.isEmpty()) {
            Log.d(TAG, "No subscribers for event " + event.getClass());
            return;
        }
        // Checked once per post; for MAIN and BACKGROUND it decides between running inline and
        // handing off.
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        for (Subscription subscription : targets) {
            deliver(subscription, event, onMainThread);
        }
    }

    private void deliver(final Subscription subscription, final Object event, boolean onMainThread) {
        Runnable invocation = new Runnable() {
            @Override
            public void run() {
                invoke(subscription, event);
            }
        };
        switch (subscription.threadMode) {
            case POSTING:
                // Runs inline, as MAIN does on the main thread and BACKGROUND does off it. An
                // exception thrown by the subscriber then leaves post, and the remaining targets
                // of this post are not delivered.
                invocation.run();
                break;
            case MAIN:
                if (onMainThread) {
                    invocation.run();
                } else {
                    mainHandler.post(invocation);
                }
                break;
            case BACKGROUND:
                if (onMainThread) {
                    backgroundExecutor.execute(invocation);
                } else {
                    invocation.run();
                }
                break;
            case ASYNC:
                asyncExecutor.execute(invocation);
                break;
        }
    }

    private void invoke(Subscription subscription, Object event) {
        // Skips a delivery whose subscriber was unregistered after the post.
        if (!subscription.active) {
            return;
        }
        try {
            subscription.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // The subscriber's own unchecked exception or error is rethrown as it is; a checked
            // one is wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("Subscriber failed: " + subscription.method, cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + subscription.method, e);
        }
    }

    private List<Subscription> findSubscriptions(Object subscriber) {
        List<Subscription> subscriptions = new ArrayList<Subscription>();
        Set<String> seen = new HashSet<String>();
        // getMethods lists only public methods, including inherited ones, so non-public onEvent
        // methods are never subscribed.
        for (Method method : subscriber.getClass().getMethods()) {
            String name = method.getName();
            // Skips static, bridge and synthetic methods, and methods with anything other than
            // exactly one parameter.
            if (!name.startsWith(METHOD_PREFIX) || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers()) || method.isBridge()
                    || method.isSynthetic()) {
                continue;
            }
            // Any other suffix, such as onEventFoo, gives null and the method is ignored.
            ThreadMode mode = threadModeOf(name.substring(METHOD_PREFIX.length()));
            if (mode == null) {
                continue;
            }
            // The key is the name plus the parameter type, for example
            // "onEventMainThread>java.lang.String", so the same signature reached twice is
            // subscribed once.
            if (seen.add(name + ">" + method.getParameterTypes()[0].getName())) {
                // Needed to call public methods declared in a class that is not itself public,
                // such as a private inner class.
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, mode));
            }
        }
        return subscriptions;
    }

    private static ThreadMode threadModeOf(String suffix) {
        if (suffix.isEmpty()) {
            return ThreadMode.POSTING;
        } else if (suffix.equals("MainThread")) {
            return ThreadMode.MAIN;
        } else if (suffix.equals("BackgroundThread")) {
            return ThreadMode.BACKGROUND;
        } else if (suffix.equals("Async")) {
            return ThreadMode.ASYNC;
        }
        return null;
    }

    /**
     * The class, its superclasses and all their interfaces.
     */
    private Set<Class<?>> eventTypes(Class<?> eventClass) {
        Set<Class<?>> types = eventTypesCache.get(eventClass);
        if (types == null) {
            types = new LinkedHashSet<Class<?>>();
            for (Class<?> clazz = eventClass; clazz != null; clazz = clazz.getSuperclass()) {
                types.add(clazz);
                addInterfaces(types, clazz.getInterfaces());
            }
            eventTypesCache.put(eventClass, types);
        }
        return types;
    }

    private static void addInterfaces(Set<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> type : interfaces) {
            // Recurses only into interfaces not seen before, so a shared superinterface is added
            // and visited once.
            if (types.add(type)) {
                addInterfaces(types, type.getInterfaces());
            }
        }
    }
}
