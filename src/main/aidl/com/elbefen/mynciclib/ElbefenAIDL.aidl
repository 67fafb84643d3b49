package com.elbefen.mynciclib;

interface ElbefenAIDL {
    void setApplicationName(String appname);
    void setApplicationId(String appid);
    void setSecurityCode(String sCode);
    String getApplicationName();
    String getApplicationId();
    String getSecurityCode();
}
