package com.ucweb.union.base.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Numbered from 1 in creation order: for name "x" the threads are "x #1", "x #2", and so
        // on.
        return new Thread(r, name + " #" + count.getAndIncrement());
    }
}
