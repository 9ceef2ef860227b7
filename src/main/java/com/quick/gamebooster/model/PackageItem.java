/*
 * Mutable record describing one installed package for display in lists: name, icon, type,
 * selection flags, sizes, traffic and timing values. Public fields are read and written directly.
 * Many package-private fields have setters in this class but no getter here. clone() produces a
 * field-by-field copy, so an item can be varied without rebuilding it.
 */
package com.quick.gamebooster.model;

import android.graphics.drawable.Drawable;

import com.quick.gamebooster.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * clone() is the shallow Object.clone, so icon, permissions and extras stay shared with the
 * original.
 */
public class PackageItem implements Cloneable {

	public Drawable icon;

	public String name;

	/**
	 * Starts as an empty string rather than null, so getPkgName returns "" until set.
	 */
	public String pkgName = "";

	public AppType type;

    public String apkPath;
    /**
     * Separate from pkgName and starting null; getPackageName reads this field, not pkgName.
     */
    public String packageName;

    /**
     * Auto-start intent actions matched for the package.
     */
    public List permissions;


    /**
     * Selection and status flags and counters all start false, zero, empty or null, so a new item
     * reads as unselected with no measured sizes or traffic.
     */
    public boolean selected = false;
    public boolean checked = false;
    public boolean systemFlag = false;
    public boolean stoppable = false;
    public String versionInfo = null;
    public int status = 0;
    public Map extras = null;
    public int sortKey = 0;
    public String summary = "";
    public long rxBytes = 0;
    public long txBytes = 0;
    public long cacheSize = 0, dataSize = 0;
	public long totalSize = 0;
	public long uptime = 0;
    public long versionCode = 0;
	public long lastUsed = 0, usageTime = 0;
	public int rank = 0;
	public boolean hidden = false;
	public String note = "";
	public int iconRes = 0;



    boolean isRunningFlag=false;
    boolean stopped=false;
	

    /**
     * Version values here are Strings defaulting to "0", distinct from the public long versionCode
     * and the versionInfo String.
     */
    String currentVerName="0";
    String currentVerCode="0";
    String installedVersion="0";
    long cacheTime= 0L;
    long apkSize=0L;
    boolean movable=false;
   
    int flags=0;

    long lastUpdateTime;
    long firstInstallTime;
    long appDataTime;



	long rxTotal = 0;
	
    long appDataSize=0L;
    
    String installLocation;
    boolean ifCanBeMoved=false;
    boolean onSdcard=false;
    
    boolean running=false;
    boolean enabled=false;
    boolean system=false;

    public String getPackageName() {
        return packageName;
    }

    
   
    


    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }


    
    public void setRunning(boolean running) {
        this.running = running;
    }



    public void setOnSdcard(boolean onSdcard) {
        this.onSdcard = onSdcard;
    }



    public void setIfCanBeMoved(boolean ifCanBeMovend) {
        this.ifCanBeMoved = ifCanBeMovend;
    }



    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }



    public void setAppDataSize(long appDataSize) {
        this.appDataSize = appDataSize;
    }

  
  
    
  

    /**
     * Writes the public apkPath field, the same one code can also assign directly.
     */
    public void setApkPath(String sourceDir) {
        this.apkPath = sourceDir;
    }

    

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }
    
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }



    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }
      

    public void setCurrentVerName(String currentVerName) {
        this.currentVerName = currentVerName;
    }



    /**
     * Stores the code as a String in currentVerCode; the public long versionCode is not touched.
     */
    public void setCurrentVerCode(String currentVerCode) {
        this.currentVerCode = currentVerCode;
    }


    public AppType getType() {
        return type;
    }

    public void setType(AppType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Returns a new PackageItem with the same field values, so the clone's flags and sizes can
     * change without affecting this one. Because the class implements Cloneable, Object.clone does
     * not throw here, but if the catch ran the method would log and return null.
     */
    @Override
	public PackageItem clone(){
		PackageItem theClone=null;
		try{
			 theClone= (PackageItem) super.clone();
        }catch (CloneNotSupportedException e){
			Logger.logDebug("error", e.getStackTrace().toString());
        }
		return theClone;
	}

}
