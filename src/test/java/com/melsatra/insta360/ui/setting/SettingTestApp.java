package com.melsatra.insta360.ui.setting;

import android.view.View;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.frameworks.FoundationTestApp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The tests' host until the program's own application (issue 18) joins the build: Groups gets a
 * dependency that answers "nothing known" (no upgrade data, no community cache, a blank user row),
 * which is what the settings and the camera's analytics ask it; the settings jobs themselves run
 * through the program's code.
 */
public class SettingTestApp extends FoundationTestApp {

    public static long sCommunityCacheSize;

    @Override
    public void onCreate() {
        super.onCreate();
        Groups.getInstance().init((IGroupsDependency) Proxy.newProxyInstance(getClassLoader(),
                new Class[]{IGroupsDependency.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "communityGetSettingUserView":
                                return new View(SettingTestApp.this);
                            case "communityGetCacheSize":
                                return sCommunityCacheSize;
                            case "communityClearCache":
                                sCommunityCacheSize = 0;
                                return null;
                        }
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                    }
                }));
    }
}
