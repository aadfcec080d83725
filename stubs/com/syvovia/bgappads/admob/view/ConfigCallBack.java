// Stand-in for the bundled ad library's config callback (com.syvovia.bgappads), whose source is
// not part of this project.
package com.syvovia.bgappads.admob.view;

public interface ConfigCallBack {
    void configResponse(String admobConfig, String fbConfig);
}
