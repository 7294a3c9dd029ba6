package sdk.taptap;

import sdk.taptap.ISCEGameSizeCallback;
import sdk.taptap.ISCEUninstallCallback;

interface ISCEManager {
    void uninstallGame(String appId, ISCEUninstallCallback callback);

    void getGameSize(in List<String> appIds, ISCEGameSizeCallback callback);
}
