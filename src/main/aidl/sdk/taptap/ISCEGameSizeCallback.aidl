package sdk.taptap;

interface ISCEGameSizeCallback {
    void onGameSizeResult(in Map map);
}
