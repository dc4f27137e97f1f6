/*
 * One option in a single-choice tag group. The name and id are fixed by the constructor, and only
 * the selected flag can change afterwards.
 */
package com.ps.gsp.gatherstudypithy.bean;

/**
 * One tag of a single-choice group.
 */
public class SingleSelect {
    private String name;
    private int id;
    private boolean select;

    public SingleSelect(String name, int id, boolean select) {
        this.name = name;
        this.id = id;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Only this flag is mutable. Keeping just one tag selected is left to the caller.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
