/*
 * A plain settings holder that an app fills and returns from BaseApplication.initAdapter. The
 * guide-image setter replaces the list with a mutable copy of its arguments, while addPermissions
 * appends, so repeated calls accumulate permissions, duplicates included. Both list getters return
 * the live lists, so changes a caller makes show in the adapter.
 */
package com.obbenix.base.pub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What an app hands the base library: its server, start image, guide images and permissions.
 */
public class ApplicationAdapter {
    private String serverUrl;
    private int backgroundResource;
    private List<Integer> guideBackgroundResource = new ArrayList<>();
    private List<String> permissions = new ArrayList<>();

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public List<Integer> getGuideBackgroundResource() {
        return guideBackgroundResource;
    }

    public void setGuideBackgroundResource(Integer... guideBackgroundResource) {
        this.guideBackgroundResource = new ArrayList<>(Arrays.asList(guideBackgroundResource));
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void addPermissions(String... permissions) {
        Collections.addAll(this.permissions, permissions);
    }
}
