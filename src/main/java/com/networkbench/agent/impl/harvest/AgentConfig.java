/*
 * Holds the agent's tuning settings, such as reporting intervals, size limits, retries and URL
 * rules and filters, together with the device id and token. getInstance lazily creates one shared
 * object, and copyFrom applies a configuration received later. The constructor runs reset, so
 * every new object starts from the defaults. equals and hashCode compare the tuning values but
 * ignore token, deviceId and samplingMode, so configs that differ only in identity count as equal.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.config.rules.ErrorRule;
import com.networkbench.agent.impl.config.rules.UrlRule;
import java.util.ArrayList;
import java.util.Iterator;

public class AgentConfig{
	
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static AgentConfig instance;
	
	private String token;
	private String deviceId;
	
	private boolean enabled;
	private long interval;
	private int intervalOnIdle;
	private int batchSize;
	private int maxCacheSize;
	private int maxActions;
	private int maxDataSize;
	private int maxRetries;
	private boolean filterEnabled;
	private int urlFilterMode;
	private ArrayList<UrlRule> urlRules;
	private ArrayList<ErrorRule> urlFilters;
	
	private float threshold;
	private int threadCount;
	private int bufferSize;
	private int reportLevel;
	
	/**
	 * Not touched by reset, copyFrom, equals or hashCode, so it keeps whatever was last set, which
	 * is zero by default.
	 */
	private int samplingMode;

    public int getSamplingMode() {
        return samplingMode;
    }

    public void setSamplingMode(int samplingMode) {
        this.samplingMode = samplingMode;
    }

    public AgentConfig() {
		reset();
	}

	/**
	 * Restores the default values but leaves token, deviceId and samplingMode alone, so a reset
	 * keeps identity. New empty rule lists replace the old ones instead of clearing them, so lists
	 * handed out earlier keep their contents.
	 */
	public void reset() {
		interval = 60;
		intervalOnIdle = 20;
		batchSize = 1000;
		maxCacheSize = 600;
		enabled = true;
		maxActions = 100;
		maxDataSize = 2048;
		maxRetries = 10;
		filterEnabled = false;
		urlFilterMode = 0;
		urlRules = new ArrayList<UrlRule>();
		urlFilters = new ArrayList<ErrorRule>();
		threshold = 300.0F;
		reportLevel = 1;
		
		bufferSize = 64;
		threadCount = 1;
	}
	
	/**
	 * The assignment inside the conditional both stores and returns the new object, so the first
	 * caller and all later callers get the same instance.
	 */
	public static AgentConfig getInstance() {
		return instance != null ? instance : (instance = new AgentConfig());
	}

	/**
	 * Copies the fields from other one at a time. The rule lists are shared by reference, not
	 * cloned, so later changes to other's lists also show up here.
	 */
	public void copyFrom(AgentConfig other) {
		deviceId = other.getDeviceId();
		token = other.getToken();
		interval = other.getInterval();
		intervalOnIdle = other.getIntervalOnIdle();
		batchSize = other.getBatchSize();
		maxCacheSize = other.getMaxCacheSize();
		enabled = other.isEnabled();
		maxActions = other.getMaxActions();
		maxDataSize = other.getMaxDataSize();
		maxRetries = other.getMaxRetries();
		filterEnabled = other.isFilterEnabled();
		urlFilterMode = other.getUrlFilterMode();
		// A null urlRules in other keeps the current list instead of storing null.
		if (other.getUrlRules() != null) urlRules = other.getUrlRules();
		if (other.getUrlFilters() != null) urlFilters = other.getUrlFilters();
		threshold = other.getThreshold();
		reportLevel = other.getReportLevel();
		
		bufferSize = other.getBufferSize();
		threadCount = other.getThreadCount();
		
		urlFilters = other.getUrlFilters();
	}
	
	public long getInterval() {
		return interval;
	}
	
	public void setInterval(long _interval) {
		interval = _interval;
	}
	
	public int getIntervalOnIdle() {
		return intervalOnIdle;
	}
	
	public void setIntervalOnIdle(int _intervalOnIdle) {
		intervalOnIdle = _intervalOnIdle;
	}
	
	public int getBatchSize() {
		return batchSize;
	}
	
	public void setBatchSize(int _batchSize) {
		batchSize = _batchSize;
	}
	
	public int getMaxCacheSize() {
		return maxCacheSize;
	}
	
	public void setMaxCacheSize(int _maxCacheSize) {
		maxCacheSize = _maxCacheSize;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public int getMaxActions() {
		return maxActions;
	}

	public void setMaxActions(int _maxActions) {
		maxActions = _maxActions;
	}
	
	
	public int getMaxDataSize() {
		return maxDataSize;
	}

	public void setMaxDataSize(int _maxDataSize) {
		maxDataSize = _maxDataSize;
	}
	
	public int getMaxRetries() {
		return maxRetries;
	}
	
	public void setMaxRetries(int _maxRetries) {
		maxRetries = _maxRetries;
	}
	
	public boolean isFilterEnabled() {
		return filterEnabled;
	}
	
	public int getUrlFilterMode() {
		return urlFilterMode;
	}
	
	public void setUrlFilterMode(int _urlFilterMode) {
		urlFilterMode = _urlFilterMode;
	}

	public ArrayList<UrlRule> getUrlRules() {
		return urlRules;
	}

	public void setUrlRules(ArrayList<UrlRule> urlRules) {
		this.urlRules = urlRules;
	}
	
	public ArrayList<ErrorRule> getUrlFilters() {
		return urlFilters;
	}

	public void setUrlFilters(ArrayList<ErrorRule> urlFilters) {
		this.urlFilters = urlFilters;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(float _threshold) {
		threshold = _threshold;
	}
	
	public int getBufferSize() {
		return bufferSize;
	}
	
	public int getThreadCount() {
		return threadCount;
	}
	
	public int getReportLevel() {
		return reportLevel;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Combines exactly the fields that equals compares, so equal configs always hash equally.
	 * Booleans map to 1231 or 1237, and the long interval is folded by XOR-ing its high and low
	 * halves, the same way Boolean and Long hashCode work.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + maxCacheSize;
		result = prime * result + batchSize;
		result = prime * result + (filterEnabled ? 1231 : 1237);
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + maxDataSize;
		result = prime * result + maxActions;
		result = prime * result + ((urlFilters == null) ? 0 : urlFilters.hashCode());
		result = prime * result + (int) (interval ^ (interval >>> 32));
		result = prime * result + intervalOnIdle;
		result = prime * result + maxRetries;
		result = prime * result + threadCount;
		result = prime * result + bufferSize;
		result = prime * result + Float.floatToIntBits(threshold);
		result = prime * result + reportLevel;
		result = prime * result + urlFilterMode;
		result = prime * result + ((urlRules == null) ? 0 : urlRules.hashCode());

		return result;
	}

	/**
	 * Compares every tuning field but ignores token, deviceId and samplingMode, so two configs for
	 * different devices with the same settings are equal. Because of the getClass check, a
	 * subclass instance never equals a plain AgentConfig.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		
		AgentConfig other = (AgentConfig) obj;
		if (maxCacheSize != other.maxCacheSize) return false;
		if (batchSize != other.batchSize) return false;
		if (filterEnabled != other.filterEnabled) return false;
		if (enabled != other.enabled) return false;
		if (maxDataSize != other.maxDataSize) return false;
		if (maxActions != other.maxActions) return false;
		if (urlFilters == null) {
			if (other.urlFilters != null) return false;
		} else if (!urlFilters.equals(other.urlFilters)) return false;
		if (interval != other.interval) return false;
		if (intervalOnIdle != other.intervalOnIdle) return false;
		if (maxRetries != other.maxRetries) return false;
		if (threadCount != other.threadCount) return false;
		if (bufferSize != other.bufferSize) return false;
		// Comparing bit patterns treats NaN as equal to NaN and keeps 0.0 and -0.0 apart, which
		// matches Float.equals and the hash.
		if (Float.floatToIntBits(threshold) != Float.floatToIntBits(other.threshold)) return false;
		if (reportLevel != other.reportLevel) return false;
		if (urlFilterMode != other.urlFilterMode) return false;
		if (urlRules == null) {
			if (other.urlRules != null) return false;
		} else if (!urlRules.equals(other.urlRules)) return false;
		return true;
	}

	/**
	 * Prints identity, the intervals, the filter mode and each URL rule's matchMode and rule; the
	 * other limits are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("did:" + deviceId);
		sb.append("token:" + token);
		sb.append("interval:" + interval + ",");
		sb.append("intervalOnIdle:" + intervalOnIdle + ",");
		sb.append("urlFilterMode:" + urlFilterMode + ",");
		if(urlRules!=null){
			Iterator<UrlRule> it=urlRules.iterator();
			sb.append("urlRules:");
			while(it.hasNext()){
				UrlRule r=it.next();
				sb.append("matchMode:" + r.matchMode + ",");
				sb.append("rule:" + r.rule + ",");
			}
		}
		
		return sb.toString();
	}	
}
