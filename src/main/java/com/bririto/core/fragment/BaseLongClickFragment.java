/*
 * Adds a two-action popup on top of BasePullFragment, plus helpers that number list rows. guiDang
 * inflates the popup layout, creates the PopupWindow and wires both text items through
 * itemLiuChengTu and itemView. It then returns the window to the caller by placing it in the
 * caller's map. Each item starts an activity through ActivityUtil and then dismisses the popup.
 */
package com.bririto.core.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.util.ActivityUtil;
import com.bririto.emp.R;
import com.bririto.emp.activies.changYong.LiuChengTuActivity;
import com.bririto.emp.activies.common.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLongClickFragment extends  BasePullFragment{
  
   
    /**
     * Opens WebViewActivity with the url under key "url"; getActivity() is read at click time, so
     * the fragment must still be attached when the item is tapped.
     */
    protected  void itemView(final String url,View defalutCustomerView,final PopupWindow popupWindow){
      TextView itemViewTv =(TextView)defalutCustomerView
         .findViewById(R.id.itemView);
     itemViewTv.setOnClickListener(new View.OnClickListener() {
       
       @Override
       public void onClick(View v) {
         Map<String,String> urlMap =new HashMap<String, String>();
         urlMap.put("url", url);
         ActivityUtil.startActivity(getActivity(), WebViewActivity.class, urlMap);
         popupWindow.dismiss();
       }
     });
    }
    /**
     * Passes args unchanged to the flow chart screen.
     */
    protected  void itemLiuChengTu(final Map<String,String> args,View defalutCustomerView,final PopupWindow popupWindow){
      TextView liuChengTuTv =(TextView)defalutCustomerView
         .findViewById(R.id.liuChengTu);
     liuChengTuTv.setOnClickListener(new View.OnClickListener() {
       
       @Override
       public void onClick(View v) {
         ActivityUtil.startActivity(getActivity(), LiuChengTuActivity.class, args);
         popupWindow.dismiss();
       }
     });
    }
    protected void guiDang(Map<String, Object> map,final Map<String,String> args,final String url,final String id) {
      // Inflates with the application context and a null parent, so size comes only from the
      // PopupWindow constructor below.
      LayoutInflater layoutInflater = LayoutInflater.from(CrashApplication.getInstance()) ;
      View defalutCustomerView=layoutInflater.inflate(R.layout.view_view_tu, null);
      // Width is a fixed 300 pixels and height wraps content; the window is not shown here, and
      // the caller must fetch it from the map under "popupWindow" and display it.
      PopupWindow popupWindow =new PopupWindow(defalutCustomerView,300,ViewGroup.LayoutParams.WRAP_CONTENT);
      itemLiuChengTu(args, defalutCustomerView, popupWindow);
      itemView(url, defalutCustomerView, popupWindow);
      map.put("popupWindow", popupWindow);
    }
    
  
    /**
     * 
     * @param toPage 当前第几页
     * @param pageSize 每页条目
     * @param currentNum 第几条
     * @return 条目和序号
     */
    protected String getItemNo(Integer toPage,Integer pageSize,Integer currentNum){
      // Pages count from 1 and rows from 0: toPage 2, pageSize 10, currentNum 3 gives 3 + 1 + 10 =
      // 14, so "14、"; a null argument throws when unboxed.
      return new StringBuilder().append(currentNum + 1 + (toPage - 1)* pageSize).append("、").toString();
    }
    protected String getItemNo(Integer startOfPage,Integer currentNum){
      // startOfPage is the number of rows before this page: 20 with currentNum 4 gives "25、".
      return new StringBuilder().append(startOfPage + 1 + currentNum).append("、").toString();
    }
  
  
}
