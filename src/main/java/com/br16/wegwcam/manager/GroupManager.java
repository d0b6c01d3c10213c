/*
 * Persists favorites groups as one JSON array under the key "groups" in the GROUP_LIST
 * preferences. Each public method is synchronized and does a full load, change and save, so
 * concurrent calls on this instance do not lose each other's updates. When nothing is stored, load
 * supplies an unnamed default group with ID 0, and the first save writes it out.
 */
package com.br16.wegwcam.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.br16.wegwcam.base.MyApplication;
import com.br16.wegwcam.bean.GroupInfoList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹分组，保存在SharedPreferences中
 */
public class GroupManager {

    private static GroupManager instanst;
    private final Gson gson = new Gson();

    public static synchronized GroupManager getInstanst() {
        if (instanst == null) {
            instanst = new GroupManager();
        }
        return instanst;
    }

    /**
     * 分组列表（JSON数组）；还没有分组时只有一个未命名的默认分组
     */
    public synchronized String getGroupList() {
        return gson.toJson(load());
    }

    public synchronized void addGroup(String name) {
        List<GroupInfoList> groups = load();
        // A new ID is one past the largest existing ID: with IDs 0 and 3 stored, the new group
        // gets 4; with only the default group, it gets 1.
        int id = 0;
        for (GroupInfoList group : groups) {
            id = Math.max(id, group.getID() + 1);
        }
        GroupInfoList group = new GroupInfoList();
        group.setID(id);
        group.setName(name);
        groups.add(group);
        save(groups);
    }

    public synchronized void addDeviceToGroup(int groupID, String device) {
        List<GroupInfoList> groups = load();
        for (GroupInfoList group : groups) {
            // A device already in the group is not added twice; an unknown groupID changes
            // nothing, though the list is still saved.
            if (group.getID() == groupID && !group.getDevices().contains(device)) {
                group.getDevices().add(device);
            }
        }
        save(groups);
    }

    private List<GroupInfoList> load() {
        List<GroupInfoList> groups = gson.fromJson(preferences().getString("groups", "[]"),
                new TypeToken<List<GroupInfoList>>() {
                }.getType());
        if (groups.isEmpty()) {
            GroupInfoList group = new GroupInfoList();
            group.setName("");
            groups.add(group);
        }
        return groups;
    }

    private void save(List<GroupInfoList> groups) {
        preferences().edit().putString("groups", gson.toJson(groups)).commit();
    }

    private SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("GROUP_LIST", Context.MODE_PRIVATE);
    }
}
