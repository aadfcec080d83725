/*
 * Shows one promoted app as a clickable icon tile. applyData loads the entry's image with Glide
 * and keeps the entry, and a tap logs a cross-download "open_app" event and opens the store page
 * for that entry's package name.
 */
package com.syvovia.bgappads.admob.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvovia.bgappads.R;
import com.syvovia.bgappads.admob.model.InAppSettingEntity;
import com.syvovia.bgappads.admob.utils.AdmobUtils;
import com.syvovia.bgappads.admob.utils.FirebaseLogEvent;
import com.bumptech.glide.Glide;

public class PopupItemWidget extends FrameLayout {
    private ImageView ivIcon;
    private InAppSettingEntity.AppInfo appInfo;


    /**
     * All three constructors run initView, so a tile inflated from XML gets the same layout and
     * click handling as one built in code.
     */
    public PopupItemWidget(Context context) {
        super(context);
        initView();
    }

    public PopupItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_cross_download, this);
        ivIcon = findViewById(R.id.iv_icon);
        // appInfo is read only when tapped, so applyData must run before the first click.
        this.setOnClickListener(view1 -> {
            FirebaseLogEvent.logCrossDownload(getContext(), "open_app", appInfo.getPackageName());
            AdmobUtils.openStore(getContext(), appInfo.getPackageName());
        });
    }

    public void applyData(InAppSettingEntity.AppInfo appInfo, int position) {
        // The blank drawable shows while the image loads and stays if loading fails.
        Glide.with(getContext()).load(appInfo.getImage()).placeholder(R.drawable.ic_blank).error(R.drawable.ic_blank).into(ivIcon);
        this.appInfo = appInfo;
    }

}
