// The interface other apps bind to through plugin/PluginService.
package com.selbeto.plugin.toolstext;

interface IMyAidlInterface {
    String callString(String sFunc, int iFunc, String sInput);
    boolean callVoid(String sFunc, int iFunc, String sInput);
}
