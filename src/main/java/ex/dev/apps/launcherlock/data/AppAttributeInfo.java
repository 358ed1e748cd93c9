/*
 * Realm model for one app entry: a row and column position, the package and activity names that
 * identify it, and a launch flag. LauncherLockConfig keeps these in two lists, appinfo and
 * hiddenAppinfo.
 */
package ex.dev.apps.launcherlock.data;

import io.realm.RealmObject;

public class AppAttributeInfo extends RealmObject
{
    //Database fields
    private int row;

    private int col;

    /**
     * Field names are Realm column names, so renaming one needs a new schema version and a
     * migration.
     */
    private String packagename;

    private String activityname;

    private boolean launch;


    //Empty constructor needed by realm
    public AppAttributeInfo() {
    }

    /**
     * Sets every persisted field; the result is an unmanaged object until it is stored in a Realm.
     */
    public AppAttributeInfo(int row, int col, String packagename, String activityname, boolean launch) {
        this.row = row;
        this.col = col;
        this.packagename = packagename;
        this.activityname = activityname;
        this.launch = launch;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String apppackage) {
        this.packagename = apppackage;
    }

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public boolean isLaunch() {
        return launch;
    }

    public void setLaunch(boolean launch) {
        this.launch = launch;
    }

    @Override
    public String toString()
    {
        // Writes one "name= value" line per field and ends with a closing brace;
        // LauncherLockConfig.toString appends this text for each of its entries.
        StringBuilder sb = new StringBuilder("AppAttributeInfo{");
        sb.append("row= ")
                .append(row)
                .append("\n")
                .append("col= ")
                .append(col)
                .append("\n")
                .append("packagename= ")
                .append(packagename)
                .append("\n")
                .append("activityname= ")
                .append(activityname)
                .append("\n")
                .append("launch= ")
                .append(launch)
                .append("\n")
                .append("}");
        return sb.toString();
    }
}
