package com.quavitia.plane2.module.thirdparty;

/**
 * Marker interface with no members. T is the type that create2 produces.
 */
public interface ModuleContract<T>
{
}
