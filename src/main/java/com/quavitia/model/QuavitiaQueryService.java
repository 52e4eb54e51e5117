/*
 * Query service set to enable logging, use a 60-second default timeout, and report an empty
 * action.
 */
package com.quavitia.model;

import com.quavitia.core.query.KxQueryService;

public class QuavitiaQueryService extends KxQueryService {
	@Override
	protected boolean isLoggingEnabled() {
		return true;
	}

	@Override
	protected int getDefaultTimeout() {
		return 60 * 1000;
	}

	@Override
	protected String getAction() {
		return "";
	}

}
