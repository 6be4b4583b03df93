/*
 * Lifecycle contract for startup components: init sets them up, release tears them down.
 */
package com.ucweb.union.base.startup;

public abstract interface Initializer {
    public abstract void init();

    public abstract void release();
}
