/*
 * Thin Java wrappers over the native seccomp sandbox: loading its library, translating paths
 * between guest and host views, and registering mounts. Translation failures are logged, and the
 * input path is returned unchanged.
 */
package com.elrozo.virtual.client.seccomp;

import com.elrozo.virtual.client.env.VirtualRuntime;
import com.elrozo.virtual.helper.utils.VLog;

public class NativeEngineSeccomp {

    private static final String TAG = "NativeEngineSeccomp";

    /**
     * Appends "_64" or "_32" by runtime bitness, so "map" becomes "map_64" in a 64-bit process.
     */
    private static String appendAbiSuffix(String mapStr){
        return mapStr + ((VirtualRuntime.is64bit()) ? "_64" : "_32");
    }


    public static String translateToGuestPath(String path){

        try {
            return SeccompSandbox.nativeTranslateToGuestPath(path);
        }catch (Throwable e){
            VLog.e(TAG, VLog.getStackTraceString(e));
        }
        return path;
    }

    public static void loadNativeLibrary(){
        try {
            // Load errors are only logged, so later native calls can then fail with
            // UnsatisfiedLinkError.
            System.loadLibrary(VirtualRuntime.getLibraryName("vcrt2"));
        }catch (Throwable e){
            VLog.e(TAG, VLog.getStackTraceString(e));
        }
    }

    /**
     * Directory form: each path gets a trailing slash, so "/data/a" becomes "/data/a/", and mode 2
     * is passed; native errors here are not caught.
     */
    public static void mount(String src , String target){


        {
            if(!src.endsWith("/")){
                src += "/";
            }
            if(!target.endsWith("/")){
                target += "/";
            }
        }
        SeccompSandbox.nativeMount(src, target , 2);

    }

    public static String translateToHostPath(String target){
        try {
            return SeccompSandbox.nativeTranslateToHostPath(target);
        }catch (Throwable e){
            VLog.e(TAG, VLog.getStackTraceString(e));
        }
        return target;
    }

    /**
     * Stripped form: one trailing slash is removed from each path, so "/data/a/" becomes "/data/a"
     * and "/" becomes an empty string, and mode 1 is passed.
     */
    public static	void mountStripped(String src, String target){

        // 去掉末尾的 "/"
        {
            if(src.endsWith("/")){
                src = src.substring(0, src.length() - 1);
            }
            if(target.endsWith("/")){
                target = target.substring(0,target.length() - 1);
            }
        }

        SeccompSandbox.nativeMount(src, target , 1);
    }
}
