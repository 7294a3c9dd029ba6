package sdk.taptap;

interface ISCEUninstallCallback {
    void onProgress(String appid, int state, int ratio);

    void onResult(String appid, boolean success, String errstr);
}
