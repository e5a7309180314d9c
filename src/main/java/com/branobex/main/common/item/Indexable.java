package com.branobex.main.common.item;

/**
 * An object that carries the index it was given when made.
 */
public interface Indexable
{
    int getIndex();
}
