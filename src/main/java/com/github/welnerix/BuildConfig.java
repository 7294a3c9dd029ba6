package com.github.welnerix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final Boolean TOKEN_VERIFICATION = Boolean.parseBoolean("true");
    public static final Boolean USE_TAPPAYMENT = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.github.welnerix";
    public static final String BUILD_TYPE = "release";
    public static final String EXECUTE_TARGET = "SCEGame";
    public static final int BINARY_VERSION = 26;
    public static final String COMMAND_LINE = "-server=game-server.example,-wx_lobby=app_android,-from=endlesscorridors,-env=game,-game=endlesscorridors,-SDK=Taptap,taptap_client_id=YOUR_TAPTAP_CLIENT_ID,taptap_client_token=YOUR_TAPTAP_CLIENT_TOKEN,taptap_standalone,-ad_media_id=YOUR_AD_MEDIA_ID,-ad_media_name=endlesscorridors,-ad_pos_id=YOUR_AD_POS_ID,-ad_key=YOUR_AD_KEY,enable_anti_addict,-token_verification";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "26";
}
