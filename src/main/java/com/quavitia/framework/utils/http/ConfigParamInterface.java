/*
 * Lets an object read and replace its ConfigParam settings.
 */
package com.quavitia.framework.utils.http;

public interface ConfigParamInterface {
    public ConfigParam getConfigParam();
    public void setConfigParam(ConfigParam configParam);
}
