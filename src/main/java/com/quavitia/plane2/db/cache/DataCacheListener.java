/*
 * Callback for three stages of a data cache job: prepare, work and finish.
 */
package com.quavitia.plane2.db.cache;

public interface DataCacheListener {

	void onDataCachePrepare();

	void onDataCacheWork();

	void onDataCacheFinish();

}
