// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework): only the members this app calls.
package cn.qqtheme.framework.entity;

/** A named area; areaId and areaName are the JSON field names. */
public class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
