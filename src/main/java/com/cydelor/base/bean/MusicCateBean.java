/*
 * Plain mutable holder for one cloud music item of the resource list answer
 * (ResourceRepo.Body.list). Every field starts null and is read and written only through its
 * getter and setter pair.
 */
package com.cydelor.base.bean;

/**
 * One cloud music item from the resource list; rootPath is where its files lie on disk.
 */
public class MusicCateBean {
    /**
     * No constructor is declared, so Java's default no-argument constructor is the only one, and a
     * reflective JSON reader can use it before filling the fields.
     */
    private String id;
    private String fileName;
    private String defaultGroupName;
    private String iconUrl;
    private String rootPath;
    private String packageUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getDefaultGroupName() { return defaultGroupName; }
    public void setDefaultGroupName(String defaultGroupName) { this.defaultGroupName = defaultGroupName; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getRootPath() { return rootPath; }
    public void setRootPath(String rootPath) { this.rootPath = rootPath; }
    public String getPackageUrl() { return packageUrl; }
    public void setPackageUrl(String packageUrl) { this.packageUrl = packageUrl; }
}
