package com.ucweb.union.base.function;

/**
 * Marks the target type T that a parser turns a source S into.
 */
public class Converter<T, S> {
}
