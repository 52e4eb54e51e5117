/*
 * Collects harvestables in a list capped at 1024 entries. enqueue ignores null items and silently
 * drops new ones once the cap is reached. drain hands back a copy of the queued items and empties
 * the queue under the same lock, or returns an immutable empty list when nothing is queued.
 */
package com.networkbench.agent.impl.harvest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.networkbench.agent.impl.harvest.type.Harvestable;

public class HarvestQueue {

    private final Collection<Harvestable> items;
    private int capacity = 1024;

    public HarvestQueue(){
        this.items = new ArrayList<Harvestable>();

    }

    public synchronized void enqueue(Harvestable item) {
        if(item==null) return;
        if(items.size() < capacity) {
            items.add(item);
        }
    }

    public Collection<Harvestable> drain() {
        if (items.size() == 0) {
            return Collections.emptyList();
        } else {
            synchronized (this) {
                final Collection<Harvestable> drained = new ArrayList<Harvestable>(items);
                items.clear();

                return drained;
            }
        }
    }

}
