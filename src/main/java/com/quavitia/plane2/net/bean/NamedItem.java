/*
 * Item whose identity is its name alone: equals and hashCode both look only at the name, so index
 * never affects set or map lookups.
 */
package com.quavitia.plane2.net.bean;

public class NamedItem
{
    private String name;
    private int index=0;

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof NamedItem && ((NamedItem) o).getName().equals(this.getName()));
    }

    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }

}
