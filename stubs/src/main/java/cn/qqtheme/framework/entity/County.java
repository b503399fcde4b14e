// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework): only the members this app calls.
package cn.qqtheme.framework.entity;

public class County extends Area {
}
