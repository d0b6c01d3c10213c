/*
 * One favorites group as GroupManager stores it through Gson: an ID, a name and device strings.
 * devices has no setter, so callers add through the returned list.
 */
package com.br16.wegwcam.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹分组
 */
public class GroupInfoList {

    private int ID;
    private String name;
    private List<String> devices = new ArrayList<>();

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDevices() {
        return devices;
    }
}
