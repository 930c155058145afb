/*
 * Singleton that holds the login and the file list in memory, backed by the ConfigPrefs keys
 * LOGIN_INFO and FILE_LIST. The file list loads eagerly in the constructor. The login loads lazily
 * on the first getLogin, which ApiClient's buildHeaders uses for the Cookie header. Each save
 * writes both memory and prefs.
 */
package com.privalio.qingteng.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.privalio.qingteng.util.ConfigPrefs;
import com.privalio.qingteng.model.FileModel;
import com.privalio.qingteng.model.HomeModel;
import com.privalio.qingteng.model.LoginModel;

import java.util.ArrayList;
import java.util.List;

public class SessionCache {

    public static final SessionCache INSTANCE = new SessionCache();

    /**
     * Load errors are only printed, so INSTANCE is still created, with an empty list.
     */
    private SessionCache() {
        try {
            loadFileList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private LoginModel loginModel;
    private List<FileModel> fileList = new ArrayList<>();

    private void loadFileList() {
        if (fileList.size() == 0) {
            String json = ConfigPrefs.getConfigString("FILE_LIST", null);
            if (!TextUtils.isEmpty(json))
                this.fileList = JSON.parseArray(json, FileModel.class);
        }
    }

    public void saveLogin(LoginModel loginModel) {
        this.loginModel = loginModel;
        ConfigPrefs.putConfigString("LOGIN_INFO", JSON.toJSONString(loginModel));
    }

    public List<FileModel> getFileList() {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(fileList);
    }

    public boolean isLoggedIn() {
        return getLogin() != null;
    }

    /**
     * Reads prefs only while the in-memory login is null; with no stored record it returns null,
     * and the next call reads prefs again.
     */
    public LoginModel getLogin() {
        if (com.annimon.stream.Optional.ofNullable(loginModel).isEmpty()) {
            String result = ConfigPrefs.getConfigString("LOGIN_INFO", null);
            if (com.annimon.stream.Optional.ofNullable(result).isEmpty()) {
                return null;
            }
            loginModel = JSON.parseObject(result, LoginModel.class);
        }
        return loginModel;
    }

    public void saveHome(HomeModel homeModel) {
        ConfigPrefs.putConfigString("HOME_MODEL", JSON.toJSONString(homeModel));
    }

    /**
     * Replaces the contents in place rather than the list object, then persists the given list.
     */
    public void saveFileList(List<FileModel> fileList) {
        this.fileList.clear();
        this.fileList.addAll(fileList);
        ConfigPrefs.putConfigString("FILE_LIST", JSON.toJSONString(fileList));
    }
}
