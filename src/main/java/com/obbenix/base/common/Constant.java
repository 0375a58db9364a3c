package com.obbenix.base.common;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obbenix.base.pub.BaseApplication;
import com.obbenix.base.tool.UtilPub;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Constant {
    public final static String CT = "_ct";
    public final static String SC = "sc";
    public final static String UPLOAD = "upload";
    public final static String META = "meta";
    public final static String PATH = "path";
    public final static String TYPE = "type";
    public final static String _SK = "_sk";
    public static boolean isDev = false;
    public static String VERSION_NAME;
    public static int VERSION_CODE = 0;
    public static boolean isAdmin = false;
    public final static String EVENT_HOME_BACK = "EVENT_HOME_BACK";
    public final static String EVENT_BACK_THIS = "EVENT_BACK_THIS";
    public final static String EVENT_THIS_BACK = "EVENT_THIS_BACK";
    public static final String PIC_PATH = "YWT_PIC_ATTACH/";
    //设置超时时间
    public final static long READ_SECONDS = 0;//读取数据
    public final static long WRITE_SECONDS = 0;//提交数据
    public final static long CONNECT_SECONDS = 0;//连接服务器
    public final static String FILE_PATH = "file_path";
    public final static String SK_IS_FIRST = "isFirst";
    public static String _skvalue = "";
    public static String HOST_URL; // 全局变量来保存地址
    public static String UPLOAD_URL; // 全局变量来保存地址
    public static String SERVER_IP; // 全局变量来保存地址
    public static int SERVER_PORT = 0; // 全局变量来保存地址
    public static String SERVER_ROOT_PATH; // 全局变量来保存地址
    final public static String URL_UPIMAGE = "/attach/upload.do"; //上传区块地址
    public final static String SK_DEV_SERVER_URL = "devServerUrl";
    public static String devServerUrl = "192.168.0.1:8080/app";

    /**
     * Parses the address, refreshes every server global, then posts BuildURLEvnet. The post comes
     * last so subscribers that read Constant see the new values.
     */
    public static void buildURL(final String url) {
        ServerDesc serverDesc = getServerDesc(url);
        SERVER_IP = serverDesc.ip;
        SERVER_PORT = serverDesc.port;
        SERVER_ROOT_PATH = serverDesc.path;
        HOST_URL = getServerUrl(serverDesc);
        UPLOAD_URL = HOST_URL +  URL_UPIMAGE;
        EventBus.getDefault().post(new ConstantEvent.BuildURLEvnet(HOST_URL));
    }

    public static String getServerUrl(ServerDesc serverDesc) {
        return getServerUrl(serverDesc, true);
    }

    public static String getServerUrl(ServerDesc serverDesc, boolean needSchema) {
        String hostPort = serverDesc.ip + ":" + serverDesc.port;
        if (!UtilPub.isEmpty(serverDesc.path)) {
            if (serverDesc.path.startsWith("/")) {
                hostPort += serverDesc.path;
            } else {
                hostPort += "/" + serverDesc.path;
            }
        }
        if (needSchema) {
            return "http://" + hostPort;
        }
        return hostPort;
    }

    public static ServerDesc getServerDesc(String serverDesc) {
        ServerDesc server = new Constant.ServerDesc();
        try {
            if (!serverDesc.startsWith("http")) {
                serverDesc = "http://" + serverDesc;
            }
            URL url = new URL(serverDesc);
            server.ip = url.getHost();
            int temp = url.getPort();
            // getPort() is -1 when the address has no port, so the scheme's default port is used
            // instead (80 for http).
            server.port = temp >= 0 ? temp : url.getDefaultPort();
            server.path = url.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return server;
    }

    public static class ServerParam {
        /**
         * This field must stay above the instances below. Static fields initialise in order, and
         * each constructor adds to this list.
         */
        private static List<ServerParam> params = new ArrayList<>();

        public final static ServerParam PRINT_DELAY_SEC = new ServerParam("PRINT_DELAY_SEC", "0");

        public final static ServerParam PUB_KEY = new ServerParam("PUB_KEY", "");
        public final static ServerParam SERVER_START_MILLI = new ServerParam("SERVER_START_MILLI", "");
        /**
         * The raw value is a JSON object keyed by the last dot segment of the app id. An id ending
         * ".demo" reads key "demo". If parsing throws, the raw string is kept.
         */
        public final static ServerParam SERVER_VERSION_NAME = new ServerParam("SERVER_VERSION_NAME", "", new ValueFormatter() {
            @Override
            public String format(String value) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(value);
                    String id = BaseApplication.getApplication().getAppId().substring(BaseApplication.getApplication().getAppId().lastIndexOf(".") + 1);
                    value = jsonObject.getString(id);
                } catch (Exception e) {
                }
                return value;
            }
        });
        public final static ServerParam SERVER_VERSION_CODE = new ServerParam("SERVER_VERSION_CODE", "", new ValueFormatter() {
            @Override
            public String format(String value) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(value);
                    String id = BaseApplication.getApplication().getAppId().substring(BaseApplication.getApplication().getAppId().lastIndexOf(".") + 1);
                    value = jsonObject.getString(id);
                } catch (Exception e) {
                }
                return value;
            }
        });
        public final static ServerParam PARAM_DOWNLOAD_PATH = new ServerParam("PARAM_DOWNLOAD_PATH", "", new ValueFormatter() {
            @Override
            public String format(String value) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(value);
                    String id = BaseApplication.getApplication().getAppId().substring(BaseApplication.getApplication().getAppId().lastIndexOf(".") + 1);
                    value = jsonObject.getString(id);
                } catch (Exception e) {
                }
                return value;
            }
        });
        public final static ServerParam HTTP_TIME_OUT = new ServerParam("HTTP_TIME_OUT", "");

        private String name;
        private String value;
        private ValueFormatter formatter;

        private ServerParam(String name, String value) {
            this.name = name;
            this.value = value;
            params.add(this);
        }

        /**
         * The formatter also runs on the initial value, not only on later updates.
         */
        public ServerParam(String name, String value, ValueFormatter formatter) {
            this.name = name;
            this.formatter = formatter;
            modifyValue(value);
            params.add(this);
        }

        public void modifyValue(String value) {
            if (formatter != null) {
                this.value = formatter.format(value);
            } else {
                this.value = value;
            }
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns 0 when the value is empty or not an integer.
         */
        public int getValueAsInt() {
            int ret = 0;
            try {
                ret = Integer.parseInt(value);
            } catch (Exception e) {
            }
            return ret;
        }

        /**
         * With no params given, every registered ServerParam is updated. Missing, null or empty entries
         * are skipped, so their current values stay.
         */
        public static void loadParam(JsonObject jsonObject, ServerParam... defParams) {
            if (defParams.length == 0) {
                defParams = params.toArray(new ServerParam[0]);
            }
            for (ServerParam param : defParams) {
                String name = param.getName();
                JsonElement ele = jsonObject.get(name);
                if (ele != null && !ele.isJsonNull() && UtilPub.isNotEmpty(ele.getAsString())) {
                    param.modifyValue(jsonObject.get(name).getAsString());
                }
            }
        }

        public interface ValueFormatter {
            public String format(String value);
        }
    }

    public static class ServerDesc {
        public ServerDesc() {
        }

        public ServerDesc(String ip, int port, String path) {
            this.ip = ip;
            this.port = port;
            this.path = path;
        }

        public String ip = "";
        public int port = 0;
        public String path = "";

        /**
         * Turns "/app" into "app". A deeper path such as "/a/b" splits into 3 parts and is
         * returned unchanged, as is a path without a leading "/".
         */
        public String getAppName() {
            if (path.startsWith("/")) {
                String[] vals = path.split("/");
                if (vals.length < 3) {
                    return path.substring(1, path.length());
                }
            }
            return path;
        }
    }
}
