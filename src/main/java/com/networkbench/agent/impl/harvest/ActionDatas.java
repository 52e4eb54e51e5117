/*
 * Collects ActionData entries behind this object's lock and serializes them as a JSON array, one
 * element per entry in insertion order.
 */
package com.networkbench.agent.impl.harvest;

import com.networkbench.agent.impl.harvest.type.HarvestBase;
import com.networkbench.com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Collection;

public class ActionDatas extends HarvestBase {
    private final Collection<ActionData> actionDatas = new ArrayList<ActionData>();

    public synchronized void add(ActionData data) {
        actionDatas.add(data);
    }

    public synchronized void remove(ActionData data) {
        actionDatas.remove(data);
    }
    
    public synchronized void clear() {
    	actionDatas.clear();
    }

    /**
     * Holding the lock for the whole loop keeps concurrent add, remove or clear calls from
     * changing the list while it is being walked.
     */
    @Override
    public synchronized JsonArray toJsonArray() {
        JsonArray result = new JsonArray();
        for (ActionData actionData : actionDatas) {
            result.add(actionData.asJson());
        }
        return result;
    }

    /**
     * Returns the backing collection itself rather than a copy.
     */
    public Collection<ActionData> getActionDatas() {
        return actionDatas;
    }

	public int count() {
		return actionDatas.size();
	}

	@Override
	public String toString() {
		return "ActionDatas{" +
				"actionDatas=" + actionDatas +
				'}';
	}
}
