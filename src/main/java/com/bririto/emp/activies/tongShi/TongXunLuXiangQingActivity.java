/*
 * Shows one contact's details taken from the extras of the launching Intent, such as the one
 * XiaShuPullFragment builds: labelled name, department and job, optional email, mobile and
 * landline numbers, and a thumbnail photo. Tapping a phone number opens a call prompt through
 * CommonsUtil.initCallAlert. Tapping the photo passes a full-size image URL to ImageDetailActivity
 * through the static Images arrays. Both image URLs are built from a host and a session id stored
 * in shared preferences, and an exception during setup is logged, which leaves any views after the
 * failing step unfilled.
 */
package com.bririto.emp.activies.tongShi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririto.core.activity.BaseMenuSherlockActionBar;
import com.bririto.core.image.ImageDetailActivity;
import com.bririto.core.image.cache.Images;
import com.bririto.core.util.AppConstants;
import com.bririto.core.util.BitmapUtil;
import com.bririto.core.util.CommonsUtil;
import com.bririto.core.util.LogUtil;
import com.bririto.core.util.StringUtils;
import com.bririto.core.util.ToastUtil;
import com.bririto.emp.R;

public class TongXunLuXiangQingActivity extends BaseMenuSherlockActionBar {
    private TextView nameView;
    private ImageView picView;
    private TextView departmentView;
    private TextView jobView;
    private TextView emailView;
    private TextView phoneView;
    private TextView telphoneView;

    @Override
    protected void setLayoutResID() {
        layoutResID = R.layout.activity_tong_xun_lu_xiang_qing;
    }

    @Override
    protected void initActivity(Bundle savedInstanceState) {
        try {
            Intent intent=this.getIntent();
            // These values are final because the click listeners below capture them.
            final String name=intent.getStringExtra("name");
            final String department = intent.getStringExtra("department");
            final String smallPicurl = intent.getStringExtra("smallPicurl");
            picView=(ImageView)findViewById(R.id.tongXunLuXiangQingYaSuoPic);
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The full-size path is read from the intent only when the photo is
                        // tapped, and the literal "nil" counts as no picture.
                        String picurl = getIntent().getStringExtra("picurl");
                        if (!StringUtils.isEmpty(picurl) && !picurl.equals("nil")){
                            String imgUrl = "http://" + CommonsUtil.getSharedPreferencesVal(
                                    "URL_HOST_KEY", "") + "/bririto" + picurl +
                                    "?JSESSIONID=" +
                                    CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY", "");
                            // ImageDetailActivity takes its URLs from these static arrays, so they
                            // must be set before startActivity, and extra_image 0 selects the
                            // single entry.
                            Images.imageUrls = new String[]{imgUrl};
                            Images.imageTitles = new String[]{""};
                            Intent i = new Intent(TongXunLuXiangQingActivity.this, ImageDetailActivity.class);
                            i.putExtra("extra_image", 0);
                            startActivity(i);
                        }
                    } catch (Exception e) {
                        LogUtil.logError(getClass().toString(), "初始化失败", e);
                        ToastUtil.show(TongXunLuXiangQingActivity.this, "初始化失败");
                    }
                }
            });
            nameView=(TextView)findViewById(R.id.tongXunLuXiangQingName);
            departmentView=(TextView)findViewById(R.id.tongXunLuXiangQingDepartment);
            // Java string concatenation renders a missing extra as "null" after the label prefix.
            nameView.setText("姓名："+name);
            departmentView.setText("部门："+department);

            jobView=(TextView)findViewById(R.id.tongXunLuXiangQingJob);
            String job=intent.getStringExtra("job");
            jobView.setText("职位："+job);

            emailView=(TextView)findViewById(R.id.tongXunLuXiangQingEmail);
            String email=intent.getStringExtra("email");
            // The email is shown only when it is non-empty and not the text "null" (surrounding
            // spaces ignored); otherwise the layout's default text stays.
            if(!StringUtils.isEmpty(email)&&!email.trim().equals("null")) {
                emailView.setText(email);
            }
            phoneView=(TextView)findViewById(R.id.tongXunLuXiangQingYiDong);
            final String phone=intent.getStringExtra("phone");
            // The listener is attached only when a number exists, so an empty field does not open
            // a call prompt.
            if(!StringUtils.isEmpty(phone)&&!phone.trim().equals("null")) {
                phoneView.setText(phone);
                phoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The contact's name is passed along with the number so the prompt can
                            // show whom it calls.
                            CommonsUtil.initCallAlert(TongXunLuXiangQingActivity.this, name, phone);
                        } catch (Exception e) {
                            LogUtil.logError(this.toString(), "初始化呼叫失败。", e);
                            ToastUtil.show(TongXunLuXiangQingActivity.this, "初始化呼叫失败。");
                        }
                    }
                });
            }
            telphoneView=(TextView)findViewById(R.id.tongXunLuXiangQingGuHua);
            final String telephone=intent.getStringExtra("telephone");
            // The landline follows the same rule as the mobile number, including the "null" check
            // and the conditional listener.
            if(!StringUtils.isEmpty(telephone)&&!telephone.trim().equals("null")) {
                telphoneView.setText(telephone);
                telphoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CommonsUtil.initCallAlert(TongXunLuXiangQingActivity.this,name,telephone);
                        }catch (Exception e){
                            LogUtil.logError(this.toString(), "初始化呼叫失败。", e);
                            ToastUtil.show(TongXunLuXiangQingActivity.this, "初始化呼叫失败。");
                        }
                    }
                });
            }

            // The thumbnail uses the same "nil" rule and URL form as the full-size picture, and
            // its own catch logs the contact's name when the URL cannot be built or the load
            // cannot start.
            if(!StringUtils.isEmpty(smallPicurl)&&!smallPicurl.equals("nil")) {
                try{
                    String imageUrl="http://"+ CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "")+"/bririto"+smallPicurl+
                            "?JSESSIONID="+
                            CommonsUtil.getSharedPreferencesVal("SESSION_ID_KEY","");
                    // ImageLoader loads the image asynchronously into picView using the shared
                    // display options and a listener that animates the first display.
                    ImageLoader.getInstance().displayImage(imageUrl, picView,
                            AppConstants.getDisplayImageOptions(), new BitmapUtil.AnimateFirstDisplayListener());
                }catch (Exception e){
                    Log.e(TongXunLuXiangQingActivity.class.toString(), "读取："+name+"头像缩略图失败。",e);
                }

            }
        } catch (Exception e) {
            // Any failure while reading extras or finding views ends setup here with a log entry.
            Log.e(TongXunLuXiangQingActivity.class.toString(), "查看通讯录详情失败。", e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the back item finishes the screen, but every item still reaches the superclass
            // handler and returns its result.
            if (item.getItemId() == R.id.menuBack) {
                finishActivity();
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().toString(), "操作失败", e);
            ToastUtil.show("操作失败");
        }
        return super.onOptionsItemSelected(item);
    }
}
