package com.obbenix.base.common;

public class ConstantEvent {
    public static class BuildURLEvnet {
        private String serverUrl;

        public BuildURLEvnet(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }
}
