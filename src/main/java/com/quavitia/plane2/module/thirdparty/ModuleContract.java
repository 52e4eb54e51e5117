package com.quavitia.plane2.module.thirdparty;

/**
 * Marker interface with no members. T is the type that create produces.
 */
public interface ModuleContract<T>
{
}
