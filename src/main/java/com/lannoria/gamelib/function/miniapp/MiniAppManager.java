/*
 * Shared in-memory registry that maps a path string to the MiniAppInfo stored for it; getInstance
 * lazily creates the single manager, and the map is only built on the first put.
 */
package com.lannoria.gamelib.function.miniapp;

import java.util.HashMap;

public class MiniAppManager {

    private HashMap<String,MiniAppInfo> miniAppMap;
    private static MiniAppManager instance ;

    public static synchronized MiniAppManager getInstance() {
        if (instance == null) {

            instance = new MiniAppManager();

        }

        return instance;
    }

    public MiniAppInfo getMiniAppInfo(String path){

        // Before any put there is no map, so every lookup returns null, the same as for an unknown
        // path.
        if(miniAppMap == null){
            return null;
        }

       return miniAppMap.get(path);

    }

    public void putMiniAppInfo(String path ,MiniAppInfo miniAppInfo){

        if(miniAppMap == null){
            miniAppMap = new HashMap<>();
        }

        miniAppMap.put(path,miniAppInfo);
    }

    public static final String URL = "http://gw.example/wx/getJumpInfo";

}
