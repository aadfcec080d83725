// Stand-in for the bundled ad library's cross-promotion model (com.syvovia.bgappads), whose
// source is not part of this project: an app's package name and icon address.
package com.syvovia.bgappads.admob.model;

public class InAppSettingEntity {
    public static class AppInfo {
        private final String packageName;
        private final String image;

        public AppInfo(String packageName, String image) {
            this.packageName = packageName;
            this.image = image;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getImage() {
            return image;
        }
    }
}
