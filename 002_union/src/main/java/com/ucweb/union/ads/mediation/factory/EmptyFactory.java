/*
 * Factory whose every creator returns null, so it never yields an adapter.
 */
package com.ucweb.union.ads.mediation.factory;

public final class EmptyFactory extends AdFactory<Object> {
}
