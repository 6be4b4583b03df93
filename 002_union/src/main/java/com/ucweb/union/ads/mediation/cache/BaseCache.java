package com.ucweb.union.ads.mediation.cache;

/**
 * Common base of the plug-in's caches.
 */
public abstract class BaseCache {
}
