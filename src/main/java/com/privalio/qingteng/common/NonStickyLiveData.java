package com.privalio.qingteng.common;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A MutableLiveData whose observers only get values set after they started observing: a value
 * set earlier is not replayed to a new observer, so one-off events are not delivered twice.
 *
 * Written in Java: Kotlin callers assign {@code value}, which Kotlin offers as a property only
 * when the overridden setValue is a Java method.
 */
public class NonStickyLiveData<T> extends MutableLiveData<T> {

    /**
     * Counts the values set so far.
     */
    private int mVersion = 0;

    private final Map<Observer<? super T>, Observer<T>> mWrappers = new HashMap<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = mWrappers.remove(observer);
        if (wrapper != null) {
            super.removeObserver(wrapper);
            return;
        }
        // LiveData itself removes the wrappers it holds (removeObservers(owner)).
        Iterator<Map.Entry<Observer<? super T>, Observer<T>>> iterator = mWrappers.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == observer) {
                iterator.remove();
            }
        }
        super.removeObserver(observer);
    }

    @Override
    public void setValue(T value) {
        mVersion++;
        super.setValue(value);
    }

    private Observer<T> wrap(final Observer<? super T> observer) {
        final int startVersion = mVersion;
        Observer<T> wrapper = new Observer<T>() {
            @Override
            public void onChanged(T value) {
                if (mVersion > startVersion) {
                    observer.onChanged(value);
                }
            }
        };
        mWrappers.put(observer, wrapper);
        return wrapper;
    }
}
